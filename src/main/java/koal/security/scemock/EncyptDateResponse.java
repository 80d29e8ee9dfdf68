package koal.security.scemock;

import kl.security.asn1.OctetString;
import kl.security.asn1.Sequence;

/**
 * Reply to EncyptDateRequest: the encrypted data.
 * <p/>
 * <pre>
 *      EncyptDateResponse ::= SEQUENCE {
 *          encrypedData    OCTET STRING }
 * </pre>
 */
public class EncyptDateResponse extends Sequence {

    /**
     * encrypedData    OCTET STRING
     */
    private OctetString m_encrypedData;

    /**
     * Standard Constructor
     */
    public EncyptDateResponse() {
        super();

        m_encrypedData = new OctetString("encrypedData");
        addComponent(m_encrypedData);
    }

    /**
     * Alternative constructor, also setIdentifier
     *
     * @param s_ Identifier
     */
    public EncyptDateResponse(String s_) {
        this();
        setIdentifier(s_);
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
