/*
 * An ASN.1 integer for a certificate version number, with constants 0, 1 and 2 for v1 to v3 and a
 * toString that prints those labels.
 */
package kl.security.pki.x509;

import java.math.BigInteger;

import kl.security.asn1.AsnInteger;

public class Version extends AsnInteger {
    
    public static final BigInteger  v1 = new BigInteger("0");
    public static final BigInteger  v2 = new BigInteger("1");
    public static final BigInteger  v3 = new BigInteger("2");
    
    public Version() {
    }
    
    public Version(String identifier) {
        this();
        setIdentifier(identifier);
    }
    
    @Override
    public String toString() {
        if(v1.equals(getValue())) {
            return("v1");
        } else if(v2.equals(getValue())) {
            return("v2");
        } else if(v3.equals(getValue())) {
            return("v3");
        } else {
            // Any other value, such as 5, falls back to the integer's own text.
            return(super.toString());
        }
    }
}
