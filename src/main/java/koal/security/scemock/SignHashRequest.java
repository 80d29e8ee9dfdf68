package koal.security.scemock;

import kl.security.asn1.AsnInteger;
import kl.security.asn1.OctetString;
import kl.security.asn1.Sequence;

/**
 * Request to sign a hash with a stored key (by index) or a given private key.
 * <p/>
 * <pre>
 *      SignHashRequest ::= SEQUENCE {
 *          reqId    INTEGER,
 *          key      SCEKey,
 *          hash     OCTET STRING }
 * </pre>
 */
public class SignHashRequest extends Sequence {

    /**
     * reqId    INTEGER
     */
    private AsnInteger m_reqId;

    /**
     * key      SCEKey
     */
    private SCEKey m_key;

    /**
     * hash     OCTET STRING
     */
    private OctetString m_hash;

    /**
     * Standard Constructor
     */
    public SignHashRequest() {
        super();

        m_reqId = new AsnInteger("reqId");
        addComponent(m_reqId);

        m_key = new SCEKey("key");
        addComponent(m_key);

        m_hash = new OctetString("hash");
        addComponent(m_hash);
    }

    /**
     * Alternative constructor, also setIdentifier
     *
     * @param s_ Identifier
     */
    public SignHashRequest(String s_) {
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
}
