package koal.security.scemock;

import kl.security.asn1.OctetString;
import kl.security.asn1.Sequence;

/**
 * Reply to SignHashRequest: the signature.
 * <p/>
 * <pre>
 *      SignHashResponse ::= SEQUENCE {
 *          signature    OCTET STRING }
 * </pre>
 */
public class SignHashResponse extends Sequence {

    /**
     * signature    OCTET STRING
     */
    private OctetString m_signature;

    /**
     * Standard Constructor
     */
    public SignHashResponse() {
        super();

        m_signature = new OctetString("signature");
        addComponent(m_signature);
    }

    /**
     * Alternative constructor, also setIdentifier
     *
     * @param s_ Identifier
     */
    public SignHashResponse(String s_) {
        this();
        setIdentifier(s_);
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
