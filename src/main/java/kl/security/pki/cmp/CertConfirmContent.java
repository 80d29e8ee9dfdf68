package kl.security.pki.cmp;

import kl.security.asn1.SequenceOf;

/**
 * Content of certConfirm
 * <pre>
 *      CertConfirmContent   ::= SEQUENCE OF CertStatus
 * </pre>
 */
public class CertConfirmContent extends SequenceOf {

    /**
     * Standard Constructor
     */
    public CertConfirmContent() {
        super();
        // Each element is created and decoded as a CertStatus, one per confirmed request.
        setComponentClass(CertStatus.class);
    }

    /**
     * Alternate Constructor, also setIdentifier
     *
     * @param s_ Identifier to use
     */
    public CertConfirmContent(String s_) {
        this();
        setIdentifier(s_);
    }
}
