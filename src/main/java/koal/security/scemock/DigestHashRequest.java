package koal.security.scemock;

import kl.security.asn1.AsnInteger;
import kl.security.asn1.OctetString;
import kl.security.asn1.Sequence;

/**
 * Request to hash data on the SCE service (SM3; the key is index -1 when no signer key applies).
 * <p/>
 * <pre>
 *      DigestHashRequest ::= SEQUENCE {
 *          reqId         INTEGER,
 *          key           SCEKey,
 *          beHashData    OCTET STRING }
 * </pre>
 */
public class DigestHashRequest extends Sequence {

    /**
     * reqId         INTEGER
     */
    private AsnInteger m_reqId;

    /**
     * key           SCEKey
     */
    private SCEKey m_key;

    /**
     * beHashData    OCTET STRING
     */
    private OctetString m_beHashData;

    /**
     * Standard Constructor
     */
    public DigestHashRequest() {
        super();

        m_reqId = new AsnInteger("reqId");
        addComponent(m_reqId);

        m_key = new SCEKey("key");
        addComponent(m_key);

        m_beHashData = new OctetString("beHashData");
        addComponent(m_beHashData);
    }

    /**
     * Alternative constructor, also setIdentifier
     *
     * @param s_ Identifier
     */
    public DigestHashRequest(String s_) {
        this();
        setIdentifier(s_);
    }

    /**
     * Get the ReqId component
     *
     * @return AsnInteger
     */
    public AsnInteger getReqId() {
        return m_reqId;
    }

    /**
     * Get the Key component
     *
     * @return SCEKey
     */
    public SCEKey getKey() {
        return m_key;
    }

    /**
     * Get the BeHashData component
     *
     * @return OctetString
     */
    public OctetString getBeHashData() {
        return m_beHashData;
    }
}
