package kl.security.pki.cmp;

import kl.security.asn1.AsnInteger;
import kl.security.asn1.OctetString;
import kl.security.asn1.Sequence;

/**
 * Struct of a certConfirm entry
 * <pre>
 *      CertStatus ::= SEQUENCE {
 *          certHash               OCTET STRING,
 *          certReqId              INTEGER,      -- to match this confirmation
 *          status              PKIStatusInfo OPTIONAL }
 * </pre>
 */

public class CertStatus extends Sequence {

    /**
     * certReqId      INTEGER
     */
    private AsnInteger m_certReqId;

    /**
     * certHash      OCTET STRING
     */
    private OctetString m_certHash;

    /**
     * PKIStatusInfo status OPTIONAL
     */
    private PKIStatusInfo m_status;

    /**
     * Standard Constructor
     */
    public CertStatus() {
        super();

        // The encoding order is certHash, then certReqId, as in the definition above, even though
        // the fields are declared the other way round. Keep this add order.
        m_certHash = new OctetString("m_certHash");
        addComponent(m_certHash);

        m_certReqId = new AsnInteger("certReqId");
        addComponent(m_certReqId);

        m_status = new PKIStatusInfo("status");
        // Optional, so an entry with only a hash and a request id is valid. certReqId ties the
        // confirmation to the CertResponse with the same certReqId.
        m_status.setOptional(true);
        addComponent(m_status);
    }

    /**
     * Standard Constructor with set identifier
     *
     * @param identifier_ Identifier
     */
    public CertStatus(String identifier_) {
        this();
        setIdentifier(identifier_);
    }

    /**
     * CertRequest Id Getter
     *
     * @return CertReqId
     */
    public AsnInteger getCertReqId() {
        return m_certReqId;
    }

    /**
     * PKIStatusInfo status Getter
     *
     * @return PKIStatusInfo status
     */
    public PKIStatusInfo getStatus() {
        return m_status;
    }

    /**
     * CertHash Getter
     *
     * @return OctetString CertHash
     */
    public OctetString getCertHash() {
        return m_certHash;
    }
}
