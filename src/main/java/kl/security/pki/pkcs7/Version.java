/*
 * ASN.1 INTEGER holding the PKCS #7 version, optionally given an identifier name.
 */
package kl.security.pki.pkcs7;

import kl.security.asn1.AsnInteger;

/**
 * RFC 2315: Version ::= Integer
 */
public class Version extends AsnInteger
{
    // Constructors
    public Version()
    {
    }

    public Version(String name)
    {
        this();
        setIdentifier(name);
    }
}
