/*
 * Routes RSA operations to an SJY42 hardware module. Private keys of type EMRSAPrivateKey are
 * signed and decrypted on the device through sockSJY42, and other keys fall back to the parent
 * engine or the inherited keyCipher. For signing, the data is digested locally, padded with
 * PKCS1SignaturePadding to one byte short of the modulus, and given a leading zero byte before it
 * is sent to the device. For decryption, the device output is trimmed and its PKCS#1 padding is
 * removed locally. Callers use one shared instance that is created eagerly.
 */
package koal.common.emengine.impl;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;

import koal.common.emengine.EMException;
import koal.common.emengine.EMRSAPrivateKey;
import koal.common.emengine.EMUtils;
import koal.common.emengine.EngineType;
import koal.common.emengine.ErrorCode;
import koal.common.emengine.HashAlgo;
import koal.common.emengine.KeyType;
import koal.common.emengine.SymmAlgo;
import koal.common.emengine.impl.sjy42socket.SJY42ASocket;
import koal.common.emengine.impl.sjy42socket.connpool.SJY42HemType;
import koal.common.emengine.rsa.PKCS1Padding;
import koal.common.emengine.rsa.PKCS1SignaturePadding;
import koal.common.emengine.rsa.Padding;
import koal.common.emengine.util.ArraysEx;
import koal.common.emengine.util.EngineHelper;

/**
 * 江南计算所SJY42-C加密机(RSA)
 */
public class SJY42ARSAEngine extends SJY42AEngine {
	private static final long serialVersionUID = 1989858969697699644L;
	
	/**
	 * Created when the class loads, and getInstance returns this same object every time.
	 */
	private static SJY42ARSAEngine instance = new SJY42ARSAEngine();
	public static SJY42ARSAEngine getInstance() {
		return instance;
	}
	
	@Override
	public EngineType getType() {
		return EngineType.SJY42ARSA;
	}

	@Override
	public String getEngineDesc() {
		return "江南计算所SJY42-C加密机(RSA)";
	}

	@Override
	public KeyType[] enumKeyType() {
		return new KeyType[] { KeyType.RSA_1024 };
	}

	@Override
	protected SJY42HemType getHemType() {
		return SJY42HemType.SJY42ARSA;
	}

	/**
	 * @category 生成指定类型的密钥对
	 */
	@Override
	public KeyPair genKeyPair(KeyType type) throws EMException {
		// Only RSA_1024 and RSA_2048 pass this check, and the key's bit length is passed to the
		// inherited genKeyPair(int).
		if(type != KeyType.RSA_1024 && type != KeyType.RSA_2048)
			throw ErrorCode.EM_NO_SUCH_KEYTYPE.toEmException(type.getDesc());
		return genKeyPair(type.bitLength());
	}
	
	/**
	 * @category 对数据进行签名加密
	 */
	@Override 
	public byte[] sign(PrivateKey prvKey, byte[] data, String sigAlgName) throws EMException {
		// Keys not held by the module are signed by the parent engine instead.
		if (!(prvKey instanceof EMRSAPrivateKey)) {
			return super.sign(prvKey, data, sigAlgName);
		}
		
		byte[] sigValue = null;
		EMRSAPrivateKey key = (EMRSAPrivateKey)prvKey;
		// Byte length of the modulus, rounded up, so a 1024-bit key gives (1024 + 7) / 8 = 128.
		int moduleBits = (key.getBitLength() + 7) / 8;
		
		//1. 先进行摘要计算
		byte[] hashBytes = null;
		try {
			Padding padding = null;
			MessageDigest mDigest = null;
			
			// A hash algorithm other than SHA-256, SHA-1 or MD5 throws in the default branch, and
			// the catch below rewraps it as an EMException.
			HashAlgo hashAlgo = EngineHelper.getDigestMethod(sigAlgName);
			switch(hashAlgo) {
			case SHA256:
				padding = new PKCS1SignaturePadding(4);
				mDigest = MessageDigest.getInstance("SHA-256");
				mDigest.update(data);
				hashBytes = mDigest.digest();
				// Padding targets one byte less than the modulus so that the leading zero added
				// later makes exactly moduleBits bytes, for example 127 + 1 = 128.
				hashBytes = padding.encode(hashBytes, moduleBits - 1);
				break;
			case SHA1:
				padding = new PKCS1SignaturePadding(1);
				mDigest = MessageDigest.getInstance("SHA-1");
				mDigest.update(data);
				hashBytes = mDigest.digest();
				hashBytes = padding.encode(hashBytes, moduleBits - 1);
				break;
			case MD5:
				padding = new PKCS1SignaturePadding(2);
				mDigest = MessageDigest.getInstance("MD5");
				mDigest.update(data);
				hashBytes = mDigest.digest();
				hashBytes = padding.encode(hashBytes, moduleBits - 1);
				break;
			default:
				throw new UnsupportedOperationException("不支持的摘要算法: " + hashAlgo.algoName());
			}
		} catch (Exception e) {
			throw new EMException("对待签名数据进行摘要计算出现错误: " + e.getMessage(), e);
		}
		
		//2. 再对摘要值进行签名加密
		try {
			//在填充后的摘要前补一字节0,凑足模长
			byte[] toBeSigned = new byte[moduleBits];
			toBeSigned[0] = 0;//填充一字节
			System.arraycopy(hashBytes, 0, toBeSigned, 1, hashBytes.length);
			
			byte[] priKeyHandle = key.getKeyId();
			// The key's external parameter is cast to an int and used as the module's internal key
			// index.
			int keyIndex = (int)key.getExtParam();
			
			// Only a 128-byte (1024-bit) modulus signs by key handle, and every other size signs
			// by internal index through the SJY42ASocket cast.
			if(moduleBits == 128) {
				//1024位密钥使用密钥句柄签名,其余使用内部密钥索引签名
				sigValue = sockSJY42.Sign(priKeyHandle, toBeSigned);
			}
			else {
				sigValue = ((SJY42ASocket)sockSJY42).rsa_internalSign(keyIndex, toBeSigned);
			}
			
			return sigValue;
		} catch (Exception e) {
			throw new EMException("签名失败(SigAlgo: " + sigAlgName + "): " + e.getMessage(), e);
		}
	}
	
	/**
	 * @category 使用私钥进行数据解密
	 */
	@Override 
	public byte[] priDec(byte[] prikey, byte[] data) throws EMException {
		PrivateKey prvKey = EMUtils.getPrvKey(prikey);
		return priDec(prvKey, data);
	}
	@Override 
	public byte[] priDec(PrivateKey prvKey, byte[] beCipherData) throws EMException {
		// Keys not held by the module are decrypted by the parent engine.
		if (!(prvKey instanceof EMRSAPrivateKey)) {
			return super.priDec(prvKey, beCipherData);
		}
		
		EMRSAPrivateKey emPrvKey = (EMRSAPrivateKey)prvKey;
		int keyIndex = (int)emPrvKey.getExtParam();
		
		try {
			byte[] cipheredResultWithPadding = ((SJY42ASocket)sockSJY42).rsa_internalDecrypt(keyIndex, beCipherData);
			//去掉解密结果首尾各一个多余字节,然后再去掉PKCS1填充.
			cipheredResultWithPadding = ArraysEx.copyOfRange(cipheredResultWithPadding, 1
					, cipheredResultWithPadding.length - 1);
			
			PKCS1Padding padding = new PKCS1Padding();
			return padding.decode(cipheredResultWithPadding);
		} catch (Exception e) {
			throw new EMException("使用索引为 '" + keyIndex + "' 私钥进行数据解密出错错误: " + e.getMessage(), e);
		}
	}
	
	/**
	 * 私钥加密
	 */
	@Override 
	public byte[] priEnc(byte[] prikey, byte[] plainData) throws EMException {
		byte[] result = null;
		
		try{
			// The bytes must be a PKCS#8-encoded RSA private key, and any parse or encryption
			// failure is wrapped as an EMException.
			PKCS8EncodedKeySpec keyspec = new PKCS8EncodedKeySpec(prikey);
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			PrivateKey pk = keyFactory.generatePrivate(keyspec);
			result = priEnc(pk, plainData);
		}
		catch(Exception ex){
			throw new EMException("私钥加密失败: " + ex.getMessage(), ex);
		}
		
		return result;
	}

	/**
	 * 私钥加密
	 */
	@Override 
	public byte[] priEnc(PrivateKey prikey,byte[] plainData) throws EMException {
		// Keys held by the module cannot encrypt here, and other keys are encrypted through the
		// inherited keyCipher in ENCRYPT_MODE.
		if (prikey instanceof EMRSAPrivateKey)
			throw new UnsupportedOperationException("该函数目前不支持"); 
		
		return keyCipher(Cipher.ENCRYPT_MODE, prikey, plainData);
	}
	
	/**
	 * @category 枚举可能的对称加密算法
	 */
	@Override
	public SymmAlgo[] enumSymmAlgo() {
		return new SymmAlgo[] { SymmAlgo.DES, SymmAlgo.DESEDE, SymmAlgo.SSF33, SymmAlgo.SM1, SymmAlgo.SM4 };
	}
	
}
