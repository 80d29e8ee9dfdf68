package kl.security.pki.cmp;

import kl.security.asn1.SequenceOf;
import kl.security.asn1.UTF8String;

/**
 * Free text of a CMP message (RFC 4210).
 * <p/>
 * <pre>
 *      PKIFreeText ::= SEQUENCE SIZE (1..MAX) OF UTF8String
 * </pre>
 */
public class PKIFreeText extends SequenceOf {

    /**
     * Standard Constructor
     */
    public PKIFreeText() {
        super();
        setComponentClass(UTF8String.class);
    }

    /**
     * Alternative constructor, also setIdentifier
     *
     * @param s_ Identifier
     */
    public PKIFreeText(String s_) {
        this();
        setIdentifier(s_);
    }
}
