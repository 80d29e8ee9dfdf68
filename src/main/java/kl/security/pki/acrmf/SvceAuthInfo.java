package kl.security.pki.acrmf;

import kl.security.asn1.OctetString;
import kl.security.asn1.Sequence;
import kl.security.pki.x509.GeneralName;

/**
 * <pre>
 *      SvceAuthInfo ::= SEQUENCE {
 *          service          GeneralName,
 *          ident            GeneralName,
 *          authInfo         OCTET STRING OPTIONAL }
 * </pre>
 */
public class SvceAuthInfo extends Sequence {

    /**
     * GeneralName service
     */
    private GeneralName service;

    /**
     * GeneralName      ident
     */
    private GeneralName ident;

    /**
     * OCTET STRING OPTIONAL,
     */
    private OctetString authInfo;

    /**
     * Standard Constructor
     */
    public SvceAuthInfo() {
        // service and ident are both untagged GeneralNames, so decoding assigns them purely by
        // position. Swapping these two additions would swap the fields on the wire.
        this.service = new GeneralName("service");
        addComponent(service);

        this.ident = new GeneralName("ident");
        addComponent(ident);

        this.authInfo = new OctetString("authInfo");
        // Only authInfo is optional. When it is absent, the sequence ends after ident.
        this.authInfo.setOptional(true);
        addComponent(authInfo);
    }

    /**
     * Alternative constructor, also sets identifier
     *
     * @param s_ Identifier to set
     */
    public SvceAuthInfo(String s_) {
        this();
        setIdentifier(s_);
    }

    /**
     * Get service component
     *
     * @return GeneralName service
     */
    public GeneralName getService() {
        return this.service;
    }

    /**
     * Get ident component
     *
     * @return GeneralName ident
     */
    public GeneralName getIdent() {
        return this.ident;
    }

    /**
     * Get authInfo component
     *
     * @return OctetString authInfo
     */
    public OctetString getAuthInfo() {
        return this.authInfo;
    }

}
