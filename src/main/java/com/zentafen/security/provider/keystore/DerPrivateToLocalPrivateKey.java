/*
 * Represents an RSA private key together with its Chinese Remainder Theorem values, converts it to
 * and from PKCS#8 DER bytes, and turns a key file and certificate pair into a Base64 entry of a
 * properties store. The superclass holds the modulus and private exponent. This class adds the
 * public exponent, both primes, both prime exponents and the CRT coefficient. getEncoded wraps
 * these values in an RSAPrivateKey inside a PrivateKeyInfo, and getKeyInstance reverses that.
 * getKey fills the static m_keyPool, which main then writes to a file, so getKey has to run before
 * the store call.
 */
package com.zentafen.security.provider.keystore;

import kl.security.asn1.EncodeException;
import kl.security.asn1.Null;
import kl.security.pki.pkcs1.Identifiers;
import kl.security.pki.pkcs8.PrivateKeyInfo;
import kl.security.pki.pkcs8.Version;
import kl.security.pki.x509.Certificate;
import kl.security.pki.x509.RSAPrivateKey;
import kl.security.provider.keystore.OldPrivteKey;
import kl.security.provider.rsa.RSAPrivateKeyImpl;
import kl.security.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.util.Properties;

public class DerPrivateToLocalPrivateKey extends RSAPrivateKeyImpl
                                implements RSAPrivateCrtKey{
    /**
     * Holds e; the fields after it hold p, q, d mod (p-1), d mod (q-1) and the CRT coefficient,
     * each set only by a constructor.
     */
    private BigInteger mPublicExponent;
    private BigInteger mPrimeP;
    private BigInteger mPrimeQ;
    private BigInteger mPrimeExponentP;
    private BigInteger mPrimeExponentQ;
    private BigInteger mCrtCoefficient;

    /**
     * Derives all three CRT values from d, p and q. Example: p=61, q=53, d=2753 gives 2753 mod 60
     * = 53, 2753 mod 52 = 49, and the inverse of 53 mod 61 is 38, since 53*38 = 2014 = 33*61 + 1.
     * modInverse throws ArithmeticException if q has no inverse mod p.
     */
    protected DerPrivateToLocalPrivateKey(BigInteger modulus, BigInteger privateExponent,BigInteger publicExponent, BigInteger primeP,BigInteger primeQ) {
        super(modulus,privateExponent);
        mPublicExponent = publicExponent;
        this.mPrimeP = primeP;
        this.mPrimeQ = primeQ;
        this.mPrimeExponentP = super.getPrivateExponent().mod(mPrimeP.subtract(BigInteger.ONE));
        this.mPrimeExponentQ = super.getPrivateExponent().mod(mPrimeQ.subtract(BigInteger.ONE));
        this.mCrtCoefficient = mPrimeQ.modInverse(mPrimeP);
    }

    /**
     * Computes the two prime exponents the same way, but takes the coefficient as given without
     * checking it against p and q.
     */
    protected DerPrivateToLocalPrivateKey(BigInteger modulus, BigInteger privateExponent,BigInteger publicExponent, BigInteger primeP,BigInteger primeQ,BigInteger crtCoefficient) {
        super(modulus,privateExponent);
        mPublicExponent = publicExponent;
        this.mPrimeP = primeP;
        this.mPrimeQ = primeQ;
        this.mPrimeExponentP = super.getPrivateExponent().mod(mPrimeP.subtract(BigInteger.ONE));
        this.mPrimeExponentQ = super.getPrivateExponent().mod(mPrimeQ.subtract(BigInteger.ONE));
        this.mCrtCoefficient = crtCoefficient;
    }

    /**
     * Stores every CRT value as given; getKeyInstance uses this form, so decoded values are kept
     * unchanged.
     */
    protected DerPrivateToLocalPrivateKey(BigInteger modulus, BigInteger privateExponent,BigInteger publicExponent, BigInteger primeP,BigInteger primeQ,BigInteger primeExponentP,BigInteger primeExponentQ,BigInteger crtCoefficient) {
        super(modulus,privateExponent);
        mPublicExponent = publicExponent;
        this.mPrimeP = primeP;
        this.mPrimeQ = primeQ;
        this.mPrimeExponentP = primeExponentP;
        this.mPrimeExponentQ = primeExponentQ;
        this.mCrtCoefficient = crtCoefficient;
    }

    public BigInteger getPublicExponent() {
        return mPublicExponent;
    }

    public BigInteger getPrimeP() {
        return mPrimeP;
    }

    public BigInteger getPrimeQ() {
        return mPrimeQ;
    }

    public BigInteger getPrimeExponentP() {
        return mPrimeExponentP;
    }

    public BigInteger getPrimeExponentQ() {
        return mPrimeExponentQ;
    }

    public BigInteger getCrtCoefficient() {
        return mCrtCoefficient;
    }

    public String getFormat() {
        return "PKCS#8";
    }

    /**
     * Each call builds a fresh encoding: the nine fields are DER-encoded in the order version, n,
     * e, d, p, q, dP, dQ, coefficient, and that encoding becomes the private key octets of a
     * PrivateKeyInfo tagged rsaEncryption with NULL parameters.
     */
    public byte[] getEncoded() {
        try {
            // Construct RSAPrivateKey.
            RSAPrivateKey privateKey = new RSAPrivateKey("private key");
            privateKey.getVersion().setValue(Version.v1);
            privateKey.getModulus().setValue(getModulus());
            privateKey.getPublicExponent().setValue(mPublicExponent);
            privateKey.getPrivateExponent().setValue(getPrivateExponent());
            privateKey.getPrime1().setValue(mPrimeP);
            privateKey.getPrime2().setValue(mPrimeQ);
            privateKey.getExponent1().setValue(mPrimeExponentP);
            privateKey.getExponent2().setValue(mPrimeExponentQ);
            privateKey.getCoefficient().setValue(mCrtCoefficient);

            byte[] privateKeyBytes = privateKey.encode();

            PrivateKeyInfo keyInfo = new PrivateKeyInfo("private key info");

            keyInfo.getVersion().setValue(Version.v1);
            keyInfo.getPrivateKeyAlgorithm().getAlgorithm().setValue(Identifiers.rsaEncryption);
            keyInfo.getPrivateKeyAlgorithm().getParameters().setActual(new Null("null"));
            keyInfo.getPrivateKey().setValue(privateKeyBytes);
            return keyInfo.encode();
        } catch (EncodeException e) {
            // An encoding failure returns null instead of throwing, so callers must check for
            // null.
            return null;
        }
    }

    /**
     * Expects the bytes that getEncoded produces. The outer PrivateKeyInfo is decoded first, then
     * its private key octets are decoded as an RSAPrivateKey. Any exception during decoding or
     * casting returns null.
     */
    public static PrivateKey getKeyInstance(byte[] value) {
        try {
            PrivateKeyInfo keyInfo = new PrivateKeyInfo("private key info");
            keyInfo.decode(value);

            RSAPrivateKey rsaPrvKey = new RSAPrivateKey("rsa");
            rsaPrvKey.decode((byte[])keyInfo.getPrivateKey().getValue());
            return new DerPrivateToLocalPrivateKey((BigInteger)rsaPrvKey.getModulus().getValue(),
                                        (BigInteger)rsaPrvKey.getPrivateExponent().getValue(),
                                        (BigInteger)rsaPrvKey.getPublicExponent().getValue(),
                                        (BigInteger)rsaPrvKey.getPrime1().getValue(),
                                        (BigInteger)rsaPrvKey.getPrime2().getValue(),
                                        (BigInteger)rsaPrvKey.getExponent1().getValue(),
                                        (BigInteger)rsaPrvKey.getExponent2().getValue(),
                                        (BigInteger)rsaPrvKey.getCoefficient().getValue());
        }catch (Exception ex) {
            return null;
        }
    }

    /**
     * Shared by every getKey call; maps an alias to a Base64 PKCS#8 key, and a second key with the
     * same public key replaces the earlier entry.
     */
    static Properties m_keyPool = new Properties();
    /**
     * Both files are named after cn. If either one is absent, a message is printed and the JVM
     * exits with status 0, so nothing after it runs.
     */
    public static void getKey(String cn) throws Exception {
        File prvfile = new File("C:/" + cn + ".prvkey");
        if (!prvfile.exists()) {
            System.out.println("File not exist:" + prvfile.getName());
            System.exit(0);
        }
        File cerfile = new File("C:/" + cn + ".cer");
        if (!cerfile.exists()) {
            System.out.println("File not exist:" + cerfile.getName());
            System.exit(0);
        }

        FileInputStream isprv = new FileInputStream(prvfile);
        byte[] dataprv;
        try {
            dataprv = new byte[isprv.available()];
            isprv.read(dataprv);
        } finally {
            isprv.close();
        }
        FileInputStream iscer = new FileInputStream(cerfile);
        byte[] datacer;
        try {
            datacer = new byte[iscer.available()];
            iscer.read(datacer);
        } finally {
            iscer.close();
        }

        Certificate cert = new Certificate();
        cert.decode(datacer);
        OldPrivteKey opk = new OldPrivteKey();
        opk.decode(dataprv);
        // The five-argument constructor is used, so the prime exponents and coefficient are
        // computed here; the getW_primeQ value fills the primeP position and the getW_primeP value
        // fills primeQ.
        PrivateKey prvkey = new DerPrivateToLocalPrivateKey(
                (BigInteger) opk.getW_modulus().getValue(),
                (BigInteger) opk.getW_privateExponent().getValue(),
                (BigInteger) opk.getW_publicExponent().getValue(),
                (BigInteger) opk.getW_primeQ().getValue(),
                (BigInteger) opk.getW_primeP().getValue());

        // The alias is the Base64 text of the SHA-1 digest of the certificate's subject public key
        // value, so an entry is found by hashing its certificate's public key.
        MessageDigest md = MessageDigest.getInstance("SHA1");
        String alias = new String(Base64.encode(md.digest((byte[])cert.getSubjectPublicKeyInfo().getPublicKeyValue())));
        String encodedPrivateKey = new String(Base64.encode(prvkey.getEncoded()));

        m_keyPool.put(alias , encodedPrivateKey);
    }

    /**
     * Converts one fixed key and certificate pair, then writes the pool in Properties format; each
     * exception type prints its own message and exits with status 0.
     */
    public static void main(String [] args) {
        try {
            getKey("qidd1ca");
            FileOutputStream fout = new FileOutputStream("c:/token.prl");
            try {
                m_keyPool.store(fout , "KOAL LOCAL KEY STORE");
            } finally {
                fout.close();
            }
        }catch (FileNotFoundException fnfe) {
            System.out.println("File not exist:");
            System.exit(0);
        }catch (IOException ioe) {
            System.out.println("File io fail:");
            System.exit(0);
        }catch(Exception ex) {
            System.out.println("Trasform fail");
            System.exit(0);
        }
    }
}
