/*
 * Turns a password-encrypted PKCS#8 private key into a JCA PrivateKey. It derives a PBE key from
 * the password, using the algorithm OID and the salt and iteration count stored in the structure.
 * It then decrypts the payload into a DER PrivateKeyInfo and picks an RSA or EC key by that
 * structure's algorithm.
 */
package kl.crypto.utils;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.EncodedKeySpec;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

import kl.security.ec.KoalEcPrivateKey;
import kl.security.pki.pkcs1.Identifiers;
import kl.security.pki.pkcs12.PKCS12PBEParams;
import kl.security.pki.pkcs8.EncryptedPrivateKeyInfo;
import kl.security.pki.pkcs8.PrivateKeyInfo;

// 加密的私钥信息解码器
public class EncryptedPrivateKeyInfoDecoder {
	// 从加密的私钥信息解码出私钥
	public PrivateKey getPrivateKey(EncryptedPrivateKeyInfo epi, char[]passwd) throws Exception{
		// 根据加密私钥信息的加密算法取得密钥因子
		String algorithm = epi.getEncryptionAlgorithm().getAlgorithm().toString();
		// The OID string itself is used as the algorithm name, so an installed provider must
		// register the PBE scheme under that OID.
		SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(algorithm);
		SecretKey secretKey = secretKeyFactory.generateSecret(new PBEKeySpec(passwd));
		// 根据加密私钥信息的加密算法参数构建PBE参数说明
		PKCS12PBEParams params = (PKCS12PBEParams)epi.getEncryptionAlgorithm().getParameters().getActual();
		PBEParameterSpec paramSpec = new PBEParameterSpec((byte[])params.getSalt().getValue(), params.getIterations().getIntValue()); 
		// 用密钥和PBE参数说明解密加密的私钥信息的加密数据，从而得到私钥信息的PKCS8编码，再用PKCS8解码
		Cipher cipher = Cipher.getInstance(algorithm);
	    cipher.init(Cipher.DECRYPT_MODE, secretKey, paramSpec);
	    byte[] plaintext =  cipher.doFinal((byte[])epi.getEncryptedData().getValue());
	    PrivateKeyInfo privateKeyInfo = new PrivateKeyInfo("privateKeyInfo");
	    // The decoded structure is used only to read the key algorithm; both branches below get
	    // the raw plaintext bytes.
	    privateKeyInfo.decode(plaintext);
	    // 根据私钥信息的公钥算法及其编码得到非对称密钥
	    if(privateKeyInfo.getPrivateKeyAlgorithm().getAlgorithm().equals(Identifiers.rsaEncryption)){
	    	KeyFactory keyFactory = KeyFactory.getInstance("RSA");
	    	EncodedKeySpec encodedKeySpec = new PKCS8EncodedKeySpec(plaintext);
	    	return keyFactory.generatePrivate(encodedKeySpec);
	    }else{
	    	// Any algorithm other than rsaEncryption goes to the EC key class.
	    	return KoalEcPrivateKey.createInstance(plaintext);
	    }
	}
}
