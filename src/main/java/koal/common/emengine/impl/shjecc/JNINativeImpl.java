package koal.common.emengine.impl.shjecc;

import koal.common.emengine.EMException;
import koal.common.emengine.InitParams;

/**
 * 加密机接口JNI桥接类。
 * 本类定义加密机接口的对应Native方法，并对这些Native方法进行一层JAVA接口封装。
 * 其中，加密机操作的错误码作为异常EMException的代码返回给上层调用。
 * <b>注意：</b>
 *          请不要将本类暴露给上层接口。
 *          本类为完全操作加密机的核心类，用于与加密机相关的所有操作。
 */
public class JNINativeImpl
{
    /**
     * Only this code counts as success in checkResult; every other return value throws.
     */
    private static final int ERR_NO = 0;

    /**
     * Native calls report failure as negative codes. Only these two are handled by name. The
     * device-not-ready code gets its own message, and the buffer-size code triggers the single
     * retry used by the wrapper methods.
     */
    private static final int ERR_BUFFER_DEVICE_NOT_INIT = -(0x65);
    /**
     * When a native call returns this, the wrappers retry once with a new buffer sized from size()
     * of the first buffer. That size must therefore report the length the device needs.
     */
    private static final int ERR_BUFFER_SIZE_NOT_ENOUGH = -(0x66);

    // 加密算法标识(Algorithm ID)定义[对称加密ALGO]
    public static final int ALGO_ID_SYMM_SGD_SM1_ECB    = 0x00000101;
    /**
     * Each mode differs in one bit over the shared 0x100 base. These IDs are passed to the native
     * calls unchanged.
     */
    public static final int ALGO_ID_SYMM_SGD_SM1_CBC    = 0x00000102;
    public static final int ALGO_ID_SYMM_SGD_SM1_CFB    = 0x00000104;
    public static final int ALGO_ID_SYMM_SGD_SM1_OFB    = 0x00000108;
    public static final int ALGO_ID_SYMM_SGD_SM1_MAC    = 0x00000110;

    // 加密算法标识(Algorithm ID)定义[非对称加密ALGO]
    public static final int ALGO_ID_ASYMM_SGD_SM2_SIG   = 0x00020100;       // 数据签名
    public static final int ALGO_ID_ASYMM_SGD_SM2_EXCHANGE = 0x00020200;    // 密钥协商
    public static final int ALGO_ID_ASYMM_SGD_SM2_ENC   = 0x00020400;       // 公钥数据加密

    // 加密算法标识(Algorithm ID)定义[杂凑算法ALGO]
    public static final int ALGO_ID_HASH_SGD_SM3        = 0x00000001;
    public static final int ALGO_ID_HASH_SGD_SHA1       = 0x00000002;
    public static final int ALGO_ID_HASH_SGD_SHA256     = 0x00000004;


    public static String tempData = null;

    /**
     * 获取当前JNI模块的版本号。
     * @return 加密机JNI模块版本号字符串。
     */
    private static native String _jni_getVersion();
    
    /**
     * 打开加密机设备。
     * @return 错误码。
     */
    private static native int _jni_openDevice();

    /**
     * 关闭加密机设备。
     */
    private static native void _jni_closeDevice();

    /**
     * 导出用户签名公钥。
     * @param keyIndex 密钥对的索引号。
     * @param rBuffBytes 用于返回公钥编码字节数组。函数被调用时，该参数为调用方分配的内存缓冲区，接收返回的公钥编码。
     * @return 错误码。
     */
    private static native int _jni_exportSignPublicKey(int keyIndex, ReturnByteArray rBuffBytes);

    /**
     * 产生密钥对。
     * @param algoId 加密算法标识。
     * @param keyBits 密钥位长，单位 bit。
     * @param rPubKey 用于返回公钥编码字节数组。函数被调用时，该参数为调用方分配的内存缓冲区，接收返回的公钥编码。
     * @param rPrvKey 用于返回私钥编码字节数组。函数被调用时，该参数为调用方分配的内存缓冲区，接收返回的私钥编码。
     * @return 错误码。
     */
    private static native int _jni_genKeyPair(int algoId, int keyBits, ReturnByteArray rPubKey, ReturnByteArray rPrvKey);

    /**
     * 生成内部私钥HASH值。
     * @param icLoginPwd 智能密码钥匙的登录密码。
     * @param keyIndex 密钥对的索引号。
     * @param rHashBytes 用于返回产生的HASH值。函数被调用时，该参数为调用方分配的内存缓冲区，接收返回的HASH值。
     * @return 错误码。
     */
    private static native int _jni_genPrvKeyHash(String icLoginPwd, int keyIndex, ReturnByteArray rHashBytes);

    /**
     * 获取私钥的使用授权。
     * @param keyIndex 密钥对的索引号。
     * @param authCode 用于获取私钥使用权限的授权码。
     * @return 错误码。
     */
    private static native int _jni_acquirePrvKeyRight(int keyIndex, byte[] authCode);

    /**
     * 释放获取的私钥使用权限。
     * @param keyIndex 密钥对的索引号。
     * @return 错误码。
     */
    private static native int _jni_releasePrvKeyRight(int keyIndex);

    /**
     * 产生随机数。
     * 产生的随机数长度由rRandBytes的缓冲区大小决定。
     * @param rRandBytes 产生的随机数。
     * @return 错误码。
     */
    private static native int _jni_genRandom(ReturnByteArray rRandBytes);

    /**
     * 生成数据摘要。
     * @param algoId 加密算法标识。
     * @param pubKeyBytes SM2签名算法公钥字节数组，该参数值仅用于SM2签名算法，其他算法请置为空数组。
     * @param beHashData 原文数据。
     * @param dataLen 原文数据的字节长度。
     * @param rHashBytes 接收返回的HASH值。函数被调用时，该参数为调用方分配的内存缓冲区。
     * @return 错误码。
     */
    private static native int _jni_digestHash(int algoId, byte[] pubKeyBytes, byte[] beHashData, int dataLen, ReturnByteArray rHashBytes);


    /**
     * 使用加密机中的内部密钥对对数据进行数字签名。
     * @param keyIndex 密钥对的索引号。
     * @param prvKeyAuthCode 私钥使用授权码。
     * @param hashBytes 原文数据的摘要值。
     * @param hashLen 原文数据的摘要字节长度。
     * @param rSigBytes 接收返回的签名值。函数被调用时，该参数为调用方分配的内存缓冲区。
     * @return 错误码。
     */
    private static native int _jni_internalSign(int keyIndex, byte[] prvKeyAuthCode, byte[] hashBytes, int hashLen, ReturnByteArray rSigBytes);

    /**
     * 使用加密机中的内部密钥对对摘要数据进行签名验证。
     * @param keyIndex 密钥对的索引号。
     * @param hashBytes 原文数据的摘要值。
     * @param hashLen 原文数据的摘要字节长度。
     * @param sigBytes 签名值。
     * @return 错误码。
     */
    private static native int _jni_internalVerify(int keyIndex, byte[] hashBytes, int hashLen, byte[] sigBytes);

    /**
     * 使用外部密钥对摘要数据进行数字签名。
     * @param prvKeyBytes 外部密钥的私钥字节数组。
     * @param hashBytes 原文数据的摘要值。
     * @param hashLen 原文数据的摘要字节长度。
     * @param rSigBytes 接收返回的签名值。函数被调用时，该参数为调用方分配的内存缓冲区。
     * @return 错误码。
     */
    private static native int _jni_externalSign(byte[] prvKeyBytes, byte[] hashBytes, int hashLen, ReturnByteArray rSigBytes);

    /**
     * 使用外部密钥对摘要数据进行签名验证。
     * @param pubKeyBytes 外部密钥的公钥字节数组。
     * @param hashBytes 原文数据的摘要值。
     * @param hashLen 原文数据的摘要字节长度。
     * @param sigBytes 签名值。
     * @return 错误码。
     */
    private static native int _jni_externalVerify(byte[] pubKeyBytes, byte[] hashBytes, int hashLen, byte[] sigBytes);

    /**
     * 使用外部公钥对明文数据进行加密。
     * @param algoId 加密算法标识。
     * @param pubKeyBytes 外部密钥的公钥字节数组。
     * @param plainDataBytes 要加密的明文数据。
     * @param dataLen 明文数据的字节长度。
     * @param rCipherBytes 接收返回的密文数据。函数被调用时，该参数为调用方分配的内存缓冲区。
     * @return 错误码。
     */
    private static native int _jni_externalPubEncrypt(int algoId, byte[] pubKeyBytes, byte[] plainDataBytes, int dataLen, ReturnByteArray rCipherBytes);

    /**
     * 使用外部私钥对密文数据进行解密。
     * @param algoId 加密算法标识。
     * @param prvKeyBytes 外部密钥的私钥字节数组。
     * @param cipherDataBytes 密文数据。
     * @param dataLen 密文数据的字节长度。
     * @param rPlainBytes 接收返回的明文数据。函数被调用时，该参数为调用方分配的内存缓冲区。
     * @return 错误码。
     */
    private static native int _jni_externalPrvDecrypt(int algoId, byte[] prvKeyBytes, byte[] cipherDataBytes, int dataLen, ReturnByteArray rPlainBytes);
    
    /**
     * 导入对称密钥，并获取对称密钥的句柄。
     * @param symmKeyBytes 要导入的对称密钥。
     * @param keyLen 要导入的对称密钥的字节长度。
     * @param objKeyHandle 对称密钥句柄。
     * @return 错误码。
     */
    private static native int _jni_importSymmKey(byte[] symmKeyBytes, int keyLen, KeyHandle objKeyHandle);

    /**
     * 销毁密钥句柄。
     * @param keyHandle 由函数 _jni_importSymmKey 返回的密钥句柄。
     * @return 错误码。
     */
    private static native int _jni_destorySymmKey(long keyHandle);

    /**
     * 用指定的密钥加密明文数据。
     * @param keyHandle 由函数 _jni_importSymmKey 返回的密钥句柄。
     * @param algoId 加密算法标识。
     * @param iv 初始化向量。
     * @param plainDataBytes 要加密的明文数据。
     * @param dataLen 要加密的明文数据字节长度。
     * @param rCipherBytes 接收返回的密文数据。函数被调用时，该参数为调用方分配的内存缓冲区。
     * @return 错误码。
     */
    private static native int _jni_symmEncrypt(long keyHandle, int algoId, byte[] iv, byte[] plainDataBytes, int dataLen, ReturnByteArray rCipherBytes);

    /**
     * 用指定的密钥解密密文数据。
     * @param keyHandle 由函数 _jni_importSymmKey 返回的密钥句柄。
     * @param algoId 加密算法标识。
     * @param iv 初始化向量。
     * @param cipherDataBytes 密文数据。
     * @param dataLen 密文数据字节长度。
     * @param rPlainBytes 接收返回的明文数据。函数被调用时，该参数为调用方分配的内存缓冲区。
     * @return 错误码。
     */
    private static native int _jni_symmDecrypt(long keyHandle, int algoId, byte[] iv, byte[] cipherDataBytes, int dataLen, ReturnByteArray rPlainBytes);

    
    /**
     * Turns a native return code into an exception. The device-not-ready case is checked first so
     * it gets its own message instead of the generic one. The action text only feeds the message.
     */
    private void checkResult(String action, int retCode) throws EMException
    {
        if (retCode == ERR_BUFFER_DEVICE_NOT_INIT) {
            throw new EMException("加密机尚不存在或未初始化，请检查设备。", retCode);
        }

        if (retCode != ERR_NO) {
            // Negative codes print in 32-bit two's complement. For example, -0x66 shows as
            // 0xffffff9a.
            throw new EMException("'" + action + "'操作失败，加密机返回错误代码: " + String.format("0x%08x", retCode), retCode);
        }
    }
    
    /**
     * 获取JNI模块的版本号。
     * @return 加密机JNI模块版本号字符串。
     */
    public String getVersion() {
        return _jni_getVersion();
    }
    
    /**
     * 初始化加密机对象。
     * @param params 初始化参数。
     * @throws EMException 当初始化加密机失败时抛出。
     */
    public void initEMC(InitParams params) throws EMException
    {
        // 初始化加密机设备
        int ret = _jni_openDevice();
        // Any nonzero code from opening the device throws, so returning normally means the open
        // call succeeded.
        checkResult("打开加密机设备", ret);
    }

    /**
     * 关闭加密机设备。
     */
    public void closeDevice()
    {
        // No return code is checked, so closing never throws.
        _jni_closeDevice();
    }
    
    /**
     * 导出用户的签名公钥。
     * @param keyIndex 密钥对的索引号。
     * @return 返回ECC公钥对象。
     * @throws EMException 当导出签名公钥失败时抛出。
     */
    public ECCrefPublicKey exportSignPublicKey(int keyIndex) throws EMException
    {
        // 128 bytes is only the first-try size. A shortage is retried once at the reported size,
        // and a second shortage reaches checkResult and throws.
        ReturnByteArray rBuffBytes = new ReturnByteArray(128);
        int ret = _jni_exportSignPublicKey(keyIndex, rBuffBytes);
        if (ret == ERR_BUFFER_SIZE_NOT_ENOUGH) {
            rBuffBytes = new ReturnByteArray(rBuffBytes.size());
            ret = _jni_exportSignPublicKey(keyIndex, rBuffBytes);
        }
        checkResult("导出用户签名公钥", ret);

        ECCrefPublicKey pubKey = null;
        try {
            byte[] buffer = rBuffBytes.valuesWithCopy();
            pubKey = ECCrefPublicKey.createObject(buffer);
        }
        catch (Exception e) {
            // Parse errors are reported with code -1. The device call has already succeeded by
            // this point.
            throw new EMException("使用加密机返回的数据构建ECC公钥时出错: " + e.getMessage(), -1);
        }

        return pubKey;
    }

    /**
     * 生成ECC密钥对。
     * @param algoId 加密算法标识。
     * @param keyBits 密钥位长，单位 bit。
     * @return 返回ECC密钥对对象。
     * @throws EMException 当产生密钥对失败时抛出。
     */
    public ECCrefKeyPair genKeyPair(int algoId, int keyBits) throws EMException
    {
        // On a shortage, both buffers are reallocated together, each from its own reported size,
        // even if only one was short. The retry runs key generation again, so the returned pair
        // comes from the second call.
        ReturnByteArray rBuffBytes1 = new ReturnByteArray(128);
        ReturnByteArray rBuffBytes2 = new ReturnByteArray(128);
        int ret = _jni_genKeyPair(algoId, keyBits, rBuffBytes1, rBuffBytes2);
        if (ret == ERR_BUFFER_SIZE_NOT_ENOUGH) {
            rBuffBytes1 = new ReturnByteArray(rBuffBytes1.size());
            rBuffBytes2 = new ReturnByteArray(rBuffBytes2.size());
            ret = _jni_genKeyPair(algoId, keyBits, rBuffBytes1, rBuffBytes2);
        }
        checkResult("产生密钥对(algoId: " + algoId + "; keyBits: " + keyBits + ")", ret);

        ECCrefPublicKey pubKey = null;
        try {
            byte[] buffer = rBuffBytes1.valuesWithCopy();
            pubKey = ECCrefPublicKey.createObject(buffer);
        }
        catch (Exception e) {
            throw new EMException("使用加密机返回的数据构建ECC公钥时出错: " + e.getMessage(), -1);
        }
        
        ECCrefPrivateKey prvKey = null;
        try {
            byte[] buffer = rBuffBytes2.valuesWithCopy();
            prvKey = ECCrefPrivateKey.createObject(buffer);
        }
        catch (Exception e) {
            throw new EMException("使用加密机返回的数据构建ECC私钥时出错: " + e.getMessage(), -1);
        }

        return new ECCrefKeyPair(pubKey, prvKey);
    }
    
    /**
     * 生成内部私钥HASH值。
     * @param icLoginPwd 智能密码钥匙的登录密码。
     * @param keyIndex 密钥对的索引号。
     * @return 产生的HASH值。
     * @throws EMException 当生成内部私钥HASH值失败时抛出。
     */
    public byte[] genPrvKeyHash(String icLoginPwd, int keyIndex) throws EMException
    {
        // Same single-retry sizing as the other wrappers, starting at 128 bytes.
        ReturnByteArray rHashBytes = new ReturnByteArray(128);
        int ret = _jni_genPrvKeyHash(icLoginPwd, keyIndex, rHashBytes);
        if (ret == ERR_BUFFER_SIZE_NOT_ENOUGH) {
            rHashBytes = new ReturnByteArray(rHashBytes.size());
            ret = _jni_genPrvKeyHash(icLoginPwd, keyIndex, rHashBytes);
        }
        checkResult("生成内部私钥HASH值", ret);

        return rHashBytes.valuesWithCopy();
    }
    
    /**
     * 获取加密机中的内部私钥使用授权。
     * @param keyIndex 密钥对的索引号。
     * @param authCode 用于获取私钥使用权限的授权码。
     * @throws EMException 当获取使用授权失败时抛出。
     */
    public void acquirePrvKeyRight(int keyIndex, byte[] authCode) throws EMException
    {
        // The authorization code is passed through unchanged. The key index goes into the error
        // message to identify the failing key.
        int ret = _jni_acquirePrvKeyRight(keyIndex, authCode);
        checkResult("获取私钥使用授权(key index: " + keyIndex + ")", ret);
    }
    
    /**
     * 释放获取的私钥使用权限。
     * @param keyIndex 密钥对的索引号。
     */
    public void releasePrvKeyRight(int keyIndex)
    {
        // The native return code is discarded, so this method never throws, even when the release
        // fails.
        _jni_releasePrvKeyRight(keyIndex);
    }

    /**
     * 生成数据摘要。
     * @param algoId 加密算法标识。
     * @param pubKey SM2签名算法公钥，该参数值仅用于SM2签名算法，其他算法请置为空值null。
     * @param beHashData 原文数据。
     * @param dataLen 原文数据的字节长度。
     * @return 数据摘要值。
     * @throws EMException 当生成数据摘要失败时抛出。
     */
    public byte[] digestHash(int algoId, ECCrefPublicKey pubKey, byte[] beHashData, int dataLen)
            throws EMException
    {
        // 256 bytes is the first-try size. Longer results go through the one retry.
        ReturnByteArray rHashBytes = new ReturnByteArray(256);
        // The native call takes an array, so a null key becomes an empty array. Per the native
        // contract, only the SM2 signature hash uses these bytes.
        byte[] pubKeyBytes = (pubKey != null) ? pubKey.nativeEncode() : (new byte[0]);
        int ret = _jni_digestHash(algoId, pubKeyBytes, beHashData, dataLen, rHashBytes);
        if (ret == ERR_BUFFER_SIZE_NOT_ENOUGH) {
            rHashBytes = new ReturnByteArray(rHashBytes.size());
            ret = _jni_digestHash(algoId, pubKeyBytes, beHashData, dataLen, rHashBytes);
        }
        checkResult("生成数据摘要", ret);

        return rHashBytes.valuesWithCopy();
    }

    /**
     * 产生随机数。
     * 用于产生指定长度的随机数。
     * @param length 随机数的字节长度。
     * @return 产生的随机数。
     * @throws EMException 当产生随机数失败时抛出。
     */
    public byte[] genRandom(int length) throws EMException
    {
        // The requested length fixes the output size, so there is no shortage retry here.
        ReturnByteArray rRandBytes = new ReturnByteArray(length);
        int ret = _jni_genRandom(rRandBytes);
        checkResult("产生随机数", ret);

        return rRandBytes.valuesWithCopy();
    }

    /**
     * 使用加密机中的内部密钥对对数据进行数字签名。
     * @param keyIndex 密钥对的索引号。
     * @param prvKeyAuthCode 私钥使用授权码。
     * @param hashBytes 原文数据的摘要值。
     * @return 签名值。
     * @throws EMException 当使用内部密钥数字签名失败时抛出。
     */
    public ECCSignature internalSign(int keyIndex, byte[] prvKeyAuthCode, byte[] hashBytes)
            throws EMException
    {
        ReturnByteArray rSigBytes = new ReturnByteArray(256);
        // hashLen is taken from hashBytes.length, so a null hashBytes throws NullPointerException
        // before the device is called.
        int ret = _jni_internalSign(keyIndex, prvKeyAuthCode, hashBytes, hashBytes.length, rSigBytes);
        if (ret == ERR_BUFFER_SIZE_NOT_ENOUGH) {
            rSigBytes = new ReturnByteArray(rSigBytes.size());
            ret = _jni_internalSign(keyIndex, prvKeyAuthCode, hashBytes, hashBytes.length, rSigBytes);
        }
        checkResult("内部密钥数据签名", ret);

        ECCSignature sigValue = null;
        try {
            byte[] dataBytes = rSigBytes.valuesWithCopy();
            sigValue = ECCSignature.createObject(dataBytes, dataBytes.length);
        }
        catch (Exception e) {
            throw new EMException("使用加密机返回的数据构建ECCSignature时失败: " + e.getMessage(), -1);
        }

        return sigValue;
    }

    /**
     * 使用加密机中的内部密钥对对摘要数据进行签名验证。
     * @param keyIndex 密钥对的索引号。
     * @param hashBytes 原文数据的摘要值。
     * @param sigValue 签名值。
     * @return 签名验证成功时返回true。
     * @throws EMException 当使用内部密钥验证签名失败时抛出。
     */
    public boolean internalVerify(int keyIndex, byte[] hashBytes, ECCSignature sigValue)
            throws EMException
    {
        // This method only ever returns true. A rejected signature comes back as a nonzero code
        // and throws from checkResult, so callers never see false.
        int ret = _jni_internalVerify(keyIndex, hashBytes, hashBytes.length, sigValue.nativeEncode());
        checkResult("内部密钥签名验签", ret);

        return true;
    }

    /**
     * 使用外部密钥对摘要数据进行数字签名。
     * @param prvKey 外部密钥ECC私钥
     * @param hashBytes 原文数据的摘要值。
     * @return 签名值。
     * @throws EMException 当使用外部密钥数字签名失败时抛出。
     */
    public ECCSignature externalSign(ECCrefPrivateKey prvKey, byte[] hashBytes)
            throws EMException
    {
        ReturnByteArray rSigBytes = new ReturnByteArray(256);
        int ret = _jni_externalSign(prvKey.nativeEncode(), hashBytes, hashBytes.length, rSigBytes);
        if (ret == ERR_BUFFER_SIZE_NOT_ENOUGH) {
            rSigBytes = new ReturnByteArray(rSigBytes.size());
            ret = _jni_externalSign(prvKey.nativeEncode(), hashBytes, hashBytes.length, rSigBytes);
        }
        checkResult("外部密钥数据签名", ret);

        byte[] dataBytes = rSigBytes.valuesWithCopy();
        ECCSignature sigValue = null;
        try {
            sigValue = ECCSignature.createObject(dataBytes, dataBytes.length);
        }
        catch (Exception e) {
            throw new EMException("使用加密机返回的数据构建ECCSignature时失败: " + e.getMessage(), -1);
        }

        return sigValue;
    }

    /**
     * 使用外部密钥对摘要数据进行签名验证。
     * @param pubKey 外部密钥ECC公钥。
     * @param hashBytes 原文数据的摘要值。
     * @param sigValue 签名值。
     * @return 签名验证成功时返回true。
     * @throws EMException 当使用外部密钥验证签名失败时抛出。
     */
    public boolean externalVerify(ECCrefPublicKey pubKey, byte[] hashBytes, ECCSignature sigValue)
            throws EMException
    {
        // As with internalVerify, a failed check throws rather than returning false.
        int ret = _jni_externalVerify(pubKey.nativeEncode(), hashBytes, hashBytes.length, sigValue.nativeEncode());
        checkResult("外部密钥签名验证", ret);

        return true;
    }

    /**
     * 使用外部公钥对明文数据进行加密。
     * @param algoId 加密算法标识。
     * @param pubKey 外部密钥ECC公钥。
     * @param plainDataBytes 要加密的明文数据。
     * @param dataLen 明文数据的字节长度。
     * @return 密文数据。
     * @throws EMException 当使用外部密钥加密失败时抛出。
     */
    public ECCCipher externalPubEncrypt(int algoId, ECCrefPublicKey pubKey,
            byte[] plainDataBytes, int dataLen)
            throws EMException
    {
        // 1024 bytes is the first-try size. A longer ciphertext takes the one retry.
        ReturnByteArray rCipherBytes = new ReturnByteArray(1024);
        int ret = _jni_externalPubEncrypt(algoId, pubKey.nativeEncode(), plainDataBytes, dataLen, rCipherBytes);
        if (ret == ERR_BUFFER_SIZE_NOT_ENOUGH) {
            rCipherBytes = new ReturnByteArray(rCipherBytes.size());
            ret = _jni_externalPubEncrypt(algoId, pubKey.nativeEncode(), plainDataBytes, dataLen, rCipherBytes);
        }
        checkResult("外部公钥数据加密", ret);

        byte[] dataBytes = rCipherBytes.valuesWithCopy();
        ECCCipher cipherValue = null;
        try {
            // The second argument is the reply length minus a fixed 96 bytes. For example, a
            // 128-byte reply passes 32. A reply shorter than 96 bytes yields a negative value.
            cipherValue = ECCCipher.createObject(dataBytes, (dataBytes.length - 96));
        }
        catch (Exception e) {
            throw new EMException("使用加密机返回的数据构建ECCCipher时失败: " + e.getMessage(), -1);
        }

        return cipherValue;
    }

    /**
     * 使用外部私钥对密文数据进行解密。
     * @param algoId 加密算法标识。
     * @param prvKey 外部密钥ECC私钥。
     * @param cipherData 密文数据。
     * @return 明文数据。
     * @throws EMException 当使用外部密钥解密失败时抛出。
     */
    public byte[] externalPrvDecrypt(int algoId, ECCrefPrivateKey prvKey, ECCCipher cipherData)
            throws EMException
    {
        ReturnByteArray rPlainBytes = new ReturnByteArray(1024);

        // The cipher is encoded once and reused for both attempts, with its own length passed as
        // dataLen.
        byte[] cipherDataBytes = cipherData.nativeEncode();
        int ret = _jni_externalPrvDecrypt(algoId, prvKey.nativeEncode(), cipherDataBytes, cipherDataBytes.length, rPlainBytes);
        if (ret == ERR_BUFFER_SIZE_NOT_ENOUGH) {
            rPlainBytes = new ReturnByteArray(rPlainBytes.size());
            ret = _jni_externalPrvDecrypt(algoId, prvKey.nativeEncode(), cipherDataBytes, cipherDataBytes.length, rPlainBytes);
        }
        checkResult("外部私钥数据解密", ret);

        return rPlainBytes.valuesWithCopy();
    }

    /**
     * 导入对称密钥，并获取对称密钥的句柄。
     * @param symmKeyBytes 要导入的对称密钥字节数组。
     * @return 密钥句柄。
     * @throws EMException 当生成密钥句柄失败时抛出。
     */
    public long importSymmKey(byte[] symmKeyBytes)
            throws EMException
    {
        // The native call fills the handle inside this object. If the call fails, checkResult
        // throws before the value is read.
        KeyHandle objKeyHandle = new KeyHandle();
        int ret = _jni_importSymmKey(symmKeyBytes, symmKeyBytes.length, objKeyHandle);
        checkResult("导入对称密钥", ret);

        // The int handle is widened to long. Pass this exact value to the symmetric calls and to
        // destorySymmKey.
        return objKeyHandle.handleValue();
    }

    /**
     * 销毁密钥句柄。
     * @param keyHandle 由函数 importSymmKey 返回的密钥句柄。
     * @throws EMException 当销毁密钥句柄失败时抛出。
     */
    public void destorySymmKey(long keyHandle)
            throws EMException
    {
        // Unlike releasePrvKeyRight, a nonzero code here throws.
        int ret = _jni_destorySymmKey(keyHandle);
        checkResult("销毁对称密钥", ret);
    }

    /**
     * 用指定的密钥加密明文数据。
     * @param keyHandle 由函数 importSymmKey 返回的密钥句柄。
     * @param algoId 加密算法标识。
     * @param plainDataBytes 要加密的明文数据。
     * @param dataLen 要加密的明文数据字节长度。
     * @param iv 初始化向量。
     * @return 密文数据。
     * @throws EMException 当用对称密钥加密失败时抛出。
     */
    public byte[] symmEncrypt(long keyHandle, int algoId,
            byte[] plainDataBytes, int dataLen, byte[] iv)
            throws EMException
    {
        // Output starts at dataLen bytes, and a shortage is retried once at the reported size.
        // dataLen is passed as given and is not checked against plainDataBytes.length.
        ReturnByteArray rCipherBytes = new ReturnByteArray(dataLen);
        int ret = _jni_symmEncrypt(keyHandle, algoId, iv, plainDataBytes, dataLen, rCipherBytes);
        if (ret == ERR_BUFFER_SIZE_NOT_ENOUGH) {
            rCipherBytes = new ReturnByteArray(rCipherBytes.size());
            ret = _jni_symmEncrypt(keyHandle, algoId, iv, plainDataBytes, dataLen, rCipherBytes);
        }
        checkResult("对称数据加密", ret);

        return rCipherBytes.valuesWithCopy();
    }

    /**
     * 用指定的密钥解密密文数据。
     * @param keyHandle 由函数 importSymmKey 返回的密钥句柄。
     * @param algoId 加密算法标识。
     * @param cipherDataBytes 密文数据。
     * @param dataLen 密文数据字节长度。
     * @param iv 初始化向量。
     * @return 明文数据。
     * @throws EMException 当用对称密钥解密失败时抛出。
     */
    public byte[] symmDecrypt(long keyHandle, int algoId,
            byte[] cipherDataBytes, int dataLen, byte[] iv)
            throws EMException
    {
        // Same sizing as symmEncrypt: dataLen bytes first, then one retry on a shortage.
        ReturnByteArray rPlainBytes = new ReturnByteArray(dataLen);
        int ret = _jni_symmDecrypt(keyHandle, algoId, iv, cipherDataBytes, dataLen, rPlainBytes);
        if (ret == ERR_BUFFER_SIZE_NOT_ENOUGH) {
            rPlainBytes = new ReturnByteArray(rPlainBytes.size());
            ret = _jni_symmDecrypt(keyHandle, algoId, iv, cipherDataBytes, dataLen, rPlainBytes);
        }
        checkResult("对称数据解密", ret);

        return rPlainBytes.valuesWithCopy();
    }
}
