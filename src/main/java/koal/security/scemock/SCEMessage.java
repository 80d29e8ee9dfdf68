package koal.security.scemock;

import kl.security.asn1.Sequence;

/**
 * A message of the SCE socket protocol: one request to the SCE service or its reply.
 * <p/>
 * <pre>
 *      SCEMessage ::= SEQUENCE {
 *          header           SCEHeader,
 *          body             SCEBody }
 * </pre>
 */
public class SCEMessage extends Sequence {

    /**
     * header           SCEHeader
     */
    private SCEHeader m_header;

    /**
     * body             SCEBody
     */
    private SCEBody m_body;

    /**
     * Standard Constructor
     */
    public SCEMessage() {
        super();

        m_header = new SCEHeader("header");
        addComponent(m_header);

        m_body = new SCEBody("body");
        addComponent(m_body);
    }

    /**
     * Alternative constructor, also setIdentifier
     *
     * @param s_ Identifier
     */
    public SCEMessage(String s_) {
        this();
        setIdentifier(s_);
    }

    /**
     * Get the Header component
     *
     * @return SCEHeader
     */
    public SCEHeader getHeader() {
        return m_header;
    }

    /**
     * Get the Body component
     *
     * @return SCEBody
     */
    public SCEBody getBody() {
        return m_body;
    }
}
