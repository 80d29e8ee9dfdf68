package koal.common.emengine.gb;

import java.net.SocketException;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;

import koal.common.emengine.SymmType;
import koal.common.emengine.pool.TcpConnection;

public interface IHsmCommand {

	/**
	 * 打开指定的加密设备，并返回设备句柄。
	 * 
	 * @return 设备句柄。
	 */
	int SDF_OpenDevice(TcpConnection connection) throws SocketException, HsmException;

	/**
	 * 关闭连接设备，并释放相关资源。
	 * 
	 * @param deviceHandle
	 *            已打开设备的句柄
	 */
	void SDF_CloseDevice(TcpConnection connection, int deviceHandle);

	/**
	 * 创建与设备的一个会话。
	 * 
	 * @param deviceHandle
	 *            已打开的设备句柄。
	 */
	int SDF_OpenSession(TcpConnection connection, int deviceHandle) throws HsmException;

	/**
	 * 关闭所有在此会话中获得的资源，并关闭会话。
	 * 
	 * @param sessionHandle
	 *            已创建的会话句柄
	 */
	void SDF_CloseSession(TcpConnection connection, int deviceHandle, int sessionHandle);

	/**
	 * 获得设备信息。
	 */
	DeviceInfo SDF_GetDeviceInfo() throws HsmException;

	/**
	 * 获得指定长度的随机数。
	 * 
	 * @param length
	 *            欲获得的随机数长度。
	 */
	byte[] SDF_GenerateRandom(int length) throws HsmException;

	/**
	 * 获得指定密钥的存取控制权。
	 * 
	 * @param KeyIndex
	 *            内部存储的密钥的索引值。
	 * @param password
	 *            访问授权码。
	 */
	void SDF_GetPrivateKeyAccessRight(TcpConnection connection, int KeyIndex, byte[] password, boolean destroyConnection)
			throws SocketException, HsmException;

	/**
	 * 释放指定密钥的存取控制权。
	 * 
	 * @param keyIndex
	 *            内部存储的密钥的索引值。
	 */
	void SDF_ReleasePrivateKeyAccessRight(TcpConnection connection, int keyIndex, boolean destroyConnection)
			throws SocketException, HsmException;

	/**
	 * 导出存储在密码设备内部的指定索引的RSA签名公钥。
	 * 
	 * @param keyIndex
	 *            内部存储的RSA密钥的索引值。
	 */
	PublicKey SDF_ExportSignPublicKey_RSA(int keyIndex) throws HsmException;

	/**
	 * 导出存储在密码设备内部的指定索引的ECC签名公钥。
	 * 
	 * @param keyIndex
	 *            内部存储的ECC密钥的索引值。
	 */
	PublicKey SDF_ExportSignPublicKey_ECC(int keyIndex) throws HsmException;

	/**
	 * 生成指定长度的RSA密钥对，并输出。
	 * 
	 * @param uiKeyBits
	 *            密钥模长。
	 */
	KeyPair SDF_GenerateKeyPair_RSA(int uiKeyBits) throws HsmException;

	/**
	 * 生成指定ECC算法标识和密钥参数的签名密钥对，并输出。
	 * 
	 * @param uiAlgID
	 *            算法标识。
	 */
	KeyPair SDF_GenerateKeyPair_ECC(int uiAlgID) throws HsmException;

	/**
	 * 使用外部ECC公钥加密外部数据。
	 * 
	 * @param extPublicKey
	 *            SM2椭圆曲线公钥。
	 * @param pucDataInput
	 *            需要加密的明文数据。
	 */
	byte[] SDF_ExternalEncrypt_ECC(PublicKey extPublicKey, byte[] pucDataInput) throws HsmException;

	/**
	 * 使用外部ECC加密私钥解密外部数据。
	 * 
	 * @param extPrivateKey
	 *            外部私钥。
	 * @param pucDecryData
	 *            输入参数，待解密数据。
	 */
	byte[] SDF_ExternalDecrypt_ECC(PrivateKey extPrivateKey, byte[] pucDecryData) throws HsmException;

	/**
	 * 对指定索引的RSA内部公钥进行运算。
	 * 
	 * @param keyIndex
	 *            内部存储的RSA密钥的索引值。
	 * @param dataToBeCryto
	 *            待运算数据。
	 */
	byte[] SDF_InternalPublicKeyOperation_RSA(int keyIndex, byte[] dataToBeCryto) throws HsmException;

	/**
	 * 对指定索引的RSA内部私钥解密，数据派生向量为空，则安装PKCS#1 v1.5进行填充格式验证。
	 * 
	 * @param keyIndex
	 *            内部存储的RSA密钥的索引值。
	 * @param dataToBeCrypto
	 *            待解密数据。
	 * @param derivedVector
	 *            为空：按PKCS#1 v1.5标准验证解密数据的格式。
	 */
	byte[] SDF_InternalPrivateKeyOperation_RSA(int keyIndex, byte[] dataToBeCrypto, byte[] derivedVector)
			throws HsmException;

	/**
	 * 指定索引的内部ECC签名私钥对数据（或者数据的杂凑值）进行签名。
	 * 
	 * @param keyIndex
	 *            内部存储的SM2椭圆曲线密钥的索引值。
	 * @param pucDataHash
	 *            待签名的数据或数据的杂凑值。
	 */
	byte[] SDF_InternalSign_ECC(int keyIndex, byte[] pucDataHash, byte[] sm2UserID) throws HsmException;

	/**
	 * 使用外部ECC签名私钥对数据（或者数据的杂凑值）进行签名。
	 * 
	 * @param extPrivateKey
	 *            SM2椭圆曲线签名私钥。
	 * @param pucDataInput
	 *            待签名的数据或数据的杂凑值。
	 */
	byte[] SDF_ExternalSign_ECC(PrivateKey extPrivateKey, byte[] pucDataInput) throws HsmException;

	/**
	 * 使用外部ECC签名公钥验证签名值。
	 * 
	 * @param publicKey
	 *            ECC公钥。
	 * @param pInoutData
	 *            待验证签名的数据。
	 * @param EccSignature
	 *            ECC数字签名值。
	 */
	boolean SDF_ExternalVerify_ECC(PublicKey publicKey, byte[] pInoutData, byte[] EccSignature) throws HsmException;

	/**
	 * 将外部经过公钥加密的密钥存储封装的DER编码的数据导入加密设备，返回在设备内部的密钥句柄。注意：该句柄仅在设备会话期间有效。
	 * 
	 * @param keyObjectBuffer
	 *            密钥封装的DER编码数据。
	 */
	byte[] SDF_ImportKey(TcpConnection connection, byte[] keyObjectBuffer) throws SocketException, HsmException;

	/**
	 * 销毁设备内部的指定的密钥。
	 * 
	 * @param keyHandle
	 *            指定的密钥句柄。
	 */
	void SDF_DestoryKey(TcpConnection connection, byte[] keyHandle) throws HsmException;

	/**
	 * 销毁设备内部的指定的密钥。
	 * 
	 * @param keyHandle
	 *            指定的密钥句柄。
	 */
	void SDF_DestoryKey(byte[] keyHandle) throws HsmException;

	/**
	 * 使用设备内部的密钥对分组数据进行加密。
	 */
	byte[] SDF_Encrypt(String symmAlgName, byte[] keyHandle, byte[] iv, byte[] pucDataInput, SymmType symmType) throws HsmException;

	/**
	 * 使用设备内部的密钥对分组数据进行解密。
	 */
	byte[] SDF_Decrypt(String symmAlgName, byte[] keyHandle, byte[] iv, byte[] pucDataInput, SymmType symmType) throws HsmException;
}
