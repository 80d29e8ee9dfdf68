/*
 * Generates and checks RSA key pairs and signs or verifies bytes with SHA-1, SHA-256 or MD5 RSA
 * signatures. One shared SecureRandom feeds both key generation and signing. Signing and
 * verification first pick an RSASignature implementation from the SignAlgo value, then initialize
 * it, feed it the whole array and finish it, in that order.
 */
package kl.security.utils;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

import kl.security.utils.rsa.MD5WithRSASignature;
import kl.security.utils.rsa.RSASignature;
import kl.security.utils.rsa.SHA1WithRSASignature;
import kl.security.utils.rsa.SHA256WithRSASignature;

public class CipherHelper {
	
	/**
	 * Shared by genRSAKeyPair and signatrue.
	 */
	static SecureRandom _RAND = new SecureRandom();
	
	static{
		_RAND.setSeed(System.currentTimeMillis());
	}

	public static KeyPair genRSAKeyPair(int keysize) throws Exception {
		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		gen.initialize(keysize, _RAND);
		return gen.generateKeyPair();
	}
	/**
	 * Signs a fixed ASCII string with the private key under SHA1WithRSA and verifies it with the
	 * public key. Any exception, such as a key of the wrong size or a null key, yields false, so
	 * mismatched pairs show up as false rather than as thrown errors.
	 */
	public static boolean checkKeyPair(RSAPublicKey rsaPubKey, RSAPrivateKey rsaPrvKey) throws Exception {
		try{
			byte[] toBeSigned = "hello world!".getBytes();
			byte[] sigValue = signatrue(rsaPrvKey, toBeSigned, SignAlgo.SHA1WithRSA);
			return sigVerify(rsaPubKey, toBeSigned, sigValue,  SignAlgo.SHA1WithRSA);
		}catch(Exception e){
			return false;
		}
	}
	/**
	 * Only SHA1WithRSA, SHA256WithRSA and MD5WithRSA map to an implementation; every other
	 * SignAlgo returns null, which both callers turn into an exception.
	 */
	static RSASignature createRSASignature(kl.security.utils.SignAlgo signAlgo) throws Exception {
		RSASignature sigImpl = null;
		switch (signAlgo) {
		case SHA1WithRSA:
			sigImpl =  new SHA1WithRSASignature();
			break;
		case SHA256WithRSA:
			sigImpl =  new SHA256WithRSASignature();
			break;
		case MD5WithRSA:
			sigImpl =  new MD5WithRSASignature();
			break;
		}

		return sigImpl;
	}
	public static byte[] signatrue(RSAPrivateKey prvKey, byte[] toBeSigned, SignAlgo signAlgo)throws Exception{
		
		RSASignature sigImpl = createRSASignature(signAlgo);
		if(sigImpl == null) throw new Exception("Unsupported signature algorithm '" + signAlgo.name());
		
		// Initialization must come before update; the shared _RAND is handed to the signer.
		sigImpl.engineInitSign(prvKey, _RAND);
		sigImpl.engineUpdate(toBeSigned, 0, toBeSigned.length);
		
		return sigImpl.engineSign();
	}
	public static boolean  sigVerify(RSAPublicKey rsaPubKey, byte[] toBeSigned, byte[] sigValue, SignAlgo signAlgo) throws Exception {
		RSASignature sigImpl = createRSASignature(signAlgo);
		if(sigImpl == null) throw new Exception("Unsupported signature algorithm '" + signAlgo.name());
		
		// Verification needs no randomness, so only the public key is passed.
		sigImpl.engineInitVerify(rsaPubKey);
		sigImpl.engineUpdate(toBeSigned, 0, toBeSigned.length);
		
		return sigImpl.engineVerify(sigValue);
	}
}
