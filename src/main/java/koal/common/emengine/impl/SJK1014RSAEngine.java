/*
 * An RSA and symmetric crypto engine that sends its key generation, signing, private-key
 * decryption and hardware symmetric operations to a JCE provider added in the static block under
 * the name JCE_NAME. RSA private-key operations read the provider key from the EMRSAPrivateKey
 * extension parameter. For symmetric keys, only algorithms that EngineHelper reports as hardware
 * use the provider; the others fall back to RSADefaultEngine. Callers get the one shared instance
 * from getInstance. The key store and key-exchange operations here throw instead of running.
 */
package koal.common.emengine.impl;

import com.quatetix.jce.provider.SwJCERSAPrivateCrtKey;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

import koal.common.emengine.EMException;
import koal.common.emengine.EMUtils;
import koal.common.emengine.Engine;
import koal.common.emengine.util.RSAUtil;

/**
 * 三未加密卡RSA加密引擎
 */
public class SJK1014RSAEngine extends RSADefaultEngine {
    /**
     * Every JCA lookup in this class passes this provider name, so each one depends on the
     * registration below having succeeded.
     */
    private static String JCE_NAME = "SwxaJCE";
    static {
        // If the provider class cannot be loaded, the exception is swallowed and nothing is
        // registered. Later lookups then fail and reach callers as EMException.
        try {
            Class.forName("com.quatetix.jce.provider.SwxaProvider");
            Security.addProvider(new com.quatetix.jce.provider.SwxaProvider());
        } catch (Exception ex) {
        }
    }

    /**
     * Static initializers run in textual order, so the provider is already registered when this
     * instance is built.
     */
    private static SJK1014RSAEngine hInst = new SJK1014RSAEngine();

    public static Engine getInstance() {
        return hInst;
    }

    /**
     * Wraps any failure, including a length the provider rejects, in EMException and keeps the
     * cause.
     */
    @Override
    public KeyPair genKeyPair(int length)
            throws koal.common.emengine.EMException {
        KeyPairGenerator kpg;
        try {
            kpg = KeyPairGenerator.getInstance("RSA", JCE_NAME);
            kpg.initialize(length);
            KeyPair swKeyPair = kpg.generateKeyPair();
            // The private key is rebuilt from its encoded bytes by EMUtils.getPrvKey, while the
            // public key is returned as the provider made it.
            java.security.PrivateKey prvKey = EMUtils.getPrvKey(swKeyPair.getPrivate().getEncoded());
            return new KeyPair(swKeyPair.getPublic(), prvKey);
        } catch (Exception e) {
            throw new koal.common.emengine.EMException("密钥生成失败: " + e.getMessage(), e);
        }
    }

    @Override
    protected byte[] internalSign(koal.common.emengine.EMRSAPrivateKey prvKey,
                                  byte[] toBeSigned, String sigAlgName)
            throws koal.common.emengine.EMException {
        try {
            Signature signer = Signature.getInstance(sigAlgName, JCE_NAME);
            // The extension parameter must hold the provider's CRT key. Any other type throws
            // ClassCastException, which the catch below turns into EMException.
            signer.initSign((SwJCERSAPrivateCrtKey) prvKey.getExtParam());
            signer.update(toBeSigned);
            return signer.sign();
        } catch (Exception e) {
            throw new koal.common.emengine.EMException("签名失败: " + e.getMessage(), e);
        }
    }

    @Override
    protected byte[] internalPrvKeyDecrypt(koal.common.emengine.EMRSAPrivateKey prvKey,
                                           byte[] cipherValue) throws koal.common.emengine.EMException {
        try {
            // Decrypts with PKCS#1 v1.5 padding through RSAUtil, using the same provider key taken
            // from the extension parameter.
            return RSAUtil.rsaCipher(Cipher.DECRYPT_MODE, (SwJCERSAPrivateCrtKey) prvKey.getExtParam(),
                    cipherValue, "RSA/ECB/PKCS1Padding", JCE_NAME);
        } catch (Exception e) {
            throw new koal.common.emengine.EMException("私钥解密失败: " + e.getMessage(), e);
        }
    }

    /**
     * 使用加密引擎, 根据算法生成对称密钥
     *
     * @param symmAlgName 算法名称, 见 {@link javax.crypto.Cipher}
     * @return 生成的对称密钥 {@link javax.crypto.SecretKey}
     * @throws koal.common.emengine.EMException
     */
    @Override
    public SecretKey genSymmetricKey(String symmAlgName) throws koal.common.emengine.EMException {
        // The enum is looked up before the hardware check. On the provider path it supplies the
        // key size passed to init.
        koal.common.emengine.SymmAlgo symmAlgo = koal.common.emengine.SymmAlgo.algoNameOf(symmAlgName);
        if (!koal.common.emengine.util.EngineHelper.isHardwareAlgo(symmAlgName)) {
            return super.genSymmetricKey(symmAlgName);
        }
        try {
            javax.crypto.KeyGenerator kg = javax.crypto.KeyGenerator.getInstance(symmAlgName, JCE_NAME);
            kg.init(symmAlgo.bits());
            return kg.generateKey();
        } catch (Exception ex) {
            throw new EMException("无法生成算法为 '" + symmAlgName + "' 的对称密钥: " + ex.getMessage(), ex);
        }
    }

    @Override
    public SecretKey[] getAllSymmetricKeyStoreInEm() throws EMException {
        throw koal.common.emengine.ErrorCode.EM_NOT_SUPPORTED_FUNCTION.toEmException();
    }

    @Override
    public void delAllSymmetricKeyStoreInEm() throws EMException {
        throw koal.common.emengine.ErrorCode.EM_NOT_SUPPORTED_FUNCTION.toEmException();
    }

    @Override
    public void delSymmetricKeyStoreInEm(SecretKey key) throws EMException {
        // Only the local parameter is cleared. Nothing reaches the provider and no exception is
        // thrown.
        key = null;
    }


    /**
     * 从外部导入明文对称密钥
     *
     * @param mainKeyValue 明文密钥
     * @param symmAlgoName Cipher的算法名称
     * @return SecretKey
     * @throws EMException
     */
    @Override
    public javax.crypto.SecretKey importSymmetricKeyStoreInEm(byte[] mainKeyValue,
                                                              String symmAlgoName) throws koal.common.emengine.EMException {
        koal.common.emengine.SymmAlgo symmAlgo = koal.common.emengine.SymmAlgo.algoNameOf(symmAlgoName);
        // Non-hardware algorithms use the superclass import. Hardware ones get an in-memory key
        // named by the enum constant, not by the caller's string.
        if (!koal.common.emengine.util.EngineHelper.isHardwareAlgo(symmAlgoName)) {
            return super.importSymmetricKeyStoreInEm(mainKeyValue, symmAlgoName);
        }
        try {
            return new javax.crypto.spec.SecretKeySpec(mainKeyValue, symmAlgo.name());
        } catch (Exception ex) {
            throw new EMException("无法生成算法为 '" + symmAlgoName + "' 的对称密钥: " + ex.getMessage(), ex);
        }
    }

    @Override
    public koal.common.emengine.EncryptSecretKey exportMainKey()
            throws koal.common.emengine.EMException {
        // Main key export and import both use the superclass variants that work with the internal
        // key.
        return super.exportMainKeyWithInternalKey();
    }

    @Override
    public javax.crypto.SecretKey importMainKey(String mainKeyValue, String symmAlgName,
                                                String refValue, String pubkeyAlias)
            throws koal.common.emengine.EMException {
        return super.importMainKeyWithInternalKey(mainKeyValue, symmAlgName, refValue, pubkeyAlias);
    }


    @Override
    public byte[] symmetricEnc(javax.crypto.SecretKey key, byte[] data, String symmAlgName)
            throws koal.common.emengine.EMException {
        try {
            // The caller's transformation string goes to the provider unchanged, so mode and
            // padding are whatever it names. init gets no parameters, so any IV comes from
            // provider defaults.
            Cipher cipher = Cipher.getInstance(symmAlgName, JCE_NAME);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new EMException("使用 '" + symmAlgName + "' 的对称加密失败: " + e.getMessage(), e);
        }
    }

    @Override
    public byte[] symmetricDec(javax.crypto.SecretKey key, byte[] data, String symmAlgName)
            throws koal.common.emengine.EMException {
        try {
            // Decryption mirrors symmetricEnc and needs the same transformation string and key
            // that produced the ciphertext.
            Cipher cipher = Cipher.getInstance(symmAlgName, JCE_NAME);
            cipher.init(Cipher.DECRYPT_MODE, key);
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new EMException("使用 '" + symmAlgName + "' 的对称解密失败: " + e.getMessage(), e);
        }
    }


    /**
     * Empty because the provider is set up once, in the static block, when the class loads.
     */
    @Override
    protected void initializeImpl(koal.common.emengine.InitParams initParams) throws Exception {
    }

    @Override
    public koal.common.emengine.EngineType getType() {
        return koal.common.emengine.EngineType.SJK1014RSA;
    }

    @Override
    public String getEngineDesc() {
        return "三未SJK1014加密卡";
    }

    @Override
    public koal.common.emengine.KeyType[] enumKeyType() {
        // Only 1024- and 2048-bit RSA are advertised. genKeyPair still passes any requested length
        // to the provider.
        return new koal.common.emengine.KeyType[]{koal.common.emengine.KeyType.RSA_1024,
                koal.common.emengine.KeyType.RSA_2048};
    }

    @Override
    public koal.common.emengine.SymmAlgo[] enumSymmAlgo() {
        return new koal.common.emengine.SymmAlgo[]{ koal.common.emengine.SymmAlgo.SM1,
                koal.common.emengine.SymmAlgo.SSF33, koal.common.emengine.SymmAlgo.SM4 };
    }

    /**
     * In place of a key size, the provider gets the one-based index shifted left by 16 bits. Index
     * 0 gives 65536, and index 2 gives 196608.
     */
    @Override
    protected KeyPair exportKeyPair(int keyIndex) throws Exception {
        KeyPairGenerator kpg;
        try {
            kpg = KeyPairGenerator.getInstance("RSA", JCE_NAME);
            kpg.initialize(((keyIndex + 1) << 16));
            return kpg.generateKeyPair();
        } catch (Exception e) {
            throw new koal.common.emengine.EMException("密钥第" + (keyIndex + 1) + "对密钥失败: " + e.getMessage(), e);
        }
    }

    /**
     * This method and the three after it throw the unchecked UnsupportedOperationException, unlike
     * the key store methods above, which throw EMException.
     */
    @Override
    public koal.common.emengine.EMSecretKey GenerateKeyWithIPK(int keyIndex, int bytesLen)
            throws koal.common.emengine.EMException {
        throw new UnsupportedOperationException("函数不支持");
    }

    @Override
    public koal.common.emengine.EMSecretKey ImportKeyWithISK(int keyIndex, byte[] encryptedContent)
            throws koal.common.emengine.EMException {
        throw new UnsupportedOperationException("函数不支持");
    }

    @Override
    public koal.common.emengine.EMSecretKey GenerateKeyWithEPK(PublicKey pubKey, int bytesLen)
            throws koal.common.emengine.EMException {
        throw new UnsupportedOperationException("函数不支持");
    }

    @Override
    public koal.common.emengine.EMSecretKey GenerateKeyWithKEK(
            koal.common.emengine.SymmAlgo algo, int keyIndex, int bytesLen) throws koal.common.emengine.EMException {
        throw new UnsupportedOperationException("函数不支持");
    }

    @Override
    public koal.common.emengine.EMSecretKey ImportKeyWithKEK(koal.common.emengine.SymmAlgo algo,
                                                             int keyIndex, byte[] encryptedContent) throws koal.common.emengine.EMException {
        throw new UnsupportedOperationException("函数不支持");
    }
}
