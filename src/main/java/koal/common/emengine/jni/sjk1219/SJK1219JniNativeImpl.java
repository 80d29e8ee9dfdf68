package koal.common.emengine.jni.sjk1219;

import koal.common.jni.utils.ReturnByteArray;
import koal.common.jni.utils.ReturnInt;

/**
 * 静解1219接口--JNI层调用 <br>
 * 函数返回值为0即为响应成功
 */
public class SJK1219JniNativeImpl {

    /**
     * 获取型号
     * 
     */
    public native static String _jni_getVersion();

    /**
     * 初始化环境变量
     * 
     * @return
     */
    public native static int _jni_OnLoad();

    /**
     * 释放环境变量
     * 
     * @return
     */
    public native static int _jni_UnOnLoad();

    /**
     * 用户登录
     * 
     * @param userPin
     * @return
     */

    public native static boolean _jni_AMS_ULogon(String userPin);

    /**
     * 用户退出
     * 
     * @return
     */
    public native static boolean _jni_AMS_Logoff();
    
    /**
     * 返回文档密钥列表.
     * 
     * @param acCount
     * @return 
     */
    public native static boolean _jni_AMS_GetAC(ReturnInt acCount);
    
    /**
     * 获取库版本
     * 
     * @param version
     * @return
     */
    public native static int _jni_GetLibVer(StringBuffer version);

    /**
     * 生成伪随机数
     * 
     * @param length
     * @param random
     * @return
     */
    public native static int _jni_GenRandom(int length, ReturnByteArray random);

    /**
     * 生成非对称密钥并导出
     * 
     * @param containerName
     * @param keyPair
     * @return
     */
    public native static int _jni_GenKPEx(String containerName, ReturnByteArray keyPair);

    /**
     * 在指定容器中生成非对称密钥对
     * 
     * @param containerName
     * @param keyId KEY_ID_KEYEXCHANGE： 用于RSA加密、解密操作；KEY_ID_SIGNATURE：用于RSA签名、验签操作
     * @return
     */
    public native static int _jni_GenKP(String containerName, int keyId);

    /**
     * 导出指定容器中的公钥
     * 
     * @param containerName
     * @param keyId KEY_ID_KEYEXCHANGE：用于RSA加密、解密操作；KEY_ID_SIGNATURE：用于RSA签名、验签操作
     * @param publicKey
     * @return
     */
    public native static int _jni_GetPK(String containerName, int keyId, ReturnByteArray publicKey);

    /**
     * 生成对称密钥
     * 
     * @param algType
     * @param key
     * @return
     */
    public native static int _jni_GenKey(int algType, ReturnByteArray key);

    /**
     * 对称加密运算
     * 
     * @param algId
     * @param iv
     * @param data
     * @param result
     * @return
     */
    public native static int _jni_Encrypt(int algId, byte[] iv, byte[] data, ReturnByteArray result);

    /**
     * 对称解密运算
     * 
     * @param algId
     * @param iv
     * @param data
     * @param result
     * @return
     */
    public native static int _jni_Decrypt(int algId, byte[] iv, byte[] data, ReturnByteArray result);

    /**
     * 指定容器进行公钥加密
     * 
     * @param containerName
     * @param keyId KEY_ID_KEYEXCHANGE：用于RSA加密、解密操作；KEY_ID_SIGNATURE：用于RSA签名、验签操作
     * @param dataSrc 原始数据
     * @param dataResult
     * @return
     */
    public native static int _jni_PKE(String containerName, int keyId, byte[] dataSrc, ReturnByteArray dataResult);

    /**
     * 指定容器进行私钥解密
     * 
     * @param containerName
     * @param keyId KEY_ID_KEYEXCHANGE：用于RSA加密、解密操作；KEY_ID_SIGNATURE：用于RSA签名、验签操作
     * @param dataSrc 原始数据
     * @param dataResult
     * @return
     */
    public native static int _jni_SKD(String containerName, int keyId, byte[] dataSrc, ReturnByteArray dataResult);

    
    /**
     * 指定容器进行公钥验签
     * 
     * @param containerName
     * @param keyId KEY_ID_KEYEXCHANGE：用于RSA加密、解密操作；KEY_ID_SIGNATURE：用于RSA签名、验签操作
     * @param dataSign 原始数据
     * @param dataResult
     * @return
     */
    public native static int _jni_PK(String containerName, int keyId, byte[] dataSign, ReturnByteArray dataResult);
    
    /**
     * 指定容器进行私钥签名
     * 
     * @param containerName
     * @param keyId KEY_ID_KEYEXCHANGE：用于RSA加密、解密操作；KEY_ID_SIGNATURE：用于RSA签名、验签操作
     * @param md 原始数据
     * @param dataResult
     * @return
     */
    public native static int _jni_SK(String containerName, int keyId, byte[] md, ReturnByteArray dataResult);
    
    /**
     * 指定容器进行摘要签名
     * 
     * @param containerName
     * @param keyId KEY_ID_KEYEXCHANGE：用于RSA加密、解密操作；KEY_ID_SIGNATURE：用于RSA签名、验签操作
     * @param algId 摘要算法
     * @param dataSrc 摘要值
     * @param dataResult
     * @return
     */
    public native static int _jni_SignHash(String containerName, int keyId, int algId, byte[] dataSrc,ReturnByteArray dataResult);

    /**
     * 摘要验签
     * 
     * @param containerName
     * @param keyId KEY_ID_KEYEXCHANGE：用于RSA加密、解密操作；KEY_ID_SIGNATURE：用于RSA签名、验签操作
     * @param algId 摘要算法
     * @param dataSrc 摘要值
     * @param dataSign
     * @return
     */
	public native static int _jni_VerifySignature(String containerName, int keyId, int algId, byte[] dataSrc, byte[] dataSign);

    /**
     * 指定容器进行私钥签名
     * 
     * @param containerName
     * @param keyId KEY_ID_KEYEXCHANGE：用于RSA加密、解密操作；KEY_ID_SIGNATURE：用于RSA签名、验签操作
     * @param dataSrc 原始数据
     * @param dataResult
     * @return
     */
    public native static int _jni_Sign(String containerName, int keyId, byte[] dataSrc, ReturnByteArray dataResult);
    
    /**
     * 指定容器进行公钥验签
     * 
     * @param containerName
     * @param keyId KEY_ID_KEYEXCHANGE：用于RSA加密、解密操作；KEY_ID_SIGNATURE：用于RSA签名、验签操作
     * @param dataSrc 原始数据
     * @param dataSign 签名数据
     * @return
     */
    public native static int _jni_VerifyEx(String containerName, int keyId, byte[] dataSrc, byte[] dataSign);

  

 
    /**
     * 在指定容器设置密钥对
     * 
     * @param containerName
     * @param keyId KEY_ID_KEYEXCHANGE：用于RSA加密、解密操作；KEY_ID_SIGNATURE：用于RSA签名、验签操作
     * @param keyPair
     * @return
     */
    public native static int _jni_SetKP(String containerName, int keyId, byte[] keyPair);

}
