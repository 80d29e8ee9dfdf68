/*
 * Converts SM2 keys and certificates to and from a form labelled with the secp256r1 curve. Each
 * conversion keeps the numeric key material, the private scalar S or the public point W, and swaps
 * only the curve parameters and object identifiers. The certificate converters build on the key
 * converters: each starts from the source certificate, replaces its subject public key with the
 * converted key, and overwrites both signature algorithm identifiers. The SM2-to-secp256r1 result
 * is encoded and decoded again into an Sm2X509Certificate so it can be handled as a JCA
 * X509Certificate. All four key converters return null when their conversion throws.
 */
package koal.common.emengine.util;

import kl.security.KoalSecurityException;
import kl.security.asn1.DecodeException;
import kl.security.asn1.EncodeException;
import kl.security.asn1.ObjectIdentifier;
import kl.security.pki.x509.Certificate;

import java.math.BigInteger;
import java.security.Key;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPrivateKeySpec;
import java.security.spec.ECPublicKeySpec;

import kl.security.ec.CurvesUsed;
import kl.security.ec.KoalEcPrivateKey;
import kl.security.ec.KoalEcPublicKey;
import kl.security.ec.asn1.x962.X9ObjectIdentifier;
import kl.security.ec.util.ECKeyCreator;
import kl.security.gb.Identifiers;

public class Sm2JksUtils {
    
    /**
     * 将sm2私钥转化为secp256r1的私钥格式
     * 
     * @param prvKey
     * @return
     */
    public static ECPrivateKey transSm2PrivateKeyToSecp256r1PrivateKey(KoalEcPrivateKey prvKey) {
        try {
            ECParameterSpec params = CurvesUsed.getCurveParamSpecByOid(X9ObjectIdentifier.id_secp256r1);
            // Only the private value S is carried over and paired with the secp256r1 parameters; a
            // KoalSecurityException makes the method return null.
            ECPrivateKeySpec prvKeySpec = new ECPrivateKeySpec(prvKey.getS(), params);
            return new KoalEcPrivateKey(prvKeySpec,
                    X9ObjectIdentifier.id_secp256r1);
        } catch (KoalSecurityException e) {
            return null;
        }

    }


    /**
     * 将用secp256r1方式编码的私钥，转化为sm2的私钥格式
     * 
     * @param key
     * @return
     */
    public static KoalEcPrivateKey transSecp256r1PrivateKeyToSm2PrivateKey(Key key) {
        try {
            // The key is rebuilt from its encoded form, so any Key whose getEncoded gives a
            // private-key encoding that ECKeyCreator accepts will work; a failure is printed and
            // null is returned.
            byte[] keyContent = key.getEncoded();
            ECPrivateKey ecPrivateKey = ECKeyCreator.createECPrivateKey(keyContent);
       
            BigInteger d = ecPrivateKey.getS();
            // The curve from the encoding is dropped: d is paired with the SM2 parameters and the
            // SM2 curve OID.
            ObjectIdentifier curveOid = Identifiers.id_cn_gmj_algo_sm2;
            ECParameterSpec params = CurvesUsed.getCurveParamSpecByOid(curveOid);
            ECPrivateKeySpec prvKeySpec = new ECPrivateKeySpec(d, params);
            return new KoalEcPrivateKey(prvKeySpec, curveOid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 将sm2公钥格式转化为secp256r1的公钥格式
     * 
     * @param pubkey
     * @return
     */
    public static ECPublicKey transSm2PublicKeyToSecp256r1PublicKey(KoalEcPublicKey pubkey) {
        try {
            ECParameterSpec params = CurvesUsed.getCurveParamSpecByOid(X9ObjectIdentifier.id_secp256r1);
            // The point W is reused unchanged; only the domain parameters and the curve OID
            // attached to the key change.
            ECPoint Q = pubkey.getW();
            ECPublicKeySpec pubKeySpec = new ECPublicKeySpec(Q, params);
            return new KoalEcPublicKey(pubKeySpec,
                    X9ObjectIdentifier.id_secp256r1);
        } catch (KoalSecurityException e) {
            return null;
        }
    }


    /**
     * 将用secp256r1方式编码的公钥，转化为sm2的公钥格式
     * 
     * @param key
     * @return
     */
    public static KoalEcPublicKey transSecp256r1PublicKeyToSm2PublicKey(Key key) {
        try {
            // Mirrors the private-key conversion: decode from the encoded form, keep the point Q
            // and attach SM2 parameters; any exception is printed and gives a null result.
            byte[] keyContent = key.getEncoded();
            ECPublicKey ecPublicKey = ECKeyCreator.createECPublicKey(keyContent);
       
            ECPoint Q = ecPublicKey.getW();
            ObjectIdentifier curveOid = Identifiers.id_cn_gmj_algo_sm2;
            ECParameterSpec params = CurvesUsed.getCurveParamSpecByOid(curveOid);
            ECPublicKeySpec prvKeySpec = new ECPublicKeySpec(Q, params);
            return new KoalEcPublicKey(prvKeySpec,curveOid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 将sm2证书转化为secp256r1的证书类型
     *  目前只是支持了特定的密钥类型转换， 所有的算法参数均被转换成相应的secp256r1的标识
     * @param cert
     * @return
     * @throws CertificateEncodingException
     */
    public static Sm2X509Certificate transSm2CertificateToSecp256r1X509Certificate(
            Certificate cert) throws CertificateEncodingException {
        Certificate newcert = new Certificate();
        // newcert receives the contents of cert through copy, and every later change is made on
        // newcert.
        newcert.copy(cert);
        ECPublicKey publicKey = transSm2PublicKeyToSecp256r1PublicKey((KoalEcPublicKey) cert
                .getPublicKey());
        newcert.getSubjectPublicKeyInfo().setPublicKeyValue(publicKey);

        // Both the signature algorithm in the to-be-signed part and the outer algorithm identifier
        // are set to the secp256r1 OID, so the two fields agree in the encoded output.
        newcert.getToBeSignedSignature().getAlgorithm().setValue(X9ObjectIdentifier.id_secp256r1);
        newcert.getAlgorithmIdentifier().getAlgorithm().setValue(X9ObjectIdentifier.id_secp256r1);

        Sm2X509Certificate sm2X509Certificate = new Sm2X509Certificate();

        try {
            // The encode and decode round trip applies the key checks in
            // Sm2X509Certificate.decode, which throw CertificateEncodingException unless the key
            // is an ecPublicKey on SM2, id_cn_gmj_pm_ecc or secp256r1.
            sm2X509Certificate.decode(newcert.encode());
        } catch (EncodeException e) {
            throw new CertificateEncodingException(e);
        }

        return sm2X509Certificate;
    }

    /**
     * 将使用secp256r1算法的证书，转化为sm2证书
     * @param x509Certificate
     * @return
     */
    public static Certificate transSecp256r1X509CertificateToSm2Certificate(
            X509Certificate x509Certificate) {
        Certificate newcert = new Certificate();
        try {
            // Encoding and decoding errors are both rethrown as IllegalArgumentException, so the
            // method declares no checked exceptions.
            newcert.decode(x509Certificate.getEncoded());
        } catch (CertificateEncodingException e) {
            throw new IllegalArgumentException(e);
        } catch (DecodeException e) {
            throw new IllegalArgumentException(e);
        }
        // The conversion only reads the key's getEncoded; a null result becomes an exception here
        // instead of being written into the certificate.
        ECPublicKey publicKey = transSecp256r1PublicKeyToSm2PublicKey((KoalEcPublicKey) newcert
                .getPublicKey());
        if (publicKey == null) {
            throw new IllegalArgumentException("unsupported public key encoding");
        }
        newcert.getSubjectPublicKeyInfo().setPublicKeyValue(publicKey);
        
        // Both algorithm identifiers become id_cn_gmj_algo_sm2_sm3, the counterpart of the
        // secp256r1 labels set by the opposite conversion.
        newcert.getToBeSignedSignature().getAlgorithm().setValue(Identifiers.id_cn_gmj_algo_sm2_sm3);
        newcert.getAlgorithmIdentifier().getAlgorithm().setValue(Identifiers.id_cn_gmj_algo_sm2_sm3);
        
        return newcert;
    }
}
