package koal.security.scemock;

import kl.security.asn1.AsnInteger;
import kl.security.asn1.OctetString;
import kl.security.asn1.Sequence;

/**
 * Request to decrypt data with a private key (by index or value) or a symmetric key.
 * <p/>
 * <pre>
 *      DecyptDateRequest ::= SEQUENCE {
 *          reqId           INTEGER,
 *          key             SCEKey,
 *          encrypedData    OCTET STRING }
 * </pre>
 */
public class DecyptDateRequest extends Sequence {

    /**
     * reqId           INTEGER
     */
    private AsnInteger m_reqId;

    /**
     * key             SCEKey
     */
    private SCEKey m_key;

    /**
     * encrypedData    OCTET STRING
     */
    private OctetString m_encrypedData;

    /**
     * Standard Constructor
     */
    public DecyptDateRequest() {
        super();

        m_reqId = new AsnInteger("reqId");
        addComponent(m_reqId);

        m_key = new SCEKey("key");
        addComponent(m_key);

        m_encrypedData = new OctetString("encrypedData");
        addComponent(m_encrypedData);
    }

    /**
     * Alternative constructor, also setIdentifier
     *
     * @param s_ Identifier
     */
    public DecyptDateRequest(String s_) {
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
     * Get the EncrypedData component
     *
     * @return OctetString
     */
    public OctetString getEncrypedData() {
        return m_encrypedData;
    }
}
