/*
 * Wraps RSA signing, verification, key-pair generation and raw key encryption in static helpers
 * that need no shared state between calls. sign and verify follow the same path: the signature
 * algorithm name is reduced to a HashAlgo, which picks one of three RSASignature implementations,
 * then the whole input goes through a single update before the final sign or verify step.
 * keyCipher uses the project's own RSACipher, while rsaCipher goes through the JCE Cipher lookup,
 * optionally tied to a named provider. sign, verify and genKeyPair wrap failures as EMException;
 * the two cipher helpers let exceptions propagate as thrown.
 */
package koal.common.emengine.util;

import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

import javax.crypto.Cipher;

import koal.common.emengine.EMException;
import koal.common.emengine.HashAlgo;
import koal.common.emengine.rsa.MD5WithRSASignature;
import koal.common.emengine.rsa.RSACipher;
import koal.common.emengine.rsa.RSASignature;
import koal.common.emengine.rsa.SHA1WithRSASignature;
import koal.common.emengine.rsa.SHA256WithRSASignature;

public class RSAUtil {
    /**
     * 计算原文的签名值
     * @param prvKey
     * @param sigAlgName
     * @param beSigBytes
     * @return
     * @throws EMException
     */
    public static byte[] sign(RSAPrivateKey prvKey, String sigAlgName, byte[] beSigBytes)
            throws EMException {
        HashAlgo hashAlgo = EngineHelper.getDigestMethod(sigAlgName);
        // NONE and UNKNOW are rejected before the switch so the message names the requested
        // algorithm; any other HashAlgo outside SHA1, SHA256 and MD5 is still caught by the
        // default branch below.
        if (hashAlgo == HashAlgo.NONE || hashAlgo == HashAlgo.UNKNOW) {
            throw new EMException("不支持的签名算法 '" + sigAlgName + "'");
        }
        
        RSASignature signer = null;
        switch (hashAlgo) {
        case SHA1:
            signer = new SHA1WithRSASignature();
            break;
        case SHA256:
            signer = new SHA256WithRSASignature();
            break;
        case MD5:
            signer = new MD5WithRSASignature();
            break;
        default:
            throw new EMException("不支持的签名算法 '" + sigAlgName + "'");
        }
        try {
            signer.engineInitSign(prvKey);
            // The whole array is hashed in one update, so a null beSigBytes throws
            // NullPointerException inside the try, which the catch turns into a signing
            // EMException.
            signer.engineUpdate(beSigBytes, 0, beSigBytes.length);
            return signer.engineSign();
        } catch (Exception e) {
            throw new EMException("签名失败: " + e.getMessage(), e);
        }
    }
    /**
     * 验证签名值
     * @param pubKey
     * @param sigAlgName
     * @param beSigBytes
     * @param sigValue
     * @return
     * @throws EMException
     */
    public static boolean verify(RSAPublicKey pubKey, String sigAlgName, byte[] beSigBytes,
            byte[] sigValue) throws EMException {
        HashAlgo hashAlgo = EngineHelper.getDigestMethod(sigAlgName);
        if (hashAlgo == HashAlgo.NONE || hashAlgo == HashAlgo.UNKNOW) {
            throw new EMException("不支持的签名算法 '" + sigAlgName + "'");
        }
        
        RSASignature signer = null;
        switch (hashAlgo) {
        case SHA1:
            signer = new SHA1WithRSASignature();
            break;
        case SHA256:
            signer = new SHA256WithRSASignature();
            break;
        case MD5:
            signer = new MD5WithRSASignature();
            break;
        default:
            throw new EMException("不支持的签名算法 '" + sigAlgName + "'");
        }
        try {
            signer.engineInitVerify(pubKey);
            signer.engineUpdate(beSigBytes, 0, beSigBytes.length);
            // Any exception from init, update or verify is wrapped as EMException, so a caller
            // sees either the boolean result or that exception.
            return signer.engineVerify(sigValue);
        } catch (Exception e) {
            throw new EMException("签名验证失败: " + e.getMessage(), e);
        }
    }
    
    /**
     * 创建RSA密钥对
     * 
     * @param bits
     *            模长
     * @return 密钥对
     * @throws EMException
     *             创建失败
     */
    public static KeyPair genKeyPair(int bits) throws EMException {
        try {
            KeyPairGenerator keyGen = KeyPairGenerator.getInstance("RSA");
            SecureRandom sRand = new SecureRandom();
            // bits goes straight to the JCE generator, which rejects key sizes it does not
            // support; that failure is wrapped as EMException.
            keyGen.initialize(bits, sRand);
            return keyGen.generateKeyPair();
        } catch (Exception e) {
            throw new EMException(e);
        }
    }

    /**
     * 密钥运算
     * 
     * @param cipherMode
     *            运算模式(加/解密)
     * @param pk
     *            密钥(根据运算模式, 可以是公钥或私钥)
     * @param data
     *            原始数据
     * @return 运算后的数据
     * @throws Exception
     */
    public static byte[] keyCipher(int cipherMode, Key pk, byte[] data) throws Exception {
        RSACipher cipher = new RSACipher();
        SecureRandom secrand = new SecureRandom();
        // cipherMode is a JCE mode constant such as Cipher.ENCRYPT_MODE or Cipher.DECRYPT_MODE,
        // and a fresh SecureRandom is created for every call; exceptions here are not wrapped.
        cipher.engineInit(cipherMode, pk, secrand);
        return cipher.engineDoFinal(data, 0, data.length);
    }


    
    public static byte[] rsaCipher(int cipherMode, Key pk, byte[] data, String algoName)
            throws Exception {
        // A null provider makes the five-argument overload use the default provider lookup.
        return rsaCipher(cipherMode, pk, data, algoName, null);
    }

    public static byte[] rsaCipher(int cipherMode, Key pk, byte[] data, String algoName,
            String provider) throws Exception {
        // algoName is a full JCE transformation such as "RSA/ECB/PKCS1Padding"; with a non-null
        // provider only that provider is asked for it.
        Cipher cipher = (provider == null) ? Cipher.getInstance(algoName) : Cipher.getInstance(
                algoName, provider);
        cipher.init(cipherMode, pk);
        // Only the output of doFinal is returned, so this relies on the cipher holding all input
        // from update until doFinal, as RSA ciphers in the JCE do.
        cipher.update(data);
        return cipher.doFinal();
    }
}
