/*
 * Drives a hardware crypto device through an FmBaseApi handle and builds key generation, random
 * bytes, hashing and symmetric ciphers on top of it. The api field is the shared device handle, so
 * initializeImpl must run before genKeyPair, getRandom, genSymmetricKey or any non-SM4 cipher
 * call. Encryption and decryption both funnel into symmetric, which parses the algorithm string,
 * resolves a CBC IV from initParams, pads or checks block size, then runs SM4 in software and the
 * other ciphers on the device. The key-transport methods draw random key bytes, wrap them with
 * pubEnc or unwrap them with priDec, and return EMSecretKey objects built by
 * importSymmetricKeyStoreInEm.
 */
package koal.common.emengine.impl;

import com.brasalor.FMException;
import com.brasalor.FmBaseApi;
import kl.security.provider.PKCS5Padding;

import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;

import koal.common.emengine.EMECPrivateKey;
import koal.common.emengine.EMException;
import koal.common.emengine.EMRSAPrivateKey;
import koal.common.emengine.EMSecretKey;
import koal.common.emengine.EMUtils;
import koal.common.emengine.EncryptSecretKey;
import koal.common.emengine.ErrorCode;
import koal.common.emengine.HashAlgo;
import koal.common.emengine.InitParams;
import koal.common.emengine.KeyType;
import koal.common.emengine.Sm4SecretKey;
import koal.common.emengine.SymmAlgo;
import koal.common.emengine.constant.PaddingMode;
import koal.common.emengine.constant.SymEncryptMode;
import koal.common.emengine.impl.sjj1115.NakedFishManSm2KeyPair;
import koal.common.emengine.impl.sjj1115.RSAConvert;
import koal.common.emengine.util.Base64;
import koal.common.emengine.util.IntByteArrayTrans;
import kl.security.ec.KoalEcPublicKey;
import kl.crypto.gb.Sm2DSASigner;
import kl.crypto.gb.sm3.Sm3DigestHS;
import kl.crypto.gb.sm4.Sm4;

import org.apache.commons.lang3.StringUtils;

public abstract class SJJ1115Engine extends BaseEngineImpl{
	static final long serialVersionUID = 1490965103009219000L;
	
	/**
	 * Byte sizes of the public and private buffers handed to FM_CPC_GenRSAKeypair; RSAConvert
	 * parses buffers of exactly this layout, so both sides must agree.
	 */
	protected static final int PUB = 516;
    protected static final int PRI = 1412;
    protected static final int keypairnum = 10;
    
    /**
     * Buffer sizes for the elliptic-curve pair from FM_CPC_GenECCKeypair, later passed as a whole
     * to NakedFishManSm2KeyPair.
     */
    public static final int eccPubSize = 68;
    public static final int eccPriSize = 36;
    protected static final int eccCipherSize = 132;
    
	/**
	 * Null until initializeImpl opens the device; every device call in this class goes through it.
	 */
	protected FmBaseApi api;	
	
	/**
	 * Any earlier handle is closed and dropped first, so calling this again replaces the session
	 * instead of opening a second one. A blank password stops here. Without a config file path,
	 * the single IP from initParams becomes the server list, passed with the constant 5.
	 * SetConfigFile runs in both cases, with null on the IP route. An FMException from opening is
	 * printed and rethrown as EM_OPEN_ERROR.
	 */
	@Override
	protected void initializeImpl(InitParams initParams) throws Exception {
		String strCfg = "";
    	String EMPass = "";
    	String[] IPList = new String[1];
    	if(this.api!=null)
    	{
    		this.api.FM_CPC_CloseDevice();
    		this.api = null;
    	}
    	this.api = new FmBaseApi();
    	if(this.api == null) {
		    throw ErrorCode.KM_NO_MEM.toEmException();
    	}
    	EMPass = initParams.getEMPasswd ();
    	if (StringUtils.isBlank(EMPass)) {
    		throw new Exception("请设置加密机登录密码");
		}
    	strCfg = initParams.getEMConfigFile();
    	if (strCfg == null) {
    		IPList [0] =initParams.getEMIp();
    		// An empty IP string is rejected with KM_NOT_IP before any server list is set.
    		if(IPList [0].length() <=0)
    		{
    		    throw ErrorCode.KM_NOT_IP.toEmException();
    		}
    		this.api.SetServerIPList(IPList,5);
    	}
    	this.api.SetConfigFile(strCfg);
    	try{
    		this.api.FM_CPC_OpenDevice(EMPass.getBytes());
    	} catch(FMException e){
    		e.printStackTrace();
    		throw ErrorCode.EM_OPEN_ERROR.toEmException();
    	}
	}

	
	/**
	 * Generates the pair on the device and converts the raw output buffers into JCA keys; a null
	 * type gives EM_PARAM_NULL and any type other than the two RSA sizes or KT_NID_GB256 gives
	 * EM_NO_SUCH_KEYTYPE.
	 */
	@Override
	public KeyPair genKeyPair(KeyType type)throws EMException {
		if (type == null)
			throw ErrorCode.EM_PARAM_NULL.toEmException();
		KeyPair kp = null;
		int rv = 0;
		int[] keynum = new int[1];
		// Passed as a one-element array, the usual form for a value a native call may write back;
		// this code only presets it.
		keynum[0] = 0x1FFFFFF;
		switch(type.getId()){
			case KeyType.KT_RSA_1024:
			case KeyType.KT_RSA_2048:
				byte[] Pub = new byte[PUB];
				// Bytes 260 to 263 of the public buffer are preset before generation, and
				// RSAConvert later reads this same buffer.
				Pub[260] = 1;
				Pub[261] = 0;
				Pub[262] = 1;
				Pub[263] = 0;
				byte[] Pri = new byte[PRI];
				// A nonzero return code becomes EM_RETURN_ERROR with the code appended after a
				// colon.
				rv = this.api.FM_CPC_GenRSAKeypair(type.bitLength(), keynum, Pub, Pri);
				if(rv!=0)
					throw ErrorCode.EM_RETURN_ERROR.toEmException(":"+rv);
				PublicKey TmpPub = RSAConvert.CovertByteToPublic(Pub);
				PrivateKey TmpPri = RSAConvert.convertByteToPrivate(Pri);
				kp = new KeyPair(TmpPub, TmpPri);
				break;
			case KeyType.KT_NID_GB256:
				byte[] EcPub = new byte[eccPubSize];
				byte[] ECPri = new byte[eccPriSize];
				rv = this.api.FM_CPC_GenECCKeypair(5, keynum, EcPub, ECPri);
				if(rv!=0)
					throw ErrorCode.EM_RETURN_ERROR.toEmException(":"+rv);
				NakedFishManSm2KeyPair nkp = new NakedFishManSm2KeyPair(EcPub, ECPri);
				kp = nkp.toKeyPair();
				break;
			default:
				throw ErrorCode.EM_NO_SUCH_KEYTYPE.toEmException();			
		}
		return kp;
	}
	

	@Override
	public byte[] getRandom(int rndLength) throws EMException {
		int rv = 0;
		byte[] rand = null;
		if(rndLength>0) {
			rand = new byte[rndLength];
			rv = this.api.FM_CPC_GenRandom(rndLength, rand);
			if(rv!=0) {
				throw ErrorCode.KM_EM_Rand_ERROR.toEmException();
			}
		}
		return rand;
	}
	
	
	@Override
	public void getRandom(byte[] buffer) throws EMException {
		int rv = 0;
		if(buffer==null) {
			throw ErrorCode.KM_EM_PARM_ERROR.toEmException();
		}
		rv = this.api.FM_CPC_GenRandom(buffer.length, buffer);
		if(rv!=0) {
			throw ErrorCode.KM_EM_Rand_ERROR.toEmException();
		}
	}
	

	/**
	 * Trims a device output buffer to the length the device reported. For example, a 32-byte
	 * buffer with bytesLength 16 yields a new 16-byte copy of its first half, while a matching
	 * length returns the same array uncopied.
	 */
	protected byte[] getResult(byte[] bytesReturn, int bytesLength) throws EMException{
		if (bytesReturn == null)
			throw ErrorCode.EM_PARAM_NULL.toEmException();
		if(bytesReturn.length==bytesLength)
			return bytesReturn;
		byte[] temp = new byte[bytesLength];
		System.arraycopy(bytesReturn, 0, temp, 0, bytesLength);
		return temp;
	}
	
	/**
	 * The four raw private-encrypt and public-decrypt variants always throw
	 * EM_NOT_SUPPORTED_FUNCTION in this engine.
	 */
	public byte[] priEnc(byte[] prvKey, byte[] plainData) throws EMException {
		throw ErrorCode.EM_NOT_SUPPORTED_FUNCTION.toEmException();
	}

	public byte[] priEnc(PrivateKey prvKey, byte[] plainData)
			throws EMException {
		throw ErrorCode.EM_NOT_SUPPORTED_FUNCTION.toEmException();
	}

	public byte[] pubDec(byte[] pubKey, byte[] encryptedData)
			throws EMException {
		throw ErrorCode.EM_NOT_SUPPORTED_FUNCTION.toEmException();
	}

	public byte[] pubDec(PublicKey pubKey, byte[] encryptedData)
			throws EMException {
		throw ErrorCode.EM_NOT_SUPPORTED_FUNCTION.toEmException();
	}

	/**
	 * MD5, SHA-256 and SHA-512 come from MessageDigest, and any algorithm not listed falls through
	 * to SHA-1. SM3 without a public key is a plain digest; with one it goes through sm3WithID
	 * using the user ID from initParams, failing with EM_LACK_SM3_HASH_ID when none is set.
	 */
	protected byte[] hash(HashAlgo hashAlgo, byte[] data, KoalEcPublicKey publicKey) throws EMException {
		try {
			MessageDigest md = null;
			switch (hashAlgo) {
				case MD5:
					md = MessageDigest.getInstance("MD5");
					md.update(data);
					return md.digest();
				case SHA256:
					md = MessageDigest.getInstance("SHA-256");
					md.update(data);
					return md.digest();
				case SHA512:
					md = MessageDigest.getInstance("SHA-512");
					md.update(data);
					return md.digest();
				case SM3:
					if (publicKey == null) {
						Sm3DigestHS sm3 = new Sm3DigestHS();
						sm3.init();
						sm3.update(data);
						return sm3.dofinal();
					} else {
						byte[] ID = initParams.getSm3_UID();
						if (ID == null)
							throw ErrorCode.EM_LACK_SM3_HASH_ID.toEmException();
						Sm2DSASigner digest = new Sm2DSASigner();
						return digest.sm3WithID(publicKey, data, ID);
					}
				default:
					md = MessageDigest.getInstance("SHA-1");
					md.update(data);
					return md.digest();
			}
		} catch (NoSuchAlgorithmException e) {
			throw ErrorCode.EM_NO_SUCH_ALGO.toEmException();
		}
	}

	
	/**
	 * Rejects data that is not a whole number of blocks: 30 bytes with BlockSize 16 leaves
	 * remainder 14 and throws KE_EM_UNREC_BLOCK, while 32 bytes or an empty array pass.
	 */
	protected void CheckBlockNSize(byte[] data, int BlockSize) throws EMException {
		int i = data.length%BlockSize;		
		if(i>0)
			throw ErrorCode.KE_EM_UNREC_BLOCK.toEmException();
	}
	
	/**
	 * Pads with the library's PKCS5Padding for the given block size and maps its
	 * IllegalBlockSizeException to EM_PADDING_ERROR.
	 */
	protected byte[] doPadding(byte[] data, int BlockSize) throws EMException {
		PKCS5Padding padding = new PKCS5Padding();
		try {
			return padding.encode(data, BlockSize);
		} catch (IllegalBlockSizeException e) {
			throw ErrorCode.EM_PADDING_ERROR.toEmException();
		}
	}

	@Override
	public byte[] symmetricEnc(SecretKey key, byte[] data, String algoId)
			throws EMException {
		// The key must be an EMSecretKey, since the cast throws ClassCastException for any other
		// class; its encoded bytes serve as the raw key value.
		EMSecretKey symKey = (EMSecretKey) key;
		byte[] keyValue = symKey.getEncoded();
		return symmetricEnc(keyValue, data, algoId);
	}


	@Override
	public byte[] symmetricEnc(byte[] keyValue, byte[] data, String algoId)
			throws EMException {
		// Mode 1 selects encryption and 2 decryption inside symmetric.
		return symmetric(1, keyValue, data, algoId);
	};
	
	@Override
	public byte[] symmetricDec(SecretKey key, byte[] data, String algoId)
			throws EMException {
		EMSecretKey symKey = (EMSecretKey) key;
		byte[] keyValue = symKey.getEncoded();
		return symmetricDec(keyValue, data, algoId);
	}

	
	@Override
	public byte[] symmetricDec(byte[] keyValue, byte[] data, String algoId)
			throws EMException {
		return symmetric(2, keyValue, data, algoId);
	};
	
	/**
	 * algoId must contain at least two '/' separators, so with zero or one the call throws
	 * KE_EM_FORMAT_ERROR; algorithm, block mode and padding are each parsed from the same string.
	 */
	public byte[] symmetric(int symMode, byte[] keyValue, byte[] data,
			String algoId) throws EMException {
		if (data == null || keyValue == null ||algoId.indexOf("/") == algoId.lastIndexOf("/"))
			throw ErrorCode.KE_EM_FORMAT_ERROR.toEmException();
		SymmAlgo algo = SymmAlgo.algoNameOf(algoId);
		SymEncryptMode seMode = SymEncryptMode.modeNameOf(algoId);
		PaddingMode paddingMode = PaddingMode.modeNameOf(algoId);
		
		int imode = 0;
		byte[] IV = null;
		// ECB sends device mode 0 with no IV; every other mode sends mode 1 and requires a CBC IV
		// from initParams.
		switch(seMode){
			case ECB:
				imode = 0;
				break;
			default:
				imode = 1;
				if (initParams == null)
					throw ErrorCode.KE_EM_NOT_IV.toEmException();
				if (initParams != null) {
					byte[] tmpIV = initParams.getCbcIV();
					// The 16-byte-block algorithms accept an 8-byte IV doubled into 16 (bytes 0 to
					// 7 repeated at 8 to 15) or a 16-byte IV as is; the rest take the first 8
					// bytes of a 16-byte IV or an 8-byte IV as is. Any other length throws
					// EM_CBC_NOT_OR_BAD_IV.
					switch(algo){
					case SSF33:
					case AES:
					case SCB2:
					case SM1:
					case SM4:
						if(tmpIV.length==8){
							byte[] tmp = new byte[16];
							System.arraycopy(tmpIV, 0, tmp, 0, 8);
							System.arraycopy(tmpIV, 0, tmp, 8, 8);
							IV = tmp;
						} else if(tmpIV.length==16){
							IV = tmpIV;
						} else{
							throw ErrorCode.EM_CBC_NOT_OR_BAD_IV.toEmException();
						}
						break;
					default:
						if(tmpIV.length==16){
							byte[] tmp = new byte[8];
							System.arraycopy(tmpIV, 0, tmp, 0, 8);
							IV = tmp;
						} else if(tmpIV.length==8){
							IV = tmpIV;
						}  else{
							throw ErrorCode.EM_CBC_NOT_OR_BAD_IV.toEmException();
						}
				}
					break;
				}
				if (IV == null)
					throw ErrorCode.EM_CBC_NOT_OR_BAD_IV.toEmException();
		}	
		// Stays 0 for ECB, where IV is null.
		int IVLength = 0;
		if( IV != null )
			IVLength = IV.length;
		
		byte[] TmpIn = null;
		// Only encryption pads: PKCS5Padding pads to 16 or 8 bytes by algorithm group, while any
		// other padding requires whole blocks and copies the input unchanged. Decryption copies
		// the ciphertext and strips padding after the cipher runs.
		if(symMode== 1){
			switch(paddingMode){
			case PKCS5Padding:
				switch(algo){
					case SSF33:
					case AES:
					case SCB2:
					case SM1:	
					case SM4:
						TmpIn = doPadding(data, 16);
						break;
					default:
						TmpIn = doPadding(data, 8);
						break;
				}
				break;
			default:
				switch(algo){
					case SSF33:
					case AES:
					case SCB2:
					case SM1:	
					case SM4:
						CheckBlockNSize(data, 16);
						break;
					default:
						CheckBlockNSize(data, 8);	
						break;
				}
				TmpIn = new byte[data.length];
				System.arraycopy(data, 0, TmpIn, 0, data.length);
				break;
			}
		} else{
			TmpIn = new byte[data.length];
			System.arraycopy(data, 0, TmpIn, 0, data.length);
		}
		
		// Maps the algorithm to the numeric code passed to the device. SM4 is handled in software
		// and returns from inside this switch, so it never reaches the device call below. SSF33
		// passes the IV and padding steps but has no case here, so it reaches EM_NO_SUCH_ALGO.
		int Alg = 0;
		switch(algo){
			case AES:
				Alg = 4;
				break;
			case DES:
				Alg = 5;
				break;
			case SM1:
			case SCB2:
				Alg = 2;
				break;
			case SM4:{
				boolean doEncrypt = true;
				switch(symMode) {
				case 2:
					doEncrypt = false;
					break;
				default:
					doEncrypt = true;
				}
				Sm4 sm4 = new Sm4();
				byte[] result = null;
				// A null IV here can only mean ECB, since every other mode either set an IV or
				// threw.
				if(IV == null){
					result = sm4.sm4Ecb(keyValue, TmpIn, doEncrypt);
				} else {
					result = sm4.sm4Cbc(keyValue, TmpIn, IV, doEncrypt);
				}
				// After SM4 decryption, PKCS5 padding is removed and a BadPaddingException becomes
				// EM_PADDING_ERROR; other padding modes return the raw result.
				if(symMode == 2)
				{
					switch(paddingMode){
					case PKCS5Padding:
						PKCS5Padding padding = new PKCS5Padding();
						try {
							return padding.decode(result);
						} catch (BadPaddingException e) {
							throw ErrorCode.EM_PADDING_ERROR.toEmException();
						}
					default:
						return result;				
					}
				}
				return result;
			}
			case DESEDE:
			case TRIPLEDES:
				Alg = 3;
				break;
			default:	
				throw ErrorCode.EM_NO_SUCH_ALGO.toEmException();			
		}
		
		int rv = 0;
		// Out is sized to the input, and OutLen carries that capacity in; getResult then trims Out
		// to whatever length OutLen holds after the call.
		byte[] Out = new byte[TmpIn.length];
		int[] OutLen = new int[1];
		OutLen[0] = Out.length;
		byte[] seckey = keyValue;
		if(symMode == 1){
			// The leading constant is passed unchanged to both device calls; any nonzero code
			// becomes EM_SYMMETRIC_RUN_FAIL.
			rv = this.api.FM_CPC_Encrypt(0x2FFFFFF, Alg, imode, TmpIn, TmpIn.length, Out, OutLen, seckey,seckey.length, IV, IVLength);
			if(rv!=0) {
				throw ErrorCode.EM_SYMMETRIC_RUN_FAIL.toEmException();
			}
			return getResult(Out,OutLen[0]);
		} else{
			// In this branch data and TmpIn hold the same bytes, so passing data sends the
			// ciphertext as given.
			rv = this.api.FM_CPC_Decrypt(0x2FFFFFF, Alg, imode, data, data.length, Out, OutLen, seckey,seckey.length, IV, IVLength);
			if(rv!=0) {
				throw ErrorCode.EM_SYMMETRIC_RUN_FAIL.toEmException();
			}
			byte[] tmp = getResult(Out,OutLen[0]);
			switch(paddingMode){
			case PKCS5Padding:
				PKCS5Padding padding = new PKCS5Padding();
				try {
					return padding.decode(tmp);
				} catch (BadPaddingException e) {
					throw ErrorCode.EM_PADDING_ERROR.toEmException();
				}
			default:
				return tmp;			
			}			
		}
	}

	/**
	 * Draws key bytes from the device: 16 for the 16-byte-block group, 24 for DESEDE and 8
	 * otherwise. SSF33 and SM1 become EMSecretKey, SM4 becomes Sm4SecretKey, and DES and DESEDE go
	 * through SecretKeyFactory. AES, SCB2 and any other algorithm throw EM_NO_SUCH_ALGO after the
	 * bytes are drawn, and a factory failure is printed and ends in EM_UNKNOWN_ERROR.
	 */
	@Override
	public SecretKey genSymmetricKey(String algoId) throws EMException {
		SymmAlgo algo = SymmAlgo.algoNameOf(algoId);
		byte[] key = null;
		
		switch(algo){
		case SSF33:
		case AES:
		case SCB2:
		case SM1:	
		case SM4:
			key = getRandom(16);
			break;
		case DESEDE:
			key = getRandom(24);
			break;
		default:
			key = getRandom(8);
			break;
		}
		switch(algo) {
		case SSF33:
		case SM1:
			return new EMSecretKey(key);
		case SM4:
			return new Sm4SecretKey(key);
		case DES:
			try {
				SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(
						algo.toString());
				DESKeySpec ks = new DESKeySpec(key);
				return keyFactory.generateSecret(ks);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
			
		case DESEDE:
			try {
				SecretKeyFactory keyFactoryDesede = SecretKeyFactory
						.getInstance(algo.toString());
				DESedeKeySpec ksDesede = new DESedeKeySpec(key);
				return keyFactoryDesede.generateSecret(ksDesede);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			throw ErrorCode.EM_NO_SUCH_ALGO.toEmException();			
		}
		throw ErrorCode.EM_UNKNOWN_ERROR.toEmException();
	}
	

	/**
	 * All three key-store methods here always throw EM_NOT_SUPPORTED_FUNCTION.
	 */
	@Override
	public SecretKey[] getAllSymmetricKeyStoreInEm() throws EMException
	{
		throw ErrorCode.EM_NOT_SUPPORTED_FUNCTION.toEmException();
	}
	

	@Override
	public void delAllSymmetricKeyStoreInEm() throws EMException
	{
		throw ErrorCode.EM_NOT_SUPPORTED_FUNCTION.toEmException();
	}
	
	
	@Override
	public void delSymmetricKeyStoreInEm(SecretKey key) throws  EMException
	{
		throw ErrorCode.EM_NOT_SUPPORTED_FUNCTION.toEmException();
	}
	
	
	/**
	 * Builds an EMSecretKey from keydata without calling the device; the Generate and Import
	 * methods below get their handles through here.
	 */
	@Override
	public SecretKey importSymmetricKeyStoreInEm(byte[] keydata, String algoId)
			throws EMException {
		return new EMSecretKey(keydata);
	}

	
	/**
	 * Creates a random 16-byte main key, picks one stored key pair at random and encrypts the key
	 * with its public key. The result is returned Base64-encoded, with the lowercase key id of
	 * that public key as alias. An empty store raises EM_KEY_PAIR_NOT_FOUND.
	 */
	@Override
	public EncryptSecretKey exportMainKey() throws EMException
	{
		byte[] m_mainKeyValue = new byte[16];
		new SecureRandom().nextBytes(m_mainKeyValue);
		KeyPair[] kps = getAllValidKeyPairStoreInEm();
		if (kps.length == 0) {
			throw ErrorCode.EM_KEY_PAIR_NOT_FOUND.toEmException();
		}
		Random rnd = new Random();
		int iRndnum = rnd.nextInt(kps.length);
		KeyPair kp = kps[iRndnum];
		PublicKey pk = kp.getPublic();
		String alias = EMUtils.makeKeyId(pk).toLowerCase();
		byte[] encryptedMainKey = pubEnc(pk,m_mainKeyValue);
		int prvKeyHandle = 0;
		// Any private key that is not an EMRSAPrivateKey is cast to EMECPrivateKey.
		if(kp.getPrivate() instanceof EMRSAPrivateKey){
			prvKeyHandle = IntByteArrayTrans.byteArrayToInt(((EMRSAPrivateKey)kp.getPrivate()).getKeyId());
		} else{
			prvKeyHandle = IntByteArrayTrans.byteArrayToInt(((EMECPrivateKey)kp.getPrivate()).getKeyId());			
		}
		// The cast keeps only the lowest 8 bits of the handle, so handle 3 becomes the single byte
		// 0x03 and handle 259 also becomes 0x03 before Base64 encoding.
		byte[] refPrvKey = { (byte) prvKeyHandle };
		String refValue = new String(Base64.encode(refPrvKey));
		return new EncryptSecretKey(new String(Base64.encode(encryptedMainKey)), alias, refValue);
	}
	
	
	/**
	 * Only ciphertexts of at least 32 bytes after Base64 decoding are accepted. The key pair is
	 * found by the alias bytes and its private key decrypts the main key; a lookup miss and a
	 * decryption failure both surface as EM_UNKNOWN_ERROR with a message.
	 */
	@Override
	public SecretKey importMainKey(String keydata, String algo, String refValue, String pubkeyAlias)
			throws EMException {
		byte[] encryptKeyValue = Base64.decode(keydata.getBytes());
		if(encryptKeyValue.length>=32)
		{
			String realalias = pubkeyAlias;
			KeyPair kp = getKeyPair(realalias.getBytes());
			if (kp == null)
				throw ErrorCode.EM_UNKNOWN_ERROR.toEmException(":无法找到加密机中解密主密钥的对应密钥");
			byte[] plainMainKey = null;
			try {
				plainMainKey = priDec(kp.getPrivate(), encryptKeyValue);
			} catch (Exception ex) {
				throw ErrorCode.EM_UNKNOWN_ERROR.toEmException(":解密主密钥失败REFVALUE错误");
			}
			return new EMSecretKey(plainMainKey);
		} else {
			throw ErrorCode.EM_UNKNOWN_ERROR.toEmException(":不支持的主密钥导入方法");
		}
	}
	
	
	/**
	 * Signs a fixed test message with the private key and verifies it with the public key; any
	 * EMException counts as a mismatch, so false can mean either a wrong pair or a failed call.
	 */
	@Override
	public boolean checkPair(PublicKey pubkey, PrivateKey prvKey) {
		boolean ret = false;
		try {
			byte[] sig = this.sign(prvKey, "pairtest".getBytes());
			ret = this.verify(pubkey, "pairtest".getBytes(), sig);
		} catch (EMException e) {
			ret = false;
		}
		return ret;
	}
	
	
	/**
	 * Generates bytesLen random bytes locally, encrypts them with the public key of the pair at
	 * keyIndex, and returns the import handle together with that ciphertext.
	 */
	@Override
	public EMSecretKey GenerateKeyWithIPK(int keyIndex, int bytesLen)
			throws EMException {
		byte[] m_mainKeyValue = new byte[bytesLen];
		new SecureRandom().nextBytes(m_mainKeyValue);
		KeyPair kp = getKeyPair(keyIndex);
		byte[] encryptedMainKey = pubEnc(kp.getPublic(), m_mainKeyValue);
		byte[] handle = null;
		try {
			handle =  importSymmetricKeyStoreInEm(m_mainKeyValue, "SM1").getEncoded();
		} catch (Exception e) {
			throw new EMException(e);
		}
		return new EMSecretKey(handle, encryptedMainKey);
	}
	
	
	/**
	 * Decrypts the content with the private key at keyIndex and imports the plain bytes, keeping
	 * the original ciphertext alongside the handle.
	 */
	@Override
	public EMSecretKey ImportKeyWithISK(int keyIndex, byte[] encryptedContent)
			throws EMException {
		KeyPair kp = getKeyPair(keyIndex);
		byte[] plainKey = priDec(kp.getPrivate(), encryptedContent);
		byte[] handle = null;
		try {
			handle =  importSymmetricKeyStoreInEm(plainKey, "SM1").getEncoded();
		} catch (Exception e) {
			throw new EMException(e);
		}
		return new EMSecretKey(handle, encryptedContent);
	}
	
	
	/**
	 * Same as GenerateKeyWithIPK, except that the caller supplies the public key instead of a
	 * stored index.
	 */
	@Override
	public EMSecretKey GenerateKeyWithEPK(PublicKey pubKey, int bytesLen)
			throws EMException {
		byte[] m_mainKeyValue = new byte[bytesLen];
		new SecureRandom().nextBytes(m_mainKeyValue);
		byte[] encryptedMainKey = pubEnc(pubKey, m_mainKeyValue);
		byte[] handle = null;
		try {
			handle =  importSymmetricKeyStoreInEm(m_mainKeyValue, "SM1").getEncoded();
		} catch (Exception e) {
			throw new EMException(e);
		}
		return new EMSecretKey(handle, encryptedMainKey);
	}
	
	
	/**
	 * Unlike the public-key variants, returns the plain random bytes, rather than a ciphertext,
	 * alongside the handle.
	 */
	@Override
	public EMSecretKey GenerateKeyWithKEK(SymmAlgo algo, int keyIndex, int bytesLen)
			throws EMException {
		byte[] m_mainKeyValue = new byte[bytesLen];
		new SecureRandom().nextBytes(m_mainKeyValue);
		byte[] handle = null;
		try {
			handle =  importSymmetricKeyStoreInEm(m_mainKeyValue, "SM1").getEncoded();
		} catch (Exception e) {
			throw new EMException(e);
		}
		return new EMSecretKey(handle, m_mainKeyValue);
	}
	
	
	/**
	 * The content is imported exactly as given and also stored as the second argument of the
	 * returned key.
	 */
	@Override
	public EMSecretKey ImportKeyWithKEK(SymmAlgo algo, int keyIndex, byte[] encryptedContent)
			throws EMException {
		byte[] plainKey = encryptedContent;
		byte[] handle = null;
		try {
			handle =  importSymmetricKeyStoreInEm(plainKey, "SM1").getEncoded();
		} catch (Exception e) {
			throw new EMException(e);
		}
		return new EMSecretKey(handle, encryptedContent);
	}
}
