/*
 * Time value whose no-argument constructor gives it the identifier "SigningTime".
 */
package kl.security.pki.pkcs7;

import kl.security.pki.x509.Time;

/**
 * RFC 2315: SigningTime ::= Time 
 */
public class SigningTime extends Time
{
    // Constructors
    public SigningTime()
    {
        this("SigningTime");
    }

    public SigningTime(String name)
    {
        super(name);
    }
}
