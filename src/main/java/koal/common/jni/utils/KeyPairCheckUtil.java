/*
 * Tests whether a key pair's halves belong together by round trips on fixed sample bytes: sign
 * then verify, and encrypt then decrypt. Each helper picks its algorithm from the key's runtime
 * type, using SM2Engine or SHA1withRSA for signing and RSA with PKCS#1 padding or SM2Engine for
 * encryption.
 */
package koal.common.jni.utils;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;

import javax.crypto.Cipher;

import kl.security.ec.KoalEcPrivateKey;
import kl.security.ec.KoalEcPublicKey;
import kl.crypto.gb.SM2Engine;

public class KeyPairCheckUtil {

	public static boolean checkKeyPair(KeyPair keyPair) throws Exception {
		// The same array is both signed and verified, so the platform charset used by getBytes
		// cannot change the outcome.
		byte[] data = "tobesignedbytes".getBytes();
		byte[] signData = priSign(keyPair.getPrivate(), data);
		return pubVerify(keyPair.getPublic(), data, signData);
	}

	public static byte[] priSign(PrivateKey priKey, byte[] data)
			throws Exception {
		// Only Koal EC keys take the SM2 path; every other key type goes to SHA1withRSA, whose
		// initSign throws if the key does not suit it.
		if (priKey instanceof KoalEcPrivateKey) {
			SM2Engine sm2Engine = new SM2Engine();
			return sm2Engine.sign(priKey, data);
		} else {
			java.security.Signature signet = java.security.Signature
					.getInstance("SHA1withRSA");
			signet.initSign(priKey);
			signet.update(data);
			return signet.sign();
		}
	}

	public static boolean pubVerify(PublicKey pubKey, byte[] data,
			byte[] sigData) throws Exception {
		if (pubKey instanceof KoalEcPublicKey) {
			SM2Engine sm2Engine = new SM2Engine();
			return sm2Engine.verify(pubKey, data, sigData);
		} else {
			java.security.Signature signetcheck = java.security.Signature
					.getInstance("SHA1withRSA");
			signetcheck.initVerify(pubKey);
			signetcheck.update(data);
			return signetcheck.verify(sigData);
		}
	}

	public static boolean checkEncDec(KeyPair keyPair) throws Exception {
		byte[] data = "tobeencyptedbytes".getBytes();
		byte[] encData = pubEnc(keyPair.getPublic(), data);
		byte[] decData = priDec(keyPair.getPrivate(), encData);
		// Arrays.equals compares contents, not references; a mismatched private key gives false
		// here or an exception earlier during decryption.
		if (Arrays.equals(data, decData)) {
			return true;
		} else {
			return false;
		}
	}

	public static byte[] pubEnc(PublicKey pubKey, byte[] data) throws Exception {
		// The test is the reverse of signing's: only RSA keys use the JCE cipher, and any other
		// key is handed to SM2Engine.
		if (pubKey instanceof RSAPublicKey) {
			// PKCS#1 v1.5 padding limits plaintext to the key size in bytes minus 11, for example
			// 245 bytes with a 2048-bit key.
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			SecureRandom sr = new SecureRandom();
			cipher.init(Cipher.ENCRYPT_MODE, pubKey, sr);
			return cipher.doFinal(data);

		} else {
			SM2Engine sm2Engine = new SM2Engine();
			return sm2Engine.pubEnc(pubKey, data);
		}
	}

	/**
	 * @description 私钥解密（RSA 或 SM2）
	 */
	public static byte[] priDec(PrivateKey priKey, byte[] encData)
			throws Exception {
		if (priKey instanceof RSAPrivateKey) {
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			SecureRandom sr = new SecureRandom();
			cipher.init(Cipher.DECRYPT_MODE, priKey, sr);
			return cipher.doFinal(encData);
		} else {
			SM2Engine sm2Engine = new SM2Engine();
			return sm2Engine.priDec(priKey, encData);
		}
	}

}
