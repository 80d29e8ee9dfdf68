package koal.security.scemock;

import kl.security.asn1.AsnInteger;
import kl.security.asn1.OctetString;
import kl.security.asn1.Sequence;

/**
 * Request to encrypt data with a public key (by index or value) or a symmetric key.
 * <p/>
 * <pre>
 *      EncyptDateRequest ::= SEQUENCE {
 *          reqId    INTEGER,
 *          key      SCEKey,
 *          data     OCTET STRING }
 * </pre>
 */
public class EncyptDateRequest extends Sequence {

    /**
     * reqId    INTEGER
     */
    private AsnInteger m_reqId;

    /**
     * key      SCEKey
     */
    private SCEKey m_key;

    /**
     * data     OCTET STRING
     */
    private OctetString m_data;

    /**
     * Standard Constructor
     */
    public EncyptDateRequest() {
        super();

        m_reqId = new AsnInteger("reqId");
        addComponent(m_reqId);

        m_key = new SCEKey("key");
        addComponent(m_key);

        m_data = new OctetString("data");
        addComponent(m_data);
    }

    /**
     * Alternative constructor, also setIdentifier
     *
     * @param s_ Identifier
     */
    public EncyptDateRequest(String s_) {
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
     * Get the Data component
     *
     * @return OctetString
     */
    public OctetString getData() {
        return m_data;
    }
}
