package kl.security.pki.pkcs8;

import java.math.BigInteger;

import kl.security.asn1.AsnInteger;

/**
 * PKCS #8 PrivateKeyInfo:
 * Version ::= Integer
 *
 * v1 has the value "0".
 */
public class Version extends AsnInteger
{
    // Constructors
    public Version()
    {
    }

    /**
     * The name only labels the field; v1 below is the value 0.
     */
    public Version(String name)
    {
        this();
        setIdentifier(name);
    }


    // Public Attributes
    public static final BigInteger v1 = new BigInteger("0");
}
