/*
 * Base engine that routes cryptographic work to a hardware device through ShjJniHelper, once
 * initializeSessionFactory has handed it the configured file path. Key pairs are found by scanning
 * slots 0 to 9 with the index-based getKeyPair and caching them by lowercase key id, so lookups by
 * public key or id read that cache. DES and DESede run in software JCE, while SM1 and SSF33 go to
 * the device with an IV taken from m_params. The key-wrapping methods combine software random keys
 * with pubEnc, priDec and importSymmKey. initEngine must run before anything that reads m_params
 * or the device.
 */
package koal.common.emengine.impl.shjecc;

import kl.security.provider.PKCS5Padding;

import java.io.Serializable;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

import koal.common.emengine.EMECPrivateKey;
import koal.common.emengine.EMException;
import koal.common.emengine.EMRSAPrivateKey;
import koal.common.emengine.EMSecretKey;
import koal.common.emengine.EMUtils;
import koal.common.emengine.EncryptSecretKey;
import koal.common.emengine.Engine;
import koal.common.emengine.ErrorCode;
import koal.common.emengine.HashAlgo;
import koal.common.emengine.InitParams;
import koal.common.emengine.KeyType;
import koal.common.emengine.SymmAlgo;
import koal.common.emengine.constant.PaddingMode;
import koal.common.emengine.constant.SymEncryptMode;
import koal.common.emengine.util.Base64;
import koal.common.emengine.util.IntByteArrayTrans;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class SHJ0901BEngine implements Engine,Serializable {
    protected static final long serialVersionUID = 1490965103009219000L;
   
    private static final Logger logger = LoggerFactory.getLogger(SHJ0901BEngine.class);
    protected final static int MIN_KEY_INDEX = 0;
    /**
     * Exclusive bound of the slot scan: slots 0 to 9 are tried.
     */
    protected final static int MAX_KEY_INDEX = 10;
    /**
     * Guards initializeSessionFactory; reinitEngine clears it so a new configuration is really
     * applied.
     */
    protected boolean IsInited = false;
    protected ShjJniHelper jniImpl = ShjJniHelper.getInstance();
    protected InitParams m_params;
   
    /**
     * Key pairs keyed by the lowercase id from EMUtils.makeKeyId, filled lazily by
     * getAllKeyPairStoreInEm and emptied whenever the device is initialized.
     */
    protected LinkedHashMap<String, KeyPair> kpsInEm;
    /**
     * The same pairs keyed by slot index, filled in the same loop as kpsInEm.
     */
    protected LinkedHashMap<Integer, KeyPair> kpsInEmByIndex;
   
    /**
     * Static, so once SHA1PRNG is found missing, every engine in the JVM goes straight to
     * IBMSecureRandom.
     */
    protected static boolean IBMSecureRandom = false;
   
    @Override
    public void initEngine(InitParams params) throws EMException {
        // Only the first call initializes the device, but m_params is replaced on every call, so a
        // later call changes the IV source without reconfiguring the device.
        if (!IsInited) {
            initializeSessionFactory(params);
        }
        m_params = params;
    }
   
    @Override
    public synchronized void reinitEngine(InitParams params)
            throws EMException {
        // Cleared first because initializeSessionFactory returns at once while the flag is set.
        IsInited = false;
        initializeSessionFactory(params);
        IsInited = true;
    }
   
    @Override
    public synchronized void reinitEngine(String ip, int port)
            throws EMException {
        // Needs initEngine to have stored m_params; the shared params object is changed in place
        // before reinitializing.
        m_params.setEMIp(ip);
        m_params.setEMPort(port);
        reinitEngine(m_params);
 
    }
   
    protected synchronized void initializeSessionFactory(InitParams params)
            throws EMException {
        if (IsInited)
            return;
        // Cached pairs are dropped so lookups after a reinit rescan the newly configured device.
        if (kpsInEm!=null)
            kpsInEm.clear();
        if (kpsInEmByIndex!=null)
            kpsInEmByIndex.clear();
        
        // A null or blank path is rejected before the native call, and IsInited stays false.
        if (StringUtils.isBlank(params.getEMConfigFile())) {
            throw new EMException("无法初始化加密机，初始化参数没有设置加密机配置文件。");
        }
        jniImpl.initialize(params.getEMConfigFile());
        // Set only after jniImpl.initialize returns, so a failing initialize leaves the engine
        // uninitialized and a later call retries.
        IsInited = true;
    }
   
    @Override
    public KeyPair genKeyPair(KeyType type) throws EMException {
        if (type == null) {
            // 参数错误
            throw ErrorCode.EM_PARAM_NULL.toEmException();
        }
        KeyPair kp = null;
       
        // RSA 1024 and 2048 return null rather than throwing, so callers must check for null; only
        // GB256 reaches the device.
        switch (type.getId()) {
        case KeyType.KT_RSA_1024:
        case KeyType.KT_RSA_2048:
            // RSA 密钥对不在此生成，返回 null
            break;
        case KeyType.KT_NID_GB256:
            // 利用加密机生成 SM2 密钥对
            kp = jniImpl.genKeyPair(ShjAlgoId.ASYMM_SGD_SM2_SIG);
            break;
        default:
            throw ErrorCode.EM_NO_SUCH_KEYTYPE.toEmException();
        }
        return kp;
    }
   
    @Override
    public KeyPair getKeyPair(PublicKey pkey) throws EMException {
        // Fills the cache on first use; an empty scan throws, while an unknown key gives null from
        // the map lookup.
        if (kpsInEm == null||kpsInEm.size()==0) {
            getAllKeyPairStoreInEm();
            if (kpsInEm == null || kpsInEm.size() == 0) {
                // 没有找到密钥对
                throw ErrorCode.EM_KEY_PAIR_NOT_FOUND.toEmException();
            }
        }
       
        // The id is lowercased the same way the scan builds its keys, so ids that differ only in
        // case match.
        String alias = EMUtils.makeKeyId(pkey).toLowerCase();
        return kpsInEm.get(alias);
    }

    @Override
    public KeyPair getKeyPair(byte[] pubKeyId) throws EMException {
        if (kpsInEm == null||kpsInEm.size()==0) {
            getAllKeyPairStoreInEm();
            if (kpsInEm == null || kpsInEm.size()==0) {
                // 没有找到密钥对
                throw ErrorCode.EM_KEY_PAIR_NOT_FOUND.toEmException();
            }
        }
       
        // The bytes are read as the characters of the key id in the platform charset, then
        // lowercased to match the cache.
        String alias = (new String(pubKeyId)).toLowerCase();
        return kpsInEm.get(alias);
    }
    
    @Override
    public KeyPair[] getAllKeyPairStoreInEm() throws EMException {
        // A filled cache is returned as is; an empty one triggers a fresh scan on every call.
        if (kpsInEm != null&&kpsInEm.size()!=0)
            return kpsInEm.values().toArray(new KeyPair[0]);
        if (kpsInEm==null){
            kpsInEm = new LinkedHashMap<String, KeyPair>();
            kpsInEmByIndex = new LinkedHashMap<Integer, KeyPair>();
        }
        
        ArrayList<KeyPair> kpList = new ArrayList<KeyPair>();
        // A slot whose lookup throws EMException is skipped, so the result may hold fewer than 10
        // pairs or none.
        for (int i = MIN_KEY_INDEX; i < MAX_KEY_INDEX; ++i) {
            KeyPair kp = null;
            try {
                // 逐个遍历
                kp = getKeyPair(i);
                String alias = EMUtils.makeKeyId(kp.getPublic()).toLowerCase();
                kpList.add(kp);

                kpsInEm.put(alias,kp);
                kpsInEmByIndex.put(new Integer(i),kp);
            } catch (EMException e) {
               
            }
        }
        return kpList.toArray(new KeyPair[0]);
    }
 
    @Override
    public byte[] getRandom(int rndLength) throws EMException {
        // A negative length throws NegativeArraySizeException before any generator is made.
        byte[] re = new byte[rndLength];
        getRandom(re);
        return re;
    }
   
    @Override
    public void getRandom(byte[] buffer) throws EMException {
        try {
            SecureRandom m_random = null;
            // Random bytes come from a software SecureRandom made anew on each call, not from the
            // device; any failure is logged and wrapped in EMException.
            if (!IBMSecureRandom) {
                try {
                    m_random = SecureRandom.getInstance("SHA1PRNG");
                } catch (NoSuchAlgorithmException nsae) {
                    IBMSecureRandom = true;
                    m_random = SecureRandom.getInstance("IBMSecureRandom");
                }
            } else {
                m_random = SecureRandom.getInstance("IBMSecureRandom");
            }
            m_random.nextBytes(buffer);
        } catch (Exception ex) {
            String error = "Engine getRandom fail: " + ex.getMessage();
            logger.error(error);
            throw new EMException(error, ex);
        }
    }

    protected byte[] digestHash(HashAlgo hashAlgo,
            ECCrefPublicKey refPubKey, byte[] dataValue) throws EMException {
        // Only SM3 passes the public key to the device; SHA1 and SHA256 pass null, and any other
        // algorithm throws.
        switch (hashAlgo) {
        case SM3: // 摘要算法为 SM3，需传入公钥
            return jniImpl.digestHash(ShjAlgoId.HASH_SGD_SM3, refPubKey,
                    dataValue, dataValue.length);

        case SHA1: // 摘要算法为 SHA1
            return jniImpl.digestHash(ShjAlgoId.HASH_SGD_SHA1, null, dataValue,
                    dataValue.length);
        case SHA256:
            return jniImpl.digestHash(ShjAlgoId.HASH_SGD_SHA256, null,
                    dataValue, dataValue.length);
        default:
            throw new EMException("不支持的摘要算法: " + hashAlgo.algoName());
        }
    }

    /**
     * Rejects data whose length is not a whole number of blocks: with BlockSize 16, 20 bytes
     * leaves 4 and throws KE_EM_UNREC_BLOCK, while 32 bytes and empty data pass.
     */
    protected void CheckBlockNSize(byte[] data, int BlockSize)
            throws EMException {
        // 块模式的数据长度检查
        int i = data.length % BlockSize;
        if (i > 0) {
            throw ErrorCode.KE_EM_UNREC_BLOCK.toEmException();
        }
    }

    /**
     * An IllegalBlockSizeException from the padder is reported as EM_PADDING_ERROR.
     */
    protected byte[] doPadding(byte[] data, int BlockSize) throws EMException {
        // 填充模式
        PKCS5Padding padding = new PKCS5Padding();
        try {
            return padding.encode(data, BlockSize);
        } catch (IllegalBlockSizeException e) {
            throw ErrorCode.EM_PADDING_ERROR.toEmException();
        }
    }
    
    @Override
    public byte[] symmetricEnc(SecretKey key, byte[] data,
            String algoId) throws EMException {
        // The key must be an EMSecretKey, or the cast throws ClassCastException; its encoded bytes
        // become the raw key value.
        EMSecretKey symKey = (EMSecretKey)key;
        byte[] keyValue = symKey.getEncoded();
        return this.symmetricEnc(keyValue, data, algoId);
    }

    @Override
    public byte[] symmetricEnc(byte[] keyValue, byte[] data, String algoId)
            throws EMException {
        return this.symmetric(Cipher.ENCRYPT_MODE, keyValue, data, algoId);
    }
    

    @Override
    public byte[] symmetricDec(SecretKey key, byte[] data,
            String algoId) throws EMException {
        EMSecretKey symKey = (EMSecretKey)key;
        byte[] keyValue = symKey.getEncoded();
        return this.symmetricDec(keyValue, data, algoId);
    }
    
    @Override
    public byte[] symmetricDec(byte[] keyValue, byte[] data, String algoId)
            throws EMException {
        return this.symmetric(Cipher.DECRYPT_MODE, keyValue, data, algoId);
    }


    public byte[] symmetric(int symMode, byte[] keyValue, byte[] data, String algoId)
            throws EMException {
        byte[] TmpIn;
        byte[] IV;
        // algoId must contain at least two slashes: "SM1/CBC/PKCS5Padding" passes, but "SM1/ECB"
        // has indexOf equal to lastIndexOf and gets KE_EM_FORMAT_ERROR.
        if (data == null || keyValue == null
                || algoId.indexOf("/") == algoId.lastIndexOf("/")) {
            throw ErrorCode.KE_EM_FORMAT_ERROR.toEmException();
        }
        SymmAlgo algo = SymmAlgo.algoNameOf(algoId);
        SymEncryptMode seMode = SymEncryptMode.modeNameOf(algoId);
        PaddingMode paddingMode = PaddingMode.modeNameOf(algoId);    
        
        // DES and DESEDE run in software JCE; SM1 and SSF33 go to the device; every other
        // algorithm reaches the outer default and throws EM_NO_SUCH_ALGO.
        switch (algo) {
        case DES:
        case DESEDE:
            // 基于用户配置（CBC 时使用的IV 或者没有IV）
            try {
                // A configured IV is required on this path even in ECB, where it is never used,
                // and m_params must already be set by initEngine.
                byte[] tmpIV = m_params.getCbcIV();
                if (tmpIV == null) {
                    throw ErrorCode.KE_EM_NOT_IV.toEmException();
                }
                SecretKey mKey = importSymmetricKeyStoreInEm(keyValue, algoId);
                
                SecureRandom sr = new SecureRandom();
                Cipher cipher = null;
                switch (algo) {
                case DESEDE:
                    // BouncyCastle is loaded by class name and registered for the whole JVM the
                    // first time DESede is used, so its jar must be on the classpath.
                    if (Security.getProvider("BC") == null) {
                        String bcProviderClassName = "org.bouncycastle.jce.provider.BouncyCastleProvider";
                        Object object = Class.forName(bcProviderClassName)
                                .newInstance();
                        Provider provider = (Provider) object;
                        Security.addProvider(provider);
                    }
                    // The full algoId string is the JCE transformation, so its mode and padding
                    // names must be ones the provider accepts.
                    cipher = Cipher.getInstance(algoId, "BC");
                    break;
                case DES:
                    cipher = Cipher.getInstance(algoId);
                }
                
                // Only CBC gets the IV; any other mode initializes without parameters.
                switch(seMode) {
                case CBC:
                    IvParameterSpec param = new IvParameterSpec(tmpIV);
                    cipher.init(symMode, mKey, param, sr);
                    break;
                default:
                    cipher.init(symMode, mKey, sr);
                }
                
                return cipher.doFinal(data);
            } catch (NoSuchAlgorithmException ex) {
                throw ErrorCode.EM_NO_SUCH_ALGO.toEmException();
            } catch (InvalidKeyException e) {
                e.printStackTrace();
                throw ErrorCode.EM_SYMMETRIC_RUN_FAIL.toEmException();
            } catch (Exception e) {
                e.printStackTrace();
                throw ErrorCode.EM_SYMMETRIC_RUN_FAIL.toEmException();
            }
        case SM1:
        case SSF33: 
            IV = null;
            // Default is listed first, so every mode except ECB takes the IV branch; ECB leaves IV
            // null.
            switch(seMode) {
            default:
                if (m_params == null) {
                    throw ErrorCode.KE_EM_NOT_IV.toEmException();
                }
                if (m_params != null){
                    byte[] tmpIV2 = m_params.getCbcIV();
                    switch (algo) {
                    case SM1:
                    case SSF33:
                        // An 8-byte IV is repeated to fill 16 bytes, so 0102030405060708 becomes
                        // 0102030405060708 0102030405060708; 16 bytes are used as is and any other
                        // length throws EM_CBC_NOT_OR_BAD_IV.
                        if (tmpIV2.length == 8) {
                            byte[] tmp = new byte[16];
                            System.arraycopy(tmpIV2, 0, tmp, 0, 8);
                            System.arraycopy(tmpIV2, 0, tmp, 8, 8);
                            IV = tmp;
                        } else if (tmpIV2.length == 16) {
                            IV = tmpIV2;
                        } else {
                            throw ErrorCode.EM_CBC_NOT_OR_BAD_IV.toEmException();
                        }
                        break;
                    default:
                        throw ErrorCode.EM_NO_SUCH_ALGO.toEmException();
                    }
                } else {
                    if (IV == null) {
                        throw ErrorCode.EM_CBC_NOT_OR_BAD_IV.toEmException();
                    }
                }
                break;
            case ECB:
                break;
            }
            
            TmpIn = null;

            // On encryption PKCS5Padding pads to 16-byte blocks; any other padding mode demands a
            // 16-byte multiple and copies the data unchanged.
            if (symMode == Cipher.ENCRYPT_MODE) {
                // 确定使用是否需要填充算法，是则填充
                switch(paddingMode) {
                case PKCS5Padding:
                    // 使用填充
                    switch (algo) {
                    case SM1:
                    case SSF33:
                        TmpIn = doPadding(data, 16);
                        break;
                    default:
                        throw ErrorCode.EM_NO_SUCH_ALGO.toEmException();
                    }
                    break;
                default:
                    // 不使用填充算法
                    switch (algo) {
                    case SM1:
                    case SSF33:
                    case AES:
                    case SCB2:
                        // 检查数据块是否规整
                        CheckBlockNSize(data, 16);
                        TmpIn = new byte[data.length];
                        System.arraycopy(data, 0, TmpIn, 0, data.length);
                        break;
                    default:
                        throw ErrorCode.EM_NO_SUCH_ALGO.toEmException();
                    }
                    break;
                } // end switch
            } else { // 非加密模式
                // 使用解密
                TmpIn = new byte[data.length];
                System.arraycopy(data, 0, TmpIn, 0, data.length);
            }

            // CBC maps to the device's CBC id and every other mode to its ECB id, separately for
            // SM1 and SSF33.
            ShjAlgoId symmAlgo = ShjAlgoId.SYMM_SGD_SM1_ECB;
            switch (algo) {
            case SM1:
            case SSF33:
                switch (seMode) {
                case CBC:
                    symmAlgo = algo == SymmAlgo.SSF33 ? ShjAlgoId.SYMM_SGD_SSF33_CBC : ShjAlgoId.SYMM_SGD_SM1_CBC;
                    break;
                default:
                    symmAlgo = algo == SymmAlgo.SSF33 ? ShjAlgoId.SYMM_SGD_SSF33_ECB : ShjAlgoId.SYMM_SGD_SM1_ECB;
                    break;
                }
                // Default shares the encrypt branch, so any mode value other than DECRYPT_MODE
                // encrypts; the raw key bytes and IV are sent to the device.
                switch (symMode) {
                case Cipher.ENCRYPT_MODE:
                default: {
                    return jniImpl.symmEncrypt(keyValue, symmAlgo, TmpIn, IV);
                }
   
                case Cipher.DECRYPT_MODE: {
                    byte[] tmp = jniImpl.symmDecrypt(keyValue, symmAlgo, TmpIn,
                            IV);
                    // 按填充模式去除填充
                    switch(paddingMode) {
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
                } // end switch
            default:
                throw ErrorCode.EM_NO_SUCH_ALGO.toEmException();
            }
        default:
            throw ErrorCode.EM_NO_SUCH_ALGO.toEmException();      
        } // end switch
    }

    @Override
    public SecretKey genSymmetricKey(String algoId) throws EMException {
        SymmAlgo algo = SymmAlgo.algoNameOf(algoId);
        byte[] key = null;
        // Key sizes: 16 bytes for AES, SCB2, SM1 and SSF33, 24 for DESEDE, 8 for anything else,
        // including DES; the bytes come from getRandom.
        switch(algo) {
        case AES:
        case SCB2:
        case SM1:
        case SSF33:
            key = getRandom(16);
            break;
        case DESEDE:
            key = getRandom(24);
            break;
        default:
            key = getRandom(8);
            break;
        }
        EMSecretKey emkey = new EMSecretKey(key);
        return (SecretKey)emkey;     
    }

    /**
     * This and the next two key-store methods are not supported and always throw
     * EM_NOT_SUPPORTED_FUNCTION.
     */
    @Override
    public SecretKey[] getAllSymmetricKeyStoreInEm() throws EMException {
        throw ErrorCode.EM_NOT_SUPPORTED_FUNCTION.toEmException();
    }

    @Override
    public void delAllSymmetricKeyStoreInEm() throws EMException {
        throw ErrorCode.EM_NOT_SUPPORTED_FUNCTION.toEmException();
    }

    @Override
    public void delSymmetricKeyStoreInEm(SecretKey key) throws EMException {
        throw ErrorCode.EM_NOT_SUPPORTED_FUNCTION.toEmException();      
    }

    @Override
    public SecretKey importSymmetricKeyStoreInEm(byte[] keydata, String algoId)
            throws EMException {
        DESKeySpec ks;
        DESedeKeySpec ksDesede;
        SecretKeyFactory keyFactory;
        SecretKeyFactory keyFactoryDesede;
        SymmAlgo algo = SymmAlgo.algoNameOf(algoId);
        
        // DES and DESEDE become JCE keys from a factory named by algo.toString(); DESKeySpec needs
        // at least 8 bytes and DESedeKeySpec 24, and failures are wrapped in EMException.
        switch (algo){
        case DES:
            try {
                keyFactory = SecretKeyFactory.getInstance(algo.toString());
                ks = new DESKeySpec(keydata);
                
                return keyFactory.generateSecret(ks);
            } catch (Exception e) {
                e.printStackTrace();
                throw new EMException(e);
            }
        case DESEDE:
            try {
                keyFactoryDesede = SecretKeyFactory.getInstance(algo.toString());
                ksDesede = new DESedeKeySpec(keydata);
                
                return keyFactoryDesede.generateSecret(ksDesede);
            } catch (Exception e) {
                e.printStackTrace();
                throw new EMException(e);
            }
        case SM1:
        case SSF33:
            // SM1 and SSF33 keys are only wrapped, not sent to the device here.
            EMSecretKey emkey = new EMSecretKey(keydata);
            
            return (SecretKey)emkey;
        default:
            throw ErrorCode.EM_NO_SUCH_ALGO.toEmException();
        }
    }
  

    @Override
    public EncryptSecretKey exportMainKey() throws EMException {
       
        // The 16-byte main key is generated in software.
        byte[] m_mainKeyValue=new byte[16];
        new SecureRandom().nextBytes(m_mainKeyValue);
        
        // 随机挑选一个密钥对（跳过第一个）加密主密钥
        KeyPair[] kps = getAllKeyPairStoreInEm();
        Random rnd = new Random();
        // nextInt(length - 1) gives 0 to length - 2, and adding 1 skips the first pair: with 4
        // pairs the index is 1, 2 or 3; fewer than 2 pairs makes the bound non-positive and
        // nextInt throws IllegalArgumentException.
        int iRndnum = rnd.nextInt(kps.length-1);
       
        PublicKey pk = kps[iRndnum+1].getPublic();
        String alias = EMUtils.makeKeyId(pk).toLowerCase();
        
        // The pair is fetched again by alias so its private key handle can be read.
        KeyPair kp = getKeyPair(alias.getBytes());
        
        byte[] encryptedMainKey = pubEnc(pk, m_mainKeyValue);
        int prvKeyHandle=0;
        if (kp.getPrivate() instanceof EMRSAPrivateKey) {
            prvKeyHandle =  IntByteArrayTrans.byteArrayToInt(((EMRSAPrivateKey)kp.getPrivate()).getKeyId());
 
        } else {
            prvKeyHandle =  IntByteArrayTrans.byteArrayToInt(((EMECPrivateKey)kp.getPrivate()).getKeyId());
        }
       
        // The cast keeps only the low byte of the handle, so a handle of 258 is stored as 0x02
        // before Base64 encoding.
        byte[] refPrvKey={(byte)prvKeyHandle};
        String refValue=new String(Base64.encode(refPrvKey));
        return new EncryptSecretKey(new String(Base64.encode(encryptedMainKey)), alias, refValue);
    }

   
    @Override
    public SecretKey importMainKey(String keydata, String algo, String refValue,String pubkeyAlias)
            throws EMException {
 
         // The Base64 ciphertext must decode to at least 32 bytes, or the method throws before any
         // lookup.
         byte[] encryptKeyValue=Base64.decode(keydata.getBytes());
         
         if (encryptKeyValue.length>=32) {
                // 用别名对应的私钥解密主密钥
                String realalias=pubkeyAlias;
                // The alias is matched through the byte-array lookup, which lowercases it against
                // the cache.
                KeyPair kp =getKeyPair(realalias.getBytes());
                if (kp==null)
                    throw  ErrorCode.EM_UNKNOWN_ERROR.toEmException(":无法找到加密机中解密主密钥的对应密钥");               
              
               byte[] plainMainKey = null;
            try {
                // Any decryption failure is reported as EM_UNKNOWN_ERROR with a fixed message.
                plainMainKey = priDec(kp.getPrivate(), encryptKeyValue);
            } catch (Exception ex) {
                throw  ErrorCode.EM_UNKNOWN_ERROR.toEmException(":解密主密钥失败REFVALUE错误");       
            }
           
          return new EMSecretKey(plainMainKey);
        } else
          throw  ErrorCode.EM_UNKNOWN_ERROR.toEmException(":不支持的主密钥导入方法");
    }

    @Override
    public boolean checkPair(PublicKey pubkey,PrivateKey prvKey) {
        boolean ret=false;
        try {
            // Signs a fixed test string and verifies it; any EMException from either step yields
            // false rather than propagating.
            byte[] sig=sign(prvKey, "pairtest".getBytes());
            ret=verify(pubkey, "pairtest".getBytes(), sig);
        } catch (EMException e) {
        }

        return ret;

    }
   
    @Override
    public EMSecretKey GenerateKeyWithIPK(int keyIndex,int bytesLen) throws EMException{
            // A software random key of bytesLen bytes is both encrypted under the slot's public
            // key and imported in plaintext into the device.
            byte[] m_mainKeyValue=new byte[bytesLen];
            new SecureRandom().nextBytes(m_mainKeyValue);

            KeyPair kp = getKeyPair(keyIndex);
            byte[] encryptedMainKey = pubEnc(kp.getPublic(), m_mainKeyValue);
            byte[] handle = null;
            try{
                int index = (int)jniImpl.importSymmKey(m_mainKeyValue);
                // The device's int index becomes the handle bytes stored in the returned key
                // together with the ciphertext.
                handle = IntByteArrayTrans.intToByteArray(index);
            }catch(Exception e){
                throw new EMException(e);
            }
            return new EMSecretKey(handle, encryptedMainKey);
    }
    
    @Override
    public EMSecretKey ImportKeyWithISK(int keyIndex,byte[] encryptedContent) throws EMException{
        // The private key at keyIndex decrypts the content, and the plaintext is imported to
        // obtain a device handle.
        KeyPair kp =getKeyPair(keyIndex);
        byte[] plainKey = priDec(kp.getPrivate(), encryptedContent);
        byte[] handle = null;
        try{
            int index = (int)jniImpl.importSymmKey(plainKey);
            handle = IntByteArrayTrans.intToByteArray(index);
        }catch(Exception e){
            throw new EMException(e);
        }
        return new EMSecretKey(handle, encryptedContent);
    }

    @Override
    public EMSecretKey GenerateKeyWithEPK(PublicKey  pubKey,int bytesLen) throws EMException{
            byte[] m_mainKeyValue = new byte[bytesLen];
            new SecureRandom().nextBytes(m_mainKeyValue);
            
            // Same as the internal variant, but encrypted under the caller's public key.
            byte[] encryptedMainKey = pubEnc(pubKey, m_mainKeyValue);
            byte[] handle = null;
            try{
                int index = (int)jniImpl.importSymmKey(m_mainKeyValue);
                handle = IntByteArrayTrans.intToByteArray(index);
            }catch(Exception e){
                throw new EMException(e);
            }
            return new EMSecretKey(handle, encryptedMainKey);
    }

    @Override
    public EMSecretKey GenerateKeyWithKEK(SymmAlgo algo, int keyIndex,
            int bytesLen) throws EMException {
        byte[] m_mainKeyValue = new byte[bytesLen];
        new SecureRandom().nextBytes(m_mainKeyValue);
        
        byte[] handle = null;
        try{
            int index = (int)jniImpl.importSymmKey(m_mainKeyValue);
            handle = IntByteArrayTrans.intToByteArray(index);
        }catch(Exception e){
            throw new EMException(e);
        }
        // The second value stored here is the plaintext key bytes, not a ciphertext.
        return new EMSecretKey(handle, m_mainKeyValue);
    }

    @Override
    public EMSecretKey ImportKeyWithKEK(SymmAlgo algo, int keyIndex,
            byte[] encryptedContent) throws EMException {
        // The content goes to importSymmKey unchanged, with no decryption step in this method.
        byte[] plainKey = encryptedContent;
        byte[] handle = null;
        try{
            int index = (int)jniImpl.importSymmKey(plainKey);
            handle = IntByteArrayTrans.intToByteArray(index);
        }catch(Exception e){
            throw new EMException(e);
        }
        return new EMSecretKey(handle, encryptedContent);
    }
}
