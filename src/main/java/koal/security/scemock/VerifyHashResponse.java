package koal.security.scemock;

import kl.security.asn1.AsnBoolean;
import kl.security.asn1.Sequence;

/**
 * Reply to VerifyHashRequest: whether the signature holds.
 * <p/>
 * <pre>
 *      VerifyHashResponse ::= SEQUENCE {
 *          result    BOOLEAN }
 * </pre>
 */
public class VerifyHashResponse extends Sequence {

    /**
     * result    BOOLEAN
     */
    private AsnBoolean m_result;

    /**
     * Standard Constructor
     */
    public VerifyHashResponse() {
        super();

        m_result = new AsnBoolean("result");
        addComponent(m_result);
    }

    /**
     * Alternative constructor, also setIdentifier
     *
     * @param s_ Identifier
     */
    public VerifyHashResponse(String s_) {
        this();
        setIdentifier(s_);
    }

    /**
     * Get the Result component
     *
     * @return AsnBoolean
     */
    public AsnBoolean getResult() {
        return m_result;
    }
}
