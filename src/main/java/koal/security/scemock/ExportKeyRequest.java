package koal.security.scemock;

import kl.security.asn1.AsnInteger;
import kl.security.asn1.Sequence;

/**
 * Request for the key pair stored under an index of the SCE service.
 * <p/>
 * <pre>
 *      ExportKeyRequest ::= SEQUENCE {
 *          reqId       INTEGER,
 *          keyIndex    INTEGER }
 * </pre>
 */
public class ExportKeyRequest extends Sequence {

    /**
     * reqId       INTEGER
     */
    private AsnInteger m_reqId;

    /**
     * keyIndex    INTEGER
     */
    private AsnInteger m_keyIndex;

    /**
     * Standard Constructor
     */
    public ExportKeyRequest() {
        super();

        m_reqId = new AsnInteger("reqId");
        addComponent(m_reqId);

        m_keyIndex = new AsnInteger("keyIndex");
        addComponent(m_keyIndex);
    }

    /**
     * Alternative constructor, also setIdentifier
     *
     * @param s_ Identifier
     */
    public ExportKeyRequest(String s_) {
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
     * Get the KeyIndex component
     *
     * @return AsnInteger
     */
    public AsnInteger getKeyIndex() {
        return m_keyIndex;
    }
}
