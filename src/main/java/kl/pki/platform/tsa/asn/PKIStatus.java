package kl.pki.platform.tsa.asn;

import kl.security.asn1.AsnInteger;

/**
 * Status of a PKI answer (RFC 4210, imported by RFC 3161 for time-stamp replies).
 * <pre>
 *      PKIStatus ::= INTEGER {
 *          granted                (0),
 *          grantedWithMods        (1),
 *          rejection              (2),
 *          waiting                (3),
 *          revocationWarning      (4),
 *          revocationNotification (5),
 *          keyUpdateWarning       (6) }
 * </pre>
 */
public class PKIStatus extends AsnInteger {

    /**
     * The named values; getId() is the number on the wire.
     */
    public enum status {
        granted(0), grantedWithMods(1), rejection(2), waiting(3), revocationWarning(4),
        revocationNotification(5), keyUpdateWarning(6);

        private final int m_id;

        private status(int id) {
            m_id = id;
        }

        public int getId() {
            return m_id;
        }
    }

    /**
     * Standard Constructor
     */
    public PKIStatus() {
        super();
    }

    /**
     * Standard Constructor with set identifier
     *
     * @param identifier_ Identifier
     */
    public PKIStatus(String identifier_) {
        this();
        setIdentifier(identifier_);
    }
}
