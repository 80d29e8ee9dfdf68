/*
 * Checks that two keys belong together by a round trip on fixed sample bytes. One check signs with
 * the private key and verifies with the public key; the other encrypts with the public key and
 * decrypts with the private key. SM2 keys go to SM2Engine, and RSA keys go to the JCA with
 * SHA1withRSA or PKCS#1 v1.5 padding.
 */
package kl.crypto.utils;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;

import javax.crypto.Cipher;

import kl.crypto.gb.SM2Engine;
import kl.security.ec.KoalEcPrivateKey;
import kl.security.ec.KoalEcPublicKey;

public class KeyPairCheckUtil {
	// 证书与私钥数据项一致性检查方法
	public static boolean checkKeyPair(KeyPair keyPair) throws Exception{
		// 数据
		byte[] data = "tobesignedbytes".getBytes();
		// 私钥签名
		byte[] signData = priSign(keyPair.getPrivate(), data);
		// 公钥验证
		return pubVerify(keyPair.getPublic(), data, signData);
	}
	
	// 私钥签名
	public static byte[] priSign(PrivateKey priKey, byte[] data) throws Exception{
		// Only the KoalEcPrivateKey class selects SM2 here, so any other private key type falls
		// through to the RSA signer.
		if(priKey instanceof KoalEcPrivateKey){
			SM2Engine sm2Engine = new SM2Engine();
			return sm2Engine.sign(priKey, data);
		}else{
			Signature signet = Signature.getInstance("SHA1withRSA");
			signet.initSign(priKey);
			signet.update(data);
			return signet.sign();		
		}
	}
	
	// 公钥验证
	public static boolean pubVerify(PublicKey pubKey, byte[] data, byte[] sigData) throws Exception{
		if(pubKey instanceof KoalEcPublicKey){
			SM2Engine sm2Engine = new SM2Engine();
			return sm2Engine.verify(pubKey, data, sigData);
		}else{
			Signature signetcheck = Signature.getInstance("SHA1withRSA");
			signetcheck.initVerify(pubKey);
			signetcheck.update(data);
			return signetcheck.verify(sigData);
		}
	}
	
	// 证书与私钥加解密数据项一致性检查方法
		public static boolean checkEncDec(KeyPair keyPair) throws Exception{
			// 数据
			byte[] data = "tobeencyptedbytes".getBytes();
			// 公钥加密
			byte[] encData = pubEnc(keyPair.getPublic(), data);
			// 私钥解密
			byte[] decData = priDec(keyPair.getPrivate(), encData);
			// 验证解密前后数据相等
			return Arrays.equals(data, decData);
		}
		
		// 公钥加密
		public static byte[] pubEnc(PublicKey pubKey, byte[] data) throws Exception{
			// Encryption tests for the RSA interfaces instead, so here any non-RSA key goes to
			// SM2Engine; the sign path and the encrypt path can route the same key differently.
			if(pubKey instanceof RSAPublicKey){
				Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
				SecureRandom sr = new SecureRandom();
				cipher.init(Cipher.ENCRYPT_MODE, pubKey, sr);
				// PKCS#1 v1.5 padding caps the input at the modulus size minus 11 bytes, which the
				// short sample easily fits.
				return cipher.doFinal(data);
			}else{
				SM2Engine sm2Engine = new SM2Engine();
				return sm2Engine.pubEnc(pubKey, data);
			}
		}
		
		// 私钥解密
		public static byte[] priDec(PrivateKey priKey, byte[] encData) throws Exception{
			// This uses the same dispatch as pubEnc, so a key pair sent to SM2 for encryption also
			// decrypts with SM2.
			if(priKey instanceof RSAPrivateKey){
				Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
				SecureRandom sr = new SecureRandom();
				cipher.init(Cipher.DECRYPT_MODE, priKey, sr);
				return cipher.doFinal(encData);
			}else{
				SM2Engine sm2Engine = new SM2Engine();
				return sm2Engine.priDec(priKey, encData);
			}
		}	
}
