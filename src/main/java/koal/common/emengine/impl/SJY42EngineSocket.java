/*
 * Performs RSA and symmetric cryptography, sending work on keys held in a hardware module through
 * a shared socket client and passing ordinary JDK keys to the inherited file engine.
 * initializeImpl must run before any device call, because it creates the socket client that every
 * device operation uses. Key pairs read from the device pair a JDK public key with an
 * EMRSAPrivateKey that carries only a device handle, and sign and priEnc choose device or software
 * by checking for that type. SSF33 symmetric work goes to the device in chunks of at most 2000
 * bytes, while other algorithms go through EngineHelper.
 */
package koal.common.emengine.impl;

import kl.security.asn1.DecodeException;
import kl.security.asn1.EncodeException;
import kl.security.asn1.Null;
import kl.security.pki.pkcs1.Identifiers;
import kl.security.pki.pkcs10.CertificationRequest;
import kl.security.pki.x509.SubjectPublicKeyInfo;

import java.io.Serializable;
import java.math.BigInteger;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;

import koal.common.emengine.EMException;
import koal.common.emengine.EMRSAPrivateKey;
import koal.common.emengine.EMSecretKey;
import koal.common.emengine.EMUtils;
import koal.common.emengine.EncryptSecretKey;
import koal.common.emengine.EngineType;
import koal.common.emengine.ErrorCode;
import koal.common.emengine.HashAlgo;
import koal.common.emengine.InitParams;
import koal.common.emengine.KeyType;
import koal.common.emengine.impl.sjy42socket.KeyPairInfo;
import koal.common.emengine.impl.sjy42socket.PrvKeyAttribute;
import koal.common.emengine.impl.sjy42socket.PubKeyAttribute;
import koal.common.emengine.impl.sjy42socket.SJY42Socket;
import koal.common.emengine.impl.sjy42socket.connpool.SJY42HemType;
import koal.common.emengine.rsa.PKCS1SignaturePadding;
import koal.common.emengine.rsa.Padding;
import koal.common.emengine.rsa.RSACipher;
import koal.common.emengine.rsa.RSASignature;
import koal.common.emengine.rsa.SHA1WithRSASignature;
import koal.common.emengine.util.Base64;
import koal.common.emengine.util.EngineHelper;
import koal.common.emengine.util.IntByteArrayTrans;
import koal.common.emengine.util.PKCS7Padding;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SJY42EngineSocket extends FileEngine implements Serializable{
	private static final long serialVersionUID = 1L;
	private static final Logger mLog = LoggerFactory
			.getLogger(SJY42EngineSocket.class);

	/**
	 * Created eagerly when the class loads, so getInstance always returns this one object, whose
	 * socket client stays null until initializeImpl runs.
	 */
	private static SJY42EngineSocket engineImpl=new SJY42EngineSocket();

	/**
	 * Shared by every device operation in this class; it is null until initializeImpl assigns it.
	 */
	protected SJY42Socket sockSJY42 = null;

	// 单次发送给加密机的SSF33数据块长度
	private static final int MESSAGE_BLOCK_LENGTH = 2000;

	public static synchronized SJY42EngineSocket getInstance(){
		return engineImpl;
	}

	protected SJY42EngineSocket(){
	}
	

	/**
	 * Builds the socket client from the configured IP and port, then logs in with the config file,
	 * user, password and slot. The slot string is parsed with Integer.parseInt, so a non-numeric
	 * slot throws NumberFormatException before Init is reached.
	 */
	protected void initializeImpl(InitParams initParams) throws EMException {
		sockSJY42 = new SJY42Socket(initParams.getEMIp(), initParams.getEMPort(), 5);
		sockSJY42.Init(initParams.getEMConfigFile(), initParams.getEMUser(),
				initParams.getEMPasswd(), Integer.parseInt(initParams.getEMSlot()));
	}

	/**
	 * 根据指定密钥ID，返回存储在加密机中的密钥对。
	 * 
	 * @param keyIndex
	 *            密钥ID
	 * @return KeyPair 密钥对 返回密钥对 如果没有此密钥对，则返回NULL_KEY_PAIR
	 * @throws Exception
	 */
	protected KeyPair exportKeyPair(int keyIndex) throws Exception {
		// Looks up the pair by ID and returns NULL_KEY_PAIR if the pair is unknown, has a null or
		// empty handle, or has no public key attributes. The private half never leaves the device,
		// only its handle does.
		KeyPairInfo kpi = sockSJY42.getKeyPairInfoByID(keyIndex);
		if (kpi==null) {
			return NULL_KEY_PAIR;
		}

		if (kpi.getPubKeyHandle()==null
				|| kpi.getPubKeyHandle().length==0
				||kpi.getPrvKeyHandle()==null
				||kpi.getPrvKeyHandle().length==0 ) {
			return NULL_KEY_PAIR;
		}

		PubKeyAttribute publicKeyAttr = sockSJY42.getPubKeyAttrs(kpi.getPubKeyHandle(),false);
		if(publicKeyAttr==null){
			return NULL_KEY_PAIR;
		}

		// BigInteger(1, bytes) reads modulus and exponent as unsigned big-endian values, so a
		// modulus whose first byte has its high bit set does not turn negative.
		RSAPublicKeySpec publicKeySpec = new RSAPublicKeySpec(new BigInteger(1,
				publicKeyAttr.getMod()), new BigInteger(1,
						publicKeyAttr.getExp()));
		KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		PublicKey pubKey = keyFactory.generatePublic(publicKeySpec);

		if (mLog.isDebugEnabled()) {
			mLog.debug("PubKey" + keyIndex + ": "
					+ new String(Base64.encode(EMUtils.getRSAPublicKey(pubKey)
							.encode())));
		}

		int moduleBits = ((RSAPublicKey) pubKey).getModulus().bitLength();
		// The private key holds the modulus bit length, the modulus, the device private-key handle
		// and the index. sign and priEnc later pass that handle back to the device.
		PrivateKey prvKey=new EMRSAPrivateKey(moduleBits, new BigInteger(1, publicKeyAttr.getMod()), kpi.getPrvKeyHandle(), keyIndex);

		return new KeyPair(pubKey, prvKey);

	}

	/**
	 * 生成一对密钥，密钥为1024位的RSA SDK。
	 * 
	 * @return KeyPari 一对密钥
	 * @throws EMException
	 */
	public KeyPair genKeyPair() throws EMException {
		// Uses a fixed length of 1024 bits.
		return genKeyPair(1024);
	}

	/**
	 * 生成一对密钥(RSA)。加密机生成失败时改由文件引擎生成1024位密钥对。
	 * 
	 * @param length
	 *            密钥的长度
	 * @return KeyPari 一对密钥
	 * @throws EMException
	 */
	public KeyPair genKeyPair(int length) throws EMException {
		try {
			byte []pubKeyHandle=new byte[4];
			byte []priKeyHandle=new byte[4];

			// The device fills the two 4-byte buffers with the new key handles, and these are then
			// used to read back the full key attributes.
			sockSJY42.generateKeyPairHandle(length, pubKeyHandle, priKeyHandle);

			PubKeyAttribute pubKeyAttr = sockSJY42.getPubKeyAttrs(pubKeyHandle,true);
			PrvKeyAttribute prvKeyAttr = sockSJY42.getPrvKeyAttrs(priKeyHandle, true);

			RSAPublicKeySpec pubKeySpec = new RSAPublicKeySpec(new BigInteger(1,
					pubKeyAttr.getMod()), new BigInteger(1, pubKeyAttr.getExp()));
			// Builds a complete CRT private key from the exported components, so the result is an
			// ordinary JDK key rather than an EMRSAPrivateKey. Signing with it therefore takes the
			// software path in sign.
			RSAPrivateCrtKeySpec prvKeySpec = new RSAPrivateCrtKeySpec(new BigInteger(
					1, prvKeyAttr.getN()), new BigInteger(1, prvKeyAttr.getE()),
					new BigInteger(1, prvKeyAttr.getD()), new BigInteger(1,
							prvKeyAttr.getP()), new BigInteger(1, prvKeyAttr.getQ()),
							new BigInteger(1, prvKeyAttr.getDP()), new BigInteger(1,
									prvKeyAttr.getDQ()), new BigInteger(1, prvKeyAttr
											.getQInv()));
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			PublicKey pubKey = keyFactory.generatePublic(pubKeySpec);
			PrivateKey prvKey = keyFactory.generatePrivate(prvKeySpec);
			return new KeyPair(pubKey, prvKey);
		} catch (Exception ex) {
			//TODO 这里关于私钥能否由文件引擎签名的问题可以再考虑
			try {
				// Any device failure falls back to a 1024-bit pair from the file engine, whatever
				// length was asked for; a request for 2048 bits whose device call fails returns a
				// 1024-bit pair. If the fallback also fails, the thrown exception carries the
				// first failure's message and cause.
				return FileEngine.getInstance().genKeyPair(1024);
			} catch (Exception ex2) {
				throw new EMException("生成密钥对失败: "
						+ ex.getMessage(), ex, -1);
			}
		}
	}

	/**
	 * 服务端解密密钥包。
	 * 
	 * @param prvKeyBytes
	 *            DER编码的RSA私钥
	 * @param data
	 *            加密后的数据
	 * @return byte[] 解密后的数据 如果解密失败，返回null
	 * @throws EMException
	 */
	public byte[] priDec(byte[] prvKeyBytes, byte[] data) throws EMException {
		// Decodes the DER private key and then uses the key-object overload, so the
		// software-or-device choice is made there.
		PrivateKey prvKey = EMUtils.getRSAPrvKey(prvKeyBytes);
		return priDec(prvKey, data);
	}

	/**
	 * 服务端解密密钥包。
	 * 
	 * @param prvKey
	 *            私钥
	 * @param data
	 *            加密后的数据
	 * @return byte[] 解密后的数据 如果解密失败，返回null
	 * @throws EMException
	 */
	public byte[] priDec(PrivateKey prvKey, byte[] data) throws EMException {
		// Software keys are decrypted through keyCipher, which returns null on failure instead of
		// throwing; keys held in the device are rejected.
		if (!(prvKey instanceof EMRSAPrivateKey)) {
			// 当前密钥不是保存在加密机中的密钥, 重载实现
			return keyCipher(Cipher.DECRYPT_MODE, prvKey, data);
		} else {
			// 当前密钥是保存在加密机当中的密钥
			throw ErrorCode.EM_NOT_SUPPORTED_FUNCTION.toEmException();
		}

	}

	/**
	 * 对数据进行SHA1WithRsa签名。
	 * @param prikey
	 *            DER编码的RSA私钥
	 * @param data
	 *            待签名数据
	 * @return byte[] 签名后的数据
	 * @throws EMException
	 */
	public byte[] sign(byte[] prikey, byte[] data) throws EMException {

		// Defaults to SHA1withRSA; the device-or-software choice happens in the three-argument
		// overload.
		return sign(prikey, data, "SHA1withRSA");

	}
	/**
	 * 对数据进行SHA1WithRsa签名。
	 * @param prikey
	 *            RSA私钥
	 * @param data
	 *            待签名数据
	 * @return byte[] 签名后的数据
	 * @throws EMException
	 */
	public byte[] sign(PrivateKey prikey, byte[] data) throws EMException {
		
		return sign(prikey, data, "SHA1withRSA");
		
	}
	
	/**
	 * 对数据进行指定算法的签名。
	 * @param prikey
	 *            DER编码的RSA私钥
	 * @param data
	 *            待签名数据
	 * @param sigAlgName
	 *            签名算法名
	 * @return byte[] 签名后的数据
	 * @throws EMException
	 */
	public byte[] sign(byte[] prikey, byte[] data, String sigAlgName)
			throws EMException {

		PrivateKey prvKey = EMUtils.getRSAPrvKey(prikey);
		return sign(prvKey, data, sigAlgName);
	}
	/**
	 * 对数据进行指定算法的签名。
	 * @param prikey
	 *            秘钥的引擎对象
	 * @param data
	 *            待签名数据
	 * @param sigAlgName
	 *            签名算法名
	 * @return byte[] 签名后的数据
	 * @throws EMException
	 */
	public byte[] sign(PrivateKey prikey, byte[] data, String sigAlgName)
			throws EMException {
		// Any key that is not an EMRSAPrivateKey is signed in software by the superclass.
		if (!(prikey instanceof EMRSAPrivateKey)) {
			//用软签
			return super.sign(prikey, data, sigAlgName);
		} else {
			// The hash is taken here on the host, and the device only receives the padded digest.
			HashAlgo hashAlgo = EngineHelper.getDigestMethod(sigAlgName);
			if (hashAlgo == HashAlgo.UNKNOW || hashAlgo == HashAlgo.NONE) {
				throw new EMException("不支持的签名算法 '" + sigAlgName + "'");
			}
			byte[] hashValue = EngineHelper.digest(data, hashAlgo.algoName());
			Padding padding = null;
			// Each supported hash picks its own PKCS1SignaturePadding argument. Any other hash
			// that passed the check above reaches default and is rejected.
			switch (hashAlgo) {
			case MD5:
				padding = new PKCS1SignaturePadding(2);
				break;
			case SHA1:
				padding = new PKCS1SignaturePadding(1);
				break;
			case SHA256:
				padding = new PKCS1SignaturePadding(4);
				break;
			default:
				throw new EMException("不支持的签名算法 '" + sigAlgName + "'");
			}
			// The matching public key is needed only to learn the modulus size for padding.
			KeyPair keyPair = getKeyPair(prikey);
			if (null == keyPair) {
				throw new EMException("'" + prikey.toString() + "' 对应的密钥对不存在");
			}
			// Despite the name this is the modulus length in bytes, rounded up: 1024 bits gives
			// (1024 + 7) / 8 = 128, so the padding is built to 127 bytes.
			int moduleBits = (((RSAPublicKey) keyPair.getPublic())
					.getModulus().bitLength() + 7) / 8;
			byte[] hashWithASNHead = null;
			try {
				hashWithASNHead = padding.encode(hashValue, moduleBits - 1);
			} catch (IllegalBlockSizeException e) {

			}
			
			
			// The key ID of the EMRSAPrivateKey is the device handle; any exception from the
			// device is wrapped with its message.
			EMRSAPrivateKey key = (EMRSAPrivateKey) prikey;
			byte []priKeyHandle =key.getKeyId();
			try{
				return sockSJY42.Sign(priKeyHandle, hashWithASNHead);
			}catch(Exception e){
				throw new EMException("加密机签名失败: " + e.getMessage(),
						e);
			}
		}
	}


	/**
	 * 生成指定长度的随机数。
	 * 
	 * @param nRndLength
	 *            随机数的长度
	 * @return byte[] 生成的随机数据
	 * @throws EMException
	 */
	public byte[] getRandom(int nRndLength) throws EMException {

		try {
			// Any exception from the device is reported as the same KM_EM_Rand_ERROR code, and the
			// original cause is not attached.
			return sockSJY42.genRandom(nRndLength);
		} catch (Exception ex) {
			throw ErrorCode.KM_EM_Rand_ERROR.toEmException();
		}
	}

	public void getRandom(byte[] buffer) throws EMException {
		// Fills the caller's buffer in place, and any nonzero return code counts as failure.
		int rv = sockSJY42.genRandom(buffer);
		if (rv != 0) {
			throw ErrorCode.KM_EM_Rand_ERROR.toEmException();
		}
	}

	@Override
	public SecretKey genSymmetricKey(String algo) throws EMException {
		SecretKey key = null;
		try {
			// SSF33 keys are made in the device and known only by an int handle, with 0 meaning
			// failure. The handle's bytes become the EMSecretKey value, which symmetric later
			// sends back as the key. Other names go to the JDK KeyGenerator. Every exception,
			// including the one for handle 0, is wrapped with code -1.
			if ("SSF33".equalsIgnoreCase(algo)) {
				int keyHandle = sockSJY42.genSSF33Key();
				if (keyHandle == 0) {
					throw new EMException("产生SSF33密钥错误", 0);
				}
				key = new EMSecretKey(IntByteArrayTrans
						.intToByteArray(keyHandle));
			} else {
				KeyGenerator keygen = KeyGenerator.getInstance(algo);
				key = keygen.generateKey();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new EMException("产生对称密钥错误: " + ex.getMessage(), ex, -1);
		}
		return key;
	}

	public SecretKey[] getAllSymmetricKeyStoreInEm() throws EMException {
		throw ErrorCode.EM_NOT_SUPPORTED_FUNCTION.toEmException();
	}

	public void delAllSymmetricKeyStoreInEm() throws EMException {
		throw ErrorCode.EM_NOT_SUPPORTED_FUNCTION.toEmException();
	}

	public void delSymmetricKeyStoreInEm(SecretKey key) throws EMException {
		throw ErrorCode.EM_NOT_SUPPORTED_FUNCTION.toEmException();
	}

	/**
	 * 利用指定算法导入对称密钥
	 * 
	 * @param keydata
	 *            密钥明文
	 * @param algo
	 *            算法名
	 * @return SecretKey 导入的对称密钥，失败时返回null
	 */
	public SecretKey importSymmetricKeyStoreInEm(byte[] keydata, String algo)
			throws EMException {
		SecretKey key = null;

		try {
			// SSF33 key material is loaded into the device and referenced by its handle. Names
			// starting with DESede use DESedeKeySpec, which needs at least 24 bytes, and all other
			// names are treated as single DES, which needs at least 8. Failures are printed and
			// null is returned.
			if ("SSF33".equalsIgnoreCase(algo)) {
				int keyHandle = sockSJY42.genSSF33Key(keydata);
				if (keyHandle == 0) {
					throw new EMException("产生SSF33密钥错误", 0);
				}

				key = new EMSecretKey(IntByteArrayTrans
						.intToByteArray(keyHandle));
			} else {
				if (algo.startsWith("DESede")) {
					SecretKeyFactory keyFactory = SecretKeyFactory
							.getInstance("DESede");
					DESedeKeySpec ks = new DESedeKeySpec(keydata);
					key = keyFactory.generateSecret(ks);
				} else {
					SecretKeyFactory keyFactory = SecretKeyFactory
							.getInstance("DES");
					DESKeySpec ks = new DESKeySpec(keydata);
					key = keyFactory.generateSecret(ks);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return key;

	}

	@Override
	public EncryptSecretKey exportMainKey() throws EMException {
		// The export and import below work through SpecialShareFunction, passing this engine so
		// that it can call back into this class.
		return SpecialShareFunction.exportMainKey(this);
	}
	@Override
	public SecretKey importMainKey(String keydata, String algo, String refValue, String pubkeyAlias) throws EMException {
		return SpecialShareFunction.importMainKey(this, keydata, algo, refValue, pubkeyAlias);}

	protected byte[] symmetric(int mode, SecretKey key,
			byte[] data, String algoId) throws EMException {

		byte[] res=null;

		// Only these two SSF33 transforms, matched without regard to case, go to the device. Every
		// other algorithm takes the EngineHelper branch at the end.
		if (algoId.equalsIgnoreCase("SSF33/ECB/PKCS5Padding")
				|| algoId.equalsIgnoreCase("SSF33/ECB/NoPadding")) {

			try {
				// The key must be an EMSecretKey, because its encoded bytes are what the device
				// accepts as the key reference.
				if (!(key instanceof EMSecretKey)) {
					throw new EMException("对称加密运算失败：密钥错误", 0);
				}
				EMSecretKey ssf33Key = (EMSecretKey) key;
				byte[] keyValue = ssf33Key.getEncoded();

				if (algoId.equalsIgnoreCase("SSF33/ECB/PKCS5Padding")) {
					if (Cipher.ENCRYPT_MODE == mode) {
					
						// padLen is always 1 to 16, so input that is already a multiple of 16
						// still gains a full block: 20 bytes gets 12 pad bytes for 32 in total,
						// and 32 bytes gets 16 for 48.
						int SSF33_BLOCKLEN = 16;
						int dataLen = data.length;
						int padLen = SSF33_BLOCKLEN
								- (dataLen % SSF33_BLOCKLEN);

						int paddedDataLen = padLen + dataLen;
						byte[] paddedData = new byte[paddedDataLen];
						System.arraycopy(data, 0, paddedData, 0, dataLen);
						PKCS7Padding.addPadding(paddedData, dataLen);
						
						// Large inputs are sent in 2000-byte chunks plus a remainder, each written
						// back at its own offset. For 4512 padded bytes that is two chunks at
						// offsets 0 and 2000, then 512 bytes at 4000. Since 2000 is 125 blocks of
						// 16 bytes, no ECB block is split across chunks.
						if(paddedDataLen>=MESSAGE_BLOCK_LENGTH){
							res = new byte[paddedDataLen];
							int blockNum=paddedDataLen/MESSAGE_BLOCK_LENGTH;
							byte [] blockData =new byte[MESSAGE_BLOCK_LENGTH];
							int lastBlockLen=paddedDataLen-blockNum*MESSAGE_BLOCK_LENGTH;
							byte[] blockResData;
							for(int i=0;i<blockNum;i++){
								System.arraycopy(paddedData, i*MESSAGE_BLOCK_LENGTH, blockData, 0, MESSAGE_BLOCK_LENGTH);
								blockResData= sockSJY42.SSF33Cipher(mode, keyValue, blockData);
								System.arraycopy(blockResData, 0, res, i*MESSAGE_BLOCK_LENGTH, MESSAGE_BLOCK_LENGTH);
							}
							byte[] lastBlock=new byte[lastBlockLen];
							System.arraycopy(paddedData, blockNum*MESSAGE_BLOCK_LENGTH, lastBlock, 0, lastBlockLen );
							byte[] lastBlockDec=sockSJY42.SSF33Cipher(mode, keyValue, lastBlock);
							System.arraycopy(lastBlockDec, 0, res, blockNum*MESSAGE_BLOCK_LENGTH, lastBlockLen);	
						}else
							res = sockSJY42.SSF33Cipher(mode, keyValue, paddedData);
						// A null reply from the single-call path is reported as
						// EM_SYMMETRIC_RUN_FAIL.
						if (null==res) {
							throw ErrorCode.EM_SYMMETRIC_RUN_FAIL
									.toEmException("SSF33");
						}
					} else if (Cipher.DECRYPT_MODE == mode) {

						int padLen, decryptDataLen, plainDataLen;

						
						int dataLen = data.length;

						// Decryption splits only when the input is strictly longer than 2000
						// bytes, so exactly 2000 bytes goes in one call, unlike encryption, which
						// uses >=.
						int blockNum=dataLen/MESSAGE_BLOCK_LENGTH;

						int lastBlockLen=dataLen-blockNum*MESSAGE_BLOCK_LENGTH;
						byte[] paddedTempRes=new byte[dataLen];

						if(dataLen>MESSAGE_BLOCK_LENGTH){
							byte [] blockData = new byte[MESSAGE_BLOCK_LENGTH];
							byte[] blockResData;

							int i=0;
							for(i=0;i<blockNum;i++){
								System.arraycopy(data, i*MESSAGE_BLOCK_LENGTH, blockData, 0, MESSAGE_BLOCK_LENGTH);
								blockResData = sockSJY42.SSF33Cipher(mode, keyValue, blockData);
								System.arraycopy(blockResData, 0, paddedTempRes, i*MESSAGE_BLOCK_LENGTH, MESSAGE_BLOCK_LENGTH);
							}

							byte[] lastBlock= new byte[lastBlockLen];
							System.arraycopy(data, i*MESSAGE_BLOCK_LENGTH, lastBlock,0, lastBlockLen);
							byte[] paddedLastBlockResData=sockSJY42.SSF33Cipher(mode, keyValue, lastBlock);

							System.arraycopy(paddedLastBlockResData, 0, paddedTempRes, i*MESSAGE_BLOCK_LENGTH, lastBlockLen);
							try {
								// Chunks are joined first, so the padding is read from the end of
								// the whole plaintext. The count from PKCS7Padding.padCount is cut
								// from the end; 32 decrypted bytes with a count of 12 leave 20.
								padLen = PKCS7Padding.padCount(paddedTempRes);
							} catch (Exception ex) {
								throw new EMException("padding error", 0);
							}
							decryptDataLen = paddedTempRes.length;
							plainDataLen = decryptDataLen
									- padLen;
							res = new byte[plainDataLen];
							System.arraycopy(paddedTempRes, 0, res, 0, plainDataLen);

						}else{
							byte[] paddedRes = sockSJY42.SSF33Cipher(mode, keyValue,
									data);
							if (null == paddedRes) {
								throw ErrorCode.EM_SYMMETRIC_RUN_FAIL
										.toEmException("SSF33");
							}
							try {
								padLen = PKCS7Padding.padCount(paddedRes);
							} catch (Exception ex) {
								throw new EMException("padding error",0);
							}
							
							decryptDataLen = paddedRes.length;
							plainDataLen = decryptDataLen
									- padLen;
							res = new byte[plainDataLen];
							System.arraycopy(paddedRes, 0, res, 0, plainDataLen);
						}




					}
				} else {
					// With NoPadding the data is sent unchanged, using the same 2000-byte chunking
					// as the padded path.
					if (Cipher.ENCRYPT_MODE == mode) {

						if(data.length>=MESSAGE_BLOCK_LENGTH){
							res=new byte[data.length];
							int blockNum=data.length/MESSAGE_BLOCK_LENGTH;
							byte[] blockData=new byte[MESSAGE_BLOCK_LENGTH];
							int lastBlockLen=data.length-blockNum*MESSAGE_BLOCK_LENGTH;
							byte []blockResData;

							for(int i=0;i<blockNum;i++){
								System.arraycopy(data, i*MESSAGE_BLOCK_LENGTH, blockData, 0, MESSAGE_BLOCK_LENGTH);	
								blockResData = sockSJY42.SSF33Cipher(mode,
										keyValue, blockData);
								System.arraycopy(blockResData, 0, res, i*MESSAGE_BLOCK_LENGTH, MESSAGE_BLOCK_LENGTH);
							}
							byte [] lastBlock=new byte[lastBlockLen];
							System.arraycopy(data, blockNum*MESSAGE_BLOCK_LENGTH, lastBlock, 0, lastBlockLen);
							byte[] lastBlockDec = sockSJY42.SSF33Cipher(mode, keyValue,
									lastBlock);
							System.arraycopy(lastBlockDec, 0, res, blockNum*MESSAGE_BLOCK_LENGTH, lastBlockLen);
						}else
							res = sockSJY42.SSF33Cipher(mode, keyValue, data);
						if (null == res) {
							throw ErrorCode.EM_SYMMETRIC_RUN_FAIL
									.toEmException("SSF33");
						}
					} else if (Cipher.DECRYPT_MODE == mode) {
						// Decryption output is returned at the input length, with nothing
						// stripped.
						int dataLen = data.length;
						int blockNum=dataLen/MESSAGE_BLOCK_LENGTH;
						int lastBlockLen=dataLen-blockNum*MESSAGE_BLOCK_LENGTH;


						res = new byte[dataLen];



						if(dataLen>MESSAGE_BLOCK_LENGTH){
							byte [] blockData=new byte[MESSAGE_BLOCK_LENGTH];
							int i=0;
							byte[] blockResData;
							for(i=0;i<blockNum;i++){
								System.arraycopy(data, i*MESSAGE_BLOCK_LENGTH, blockData, 0, MESSAGE_BLOCK_LENGTH);
								blockResData = sockSJY42.SSF33Cipher(mode, keyValue, blockData);
								System.arraycopy(blockResData, 0, res, i*MESSAGE_BLOCK_LENGTH, MESSAGE_BLOCK_LENGTH);
							}

							byte[] lastBlock= new byte[lastBlockLen];
							System.arraycopy(data, i*MESSAGE_BLOCK_LENGTH, lastBlock, 0, lastBlockLen );
							byte [] paddedLastBlockResData =sockSJY42.SSF33Cipher(mode, keyValue, lastBlock);
							System.arraycopy(paddedLastBlockResData, 0, res, i*MESSAGE_BLOCK_LENGTH, lastBlockLen);
						}else
							res=sockSJY42.SSF33Cipher(mode, keyValue, data);
					}
				}
			} catch (Exception ex) {

				// Every failure inside the SSF33 branch, including the EMExceptions thrown above,
				// is replaced by one EM_SYMMETRIC_RUN_FAIL for SSF33.
				ex.printStackTrace();
				throw ErrorCode.EM_SYMMETRIC_RUN_FAIL.toEmException("SSF33");
			}
		}else {
			// 当前对称加密运算不是SSF33加密
			byte[] ivParam = initParams.getCbcIV();
			// Other algorithms use the CBC IV from the init parameters when one is set, and the
			// inherited iv otherwise.
			return EngineHelper.symmetric(mode, key, data, algoId, ivParam==null?iv:ivParam);
		}


		return res;

	}
	/**
	 * 使用指定的对称密钥进行加密运算。
	 * @param key 密钥
	 * @param data 待运算的数据
	 * @param algoId 加密算法标识(如DESede/ECB/NoPadding)
	 * @return byte[] 加密后的数据
	 * @throws EMException
	 */
	public synchronized byte[] symmetricEnc(SecretKey key, byte[] data, String algoId) throws EMException {

		try {
			// The four public symmetric methods are synchronized on the engine, so calls made
			// through them reach the device one at a time.
			return symmetric(Cipher.ENCRYPT_MODE, key, data, algoId);
		} catch (EMException ex) {
			throw ex;
		}
	}

	/**
	 * 使用指定的对称密钥值对数据进行加密运算。
	 * @param keyValue 密钥Value
	 * @param data 待运算的数据
	 * @param algoId 加密算法标识(如DESede/ECB/NoPadding)
	 * @return byte[] 加密后的数据
	 * @throws EMException
	 */
	public synchronized byte[] symmetricEnc(byte[] keyValue, byte[] data, String algoId) throws EMException {

		SecretKey mKey;

		// With an SSF33 name the raw bytes are used directly as the device key reference and
		// nothing is imported. Other names import through importSymmetricKeyStoreInEm, which
		// returns null when the import fails.
		if (algoId.startsWith("SSF33")) {
			mKey = new EMSecretKey(keyValue);
		} else {
			mKey = importSymmetricKeyStoreInEm(keyValue, algoId);
		}
		try{
			return symmetric(Cipher.ENCRYPT_MODE, mKey,
					data, algoId);
		}catch(Exception ex){
			// Any failure is rewrapped with only its message and code 0.
			throw new EMException(ex.getMessage(),0);
		}
	}


	/**
	 * 使用指定的对称密钥对数据进行解密运算。
	 * @param key 密钥
	 * @param data 待运算的密文
	 * @param algoId 解密算法标识(如DESede/ECB/NoPadding)
	 * @return byte[] 解密后的数据
	 * @throws EMException
	 */
	public synchronized byte[] symmetricDec(SecretKey key, byte[] data, String algoId) throws EMException {
		// Unlike the byte-array overload, this one lets EMExceptions from symmetric propagate
		// unchanged.
		return symmetric(Cipher.DECRYPT_MODE, key, data, algoId);
	}

	/**
	 * 使用指定的对称密钥值对数据进行解密运算。
	 * @param keyValue 密钥Value
	 * @param data 待运算的密文
	 * @param algoId 解密算法标识(如DESede/ECB/NoPadding)
	 * @return byte[] 解密后的数据
	 * @throws EMException
	 */
	public synchronized byte[] symmetricDec(byte[] keyValue, byte[] data, String algoId) throws EMException {
		SecretKey mKey;
		if (algoId.startsWith("SSF33")) {
			mKey = new EMSecretKey(keyValue);
		} else {
			mKey = importSymmetricKeyStoreInEm(keyValue, algoId);
		}

		try{
			return symmetric(Cipher.DECRYPT_MODE, mKey,
					data, algoId);
		}catch(Exception ex){
			throw new EMException(ex.getMessage(),0);
		}
	}

	public byte[] genPKCS10Req(KeyPair m_keyPair, String DN, String sigAlgName) throws EMException{
		// Passes on to the two-argument form, which signs with SHA1withRSA.
		return genPKCS10Req(m_keyPair, DN);
	}
	/**
	 * 生成PKCS10格式的证书申请请求。
	 * @param m_keyPair
	 *            密钥对
	 * @param DN
	 *            待签名证书的DN
	 * @return byte[] 生成的PKCS10，解码公钥失败时返回null
	 */
	public byte[] genPKCS10Req(KeyPair m_keyPair, String DN) throws EMException {
		byte[] result = null;
		// The request info is filled first, with the subject cleared and rebuilt from the DN and
		// the public key copied from its X.509 encoding, because the signature covers its
		// encoding. sign then chooses device or software by key type, and the algorithm identifier
		// is set to sha1WithRSAEncryption with NULL parameters. A DecodeException leaves the
		// result null, and an EncodeException becomes EM_UNKNOWN_ERROR.
		CertificationRequest pkcs10 = new CertificationRequest();
		try {
			pkcs10.getAttributes().clearComponents();
			pkcs10.getSubject().clearComponents();
			pkcs10.getSubject().addRDNs(DN);

			SubjectPublicKeyInfo pubKeyInfo = new SubjectPublicKeyInfo(
					"pubKey");
			pubKeyInfo.decode(m_keyPair.getPublic().getEncoded());
			pkcs10.getSubjectPublicKeyInfo().copy(pubKeyInfo);

			byte[] sig = sign(m_keyPair.getPrivate(), pkcs10.getCertificationRequestInfo().encode());

			pkcs10.getSignature().setValue(sig);
			pkcs10.getSignatureAlgorithm().getAlgorithm().copy(
					Identifiers.sha1WithRSAEncryption);
			pkcs10.getSignatureAlgorithm().addComponent(new Null());
			result = pkcs10.encode();
		} catch (DecodeException ex) {
			ex.printStackTrace();
		} catch (EncodeException ex) {
			ex.printStackTrace();
			throw ErrorCode.EM_UNKNOWN_ERROR
					.toEmException("在生成PKCS10请求过程中进行encode失败");
		}

		return result;
	}

	protected byte[] keyCipher(int cipherMode, Key pk, byte[] data) {
		byte[] result = null;
		try {
			// A fresh SecureRandom is passed each call; any exception is printed and null is
			// returned.
			RSACipher cipher = new RSACipher();
			SecureRandom secrand = new SecureRandom();
			cipher.engineInit(cipherMode, pk, secrand);
			result = cipher.engineDoFinal(data, 0, data.length);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}	
	
	/**
	 * Identifies this engine as the socket variant of the SJY42 device.
	 */
	public EngineType getType() {
		return EngineType.SJY42SOCKET;
	}

	public String getEngineDesc() {
		return "江南计算所SJY42加密机";
	}

	public byte[] pubDec(byte[] pubkey, byte[] encryptedData)
			throws EMException {
		byte[] result = null;
		try {
			// The key must be an X.509 SubjectPublicKeyInfo encoding; if parsing or decryption
			// throws, null is returned.
			X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(pubkey);
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			PublicKey pk = keyFactory.generatePublic(pubKeySpec);

			return pubDec(pk, encryptedData);
		} catch (Exception ex) {
			ex.printStackTrace();
			return result;
		}
	}

	public byte[] pubDec(PublicKey pkey, byte[] encryptedData)
			throws EMException {
		// Decrypts with the public key through keyCipher, so a failure yields null.
		return keyCipher(Cipher.DECRYPT_MODE, pkey, encryptedData);
	}

	/**
	 * 使用私钥对数据进行运算。
	 * 加密机中的密钥由加密机运算，否则在本地做SHA1WithRSA签名。
	 *
	 * @param prikey
	 *            PKCS8编码的RSA私钥
	 * @param plainData
	 *            待运算的数据
	 *
	 * @return byte[] 运算结果。如果运算失败，则返回null;
	 * @throws EMException
	 */

	public byte[] priEnc(byte[]prikey, byte[] plainData) throws EMException {
		byte[] result = null;
		try {
			// The key must be PKCS#8 encoded; any exception here, including one from the inner
			// priEnc, is rewrapped with its message.
			PKCS8EncodedKeySpec keyspec = new PKCS8EncodedKeySpec(prikey);
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			PrivateKey pk =keyFactory.generatePrivate(keyspec);
			result=priEnc(pk, plainData);
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new EMException("私钥加密失败: " + ex.getMessage(), ex);
		}
		return result;
	}
	public byte[] priEnc(PrivateKey prikey, byte[]plainData) throws EMException {
		byte[] result = null;


		// Device keys sign plainData exactly as given, with no hashing or padding added, unlike
		// sign. A null or failed device reply raises EM_SIGN_FAIL.
		if(prikey instanceof EMRSAPrivateKey){
			EMRSAPrivateKey key=(EMRSAPrivateKey)prikey;
			try{
				byte[] priKeyHandle=key.getKeyId();
				result=sockSJY42.Sign(priKeyHandle, plainData);
			}catch(Exception e){
				e.printStackTrace();
			}
			if(result==null){
				throw ErrorCode.EM_SIGN_FAIL.toEmException();
			}
			return result;
		}else{
			try{
				// Software keys are hashed and signed with SHA1WithRSASignature; on failure the
				// stack trace is printed and null is returned.
				RSASignature signer = new SHA1WithRSASignature();


				signer.engineInitSign(prikey);

				signer.engineUpdate(plainData, 0, plainData.length);
				result = signer.engineSign();
			}catch(Exception ex){
				ex.printStackTrace();
			}

			return result;
		}
	}

	@Override
	public KeyPair genKeyPair(KeyType type) throws EMException {
		// Only RSA_1024 is supported, matching enumKeyType; any other type raises
		// EM_NO_SUCH_KEYTYPE with the type's description.
		if(type == KeyType.RSA_1024){
			return genKeyPair();
		}else throw ErrorCode.EM_NO_SUCH_KEYTYPE.toEmException(type.getDesc());
	}

	@Override
	public KeyType[] enumKeyType() {
		return new KeyType[] { KeyType.RSA_1024 };
	}

	@Override
	public KeyPair[] getAllKeyPairStoreInEm(KeyType type) throws EMException {
		if(type == KeyType.RSA_1024){
			// Passes to the inherited no-argument form only for RSA_1024.
			return getAllKeyPairStoreInEm();
		}else throw ErrorCode.EM_NO_SUCH_KEYTYPE.toEmException(type.getDesc());
	}
	/**
	 * Tells shared code that this engine reaches the device through a socket.
	 */
	protected SJY42HemType getHemType() {
		return SJY42HemType.SJY42Socket;
	}

}
