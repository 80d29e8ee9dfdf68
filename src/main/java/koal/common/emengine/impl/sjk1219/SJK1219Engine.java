/*
 * Bridges the engine interface to a hardware crypto card reached through SJK1219Manager: it logs
 * in, reads the card's key pairs into alias-keyed caches, and routes SM1/SSF33 symmetric work to
 * the card while DES, DESede, SM4 and hashing run in software. initEngine must run first, since
 * every later call uses the stored InitParams and manager. Key-pair lookups fill kpsInEm and
 * kpsInEmByIndex lazily through getAllKeyPairStoreInEm, and the reinit methods clear them so the
 * next lookup reloads. Master and session keys are random bytes wrapped as EMSecretKey objects,
 * optionally encrypted under a card public key with pubEnc.
 */
package koal.common.emengine.impl.sjk1219;

import kl.security.provider.PKCS5Padding;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Random;

import javax.crypto.Cipher;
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
import koal.common.emengine.Engine;
import koal.common.emengine.ErrorCode;
import koal.common.emengine.HashAlgo;
import koal.common.emengine.InitParams;
import koal.common.emengine.KeyType;
import koal.common.emengine.Sm4SecretKey;
import koal.common.emengine.SymmAlgo;
import koal.common.emengine.constant.PaddingMode;
import koal.common.emengine.constant.SymEncryptMode;
import koal.common.emengine.jni.sjk1219.SJK1219Exception;
import koal.common.emengine.jni.sjk1219.SJK1219Manager;
import koal.common.emengine.util.Base64;
import koal.common.emengine.util.DataBlock;
import koal.common.emengine.util.EngineHelper;
import koal.common.emengine.util.IntByteArrayTrans;
import kl.security.ec.KoalEcPublicKey;
import kl.crypto.gb.Sm2DSASigner;
import kl.crypto.gb.sm3.Sm3DigestHS;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abstract: getKeyPair(int), pubEnc, priDec, sign and verify are called here but supplied by
 * subclasses for a concrete card.
 */
public abstract class SJK1219Engine implements Engine, Serializable {
    private static final long serialVersionUID = -5243068958024815390L;
    private static final Logger logger = LoggerFactory.getLogger(SJK1219Engine.class);

    /**
     * Key-slot bounds; the loading loop runs 0 up to but not including MAX_KEY_INDEX, so slots 0
     * to 9 are tried.
     */
    protected static final int MIN_KEY_INDEX = 0;
    protected static final int MAX_KEY_INDEX = 10;

    /**
     * Largest chunk, in bytes, handed to the card per SM1/SSF33 call in the ECB loop.
     */
    public static final int MAX_SYMM_BLOCK_SIZE = 1024;

    protected SJK1219Manager engineMgr;
    protected InitParams initParams;

    /**
     * Cache of loaded pairs keyed by the lowercased key id of the public key; insertion order
     * follows slot order.
     */
    protected LinkedHashMap<String, KeyPair> kpsInEm;
    /**
     * Same pairs keyed by card slot index; filled and cleared together with kpsInEm.
     */
    protected LinkedHashMap<Integer, KeyPair> kpsInEmByIndex;



    @Override
    public void initEngine(InitParams params) throws EMException {
        // Params are stored before login so later digest and IV lookups can read them even if
        // login later fails.
        initParams = params;
        engineMgr = SJK1219Manager.getInstance();

        try {
            engineMgr.login(params.getEMPasswd());
        } catch (SJK1219Exception e) {
            throw new EMException("初始化加密机出错：", e);
        }
    }



    @Override
    public void reinitEngine(InitParams params) throws EMException {
        // Both caches are emptied so stale pairs from the previous session are not served; the
        // next lookup repopulates them.
        if (kpsInEm != null) {
            kpsInEm.clear();
        }
        if (kpsInEmByIndex != null) {
            kpsInEmByIndex.clear();
        }
        this.initEngine(params);
    }



    @Override
    public void reinitEngine(String ip, int port) throws EMException {
        // Host and port are not passed on; this re-runs initialisation with the params saved by
        // the last initEngine.
        this.reinitEngine(initParams);
    }



    @Override
    public KeyPair[] getAllKeyPairStoreInEm() throws EMException {
        // Five or more cached pairs count as a full load; with fewer, every call rescans all
        // slots, e.g. a card with 3 readable pairs is rescanned on each lookup.
        if (kpsInEm != null && kpsInEm.size() >= 5) {
            return kpsInEm.values().toArray(new KeyPair[0]);
        }

        if (kpsInEm == null) {
            kpsInEm = new LinkedHashMap<String, KeyPair>();
            kpsInEmByIndex = new LinkedHashMap<Integer, KeyPair>();
        }

        List<KeyPair> kpList = new ArrayList<KeyPair>();
        // Each slot is read independently: a failure is logged and skipped, so the result holds
        // only slots that exported, possibly none.
        for (int i = 0; i < MAX_KEY_INDEX; i++) {
            KeyPair kp = null;
            try {
                kp = getKeyPair(i);
                // The alias is built before anything is stored, so a pair whose key id cannot be
                // made is not cached under a partial entry.
                String alias = EMUtils.makeKeyId(kp.getPublic()).toLowerCase();
                kpList.add(kp);
                kpsInEm.put(alias, kp);
                kpsInEmByIndex.put(i, kp);
                logger.info("导出第 " + (i + 1) + "对密钥 ... 成功");
            } catch (EMException ex) {
                logger.warn("导出第 " + (i + 1) + "对密钥失败: " + ex.getMessage());
            }
        }

        return kpList.toArray(new KeyPair[0]);
    }



    @Override
    public KeyPair getKeyPair(PublicKey pkey) throws EMException {
        String alias = EMUtils.makeKeyId(pkey).toLowerCase();
        return getKeyPair(alias.getBytes());
    }



    @Override
    public KeyPair getKeyPair(byte[] pubKeyId) throws EMException {
        // Triggers a load when the cache is missing or below the five-pair threshold; only a cache
        // still empty after loading raises not-found.
        if (kpsInEm == null || kpsInEm.size() < 5) {
            getAllKeyPairStoreInEm();
            if (kpsInEm == null || kpsInEm.size() == 0) {
                throw ErrorCode.EM_KEY_PAIR_NOT_FOUND.toEmException();
            }
        }

        // Ids are matched case-insensitively by lowercasing, matching how aliases were stored; an
        // unknown id returns null rather than throwing.
        String alias = new String(pubKeyId).toLowerCase();

        return kpsInEm.get(alias);
    }



    public KeyPair[] getAllValidKeyPairStoreInEm() throws EMException {
        KeyPair[] kps = getAllKeyPairStoreInEm();
        List<KeyPair> kl = new ArrayList<KeyPair>();

        for (KeyPair kp : kps) {
            // Compared by reference, so only the shared NULL_KEY_PAIR instance is dropped.
            if (kp != Engine.NULL_KEY_PAIR) {
                kl.add(kp);
            }
        }

        return kl.toArray(new KeyPair[0]);
    }



    @Override
    public KeyPair genKeyPair(KeyType type) throws EMException {
        try {
            KeyPair pair;
            // The card is asked for a pair by a type code string; RSA-1024 returns directly while
            // SM2 falls through to the common return.
            switch (type.getId()) {
                case KeyType.KT_RSA_1024: {
                    return engineMgr.genKeyPair("00");
                }
                case KeyType.KT_NID_GB256: {
                    pair = engineMgr.genKeyPair("10");
                    break;
                }
                default:
                    throw ErrorCode.EM_NO_SUCH_KEYTYPE.toEmException();
            }
            return pair;
        } catch (SJK1219Exception e) {
            // one retry with the same parameters
            try {
                KeyPair pair;
                switch (type.getId()) {
                    case KeyType.KT_RSA_1024: {
                        return engineMgr.genKeyPair("00");
                    }
                    case KeyType.KT_NID_GB256: {
                        pair = engineMgr.genKeyPair("10");
                        break;
                    }
                    default:
                        throw ErrorCode.EM_NO_SUCH_KEYTYPE.toEmException();
                }
                return pair;
            } catch (SJK1219Exception e2) {
                throw new EMException("生成密钥错误：", e2);
            }
        }

    }

    @Override
    public KeyPair genKeyPair(int length) throws EMException {
        // Maps a bit length onto one of the two supported key types; any other length, or a length
        // shared by both, resolves by the order of these checks.
        if (KeyType.RSA_1024.bitLength() == length) {
            return genKeyPair(KeyType.RSA_1024);
        } else if (KeyType.SM2.bitLength() == length) {
            return genKeyPair(KeyType.SM2);
        }
        throw ErrorCode.EM_NO_SUCH_KEYTYPE.toEmException("长度：" + length);
    }



    @Override
    public byte[] getRandom(int nRndLength) throws EMException {
        try {
            return engineMgr.genRandom(nRndLength);
        } catch (SJK1219Exception e) {
            throw new EMException("产生随机数出错：", e);
        }
    }



    @Override
    public void getRandom(byte[] buffer) throws EMException {
        // The card's bytes are copied into the caller's array so the reference passed in is filled
        // in place.
        byte[] random = getRandom(buffer.length);
        System.arraycopy(random, 0, buffer, 0, buffer.length);
    }



    public byte[] digestHash(HashAlgo hashAlgo, byte[] data, KoalEcPublicKey pubKey) throws EMException {
        try {
            MessageDigest md = null;
            switch (hashAlgo)
            {
                case MD5: {
                    md = MessageDigest.getInstance("MD5");
                    md.update(data);
                    return md.digest();
                }
                case SHA256: {
                    md = MessageDigest.getInstance("SHA-256");
                    md.update(data);
                    return md.digest();
                }
                case SHA512: {
                    md = MessageDigest.getInstance("SHA-512");
                    md.update(data);
                    return md.digest();
                }
                case SM3: {
                    // Plain SM3 when no public key is given; with a key, the SM2 signer computes
                    // the SM3 value bound to that key and the configured user id, which must be
                    // set.
                    if (pubKey == null) {
                        Sm3DigestHS sm3 = new Sm3DigestHS();
                        sm3.init();
                        sm3.update(data);
                        return sm3.dofinal();
                    } else {
                        Sm2DSASigner sm2Signer = new Sm2DSASigner();
                        byte[] ID = initParams.getSm3_UID();
                        if (ID == null)
                            throw ErrorCode.EM_LACK_SM3_HASH_ID.toEmException();
                        return sm2Signer.sm3WithID(pubKey, data, ID);
                    }
                }
                // Any algorithm not listed above, including one without a case here, is hashed
                // with SHA-1.
                default: {
                    md = MessageDigest.getInstance("SHA-1");
                    md.update(data);
                    return md.digest();
                }

            }
        } catch (NoSuchAlgorithmException e) {
            throw ErrorCode.EM_NO_SUCH_ALGO.toEmException();
        }
    }



    @Override
    public SecretKey genSymmetricKey(String symmAlgName) throws EMException {
        SymmAlgo algo = SymmAlgo.algoNameOf(symmAlgName);
        byte[] key = null;
        // Chooses the raw key length per algorithm: 16 bytes for the 128-bit ciphers, 24 for
        // DESede, 8 for the rest; SM1 keys come from the card itself.
        switch (algo)
        {
            case SSF33:
            case AES:
            case SCB2:
            case SM4:
            {
                key = getRandom(16);
                break;
            }
            case SM1:
            {
                try {
                    key = engineMgr.genSymmetricKey(null);
                } catch (SJK1219Exception e) {
                    throw new EMException("产生SM1会话密钥出错：", e);
                }
                break;
            }
            case DESEDE:
            {
                key = getRandom(24);
                break;
            }
            default: {
                key = getRandom(8);
            } break;
        }
        return genSymmetricKey(key, symmAlgName);
    }



    public SecretKey genSymmetricKey(byte[] key, String symmAlgName) throws EMException {
        SymmAlgo algo = SymmAlgo.algoNameOf(symmAlgName);
        // SM1 and SSF33 keys stay opaque EMSecretKey values for card use; DES and DESede go
        // through the JCE key factory, which enforces their key-spec length rules.
        switch (algo)
        {
            case SSF33:
            case SM1:
            {
                    return new EMSecretKey(key);
            }
            case SM4:
            {
                   return new Sm4SecretKey(key);
            }

            case DES:
            {
                try
                {
                    SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(algo.toString());
                    DESKeySpec ks = new DESKeySpec(key);
                    return keyFactory.generateSecret(ks);
                }
                catch(Exception e)
                {
                    throw new EMException("产生DES密钥出错：", e);
                }
            }
            case DESEDE:
            {
                try
                {
                    SecretKeyFactory keyFactoryDesede = SecretKeyFactory.getInstance(algo.toString());
                    DESedeKeySpec ksDesede = new DESedeKeySpec(key);
                    return keyFactoryDesede.generateSecret(ksDesede);
                }
                catch(Exception e)
                {
                    throw new EMException("产生DESede密钥出错：", e);
                }
            }
            default:
                throw ErrorCode.EM_NO_SUCH_ALGO.toEmException();
        }
    }


    @Override
    public SecretKey[] getAllSymmetricKeyStoreInEm() throws EMException {
        // Card-resident symmetric key storage is not offered; these three methods always throw.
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
    public SecretKey importSymmetricKeyStoreInEm(byte[] mainKeyValue, String symmAlgName) throws EMException {
        // No card call is made: the value is simply wrapped, whatever algorithm name is given.
        return new EMSecretKey(mainKeyValue);
    }

    @Override
    public EncryptSecretKey exportMainKey() throws EMException {
        // A fresh 16-byte master key from SecureRandom, encrypted under one of the card's valid
        // public keys chosen at random.
        byte[] m_mainKeyValue = new byte[16];
        Random rand = new SecureRandom();
        rand.nextBytes(m_mainKeyValue);

        KeyPair[] kps = getAllValidKeyPairStoreInEm();
        Random rnd = new Random();
        // Random.nextInt throws IllegalArgumentException when kps is empty, so at least one valid
        // pair must load.
        int iRndnum = rnd.nextInt(kps.length);
        KeyPair kp = kps[iRndnum];
        PublicKey pk = kp.getPublic();
        String alias = EMUtils.makeKeyId(pk).toLowerCase();


        byte[] encryptedMainKey = pubEnc(pk, m_mainKeyValue);
        int prvKeyHandle = 0;
        // The key id of the card private key, either RSA or EC, is read back as an int handle.
        if (kp.getPrivate() instanceof EMRSAPrivateKey)
            prvKeyHandle = IntByteArrayTrans.byteArrayToInt(((EMRSAPrivateKey) kp.getPrivate()).getKeyId());
        else
            prvKeyHandle = IntByteArrayTrans.byteArrayToInt(((EMECPrivateKey) kp.getPrivate()).getKeyId());

        // the reference value holds only the low byte of the private key handle
        byte[] refPrvKey = {(byte) prvKeyHandle};
        String refValue = new String(Base64.encode(refPrvKey));

        // The caller receives the Base64 ciphertext, the alias of the wrapping key and the
        // reference value, and needs the alias to import it again.
        return new EncryptSecretKey(new String(Base64.encode(encryptedMainKey)), alias, refValue);
    }

    @Override
    public SecretKey importMainKey(String mainKeyValue, String symmAlgName, String refValue,String pubkeyAlias) throws EMException {
        byte[] encryptKeyValue = Base64.decode(mainKeyValue.getBytes());

        // Only public-key-wrapped input is accepted, judged by decoded length; anything under 32
        // bytes is rejected.
        if (encryptKeyValue.length >= 32) {     //使用公钥加密
            String realalias = pubkeyAlias;
            KeyPair kp = getKeyPair(realalias.getBytes());

            // A null pair means the alias matched no cached card key.
            if (kp == null)
                throw ErrorCode.EM_UNKNOWN_ERROR.toEmException(":无法找到加密机中解密主密钥的对应密钥");
            byte[] plainMainKey = null;
            try {
                // Any failure in private-key decryption is reported as a single generic error,
                // hiding the underlying cause.
                plainMainKey = priDec(kp.getPrivate(), encryptKeyValue);
            } catch (Exception ex) {
                throw ErrorCode.EM_UNKNOWN_ERROR.toEmException(":解密主密钥失败REFVALUE错误");
            }
            return new EMSecretKey(plainMainKey);
        } else {
            throw ErrorCode.EM_UNKNOWN_ERROR.toEmException(":不支持的主密钥导入方法");
        }
    }


    @Override
    public byte[] symmetricEnc(SecretKey key, byte[] data, String symmAlgName) throws EMException {
        return symmetric(Cipher.ENCRYPT_MODE, key, data, symmAlgName);
    }



    @Override
    public byte[] symmetricEnc(byte[] keyValue, byte[] data, String symmAlgName) throws EMException {
        return symmetricEnc(genSymmetricKey(keyValue, symmAlgName), data, symmAlgName);
    }



    @Override
    public byte[] symmetricDec(SecretKey key, byte[] data, String symmAlgName) throws EMException {
        return symmetric(Cipher.DECRYPT_MODE, key, data, symmAlgName);
    }



    @Override
    public byte[] symmetricDec(byte[] keyValue, byte[] data, String symmAlgName) throws EMException {
        return symmetricDec(genSymmetricKey(keyValue, symmAlgName), data, symmAlgName);
    }

    public byte[] symmetric(int symMode, SecretKey key, byte[] data, String symmAlgName) throws EMException {
        // The name must carry algorithm, mode and padding: "SM1/ECB/PKCS5Padding" has slashes at 3
        // and 7 and passes, while "SM1" (-1 and -1) or "SM1/ECB" (3 and 3) fails.
        if (data == null || key == null || symmAlgName.indexOf("/") == symmAlgName.lastIndexOf("/"))
            throw ErrorCode.KE_EM_FORMAT_ERROR.toEmException();         //使用标签，模式，填充

        // The configured CBC IV is preferred; the software path falls back to a default only when
        // none is set.
        byte[] ivParam = initParams.getCbcIV();
        SymmAlgo algo = SymmAlgo.algoNameOf(symmAlgName);
        switch (algo)
        {
            case SSF33:
            case SM1:
            {
                // SM1/SSF33 keys must be EMSecretKey instances; any other SecretKey type fails the
                // cast.
                EMSecretKey emKey = (EMSecretKey) key;
                return symmetric(symMode, emKey.getKeyId(), data, symmAlgName);
            }
            default: {
                return EngineHelper.symmetric(symMode, key, data, symmAlgName,
                        (ivParam == null ? iv : ivParam)
                );
            }
        }
    }



    public byte[] symmetric(int symMode, byte[] keyValue, byte[] data, String symmAlgName) throws EMException {
        // SM1 and SSF33 work on 16-byte blocks; a key from the card (genSymmetricKey) is a longer blob
        int blockLen = 16;
        SymmAlgo algo = SymmAlgo.algoNameOf(symmAlgName);
        switch (algo)
        {
            case SSF33:
            case SM1:
            {
                SymEncryptMode seMode = SymEncryptMode.modeNameOf(symmAlgName);
                PaddingMode paddingMode = PaddingMode.modeNameOf(symmAlgName);
                switch (seMode)
                {
                    case ECB:
                    {
                        byte[] TmpIn = null;
                        // With PKCS5 padding the input is handed over unpadded because DataBlock
                        // is told to pad; otherwise the input must already be a multiple of 16
                        // bytes.
                        if (symMode == Cipher.ENCRYPT_MODE) {
                            switch (paddingMode)
                            {
                                case PKCS5Padding:
                                    TmpIn = data;
                                    break;
                                default:
                                    CheckBlockNSize(data, 16);
                                    TmpIn = new byte[data.length];
                                    System.arraycopy(data, 0, TmpIn, 0, data.length);
                                    break;
                            }
                        } else {
                            // Decryption input is copied, not validated here.
                            TmpIn = new byte[data.length];
                            System.arraycopy(data, 0, TmpIn, 0, data.length);
                        }

                        try {
                            // Raw keys of up to 16 bytes get an 8-byte header prepended, so a
                            // 16-byte key becomes a 24-byte blob; longer values are assumed to
                            // carry it already.
                            if (keyValue.length <= 16) {
                                byte[] prefix = new byte[]{0x01, 0x00, 0x00, 0x03, 0x00, 0x00, 0x00, 0x00};
                                ByteBuffer bb = ByteBuffer.allocate(keyValue.length + 8);
                                bb.put(prefix);
                                bb.put(keyValue);
                                keyValue = bb.array();
                            }

                            // One extra block of capacity leaves room for the padding block added
                            // during encryption.
                            ByteBuffer resultBuffer = ByteBuffer.allocate(TmpIn.length + blockLen);
                            DataBlock symmBlock = new DataBlock(symMode, TmpIn, MAX_SYMM_BLOCK_SIZE, blockLen, paddingMode.equals(PaddingMode.PKCS5Padding));
                            byte[] blockBytes = null;
                            int resultLength = 0;
                            // Chunks are processed until DataBlock returns null; resultLength sums
                            // input chunk sizes, which equals the output size because ECB returns
                            // as many bytes as it receives.
                            while (null != (blockBytes = symmBlock.nextBlock())) {
                                resultLength += blockBytes.length;
                                byte[] resultBytes;
                                if (symMode == Cipher.ENCRYPT_MODE) {
                                    resultBytes = engineMgr.symEncrypt(algo.toString(), keyValue, blockBytes);
                                } else {
                                    resultBytes = engineMgr.symDecrypt(algo.toString(), keyValue, blockBytes);
                                }

                                resultBuffer.put(resultBytes);
                            }

                            //处理解密时的去除Padding
                            if (symMode == Cipher.DECRYPT_MODE) {
                                if (paddingMode.equals(PaddingMode.PKCS5Padding)) {
                                    // The last plaintext byte gives the padding length: 32
                                    // decrypted bytes ending in 0x04 yield 28 bytes.
                                    int paddingLen = resultBuffer.array()[resultLength - 1];
                                    resultLength -= paddingLen;
                                }
                            }

                            byte[] result = new byte[resultLength];
                            System.arraycopy(resultBuffer.array(), 0, result, 0, resultLength);
                            return result;
                        } catch (SJK1219Exception e) {
                            throw new EMException("对称运算失败：", e);
                        }
                    }
                    default:
                        throw ErrorCode.EM_NO_SUCH_ALGO.toEmException(seMode.toString());
                }
            }
            default: {
                throw new EMException("此方法只支持SM1或SSF33！");
            }
        }
    }

    protected void CheckBlockNSize(byte[] Data, int BlockSize) throws EMException {
        // Remainder check: 20 bytes with block size 16 leaves 4 and throws; an empty array passes.
        int i = Data.length % BlockSize;
        if (i > 0)
            throw ErrorCode.KE_EM_UNREC_BLOCK.toEmException();
    }

    protected byte[] doPadding(byte[] Data, int BlockSize) throws EMException {
        PKCS5Padding Padding = new PKCS5Padding();
        try {
            // The padding error from the provider is mapped to the engine's padding error code.
            return Padding.encode(Data, BlockSize);
        } catch (IllegalBlockSizeException e) {
            throw ErrorCode.EM_PADDING_ERROR.toEmException();
        }
    }

    @Override
    public boolean checkPair(PublicKey pubKey, PrivateKey prvKey) {
        boolean ret = false;
        try {
            // Signs a fixed message with the private key and verifies it with the public key; any
            // engine error during either step yields false instead of an exception.
            byte[] sig = sign(prvKey, "checkpair".getBytes());
            ret = verify(pubKey, "checkpair".getBytes(), sig);
        } catch (EMException e) {
        }
        return ret;
    }


    @Override
    public SymmAlgo[] enumSymmAlgo() {
        return new SymmAlgo[]{
                SymmAlgo.DES,
                SymmAlgo.DESEDE,
                SymmAlgo.SM1,
                SymmAlgo.SSF33,
                SymmAlgo.SM4
        };
    }



    @Override
    public String getVersionDesc() {
        try {
            // On failure the trace is printed and the exception message is returned as the
            // description, so callers always get a string.
            return engineMgr.getVersion();
        } catch (SJK1219Exception e) {
            e.printStackTrace();
            return e.getMessage();
        }
    }

    @Override
    public EMSecretKey GenerateKeyWithIPK(int keyIndex, int bytesLen) throws EMException {
        // bytesLen random bytes become the session key; the pair at keyIndex wraps them for the
        // returned key's second value.
        byte[] m_mainKeyValue = new byte[bytesLen];
        Random rand = new SecureRandom();
        rand.nextBytes(m_mainKeyValue);
        KeyPair kp = getKeyPair(keyIndex);
        byte encryptedMainKey[] = pubEnc(kp.getPublic(), m_mainKeyValue);
        byte[] handle = null;
        try {
            // The handle is the encoded form of the key wrapped by importSymmetricKeyStoreInEm, so
            // no card storage is used; failures are rewrapped as EMException.
            handle = importSymmetricKeyStoreInEm(m_mainKeyValue, "SM1").getEncoded();
        } catch (Exception e) {
            throw new EMException(e);
        }
        return new EMSecretKey(handle, encryptedMainKey);
    }

    @Override
    public EMSecretKey ImportKeyWithISK(int keyIndex, byte[] encryptedContent) throws EMException {
        KeyPair kp = getKeyPair(keyIndex);
        // The private key from the card slot recovers the plaintext key, and the original
        // ciphertext is kept alongside the new handle.
        byte plainKey[] = priDec(kp.getPrivate(), encryptedContent);
        byte[] handle = null;
        try {
            handle = importSymmetricKeyStoreInEm(plainKey, "SM1").getEncoded();
        } catch (Exception e) {
            throw new EMException(e);
        }
        return new EMSecretKey(handle, encryptedContent);
    }


    @Override
    public EMSecretKey GenerateKeyWithEPK(PublicKey pubKey, int bytesLen) throws EMException {
        byte[] m_mainKeyValue = new byte[bytesLen];
        Random rand = new SecureRandom();
        rand.nextBytes(m_mainKeyValue);
        // Same flow as the slot-based variant, but wrapped with a public key supplied by the
        // caller rather than one from the card.
        byte encryptedMainKey[] = pubEnc(pubKey, m_mainKeyValue);
        byte[] handle = null;
        try {
            handle = importSymmetricKeyStoreInEm(m_mainKeyValue, "SM1").getEncoded();
        } catch (Exception e) {
            throw new EMException(e);
        }
        return new EMSecretKey(handle, encryptedMainKey);
    }

    @Override
    public EMSecretKey GenerateKeyWithKEK(SymmAlgo algo, int keyIndex, int bytesLen) throws EMException {
        byte[] m_mainKeyValue = new byte[bytesLen];
        Random rand = new SecureRandom();
        rand.nextBytes(m_mainKeyValue);
        byte[] handle = null;
        try {
            handle = importSymmetricKeyStoreInEm(m_mainKeyValue, "SM1").getEncoded();
        } catch (Exception e) {
            throw new EMException(e);
        }
        // The generated bytes serve both as the imported value and as the returned key's second
        // value.
        return new EMSecretKey(handle, m_mainKeyValue);
    }

    @Override
    public EMSecretKey ImportKeyWithKEK(SymmAlgo algo, int keyIndex, byte[] encryptedContent) throws EMException {
        // The content is imported as it stands, with no decryption step.
        byte plainKey[] = encryptedContent;
        byte[] handle = null;
        try {
            handle = importSymmetricKeyStoreInEm(plainKey, "SM1").getEncoded();
        } catch (Exception e) {
            throw new EMException(e);
        }
        return new EMSecretKey(handle, encryptedContent);
    }
}
