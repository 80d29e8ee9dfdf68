/*
 * Integer type for version numbers whose toString turns the values 0, 1 and 2 into the labels v1,
 * v2 and v3.
 */
package kl.security.pki.x509;

import java.math.BigInteger;

import kl.security.asn1.AsnInteger;

public class Version_1 extends AsnInteger {
    
    public static final BigInteger  v1 = new BigInteger("0");
    public static final BigInteger  v2 = new BigInteger("1");
    public static final BigInteger  v3 = new BigInteger("2");
    
    public Version_1() {
    }
    
    public Version_1(String identifier) {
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
            // Values outside 0 to 2, for example 3, are printed by the inherited integer toString
            // instead of a label.
            return(super.toString());
        }
    }
}
