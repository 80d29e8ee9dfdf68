/*
 * Describes the attribute certificate a request asks for, as seven fields that each carry their
 * own implicit context tag, numbered 0 to 6 in the order they are added. Callers fill the fields
 * through the getters, which return the component objects themselves. The extension helpers
 * append, find and overwrite entries in the extensions list, matching them by object identifier:
 * addExtension only appends, searchExtension returns the first match, and updateExtensionValue
 * changes a match in place.
 */
package kl.security.pki.acrmf;

import kl.security.asn1.AsnObject;
import kl.security.asn1.ObjectIdentifier;
import kl.security.asn1.Sequence;
import kl.security.pki.x509.AlgorithmIdentifier;
import kl.security.pki.x509.AttCertIssuer;
import kl.security.pki.x509.AttCertValidityPeriod;
import kl.security.pki.x509.AttCertVersion;
import kl.security.pki.x509.Extension;
import kl.security.pki.x509.Extensions;
import kl.security.pki.x509.Holder;
import kl.security.pki.x509.SignatureAlgorithmIdentifier;

public class AttrCertTemplate extends Sequence {
    private AttCertVersion m_version = new AttCertVersion("version");
    private Holder m_holder;
    private AttCertIssuer m_issuer;
    private SignatureAlgorithmIdentifier m_signature;
    private AttCertValidityPeriod m_attrCertValidityPeriod;
    private Attributes m_attribute;
    private Extensions m_extensions;


    public AttrCertTemplate() {
        super();

        // Each field gets the next context number, 0 for the version through 6 for the extensions,
        // so that the fields are told apart by tag.
        m_version.setTag(CONTEXT, 0, IMPLICIT, true);
        addComponent(m_version);
        
        m_holder = new Holder("Holder");
        m_holder.setTag(CONTEXT, 1, IMPLICIT, true);
        addComponent(m_holder);
        
        m_issuer = new AttCertIssuer("AttCertIssuer");
        m_issuer.setTag(CONTEXT, 2, IMPLICIT, true);
        addComponent(m_issuer);
        
        m_signature = new SignatureAlgorithmIdentifier("AlgorithmIdentifier");
        m_signature.setTag(CONTEXT, 3, IMPLICIT, true);
        addComponent(m_signature);
        
        m_attrCertValidityPeriod = new AttCertValidityPeriod("AttCertValidityPeriod");
        m_attrCertValidityPeriod.setTag(CONTEXT, 4, IMPLICIT, true);
        addComponent(m_attrCertValidityPeriod);
        
        m_attribute = new Attributes("attribute");
        m_attribute.setTag(CONTEXT, 5, IMPLICIT, true);
        addComponent(m_attribute);
        
        m_extensions = new Extensions("extensions");
        m_extensions.setTag(CONTEXT, 6, IMPLICIT, true);
        addComponent(m_extensions);
    }

    public AttrCertTemplate(String identifier) {
        this();
        
        setIdentifier(identifier);
    }

    public AttCertValidityPeriod getAttrCertValidityPeriod() {
        return m_attrCertValidityPeriod;
    }

    public Extensions getExtensions() {
        return m_extensions;
    }

    public Holder getHolder() {
        return m_holder;
    }

    public AttCertIssuer getIssuer() {
        return m_issuer;
    }

    /**
     * Returns the SignatureAlgorithmIdentifier field typed as its AlgorithmIdentifier supertype.
     */
    public AlgorithmIdentifier getSignature() {
        return m_signature;
    }

    public AttCertVersion getVersion() {
        return m_version;
    }

    /**
     * Builds an Extension for the given identifier string, sets its criticality and raw value, and
     * appends it to the extensions list. No check is made for an extension with the same
     * identifier, so calling twice with one identifier gives two entries, and searchExtension will
     * then only ever find the first.
     */
    public void addExtension(String oid, boolean critical,
            byte[] value) {
        Extension ext = new Extension(oid);

        ext.getExtnID().setValue(oid);
        ext.getCritical().setValue(new Boolean(critical));

        ext.setExtValue(value);

        m_extensions.addComponent(ext);
    }

    public Attributes getAttribute() {
        return m_attribute;
    }
    
    /**
     * Copies algid's value into the existing algorithm field of the signature, while params is
     * handed to setActual as the parameters value.
     */
    public void setAlgorithmIdentifierValues(ObjectIdentifier algid,AsnObject params) {
        m_signature.getAlgorithm().copy(algid);
        m_signature.getParameters().setActual(params);
    }
        
    /**
     * Searches the extension.
     * 
     * @param oid
     *            the oid value.
     * @return the extension wiith oid or null if this extension isn't present.
     */
    public Extension searchExtension(ObjectIdentifier oid) {
        // Linear scan in list order; the first extension whose identifier equals oid is returned.
        // With duplicate identifiers, later entries are never found; with no match the result is
        // null.
        for (int i = 0; i < m_extensions.getComponentCount(); i++) {
            Extension ext = (Extension) m_extensions.getComponent(i);
            if (ext.getExtnID().equals(oid)) {
                return ext;
            }
        }
        return null;
    }
    
    /**
     * the extension has a option of replacing or not.
     * @param oid
     * @param value
     * @param replace when true the extension value is replaced.
     * @return boolean must be true when replaced.
     */
    public boolean updateExtensionValue(String oid, byte[] value, boolean replace) {
        for (int i = 0; i < m_extensions.getComponentCount(); i++) {
            Extension ext = (Extension) m_extensions.getComponent(i);
            // Matches by comparing oid with the string form of each extension identifier, ignoring
            // case.
            if (oid.equalsIgnoreCase(ext.getExtnID().toString())) {
                // The value is overwritten only when replace is true and the stored value is
                // non-empty; otherwise the loop moves on to later matches and the method ends with
                // false. Example: with replace false, the result is false and nothing changes.
                if(replace && ext.getExtnValueValue().length >0){
                    ext.getExtnValue().setValue(value);
                    return true;
                }

            }
        }
        return false;
    }
}
