package koal.security.scemock;

import kl.security.asn1.OctetString;
import kl.security.asn1.Sequence;

/**
 * Reply to DigestHashRequest: the hash value.
 * <p/>
 * <pre>
 *      DigestHashResponse ::= SEQUENCE {
 *          hashValue    OCTET STRING }
 * </pre>
 */
public class DigestHashResponse extends Sequence {

    /**
     * hashValue    OCTET STRING
     */
    private OctetString m_hashValue;

    /**
     * Standard Constructor
     */
    public DigestHashResponse() {
        super();

        m_hashValue = new OctetString("hashValue");
        addComponent(m_hashValue);
    }

    /**
     * Alternative constructor, also setIdentifier
     *
     * @param s_ Identifier
     */
    public DigestHashResponse(String s_) {
        this();
        setIdentifier(s_);
    }

    /**
     * Get the HashValue component
     *
     * @return OctetString
     */
    public OctetString getHashValue() {
        return m_hashValue;
    }
}
