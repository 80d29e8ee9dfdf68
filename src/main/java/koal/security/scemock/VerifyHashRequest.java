package koal.security.scemock;

import kl.security.asn1.AsnInteger;
import kl.security.asn1.OctetString;
import kl.security.asn1.Sequence;

/**
 * Request to verify a signature of a hash with a stored key (by index) or a given public key.
 * <p/>
 * <pre>
 *      VerifyHashRequest ::= SEQUENCE {
 *          reqId        INTEGER,
 *          key          SCEKey,
 *          hash         OCTET STRING,
 *          signature    OCTET STRING }
 * </pre>
 */
public class VerifyHashRequest extends Sequence {

    /**
     * reqId        INTEGER
     */
    private AsnInteger m_reqId;

    /**
     * key          SCEKey
     */
    private SCEKey m_key;

    /**
     * hash         OCTET STRING
     */
    private OctetString m_hash;

    /**
     * signature    OCTET STRING
     */
    private OctetString m_signature;

    /**
     * Standard Constructor
     */
    public VerifyHashRequest() {
        super();

        m_reqId = new AsnInteger("reqId");
        addComponent(m_reqId);

        m_key = new SCEKey("key");
        addComponent(m_key);

        m_hash = new OctetString("hash");
        addComponent(m_hash);

        m_signature = new OctetString("signature");
        addComponent(m_signature);
    }

    /**
     * Alternative constructor, also setIdentifier
     *
     * @param s_ Identifier
     */
    public VerifyHashRequest(String s_) {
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
     * Get the Hash component
     *
     * @return OctetString
     */
    public OctetString getHash() {
        return m_hash;
    }

    /**
     * Get the Signature component
     *
     * @return OctetString
     */
    public OctetString getSignature() {
        return m_signature;
    }
}
