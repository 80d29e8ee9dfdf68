/*
 * Wraps a native cryptographic library through JNI: loadNativeLibrary loads the libraries by name,
 * and the native instance methods then handle setup, key generation, signing, verification and
 * encryption. Most methods return an int status and pass their outputs back through ReturnString
 * or ReturnByteArray holders. verify is done partly in Java: it builds a SHA-1 DigestInfo and
 * hands its encoding to the native check. getALLPubKeyStoreInEmc turns the native comma-separated
 * key list into PubkeyInEmc objects.
 */
package com.zentafen.engine;

import com.zentafen.engine.data.InitParams;
import com.zentafen.engine.data.PubkeyInEmc;
import com.zentafen.engine.data.ReturnByteArray;
import com.zentafen.engine.data.ReturnString;
import kl.security.asn1.Null;
import kl.security.pki.pkcs1.Identifiers;
import kl.security.pki.pkcs7.DigestInfo;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import koal.common.emengine.EMException;
import koal.common.emengine.ErrorCode;

public class SimpleEngine {

	/**
	 * Loads each library in array order with System.loadLibrary. The first name that cannot be
	 * found throws UnsatisfiedLinkError, and the names after it are not loaded.
	 */
	public static void loadNativeLibrary(String[] arrayLibPath){
		for(int n=0; n<arrayLibPath.length; n++){
			System.loadLibrary(arrayLibPath[n]);
		}
	}
	
	public native int initEMC(InitParams params);
	private native int getALLPubKeyStoreInEmc(byte[] szBuf);//从EMC上获取所有的密钥对ID号;
	public native int genWorkKey(ReturnString retWorkKeyHandle, String slotId);
	public native int exportWorkKey(String b64PubKey, String b64WorkKey, ReturnByteArray retProtectedWorkKey);
	public native int importProtectedWorkKey(byte[] b64wrapedWorkKey, String b64WrapPrvKey, String b64PubKey,
			ReturnString retb64ProtectedWorkKey);
	
	public native int genKeyPair(ReturnByteArray publickey, ReturnByteArray privatekey, int bitlen);
	public native int genKeyPair(String prvKeyHandle, String pubKeyHandle, ReturnByteArray publicKey, ReturnByteArray privateKey, int nkeybitlen);
	
	public native int exportKeyPair(String prvKeyHandle, byte[] pubKey, byte[] desKey, 
			String b64PrvKey, String b64PubKey, ReturnByteArray priKey, ReturnByteArray wrapedPrvKey);
	
	public native int sign(String prvKeyHandle, byte[] input, ReturnByteArray signvalue);
	public native int sign(byte[] pubkey, byte[] input, ReturnByteArray signvalue);
	/**
	 * Hashes the input with SHA-1 into 20 bytes and wraps them in a DigestInfo. Returns -3 if
	 * hashing or encoding throws; otherwise it returns whatever the native verifyByDigestInfoValue
	 * returns.
	 */
	public int verify(byte[] pubkey, byte[] in, byte[] signvalue){
		byte[] digestInfoValue;
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA1");
			byte[] b20 = digest.digest(in);
			
			DigestInfo di = new DigestInfo();
			di.getDigestAlgorithm().getAlgorithm().copy( Identifiers.id_SHA1 );
			// The digest algorithm parameters are set to an ASN.1 NULL, so the encoded DigestInfo
			// carries an explicit NULL.
			di.getDigestAlgorithm().getParameters().setActual( new Null("null") );
			di.getDigest().setValue( b20 );

			digestInfoValue = di.encode();
		} catch (Exception e) {
			return -3;
		}
		
		return verifyByDigestInfoValue(pubkey, digestInfoValue, signvalue);
	}
	public native int verifyByDigestInfoValue(byte[] pubkey, byte[] in, byte[] signvalue);
	
	public native int pubEnc(byte[] pubkey, byte[] in, ReturnByteArray out);
	public native int pubDec(byte[] pubkey, byte[] in, ReturnByteArray out);	 
	public native int priEnc(byte[] pubkey, byte[] in, ReturnByteArray out);
	public native int priEnc(String prvKeyHandle, byte[] in, ReturnByteArray out);	
	public native int priDec(byte[] pubkey, byte[] in, ReturnByteArray out);	
	public native int priDec(String prvKeyHandle, byte[] in, int nEncType, ReturnByteArray out);	
	public native int synEnc(byte[] workkey, byte[] in, String desAlg, ReturnByteArray out);
	public native int synDec(byte[] workkey, byte[] in, String desAlg, ReturnByteArray out);

	public native void showVersion();

	public native int genSessionKey(ReturnByteArray retSessionKeyHandle, String retSessionKey);
	
	public static PubkeyInEmc[] pks = null;
	
	public PubkeyInEmc[] getALLPubKeyStoreInEmc() throws EMException{
		// 本地方法以逗号分隔返回: 私钥句柄,公钥句柄,公钥,...
		byte[] MySzBuf = new byte[8192];
		// The native call fills a fixed 8192-byte buffer, and any bytes it does not write stay
		// zero.
		int retcode = getALLPubKeyStoreInEmc(MySzBuf);
		if(retcode != 0){
			throw ErrorCode.EM_GET_KEY_PAIR.toEmException();
		}
		
		List<PubkeyInEmc> lstAllKeys = new ArrayList<PubkeyInEmc>(); 
		
		// Decodes with the platform default charset. trim also strips the trailing zero bytes left
		// in the buffer, because they decode to characters at or below a space.
		String szResult = new String(MySzBuf).trim();
		if(szResult.length() == 0){
			throw ErrorCode.EM_GET_KEY_PAIR.toEmException();
		}
				
		StringTokenizer tokenizer = new StringTokenizer(szResult, ",", false);
		
		// Reads fields in groups of three and stops once fewer than three tokens remain. For
		// example, "a,b,c,d,e,f,g" gives two entries and drops "g". Empty fields are skipped, so
		// "a,,b,c" becomes a single entry with a, b and c.
		while(tokenizer.countTokens()>2){
			PubkeyInEmc pie = new PubkeyInEmc();
			pie.setPrvHandle(tokenizer.nextToken());
			pie.setPubHandle(tokenizer.nextToken());
			pie.setPubKey(tokenizer.nextToken());
			
			lstAllKeys.add(pie);
		}

		// A non-empty result with fewer than three tokens yields an empty array, not an exception.
		return lstAllKeys.toArray(new PubkeyInEmc[0]);
	}
	
}
