/*
 * BMPString type for the PKCS #9 friendly name, optionally given an identifier name.
 */
package kl.security.pki.pkcs9;

import kl.security.asn1.BMPString;

/**
 * PKCS #9 FriendlyName ::= BMPString
 */
public class FriendlyName extends BMPString
{
    // Constructors
    public FriendlyName()
    {
    }

    public FriendlyName(String name)
    {
        this();
        setIdentifier(name);
    }
}
