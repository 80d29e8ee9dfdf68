/*
 * Wraps a native cryptographic device, reached through JNI, in a process-wide singleton that
 * generates keys, wraps and imports session keys, runs symmetric ciphers and RSA/ECC operations,
 * and hashes with SM3. getInstance loads the platform library and opens the device once, and
 * registers the instance as a JVM shutdown hook. openSession must run before any key, cipher or
 * hash call, because those calls pass the shared sessionHandle to the native side. Every native
 * call writes into a 2048-byte ReturnByteArray, treats 0 as success, and on failure either throws
 * SJK1014OperationErrorException or returns null/false. Some padding, RSA and SM2 helpers run in
 * Java libraries and never touch the device.
 */
package koal.common.emengine.impl.sjk1014;

import kl.security.provider.PKCS5Padding;
import kl.security.provider.rsa.PKCS1Padding;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;

import koal.common.emengine.KeyType;
import koal.common.emengine.jni.sjk1014.Convert;
import koal.common.emengine.jni.sjk1014.SJK1014JniNativeImpl;
import koal.common.emengine.jni.sjk1014.SJK1014OperationErrorException;
import koal.common.emengine.rsa.RSACipher;
import koal.common.emengine.util.RSAUtil;
import koal.common.jni.utils.NativeUtils;
import koal.common.jni.utils.ReturnByteArray;
import kl.security.ec.asn1.ECDSASignature;
import kl.crypto.gb.SM2Engine;

/**
 * Extends Thread only so the singleton can be passed to Runtime.addShutdownHook, which makes run()
 * release the device when the JVM exits.
 */
public class SJK1014Manager extends Thread
{
	/**
	 * Volatile so that the double-checked locking in getInstance publishes a fully built instance
	 * to threads that skip the synchronized block.
	 */
	private static volatile SJK1014Manager mngr = null;	
	
	/**
	 * Opaque bytes returned by _jni_OpenDevice in the constructor; they are later passed to
	 * _jni_OpenSession and _jni_CloseDevice.
	 */
	private byte[] deviceHandle = null; 
	/**
	 * Null until openSession succeeds. Every session-level native call passes this field as it
	 * stands. It is one field on the shared singleton, read and written without locking.
	 */
	private byte[] sessionHandle = null; 	
	
	private static final String Linux_x86 = "/koal/common/emengine/jni/sjk1014/libSJK1014JniNativeImpl.so";
	private static final String Windows_x64 = "/koal/common/emengine/jni/sjk1014/SJK1014JniNativeImpl.dll";
	
	/**
	 * Runs once, from getInstance. It loads the native library and then opens the device, throwing
	 * if the device reports any non-zero code.
	 */
	private SJK1014Manager() throws Exception	
	{
		try
		{
			String os = System.getProperties().getProperty("os.name");
			// A name such as "Windows 10" matches "Win", so the .dll path is used. Any other OS
			// name, including Linux or Mac OS X, falls through to the .so path.
			if(os.contains("win")||os.contains("Win"))
			{
				NativeUtils.loadLibraryFromJar(Windows_x64);
			}
			else
			{
				NativeUtils.loadLibraryFromJar(Linux_x86);
			}
		}
		catch(Exception e)
		{
			// A failed library load is only printed. The constructor still goes on to
			// _jni_OpenDevice, so the failure shows up at that native call instead.
			System.err.println(e);
		}
		
		// 2048 is the output capacity handed to the native side, and every native call in this
		// class uses the same size.
		ReturnByteArray ret = new ReturnByteArray(2048);
		int result = SJK1014JniNativeImpl._jni_OpenDevice(ret);			
		
		System.err.println("Load Device:" + result);
		
		// Zero means success for every native call in this class. Any other value is treated as an
		// error code and included in the exception text.
		if(result == 0)
		{
			deviceHandle	= ret.valuesWithCopy();
		}
		else
		{
			throw new SJK1014OperationErrorException("can't load device,result = " + result);
		}
	}

	/**
	 * Double-checked locking. Only the first caller to find mngr null inside the lock builds the
	 * instance. If the constructor throws, mngr stays null, so a later call tries to load and open
	 * the device again.
	 */
	public static SJK1014Manager getInstance() throws Exception
	{
		if(mngr == null)
		{			
			synchronized(SJK1014Manager.class)  //同步
			{
				if(mngr == null)
				{
					mngr = new SJK1014Manager();
					// The hook is registered only once, because this runs only on the path that
					// creates mngr. A Thread object can be registered as a hook only once.
					Runtime.getRuntime().addShutdownHook(mngr);
				}
			}
		}
		return mngr;
	}
	
	/**
	 * Each successful call replaces sessionHandle. A session opened earlier is not closed here,
	 * and its handle is no longer held by this object.
	 */
	public void openSession() throws Exception
	{
		ReturnByteArray ret = new ReturnByteArray(2048);
		int result = SJK1014JniNativeImpl._jni_OpenSession(deviceHandle,ret);
		if(result == 0)
		{
			sessionHandle = ret.valuesWithCopy();
		}
		else
		{
			throw new SJK1014OperationErrorException("can't open session,result = " + result);
		}
	}
	
	public void closeSession() throws Exception
	{		
		// sessionHandle is passed even if it is null. The field keeps its value after a successful
		// close.
		int result = SJK1014JniNativeImpl._jni_CloseSession(sessionHandle);	
		
		if(result != 0)
		{
			throw new SJK1014OperationErrorException("can't close session,result = " + result);
		}
	}
	
	public void closeDevice() throws Exception
	{		
		int result = SJK1014JniNativeImpl._jni_CloseDevice(deviceHandle);	
		
		if(result != 0)
		{
			throw new SJK1014OperationErrorException("can't close Device,result = " + result);
		}
	}
	
	/**
	 * Shutdown-hook body. The session is closed only if one was opened, and then the device is
	 * closed. Each step has its own try block, so a failure closing the session does not stop the
	 * device from closing.
	 */
	@Override
	public void run()
	{
		try
		{
			if(sessionHandle != null)
			{
				closeSession();
			}
		}
		catch(Exception e)
		{
			System.err.println(e);
		}
		try
		{
			closeDevice();
		}
		catch(Exception e)
		{
			System.err.println(e);
		}
	}
	
	//生成密钥对
	public KeyPair genKeyPair(KeyType type) throws Exception
	{
		ReturnByteArray puba = new ReturnByteArray(2048);
		ReturnByteArray prva = new ReturnByteArray(2048);
		
		int result = 0;
		int identifier = 0x020400;
		
		switch(type.getId())
		{
			case KeyType.KT_RSA_1024:
			{
				result = SJK1014JniNativeImpl._jni_GenerateKeyPairRSA(sessionHandle,1024,puba,prva);
			}
			break;
			
			case KeyType.KT_RSA_2048:
			{
				result = SJK1014JniNativeImpl._jni_GenerateKeyPairRSA(sessionHandle,2048,puba,prva);
			}
			break;
			
			case KeyType.KT_NID_GB256:
			{
				result = SJK1014JniNativeImpl._jni_GenerateKeyPairECC(sessionHandle,identifier,256,puba,prva);				
			}
			break;
		}
		
		if(result == 0)
		{
			// Convert turns the device's byte layouts into Java PublicKey and PrivateKey objects.
			PublicKey pubk = Convert.ByteArray2PublicKey(puba.valuesWithCopy());
			PrivateKey prvk = Convert.ByteArray2PrivateKey(prva.valuesWithCopy());
			
			return new KeyPair(pubk,prvk);
		}
		else
		{
			throw new SJK1014OperationErrorException("can't generate keypair,result = " + result);
		}
	}
	
	/**
	 * Unlike most methods here, this and the three other key exports below return null on any
	 * non-zero code instead of throwing, so callers must check for null.
	 */
	public PublicKey getEncPublicKeyRSA(int index)
	{
		ReturnByteArray ret = new ReturnByteArray(2048);
		int result = SJK1014JniNativeImpl._jni_ExportEncPublicKeyRSA(sessionHandle,index,ret);
		if(result == 0)
		{
			return Convert.ByteArray2PublicKey(ret.valuesWithCopy());
		}
		return null;
	}
	
	public PublicKey getSigPublicKeyRSA(int index)
	{
		ReturnByteArray ret = new ReturnByteArray(2048);
		int result = SJK1014JniNativeImpl._jni_ExportSignPublicKeyRSA(sessionHandle,index,ret);
		if(result == 0)
		{
			return Convert.ByteArray2PublicKey(ret.valuesWithCopy());
		}
		return null;
	}
	
	public PublicKey getEncPublicKeyECC(int index)
	{
		ReturnByteArray ret = new ReturnByteArray(2048);
		int result = SJK1014JniNativeImpl._jni_ExportEncPublicKeyECC(sessionHandle,index,ret);
		if(result == 0)
		{
			return Convert.ByteArray2PublicKey(ret.valuesWithCopy());
		}
		return null;
	}
	
	public PublicKey getSigPublicKeyECC(int index)
	{
		ReturnByteArray ret = new ReturnByteArray(2048);
		int result = SJK1014JniNativeImpl._jni_ExportSignPublicKeyECC(sessionHandle,index,ret);
		if(result == 0)
		{
			return Convert.ByteArray2PublicKey(ret.valuesWithCopy());
		}
		return null;
	}
	
	//生成随机数
	public byte[] genRandom(int nRndLength) throws Exception
	{
		ReturnByteArray ret = new ReturnByteArray(2048);
		// nRndLength is passed to the device unchanged. The returned array holds whatever the
		// device wrote into ret.
		int result = SJK1014JniNativeImpl._jni_GenerateRandom(sessionHandle,nRndLength,ret);
		if(result == 0)
		{
			return ret.valuesWithCopy();
		}
		else
		{
			throw new SJK1014OperationErrorException("can't generate random,result = " + result);
		}
	}
	
	//导入会话密钥
	public byte[] importKey(byte[] keyValue) throws Exception
	{
		ReturnByteArray ret = new ReturnByteArray(2048);
		// Returns the device's output bytes for the imported key. These bytes are the value
		// callers can pass on as the handle argument of symmEnc and symmDec.
		int result = SJK1014JniNativeImpl._jni_ImportKey(sessionHandle,keyValue,ret);
		if(result == 0)
		{
			return ret.valuesWithCopy();
		}
		else
		{
			throw new SJK1014OperationErrorException("can't import key,result = " + result);
		}
	}
	
	//用内部RSA私钥导入会话密钥
	public byte[] importKeyWithISKRSA(int keyIndex,byte[] encryptKeyValue) throws Exception
	{
		ReturnByteArray ret = new ReturnByteArray(2048);
		// encryptKeyValue is a session key encrypted to the device's internal RSA key at keyIndex,
		// and the device decrypts it with the matching private key.
		int result = SJK1014JniNativeImpl._jni_ImportKeyWithISKRSA(sessionHandle,keyIndex,encryptKeyValue,ret);
		if(result == 0)
		{
			return ret.valuesWithCopy();
		}
		else
		{
			throw new SJK1014OperationErrorException("can't import key with ISKRSA,result = " + result);
		}
	}
	
	//生成规定密钥长度的会话密钥，并用内部RSA公钥加密
	public byte[] generateKeyWithIPKRSA(int keyIndex,int bytesLen) throws Exception
	{
		ReturnByteArray ret = new ReturnByteArray(2048);
		// The native side takes the key length in bits, so a bytesLen of 16 is sent as 128.
		int result = SJK1014JniNativeImpl._jni_GenerateKeyWithIPKRSA(sessionHandle,keyIndex,bytesLen*8,ret);
		System.err.println(result);
		if(result == 0 )
		{
			return ret.valuesWithCopy();
		}
		else
		{
			throw new SJK1014OperationErrorException("can't generate key with IPKRSA,result = " + result);
		}
	}
	
	//公钥加密生成session密钥
	public byte[] generateKeyWithEPKRSA(PublicKey pubKey,int bytesLen) throws Exception
	{
		ReturnByteArray ret = new ReturnByteArray(2048);
		int identifier = 0x020400;
		// The native call receives the byte form that Convert.keyMatchByteArray holds for this
		// exact key object, not the key's own Java encoding. The same lookup is used by every
		// method below that takes an external key.
		int result = SJK1014JniNativeImpl._jni_GenerateKeyWithEPKRSA(sessionHandle,bytesLen*8,Convert.keyMatchByteArray.get(pubKey),ret);
		if(result == 0)
		{
			return ret.valuesWithCopy();
		}
		else
		{
			throw new SJK1014OperationErrorException("can't generate key with EPKRSA,result = " + result);
		}
	}
	
	//用内部ECC私钥导入会话密钥
	public byte[] importKeyWithISKECC(int keyIndex,byte[] encryptKeyValue) throws Exception
	{
		ReturnByteArray ret = new ReturnByteArray(2048);
		int result = SJK1014JniNativeImpl._jni_ImportKeyWithISKECC(sessionHandle,keyIndex,encryptKeyValue,ret);
		if(result == 0)
		{
			return ret.valuesWithCopy();
		}
		else
		{
			throw new SJK1014OperationErrorException("can't import key with ISKECC,result = " + result);
		}
	}
	
	
	//利用内部ECC密钥生成指定长度会话密钥
	public byte[] generateKeyWithIPKECC(int keyIndex,int bytesLen) throws Exception
	{
		ReturnByteArray ret = new ReturnByteArray(2048);
		// Same byte-to-bit conversion as generateKeyWithIPKRSA. A bytesLen of 24 is sent as 192.
		int result = SJK1014JniNativeImpl._jni_GenerateKeyWithIPKECC(sessionHandle,keyIndex,bytesLen*8,ret);
		if(result == 0 )
		{
			return ret.valuesWithCopy();
		}
		else
		{
			throw new SJK1014OperationErrorException("can't generate key with IPKECC,result = " + result);
		}
	}
	
	//外部ECC公钥加密生成会话密钥
	public byte[] generateKeyWithEPKECC(PublicKey pubKey,int bytesLen) throws Exception
	{
		ReturnByteArray ret = new ReturnByteArray(2048);
		int identifier = 0x020400;
		// The ECC variant also passes the fixed algorithm identifier, placed between the bit
		// length and the looked-up key bytes.
		int result = SJK1014JniNativeImpl._jni_GenerateKeyWithEPKECC(sessionHandle,bytesLen*8,identifier,Convert.keyMatchByteArray.get(pubKey),ret);
		if(result == 0)
		{
			return ret.valuesWithCopy();
		}
		else
		{
			throw new SJK1014OperationErrorException("can't generate key with EPKECC,result = " + result);
		}
	}
	
	
	//生成会话密钥并用密钥加密密钥加密
	public byte[] generateKeyWithKEK(int identifier,int keyIndex,int bytesLen) throws Exception
	{
		ReturnByteArray ret = new ReturnByteArray(2048);
		int result = SJK1014JniNativeImpl._jni_GenerateKeyWithKEK(sessionHandle,bytesLen*8,identifier,keyIndex,ret);
		if(result == 0)
		{
			return ret.valuesWithCopy();
		}
		else
		{
			throw new SJK1014OperationErrorException("can't generate key with KEK,result = " + result);
		}
	}
	
	
	//导入用密钥加密密钥加密的会话密钥
	public byte[] importKeyWithKEK(int identifier,int keyIndex,byte[] encryptKeyValue) throws Exception
	{
		ReturnByteArray ret = new ReturnByteArray(2048);
		// Here the native order matches the Java order: identifier, keyIndex, then the encrypted
		// key.
		int result = SJK1014JniNativeImpl._jni_ImportKeyWithKEK(sessionHandle,identifier,keyIndex,encryptKeyValue,ret);
		if(result == 0)
		{
			return ret.valuesWithCopy();
		}
		else
		{
			throw new SJK1014OperationErrorException("can't import key with KEK,result = " + result);
		}
	}
	
	//使用会话密钥对数据进行加密
	public byte[] symmEnc(byte[] handle,int identifier,byte[] iv,byte[] data) throws Exception
	{
		ReturnByteArray ret = new ReturnByteArray(2048);
		ReturnByteArray riv = new ReturnByteArray(2048);
		
		int result = SJK1014JniNativeImpl._jni_SymmEncrypt(sessionHandle,handle,identifier,iv,riv,data,ret);
		
		if(result == 0)
		{
			// The IV returned by the device is copied into the caller's iv array.
			byte[] niv = riv.valuesWithCopy();
			// Only the overlap is copied. If the device returns 16 bytes and iv has 8, the first 8
			// are copied. If it returns 8 and iv has 16, the last 8 bytes of iv keep their old
			// values.
			System.arraycopy(niv, 0, iv, 0, Math.min(niv.length, iv.length));
			return ret.valuesWithCopy();
		}
		else
			throw new SJK1014OperationErrorException("symmEnc error,result = "+result);
	}
	
	//使用会话密钥进行解密
	public byte[] symmDec(byte[] handle,int identifier,byte[] iv,byte[] data) throws Exception
	{
		ReturnByteArray ret = new ReturnByteArray(2048);
		ReturnByteArray riv = new ReturnByteArray(2048);
		
		int result = SJK1014JniNativeImpl._jni_SymmDecrypt(sessionHandle,handle,identifier,iv,riv,data,ret);
		
		if(result == 0)
		{
			// As in symmEnc, the returned IV is copied into the caller's iv array.
			byte[] niv = riv.valuesWithCopy();
			System.arraycopy(niv, 0, iv, 0, Math.min(niv.length, iv.length));
			return ret.valuesWithCopy();
		}
		else
			throw new SJK1014OperationErrorException("symmDec error,result = "+result);
	}
	
	//获取版本
	public String getVersion()
	{
		// Passes sessionHandle, not deviceHandle, so it relies on openSession having been called
		// first.
		return SJK1014JniNativeImpl._jni_GetVersion(sessionHandle);		
	}
	
	
	//填充
	
	//RSA PKCS#1填充
	public byte[] doPadding(PublicKey pubk,byte[] data) throws Exception
	{
		PKCS1Padding padding = new PKCS1Padding();
		// Byte length of the modulus, rounded up. A 2048-bit modulus gives (2048+7)/8 = 256.
		int dataLength = (((java.security.interfaces.RSAPublicKey)pubk).getModulus().bitLength() + 7) / 8;
		byte[] bef = null;
		byte[] afterPadding = null;
		try
		{
			// Encodes into one byte less than the modulus length, for example 255 bytes, so that
			// the 0x00 placed in front below brings the block to the full 256.
			bef = padding.encode(data,dataLength-1);
			
			afterPadding = new byte[dataLength];
			Arrays.fill(afterPadding,(byte)0x00);
			System.arraycopy(bef,0,afterPadding,1,dataLength-1);
			return afterPadding;
		}
		catch(Exception e)
		{
			throw e;
		}
	}
	
	//RSA PKCS#1填充
	public byte[] doPadding(PrivateKey prvk,byte[] data) throws Exception
	{
		int dataLength = 0;
		// For a device-held SPrivateKey, the modulus length comes from the device's signature
		// public key at the same index, because the key object itself carries no modulus here.
		if(prvk instanceof SPrivateKey)
		{
			PublicKey pubKey = this.getSigPublicKeyRSA(((SPrivateKey)prvk).getIndex());
			dataLength = (((java.security.interfaces.RSAPublicKey)pubKey).getModulus().bitLength() + 7) / 8;
		}
		else
			dataLength = (((RSAPrivateKey)prvk).getModulus().bitLength() + 7) / 8;
		
		byte[] afterPadding = null;
		byte[] bef = null;
		
		PKCS1Padding padding = new PKCS1Padding();
		try
		{
			// Builds the block 0x00 0x01 FF…FF 0x00 data by hand. For a 1024-bit key, dataLength
			// is 128 and bef has 127 bytes. With 35 data bytes, bef[0]=1, bytes 1 to 90 stay 0xFF,
			// bef[91]=0 and the data fills 92 to 126.
			bef = new byte[dataLength-1];
			Arrays.fill(bef,(byte)0xFF);
			
			bef[0] = 1;
			// If data is longer than bef.length-1 bytes, this index is negative and the write
			// throws ArrayIndexOutOfBoundsException.
			bef[bef.length-data.length-1] = 0;
			System.arraycopy(data,0,bef,bef.length-data.length,data.length);
			
			afterPadding = new byte[dataLength];
			Arrays.fill(afterPadding,(byte)0x00);
			System.arraycopy(bef,0,afterPadding,1,dataLength-1);
			
			return afterPadding;
		}
		catch(Exception e)
		{
			throw e;
		}
	}
	
	//PKCS#5填充
	public byte[] doPadding(int length,byte[] data) throws Exception
	{
		PKCS5Padding padding = new PKCS5Padding();
		byte[] afterPadding = null;
		try
		{
			// Padding is computed by the library's PKCS5Padding.encode with the given block
			// length, for example 16 for a 128-bit block cipher.
			afterPadding = padding.encode(data,length);
			return afterPadding;
		}
		catch(Exception e)
		{
			throw e;
		}
	}
	
	//去除PKCS#5填充
	public byte[] deletePadding(byte[] data) throws Exception
	{
		PKCS5Padding padding = new PKCS5Padding();
		byte[] ret = null;
		try
		{
			ret = padding.decode(data);
			
			return ret;
		}
		catch(Exception e)
		{
			throw e;
		}
	}
	
	//去除RSA PKCS#1填充
	public byte[] deletePaddingRSA(byte[] data) throws Exception
	{
		PKCS1Padding padding = new PKCS1Padding();
		byte[] bef = data;
		byte[] tmp = new byte[data.length-1];
		
		System.arraycopy(bef,1,tmp,0,tmp.length);
		
		byte[] ret = null;
		
		try
		{
			ret = padding.decode(tmp);
			
			return ret;
		}
		catch(Exception e)
		{
			throw e;
		}
	}
	
	//内部RSA公钥运算
	public byte[] internalPublicKeyOperationRSA(int index,int usage,byte[] data) throws Exception
	{
		ReturnByteArray ret = new ReturnByteArray(2048);
	
		// usage is passed through to the device unchanged, and so is data, with no padding added.
		int result = SJK1014JniNativeImpl._jni_InternalPublicKeyOperationRSA(sessionHandle,index,usage,data,ret);
		if(result == 0)
		{
			return ret.valuesWithCopy();
		}
		else
			throw new SJK1014OperationErrorException("internal public key operation RSA error,result = "+result);
	}
	
	//外部RSA公钥运算(非加解密)
	public byte[] externalPublicKeyOperationRSA(PublicKey pubk,byte[] data) throws Exception
	{
		try
		{
			RSACipher cipher = new RSACipher();
			SecureRandom secrand = new SecureRandom();
			// Cipher.PUBLIC_KEY and Cipher.PRIVATE_KEY are the int constants 1 and 2, the same
			// values as ENCRYPT_MODE and DECRYPT_MODE, so engineInit receives 1 as its mode here.
			cipher.engineInit(javax.crypto.Cipher.PUBLIC_KEY,pubk,secrand);
			return cipher.engineDoFinal(data,0,data.length);
		}
		catch(Exception e)
		{
			throw e;
		}
	}
	
	//外部RSA公钥加密
	public byte[] externalPublicKeyEncRSA(PublicKey pubk,byte[] data) throws Exception
	{
		try
		{
			// Same steps and mode as externalPublicKeyOperationRSA, with a fresh cipher and
			// SecureRandom for each call.
			RSACipher cipher = new RSACipher();
			SecureRandom secrand = new SecureRandom();
			cipher.engineInit(javax.crypto.Cipher.PUBLIC_KEY,pubk,secrand);
			return cipher.engineDoFinal(data,0,data.length);
		}
		catch(Exception e)
		{
			throw e;
		}
	}
	
	//外部RSA公钥解密
	public byte[] externalPublicKeyDecRSA(PublicKey pubk,byte[] data) throws Exception
	{
		try
		{
			RSACipher cipher = new RSACipher();
			SecureRandom secrand = new SecureRandom();
			// Passes the constant 2 as the mode with a public key.
			cipher.engineInit(javax.crypto.Cipher.PRIVATE_KEY,pubk,secrand);
			return cipher.engineDoFinal(data,0,data.length);
		}
		catch(Exception e)
		{
			throw e;
		}
	}
	
	//RSA签名
	public byte[] RSASign(PrivateKey prvk,byte[] data,String algo) throws Exception
	{
		try
		{			
			// Signs in software through RSAUtil, not on the device. A key that is not an
			// RSAPrivateKey fails the cast with ClassCastException.
			return RSAUtil.sign((RSAPrivateKey)prvk,algo,data);
		}
		catch(Exception e)
		{
			throw e;
		}
	}
	
	
	//内部RSA私钥运算
	public byte[] internalPrivateKeyOperationRSA(int index,int usage,byte[] data) throws Exception
	{
		ReturnByteArray ret = new ReturnByteArray(2048);
	
		// The device-side counterpart of internalPublicKeyOperationRSA, with the same pass-through
		// of usage and data.
		int result = SJK1014JniNativeImpl._jni_InternalPrivateKeyOperationRSA(sessionHandle,index,usage,data,ret);
		
		if(result == 0)
		{
			return ret.valuesWithCopy();
		}
		else
			throw new SJK1014OperationErrorException("internal private key operation RSA error,result = "+result);
	}
	
	//外部RSA私钥运算(非加解密)
	public byte[] externalPrivateKeyOperationRSA(PrivateKey prvk,byte[] data) throws Exception
	{
		try
		{
			RSACipher cipher = new RSACipher();
			SecureRandom secrand = new SecureRandom();
			// As with the public-key helpers, the mode value passed to engineInit is 1, here with
			// a private key.
			cipher.engineInit(javax.crypto.Cipher.PUBLIC_KEY,prvk,secrand);
			return cipher.engineDoFinal(data,0,data.length);
		}
		catch(Exception e)
		{
			throw e;
		}
	}
	
	//外部RSA私钥加密
	public byte[] externalPrivateKeyEncRSA(PrivateKey prvk,byte[] data) throws Exception
	{
		try
		{
			RSACipher cipher = new RSACipher();
			SecureRandom secrand = new SecureRandom();
			cipher.engineInit(javax.crypto.Cipher.PUBLIC_KEY,prvk,secrand);
			return cipher.engineDoFinal(data,0,data.length);
		}
		catch(Exception e)
		{
			throw e;
		}
	}
	
	//外部RSA私钥解密
	public byte[] externalPrivateKeyDecRSA(PrivateKey prvk,byte[] data) throws Exception
	{
		try
		{
			RSACipher cipher = new RSACipher();
			SecureRandom secrand = new SecureRandom();
			// Passes mode value 2 with the private key.
			cipher.engineInit(javax.crypto.Cipher.PRIVATE_KEY,prvk,secrand);
			return cipher.engineDoFinal(data,0,data.length);
		}
		catch(Exception e)
		{
			throw e;
		}
	}
	
	
	//外部ECC公钥加密
	public byte[] externalEncryptECC(PublicKey pubk,byte[] data) throws Exception
	{
		ReturnByteArray ret = new ReturnByteArray(2048);
		// The external ECC encrypt and decrypt use the same fixed identifier as genKeyPair and
		// generateKeyWithEPKECC.
		int identifier = 0x020400;
		
		int result = SJK1014JniNativeImpl._jni_ExternalEncryptECC(sessionHandle,identifier,Convert.keyMatchByteArray.get(pubk),data,ret);	
		
		if(result == 0)
		{
			return ret.valuesWithCopy();
		}
		else
		{
			throw new SJK1014OperationErrorException("external encrypt ECC error,result = " + result);
		}
	}
	
	//外部ECC私钥解密
	public byte[] externalDecryptECC(PrivateKey prvk,byte[] data) throws Exception
	{
		ReturnByteArray ret = new ReturnByteArray(2048);
		int identifier = 0x020400;
		
		int result = SJK1014JniNativeImpl._jni_ExternalDecryptECC(sessionHandle,identifier,Convert.keyMatchByteArray.get(prvk),data,ret);	
		
		if(result == 0)
		{
			return ret.valuesWithCopy();
		}
		else
		{
			throw new SJK1014OperationErrorException("external decrypt ECC error,result = " + result);
		}
	}
	
	//内部ECC公钥加密
	public byte[] internalEncryptECC(int index,byte[] data) throws Exception
	{
		ReturnByteArray ret = new ReturnByteArray(2048);
		// The internal ECC encrypt and decrypt pass a different fixed identifier from the external
		// ones.
		int identifier = 0x020100;
		
		int result = SJK1014JniNativeImpl._jni_InternalEncryptECC(sessionHandle,index,identifier,data,ret);	
		
		if(result == 0)
		{
			return ret.valuesWithCopy();
		}
		else
		{
			throw new SJK1014OperationErrorException("internal encrypt ECC error,result = " + result);
		}
	}
	
	//内部ECC私钥解密
	public byte[] internalDecryptECC(int index,byte[] data) throws Exception
	{
		ReturnByteArray ret = new ReturnByteArray(2048);
		int identifier = 0x020100;
		
		int result = SJK1014JniNativeImpl._jni_InternalDecryptECC(sessionHandle,index,identifier,data,ret);	
		
		if(result == 0)
		{
			return ret.valuesWithCopy();
		}
		else
		{
			throw new SJK1014OperationErrorException("internal decrypt ECC error,result = " + result);
		}
	}
	
	//内部ECC签名:identifier 参数未使用
	public byte[] internalSignECC(int index,byte[] data,int identifier) throws Exception
	{
		ReturnByteArray ret = new ReturnByteArray(2048);
		
		// Only the key index and data reach the device, and the identifier argument is not passed
		// on.
		int result = SJK1014JniNativeImpl._jni_InternalSignECC(sessionHandle,index,data,ret);	
			
		if(result == 0)
		{
			byte[] ss = ret.valuesWithCopy();
			
			// The device output is split into equal halves, r then s. With 64 bytes, r is bytes 0
			// to 31 and s is bytes 32 to 63. With an odd length such as 65, the final byte is
			// dropped.
			byte[] r = new byte[ss.length/2];
			byte[] s = new byte[ss.length/2];
			
			System.arraycopy(ss, 0, r, 0, r.length);
			System.arraycopy(ss, r.length, s, 0, s.length);
			
			ECDSASignature sig = new ECDSASignature("signature",r,s);
			try
			{
				// The ECDSASignature encoding is returned instead of the raw r‖s bytes, so the
				// output differs in layout from externalSignECC.
				return sig.encode();
			}
			catch (Exception e)
			{
				throw e;
			}
		}
		else
		{
			throw new SJK1014OperationErrorException("internal sign ECC error,result = " + result);
		}
	}
	
	//外部ECC签名
	public byte[] externalSignECC(PrivateKey prvk,byte[] data,int identifier) throws Exception
	{
		ReturnByteArray ret = new ReturnByteArray(2048);
		
		int result = SJK1014JniNativeImpl._jni_ExternalSignECC(sessionHandle,identifier,Convert.keyMatchByteArray.get(prvk),data,ret);	
		
		if(result == 0)
		{
			// Returns the device's signature bytes as they are, with no re-encoding, unlike
			// internalSignECC.
			return ret.valuesWithCopy();
		}
		else
		{
			throw new SJK1014OperationErrorException("external sign ECC error,result = " + result);
		}
	}
	
	//使用SM2算法进行外部ECC签名
	public byte[] externalSignECCex(PrivateKey prvk,byte[] data) throws Exception
	{
		// A software SM2 signature computed by the library engine, with no device call and no use
		// of sessionHandle.
		SM2Engine sm2 = new SM2Engine();
		try 
		{
			return sm2.sign(prvk,data);
		} 
		catch (Exception e) 
		{
			throw e;
		}
	}
	
	//内部ECC验签:identifier 参数未使用
	public boolean internalVerifyECC(int index,byte[] data,byte[] sigBytes,int identifier)
	{
		// Any non-zero code, error or bad signature alike, yields false. Nothing is thrown.
		int result = SJK1014JniNativeImpl._jni_InternalVerifyECC(sessionHandle,index,data,sigBytes);
		if(result == 0)
			return true;
		else
			return false;
	}
	
	//外部ECC验签
	public boolean externalVerifyECC(PublicKey pubk,byte[] data,byte[] sigBytes,int identifier)
	{
		// Uses the caller's identifier and the looked-up key bytes. As with the internal check,
		// every non-zero code becomes false.
		int result = SJK1014JniNativeImpl._jni_ExternalVerifyECC(sessionHandle,identifier,Convert.keyMatchByteArray.get(pubk),data,sigBytes);
		if(result == 0)
			return true;
		else
			return false;
	}
	
	//使用SM2算法进行外部ECC验签
	public boolean externalVerifyECCex(PublicKey pubk,byte[] data,byte[] sigBytes) throws Exception
	{
		SM2Engine sm2 = new SM2Engine();
		try 
		{
			// A software SM2 check. Unlike the device-based verify methods, library exceptions
			// propagate to the caller.
			return sm2.verify(pubk,data,sigBytes);
		} 
		catch (Exception e) 
		{
			throw e;
		}
	}
	
	//SM3 HASH
	public byte[] SM3(byte[] data,byte[] ID,PublicKey pubk) throws Exception
	{
		int identifier = 1;
		// Init, update and final run in this order on the same session, and each failing step
		// throws with that step's name. The public key's byte form and ID go to the init step
		// together with the constant identifier.
		int result = SJK1014JniNativeImpl._jni_HashInit(sessionHandle,identifier,Convert.keyMatchByteArray.get(pubk),ID);
		if(result != 0)
		{
			throw new SJK1014OperationErrorException("HashInit error,result = " + result);
		}
		
		result = SJK1014JniNativeImpl._jni_HashUpdate(sessionHandle,data);
		if(result != 0)
		{
			throw new SJK1014OperationErrorException("HashUpdate error,result = " + result);
		}
		
		ReturnByteArray ret = new ReturnByteArray(2048);
		result = SJK1014JniNativeImpl._jni_HashFinal(sessionHandle,ret);
		if(result != 0)
		{
			throw new SJK1014OperationErrorException("HashFinal error,result = " + result);
		}
		else
		{
			return ret.valuesWithCopy();
		}
	}
}
