/*
 * Wraps a vendor JNI library for an SJK1219 card and exposes its crypto operations as Java
 * methods. The one instance is built on first use: it loads the native library that matches the
 * OS, and on Linux it first checks that the cjet kernel module appears in lsmod. It then calls the
 * native unload and load routines and registers itself as a JVM shutdown hook, which logs off and
 * unloads again. Every operation calls one native routine, and most pass a ReturnByteArray of
 * fixed capacity to receive the output. A non-zero native return code becomes an exception through
 * SJK1219Error.valueOf, except the one verification code that verify turns into false.
 */
package koal.common.emengine.jni.sjk1219;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.KeyPair;
import java.security.PublicKey;

import koal.common.jni.utils.NativeUtils;
import koal.common.jni.utils.ReturnByteArray;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SJK1219卡厂商驱动管理.
 */
public class SJK1219Manager extends Thread {

    private final static Logger logger = LoggerFactory
            .getLogger(SJK1219Manager.class);

    /**
     * Both paths are resources inside the jar, passed to NativeUtils.loadLibraryFromJar; the
     * constructor picks the Windows one when os.name contains "win" or "Win", and the Linux one
     * otherwise.
     */
    private static final String DLL_NAME_WIN_x86 = "/koal/common/emengine/jni/sjk1219/SJK1219JniNativeImpl.dll";
    private static final String DLL_NAME_Linux_x86 = "/koal/common/emengine/jni/sjk1219/SJK1219JniNativeImpl.so";

    /**
     * Volatile lets the double-checked locking in getInstance publish a fully built instance to
     * threads that read it without taking the lock.
     */
    private static volatile SJK1219Manager mngr = null;

    /**
     * Set only as the last step of a constructor that finished without throwing; run checks it
     * before calling the native logoff and unload routines.
     */
    private boolean isLoaded = false;

    /**
     * Only the first caller to find mngr null inside the lock builds the instance and registers it
     * as a shutdown hook, so the same Thread is never registered twice. If the constructor throws,
     * mngr stays null and the next call tries the whole load again.
     */
    public static SJK1219Manager getInstance() {
        if (mngr == null) {
            synchronized (SJK1219Manager.class) {
                if (mngr == null) {
                    mngr = new SJK1219Manager();
                    // 系统关闭时卸载驱动
                    Runtime.getRuntime().addShutdownHook(mngr);
                }
            }
        }
        return mngr;
    }

    private SJK1219Manager() {
        String os = System.getProperties().getProperty("os.name");
        try {
            // For example, "Windows 10" matches "Win", while "Linux" matches neither check and
            // takes the else branch.
            if (os.contains("win") || os.contains("Win")) {
                NativeUtils.loadLibraryFromJar(DLL_NAME_WIN_x86);
            } else {
            	boolean drvierIsLoad = false;   
            	Process proc = null;
            	try{
            		Runtime rt = Runtime.getRuntime();  
                    // Runs the pipeline through /bin/sh because Runtime.exec does not interpret
                    // the pipe character itself.
                    String[] cmd = {"/bin/sh","-c","lsmod | grep cjet"};   
                    proc = rt.exec(cmd); 
                    InputStream stdin = proc.getInputStream();   
                    InputStreamReader isr = new InputStreamReader(stdin);   
                    BufferedReader br = new BufferedReader(isr);   
                      
                    String line = null;   
                    while ((line = br.readLine()) != null) {   
                    	// Only a line that starts with "cjet " counts, with the trailing space. A
                    	// line such as "cjet 16384 0" sets the flag, but a module whose name only
                    	// begins with cjet, followed by other characters, does not.
                    	if(line.indexOf("cjet ") == 0)drvierIsLoad = true;
                    }   
                    // The output is read to the end before waiting, so the process is not blocked
                    // on a full pipe. grep exits non-zero when nothing matches, so this error is
                    // also logged when the module is simply absent.
                    int exitVal = proc.waitFor();   
                    if(exitVal != 0){
                    	logger.error("Process To Query Driver Load exitValue: " + exitVal );
                    }
            	}catch(Throwable t){
            		t.printStackTrace();
            	}finally{
            		if(proc != null){
            			// Closes all three process streams whether the query succeeded or not.
            			IOUtils.closeQuietly(proc.getInputStream(), proc.getErrorStream(), proc.getOutputStream());
            		}
            	}
            	// The native library is never loaded when the module is missing; the constructor
            	// fails with the description of KL_ERR_DRIVER_NOT_EXISTED.
            	if(!drvierIsLoad){
            		logger.error("SJK1219 Driver mod are not existed!");
            		throw new RuntimeException(SJK1219Error.KL_ERR_DRIVER_NOT_EXISTED.getDescription());
            	}
                NativeUtils.loadLibraryFromJar(DLL_NAME_Linux_x86);
            }
            logger.info("SJK1219 Driver Load Success");
            // 先卸载驱动关闭句柄资源
            SJK1219JniNativeImpl._jni_UnOnLoad();
            // 打开底层中间件
            int ret = SJK1219JniNativeImpl._jni_OnLoad();
            // A non-zero code is turned into its SJK1219Error description and thrown as a
            // RuntimeException, so isLoaded is never set and getInstance keeps mngr null.
            if (ret != 0) {
                logger.error("SJK1219 BP_OnLoad() Fail:"+ret);
                throw new RuntimeException(SJK1219Error.valueOf(ret).getDescription());
            }
            logger.debug("SJK1219 BP_OnLoad() ok");
        } catch (IOException ex) {
            logger.error("SJK1219 Driver Load Fail");
            throw new RuntimeException("SJK1219 Driver Load Fail", ex);
            
        }
        //初始化成功
        logger.debug("SJK1219 BP_OnLoad Success");
        isLoaded = true;
    }

    /**
     * JVM虚拟机关闭时,卸载驱动.
     */
    @Override
    public void run() {
        // Called by the JVM at shutdown. Logoff and unload both run in turn, and a failure in
        // either is only logged, so the unload is attempted even when the logoff fails.
        if(isLoaded){
            logger.debug("SJK1219 BP_UnOnLoad() start");
            boolean result = SJK1219JniNativeImpl._jni_AMS_Logoff();
            if(result){
                logger.debug("SJK1219 BP_AMS_Logoff() ok");
            }else{
                logger.error("SJK1219 BP_AMS_Logoff() Fail");
            }
            int ret = SJK1219JniNativeImpl._jni_UnOnLoad();
            if (ret == 0){
                logger.debug("SJK1219 BP_UnOnLoad() ok");
            }else{
                logger.error("SJK1219 BP_UnOnLoad() Fail:"+ret);
            }
        }
        
    }

    /**
     * Joins the JNI wrapper version with the native library version, giving for example
     * "jniVer{libVer}". The JNI wrapper version is read before the native call that can fail.
     */
    public String getVersion() throws SJK1219Exception {
        String jniVerion = SJK1219JniNativeImpl._jni_getVersion();
        StringBuffer sb = new StringBuffer();
        int ret = SJK1219JniNativeImpl._jni_GetLibVer(sb);
        if (ret != 0) {
            throw SJK1219Error.valueOf(ret).toSjk1219Exception();
        }
        String libVerion = sb.toString();
        return jniVerion + "{" + libVerion + "}";
    }

    /**
     * 登录驱动.
     * 
     * @param passwd
     *            密码
     * 
     * @throws SJK1219Exception
     */
    public void login(String passwd) throws SJK1219Exception {
        // A null, empty or whitespace-only password is replaced by the fixed default before
        // logging on.
        if (passwd == null || passwd.trim().length() == 0) {
            passwd = "12345678";// 默认密码
        }
        // 先退出驱动
        SJK1219JniNativeImpl._jni_AMS_Logoff();
        
        boolean isLogin = SJK1219JniNativeImpl._jni_AMS_ULogon(passwd);
        if(!isLogin){
            throw SJK1219Error.KL_ERR_LOGIN.toSjk1219Exception();
        }
    }

    /**
     * 生成随机数.
     * 
     * @param randomLen
     *            随机数长度
     * 
     * @return byte[] 生成的随机数
     * 
     * @throws SJK1219Exception
     */
    public byte[] genRandom(int randomLen) throws SJK1219Exception {
        // The output buffer capacity equals the requested length; a non-zero native code throws
        // before any bytes are returned.
        ReturnByteArray rba = new ReturnByteArray(randomLen);
        int ret = SJK1219JniNativeImpl._jni_GenRandom(randomLen, rba);
        if (ret != 0) {
            throw SJK1219Error.valueOf(ret).toSjk1219Exception();
        }
        return rba.valuesWithCopy();
    }

    /**
     * 创建KeyPair(公私钥对).
     * 
     * @param containerName
     *            容器名称
     * 
     * @return KeyPair
     * 
     * @throws SJK1219Exception
     */
    public KeyPair genKeyPair(String containerName) throws SJK1219Exception {
        // The native routine fills up to 2048 bytes of key-pair data, which KeyPairConvert parses.
        // Any parse exception is rethrown as KL_ERR_GenKPEx_Parse with the original as cause.
        ReturnByteArray rba = new ReturnByteArray(2048);
        int ret = SJK1219JniNativeImpl._jni_GenKPEx(containerName, rba);
        if (ret != 0) {
            throw SJK1219Error.valueOf(ret).toSjk1219Exception();
        }
        KeyPair keyPair = null;
        try {
            keyPair = KeyPairConvert.parseBytesToKeyPair(rba
                    .valuesWithCopy());
        } catch (Exception e) {
            throw SJK1219Error.KL_ERR_GenKPEx_Parse.toSjk1219Exception(e);
        }
        return keyPair;
    }

    /**
     * 创建容器内置（不可导出）的KeyPair(公私钥对).
     * 
     * @param containerName
     *            容器名称
     * @param dwKeyId
     *            密钥ID
     * 
     * @throws SJK1219Exception
     */
    public void genInnerKeyPair(String containerName, KeyIdType dwKeyId) throws SJK1219Exception {
        // The key pair stays inside the container and nothing is returned; getPublicKey reads the
        // public half back with the same container name and key id.
        int ret = SJK1219JniNativeImpl._jni_GenKP(containerName, dwKeyId.getId());
        if (ret != 0) {
            throw SJK1219Error.valueOf(ret).toSjk1219Exception();
        }
    }

    /**
     * 获取PublicKey(公钥).
     * 
     * @param containerName
     *            容器名称
     * @param dwKeyId
     *            密钥ID
     * 
     * @return PublicKey
     * 
     * @throws SJK1219Exception
     */
    public PublicKey getPublicKey(String containerName, KeyIdType dwKeyId) throws SJK1219Exception {
        // Up to 1024 bytes of public-key data are parsed by KeyPairConvert; a parse failure
        // becomes KL_ERR_GetKP_Parse with the cause kept.
        ReturnByteArray rba = new ReturnByteArray(1024);
        int ret = SJK1219JniNativeImpl._jni_GetPK(containerName, dwKeyId.getId(), rba);
        if (ret != 0) {
            throw SJK1219Error.valueOf(ret).toSjk1219Exception();
        }
        PublicKey publicKey = null;
        try {
            publicKey = KeyPairConvert.parseBytesToPublicKey(rba
                    .valuesWithCopy());
        } catch (Exception e) {
            throw SJK1219Error.KL_ERR_GetKP_Parse.toSjk1219Exception(e);
        }
        return publicKey;
    }

    /**
     * 生成对称密钥.
     * 
     * @param IV
     *            初始化向量(未使用)
     * 
     * @return byte[] 生成的对称密钥
     * 
     * @throws SJK1219Exception
     */
    public byte[] genSymmetricKey(byte[] IV) throws SJK1219Exception { 
        
        // The key id is fixed, so every call asks the native routine for the same kind of key,
        // with a 120-byte output buffer.
        int dwKeyId = 0x3000001;
        
        ReturnByteArray rba = new ReturnByteArray(120);
        int ret = SJK1219JniNativeImpl._jni_GenKey(dwKeyId, rba);
        if (ret != 0) {
            throw SJK1219Error.valueOf(ret).toSjk1219Exception();
        }
        
        return rba.valuesWithCopy();

    }

    /**
     * 对称加密.
     * 
     * @param algoId
     *            算法ID
     * @param key
     *            密钥
     * @param plaintxt
     *            原文
     * 
     * @throws SJK1219Exception
     */
    public byte[] symEncrypt(String algoId, byte[] key, byte[] plaintxt)
            throws SJK1219Exception {
        // Any algoId other than "SSF33" in any letter case, including null, keeps the default id;
        // "SSF33".equalsIgnoreCase(null) is false, so no exception is thrown.
        int dwKeyId = 0x5000001;
        if ("SSF33".equalsIgnoreCase(algoId)) {
            dwKeyId = 0x6000001;
        }
        // The ciphertext must fit in 2048 bytes; the same capacity is used by all of the encrypt,
        // decrypt and sign methods below.
        ReturnByteArray rba = new ReturnByteArray(2048);
        int ret = SJK1219JniNativeImpl._jni_Encrypt(dwKeyId, key, plaintxt, rba);
        if (ret != 0) {
            throw SJK1219Error.valueOf(ret).toSjk1219Exception();
        }
        return rba.valuesWithCopy();
    }

    /**
     * 对称解密.
     * 
     * @param algoId
     *            算法ID
     * @param key
     *            密钥
     * @param encryptedtxt
     *            密文
     * 
     * @throws SJK1219Exception
     */
    public byte[] symDecrypt(String algoId, byte[] key, byte[] encryptedtxt)
            throws SJK1219Exception {
        // Chooses the key id by the same rule as symEncrypt, so decryption must be given the same
        // algoId string that was used to encrypt.
        int dwKeyId = 0x5000001;
        if ("SSF33".equalsIgnoreCase(algoId)) {
            dwKeyId = 0x6000001;
        }
        ReturnByteArray rba = new ReturnByteArray(2048);
        int ret = SJK1219JniNativeImpl._jni_Decrypt(dwKeyId, key, encryptedtxt, rba);
        if (ret != 0) {
            throw SJK1219Error.valueOf(ret).toSjk1219Exception();
        }
        return rba.valuesWithCopy();
    }

    /**
     * 公钥加密.
     * 
     * @param containerName
     *            容器名
     * @param dwKeyId
     *            密钥ID
     * @param plaintxt
     *            原文
     * 
     * @throws SJK1219Exception
     */
    public byte[] pubEncrypt(String containerName, 
            KeyIdType dwKeyId, byte[] plaintxt) throws SJK1219Exception {
        ReturnByteArray rba = new ReturnByteArray(2048);
        // The padded public-key form goes through _jni_PKE, while pubEncryptNoPadding uses _jni_PK
        // with the same arguments.
        int ret = SJK1219JniNativeImpl._jni_PKE(containerName, dwKeyId.getId(), plaintxt, rba);
        
        if (ret != 0) {
            throw SJK1219Error.valueOf(ret).toSjk1219Exception();
        }
        return rba.valuesWithCopy();
    }

    /**
     * 私钥解密.
     * 
     * @param containerName
     *            容器名
     * @param dwKeyId
     *            密钥ID
     * @param encryptedtxt
     *            密文
     * 
     * @throws SJK1219Exception
     */
    public byte[] priDecrypt(String containerName,
            KeyIdType dwKeyId, byte[] encryptedtxt)
            throws SJK1219Exception {
        ReturnByteArray rba = new ReturnByteArray(2048);
        // Pairs with pubEncrypt: _jni_SKD here, against _jni_SK in priDecryptNoPadding.
        int ret = SJK1219JniNativeImpl._jni_SKD(containerName, dwKeyId.getId(), encryptedtxt, rba);
        if (ret != 0) {
            throw SJK1219Error.valueOf(ret).toSjk1219Exception();
        }
        return rba.valuesWithCopy();
    }
    
    /**
     * 公钥加密(不带填充).
     * 
     * @param containerName
     *            容器名
     * @param dwKeyId
     *            密钥ID
     * @param plaintxt
     *            原文
     * 
     * @throws SJK1219Exception
     */
    public byte[] pubEncryptNoPadding(String containerName, 
            KeyIdType dwKeyId, byte[] plaintxt) throws SJK1219Exception {
        ReturnByteArray rba = new ReturnByteArray(2048);
        // The only difference from pubEncrypt is which native routine is called; the buffer size
        // and error handling are the same.
        int ret = SJK1219JniNativeImpl._jni_PK(containerName, dwKeyId.getId(), plaintxt, rba);
        if (ret != 0) {
            throw SJK1219Error.valueOf(ret).toSjk1219Exception();
        }
        return rba.valuesWithCopy();
    }

    /**
     * 私钥解密(不带填充).
     * 
     * @param containerName
     *            容器名
     * @param dwKeyId
     *            密钥ID
     * @param encryptedtxt
     *            密文
     * 
     * @throws SJK1219Exception
     */
    public byte[] priDecryptNoPadding(String containerName,
            KeyIdType dwKeyId, byte[] encryptedtxt)
            throws SJK1219Exception {
        ReturnByteArray rba = new ReturnByteArray(2048);
        // The only difference from priDecrypt is which native routine is called; the buffer size
        // and error handling are the same.
        int ret = SJK1219JniNativeImpl._jni_SK(containerName, dwKeyId.getId(), encryptedtxt, rba);
        if (ret != 0) {
            throw SJK1219Error.valueOf(ret).toSjk1219Exception();
        }
        return rba.valuesWithCopy();
    }


    /**
     * 签名.
     * 
     * @param containerName
     *            容器名
     * @param dwKeyId
     *            密钥ID
     * @param dwAlgId
     *            算法ID
     * @param data
     *            需要签名的数据(原文或摘要)
     * 
     * @return byte[] 签名值
     * 
     * @throws SJK1219Exception
     */
    public byte[] sign(String containerName, KeyIdType dwKeyId,
            Integer dwAlgId, byte[] data) throws SJK1219Exception {
        ReturnByteArray rba = new ReturnByteArray(2048);
        int ret;
        // A null dwAlgId sends data to _jni_Sign; otherwise _jni_SignHash receives the algorithm
        // id together with data.
        if (dwAlgId == null) {
            ret = SJK1219JniNativeImpl._jni_Sign(containerName, dwKeyId.getId(), data, rba);
        } else {
            ret = SJK1219JniNativeImpl._jni_SignHash(containerName,
                    dwKeyId.getId(), dwAlgId, data, rba);
        }
        if (ret != 0) {
            throw SJK1219Error.valueOf(ret).toSjk1219Exception();
        }
        byte[] signData;
        byte[] jmjSignData = rba.valuesWithCopy();
        // 64字节的SM2签名值转换为ASN.1格式
        if(jmjSignData.length == 64){
            signData = SignatureConvert.sm2ConvertToAsn(jmjSignData);
        }else{
            signData = jmjSignData;
        }
        return  signData;
    }

    /**
     * 验证签名.
     * 
     * @param containerName
     *            容器名
     * @param dwKeyId
     *            密钥ID
     * @param dwAlgId
     *            算法ID
     * @param data
     *            需要验证的数据(原文或摘要)
     * @param sigData
     *            签名值
     * 
     * @return boolean 是否通过验证
     * 
     * @throws SJK1219Exception
     */
    public boolean verify(String containerName, 
            KeyIdType dwKeyId, Integer dwAlgId, byte[] data, byte[] sigData)
            throws SJK1219Exception {
        boolean isVerify = false;
        int ret;
        // Chooses the native routine by the same null test on dwAlgId as sign.
        if (dwAlgId == null) {
            ret = SJK1219JniNativeImpl._jni_VerifyEx(containerName, dwKeyId.getId(), data, sigData);
            
        } else {
            ret = SJK1219JniNativeImpl._jni_VerifySignature(containerName, dwKeyId.getId(), dwAlgId, data, sigData);
        }
        // Zero means the signature checks out, and the one listed code gives false; every other
        // code throws.
        if (ret == 0) {
            isVerify = true;
        } else if (ret == -100114){
            // SM2返回-100114异常，代表是验签失败，无异常，直接返回false
            isVerify = false;
        }else {
            throw SJK1219Error.valueOf(ret).toSjk1219Exception();
        }
        return isVerify;
    }

    /**
     * 保存KeyPair（公私钥对）到容器中
     * 
     * @param containerName
     *            容器名
     * @param dwKeyId
     *            密钥ID(RSA或SM2)
     * @param keyPair
     *            公私钥对
     * 
     * @return boolean 是否导入成功
     * 
     * @throws SJK1219Exception
     */
    public boolean setKeyPair(String containerName,
            KeyIdType dwKeyId, KeyPair keyPair)
            throws SJK1219Exception {
        boolean result = false;
        // The key pair is converted to the native byte form before the container is touched.
        byte[] keyPairJmj = KeyPairConvert
                .parseKeyPairToBytes(keyPair);
        int ret = SJK1219JniNativeImpl._jni_SetKP(containerName, dwKeyId.getId(), keyPairJmj);
        // The method returns true on success and throws on any non-zero code, so it never returns
        // false.
        if (ret == 0) {
            result = true;
        } else {
            throw SJK1219Error.valueOf(ret).toSjk1219Exception();
        }
        return result;
    }

}
