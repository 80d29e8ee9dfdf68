/*
 * Wraps the native crypto-device calls behind Java methods that turn return codes into EMException
 * and raw device bytes into this package's key, signature and cipher objects. Most public methods
 * allocate a ReturnByteArray and call the matching private native method. When the code is
 * ERR_BUFFER_SIZE_NOT_ENOUGH, they retry once with a buffer of the size reported back, then pass
 * the final code to checkResult, and only after that parse the bytes. Keys and signatures go back
 * to the device through their encode methods, which restore the device's byte layout. initEMC
 * opens the device connection and closeDevice closes it. importSymmKey returns the handle that
 * symmEncrypt, symmDecrypt and destorySymmKey take.
 */
package koal.common.emengine.impl.jwtecc;

import koal.common.emengine.EMException;
import koal.common.emengine.InitParams;

/**
 * 调用抽象的加密硬件接口的动态链接库的C实现.
 */
public class JNINativeImpl{

    //==================NATIVE接口错误代码定义==================
    /** 无错误 */
    private static final int ERR_NO = 0;

    /** 缓冲区无可用的设备 */
    private static final int ERR_BUFFER_DEVICE_NOT_INIT = -101;

    /** 缓冲区长度不足 */
    private static final int ERR_BUFFER_SIZE_NOT_ENOUGH = -102;

    //==================算法ID定义==================
    /** SM1加密算法ECB模式 */
    public static final int ALGO_ID_SYMM_SGD_SM1_ECB  = 0x00000101;

    /** SM1加密算法CBC模式 */
    public static final int ALGO_ID_SYMM_SGD_SM1_CBC  = 0x00000102;

    /** SM1加密算法CFB模式 */
    public static final int ALGO_ID_SYMM_SGD_SM1_CFB  = 0x00000104;

    /** SM1加密算法OFB模式 */
    public static final int ALGO_ID_SYMM_SGD_SM1_OFB  = 0x00000108;

    /** SM1加密算法MAC运算 */
    public static final int ALGO_ID_SYMM_SGD_SM1_MAC  = 0x00000110;

    /** SM2签名算法 */
    public static final int ALGO_ID_ASYMM_SGD_SM2_SIG  = 0x00020100;

    /** SM2密钥交换算法 */
    public static final int ALGO_ID_ASYMM_SGD_SM2_EXCHANGE = 0x00020200;

    /** SM2加密算法 */
    public static final int ALGO_ID_ASYMM_SGD_SM2_ENC  = 0x00020400;

    /** SM3杂凑算法 */
    public static final int ALGO_ID_HASH_SGD_SM3 = 0x00000001;

    /** SHA-1杂凑算法 */
    public static final int ALGO_ID_HASH_SGD_SHA1 = 0x00000002;

    /** SHA-256杂凑算法 */
    public static final int ALGO_ID_HASH_SGD_SHA256 = 0x00000004;

    public static String tempData = null;

    //==================JNI接口函数==================
    /**
     * 返回本实现的版本号
     */
    private static native String _jni_getVersion();

    /**
     * 打开加密卡设备连接
     */
    private static native int _jni_openDevice();

    /**
     * 关闭加密卡设备连接
     */
    private static native void _jni_closeDevice();

    /**
     * 导出用户签名公钥
     */
    private static native int _jni_exportSignPublicKey(int keyIndex, ReturnByteArray rBuffBytes);

    /**
     * 生成非对称密钥对(内部密钥对), 并导出非对称密钥对(外部密钥)
     */
    private static native int _jni_genKeyPair(int algoId, int keyBits, ReturnByteArray rPubKeyBytes, ReturnByteArray rPrvKeyBytes);

    /**
     * 生成内部私钥HASH值, 该值在内部私钥操作接口的authCode参数中
     */
    private static native int _jni_genPrvKeyHash(String icLoginPwd, int keyIndex, ReturnByteArray rHashBytes);

    /**
     * 获取私钥使用权限
     */
    private static native int _jni_acquirePrvKeyRight(int keyIndex, byte[] authCode);

    /**
     * 释放私钥使用权限
     */
    private static native int _jni_releasePrvKeyRight(int keyIndex);

    /**
     * 产生随机数
     */
    private static native int _jni_genRandom(ReturnByteArray rRandBytes);

    /**
     * 生成数据摘要
     */
    private static native int _jni_digestHash(int algoId, byte[] pubKeyBytes,
                                       byte[] beHashData, int dataLen, ReturnByteArray rHashBytes);

    /**
     * 内部私钥数字签名
     */
    private static native int _jni_internalSign(int keyIndex, byte[] authCode,
                                         byte[] hashBytes, int hashLen, ReturnByteArray rSigBytes);

    /**
     * 内部公钥验签
     */
    private static native int _jni_internalVerify(int keyIndex, byte[] hashBytes, int hashLen, byte[] sigBytes);

    /**
     * 外部私钥数字签名
     */
    private static native int _jni_externalSign(byte[] prvKey, byte[] hashBytes, int hashLen, ReturnByteArray sigBytes);

    /**
     * 外部公钥验签
     */
    private static native int _jni_externalVerify(byte[] pubKey, byte[] hashBytes, int hashLen, byte[] sigBytes);

    /**
     * 外部公钥加密
     */
    private static native int _jni_externalPubEncrypt(int algoId, byte[] pubKey,
                                                      byte[] plainData, int dataLen, ReturnByteArray cipherBytes);

    /**
     * 外部私钥解密
     */
    private static native int _jni_externalPrvDecrypt(int algoId, byte[] prvKey,
                                                      byte[] cipherData, int dataLen, ReturnByteArray plainBytes);

    /**
     * 导入对称密钥
     */
    private static native int _jni_importSymmKey(byte[] symmKey, int keyLen, KeyHandle objKeyHandle);

    /**
     * 销毁对称密钥操作句柄
     */
    private static native int _jni_destorySymmKey(long keyHandle);

    /**
     * 使用对称密钥加密
     */
    private static native int _jni_symmEncrypt(long keyHandle, int algoId, byte[] iv,
                                               byte[] plainData, int dataLen, ReturnByteArray cipherBytes);

    /**
     * 使用对称密钥解密
     */
    private static native int _jni_symmDecrypt(long keyHandle, int algoId, byte[] iv,
                                               byte[] cipherData, int dataLen, ReturnByteArray plainBytes);

    /**
     * 当操作结果不为0时, 抛出相应的异常.
     *
     * @param action 操作描述
     * @param retCode 结果代码
     * @throws EMException 返回结果代码不为0时, 抛出该异常.
     */
    private void checkResult(String action, int retCode) throws EMException {
        // -101 gets a fixed device-missing message whatever the action; the raw code is kept in
        // the exception in both branches.
        if(retCode == ERR_BUFFER_DEVICE_NOT_INIT){
            throw new EMException("加密卡尚不存在或未初始化，请检查设备。", retCode);
        }else if(retCode != ERR_NO){
            // The code is shown as eight hex digits of its two's-complement bits, e.g. -102 prints
            // as 0xffffff9a.
            throw new EMException("'" + action + "'操作失败，加密卡返回错误代码: " + String.format("0x%08x", retCode), retCode);
        }
    }

    //==================导出接口==================
    /**
     * 返回本实现的版本号
     */
    public String getVersion(){
        return _jni_getVersion();
    }

    /**
     * 打开加密卡设备连接.
     *
     * @param params 打开加密卡的连接参数信息.
     * @throws EMException 加密卡返回错误信息.
     */
    public void initEMC(InitParams params) throws EMException {
        // The native open takes no arguments, so params is not consulted here.
        int ret = _jni_openDevice();
        checkResult("打开加密卡设备", ret);
    }

    /**
     * 关闭加密卡设备连接.
     */
    public void closeDevice(){
        _jni_closeDevice();
    }

    /**
     * 导出由用户签名公钥的索引所确定的用户签名公钥.
     *
     * @param keyIndex 用户签名公钥的索引.
     * @return 用户签名公钥对象.
     * @throws EMException 加密卡返回错误信息.
     */
    public ECCrefPublicKey exportSignPublicKey(int keyIndex) throws EMException {
        // 128 bytes covers the 68-byte public-key record. If the device asks for more, the
        // required length is read from size() of the first buffer and the call is made once more
        // with that capacity. A second shortfall is not retried and reaches checkResult as an
        // error.
        ReturnByteArray rBuffBytes = new ReturnByteArray(128);
        int ret = _jni_exportSignPublicKey(keyIndex, rBuffBytes);
        if(ret == ERR_BUFFER_SIZE_NOT_ENOUGH){
            rBuffBytes = new ReturnByteArray(rBuffBytes.size());
            ret = _jni_exportSignPublicKey(keyIndex, rBuffBytes);
        }
        checkResult("导出用户签名公钥", ret);
        ECCrefPublicKey pubKey=null;
        try {
            byte[] buffer = rBuffBytes.valuesWithCopy();
            // The length comes from size(), not from the copied array, so createObject sees the
            // length the device reported; fewer than 68 raises an exception.
            int actualSize = rBuffBytes.size();
            pubKey = ECCrefPublicKey.createObject(buffer, actualSize);
        } catch (Exception e) {
            // Parse failures are rewrapped with code -1, which is kept apart from any device
            // return code.
            throw new EMException("使用加密机返回的数据构建ECC公钥时出错: " + e.getMessage(), -1);
        }
        return pubKey;
    }

    /**
     * 发出请求产生一个指定大小的ECC密钥对, 返回公私钥对
     *
     * @param algoId 算法标识, 请参考类定义中以ALGO_ID_开头定义的常量.
     * @param keyBits 密钥位长度
     * @return 用户密钥对
     *
     * @throws EMException 加密卡返回错误信息.
     */
    public ECCrefKeyPair genKeyPair(int algoId, int keyBits) throws EMException {
        ReturnByteArray rBuffBytes1 = new ReturnByteArray(128);
        ReturnByteArray rBuffBytes2 = new ReturnByteArray(128);

        int ret = _jni_genKeyPair(algoId, keyBits, rBuffBytes1, rBuffBytes2);
        // Both buffers are reallocated from their reported sizes even if only one was too small,
        // and the generation call runs again, so the returned pair comes from the second call.
        if(ret == ERR_BUFFER_SIZE_NOT_ENOUGH){
            rBuffBytes1 = new ReturnByteArray(rBuffBytes1.size());
            rBuffBytes2 = new ReturnByteArray(rBuffBytes2.size());
            ret = _jni_genKeyPair(algoId, keyBits, rBuffBytes1, rBuffBytes2);
        }
        checkResult("产生密钥对(algoId: " + algoId + "; keyBits: " + keyBits + ")", ret);

        ECCrefPublicKey pubKey=null;
        ECCrefPrivateKey prvKey;
        try {
            byte[] buffer = rBuffBytes1.valuesWithCopy();
            int actualSize = rBuffBytes1.size();
            pubKey = ECCrefPublicKey.createObject(buffer, actualSize);
        } catch (Exception e) {
            throw new EMException("使用加密机返回的数据构建ECC公钥时出错: " + e.getMessage(), -1);
        }
        try {
            byte[] buffer = rBuffBytes2.valuesWithCopy();
            int actualSize = rBuffBytes2.size();
            // The private-key record needs at least 36 bytes: 4 for the bit length and 32 for d.
            prvKey = ECCrefPrivateKey.createObject(buffer, actualSize);
        } catch (Exception e) {
            throw new EMException("使用加密机返回的数据构建ECC私钥时出错: " + e.getMessage(), -1);
        }
        return new ECCrefKeyPair(pubKey, prvKey);
    }

    /**
     * 生成内部私钥HASH值, 该值在内部私钥操作接口的authCode参数中.
     *
     * @param icLoginPwd IC登录密码.
     * @param keyIndex 私钥索引.
     * @return 内部私钥HASH值.
     * @throws EMException 加密卡返回错误信息.
     */
    public byte[] genPrvKeyHash(String icLoginPwd, int keyIndex) throws EMException {
        // The returned bytes are the authCode that acquirePrvKeyRight and internalSign take for
        // this key index.
        ReturnByteArray rHashBytes = new ReturnByteArray(128);
        int ret = _jni_genPrvKeyHash(icLoginPwd, keyIndex, rHashBytes);
        if(ret == ERR_BUFFER_SIZE_NOT_ENOUGH){
            rHashBytes = new ReturnByteArray(rHashBytes.size());
            ret = _jni_genPrvKeyHash(icLoginPwd, keyIndex, rHashBytes);
        }
        checkResult("生成内部私钥HASH值", ret);
        return rHashBytes.valuesWithCopy();
    }

    /**
     * 获取使用内部私钥的使用权限.
     *
     * @param keyIndex 私钥索引
     * @param authCode 能进行内部私钥HASH操作的授权码, 该授权码可由genPrvKeyHash方法生成.
     * @throws EMException 加密卡返回错误信息.
     */
    public void acquirePrvKeyRight(int keyIndex, byte[] authCode) throws EMException {
        int ret = _jni_acquirePrvKeyRight(keyIndex, authCode);
        // The key index is put into the action text so that the error message names which key
        // failed.
        checkResult("获取私钥使用授权(key index: " + keyIndex + ")", ret);
    }

    /**
     * 释放内部私钥的使用权限.
     *
     * @param keyIndex 私钥索引
     */
    public void releasePrvKeyRight(int keyIndex){
        // The native return code is ignored, so a failed release is not reported to the caller.
        _jni_releasePrvKeyRight(keyIndex);
    }

    /**
     * 生成数据摘要
     *
     * @param algoId 算法密钥类型, 请参考类定义中以ALGO_ID_开头定义的常量.
     * @param pubKey 用户公钥, 如果不使用(algoId不为非对称密钥算法), 可为null.
     * @param beHashData 待摘要数据.
     * @param dataLen 待摘要数据长度
     * @return 数据摘要值.
     * @throws EMException 加密卡返回错误信息.
     */
    public byte[] digestHash(int algoId, ECCrefPublicKey pubKey, byte[] beHashData, int dataLen) throws EMException {
        ReturnByteArray rHashBytes = new ReturnByteArray(256);
        int ret;
        // Without a key, the native call gets a zero-length array instead of null; with a key, it
        // gets the 68-byte encode layout in the device byte order.
        byte[] pubKeyBytes = (pubKey != null)? pubKey.encode() : new byte[0];
        ret = _jni_digestHash(algoId, pubKeyBytes, beHashData, dataLen, rHashBytes);
        if(ret == ERR_BUFFER_SIZE_NOT_ENOUGH){
            rHashBytes = new ReturnByteArray(rHashBytes.size());
            ret = _jni_digestHash(algoId, pubKeyBytes, beHashData, dataLen, rHashBytes);
        }
        checkResult("生成数据摘要", ret);
        return rHashBytes.valuesWithCopy();
    }

    /**
     * 生成随机数.
     *
     * @param length 随机数的长度(字节数量).
     * @return 随机数的字节数组.
     * @throws EMException 加密卡返回错误信息.
     */
    public byte[] genRandom(int length) throws EMException {
        // The buffer capacity is the requested length and there is no resize retry, so a
        // buffer-size code from the device goes straight to checkResult.
        ReturnByteArray rRandBytes = new ReturnByteArray(length);
        int ret = _jni_genRandom(rRandBytes);
        checkResult("产生随机数", ret);
        return rRandBytes.valuesWithCopy();
    }

    /**
     * 内部私钥数字签名.
     *
     * @param keyIndex 私钥索引
     * @param prvKeyAuthCode 内部私钥授权码, 该授权码可由genPrvKeyHash方法生成.
     * @param hashBytes 待签字的数据原文
     * @return ECC数字签名对象
     * @throws EMException 加密卡返回错误信息.
     */
    public ECCSignature internalSign(int keyIndex, byte[] prvKeyAuthCode, byte[] hashBytes) throws EMException {
        ReturnByteArray rSigBytes = new ReturnByteArray(256);
        int ret;
        // hashLen is taken from hashBytes.length, so the whole array is signed and hashBytes must
        // not be null.
        ret = _jni_internalSign(keyIndex, prvKeyAuthCode, hashBytes, hashBytes.length, rSigBytes);
        if(ret == ERR_BUFFER_SIZE_NOT_ENOUGH){
            rSigBytes = new ReturnByteArray(rSigBytes.size());
            ret = _jni_internalSign(keyIndex, prvKeyAuthCode, hashBytes, hashBytes.length, rSigBytes);
        }
        checkResult("内部密钥数据签名", ret);
        try {
            byte[] dataBytes = rSigBytes.valuesWithCopy();
            // Unlike the key parsers, this uses the copied array's length; the first 64 bytes
            // become r and s, and fewer than 64 throw.
            return ECCSignature.createObject(dataBytes, dataBytes.length);
        } catch (Exception e) {
            throw new EMException("使用加密卡返回的数据构建ECCSignature时失败: " + e.getMessage(), -1);
        }
    }

    /**
     * 内部公钥验签
     *
     * @param keyIndex 公钥索引
     * @param hashBytes 待验签数据原文
     * @param sigValue 数字签名值
     * @return 成功 true 验签成功
     * @throws EMException 加密卡返回错误信息.
     */
    public boolean internalVerify(int keyIndex, byte[] hashBytes, ECCSignature sigValue) throws EMException {
        int ret;
        // A non-zero code throws from checkResult, so this method either returns true or throws
        // and never returns false; a failed verification therefore arrives as EMException.
        ret = _jni_internalVerify(keyIndex, hashBytes, hashBytes.length, sigValue.encode());
        checkResult("内部密钥签名验签", ret);
        return true;
    }

    /**
     * 外部私钥数字签名
     *
     * @param prvKey 外部私钥
     * @param hashBytes 待签字的数据原文
     * @return ECC数字签名对象
     * @throws EMException 加密卡返回错误信息.
     */
    public ECCSignature externalSign(ECCrefPrivateKey prvKey, byte[] hashBytes) throws EMException {
        ReturnByteArray rSigBytes = new ReturnByteArray(256);
        int ret;
        // prvKey.encode() rebuilds the 36-byte device record, and it is called again on the retry.
        ret = _jni_externalSign(prvKey.encode(), hashBytes, hashBytes.length, rSigBytes);
        if(ret == ERR_BUFFER_SIZE_NOT_ENOUGH){
            rSigBytes = new ReturnByteArray(rSigBytes.size());
            ret = _jni_externalSign(prvKey.encode(), hashBytes, hashBytes.length, rSigBytes);
        }
        checkResult("外部密钥数据签名", ret);
        byte[] dataBytes = rSigBytes.valuesWithCopy();
        try {
            return ECCSignature.createObject(dataBytes, dataBytes.length);
        } catch (Exception e) {
            throw new EMException("使用加密卡返回的数据构建ECCSignature时失败: " + e.getMessage(), -1);
        }
    }

    /**
     * 外部公钥验签
     *
     * @param pubKey 外部公钥
     * @param hashBytes 待验签数据原文
     * @param sigValue 数字签名值
     * @return 成功 true 验签成功
     * @throws EMException 加密卡返回错误信息.
     */
    public boolean externalVerify(ECCrefPublicKey pubKey, byte[] hashBytes, ECCSignature sigValue) throws EMException {
        int ret;
        // Key and signature are re-encoded to the device layouts of 68 and 64 bytes; as in
        // internalVerify, a rejection is thrown rather than returned as false.
        ret = _jni_externalVerify(pubKey.encode(), hashBytes, hashBytes.length, sigValue.encode());
        checkResult("外部密钥签名验证", ret);
        return true;
    }

    /**
     * 外部公钥加密.
     *
     * @param algoId 算法标识, 请参考类定义中以ALGO_ID_开头定义的常量.
     * @param pubKey 外部ECC公钥
     * @param plainDataBytes 待加密数据
     * @param dataLen 待加密数据长度
     * @return 加密结果
     * @throws EMException 加密卡返回错误信息.
     */
    public ECCCipher externalPubEncrypt(int algoId, ECCrefPublicKey pubKey, byte[] plainDataBytes, int dataLen) throws EMException {
        // 1024 bytes is only the starting capacity; ECCCipher.createObject then takes the first
        // 128 bytes (X, Y, C, M) and throws if fewer came back.
        ReturnByteArray rCipherBytes = new ReturnByteArray(1024);
        int ret;
        ret = _jni_externalPubEncrypt(algoId, pubKey.encode(), plainDataBytes, dataLen, rCipherBytes);
        if(ret == ERR_BUFFER_SIZE_NOT_ENOUGH){
            rCipherBytes = new ReturnByteArray(rCipherBytes.size());
            ret = _jni_externalPubEncrypt(algoId, pubKey.encode(), plainDataBytes, dataLen, rCipherBytes);
        }
        checkResult("外部公钥数据加密", ret);
        byte[] dataBytes = rCipherBytes.valuesWithCopy();
        try {
            return ECCCipher.createObject(dataBytes, dataBytes.length);
        } catch (Exception e) {
            throw new EMException("使用加密卡返回的数据构建ECCCipher时失败: " + e.getMessage(), -1);
        }
    }

    /**
     * 外部私钥解密.
     *
     * @param algoId 算法标识, 请参考类定义中以ALGO_ID_开头定义的常量.
     * @param prvKey 用户ECC私钥
     * @param cipherData 待解密数据(即ECC加密数据)
     * @return 解密结果
     * @throws EMException 加密卡返回错误信息.
     */
    public byte[] externalPrvDecrypt(int algoId, ECCrefPrivateKey prvKey, ECCCipher cipherData) throws EMException {
        ReturnByteArray rPlainBytes = new ReturnByteArray(1024);
        int ret;
        // The cipher is flattened once to its 128-byte layout and reused for the retry, while the
        // private key is re-encoded on each call.
        byte[] cipherDataBytes = cipherData.encode();
        ret = _jni_externalPrvDecrypt(algoId, prvKey.encode(), cipherDataBytes, cipherDataBytes.length, rPlainBytes);
        if(ret == ERR_BUFFER_SIZE_NOT_ENOUGH){
            rPlainBytes = new ReturnByteArray(rPlainBytes.size());
            ret = _jni_externalPrvDecrypt(algoId, prvKey.encode(), cipherDataBytes, cipherDataBytes.length, rPlainBytes);
        }
        checkResult("外部私钥数据解密", ret);
        return rPlainBytes.valuesWithCopy();
    }

    /**
     * 导入对称密钥, 返回该对称密钥的句柄
     *
     * @param symmKeyBytes 导入的密钥值
     * @return 导入对称密钥的句柄
     * @throws EMException 加密卡返回错误信息.
     */
    public long importSymmKey(byte[] symmKeyBytes) throws EMException {
        // The native call fills in the KeyHandle, and handleValue yields the value to pass to
        // symmEncrypt, symmDecrypt and destorySymmKey.
        KeyHandle objKeyHandle = new KeyHandle();
        int ret;
        ret = _jni_importSymmKey(symmKeyBytes, symmKeyBytes.length, objKeyHandle);
        checkResult("导入对称密钥", ret);
        return objKeyHandle.handleValue();
    }

    /**
     * 销毁对称密钥操作中相应的句柄.
     *
     * @param keyHandle 密钥句柄
     * @throws EMException 加密卡返回错误信息.
     */
    public void destorySymmKey(long keyHandle) throws EMException {
        int ret;
        ret = _jni_destorySymmKey(keyHandle);
        checkResult("销毁对称密钥", ret);
    }

    /**
     * 使用对称密钥进行加密.
     *
     * @param keyHandle 密钥句柄, 该句柄由importSymmKey方法返回.
     * @param algoId 算法标识, 请参考类定义中以ALGO_ID_开头定义的常量.
     * @param plainDataBytes 待加密字节数据
     * @param dataLen 待加密字节数据长度
     * @param iv 初始化向量
     * @return 加密密文
     * @throws EMException 加密卡返回错误信息.
     */
    public byte[] symmEncrypt(long keyHandle, int algoId, byte[] plainDataBytes, int dataLen, byte[] iv) throws EMException {
        // The output buffer starts at the input length. When the device needs more room, it
        // reports the size, and one retry uses a buffer that large. iv is passed straight through
        // to the device.
        ReturnByteArray rCipherBytes = new ReturnByteArray(dataLen);
        int ret;
        ret = _jni_symmEncrypt(keyHandle, algoId, iv, plainDataBytes, dataLen, rCipherBytes);
        if(ret == ERR_BUFFER_SIZE_NOT_ENOUGH){
            rCipherBytes = new ReturnByteArray(rCipherBytes.size());
            ret = _jni_symmEncrypt(keyHandle, algoId, iv, plainDataBytes, dataLen, rCipherBytes);
        }
        checkResult("对称数据加密", ret);
        return rCipherBytes.valuesWithCopy();
    }

    /**
     * 使用对称密钥进行解密
     *
     * @param keyHandle 密钥句柄, 该句柄由importSymmKey方法返回.
     * @param algoId 算法标识, 请参考类定义中以ALGO_ID_开头定义的常量.
     * @param cipherDataBytes 待解密数据
     * @param dataLen 待解密数据长度
     * @param iv 初始化向量
     * @return 解密结果
     * @throws EMException 加密卡返回错误信息.
     */
    public byte[] symmDecrypt(long keyHandle, int algoId, byte[] cipherDataBytes, int dataLen, byte[] iv) throws EMException {
        // Sizing matches symmEncrypt: start at dataLen, then retry once at the reported size
        // before checkResult decides.
        ReturnByteArray rPlainBytes = new ReturnByteArray(dataLen);
        int ret;
        ret = _jni_symmDecrypt(keyHandle, algoId, iv, cipherDataBytes, dataLen, rPlainBytes);
        if(ret == ERR_BUFFER_SIZE_NOT_ENOUGH){
            rPlainBytes = new ReturnByteArray(rPlainBytes.size());
            ret = _jni_symmDecrypt(keyHandle, algoId, iv, cipherDataBytes, dataLen, rPlainBytes);
        }
        checkResult("对称数据解密", ret);
        return rPlainBytes.valuesWithCopy();
    }

}
