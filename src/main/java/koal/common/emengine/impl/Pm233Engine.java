/*
 * Drives an RSA-capable hardware security module through HsmApp calls, each made on a session
 * taken with getHsmSession and handed back with releaseHsmSession before the result code is
 * checked. Initialization sets up the shared session pool and, once initialized is true, reads a
 * length-prefixed working key from byteMK into byteWK. RSA key pairs generated on the device are
 * converted into standard JCA keys. Signing and verification run on the device when the private
 * key is an EMRSAPrivateKey or a handle, and otherwise use SHA1-with-RSA in software. One instance
 * is handed out through getInstance.
 */
package koal.common.emengine.impl;

import kl.security.asn1.DecodeException;
import kl.security.util.Base64;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;

import koal.common.emengine.EMException;
import koal.common.emengine.EMRSAPrivateKey;
import koal.common.emengine.Engine;
import koal.common.emengine.EngineType;
import koal.common.emengine.ErrorCode;
import koal.common.emengine.InitParams;
import koal.common.emengine.SymmAlgo;
import koal.common.emengine.impl.sjy15v2003.HsmApp;
import koal.common.emengine.impl.sjy15v2003.HsmSession;
import koal.common.emengine.impl.sjy15v2003.HsmSessionPoolFactory;
import koal.common.emengine.impl.sjy15v2003.RSARefPublicKey;
import koal.common.emengine.impl.sjy15v2003.RSArefPrivateKey;
import koal.common.emengine.rsa.RSASignature;
import koal.common.emengine.rsa.SHA1WithRSASignature;
import koal.common.emengine.util.IntByteArrayTrans;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 实现了PM233加密机的部分功能
 *
 */
public class Pm233Engine extends SJY15Engine {
	private static final Logger log = LoggerFactory.getLogger(Pm233Engine.class);
	private static Pm233Engine pmd233Engine = null;	
	public static final int MAX_MAIN_RSA_KEY_SIZE = 10;	
	static KeyPair[] allKeyPair = null;	
	private static final HsmApp hApp = new HsmApp();
	
	/**
	 * Response buffer for GenWKeybyMk: two length bytes followed by the key, which initEngine and
	 * reinitEngine copy into the 48-byte byteWK.
	 */
	private byte [] byteMK = new byte[50];
	private byte [] byteWK = new byte[48];
	private int nKeyLen;
	
	protected Pm233Engine() {		
	}
	
	public static Engine getInstance()
	{	
		// Created on the first call and returned to every later caller.
		if (pmd233Engine == null)
			pmd233Engine = new Pm233Engine();
		return pmd233Engine;
	}
		
	
	private boolean initialized = false;
	private InitParams m_params;
	public KeyPair genKeyPair() throws EMException{
		return genKeyPair(1024);
	}
	
	@Override
	public void initEngine(InitParams params) throws EMException
	{		
		initParams = params;
		m_params = params;
		// While initialized is false, only the session pool is set up and no working key is
		// derived; the steps below run only after reinitEngine has set initialized to true.
		if(!initialized){			
			initializeSessionFactory(params);
			return ;
		}
		
		m_params = params;
		HsmSession hSession = getHsmSession();		
		int nRet = hApp.GenWKeybyMk(hSession, 2, byteMK);
		releaseHsmSession(hSession);		
		if (nRet!=0) throw ErrorCode.KE_EM_GenWK_SJY15.toEmException();
		// Big-endian 16-bit length from the first two bytes: 0x00 and 0x18 give 24, so 24 bytes
		// starting at offset 2 land in byteWK.
		nKeyLen = ((byteMK[0] << 8) & 0xFF00) | (byteMK[1] & 0xFF);
		hApp.CopyMemory(byteMK, 2, byteWK, 0, nKeyLen);
	}
	@Override
	public synchronized void reinitEngine(InitParams params) throws EMException
	{
		// Cleared first so that a failure below leaves the engine marked uninitialized; the pool
		// is destroyed and rebuilt with the new params before a fresh working key is read.
		initialized = false;
		initParams = params;
		HsmSessionPoolFactory hspl = HsmSessionPoolFactory.getInstance();
		hspl.destroy();
		hspl.initialize(params,true);
		
		HsmSession hSession = getHsmSession();		
		int nRet = hApp.GenWKeybyMk(hSession, 2, byteMK);		
		releaseHsmSession(hSession);
		
		if (nRet!=0) throw ErrorCode.KE_EM_GenWK_SJY15.toEmException();		
		nKeyLen = ((byteMK[0] << 8) & 0xFF00) | (byteMK[1] & 0xFF);
		hApp.CopyMemory(byteMK, 2, byteWK, 0, nKeyLen); 
		
		initialized = true;
	}	
	@Override
	public synchronized void reinitEngine(String ip ,int port) throws EMException{
		// Reuses the params kept by the last initEngine call and changes only the address and
		// port, so initEngine must have run before this is called.
		m_params.setEMIp(ip);
		m_params.setEMPort(port);
		reinitEngine(m_params);
	}
	
	//动态产生RSA密钥对
	@Override
	public KeyPair genKeyPair(int length) throws EMException
	{
		int nRet;
		// Four header bytes plus two times the requested length: 1024 gives 2052.
		byte [] byteResp = new byte[4 + 2*length];
		
		HsmSession hSession = getHsmSession();
		nRet = hApp.GenerateRSArefKeyPair(hSession, length, byteResp);
		releaseHsmSession(hSession);
		if (nRet != 0) throw new EMException("无法产生密钥对", -1);
		
	    // The header holds two big-endian 16-bit lengths, public key first and then private key;
	    // the public blob starts at offset 4 and the private blob follows it directly, so with
	    // lengths 260 and 648 the private key is read from offset 264.
	    int nPubKeyLen = ((byteResp[0] << 8) & 0xFF00) | (byteResp[1] & 0xFF);
		int nPrvKeyLen = ((byteResp[2] << 8) & 0xFF00) | (byteResp[3] & 0xFF);
		
		byte [] bytePubKey = new byte[nPubKeyLen];
		byte [] bytePrvKey = new byte[nPrvKeyLen];
		byte [] PubKeybyte = new byte[1044];
		byte [] PrvKeybyte = new byte[1044];
			
		System.arraycopy(byteResp, 4, bytePubKey, 0, nPubKeyLen);
		System.arraycopy(byteResp, 4+nPubKeyLen, bytePrvKey, 0, nPrvKeyLen);
		
		// Converts the raw device blobs into RSAref layouts in the 1044-byte buffers, which
		// RSARefPublicKey and RSArefPrivateKey then decode.
		int nRet1 = hApp.ConversionRSArefKeyPair(bytePubKey, PubKeybyte, nPubKeyLen, bytePrvKey, PrvKeybyte, nPrvKeyLen);
		if (nRet1 !=0) throw new EMException("密钥对转换错误", nRet1);
		
		KeyPair keyPair = null;
		
		try {
			RSARefPublicKey refPubKey = new RSARefPublicKey();
			refPubKey.decode(PubKeybyte);
			RSArefPrivateKey refPrvKey = new RSArefPrivateKey();
			refPrvKey.decode(PrvKeybyte);
								
			RSAPublicKeySpec pubKeySpec = new RSAPublicKeySpec(refPubKey.getM(),refPubKey.getE());
			
			// Building the CRT form from modulus, both exponents, both primes, the prime exponents
			// and the coefficient keeps every CRT parameter in the resulting private key.
			RSAPrivateCrtKeySpec prvKeySpec = new RSAPrivateCrtKeySpec(refPrvKey.getM(),refPrvKey.getE(),
					refPrvKey.getD(),refPrvKey.getPrimeP(),refPrvKey.getPrimeQ(), refPrvKey.getPexpDMP1(),
					refPrvKey.getPexpDMQ1(),refPrvKey.getCoefIQMP());
			
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");					
			PublicKey pubKey = keyFactory.generatePublic(pubKeySpec);
			PrivateKey prvKey = keyFactory.generatePrivate(prvKeySpec);
			keyPair = new KeyPair(pubKey, prvKey);

		} catch (DecodeException e) {
			throw new EMException("无法产生密钥对", -1);
		} catch (GeneralSecurityException e) {
			throw new EMException("无法产生密钥对", -1);
		}  catch (Exception e) {
			e.printStackTrace();
			throw new EMException("无法产生密钥对", -1);
		}
		
		return keyPair;
	

	}
	
	@Override
	public byte[] sign(byte[] prikey, byte[] data) throws EMException {
        byte [] result = new byte[130];
        try {
        	// First tries to read the bytes as a PKCS#8 RSA key and sign in software through
        	// sign(PrivateKey). Any exception, including one thrown by that signing, switches to
        	// treating the same bytes as a device key handle.
        	PKCS8EncodedKeySpec keyspec = new PKCS8EncodedKeySpec(prikey);	        	
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PrivateKey pk = keyFactory.generatePrivate(keyspec);
            return this.sign(pk,data);
        }
        catch (Exception e) {
        	byte [] res = new byte[128];
        	int prvKeyHandle = IntByteArrayTrans.byteArrayToInt(prikey);
        	HsmSession hSession = getHsmSession();
        	int nRet = hApp.Signature(hSession,6,prvKeyHandle,0,data.length,null,data,result);
        	releaseHsmSession(hSession);
        	if (nRet != 0) throw new EMException("加密机签名失败，错误代码: "+ nRet , -1);
        	// result holds a 2-byte big-endian length followed by the signature; nLen bytes after
        	// the prefix are copied into the 128-byte res.
        	int nLen = ((result[0] << 8) & 0xFF00) | (result[1] & 0xFF);
        	hApp.CopyMemory(result, 2, res, 0, nLen);
            return res;
        }	        
	}
	
	@Override
	public byte[] sign(PrivateKey prikey, byte[] data) throws EMException {
		byte [] result = new byte[130];
		byte [] res = new byte [128];
		if (prikey instanceof EMRSAPrivateKey){
		    // The key id is the device handle in IntByteArrayTrans form, and the device signs with
		    // the key stored under that handle.
		    int prvKeyHandle = IntByteArrayTrans.byteArrayToInt(((EMRSAPrivateKey)prikey).getKeyId());
		    HsmSession hSession = getHsmSession();
		    int nRet = hApp.Signature(hSession,8,prvKeyHandle,0,data.length,null,data,result);
		    releaseHsmSession(hSession);
		    if (nRet != 0) throw ErrorCode.EM_PRV_SIGN_ERROR.toEmException("加密机签名失败，错误代码: "+ nRet);
		    int nLen = ((result[0] << 8) & 0xFF00) | (result[1] & 0xFF);
		    hApp.CopyMemory(result, 2, res, 0, nLen);			
		    if(log.isDebugEnabled())log.debug("EM签名值: "+new String(Base64.encode(res)));			
		}
		else {
			try{
			// Keys not held on the device are signed in software with SHA1-with-RSA; any failure
			// is reported as EM_PRV_SIGN_ERROR carrying the cause's message.
			RSASignature signer = new SHA1WithRSASignature();
				signer.engineInitSign(prikey);
				signer.engineUpdate(data,0,data.length);
				res = signer.engineSign();
				if(log.isDebugEnabled())log.debug("文件签名值: "+new String(Base64.encode(res)));
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
				throw ErrorCode.EM_PRV_SIGN_ERROR.toEmException("软件签名失败: " + ex.getMessage());
			}		
		}
		
		return res;
	}	
	
	@Override
	public boolean verify(PublicKey pkey, byte[] data, byte[] sigBytes)
		throws EMException
	{
	    try{			    	    
		    	KeyPair pk = getKeyPair(pkey);
		    	// A known pair whose private key is an EMRSAPrivateKey is checked on the device; any
		    	// other public key is checked in software.
		    	if (pk!=null)
		    	{
		    	     if  (pk.getPrivate() instanceof EMRSAPrivateKey) {
		      			int index = IntByteArrayTrans.byteArrayToInt(((EMRSAPrivateKey)pk.getPrivate()).getKeyId());
		      			HsmSession hSession = getHsmSession();
		     			int nRef = hApp.VerifySignature(hSession,6,index,0,sigBytes.length,data.length,null,sigBytes,data);
		     			releaseHsmSession(hSession);
		     			// A nonzero device return code counts as a failed verification.
		     			if (nRef != 0) return false;
		     			return true;
		    	     }
		    	}
		    	SHA1WithRSASignature verifyer = new SHA1WithRSASignature();		
					verifyer.engineInitVerify(pkey);
					verifyer.engineUpdate(data,0,data.length);
					return verifyer.engineVerify(sigBytes);
			}catch(Exception ex){
				ex.printStackTrace();
				return false;
			}	
	}
	
	@Override
	public String getVersionDesc()
	{
		return "PM233Engine version 1.0";
	}
		
	@Override
	public EngineType getType()
	{
		return EngineType.PM233;
	}

	@Override
	public String getEngineDesc() {
		return "卫士通PM233普密加密机";
	}

	@Override
	public SymmAlgo[] enumSymmAlgo() {
		// These three algorithms are the only symmetric algorithms this engine advertises.
		return new SymmAlgo[] {
				SymmAlgo.DES,
				SymmAlgo.DESEDE,
				SymmAlgo.SSF33
		};
	}	
	
}
