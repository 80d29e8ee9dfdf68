/*
 * Performs RSA key generation, RSA private-key operations and SSF33 symmetric ciphering on a
 * hardware security module, and hands any algorithm that EngineHelper does not class as hardware
 * to the parent RSADefaultEngine. Every device call borrows an HsmSession from the shared pool,
 * runs one HsmApp function, returns the session, and then reads a two-byte big-endian length
 * prefix from the response buffer to find the payload. initializeImpl must run before the device
 * methods are used: it rebuilds the pool, probes once how large an SSF33 message the device
 * accepts (stored in the static MESSAGE_BLOCK_LENGTH), and asks the device for a work key.
 * symmetric pads the data, splits it into chunks of that size and sends each chunk through
 * SSF33Cipher, which wraps the 16-byte key, transforms it on the device and then encrypts or
 * decrypts.
 */
package koal.common.emengine.impl;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

import koal.common.emengine.EMException;
import koal.common.emengine.EMRSAPrivateKey;
import koal.common.emengine.EMSecretKey;
import koal.common.emengine.EMUtils;
import koal.common.emengine.EncryptSecretKey;
import koal.common.emengine.Engine;
import koal.common.emengine.EngineType;
import koal.common.emengine.ErrorCode;
import koal.common.emengine.InitParams;
import koal.common.emengine.KeyType;
import koal.common.emengine.SymmAlgo;
import koal.common.emengine.impl.sjy15v2003.HsmApp;
import koal.common.emengine.impl.sjy15v2003.HsmSession;
import koal.common.emengine.impl.sjy15v2003.HsmSessionPoolFactory;
import koal.common.emengine.impl.sjy15v2003.RSARefPublicKey;
import koal.common.emengine.impl.sjy15v2003.RSArefPrivateKey;
import koal.common.emengine.rsa.PKCS1Padding;
import koal.common.emengine.rsa.PKCS1SignaturePadding;
import koal.common.emengine.util.EngineHelper;
import koal.common.emengine.util.IntByteArrayTrans;
import koal.common.emengine.util.PKCS7Padding;

import org.apache.commons.pool.ObjectPool;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The only instance is the static sjy15Engine, and the chunked SSF33 code calls SSF33Cipher on
 * that instance rather than on this.
 */
public class SJY15Engine extends RSADefaultEngine {

    private static final Logger mLog = LoggerFactory.getLogger(SJY15Engine.class);

    /**
     * Created eagerly when the class loads. getInstance hands out this object, and checkType and
     * symmetric route their device calls through it.
     */
    private static SJY15Engine sjy15Engine = new SJY15Engine();
    /**
     * Largest number of bytes sent to the device in one SSF33 call. It is static and mutable:
     * checkType sets it to 1536 or 62400. It starts at 1536, so chunking already works before the
     * probe runs. Both sizes are multiples of 16 (96 and 3900 blocks).
     */
    private static int MESSAGE_BLOCK_LENGTH = 1536;


    /**
     * Key index passed to PublicKeyOperation when getByteWK wraps an SSF33 key.
     */
    private static final int LOCAL_COMM_KEY = 0x61;

    // 保存HSM对象，调用HSM库函数接口通过此对像进行
    private HsmApp hApp = new HsmApp();

    // 保存主密钥的数组
    private byte[] byteMK = new byte[34];
    // 保存工作密钥的数组
    private byte[] byteWK = new byte[32];
    // 保存工作密钥的长度
    private int nKeyLen;
    //是否已检测加密机类型
    private boolean isCheckedType = false;

    /**
     * Protected so that callers go through getInstance while subclasses can still extend the
     * engine.
     */
    protected SJY15Engine() {
    }

    /**
     * Returns the shared instance, so initialization state such as isCheckedType and the work key
     * is shared by every caller.
     */
    public static Engine getInstance() {
        return sjy15Engine;
    }

    /**
     * 获取加密机连接资源
     */
    protected HsmSession getHsmSession() throws EMException {
        // The pool is looked up from the factory on every borrow, so a pool rebuilt by
        // initializeSessionFactory is used from the next call on. Any borrow failure is rethrown
        // as EMException with the original cause attached.
        ObjectPool pool = HsmSessionPoolFactory.getInstance().getConnPool(); //获取加密机连接池
        try {
            return (HsmSession) pool.borrowObject();//返回一个从池中借出的对象
        } catch (Exception e) {
            throw new EMException("取加密机SOCKET连接池时失败. 原因: " + e.getMessage(), e);
        }
    }

    /**
     * 释放加密机连接资源
     */
    protected void releaseHsmSession(HsmSession hSession) {
        ObjectPool pool = HsmSessionPoolFactory.getInstance().getConnPool();
        try {
            // Exceptions from returning the session are dropped, so the caller goes on to check
            // the device result code of the call it just made.
            pool.returnObject(hSession);
        } catch (Exception ignored) {
        }
    }

    /**
     * 初始化socket连接池
     */
    protected synchronized void initializeSessionFactory(InitParams params) throws EMException {
        HsmSessionPoolFactory hspl = HsmSessionPoolFactory.getInstance();
        // The old pool is destroyed before the new one is initialized, so re-initializing with new
        // parameters replaces every connection. synchronized keeps two concurrent initializations
        // from interleaving destroy and initialize.
        hspl.destroy();
        hspl.initialize(params, false);
    }

    /**
     * 检测加密机类型（检验在不进行数据分块的情况下，使用测试密钥（"Z234567890123456"）检测加密机所支持的处理数据的最大长度）
     */
    private void checkType() throws EMException {
        // The probe calls SSF33Cipher directly, with no chunking, on random data under a fixed
        // test key. It tries 62400 bytes only if 1536 bytes round-trip. Outcomes: 1536 if only the
        // small test passes, 62400 if both pass, and the previous value if the small test fails.
        String ssf33Key = "Z234567890123456";
        boolean suportSSF33 = false;
        byte[] buffer1 = new byte[1536];
        try {
            sjy15Engine.getRandom(buffer1);
            byte[] res1 = sjy15Engine.SSF33Cipher(Cipher.ENCRYPT_MODE, ssf33Key.getBytes(), buffer1);
            byte[] buffer2 = sjy15Engine.SSF33Cipher(Cipher.DECRYPT_MODE, ssf33Key.getBytes(), res1);
            // Success means that the decrypted buffer equals the random original. A device
            // exception counts as failure and is only logged as a warning, so initialization
            // continues.
            if (Arrays.equals(buffer1, buffer2)) {
                MESSAGE_BLOCK_LENGTH = 1536;
                suportSSF33 = true;
            }
        } catch (EMException e) {
            mLog.warn("该加密机33算法不能够支持对长度为" + 1536 + "byte数据的加解密." + e.getMessage());
        }
        if (suportSSF33) {
            byte[] buffer3 = new byte[62400];
            try {
                sjy15Engine.getRandom(buffer3);
                byte[] res2 = sjy15Engine.SSF33Cipher(Cipher.ENCRYPT_MODE, ssf33Key.getBytes(), buffer3);
                byte[] buffer4 = sjy15Engine.SSF33Cipher(Cipher.DECRYPT_MODE, ssf33Key.getBytes(), res2);
                if (Arrays.equals(buffer3, buffer4)) {
                    MESSAGE_BLOCK_LENGTH = 62400;
                }
            } catch (EMException e) {
                mLog.warn("该加密机33算法不能够支持对长度为" + 62400 + "byte数据的加解密." + e.getMessage());
            }
        }
    }

    @Override
    public KeyPair genKeyPair(int length) throws EMException {
        // The response holds the public-key length in bytes 0-1, the private-key length in bytes
        // 2-3, and then the public key followed by the private key. The session is returned before
        // nRet is checked, so a failed generation does not hold a pooled connection.
        byte[] byteResp = new byte[4100];
        HsmSession hSession = getHsmSession();
        int nRet = hApp.GenerateRSArefKeyPair(hSession, length, byteResp);
        releaseHsmSession(hSession);
        if (nRet != 0) {
            throw new EMException("无法产生密钥对", -1);
        }
        // 密钥长度需要根据宏定义进行相关转换
        int nPubKeyLen = (((byteResp[0] << 8) & 0xff00) | (byteResp[1] & 0xff));
        int nPrvKeyLen = (((byteResp[2] << 8) & 0xff00) | (byteResp[3] & 0xff));

        byte[] bytePubKey = new byte[nPubKeyLen];
        byte[] bytePrvKey = new byte[nPrvKeyLen];
        System.arraycopy(byteResp, 4, bytePubKey, 0, nPubKeyLen);
        System.arraycopy(byteResp, 4 + nPubKeyLen, bytePrvKey, 0, nPrvKeyLen);
        KeyPair keyPair;
        try {
            RSARefPublicKey refPubKey = new RSARefPublicKey();
            refPubKey.decode(bytePubKey);
            RSArefPrivateKey refPrvKey = new RSArefPrivateKey();
            refPrvKey.decode(bytePrvKey);

            // Converts the device's RSAref structures into JCA specs. The private key built here
            // is a software CRT key holding the full private material, not a device key handle.
            RSAPublicKeySpec pubKeySpec = new RSAPublicKeySpec(refPubKey.getM(), refPubKey.getE());
            RSAPrivateCrtKeySpec prvKeySpec = new RSAPrivateCrtKeySpec(refPrvKey.getM(), refPrvKey.getE(),
                    refPrvKey.getD(), refPrvKey.getPrimeP(), refPrvKey.getPrimeQ(), refPrvKey.getPexpDMP1(),
                    refPrvKey.getPexpDMQ1(), refPrvKey.getCoefIQMP());

            // Decode failures and KeyFactory rejections of inconsistent specs are both wrapped in
            // the same EMException.
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PublicKey pubKey = keyFactory.generatePublic(pubKeySpec);
            PrivateKey prvKey = keyFactory.generatePrivate(prvKeySpec);

            keyPair = new KeyPair(pubKey, prvKey);
        } catch (Exception e) {
            throw new EMException("无法产生密钥对: " + e.getMessage(), e);
        }
        return keyPair;
    }

    @Override
    public EncryptSecretKey exportMainKey() throws EMException {
        // Main-key export uses the parent's internal-key variant; this engine adds no
        // device-specific step.
        return exportMainKeyWithInternalKey();
    }

    @Override
    public SecretKey importMainKey(String keydata, String algo, String refValue, String pubkeyAlias) throws EMException {
        // Main-key import likewise goes through the parent's internal-key variant with the
        // arguments unchanged.
        return importMainKeyWithInternalKey(keydata, algo, refValue, pubkeyAlias);
    }

    /**
     * 调用加密机私钥运算函数
     */
    private byte[] internalPrvKeyOper(int prvKeyHandle, byte[] dataBytes) throws EMException {
        // The 512-byte buffer holds the two-byte length prefix plus up to 510 bytes of output. A
        // non-zero return code and a zero length are both reported as a private-key encryption
        // failure.
        byte[] result = new byte[512];
        HsmSession hSession = getHsmSession();
        int nRet = hApp.PrivateKeyOperation(hSession, prvKeyHandle, 0, dataBytes.length, null, dataBytes, result);
        releaseHsmSession(hSession);
        if (nRet != 0) {
            throw ErrorCode.KM_EM_ENCRYPT_WITH_PRVKEY_FAILED.toEmException();
        }
        // 结果长度需要根据宏定义进行相关转换
        int nLen = (((result[0] << 8) & 0xff00) | (result[1] & 0xff));
        if (nLen <= 0) {
            throw ErrorCode.KM_EM_ENCRYPT_WITH_PRVKEY_FAILED.toEmException();
        }
        byte[] resultBytes = new byte[nLen];
        hApp.CopyMemory(result, 2, resultBytes, 0, nLen);
        return resultBytes;
    }

    @Override
    public SecretKey genSymmetricKey(String algorithm) throws EMException {
        // Only DES and DESede are accepted, matched without regard to case, and the parent then
        // generates the key. Any other name, including SSF33, is rejected with a message saying
        // that SSF33 keys must be generated outside this engine.
        if (!algorithm.equalsIgnoreCase("DES") && !algorithm.equalsIgnoreCase("DESede")) {
            String appendMessage = "DES、DESede密钥使用格尔加密机产生，SSF33密钥请使用外部产生";
            throw ErrorCode.EM_UNKNOWN_ERROR.toEmException(appendMessage);
        }
        return super.genSymmetricKey(algorithm);
    }

    @Override
    public synchronized byte[] symmetricEnc(SecretKey key, byte[] data, String algoId)
            throws EMException {
        // Goes straight to symmetric, which itself sends non-hardware algorithms to the parent.
        // synchronized serializes this with the other symmetric entry points on the shared
        // instance.
        return symmetric(Cipher.ENCRYPT_MODE, key, data, algoId);
    }

    /**
     * Writes b into data[index] through data[index + length - 1]. There is no bounds check, so a
     * range past the end of the array throws ArrayIndexOutOfBoundsException.
     */
    public static void memcSet(byte[] data, byte b, int index, int length) {
        for (int i = 0 + index; i < length + index; i++) {
            data[i] = b;
        }
    }

    /**
     * 调用加密机公钥运算函数
     */
    private byte[] getByteWK(byte[] key) throws EMException {
        // The key must be exactly 16 bytes. Every SSF33 call passes through here, so this check
        // also covers the hardware algorithms whose key length symmetricEnc does not check.
        if (key.length != 16) {
            throw new EMException("33密钥长度错误，必须16字节", 0);
        }
        byte[] key2 = new byte[128];

        // Builds a 128-byte PKCS#1 v1.5 type-1 block: 00 01, then 109 bytes of 0xFF at indexes
        // 2-110, a 00 at index 111, and the 16 key bytes at indexes 112-127 (2+109+1+16 = 128).
        key2[0] = 0x00;
        key2[1] = 0x01;
        memcSet(key2, (byte) 0xff, 2, 109);
        memcSet(key2, (byte) 0x00, 111, 1);
        hApp.CopyMemory(key, 0, key2, 112, 16);
        // 130 bytes leave room for the two-byte length prefix plus a 128-byte result from the
        // device's public-key operation.
        byte[] result = new byte[130];
        HsmSession hSession = getHsmSession();
        int req = hApp.PublicKeyOperation(hSession, LOCAL_COMM_KEY, 0, key2.length, null, key2, result);
        releaseHsmSession(hSession);
        // 密钥的多少需要根据宏定义进行相关转换
        int nLen = (((result[0] << 8) & 0xff00) | (result[1] & 0xff));
        byte[] res = new byte[nLen];
        hApp.CopyMemory(result, 2, res, 0, nLen);
        if (req != 0) {
            // Logs the device's parsed error text before the generic failure is thrown.
            mLog.error("Failed to get WorkKey: " + hSession.ParseErrCode(req));
            throw ErrorCode.KE_EM_UnKnowError_SJY15.toEmException(" 公钥操作失败");
        }
        return res;
    }

    /**
     * 转换密钥
     */
    private byte[] getTransfromKey(byte[] wk) throws EMException {
        // Passes the wrapped key from getByteWK to TransformWkProtectMode. SSF33Cipher uses the
        // length-prefixed blob returned here as the key for the data operation.
        byte[] res = new byte[128];
        HsmSession hSession = getHsmSession();
        int req = hApp.TransformWkProtectMode(hSession, 1, 0, 0, null, wk.length, wk, res);
        releaseHsmSession(hSession);
        int nLen = (((res[0] << 8) & 0xff00) | (res[1] & 0xff));
        byte[] res2 = new byte[nLen];
        hApp.CopyMemory(res, 2, res2, 0, nLen);
        if (req != 0) {
            throw ErrorCode.KE_EM_UnKnowError_SJY15.toEmException(" 转换密钥失败");
        }
        return res2;
    }

    private byte[] getEncrytoDatabyWK(byte[] key, byte[] data) throws EMException {
        // The buffer holds the length prefix plus exactly as many bytes as the input, so the
        // device output is taken to be the same length as the input.
        byte[] allResp = new byte[data.length + 2];
        HsmSession hSession = getHsmSession();
        int req = hApp.EncrytoDatabyWK(hSession, 1, key.length, data.length, key, data, allResp);
        releaseHsmSession(hSession);
        int nLen = (((allResp[0] << 8) & 0xff00) | (allResp[1] & 0xff));
        byte[] res = new byte[nLen];
        hApp.CopyMemory(allResp, 2, res, 0, nLen);
        if (req != 0) {
            throw ErrorCode.KE_EM_UnKnowError_SJY15.toEmException(" 加密失败");
        }
        return res;
    }

    private byte[] getDecrytoDatabyWK(byte[] key, byte[] data) throws EMException {
        // Same buffer layout as encryption: the plaintext is read back with the same length as the
        // ciphertext, and the padding is stripped later by symmetric.
        byte[] allResp = new byte[data.length + 2];
        HsmSession hSession = getHsmSession();
        int req = hApp.DecrytoDatabyWK(hSession, 1, key.length, data.length, key, data, allResp);
        releaseHsmSession(hSession);
        int nLen = (((allResp[0] << 8) & 0xff00) | (allResp[1] & 0xff));
        byte[] res = new byte[nLen];
        hApp.CopyMemory(allResp, 2, res, 0, nLen);
        if (req != 0) {
            throw ErrorCode.KE_EM_UnKnowError_SJY15.toEmException(" 解密失败");
        }
        return res;
    }

    @Override
    public synchronized byte[] symmetricEnc(byte[] keyValue, byte[] data, String algoId) throws EMException {
        // The 16-byte check applies only when algoId starts with "SSF33" (case-sensitive). Other
        // hardware algorithms reach getByteWK, which enforces the same length.
        if (!EngineHelper.isHardwareAlgo(algoId)) {
            return super.symmetricEnc(keyValue, data, algoId);
        }
        if (16 != keyValue.length && algoId.startsWith("SSF33")) {
            throw ErrorCode.KE_EM_ERROR_KEY_LENGTH_SJY15.toEmException(" SSF33密钥长度必须为16字节");
        }
        // Wraps the raw bytes as an EMSecretKey, because symmetric rejects every other key class.
        SecretKey key = new EMSecretKey(keyValue);
        return symmetric(Cipher.ENCRYPT_MODE, key, data, algoId);
    }

    @Override
    public synchronized byte[] symmetricDec(SecretKey key, byte[] data, String algoId)
            throws EMException {
        // Non-hardware algorithms skip this class's symmetric and go directly to the parent
        // implementation.
        if (!EngineHelper.isHardwareAlgo(algoId)) {
            return super.symmetric(Cipher.DECRYPT_MODE, key, data, algoId);
        }
        return symmetric(Cipher.DECRYPT_MODE, key, data, algoId);
    }

    @Override
    public synchronized byte[] symmetricDec(byte[] keyValue, byte[] data, String algoId) throws EMException {
        // The software path uses the parent's byte-array overload, so the parent handles the key
        // wrapping for non-hardware algorithms.
        if (!EngineHelper.isHardwareAlgo(algoId)) {
            return super.symmetricDec(keyValue, data, algoId);
        }
        SecretKey key = new EMSecretKey(keyValue);
        return symmetric(Cipher.DECRYPT_MODE, key, data, algoId);
    }

    @Override
    protected byte[] symmetric(int mode, SecretKey key, byte[] data, String algoId) throws EMException {
        // There are three branches chosen by algoId: PKCS5 padding on the right, SHCA padding on
        // the left, and anything else with no padding. Every exception raised inside, such as a
        // wrong key class or bad padding, is replaced by EM_SYMMETRIC_RUN_FAIL naming algoId, so
        // the specific cause is lost. A mode other than encrypt or decrypt returns null.
        if (!EngineHelper.isHardwareAlgo(algoId)) {
            return super.symmetric(mode, key, data, algoId);
        }
        byte[] res = null;
        try {
            // The message here never reaches the caller, because the outer catch replaces it.
            if (!(key instanceof EMSecretKey)) {
                throw new EMException("对称加密运算失败：密钥错误", 0);
            }
            EMSecretKey ssf33Key = (EMSecretKey) key;
            byte[] keyValue = ssf33Key.getEncoded();
            if (algoId.equalsIgnoreCase("SSF33/ECB/PKCS5Padding")) {
                if (Cipher.ENCRYPT_MODE == mode) {
                    int SSF33_BLOCKLEN = 16;
                    int dataLen = data.length;
                    // padLen is always between 1 and 16, so aligned input gains a full block: 20
                    // bytes get 12 bytes of padding (32 in total), and 32 bytes get 16 (48 in
                    // total).
                    int padLen = SSF33_BLOCKLEN - (dataLen % SSF33_BLOCKLEN);
                    int paddedDataLen = padLen + dataLen;
                    byte[] paddedData = new byte[paddedDataLen];
                    System.arraycopy(data, 0, paddedData, 0, dataLen);
                    PKCS7Padding.addPadding(paddedData, dataLen);
                    // Chunking at MESSAGE_BLOCK_LENGTH 1536 with 3200 padded bytes gives blockNum
                    // 2 and lastBlockLen 128: chunks start at 0 and 1536 and the tail at 3072.
                    // Because the chunks are whole 16-byte blocks and the mode is ECB, the joined
                    // output equals one large call. An exact multiple leaves lastBlockLen 0, and
                    // SSF33Cipher is still called with an empty array.
                    if (paddedDataLen >= MESSAGE_BLOCK_LENGTH) {
                        res = new byte[paddedDataLen];
                        // 整块数
                        int blockNum = paddedDataLen / MESSAGE_BLOCK_LENGTH;
                        // 完整块数据
                        byte[] blockData = new byte[MESSAGE_BLOCK_LENGTH];
                        // 剩余length
                        int lastBlockLen = paddedDataLen - (blockNum * MESSAGE_BLOCK_LENGTH);
                        for (int i = 0; i < blockNum; i++) {
                            // blockData is reused on each pass; SSF33Cipher returns a new array,
                            // which is copied into res before the next chunk overwrites blockData.
                            System.arraycopy(paddedData, i * MESSAGE_BLOCK_LENGTH, blockData, 0, MESSAGE_BLOCK_LENGTH);
                            byte[] blockResData = sjy15Engine.SSF33Cipher(mode, keyValue, blockData);
                            System.arraycopy(blockResData, 0, res, i * MESSAGE_BLOCK_LENGTH, MESSAGE_BLOCK_LENGTH);
                        }
                        // 处理不完整的剩余块
                        byte[] lastBlock = new byte[lastBlockLen];
                        System.arraycopy(paddedData, blockNum * MESSAGE_BLOCK_LENGTH, lastBlock, 0, lastBlockLen);
                        byte[] lastBlockDec = sjy15Engine.SSF33Cipher(mode, keyValue, lastBlock);
                        System.arraycopy(lastBlockDec, 0, res, blockNum * MESSAGE_BLOCK_LENGTH, lastBlockLen);
                    } else {
                        res = sjy15Engine.SSF33Cipher(mode, keyValue, paddedData);
                    }
                    if (res == null)
                        throw ErrorCode.EM_SYMMETRIC_RUN_FAIL.toEmException(algoId);
                } else if (Cipher.DECRYPT_MODE == mode) {
                    // Decryption splits only when dataLen is strictly greater than the chunk size,
                    // whereas encryption splits at greater-or-equal; ciphertext of exactly 1536
                    // bytes goes in a single call.
                    int dataLen = data.length;
                    // 整块数
                    int blockNum = dataLen / MESSAGE_BLOCK_LENGTH;
                    // 剩余length
                    int lastBlockLen = dataLen - (blockNum * MESSAGE_BLOCK_LENGTH);
                    byte[] paddedTempRes = new byte[dataLen];
                    if (dataLen > MESSAGE_BLOCK_LENGTH) {
                        // 完整块数据
                        byte[] blockData = new byte[MESSAGE_BLOCK_LENGTH];
                        int i;
                        for (i = 0; i < blockNum; i++) {
                            System.arraycopy(data, i * MESSAGE_BLOCK_LENGTH, blockData, 0, MESSAGE_BLOCK_LENGTH);
                            byte[] blockResData = sjy15Engine.SSF33Cipher(mode, keyValue, blockData);
                            System.arraycopy(blockResData, 0, paddedTempRes, i * MESSAGE_BLOCK_LENGTH, MESSAGE_BLOCK_LENGTH);
                        }
                        // 处理不完整的剩余块
                        byte[] lastBlock = new byte[lastBlockLen];
                        System.arraycopy(data, i * MESSAGE_BLOCK_LENGTH, lastBlock, 0, lastBlockLen);
                        byte[] paddedLastBlockResData = sjy15Engine.SSF33Cipher(mode, keyValue, lastBlock);
                        System.arraycopy(paddedLastBlockResData, 0, paddedTempRes, i * MESSAGE_BLOCK_LENGTH, lastBlockLen);
                        int padLen;
                        try {
                            // The padding count is read from the joined plaintext of all chunks,
                            // and that many bytes are dropped from the end. Example: 3200 bytes
                            // whose count is 12 yield 3188 bytes of plaintext.
                            padLen = PKCS7Padding.padCount(paddedTempRes);
                        } catch (Exception ex) {
                            throw new EMException("padding error", 0);
                        }
                        int decryptDataLen = paddedTempRes.length;
                        int plainDataLen = decryptDataLen - padLen;
                        res = new byte[plainDataLen];
                        System.arraycopy(paddedTempRes, 0, res, 0, plainDataLen);
                    } else {
                        byte[] paddedRes = sjy15Engine.SSF33Cipher(mode, keyValue, data);
                        if (paddedRes == null)
                            throw ErrorCode.EM_SYMMETRIC_RUN_FAIL.toEmException(algoId);
                        int padLen;
                        try {
                            padLen = PKCS7Padding.padCount(paddedRes);
                        } catch (Exception ex) {
                            throw new EMException("padding error", 0);
                        }
                        int decryptDataLen = paddedRes.length;
                        int plainDataLen = decryptDataLen - padLen;
                        res = new byte[plainDataLen];
                        System.arraycopy(paddedRes, 0, res, 0, plainDataLen);
                    }
                }
            } else if (algoId.equalsIgnoreCase("SSF33/ECB/SHCAPadding")) {
                if (Cipher.ENCRYPT_MODE == mode) {
                    int SSF33_BLOCKLEN = 16;
                    int dataLen = data.length;
                    int padLen = SSF33_BLOCKLEN - (dataLen % SSF33_BLOCKLEN);
                    int paddedDataLen = padLen + dataLen;
                    byte[] paddedData = new byte[paddedDataLen];
                    // startPoint equals padLen, so the data sits at the right end and
                    // addLeftPadding fills the front. With 20 bytes the buffer is 32 bytes:
                    // padding occupies 0-11 and the data 12-31.
                    int startPoint = paddedDataLen - dataLen;
                    System.arraycopy(data, 0, paddedData, startPoint, dataLen);
                    PKCS7Padding.addLeftPadding(paddedData, dataLen);
                    // Chunking works as in the PKCS5 branch; only the position of the padding
                    // inside the buffer differs.
                    if (paddedDataLen >= MESSAGE_BLOCK_LENGTH) {
                        res = new byte[paddedDataLen];
                        // 整块数
                        int blockNum = paddedDataLen / MESSAGE_BLOCK_LENGTH;
                        // 完整块数据
                        byte[] blockData = new byte[MESSAGE_BLOCK_LENGTH];
                        // 剩余length
                        int lastBlockLen = paddedDataLen - (blockNum * MESSAGE_BLOCK_LENGTH);
                        for (int i = 0; i < blockNum; i++) {
                            System.arraycopy(paddedData, i * MESSAGE_BLOCK_LENGTH, blockData, 0, MESSAGE_BLOCK_LENGTH);
                            byte[] blockResData = sjy15Engine.SSF33Cipher(mode, keyValue, blockData);
                            System.arraycopy(blockResData, 0, res, i * MESSAGE_BLOCK_LENGTH, MESSAGE_BLOCK_LENGTH);
                        }
                        // 处理不完整的剩余块
                        byte[] lastBlock = new byte[lastBlockLen];
                        System.arraycopy(paddedData, blockNum * MESSAGE_BLOCK_LENGTH, lastBlock, 0, lastBlockLen);
                        byte[] lastBlockDec = sjy15Engine.SSF33Cipher(mode, keyValue, lastBlock);
                        System.arraycopy(lastBlockDec, 0, res, blockNum * MESSAGE_BLOCK_LENGTH, lastBlockLen);
                    } else {
                        res = sjy15Engine.SSF33Cipher(mode, keyValue, paddedData);
                    }
                    if (res == null)
                        throw ErrorCode.EM_SYMMETRIC_RUN_FAIL.toEmException(algoId);
                } else if (Cipher.DECRYPT_MODE == mode) {
                    int dataLen = data.length;
                    // 整块数
                    int blockNum = dataLen / MESSAGE_BLOCK_LENGTH;
                    // 剩余length
                    int lastBlockLen = dataLen - (blockNum * MESSAGE_BLOCK_LENGTH);
                    byte[] paddedTempRes = new byte[dataLen];
                    if (dataLen > MESSAGE_BLOCK_LENGTH) {
                        // 完整块数据
                        byte[] blockData = new byte[MESSAGE_BLOCK_LENGTH];
                        int i;
                        for (i = 0; i < blockNum; i++) {
                            System.arraycopy(data, i * MESSAGE_BLOCK_LENGTH, blockData, 0, MESSAGE_BLOCK_LENGTH);
                            byte[] blockResData = sjy15Engine.SSF33Cipher(mode, keyValue, blockData);
                            System.arraycopy(blockResData, 0, paddedTempRes, i * MESSAGE_BLOCK_LENGTH, MESSAGE_BLOCK_LENGTH);
                        }
                        // 处理不完整的剩余块
                        byte[] lastBlock = new byte[lastBlockLen];
                        System.arraycopy(data, i * MESSAGE_BLOCK_LENGTH, lastBlock, 0, lastBlockLen);
                        byte[] paddedLastBlockResData = sjy15Engine.SSF33Cipher(mode, keyValue, lastBlock);
                        System.arraycopy(paddedLastBlockResData, 0, paddedTempRes, i * MESSAGE_BLOCK_LENGTH, lastBlockLen);
                        int padLen;
                        try {
                            // The count is read from the front of the plaintext, and the copy
                            // starts at offset padLen. For the 32-byte example a count of 12
                            // returns the 20 bytes from index 12 on.
                            padLen = PKCS7Padding.padLeftCount(paddedTempRes);
                        } catch (Exception ex) {
                            throw new EMException("padding error", 0);
                        }
                        int decryptDataLen = paddedTempRes.length;
                        int plainDataLen = decryptDataLen - padLen;
                        res = new byte[plainDataLen];
                        System.arraycopy(paddedTempRes, padLen, res, 0, plainDataLen);
                    } else {
                        byte[] paddedRes = sjy15Engine.SSF33Cipher(mode, keyValue, data);
                        if (paddedRes == null)
                            throw ErrorCode.EM_SYMMETRIC_RUN_FAIL.toEmException(algoId);
                        int padLen;
                        try {
                            // A single-call decryption strips the left padding the same way as the
                            // chunked path.
                            padLen = PKCS7Padding.padLeftCount(paddedRes);
                        } catch (Exception ex) {
                            throw new EMException("padding error", 0);
                        }
                        int decryptDataLen = paddedRes.length;
                        int plainDataLen = decryptDataLen - padLen;
                        res = new byte[plainDataLen];
                        System.arraycopy(paddedRes, padLen, res, 0, plainDataLen);
                    }
                }
            } else {
                // Nothing is added or removed, so the device sees exactly the caller's data length
                // and the output has the same length.
                if (Cipher.ENCRYPT_MODE == mode) {
                    if (data.length >= MESSAGE_BLOCK_LENGTH) {
                        res = new byte[data.length];
                        // 整块数
                        int blockNum = data.length / MESSAGE_BLOCK_LENGTH;
                        // 完整块数据
                        byte[] blockData = new byte[MESSAGE_BLOCK_LENGTH];
                        // 剩余length
                        int lastBlockLen = data.length - (blockNum * MESSAGE_BLOCK_LENGTH);
                        for (int i = 0; i < blockNum; i++) {
                            System.arraycopy(data, i * MESSAGE_BLOCK_LENGTH, blockData, 0, MESSAGE_BLOCK_LENGTH);
                            byte[] blockResData = sjy15Engine.SSF33Cipher(mode, keyValue, blockData);
                            System.arraycopy(blockResData, 0, res, i * MESSAGE_BLOCK_LENGTH, MESSAGE_BLOCK_LENGTH);
                        }
                        // 处理不完整的剩余块
                        byte[] lastBlock = new byte[lastBlockLen];
                        System.arraycopy(data, blockNum * MESSAGE_BLOCK_LENGTH, lastBlock, 0, lastBlockLen);
                        byte[] lastBlockDec = sjy15Engine.SSF33Cipher(mode, keyValue, lastBlock);
                        System.arraycopy(lastBlockDec, 0, res, blockNum * MESSAGE_BLOCK_LENGTH, lastBlockLen);
                    } else {
                        res = sjy15Engine.SSF33Cipher(mode, keyValue, data);
                    }
                    if (res == null) {
                        throw ErrorCode.EM_SYMMETRIC_RUN_FAIL.toEmException(algoId);
                    }
                } else if (Cipher.DECRYPT_MODE == mode) {
                    int dataLen = data.length;
                    // 整块数
                    int blockNum = dataLen / MESSAGE_BLOCK_LENGTH;
                    // 剩余length
                    int lastBlockLen = dataLen - (blockNum * MESSAGE_BLOCK_LENGTH);
                    res = new byte[dataLen];
                    // The strict greater-than threshold matches the padded decryption branches;
                    // the res allocated above is replaced by the single-call result when no split
                    // happens.
                    if (dataLen > MESSAGE_BLOCK_LENGTH) {
                        // 完整块数据
                        byte[] blockData = new byte[MESSAGE_BLOCK_LENGTH];
                        int i;
                        for (i = 0; i < blockNum; i++) {
                            System.arraycopy(data, i * MESSAGE_BLOCK_LENGTH, blockData, 0, MESSAGE_BLOCK_LENGTH);
                            byte[] blockResData = sjy15Engine.SSF33Cipher(mode, keyValue, blockData);
                            System.arraycopy(blockResData, 0, res, i * MESSAGE_BLOCK_LENGTH, MESSAGE_BLOCK_LENGTH);
                        }
                        // 处理不完整的剩余块
                        byte[] lastBlock = new byte[lastBlockLen];
                        System.arraycopy(data, i * MESSAGE_BLOCK_LENGTH, lastBlock, 0, lastBlockLen);
                        byte[] paddedLastBlockResData = sjy15Engine.SSF33Cipher(mode, keyValue, lastBlock);
                        System.arraycopy(paddedLastBlockResData, 0, res, i * MESSAGE_BLOCK_LENGTH, lastBlockLen);
                    } else {
                        res = sjy15Engine.SSF33Cipher(mode, keyValue, data);
                    }
                }
            }
        } catch (Exception ex) {
            throw ErrorCode.EM_SYMMETRIC_RUN_FAIL.toEmException(algoId);
        }
        return res;
    }

    /**
     * Each call makes three device round trips, each with its own borrowed session: wrap the key,
     * transform it, then run the data operation. A chunked message therefore repeats key
     * preparation for every chunk, and an unsupported mode is only rejected after the first two
     * calls.
     */
    private byte[] SSF33Cipher(int mode, byte[] keyValue, byte[] data) throws EMException {
        byte[] wk = getByteWK(keyValue);
        byte[] transfromKey = getTransfromKey(wk);
        if (mode == Cipher.DECRYPT_MODE)
            return getDecrytoDatabyWK(transfromKey, data);
        if (mode == Cipher.ENCRYPT_MODE) {
            return getEncrytoDatabyWK(transfromKey, data);
        } else {
            throw new EMException("不支持的加密模式，加密模式必须为:1（加密）或者2（解密）", 0);
        }
    }

    @Override
    public EngineType getType() {
        return EngineType.SJY15;
    }

    @Override
    public String getEngineDesc() {
        return "卫士通SJY15加密机v3.7";
    }

    @Override
    public SymmAlgo[] enumSymmAlgo() {
        // SSF33 is listed as supported for ciphering even though genSymmetricKey refuses to
        // generate SSF33 keys.
        return new SymmAlgo[]{SymmAlgo.DES, SymmAlgo.DESEDE, SymmAlgo.SSF33};
    }

    @Override
    public KeyType[] enumKeyType() {
        // Only 1024-bit RSA keys are advertised for this engine.
        return new KeyType[]{KeyType.RSA_1024};
    }

    @Override
    protected byte[] internalSign(EMRSAPrivateKey prvKey, byte[] toBeSigned, String sigAlgName) throws EMException {
        // The public key is fetched only to learn the modulus size, and the key id bytes become
        // the device key handle used by internalPrvKeyOper.
        KeyPair keyPair = getKeyPair(prvKey);
        RSAPublicKey rsaPubKey = (RSAPublicKey) keyPair.getPublic();
        int prvKeyHandle = IntByteArrayTrans.byteArrayToInt(prvKey.getKeyId());

        // Rounds the bit length up to whole bytes: a 1024-bit modulus gives 128 and a 1023-bit
        // modulus also gives 128.
        int keyLength = (rsaPubKey.getModulus().bitLength() + 7) / 8; // 字节数
        // 先用指定的digest算法求得原始数据的hash值，再对hash值进行PKCS1Padding
        byte[] hashBytes = EngineHelper.digest(toBeSigned, "SHA-1");
        // SHA-256 is used when sigAlgName is the sha256WithRSAEncryption OID or contains "256"
        // after its first character; every other name falls back to SHA-1.
        if (sigAlgName.equalsIgnoreCase("1.2.840.113549.1.1.11")
                || sigAlgName.indexOf("256") > 0) {
            hashBytes = EngineHelper.digest(toBeSigned, "SHA-256");
        } else {
            hashBytes = EngineHelper.digest(toBeSigned, "SHA-1");
        }

        try {
            // A 32-byte hash (SHA-256) selects constructor argument 4, and any other length
            // selects 1, tying the padding to the digest chosen above.
            PKCS1SignaturePadding padding = new PKCS1SignaturePadding(hashBytes.length == 32 ? 4 : 1);
            // The padding is encoded to keyLength - 1 bytes and a zero byte is put in front, so
            // the block is exactly keyLength bytes (127 + 1 = 128 for a 1024-bit key) and, read as
            // a number, stays below the modulus.
            byte[] paddingBytes = padding.encode(hashBytes, keyLength - 1);
            toBeSigned = new byte[keyLength];
            toBeSigned[0] = 0;
            System.arraycopy(paddingBytes, 0, toBeSigned, 1, paddingBytes.length);
        } catch (Exception e) {
            throw new EMException("原始数据进行PKCS1Padding时出错: " + e.getMessage(), e);
        }

        // The device applies the raw private-key operation to the padded block, and the result is
        // the signature.
        return internalPrvKeyOper(prvKeyHandle, toBeSigned);
    }

    @Override
    protected byte[] internalPrvKeyDecrypt(EMRSAPrivateKey prvKey, byte[] cipherValue) throws EMException {
        // The device returns the raw block. Its first byte is dropped before PKCS1Padding.decode;
        // a one-byte result leaves an empty array for decode.
        int prvKeyHandle = IntByteArrayTrans.byteArrayToInt(prvKey.getKeyId());
        byte[] decrypedData = internalPrvKeyOper(prvKeyHandle, cipherValue);

        PKCS1Padding padding = new PKCS1Padding();
        try {
            byte[] actualData = new byte[decrypedData.length - 1];
            System.arraycopy(decrypedData, 1, actualData, 0, decrypedData.length - 1);
            return padding.decode(actualData);
        } catch (Exception e) {
            throw new EMException("解密数据去除PKCS1Padding时出错: " + e.getMessage(), e);
        }
    }

    // ==============内部实现===============
    @Override
    protected void initializeImpl(InitParams initParams) throws Exception {
        // The pool must exist before checkType, because the probe borrows sessions. isCheckedType
        // makes the probe run only once per instance, so later re-initializations keep the first
        // chunk size.
        initializeSessionFactory(initParams); //初始化连接池
        if (!isCheckedType) {
            checkType();//检测加密机类型
            isCheckedType = true;
        }

        //生成工作密钥
        HsmSession hSession = getHsmSession();
        // The device writes a length-prefixed work key into byteMK, which has room for 34 bytes: a
        // two-byte prefix plus up to 32 key bytes, the size of byteWK.
        int nRet = hApp.GenWKeybyMk(hSession, 2, byteMK);
        releaseHsmSession(hSession);
        if (nRet != 0) {
            throw ErrorCode.KE_EM_GenWK_SJY15.toEmException("产生工作密钥失败");
        }
        // 密钥长度需要根据宏定义进行相关转换
        nKeyLen = ((byteMK[0] << 8) & 0xff00) | (byteMK[1] & 0xff);
        // 将工作密钥拷贝到byteWK这个变量中
        hApp.CopyMemory(byteMK, 2, byteWK, 0, nKeyLen);
    }

    @Override
    protected KeyPair exportKeyPair(int keyIndex) throws Exception {
        // Reads the DER public key stored under keyIndex through a 2048-byte length-prefixed
        // buffer. The finally block returns the session even when the export fails or decoding
        // throws.
        kl.security.pki.x509.RSAPublicKey publicKey = new kl.security.pki.x509.RSAPublicKey("public key");
        byte[] bytePubK = new byte[2048];
        HsmSession hSession = null;
        try {
            hSession = getHsmSession();
            int nRet = hApp.ExportRootRSADerEncodePubKey(hSession, keyIndex, bytePubK);
            if (nRet != 0) {
                throw ErrorCode.KE_EM_ExportRootRSADerEncodePubKey_SJY15.toEmException();
            }
            // 密钥长度需要根据宏定义进行相关转换
            int nPLen = (((bytePubK[0] << 8) & 0xff00) | (bytePubK[1] & 0xff));
            byte[] bytePKey = new byte[nPLen];
            hApp.CopyMemory(bytePubK, 2, bytePKey, 0, nPLen);
            publicKey.decode(bytePKey);
        } finally {
            if (hSession != null) {
                releaseHsmSession(hSession);
            }
        }
        // 生成KeyPair
        EMRSAPrivateKey emPriKey = new EMRSAPrivateKey(IntByteArrayTrans.intToByteArray(keyIndex));
        return new KeyPair(EMUtils.getPubKey(publicKey), emPriKey);
    }
}
