package kl.security.provider.keystore;

import kl.security.asn1.AsnInteger;
import kl.security.pki.x509.RSAPrivateKey;

/**
 * A DER RSA private key as the old key files hold it: the PKCS#1 RSAPrivateKey SEQUENCE, whose
 * values are read through the getW_ getters.
 */
public class OldPrivteKey extends RSAPrivateKey {

    public AsnInteger getW_modulus() {
        return getModulus();
    }

    public AsnInteger getW_publicExponent() {
        return getPublicExponent();
    }

    public AsnInteger getW_privateExponent() {
        return getPrivateExponent();
    }

    public AsnInteger getW_primeP() {
        return getPrime1();
    }

    public AsnInteger getW_primeQ() {
        return getPrime2();
    }
}
