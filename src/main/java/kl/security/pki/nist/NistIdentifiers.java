/*
 * Holds shared object identifiers for NIST algorithms, namely the SHA-2 hashes and AES modes. Each
 * constant is created with only a name and gets its value in the static initializer. Each value is
 * built from a parent constant plus a relative arc string, so the initializer must set a parent
 * before any child that uses it. Callers that need the values populated can invoke touch() to
 * force the class to load.
 */
package kl.security.pki.nist;

import kl.security.asn1.ObjectIdentifier;

public class NistIdentifiers {
    public final static ObjectIdentifier id_jiit_us = new ObjectIdentifier(
            "id_jiit_us");
    public final static ObjectIdentifier id_gov_csor = new ObjectIdentifier(
            "id_gov_csor");
    public final static ObjectIdentifier id_nistalgorithm = new ObjectIdentifier(
            "id_nistalgorithm");
    public final static ObjectIdentifier id_sha2 = new ObjectIdentifier(
            "id_sha2");

    public final static ObjectIdentifier id_sha256 = new ObjectIdentifier(
            "id_sha256");
    public final static ObjectIdentifier id_sha384 = new ObjectIdentifier(
            "id_sha384");
    public final static ObjectIdentifier id_sha512 = new ObjectIdentifier(
            "id_sha512");
    public final static ObjectIdentifier id_sha224= new ObjectIdentifier(
    "id_sha224");    
    
    

    public final static ObjectIdentifier id_aes = new ObjectIdentifier(
            "id_aes");
    public final static ObjectIdentifier id_aes128ecb = new ObjectIdentifier(
            "id_aes128ecb");
    public final static ObjectIdentifier id_aes128cbc = new ObjectIdentifier(
            "id_aes128cbc");
    public final static ObjectIdentifier id_aes256ecb = new ObjectIdentifier(
            "id_aes256ecb");
    public final static ObjectIdentifier id_aes256cbc = new ObjectIdentifier(
            "id_aes256cbc");

    /*
     * Empty method; calling it forces the static initializer to set the identifier values.
     */
    public static void touch() {
    }

    static {
        // Root of the chain. For example, id_sha256 resolves to 2.16.840 + 1.101.3 + 4 + 2 + 1 =
        // 2.16.840.1.101.3.4.2.1.
        id_jiit_us.setValue("2.16.840");
        //id_gov_csor ::= OBJECT IDENTIFIER ::= {id_jiit-us 1 101 3}
        id_gov_csor.setValue(id_jiit_us,"1.101.3");
        //id-nistAlgorithm  ::= OBJECT  IDENTIFIER   ::=   {id-gov-csor 4}
        id_nistalgorithm.setValue(id_gov_csor,"4");
        
        // The arc numbers do not follow declaration order: id_sha224 is declared before the AES
        // constants yet takes arc 4, after sha512 at 3.
        id_sha2.setValue(id_nistalgorithm, "2");
        id_sha256.setValue(id_sha2, "1");
        id_sha384.setValue(id_sha2, "2");
        id_sha512.setValue( id_sha2, "3");
        id_sha224.setValue(id_sha2, "4");
        
        // AES modes sit under arc 1. The 128-bit ECB and CBC modes take 1 and 2, and the 256-bit
        // ones take 41 and 42, so id_aes256cbc becomes 2.16.840.1.101.3.4.1.42.
        id_aes.setValue(id_nistalgorithm, "1");
        id_aes128ecb.setValue(id_aes, "1");
        id_aes128cbc.setValue(id_aes, "2");
        id_aes256ecb.setValue(id_aes, "41");
        id_aes256cbc.setValue(id_aes, "42");
        
    }
}
