package kl.security.pki.acrmf;

import java.math.BigInteger;

import kl.security.asn1.AsnInteger;

/**
 * pubMethod (doNotCare, x500, web, ldap)
 * <pre>
 *
 *      PublicationMethod ::= INTEGER
 *      { doNotCare (0)
 *            x500     (1)
 *            web      (2)
 *            ldap     (3)
 *          }
 *
 * </pre>
 */
public class PublicationMethod extends AsnInteger {

    /**
     * These follow the INTEGER list above, and ldap is 3.
     */
    public static final BigInteger doNotCare = new BigInteger("0");
    public static final BigInteger x500 = new BigInteger("1");
    public static final BigInteger web = new BigInteger("2");
    public static final BigInteger ldap = new BigInteger("3");

    /**
     * Standard Constructor
     */
    public PublicationMethod() {
    }

    /**
     * Alternate Constructor, also setIdentifier
     *
     * @param s_ Identifier to use
     */
    public PublicationMethod(String s_) {
        this();
        setIdentifier(s_);
    }

    /**
     * Get String representation of value
     *
     * @return String representation of value
     */
    @Override
    public String toString() {

        // Any other value, such as 4 or 5, falls through to the superclass text instead of a name.
        if (doNotCare.equals(getValue())) {
            return "doNotCare";
        } else if (x500.equals(getValue())) {
            return "x500";
        } else if (web.equals(getValue())) {
            return "web";
        } else if (ldap.equals(getValue())) {
            return "ldap";
        }
        return super.toString();
    }
}
