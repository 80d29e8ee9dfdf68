/*
 * Exports and imports a symmetric main key protected by a software RSA pair. Export makes a random
 * 16-byte key, encrypts it with a fresh 1024-bit public key, and wraps that pair's encoded private
 * key under a random DES key; the DES key and the ciphertext together form refValue. The public
 * export labels the result with the alias of a randomly chosen valid engine key pair, joined by
 * "||" to the software alias. Import checks that engine alias, then unwraps the private key from
 * refValue and decrypts the main key with it.
 */
package koal.common.emengine.impl;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import koal.common.emengine.EMException;
import koal.common.emengine.EMSecretKey;
import koal.common.emengine.EMUtils;
import koal.common.emengine.EncryptSecretKey;
import koal.common.emengine.Engine;
import koal.common.emengine.ErrorCode;
import koal.common.emengine.util.Base64;
import koal.common.emengine.util.EngineHelper;
import koal.common.emengine.util.RSAUtil;

public class SpecialShareFunction {
    
    /**
     * Shared by all callers. It is seeded once from the clock in the static block and used only to
     * pick key pairs.
     */
    static Random RAND = new Random();
    
	/**
	 * DES密钥长度，refValue 中前 8 字节为 DES 密钥，其后为密文
	 */
	static final int OFFSET = 8;
	static final String DES = "DES";
    
    static {
        RAND.setSeed(System.currentTimeMillis());
    }
	
	
	/**
	 * 
	 * 对称算法，对源数据进行加密或解密，返回处理后的数据。
	 * @param cipherMode
	 *            模式，加密使用ENCRYPT_MODE，解密使用DECRYPT_MODE
	 * @param src
	 *            源数据
	 * @param key
	 *            密钥
	 * 
	 * @return 对源数据进行加密或解密后得到的数据。
	 **/
	private static byte[] symmCipher(int cipherMode, byte[] src, byte[] key)
			throws Exception {
		// 生成一个可信任的随机数源
		SecureRandom sr = new SecureRandom();

		// 从原始密钥数据创建DESKeySpec对象
		DESKeySpec dks = new DESKeySpec(key);

		// 创建一个密钥工厂，然后用它把DESKeySpec转换成SecretKey
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(DES);
		// The DES key spec above uses the first 8 bytes of key and throws if fewer are given;
		// callers pass exactly OFFSET bytes.
		SecretKey securekey = keyFactory.generateSecret(dks);

		// Cipher对象实际完成加密或解密操作
		Cipher cipher = Cipher.getInstance(DES);

		// 用密钥初始化Cipher对象
		cipher.init(cipherMode, securekey, sr);

		// With the default provider, "DES" means ECB with PKCS5 padding, so the output grows to
		// the next multiple of 8 bytes when encrypting.
		return cipher.doFinal(src);
	}
	
 
    /**
     * 随机取一对已经有私钥的密钥对
     * @param engine
     * @return KeyPair
     */
    static KeyPair getRandIndexKeyPair(Engine engine) throws EMException {
        KeyPair[] keyPairs =  getAllValidKeyPairStoreInEm(engine);
       
        // nextInt throws IllegalArgumentException when no valid pair exists, since the bound is
        // then 0.
        int randIndex = RAND.nextInt(keyPairs.length);
        return keyPairs[randIndex];
    }
	
	
	/**
	 * 导出主密钥
	 * @return EncryptMainKey
	 * @throws EMException
	 */
	private static EncryptSecretKey exportMainKey() throws EMException {
		// 密钥材料使用安全随机数
		SecureRandom keyRand = new SecureRandom();
		byte[] symmKey = new byte[16];		// 对称密钥（主密钥）
		keyRand.nextBytes(symmKey);
		KeyPair kp = RSAUtil.genKeyPair(1024);	// 产生密钥对，用于对称密钥加密
		PublicKey pubKey = kp.getPublic();
		String alias = EMUtils.makeKeyId(pubKey).toLowerCase();	// 公钥别名
		byte[] refPrvKey = kp.getPrivate().getEncoded();	// 保护密钥私钥
		// The key is OFFSET bytes so it fills exactly the slot at the head of refValue that import
		// reads back.
		byte[] symKey = new byte[OFFSET];		// DES加密密钥，保护refPrvKey
		keyRand.nextBytes(symKey);
		try {
			byte[] encryptedMainKey = RSAUtil
					.keyCipher(Cipher.ENCRYPT_MODE, pubKey, symmKey);	// 使用公钥加密节点密钥成密文
			byte[] encryptRefPrvKey = symmCipher(Cipher.ENCRYPT_MODE, refPrvKey, symKey);
			// Bytes 0 to 7 hold symKey and the rest the DES ciphertext. E.g. a 634-byte private
			// key pads to 640, giving 648 bytes before Base64.
			byte[] shiftRefPrvKey = new byte[encryptRefPrvKey.length +OFFSET];
			System.arraycopy(symKey, 0, shiftRefPrvKey, 0, OFFSET);
			System.arraycopy(encryptRefPrvKey , 0, shiftRefPrvKey, OFFSET, encryptRefPrvKey.length);
			String refValue = new String(Base64.encode(shiftRefPrvKey));
			
			// Holds the Base64 RSA ciphertext, the software key alias and refValue.
			return new EncryptSecretKey(new String(Base64
					.encode(encryptedMainKey)), alias, refValue);
		} catch (Exception e) {
			// Any failure in the encryption steps is wrapped together with its message.
			throw new EMException("\u5bfc\u51fa\u4e3b\u5bc6\u94a5\u5931\u8d25: " + e.getMessage(), e);
		}
	}
	
	/**
	 * 导出主密钥，每次随机选取加密机中的保护密钥，不写系统日志
	 * @return EncryptMainKey
	 * @throws EMException
	 */
	public static EncryptSecretKey exportMainKey(Engine engine) throws EMException {
		// The main key is made first, so a failure there throws before the engine is queried.
		EncryptSecretKey mainKey = exportMainKey();
        
		KeyPair[] kps = getAllValidKeyPairStoreInEm(engine);
		// Throws IllegalArgumentException when the engine holds no valid pair.
		int iRndnum = RAND.nextInt(kps.length);
		PublicKey pubKeyOfEM = kps[iRndnum].getPublic();
		String alias = EMUtils.makeKeyId(pubKeyOfEM).toLowerCase();
		// Only the chosen engine key's alias is used, and the alias becomes
		// emAlias||softwareAlias. The encrypted value and refValue pass through unchanged. Import
		// splits on the first "||" to recover emAlias.
		return new EncryptSecretKey(mainKey
				.getB64EncryptValue(), alias + "||" + mainKey.getB64PublicKeyId(),
				mainKey.getB64RefValue());
	}
	
	
    /**
     * 取加密机中所有有效的私钥
     * @param e
     * @return KeyPair[]
     */
    public static KeyPair[] getAllValidKeyPairStoreInEm(Engine e) throws EMException {
    	//取加密机中所有的私钥 
        KeyPair[] kps = e.getAllKeyPairStoreInEm();
        List<KeyPair> kl = new ArrayList<KeyPair>();
        // The check is an identity comparison, so only entries that are the NULL_KEY_PAIR object
        // itself are dropped. Order is kept, and a store holding only that marker yields an empty
        // array.
        for(KeyPair kp : kps) {
        	//判断加密机中哪些有效 
        	if(kp == Engine.NULL_KEY_PAIR) continue;
        	kl.add(kp);
        }
        return kl.toArray(new KeyPair[0]);
    }
	
    
	
	
	/**
	 * 根据EM导出的数据 导入主密钥
	 * @param encryptedMainKey String
	 * @param symmAlgName String
	 * @param refValue String
	 * @param pubkeyAlias String
	 * @return SecretKey
	 * @throws EMException
	 */
	private static SecretKey importMainKey(String encryptedMainKey,
                                          String symmAlgName, String refValue, String pubkeyAlias) throws
            EMException {
        byte[] encryptKeyValue = Base64.decode(encryptedMainKey.getBytes());
        // The checks run in order and each rejects before any decryption: an RSA ciphertext of 32
        // bytes or fewer, then a null refValue, then a refValue of 500 characters or fewer.
        if (encryptKeyValue.length<=32) {
            throw ErrorCode.EM_UNKNOWN_ERROR.toEmException(":\u4e0d\u652f\u6301\u7684\u4e3b\u5bc6\u94a5\u5bfc\u5165\u65b9\u6cd5");
        }else if (null==refValue) {
            throw ErrorCode.EM_UNKNOWN_ERROR.toEmException(":\u6570\u636e\u4e0d\u5b8c\u6574\u7f3a\u5c11refValue\uff0c\u8bf7\u8054\u7cfb\u6280\u672f\u4eba\u5458");
        } else if (refValue.length()<=500){
            throw ErrorCode.EM_UNKNOWN_ERROR.toEmException(":\u89e3\u5bc6\u4e3b\u5bc6\u94a5\u5931\u8d25REFVALUE\u9519\u8bef");
        }
        byte[] plainMainKey = null;
        try {
        	// Reverses the export layout: the bytes before OFFSET are the DES key and the rest the
        	// wrapped private key. A wrong refValue fails here or in the RSA step, and both report
        	// the same error.
        	byte[] shiftRefPrvKey = Base64.decode(refValue.getBytes());
        	byte[] symKey = new byte[OFFSET]; 
        	System.arraycopy(shiftRefPrvKey, 0, symKey, 0, OFFSET);
        	byte[] encryptRefPrvKey = new byte[shiftRefPrvKey.length - OFFSET];
        	System.arraycopy(shiftRefPrvKey, OFFSET, encryptRefPrvKey, 0, shiftRefPrvKey.length - OFFSET);
        			
        	byte[] refPrvKey = symmCipher(Cipher.DECRYPT_MODE, encryptRefPrvKey, symKey); 
        	PrivateKey prvkey = EMUtils.getPrvKey(refPrvKey);
            plainMainKey = RSAUtil.keyCipher(Cipher.DECRYPT_MODE,
                    prvkey, encryptKeyValue ); //使用自己的模块进行解密
        } catch (Exception ex1) {
            ex1.printStackTrace();
            throw ErrorCode.EM_UNKNOWN_ERROR.toEmException(":\u89e3\u5bc6\u4e3b\u5bc6\u94a5\u5931\u8d25REFVALUE\u9519\u8bef");
        }

        try {
            SecretKey key = null;
            // A case-insensitive prefix test: "desede" or "DES" go through EngineHelper, while
            // e.g. "AES" is wrapped as an EMSecretKey. A null name throws inside the try and is
            // wrapped in EMException.
            if (symmAlgName.toUpperCase().startsWith("DES")
                    || symmAlgName.toUpperCase().startsWith("NULL")) {
                key = EngineHelper.genSecretKey(plainMainKey, symmAlgName);
            } else {
                key = new EMSecretKey(plainMainKey);
            }
            return key;
        } catch (Exception e) {
            throw new EMException("\u5bfc\u5165\u4e3b\u5bc6\u94a5\u5931\u8d25: " + e.getMessage(), e);
        }
    }	
	
	
	
	/**
	 * 导入主密钥
	 * @param encryptedMainKey String
	 * @param symmAlgo String
	 * @param refValue String
	 * @param pubkeyAlias String
	 * @param engine
	 * @return SecretKey
	 * @throws EMException
	 */
    public static SecretKey importMainKey(Engine engine,
                                         String encryptedMainKey, String symmAlgo,
                                         String refValue, String pubkeyAlias) throws
            EMException {
    	//判断公钥别名数据完成度 
        if(pubkeyAlias.indexOf("||") == -1)
        	throw ErrorCode.EM_UNKNOWN_ERROR.toEmException(":\u516c\u94a5\u522b\u540d\u6570\u636e\u635f\u574f");
        
        // Takes the text before the first "||", e.g. "ab12||cd34" gives "ab12". A null pubkeyAlias
        // throws NullPointerException before any check.
        String emAlias = pubkeyAlias.substring(0, pubkeyAlias.indexOf("||"));
        // The lookup only confirms that the engine holds that key; decryption itself uses the
        // private key carried in refValue.
        if(engine.getKeyPair(emAlias.getBytes()) == null)
            throw ErrorCode.EM_UNKNOWN_ERROR.toEmException(":\u65e0\u6cd5\u627e\u5230\u52a0\u5bc6\u673a\u4e2d\u89e3\u5bc6\u4e3b\u5bc6\u94a5\u7684\u5bf9\u5e94\u5bc6\u94a5");
        return importMainKey(encryptedMainKey, symmAlgo, refValue, pubkeyAlias);
    }	
	
	
	
	
}
