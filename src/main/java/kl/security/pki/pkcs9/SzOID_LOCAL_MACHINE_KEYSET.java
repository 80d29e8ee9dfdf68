/*
 * BMPString type for the value of the local machine keyset attribute, optionally given an
 * identifier name.
 */
package kl.security.pki.pkcs9;

import kl.security.asn1.BMPString;

/**
 * szOID_LOCAL_MACHINE_KEYSET attribute value ::= BMPString
 */
public class SzOID_LOCAL_MACHINE_KEYSET extends BMPString
{
    // Constructors
    public SzOID_LOCAL_MACHINE_KEYSET()
    {
    }

    public SzOID_LOCAL_MACHINE_KEYSET(String name)
    {
        this();
        setIdentifier(name);
    }
}
