package kl.pki.platform.tsa.asn;

import kl.security.asn1.BitString;

/**
 * Failure reasons of a PKI answer, one bit each; the named bits below are those a time-stamp
 * authority reports (RFC 3161 section 2.4.2).
 * <pre>
 *      PKIFailureInfo ::= BIT STRING {
 *          badAlg               (0),
 *          badRequest           (2),
 *          badDataFormat        (5),
 *          timeNotAvailable    (14),
 *          unacceptedPolicy    (15),
 *          unacceptedExtension (16),
 *          addInfoNotAvailable (17),
 *          systemFailure       (25) }
 * </pre>
 */
public class PKIFailureInfo extends BitString {

    /**
     * The named bits; getBit() is the bit number (0 is the high bit of the first octet).
     */
    public enum Info {
        badAlg(0), badRequest(2), badDataFormat(5), timeNotAvailable(14), unacceptedPolicy(15),
        unacceptedExtension(16), addInfoNotAvailable(17), systemFailure(25);

        private final int m_bit;

        private Info(int bit) {
            m_bit = bit;
        }

        public int getBit() {
            return m_bit;
        }
    }

    /**
     * Standard Constructor
     */
    public PKIFailureInfo() {
        super();
    }

    /**
     * Standard Constructor with set identifier
     *
     * @param identifier_ Identifier
     */
    public PKIFailureInfo(String identifier_) {
        this();
        setIdentifier(identifier_);
    }

    /**
     * Sets the bit of the given reason; null sets nothing.
     *
     * @param info failure reason, may be null
     */
    public void setFailureInfo(Info info) {
        if (info != null) {
            setBit(info.getBit(), true);
        }
    }
}
