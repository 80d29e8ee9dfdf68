package kl.security.pki.cmp;

import kl.security.asn1.Sequence;
import kl.security.asn1.SequenceOf;
import kl.security.pki.x509.Certificate;

/**
 * The CertRepMessage is the response to the certReq
 * <pre>
 *      CertRepMessage  ::= SEQUENCE {
 *          caPubs        [1] SEQUENCE OF Certificate,
 *          response          SEQUENCE OF CertResponse }
 * </pre>
 */
public class CertRepMessage extends Sequence {

    /**
     * caPubs        [1] SEQUENCE OF Certificate
     */
    private SequenceOf m_caPubs;

    /**
     * The CertResponse Sequence
     */
    private SequenceOf m_response;

    /**
     * Standard Constructor
     */
    public CertRepMessage() {

        m_caPubs = new SequenceOf("caPubs");
		m_caPubs.setComponentClass(Certificate.class);
		// caPubs carries context tag [1], which separates it from the untagged response list that
		// follows. It is not set optional.
		m_caPubs.setTag(CONTEXT, 1, EXPLICIT, true);
        addComponent(m_caPubs);

        m_response = new SequenceOf("response");
        // Each response is created as a CertResponse, so how it encodes and decodes depends on
        // that class's static version setting.
        m_response.setComponentClass(CertResponse.class);
        addComponent(m_response);

    }

    /**
     * Alternate constructor, also setIdentifier
     *
     * @param s_ Identifier to use
     */
    public CertRepMessage(String s_) {
        this();
        setIdentifier(s_);
    }

    /**
     * Get the caPubs component
     *
     * @return Sequence of Certificates
     */
    public SequenceOf getCaPubs() {
        return m_caPubs;
    }

    /**
     * Get the response component
     *
     * @return Sequence of CertResponses
     */
    public SequenceOf getResponse() {
        return m_response;
    }
}
