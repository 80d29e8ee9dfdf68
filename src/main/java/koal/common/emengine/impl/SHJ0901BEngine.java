/*
 * Serves as an abstract engine for a network hardware security module reached through
 * SJH0901BSocket. initEngine has to run first: it clears the key-pair caches, stores the
 * InitParams that later calls read (the CBC IV and the SM3 user id), and creates the socket used
 * for key generation and SM1/SSF33 ciphering. Device key pairs are read slot by slot into caches
 * keyed by lower-case public key id and by slot, which feed lookup, main-key export and
 * session-key creation. SM4, DES, DESede, hashing and random numbers run in software, and
 * symmetric keys are wrapped as objects rather than stored on the device.
 */
package koal.common.emengine.impl;

import kl.security.provider.PKCS5Padding;

import java.io.Serializable;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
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
import koal.common.emengine.Sm4SecretKey;
import koal.common.emengine.SymmAlgo;
import koal.common.emengine.SymmType;
import koal.common.emengine.constant.PaddingMode;
import koal.common.emengine.constant.SymEncryptMode;
import koal.common.emengine.gb.HsmException;
import koal.common.emengine.impl.shj0901bsocket.SHCAPadding;
import koal.common.emengine.impl.shj0901bsocket.SJH0901BSocket;
import koal.common.emengine.impl.shjecc.ShjAlgoId;
import koal.common.emengine.util.Base64;
import koal.common.emengine.util.IntByteArrayTrans;
import kl.security.ec.KoalEcPublicKey;
import kl.crypto.gb.Sm2DSASigner;
import kl.crypto.gb.sm3.Sm3DigestHS;
import kl.crypto.gb.sm4.Sm4;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class SHJ0901BEngine implements Engine, Serializable {
    protected static final long serialVersionUID = 1490965103009219000L;
    private static final Logger logger = LoggerFactory
        .getLogger(SHJ0901BEngine.class);

    /**
     * Guards initializeSessionFactory: while this is true, cache clearing is skipped, and
     * reinitEngine resets it to force a fresh start.
     */
    protected boolean IsInited = false;
    /**
     * initEngine creates it once and only reinitEngine replaces it; any method that reaches the
     * device throws NullPointerException while it is still null.
     */
    protected SJH0901BSocket socket = null;

    /**
     * symmetric reads the CBC IV from here and digestHash reads the SM3 user id, so those paths
     * depend on initEngine having run.
     */
    protected InitParams m_params;

    /**
     * Keyed by the lower-cased key id of each public key; while it holds fewer than MAX_KEY_INDEX
     * entries, lookups refill it from the device.
     */
    protected LinkedHashMap<String, KeyPair> kpsInEm;
    protected LinkedHashMap<Integer, KeyPair> kpsInEmByIndex; // 以密钥对的索引值为别名
    protected static final int MIN_KEY_INDEX = 0;
    /**
     * Also the cache-full threshold: once kpsInEm holds 20 pairs, lookups stop rescanning the
     * device.
     */
    protected static final int MAX_KEY_INDEX = 20; // 0-19，所以加密机内部只能存放20对非对称密钥

    /**
     * @throws EMException
     *
     */
    public void initEngine(InitParams params) throws EMException {
        // A second call with new params keeps the caches and the existing socket and replaces only
        // m_params; reinitEngine is the path that builds a new socket.
        if (!IsInited) {
            initializeSessionFactory(params);
        }
        m_params = params;
        if (socket == null) {
            socket = new SJH0901BSocket(params);
        }
    }

    /**
     *
     * @Description: 使用新的参数重新初始化加密机连接
     * @param params
     * @throws EMException
     */

    public synchronized void reinitEngine(InitParams params) throws EMException {
        IsInited = false; // 先将状态置为未连接，否则无法重连
        initializeSessionFactory(params);
        if (socket != null) {
            // run is called on the old socket before the field is overwritten, and the new socket
            // receives the extra name argument RE_SJH0901B.
            socket.run();
        }
        m_params = params;
        // 1、重新创建socket
        socket = new SJH0901BSocket(params, "RE_SJH0901B");
        // 2、连接后将状态置为已连接，如果无法连接，上面过程将抛出异常，不会执行到此处
        IsInited = true;
    }

    /**
     *
     * @Description: 设置新的加密机IP，PORT连接加密机
     * @param  ip
     * @param  port
     */

    public synchronized void reinitEngine(String ip, int port)
        throws EMException {
        // Changes the stored params object in place, so it throws NullPointerException if
        // initEngine never set m_params.
        m_params.setEMIp(ip);
        m_params.setEMPort(port);
        reinitEngine(m_params);
    }

    protected synchronized void initializeSessionFactory(InitParams params)
        throws EMException {
        // Returns without clearing while already initialised; the caches are emptied only on a
        // first or forced start.
        if (IsInited) {
            return;
        }
        // 清空加密机内保存密钥的缓存
        if (kpsInEm != null) {
            kpsInEm.clear();
        }
        if (kpsInEmByIndex != null) {
            kpsInEmByIndex.clear();
        }
        // The flag is set after the caches are cleared, so later initEngine calls skip this method
        // entirely.
        IsInited = true;
    }

    /*
     * (non-Javadoc)
     *
     * @see koal.common.emengine.Engine#genKeyPair(koal.common.emengine.KeyType)
     */
    public KeyPair genKeyPair(KeyType type) throws EMException {
        // A null type is rejected before the socket is touched.
        if (type == null) {
            throw ErrorCode.EM_PARAM_NULL.toEmException();
        }

        KeyPair kp = null;
        // Only RSA 1024, RSA 2048 and GB256 are generated on the device: RSA passes the type's bit
        // length, and GB256 passes the bit size of the SM2 signing algorithm id.
        switch (type.getId()) {
            case KeyType.KT_RSA_1024:
            case KeyType.KT_RSA_2048:
                try {
                    kp = socket.SDF_GenerateKeyPair_RSA(type.bitLength());
                } catch (HsmException e) {
                    // Only the HSM message is carried into the new EMException.
                    throw new EMException(e.getMessage());
                }
                break;
            case KeyType.KT_NID_GB256:
                try {
                    kp = socket.SDF_GenerateKeyPair_ECC(ShjAlgoId.ASYMM_SGD_SM2_SIG
                        .getBits());
                } catch (HsmException e) {
                    throw new EMException(e.getMessage());
                }
                break;
            default:
                throw ErrorCode.EM_NO_SUCH_KEYTYPE.toEmException();
        }
        return kp;
    }

    public KeyPair getKeyPair(PublicKey pkey) throws EMException {
        // The cache is rebuilt whenever it holds fewer than 20 pairs, so with empty device slots
        // every lookup rescans all indexes; it throws only when no pair at all could be read.
        if ((kpsInEm == null) || (kpsInEm.size() < MAX_KEY_INDEX)) {
            getAllKeyPairStoreInEm();
            if ((kpsInEm == null) || (kpsInEm.size() == 0)) {
                throw ErrorCode.EM_KEY_PAIR_NOT_FOUND.toEmException();
            }
        }
        // An unknown key id returns null rather than throwing.
        String alias = EMUtils.makeKeyId(pkey).toLowerCase();
        return kpsInEm.get(alias);
    }

    public KeyPair getKeyPair(byte[] pubKeyId) throws EMException {
        if ((kpsInEm == null) || (kpsInEm.size() < MAX_KEY_INDEX)) {
            getAllKeyPairStoreInEm();
            if ((kpsInEm == null) || (kpsInEm.size() == 0)) {
                throw ErrorCode.EM_KEY_PAIR_NOT_FOUND.toEmException();
            }
        }
        // The id bytes are decoded with the platform charset and lower-cased to match the aliases
        // built in getAllKeyPairStoreInEm.
        String alias = new String(pubKeyId).toLowerCase();
        return kpsInEm.get(alias);
    }

    /**
     * 导出加密机内的所有密钥对并缓存
     *
     * @throws EMException
     */
    public KeyPair[] getAllKeyPairStoreInEm() throws EMException {
        // A full cache skips the device scan, and the array comes out in insertion order because
        // the map is linked.
        if ((kpsInEm != null) && (kpsInEm.size() >= MAX_KEY_INDEX)) {
            return kpsInEm.values().toArray(new KeyPair[0]);
        }
        if (kpsInEm == null) {
            kpsInEm = new LinkedHashMap<String, KeyPair>();
            kpsInEmByIndex = new LinkedHashMap<Integer, KeyPair>();
        }
        // kpList holds only the pairs read successfully in this call; a failing index is logged
        // and skipped rather than stopping the scan, so if index 4 fails the result holds at most
        // 19 pairs.
        ArrayList<KeyPair> kpList = new ArrayList<KeyPair>();
        for (int i = 0; i < MAX_KEY_INDEX; i++) {
            KeyPair kp = null;
            try {
                kp = getKeyPair(i);
                // 用公钥的keyid代替subjectdn作为别名
                String alias = EMUtils.makeKeyId(kp.getPublic()).toLowerCase();
                kpList.add(kp);
                // The same pair is stored under its public key id and its slot number; reading a
                // slot again overwrites the earlier entries.
                kpsInEm.put(alias, kp);
                kpsInEmByIndex.put(Integer.valueOf(i), kp); // 加密机方式用数字的索引值作为别名
                logger.info("导出第 " + (i + 1) + "对密钥 ... 成功"); // 因为i代表第几密钥对，从0开始

            } catch (EMException ex) {
                logger.warn("导出第 " + (i + 1) + "对密钥失败: " + ex.getMessage());
            }
        }
        return kpList.toArray(new KeyPair[0]);
    }

    public KeyPair[] getAllValidKeyPairStoreInEm() throws EMException {
        // Builds on the cached scan, so it may trigger a full device read.
        KeyPair[] kps = getAllKeyPairStoreInEm();
        List<KeyPair> kl = new ArrayList<KeyPair>();
        for (KeyPair kp : kps) {
            // The comparison is by reference, so only the shared NULL_KEY_PAIR marker instance is
            // dropped.
            if (kp == NULL_KEY_PAIR) {
                continue;
            }
            kl.add(kp);
        }
        return kl.toArray(new KeyPair[0]);
    }

    public byte[] getRandom(int rndLength) throws EMException {
        // A zero length returns an empty array, and a negative one throws
        // NegativeArraySizeException.
        byte[] re = new byte[rndLength];

        getRandom(re);

        return re;
    }

    /**
     * Static, so once SHA1PRNG has been found unavailable, every engine instance goes straight to
     * IBMSecureRandom.
     */
    protected static boolean IBMSecureRandom = false;

    /*
     * (non-Javadoc)
     *
     * @see koal.common.emengine.Engine#getRandom(byte[])
     */
    public void getRandom(byte[] buffer) throws EMException {
        try {
            // A new generator is obtained on every call and fills the whole buffer; any failure is
            // logged and rethrown as EMException.
            SecureRandom m_random;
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

    /**
     *
     * @Description: 摘要
     * @param  hashAlgo
     *            杂凑算法
     * @param  data
     *            数据
     * @param pubKey
     *            当杂凑算法是SM3时，若该参数为空默认不带ZA
     * @return 摘要值
     * @throws EMException
     */
    protected byte[] digestHash(HashAlgo hashAlgo, byte[] data,
        KoalEcPublicKey pubKey) throws EMException {
        try {
            MessageDigest md = null;
            byte[] bs;
            // MD5, SHA-256, SHA-512 and SM3 are explicit cases; any other HashAlgo value falls
            // through to SHA-1.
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
                    // Without a public key, SM3 is a plain hash. With one, Sm2DSASigner.sm3WithID
                    // receives the key, the data and the user id from m_params, and a null id
                    // throws EM_LACK_SM3_HASH_ID.
                    if (pubKey == null) {
                        Sm3DigestHS sm3 = new Sm3DigestHS();
                        sm3.init();
                        sm3.update(data);
                        return sm3.dofinal();
                    } else {
                        Sm2DSASigner sm2Signer = new Sm2DSASigner();
                        byte[] ID = m_params.getSm3_UID();
                        if (ID == null) {
                            throw ErrorCode.EM_LACK_SM3_HASH_ID.toEmException();
                        }
                        return sm2Signer.sm3WithID(pubKey, data, ID);
                    }
                default:
                    md = MessageDigest.getInstance("SHA-1");
                    md.update(data);
                    bs = md.digest();
            }
            return bs;
        } catch (NoSuchAlgorithmException e) {
            // Only a missing JCA algorithm is mapped here, because the SM3 branch does not go
            // through MessageDigest.
            throw ErrorCode.EM_NO_SUCH_ALGO.toEmException();
        }
    }

    protected void CheckBlockNSize(byte[] data, int BlockSize)
        throws EMException {
        // For example, 20 bytes with block size 16 leave a remainder of 4 and throw
        // KE_EM_UNREC_BLOCK, while 0 or 32 bytes pass.
        int i = data.length % BlockSize;
        if (i > 0) {
            throw ErrorCode.KE_EM_UNREC_BLOCK.toEmException();

        }
    }

    /**
     *
     * @Description:
     * @param  data
     * @param  BlockSize
     * @return 补齐后的抹数据
     * @throws EMException
     */
    protected byte[] doPadding(byte[] data, int BlockSize) throws EMException {
        // The caller supplies the block size; symmetric always passes 16.
        kl.security.provider.PKCS5Padding padding = new kl.security.provider.PKCS5Padding();
        try {
            return padding.encode(data, BlockSize);
        } catch (IllegalBlockSizeException e) {
            throw ErrorCode.EM_PADDING_ERROR.toEmException();
        }

    }

    protected byte[] doShcaPadding(byte[] data, int BlockSize)
        throws EMException {
        // symmetric uses this padding only for SM1 and SSF33.
        SHCAPadding padding = new SHCAPadding();
        try {
            return padding.encode(data, BlockSize);
        } catch (IllegalBlockSizeException e) {
            throw ErrorCode.EM_PADDING_ERROR.toEmException();
        }
    }

    /**
     * 数据加密 算法名 调整 商密 SM1/ECB/PKCS5Padding SM4/ECB/PKCS5Padding SM1-SHCAPadding
     */
    public byte[] symmetricEnc(SecretKey key, byte[] data, String algoId)
        throws EMException {
        // The cast is unchecked, so a SecretKey that is not an EMSecretKey throws
        // ClassCastException; only the raw encoded bytes are passed on.
        EMSecretKey symKey = (EMSecretKey) key;
        byte[] keyValue = symKey.getEncoded();
        return symmetricEnc(keyValue, data, algoId);
    }

    public byte[] symmetricEnc(byte[] keyValue, byte[] data, String algoId)
        throws EMException {
        // Both symmetricEnc and symmetricDec end in symmetric, which takes the direction from the
        // Cipher mode constant.
        return symmetric(Cipher.ENCRYPT_MODE, keyValue, data, algoId);
    }

    public byte[] symmetricDec(SecretKey key, byte[] data, String algoId)
        throws EMException {
        EMSecretKey symKey = (EMSecretKey) key;
        byte[] keyValue = symKey.getEncoded();
        return symmetricDec(keyValue, data, algoId);

    }

    public byte[] symmetricDec(byte[] keyValue, byte[] data, String algoId)
        throws EMException {
        return symmetric(Cipher.DECRYPT_MODE, keyValue, data, algoId);

    }

    public byte[] symmetric(int symMode, byte[] keyValue, byte[] data,
        String algoId) throws EMException {

        // algoId needs at least two slashes. "SM4/CBC/PKCS5Padding" passes, while "SM4/ECB" (one
        // slash, so first equals last) and "SM4" (both -1) are rejected, and a null algoId throws
        // NullPointerException here.
        if ((data == null) || (keyValue == null)
            || (algoId.indexOf("/") == algoId.lastIndexOf("/"))) {
            throw ErrorCode.KE_EM_FORMAT_ERROR.toEmException();
        }
        // The algorithm, mode and padding are each parsed from the same transformation string.
        SymmAlgo algo = SymmAlgo.algoNameOf(algoId);
        SymEncryptMode seMode = SymEncryptMode.modeNameOf(algoId);
        PaddingMode paddingMode = PaddingMode.modeNameOf(algoId);
        switch (algo) {
            case DES:
            case DESEDE:
                try {
                    // m_params is read without a null check; before initEngine, the resulting
                    // NullPointerException is caught below and reported as EM_SYMMETRIC_RUN_FAIL.
                    // When no IV is configured, the iv value is used.
                    byte[] tmpIV = m_params.getCbcIV();
                    if (tmpIV == null) {
                        tmpIV = iv;
                    }
                    // Turns the raw bytes into a JCE DES or DESede key object; a DESede key that
                    // cannot be built comes back null.
                    SecretKey mKey = importSymmetricKeyStoreInEm(keyValue,
                        algoId);
                    SecureRandom sr = new SecureRandom();
                    Cipher cipher = null;
                    switch (algo) {
                        case DES:
                            cipher = Cipher.getInstance(algoId);
                            break;
                        default:
                            // DESede runs on the BouncyCastle provider, which is loaded by class
                            // name and registered if no provider named BC exists yet.
                            if (Security.getProvider("BC") == null) {
                                String bcProviderClassName = "org.bouncycastle.jce.provider.BouncyCastleProvider";
                                Object object = Class
                                    .forName(bcProviderClassName).newInstance();
                                Security.addProvider((Provider) object);
                            }
                            cipher = Cipher.getInstance(algoId, "BC");
                    }

                    // Only CBC receives the IV; ECB and the other modes are initialised without
                    // one.
                    switch (seMode) {
                        case CBC:
                            IvParameterSpec param = new IvParameterSpec(tmpIV);
                            cipher.init(symMode, mKey, param, sr);
                            break;
                        default:
                            cipher.init(symMode, mKey, sr);
                    }
                    // doFinal handles the whole input in one call, with padding taken from the
                    // transformation string.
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
            case SM4:

                byte[] IV = null;

                // For the SM family, ECB leaves IV null, and every other mode builds a 16-byte IV
                // from the configured or default IV.
                switch (seMode) {
                    case ECB:
                        break;
                    default:
                        // Without initEngine there is no IV source, so non-ECB SM modes throw
                        // KE_EM_NOT_IV.
                        if (m_params == null) {
                            throw ErrorCode.KE_EM_NOT_IV.toEmException();
                        } else {
                            byte[] tmpIV;
                            if (m_params != null) {
                                tmpIV = m_params.getCbcIV();
                                if (tmpIV == null) {
                                    tmpIV = iv;
                                }
                                switch (algo) {
                                    case SM1:
                                    case SSF33:
                                    case SM4:
                                        // For example, IV 01 02 .. 08 becomes 01 .. 08 01 .. 08;
                                        // any length other than 8 or 16 throws
                                        // EM_CBC_NOT_OR_BAD_IV.
                                        if (tmpIV.length == 8) {
                                            // 8字节IV重复两次扩展为16字节
                                            byte[] tmp = new byte[16];
                                            System.arraycopy(tmpIV, 0, tmp, 0,
                                                8);
                                            System.arraycopy(tmpIV, 0, tmp, 8,
                                                8);
                                            IV = tmp;

                                        } else if (tmpIV.length == 16) {
                                            IV = tmpIV;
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
                        }
                }
                byte[] TmpIn = null;
                // Only encryption pads. PKCS5 pads to 16 for SM1, SSF33 and SM4, SHCA padding is
                // limited to SM1 and SSF33, and with no padding the input must already be a
                // multiple of 16.
                if (symMode == Cipher.ENCRYPT_MODE) {
                    switch (paddingMode) {
                        case PKCS5Padding:
                            switch (algo) {
                                case SM1:
                                case SSF33:
                                case SM4:
                                    TmpIn = doPadding(data, 16);
                                    break;
                                default:
                                    throw ErrorCode.EM_NO_SUCH_ALGO.toEmException();
                            }
                            break;
                        case SHCAPadding:
                            switch (algo) {
                                case SM1:
                                case SSF33:
                                    TmpIn = doShcaPadding(data, 16);
                                    break;
                                default:
                                    throw ErrorCode.EM_NO_SUCH_ALGO.toEmException();
                            }
                            break;
                        default:
                            switch (algo) {
                                case SM1:
                                case SSF33:
                                case SM4:
                                case AES:
                                case SCB2:
                                    CheckBlockNSize(data, 16);
                                    TmpIn = new byte[data.length];
                                    System.arraycopy(data, 0, TmpIn, 0,
                                        data.length);
                                    break;
                                default:
                                    throw ErrorCode.EM_NO_SUCH_ALGO.toEmException();
                            }
                    }
                } else {// 解密
                    // Decryption copies the ciphertext unchanged, without checking its length
                    // here.
                    TmpIn = new byte[data.length];
                    System.arraycopy(data, 0, TmpIn, 0, data.length);
                }
                // SM1 and SSF33 go to the device with the algorithm name, raw key bytes, data, IV
                // (null for ECB) and SYM_DISTINCT; SM4 is computed in software.
                switch (algo) {
                    case SM1:
                    case SSF33:
                        switch (symMode) {
                            case Cipher.DECRYPT_MODE:
                                byte[] tmp;
                                try {
                                    tmp = socket.SDF_Decrypt(algo.toString(),
                                        keyValue, TmpIn, IV,
                                        SymmType.SYM_DISTINCT);
                                } catch (HsmException e) {
                                    throw new EMException(e.getMessage());
                                }
                                // 解密要去掉尾部填充部分
                                switch (paddingMode) {
                                    case PKCS5Padding:
                                        kl.security.provider.PKCS5Padding padding = new kl.security.provider.PKCS5Padding();
                                        try {
                                            return padding.decode(tmp);
                                        } catch (BadPaddingException e) {
                                            throw ErrorCode.EM_PADDING_ERROR.toEmException();
                                        }
                                    case SHCAPadding:
                                        SHCAPadding padding2 = new SHCAPadding();
                                        try {
                                            return padding2.decode(tmp);
                                        } catch (BadPaddingException e) {
                                            throw ErrorCode.EM_PADDING_ERROR.toEmException();
                                        }
                                }
                                // Reached only when the padding mode is neither PKCS5 nor SHCA.
                                return tmp;
                            default:
                                try {
                                    // Encryption returns the device output directly, and an HSM
                                    // error keeps only its message.
                                    return socket.SDF_Encrypt(
                                        algo.toString(), keyValue, TmpIn, IV,
                                        SymmType.SYM_DISTINCT);
                                } catch (HsmException e) {
                                    throw new EMException(e.getMessage());
                                }
                        }
                    case SM4:
                        boolean doEncrypt = true;
                        switch (symMode) {
                            case Cipher.DECRYPT_MODE:
                                doEncrypt = false;
                                break;
                            default:
                                doEncrypt = true;
                                break;
                        }

                        Sm4 sm4 = new Sm4();
                        byte[] result = null;
                        // A null IV means ECB was requested; otherwise SM4 runs in CBC with the
                        // 16-byte IV.
                        if (IV == null) {
                            result = sm4.sm4Ecb(keyValue, TmpIn, doEncrypt);
                        } else {
                            result = sm4
                                .sm4Cbc(keyValue, TmpIn, IV, doEncrypt);
                        }
                        // Only PKCS5 padding is stripped for SM4; any other mode returns the
                        // decrypted data as it is.
                        if (symMode == Cipher.DECRYPT_MODE) {
                            // 解密要去掉尾部填充部分
                            switch (paddingMode) {
                                case PKCS5Padding:
                                    kl.security.provider.PKCS5Padding padding = new kl.security.provider.PKCS5Padding();
                                    try {
                                        return padding.decode(result);
                                    } catch (BadPaddingException e) {
                                        throw ErrorCode.EM_PADDING_ERROR.toEmException();
                                    }
                            }

                        }
                        return result;
                    default:
                        throw ErrorCode.EM_NO_SUCH_ALGO.toEmException();
                }
            // AES and SCB2 also land here, so symmetric handles only DES, DESede, SM1, SSF33 and
            // SM4.
            default:
                throw ErrorCode.EM_NO_SUCH_ALGO.toEmException();
        }
    }

    /**
     * 生成对称密钥
     *
     * @param algoId
     * @return
     * @throws EMException
     */
    public SecretKey genSymmetricKey(String algoId) throws EMException {
        SymmAlgo algo = SymmAlgo.algoNameOf(algoId);

        // The key length depends on the algorithm: 16 bytes for SM1, SSF33, SM4, AES and SCB2, 24
        // (DES_EDE_KEY_LEN) for DESede, and 8 for the rest.
        byte[] key = null;
        switch (algo) {
            case SM1:
            case SSF33:
            case SM4:
            case AES:
            case SCB2:
                key = getRandom(16);
                break;
            case DESEDE:
                key = getRandom(DESedeKeySpec.DES_EDE_KEY_LEN);
                break;
            default:
                key = getRandom(8);
        }
        // AES and SCB2 draw random bytes above but then throw EM_NO_SUCH_ALGO, and a DES or DESede
        // factory failure returns null instead of throwing.
        switch (algo) {
            case DES:
                try {
                    SecretKeyFactory keyFactory = SecretKeyFactory
                        .getInstance(algo.toString());
                    DESKeySpec ks = new DESKeySpec(key);
                    return keyFactory.generateSecret(ks);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            case DESEDE:
                try {
                    SecretKeyFactory keyFactoryDesede = SecretKeyFactory
                        .getInstance(algo.toString());
                    DESedeKeySpec ksDesede = new DESedeKeySpec(key);
                    return keyFactoryDesede.generateSecret(ksDesede);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            case SM1:
            case SSF33:
                // SM1 and SSF33 share the EMSecretKey wrapper, while SM4 gets Sm4SecretKey.
                return new EMSecretKey(key);
            case SM4:
                return new Sm4SecretKey(key);
            default:
                throw ErrorCode.EM_NO_SUCH_ALGO.toEmException();
        }
    }

    /**
     * 从加密机内部获得所有对称密钥
     *
     * @return
     * @throws EMException
     */
    public SecretKey[] getAllSymmetricKeyStoreInEm() throws EMException {
        // Listing, deleting all and deleting one symmetric key all throw
        // EM_NOT_SUPPORTED_FUNCTION.
        throw ErrorCode.EM_NOT_SUPPORTED_FUNCTION.toEmException();
    }

    /**
     * 删除加密机内的所有对称密钥
     *
     * @throws EMException
     */
    public void delAllSymmetricKeyStoreInEm() throws EMException {
        throw ErrorCode.EM_NOT_SUPPORTED_FUNCTION.toEmException();
    }

    /**
     * 删除加密机内的指定对称密钥
     *
     * @param key
     * @throws EMException
     */
    public void delSymmetricKeyStoreInEm(SecretKey key) throws EMException {
        throw ErrorCode.EM_NOT_SUPPORTED_FUNCTION.toEmException();
    }

    /**
     * 导入加密机内部对称密钥 商密对称算法 调整为 SM1,SM4
     */
    public SecretKey importSymmetricKeyStoreInEm(byte[] keydata, String algoId)
        throws EMException {
        // Nothing is sent to the device; the bytes are only wrapped in a key object. A DES
        // failure, for example fewer than 8 bytes for DESKeySpec, throws EMException, while a
        // DESede failure returns null.
        SymmAlgo algo = SymmAlgo.algoNameOf(algoId);
        switch (algo) {
            case DES:
                try {
                    SecretKeyFactory keyFactory = SecretKeyFactory
                        .getInstance(algo.toString());
                    DESKeySpec ks = new DESKeySpec(keydata);
                    return keyFactory
                        .generateSecret(ks);
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new EMException(e.getMessage(), e);
                }
            case DESEDE:
                try {
                    SecretKeyFactory keyFactoryDesede = SecretKeyFactory
                        .getInstance(algo.toString());
                    DESedeKeySpec ksDesede = new DESedeKeySpec(keydata);
                    return keyFactoryDesede.generateSecret(ksDesede);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            case SM1:
            case SSF33:
                return new EMSecretKey(keydata);
            case SM4:
                return new Sm4SecretKey(keydata);
            default:
                throw ErrorCode.EM_NO_SUCH_ALGO.toEmException();
        }

    }

    /**
     * 生成随机主密钥，并用加密机内随机选取的一对密钥的公钥加密后导出
     *
     * @return ek
     * @throws EMException
     */
    public EncryptSecretKey exportMainKey() throws EMException {
        // A fresh 16-byte main key is drawn for every export and is not cached.
        byte[] m_mainKeyValue = new byte[16];
        new SecureRandom().nextBytes(m_mainKeyValue);
        // Only valid pairs are candidates, and an empty device gives EM_KEY_PAIR_NOT_FOUND before
        // any key is used.
        KeyPair[] kps = getAllValidKeyPairStoreInEm();
        if (kps.length == 0) {
            throw ErrorCode.EM_KEY_PAIR_NOT_FOUND.toEmException();
        }
        // 将产生可刷新种子密钥的公钥随机为数据区中的任何一对公钥
        Random rnd = new Random();
        // The pair is chosen with java.util.Random, not SecureRandom; its alias is returned so
        // importMainKey can find the same pair.
        int iRndnum = rnd.nextInt(kps.length);// 取出介于0到密钥对个数之间的某一个随机数
        KeyPair kp = kps[iRndnum];
        PublicKey pk = kp.getPublic();
        String alias = EMUtils.makeKeyId(pk).toLowerCase();
        // pubEnc encrypts the 16-byte key under the chosen public key.
        byte[] encryptedMainKey = pubEnc(pk, m_mainKeyValue);
        int prvKeyHandle = 0;
        // The private key must be a device RSA or EC key; any other type throws ClassCastException
        // in the else branch.
        if (kp.getPrivate() instanceof EMRSAPrivateKey) {
            prvKeyHandle = IntByteArrayTrans
                .byteArrayToInt(((EMRSAPrivateKey) kp.getPrivate()).getKeyId());
        } else {
            prvKeyHandle = IntByteArrayTrans
                .byteArrayToInt(((EMECPrivateKey) kp.getPrivate()).getKeyId());
        }
        // The cast keeps only the low 8 bits of the key id; for example, id 3 becomes the single
        // byte 0x03, which is "Aw==" in Base64.
        byte[] refPrvKey = {(byte) prvKeyHandle};
        String refValue = new String(Base64.encode(refPrvKey));
        return new EncryptSecretKey(new String(
            Base64.encode(encryptedMainKey)), alias, refValue);
    }

    public SecretKey importMainKey(String keydata, String algo,
        String refValue, String pubkeyAlias) throws EMException {
        // The decoded ciphertext must be at least 32 bytes, and shorter input is rejected as an
        // unsupported import. The pair is then found by pubkeyAlias through getKeyPair, which
        // lower-cases it.
        byte[] encryptKeyValue = Base64.decode(keydata.getBytes());
        if (encryptKeyValue.length >= 32) {
            // 还原公钥KEY ALIAS
            String realalias = pubkeyAlias;
            KeyPair kp = this.getKeyPair(realalias.getBytes());
            if (kp == null) {
                throw ErrorCode.EM_UNKNOWN_ERROR.toEmException(":无法找到加密机中解密主密钥的对应密钥");
            }
            byte[] plainMainKey = null;
            try {
                plainMainKey = this.priDec(kp.getPrivate(), encryptKeyValue);
            } catch (Exception ex) {
                // Any exception from priDec is replaced by EM_UNKNOWN_ERROR with this message.
                throw ErrorCode.EM_UNKNOWN_ERROR.toEmException(":解密主密钥失败REFVALUE错误");
            }
            return new EMSecretKey(plainMainKey);
        } else {
            throw ErrorCode.EM_UNKNOWN_ERROR.toEmException(":不支持的主密钥导入方法");
        }

    }

    /**
     * Checks that the keys belong together by signing a fixed string and verifying it; an
     * EMException at either step gives false, but other runtime exceptions still propagate.
     */
    public boolean checkPair(PublicKey pubkey, PrivateKey prvKey) {
        boolean ret = false;
        try {
            byte[] sig = this.sign(prvKey, "jdoe".getBytes());
            ret = this.verify(pubkey, "jdoe".getBytes(), sig);
        } catch (EMException e) {
            ret = false;
        }

        return ret;
    }

    @Override
    public EMSecretKey GenerateKeyWithIPK(int keyIndex, int bytesLen)
        throws EMException {
        // 生成随机种子密钥
        byte[] m_mainKeyValue = new byte[bytesLen];
        // bytesLen random bytes are encrypted under the device public key at keyIndex, and the
        // plaintext is wrapped through the SM1 import path.
        new SecureRandom().nextBytes(m_mainKeyValue);
        // 生成的种子密钥用指定索引位置的公钥加密
        KeyPair kp = getKeyPair(keyIndex);
        byte[] encryptedMainKey = pubEnc(kp.getPublic(), m_mainKeyValue);

        byte[] handle = null;
        try {
            handle = importSymmetricKeyStoreInEm(m_mainKeyValue, "SM1")
                .getEncoded();
        } catch (Exception e) {
            throw new EMException(e);
        }
        // The ciphertext travels with the handle, so it can later be passed to ImportKeyWithISK
        // with the same index.
        return new EMSecretKey(handle, encryptedMainKey);
    }

    @Override
    public EMSecretKey ImportKeyWithISK(int keyIndex, byte[] encryptedContent)
        throws EMException {
        // 导入的密钥内容用指定索引的私钥解密
        KeyPair kp = getKeyPair(keyIndex);
        // Reverses GenerateKeyWithIPK: the device private key at keyIndex recovers the key bytes,
        // and the given ciphertext is kept alongside the handle.
        byte[] plainKey = priDec(kp.getPrivate(), encryptedContent);
        byte[] handle = null;
        try {
            handle = importSymmetricKeyStoreInEm(plainKey, "SM1")
                .getEncoded();
        } catch (Exception e) {
            throw new EMException(e);
        }
        return new EMSecretKey(handle, encryptedContent);
    }

    @Override
    public EMSecretKey GenerateKeyWithEPK(PublicKey pubKey, int bytesLen)
        throws EMException {
        // 生成随机种子密钥

        byte[] m_mainKeyValue = new byte[bytesLen];
        new SecureRandom().nextBytes(m_mainKeyValue);
        // 生成的种子密钥用传入的公钥加密
        byte[] encryptedMainKey = pubEnc(pubKey, m_mainKeyValue);
        // Unlike GenerateKeyWithIPK, the key is encrypted under a caller-supplied public key, so
        // no device lookup happens.
        byte[] handle = null;
        try {
            handle = importSymmetricKeyStoreInEm(m_mainKeyValue, "SM1")
                .getEncoded();
        } catch (Exception e) {
            throw new EMException(e);
        }

        return new EMSecretKey(handle, encryptedMainKey);
    }

    @Override
    public EMSecretKey GenerateKeyWithKEK(SymmAlgo algo, int keyIndex,
        int bytesLen) throws EMException {
        // The generated bytes are wrapped through the SM1 import path and also returned unchanged
        // as the second field.
        byte[] m_mainKeyValue = new byte[bytesLen];
        new SecureRandom().nextBytes(m_mainKeyValue);

        byte[] handle = null;
        try {
            handle = importSymmetricKeyStoreInEm(m_mainKeyValue, "SM1")
                .getEncoded();
        } catch (Exception e) {
            throw new EMException(e);
        }
        return new EMSecretKey(handle, m_mainKeyValue);
    }

    @Override
    public EMSecretKey ImportKeyWithKEK(SymmAlgo algo, int keyIndex,
        byte[] encryptedContent) throws EMException {
        // encryptedContent is used directly as the key bytes; no decryption happens.
        byte[] plainKey = encryptedContent;
        byte[] handle = null;
        try {
            handle = importSymmetricKeyStoreInEm(plainKey, "SM1")
                .getEncoded();
        } catch (Exception e) {
            throw new EMException(e);
        }
        return new EMSecretKey(handle, encryptedContent);
    }

}
