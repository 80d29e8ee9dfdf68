package koal.common.emengine.socket.si;

import java.math.BigInteger;
import java.net.SocketException;
import java.util.List;

import koal.common.emengine.EngineType;
import koal.common.emengine.KeyType;
import koal.common.emengine.SymmAlgo;
import koal.common.emengine.gb.HsmException;

/**
 * 设备通讯协议接口
 *
 */
public interface IEngineSocket {
	
	/**
	 * 获得RSA引擎类型
	 * @return
	 */
	public EngineType getRsaEngineType();
	
	/**
	 * 获得ECC引擎类型
	 * @return
	 */
	public EngineType getEccEngineType();
	
	/**
	 * 获得RSA引擎描述
	 * @return
	 */
	public String getRsaEngineDesc();
	
	/**
	 * 获得ECC引擎描述
	 * @return
	 */
	public String getEccEngineDesc();
	
	/**
	 * 获得RSA起始索引
	 * @return
	 */
	public int getRsaKeyIndexStart();
	
	/**
	 * 获得RSA结束索引
	 * @return
	 */
	public int getRsaKeyIndexEnd();
	
	/**
	 * 获得ECC起始索引
	 * @return
	 */
	public int getEccKeyIndexStart();
	
	/**
	 * 获得ECC结束索引
	 * @return
	 */
	public int getEccKeyIndexEnd();
	
	/**
	 * 获得支持的密钥类型
	 * @return
	 */
	public KeyType[] enumAsymmetricKeyType();
	
	/**
	 * 获得支持的对称密钥算法类型
	 * @return
	 */
	public SymmAlgo[] enumSymmAlgo();
	
	/**
	 * 获得该厂商连接池名称
	 * @return
	 */
	public String getConnectPoolName();
	/**
	 * 获得返回报文字节数组长度
	 * @return
	 */
	public int getResponseLenBytesLength();
	
	/**
	 * 通过返回报文字节数组，解析/获得报文长度  int 值长度
	 * @param response
	 * @return
	 * @throws SocketException
	 */
	public int getResponseLength(byte[] response) throws SocketException;
	
	/**
	 * 获取获得OpenDeviceRequest报文字节数组
	 * @return
	 */
	public byte[] getOpenDeviceRequestCmd();
	
	/**
	 * 解析OpenDevice返回字节报文
	 * @param response
	 * @return
	 */
	public int parseOpenDeviceResponse(byte[] response) throws HsmException;
	
	/**
	 * 获取关闭设备请求cmd 字节报文
	 * @return
	 */
	public byte[] getCloseDeviceRequestCmd(int deviceHandle);
	
	/**
	 * 解析关闭设备Response cmd 字节报文
	 * @param response
	 * @throws HsmException
	 */
	public void parseCloseDeviceResponse(byte[] response) throws HsmException;
	
	/**
	 * 获取打开会话请求cmd 字节报文
	 * @return
	 */
	public byte[] getOpenSessionRequestCmd(int deviceHandle);
	
	/**
	 * 解析打开会话返回 cmd 字节报文
	 * @param response
	 * @return
	 * @throws HsmException
	 */
	public int parseOpenSessionResponse(byte[] response) throws HsmException;
	
	
	/**
	 * 获取关闭会话请求cmd 字节报文
	 * @return
	 */
	public byte[] getCloseSessionRequestCmd(int sessionHandle,int sessionIndex);
	
	/**
	 * 解析关闭会话返回 cmd 字节报文
	 * @param response
	 * @throws HsmException
	 */
	public void parseCloseSessionResponse(byte[] response) throws HsmException;
	
	
	/**
	 * 获取获取设备信息请求cmd 字节报文
	 * @return
	 */
	public byte[] getDeviceInfoRequestCmd();
	
	/**
	 * 解析获取设备信息返回 cmd 字节json 报文
	 * @param response
	 * @return
	 * @throws HsmException
	 */
	public String parseDeviceInfoResponsToJson(byte[] response) throws HsmException;

	
	/**
	 * 获得产生随机数 请求cmd 字节报文
	 * @param length
	 * @return
	 */
	public byte[] getGenerateRandomRequestCmd(int length);
	
	/**
	 * 解析获取产生随机数返回 cmd 字节报文
	 * @param response
	 * @return
	 * @throws HsmException
	 */
	public byte[] parseGenerateRandomResponse(byte[] response) throws HsmException;
	
	
	/**
	 * 获得访问控制权限请求报文
	 * @param keyIndex
	 * @param password
	 * @param isRsa 
	 * @return
	 */
	public byte[] getGetPrivateKeyAccessRightRequestCmd(int keyIndex,byte[] password, boolean isRsa);
	/**
	 * 解析访问控制权限返回 cmd 字节报文
	 * @param response
	 * @throws HsmException
	 */
	public void parseGetPrivateKeyAccessRightReponse(byte[] response) throws HsmException;
	/**
	 * 释放访问控制权限请求报文
	 * @param keyIndex
	 * @param isRsa
	 * @return
	 */
	public byte[] getReleasePrivateKeyAccessRightRequestCmd(int keyIndex, boolean isRsa);
	
	/**
	 * 解析释放访问控制权限返回 cmd 字节报文
	 * @param response
	 * @throws HsmException
	 */
	public void parseReleasePrivateKeyAccessRightReponse(byte[] response) throws HsmException;
	
	/**
	 * 获取导出签名公钥请求cmd 字节报文 RSA
	 * @param keyIndex
	 * @return
	 */
	public byte[] getExportSignPublicKeyRSARequestCmd(int keyIndex);
	/**
	 * 解析获取签名公钥返回 cmd,返回公钥modulus/exponent
	 * @param response
	 * @return
	 * @throws HsmException
	 */
	public BigInteger[] parseExportSignPublicKeyRSAReponse(byte[] response) throws HsmException;
	
	/**
	 * 获取导出签名公钥请求cmd 字节报文 ECC
	 * @param keyIndex
	 * @return
	 */
	public byte[] getExportSignPublicKeyECCRequestCmd(int keyIndex);
	/**
	 * 解析获取签名公钥返回 cmd,返回公钥[X,Y]
	 * @param response
	 * @return
	 * @throws HsmException
	 */
	public List<byte[]> parseExportSignPublicKeyECCReponse(byte[] response) throws HsmException;

	/**
	 * 获取产生RSA密钥请求cmd 字节报文 
	 * @param keyIndex
	 * @return
	 */
	public byte[] getGenerateKeyPairRSARequestCmd(int keyIndex);
	/**
	 * 解析产生RSA密钥返回 cmd ,返回公钥modulus/exponent
	 * @param response
	 * @return
	 * @throws HsmException
	 */
	public BigInteger[] parseGenerateKeyPairRSAReponse(byte[] response) throws HsmException;
	
	
	/**
	 * 获取产生ECC密钥请求cmd 字节报文 
	 * @param keyIndex
	 * @return
	 */
	public byte[] getGenerateKeyPairECCRequestCmd(int keyIndex);
	
	
	/**
	 * 解析产生ECC密钥返回 cmd ,返回公钥[X,Y]
	 * @param response
	 * @return
	 * @throws HsmException
	 */
	public List<byte[]> parseGenerateKeyPairECCReponse(byte[] response) throws HsmException;
	
	/**
	 * 获取产生ECC公钥加密请求cmd 字节报文 
	 * @param publicKey
	 * @param iv
	 * @param data
	 * @return
	 */
	public byte[] getExternalEncryptECCRequestCmd(byte[] publicKey, byte[] iv, byte[] data);
	
	/**
	 * 解析ECC公钥加密返回 cmd ,返回公钥算法输出数据密文（即“X9.62格式编码密文”）
	 * @param response
	 * @return
	 * @throws HsmException
	 */
	public byte[] parseExternalEncryptECCReponse(byte[] response) throws HsmException;
	
	/**
	 * 获取产生ECC私钥解密请求cmd 字节报文 
	 * @param privateKey
	 * @param data
	 * @return
	 */
	public byte[] getExternalDecryptECCRequestCmd(byte[] privateKey, byte[] data);
	
	/**
	 * 解析ECC私钥解密返回 cmd ,返回明文数据
	 * @param response
	 * @return
	 * @throws HsmException
	 */
	public byte[] parseExternalDecryptECCReponse(byte[] response) throws HsmException;
	
	
	
	/**
	 * 获取产生RSA 内部公钥长算法密钥运算请求cmd 字节报文 
	 * @param keyIndex
	 * @param data
	 * @return
	 */
	public byte[] getInternalPublicKeyOperationRSARequestCmd(int keyIndex,byte[] data);
	
	/**
	 * 解析获取内部公钥长算法密钥运算返回 cmd ,返回结果字节数组
	 * @param response
	 * @return
	 * @throws HsmException
	 */
	public byte[] parseInternalPublicKeyOperationRSAReponse(byte[] response) throws HsmException;
	
	/**
	 * 获取产生RSA 内部私钥长算法密钥运算请求cmd 字节报文 
	 * @param keyIndex
	 * @param data
	 * @return
	 */
	public byte[] getInternalPrivateKeyOperationRSARequestCmd(int keyIndex,byte[] data);
	
	/**
	 * 解析获取内部私钥长算法密钥运算返回 cmd ,返回结果字节数组
	 * @param response
	 * @return
	 * @throws HsmException
	 */
	public byte[] parseInternalPrivateKeyOperationRSAReponse(byte[] response) throws HsmException;
	
	/**
	 * 获取内部ECC私钥签名请求cmd 字节报文 
	 * @param keyIndex
	 * @param data
	 * @return
	 */
	public byte[] getInternalSignECCRequestCmd(int keyIndex,byte[] data);
	
	/**
	 * 解析内部ECC签名结果，返回签名值字节数组
	 * @param response
	 * @return
	 * @throws HsmException
	 */
	public byte[] parseInternalSignECCReponse(byte[] response) throws HsmException;
	
	
	/**
	 * 获取外部ECC私钥签名请求cmd 字节报文 
	 * @param privateKey
	 * @param data
	 * @return
	 */
	public byte[] getExternalSignECCRequestCmd(byte[] privateKey,byte[] data);
	
	/**
	 * 解析外部ECC 签名结果，返回签名值字节数组
	 * @param response
	 * @return
	 * @throws HsmException
	 */
	public byte[] parseExternalSignECCReponse(byte[] response) throws HsmException;
	

	/**
	 * 获取外部ECC验签请求cmd 字节报文 
	 * @param publicKey
	 * @param data
	 * @param signatureR
	 * @param signatureS
	 * @return
	 */
	public byte[] getExternalVerifyECCRequestCmd(byte[] publicKey,byte[] data,byte[] signatureR,byte[] signatureS);
	
	/**
	 * 解析外部ECC 验签结果
	 * @param response
	 * @return
	 * @throws HsmException
	 */
	public boolean parseExternalVerifyECCReponse(byte[] response) throws HsmException;
	
	
	/**
	 * 导入密钥请求报文
	 * @param keyData
	 * @return
	 */
	public byte[] getImportKeyRequestCmd(byte[] keyData);
	
	/**
	 * 解析导入密钥返回报文
	 * @param response
	 * @return
	 * @throws HsmException
	 */
	public byte[] parseImportKeyReponse(byte[] response) throws HsmException;
	
	
	/**
	 * 销毁密钥请求报文
	 * @param keyHandle
	 * @return
	 */
	public byte[] getDestoryKeyRequestCmd(byte[] keyHandle);
	
	/**
	 * 解析销毁密钥的返回报文
	 * @param response
	 * @throws HsmException
	 */
	public void parseDestoryKeyReponse(byte[] response)throws HsmException;
	
	/**
	 * 获取加密请求报文内容
	 * @param algo 秘钥算法
	 * @param key 秘钥字节数组
	 * @param iv 初始向量
	 * @param plain 明文数据
	 * @return
	 */
	public byte[] getEncryptRequestCmd(SymmAlgo algo, byte[] key, byte[] iv, byte[] plain);
	
	/**
	 * 解析对称加密返回结果
	 * @param response 服务返回响应字节
	 * @return 加密字节
	 * @throws HsmException 服务运行错误
	 */
	public byte[] parseEncryptReponse(byte[] response) throws HsmException;
	
	/**
	 * 获取解密请求报文内容
	 * @param algo 秘钥算法
	 * @param key 秘钥字节数组
	 * @param iv 初始向量
	 * @param cipher 密文数据
	 * @return
	 */
	public byte[] getDecryptRequestCmd(SymmAlgo algo, byte[] key, byte[] iv, byte[] cipher);
	
	/**
	 * 解析对称解密返回结果
	 * @param response 
	 * @return 解密数据
	 * @throws HsmException
	 */
	public byte[] parseDecryptReponse(byte[] response) throws HsmException;

	/**
	 * 验证设备返回数据，如果密码错误重试永久锁定
	 * @param returnData 返回报文数据
	 * @return 还有剩余重试次数返回true;
	 * @throws HsmException 返回Exception
	 */
	public boolean checkReturnData(byte[] returnData) throws HsmException;
	
	/**
	 * 生成Key with KEK 请求报文
	 * @param algo
	 * @param keyIndex
	 * @param kekIndex
	 * @return
	 */
	public byte[] getGenKeyWithKEKRequestCmd(SymmAlgo algo,int keyIndex,int kekIndex);
	
	/**
	 * 解析Key with KEK 返回报文
	 * @param response
	 * @return
	 */
	public List<byte[]> parseGenKeyWithKEKReponse(byte[] response)throws HsmException;
	
	/**
	 * 导入密钥使用对称密码保护构建请求报文
	 * @param algo
	 * @param kekIndex
	 * @param keyData
	 * @return
	 */
	public byte[] getImportWithKEKRequestCmd(SymmAlgo algo,int kekIndex,byte[] keyData);
	
	/**
	 * 解析导入反馈报文
	 * @param response
	 * @return
	 */
	public byte[] parseImportKeyWithKEKReponse(byte[] response)throws HsmException;
	
	/**
	 * 生成Key with IPK RSA 请求报文（生成会话密钥和用内部公钥加密后的密文）
	 * @param ipkIndex
	 * @param keyIndex
	 * @return
	 */
	public byte[] getGenKeyWithIPKRSARequestCmd(int ipkIndex,int keyIndex);
	
	/**
	 * 解析Key with IPK RSA 反馈报文
	 * @param response
	 * @return List<byte[]> 0为秘钥，1为密文
	 */
	public List<byte[]> parseGenKeyWithIPKRSAReponse(byte[] response)throws HsmException;
	
	
	/**
	 * 导入密钥使用RSA保护构建请求报文
	 * @param iskIndex
	 * @param keyData
	 * @return
	 */
	public byte[] getImportWithISKRSARequestCmd(int iskIndex,byte[] keyData);
	
	
	/**
	 * 解析导入密钥使用RSA保护反馈报文
	 * @param response
	 * @return 导入类型keyData
	 */
	public byte[] parseImportKeyWithISKRSAReponse(byte[] response)throws HsmException;
	
	
	
	/**
	 * 生成Key with IPK ECC 请求报文（生成会话密钥和用内部公钥加密后的密文）
	 * @param ipkIndex
	 * @param keyIndex
	 * @return
	 */
	public byte[] getGenKeyWithIPKECCRequestCmd(int ipkIndex,int keyIndex);
	
	/**
	 * 解析Key with IPK ECC 反馈报文
	 * @param response
	 * @return List<byte[]> 0为秘钥，1为密文
	 */
	public List<byte[]> parseGenKeyWithIPKECCReponse(byte[] response)throws HsmException;
	
	
	/**
	 * 导入密钥使用ECC保护构建请求报文
	 * @param iskIndex
	 * @param keyData
	 * @param keyIndex
	 * @return
	 */
	public byte[] getImportWithISKECCRequestCmd(int iskIndex,byte[] keyData,int keyIndex);
	
	
	/**
	 * 解析导入密钥使用ECC保护反馈报文
	 * @param response
	 * @return 导入类型keyData
	 */
	public byte[] parseImportKeyWithISKECCReponse(byte[] response)throws HsmException;
	
	/**
	 * 生成Key with EPK RSA 请求报文(密钥密文用公钥加密)
	 * @param keyIndex
	 * @param modulus 
	 * @param exponent
	 * @return
	 */
	public byte[] getGenKeyWithEPKRSARequestCmd(int keyIndex,BigInteger modulus,BigInteger exponent);
	
	/**
	 * 解析生成Key with EPK RSA 返回报文 
	 * @param response
	 * @return List<byte[]> 0为【密文】
	 */
	public List<byte[]> parseGenKeyWithEPKRSAReponse(byte[] response)throws HsmException;
	
	/**
	 * 生成Key with EPK ECC 请求报文(密钥密文用公钥加密)
	 * @param keyIndex
	 * @param publicKeyX
	 * @param publicKeyY
	 * @return
	 */
	public byte[] getGenKeyWithEPKECCRequestCmd(int keyIndex,byte[] publicKeyX, byte[] publicKeyY);
	
	
	/**
	 * 解析生成Key with EPK ECC 返回报文 
	 * @param response
	 * @return List<byte[]> 0为【密文】
	 */
	public List<byte[]> parseGenKeyWithEPKECCReponse(byte[] response)throws HsmException;

	/**
	 * 判定每次调用API是否需要打开连接
	 * @return
	 */
	public boolean isEveryOpenDevice();
	
	/**
	 * 验证连接类型是否支持
	 * @return
	 */
	public boolean validConnPattern();
}
