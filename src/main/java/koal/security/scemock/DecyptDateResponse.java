package koal.security.scemock;

import kl.security.asn1.OctetString;
import kl.security.asn1.Sequence;

/**
 * Reply to DecyptDateRequest: the decrypted data.
 * <p/>
 * <pre>
 *      DecyptDateResponse ::= SEQUENCE {
 *          data    OCTET STRING }
 * </pre>
 */
public class DecyptDateResponse extends Sequence {

    /**
     * data    OCTET STRING
     */
    private OctetString m_data;

    /**
     * Standard Constructor
     */
    public DecyptDateResponse() {
        super();

        m_data = new OctetString("data");
        addComponent(m_data);
    }

    /**
     * Alternative constructor, also setIdentifier
     *
     * @param s_ Identifier
     */
    public DecyptDateResponse(String s_) {
        this();
        setIdentifier(s_);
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
