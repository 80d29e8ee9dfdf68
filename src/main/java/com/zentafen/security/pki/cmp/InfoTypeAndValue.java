/*
 * Models a CMP InfoTypeAndValue whose optional infoValue is an Any, with its concrete type decided
 * by the infoType OID. A decode listener on infoType calls determineContentType as soon as the OID
 * is read. That call installs an object of the matching type into infoValue, so infoValue's
 * contents can then be decoded as that type.
 */
package com.zentafen.security.pki.cmp;

import kl.security.asn1.Any;
import kl.security.asn1.AsnObject;
import kl.security.asn1.DecodeException;
import kl.security.asn1.DecodeListener;
import kl.security.asn1.ObjectIdentifier;
import kl.security.asn1.Sequence;
import kl.security.pki.crmf.CertId;

/**
 * The CMP InfoTypeAndValue definition.
 *
 <pre>
 InfoTypeAndValue ::= SEQUENCE {
 infoType OBJECT IDENTIFIER,
 infoValue ANY DEFINED BY infoType OPTIONAL
 }
 </pre>
 *
 */
public class InfoTypeAndValue extends Sequence {
    private ObjectIdentifier m_infoType = new ObjectIdentifier("infoType");
    private Any m_infoValue;

    /**
     * Default constructor.
     */
    public InfoTypeAndValue() {
        addComponent(m_infoType);
        m_infoValue = new Any("infoValue");
        m_infoValue.setOptional(true);
        addComponent(m_infoValue);

        // Add a listener for the content type
        m_infoType.addDecodeListener(new DecodeListener() {
            public void objectDecoded(AsnObject object)
                throws DecodeException {
                determineContentType( (ObjectIdentifier) object);
            }
        });
    }

    public InfoTypeAndValue(String identifier) {
        this();
        setIdentifier(identifier); }

    public kl.security.asn1.ObjectIdentifier getInfoType() {
        return m_infoType;
    }

    public kl.security.asn1.Any getInfoValue() {
        return m_infoValue;
    }

    /**
     * Determine the content type based on the info type identifier.
     *
     * @param object the object that has been decoded
     * @throws DecodeException error decoding content type
     */
    private void determineContentType(ObjectIdentifier object)
        throws DecodeException {
        // Known OIDs are checked in a fixed order against the custom and CRMF identifiers; each
        // match installs a fresh object of the mapped type under its own identifier name.
        Class contentClass = null;
        kl.security.pki.custom.Identifiers.touch();
        if (object.equals(kl.security.pki.custom.Identifiers.
                          id_koal_pki_cacertreq)) {
            m_infoValue.setActual(new kl.security.pki.custom.CACertReq(
                "caCertReq"));
        }
        else if (object.equals(kl.security.pki.custom.Identifiers.
                               id_koal_pki_escrowReq)) {
            m_infoValue.setActual(new kl.security.pki.custom.
                                  EscrowRequest("escrowRequest"));
        }
        else if (object.equals(kl.security.pki.custom.Identifiers.
                               id_koal_pki_certRevReq)) {
            m_infoValue.setActual(new kl.security.pki.custom.
                                  RecoverRequest("recoverRequest"));
        }
        else if (object.equals(kl.security.pki.custom.Identifiers.
                               id_koal_pki_userInfo)) {
            m_infoValue.setActual(new kl.security.pki.custom.UserInfo(
                "userInfo"));
        }
        else if (object.equals(kl.security.pki.crmf.Identifiers.
                               id_regCtrl_oldCertID)) {
            m_infoValue.setActual(new CertId("certId"));
        }
        else if ( (contentClass = kl.security.pki.custom.kmc.Identifiers.
                               findClass(object)) != null) {
            // Any other OID is looked up through findClass, and a class that is found is
            // instantiated with its no-argument constructor by newInstance.
            try {
                m_infoValue.setActual( (AsnObject) contentClass.newInstance());
            }
            catch (InstantiationException ie) {
                ie.printStackTrace();
                // Reflection failures are printed and rethrown as a DecodeException that names the
                // OID, so callers see a single exception type.
                throw new DecodeException("InstantiationException of ContentType " +
                                          object.toString());
            }
            catch (IllegalAccessException ile) {
                ile.printStackTrace();
                throw new DecodeException("IllegalAccessException of ContentType " +
                                          object.toString());
            }
        }
        else {
            // An OID that matches none of the branches and is unknown to findClass stops decoding
            // with a DecodeException.
            throw new DecodeException("unimplemented ContentType " +
                                      object.toString());
        }
    }
}
