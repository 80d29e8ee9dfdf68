/*
 * Decides whether a JCA key is an elliptic-curve key. It checks in order the Java interface type,
 * then the algorithm name ("EC" or the ecPublicKey OID string), and, for public keys only, the
 * algorithm OID inside the decoded SubjectPublicKeyInfo.
 */
package koal.common.emengine.util;

import kl.security.asn1.DecodeException;
import kl.security.pki.x509.SubjectPublicKeyInfo;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;

import kl.security.ec.asn1.x962.X9ObjectIdentifier;

public class Sm2Util {
    /**
     * 判断是否为EC密钥
     * 
     * @param pubkey
     * @return
     */
    public static boolean isECPublicKey(PublicKey pubkey) {
        if (pubkey instanceof ECPublicKey) {
            return true;
        }
        // Reached for keys that do not implement ECPublicKey, such as provider-specific types that
        // report "EC" or the ecPublicKey OID string as their algorithm.
        if (pubkey.getAlgorithm().equals("EC")
                || pubkey.getAlgorithm().equals(X9ObjectIdentifier.id_ecPublicKey.toString())) {
            return true;
        }
        SubjectPublicKeyInfo keyInfo = new SubjectPublicKeyInfo("pub key info");
        try {
            // As a last resort the encoding is parsed as SubjectPublicKeyInfo; a parse failure is
            // printed and treated as not EC.
            keyInfo.decode(pubkey.getEncoded());
            return isECPublicKey(keyInfo);
        } catch (DecodeException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean isECPublicKey(SubjectPublicKeyInfo pubKeyInfo) {
        if (pubKeyInfo.getAlgorithm().getAlgorithm().equals(X9ObjectIdentifier.id_ecPublicKey)) {
            return true;
        }
        return false;
    }

    /**
     * 判断是否为EC私钥
     * 
     * @param prvkey
     * @return
     */
    public static boolean isECPrivateKey(PrivateKey prvkey) {
        if (prvkey instanceof ECPrivateKey) {
            return true;
        }
        // Private keys have no encoding fallback, so an EC private key of another class and
        // another algorithm name returns false.
        if (prvkey.getAlgorithm().equals("EC")
                || prvkey.getAlgorithm().equals(X9ObjectIdentifier.id_ecPublicKey.toString())) {
            return true;
        }
        return false;
    }
}
