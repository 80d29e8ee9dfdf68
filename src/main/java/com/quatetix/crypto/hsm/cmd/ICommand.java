package com.quatetix.crypto.hsm.cmd;

import java.math.BigInteger;
import java.util.List;

import koal.common.emengine.SymmAlgo;
import koal.common.emengine.gb.HsmException;

public interface ICommand {
	
	
	/** 随机数最大长度 （字节）*/
	int RANDOM_MAX_LENGTH = 1024*4;
	
	/** 允许的最小的密钥下标 */
	int MIN_KEY_INDEX = 1;
	
	/*** 允许的最大密钥下标 */
	int MAX_KEY_INDEX = 10;
	
	/**登录默认密码*/
	byte[] DEFAULT_LOGIN_PASSWORD="11111111".getBytes();

	// 命令字
	//****************************************设备管理类****************************************************************
	/** 返回设备信息 */
	int SWC_GET_DEVICE_INFO = 0x00020001;
	/** 返回指定长度的随机数*/
	int SWC_GEN_RANDOM = 0x00020002;
	/** 申请内部密钥对的私钥使用权 */
	int SWC_GET_PRI_KEY_ACCESS = 0x00020003;
	/** 释放内部密钥对的私钥使用权  */
	int SWC_REL_PRI_KEY_ACCESS = 0x00020004;
	/** 取密钥状态 */
	int SWC_GET_KEY_STATUS= 0x00020005;

	// ***************************************密钥管理类****************************************************************
	/** 外部登出 */
	int SWC_LOG_OUT = 0x00010000;
	/** 导出内部公钥  */
	int SWC_EXP_PUB_KEY = 0x00040001;
	/** 产生内部密钥对  */
	int SWC_GEN_KEY_PAIR = 0x00040002;
	/** 用公钥生成密钥句柄  */
	int SWC_GEN_KEY_WITH_PUK = 0x00040003;
	/** 用私钥导入会话密钥  */
	int SWC_IMP_KEY_WITH_PRK = 0x00040004;
	/** 数字信封转换 */
	int SWC_EXG_DIGIT_ENVELOP = 0x00040005;
	/** 产生内部密钥协商参数并输出  */
	int SWC_GEN_AGMT_DATA = 0x00040006;
	/** 通过密钥协商参数计算会话密钥  */
	int SWC_GEN_AGMT_KEY = 0x00040007;
	/** 产生协商参数并计算会话密钥  */
	int SWC_GEN_AGMT_D_AND_K = 0x00040008;
	/** 会话密钥导入  */
	int SWC_IMPORT_KEY = 0x00040009;
	/**  销毁会话密钥*/
	int SWC_DESTROY_KEY = 0x0004000A;
	/**  生成会话密钥（并使用KEK 加密输出）*/
	int SWC_GEN_KEY_WITH_KEK = 0x0004000B;
	/**导入会话密钥（KEK 加密）  */
	int SWC_IMP_KEY_WITH_KEK = 0x0004000C;
	/**  返回密钥句柄  */
	int SWC_GET_KEY_HANDLE = 0x0004000D;
	/** 产生内部密钥对不导出  */
	int SWC_GEN_INT_KEY_PAIR = 0x0004000E;
	/**  导入内部密钥对 */
	int SWC_IMP_KEY_PAIR = 0x0004000F;
	/**  修改私钥使用权标签  */
	int SWC_SET_SK_PWD = 0x00040010;
	/** 产生密钥加密密钥  */
	int SWC_GEN_KEK = 0x00040011;
	/**  导入密钥加密密钥 */
	int SWC_IMP_KEK = 0x00040012;
	
	// *************************************非对称运算************************************
	/** RSA公钥运算  */
	int SWC_RSA_PUB_KEY_OPT = 0x00080001;
	/**  RSA私钥运算 */
	int SWC_RSA_PRI_KEY_OPT = 0x00080002;
	/**  外部私钥ECC 签名运算 */
	int SWC_ECC_SIGN = 0x00080003;
	/**  外部公钥椭圆曲线签名验证 */
	int SWC_ECC_VERIFY = 0x00080004;
	/**  外部公钥椭圆曲线数据加密 */
	int SWC_ECC_ENCRYPT = 0x00080005;
	/**  外部私钥椭圆曲线数据解密 */
	int SWC_ECC_DECRYPT = 0x00080006;
	

	// *************************************对称************************************
	/** 对称加密运算  */
	int SWC_SYMM_ENCRYPT = 0x00100001;
	/**  对称解密 */
	int SWC_SYMM_DECRYPT = 0x00100002;


	/**
	 * 获取打开设备的命令
	 *
	 * @return 构造好的打开设备前置报文
	 */
	public byte[] getOpenDeviceRequestCmd();

	/**
	 * 解析设备开启报文返回值
	 *
	 * @param data
	 *          需要被解析的数据
	 * @return 设备句柄
	 * @throws HsmException
	 *           HSM设备解析异常
	 */
	public int parseOpenDeviceResponse(byte[] data) throws HsmException;

	/**
	 * 获取关闭设备的命令
	 *
	 * @param DevHandle
	 *          打开设备返回值
	 * @return 构造好的关闭设备前置报文
	 */
	public byte[] getCloseDeviceRequestCmd(int DevHandle);

	/**
	 * 解析设备关闭报文返回值
	 *
	 * @param data
	 *          需要被解析的数据
	 * @throws HsmException
	 *           HSM设备解析异常
	 */
	public void parseCloseDeviceResponse(byte[] data) throws HsmException;

	
	/**
	 * 获取开启设备会话的命令
	 *
	 * @param DevHandle
	 *          打开设备返回值
	 * @return 构造好的开启会话前置报文
	 */
	public byte[] getOpenSessionRequestCmd(int DevHandle);

	/**
	 * 解析开启会话报文返回值
	 *
	 * @param data
	 *          需要被解析的数据
	 * @return 会话句柄
	 * @throws HsmException
	 *           HSM设备解析异常
	 */
	public int parseOpenSessionResponse(byte[] data) throws HsmException;
	
	
	/**
	 * 获取关闭会话的命令
	 *
	 * @param DevHandle
	 *          打开设备返回值
	 * @param SessionHandle
	 * 			开启会话返回值
	 * @return 构造好的关闭会话前置报文
	 */
	public byte[] getCloseSessionRequestCmd(int DevHandle,int SessionHandle);

	/**
	 * 解析关闭会话报文返回值
	 *
	 * @param data
	 *          需要被解析的数据
	 * @throws HsmException
	 *           HSM设备解析异常
	 */
	public void parseCloseSessionResponse(byte[] data) throws HsmException;

	/**
	 * 获取设备信息的命令
	 * @return 构造好的报文
	 */
	byte[] getDeviceInfoRequestCmd();

	/**
	 * 解析设备信息报文返回值
	 *
	 * @param data
	 *          需要被解析的数据
	 * @return 返回JSON格式的设备信息
	 * @throws HsmException
	 *           HSM设备解析异常
	 */
	public String parseDeviceInfoResponsToJson(byte[] data) throws HsmException;
	
	/**
	 * 获取生成随机数的命令
	 * @return 构造好的报文
	 */
	byte[] getGenerateRandomRequestCmd(int bits);

	/**
	 * 解析生成随机数报文返回值
	 *
	 * @param data
	 *          需要被解析的数据
	 * @return 返回生成的随机数
	 * @throws HsmException
	 *           HSM设备解析异常
	 */
	public byte[] parseGenerateRandomResponse(byte[] data) throws HsmException;

	
	/**
	 * 获取使用内部密钥时申请私钥使用权的命令
	 * @param index
	 * 		密钥索引
	 * @param password
	 * 		密钥口令
	 * @param store
	 * 		密钥状态(true：内存中保存使用状态 false：不保存使用状态)
	 * @return 构造好的报文
	 */
	byte[] getGetPrivateKeyAccessRightRequestCmd(int index,byte[] password,boolean store);

	/**
	 * 解析申请私钥使用权报文返回值
	 * @param data
	 *          需要被解析的数据
	 * @throws HsmException
	 *           HSM设备解析异常
	 */
	void parseGetPrivateKeyAccessRightReponse(byte[] data) throws HsmException;
	
	
	/**
	 * 获取使用内部密钥时释放私钥使用权的命令
	 * @param index
	 * 		密钥索引
	 * @param store
	 * 		密钥状态(true：内存中保存使用状态 false：不保存使用状态)
	 * @return 构造好的报文
	 */
	byte[] getReleasePrivateKeyAccessRightRequestCmd(int index,boolean store);

	/**
	 * 解析释放私钥使用权报文返回值
	 * @param data
	 *          需要被解析的数据
	 * @throws HsmException
	 *           HSM设备解析异常
	 */
	void parseReleasePrivateKeyAccessRightReponse(byte[] data) throws HsmException;
	
	/**
	 * 获取导出内部(RSA)签名公钥的命令
	 * @param index
	 * 		密钥索引
	 * @return 构造好的报文
	 */
	byte[] getExportSignPublicKeyRSARequestCmd(int index);

	/**
	 * 解析导出内部RSA密钥的公钥
	 * @param data
	 *          需要被解析的数据,返回模与公钥的大端输出
	 * @throws HsmException
	 *           HSM设备解析异常
	 */
	BigInteger[] parseExportSignPublicKeyRSAReponse(byte[] data) throws HsmException;
	
	
	/**
	 * 获取导出内部(ECC)签名公钥的命令
	 * @param index
	 * 		密钥索引
	 * @return 构造好的报文
	 */
	byte[] getExportSignPublicKeyECCRequestCmd(int index);

	/**
	 * 解析导出内部ECC密钥的公钥
	 * @param data
	 *          需要被解析的数据,返回公钥x,公钥y分别以大端输出
	 * @throws HsmException
	 *           HSM设备解析异常
	 */
	List<byte[]> parseExportSignPublicKeyECCReponse(byte[] data) throws HsmException;
	
	/**
	 * 获取产生内部(RSA)密钥对的命令
	 * @param keyBits
	 *          密钥模数比特长度
	 * @return
	 * 			构造好的报文
	 */
	byte[] getGenerateKeyPairRSARequestCmd(int keyBits);

	/**
	 * 解析产生内部RSA密钥对报文返回值
	 * @param data
	 *          需要被解析的数据,返回模与公钥的大端输出
	 * @throws HsmException
	 *           HSM设备解析异常
	 */
	BigInteger[] parseGenerateKeyPairRSAReponse(byte[] data) throws HsmException;
	
	/**
	 * 获取产生内部(ECC)密钥对的命令
	 * @param keyBits
	 *          密钥比特长度
	 * @return
	 * 			构造好的报文
	 */
	byte[] getGenerateKeyPairECCRequestCmd(int keyBits);

	/**
	 * 解析产生内部ECC密钥对报文返回值
	 * @param data
	 *          需要被解析的数据
	 * @throws HsmException
	 *           HSM设备解析异常
	 */
	List<byte[]> parseGenerateKeyPairECCReponse(byte[] data) throws HsmException;
	
	/**
	 * 获取外部密钥使用ECC算法加密的命令
	 * @param pubKey
	 * 		公钥
	 * @param encDataPubKey
	 * 		明文
	 * @param randomData
	 * 		随机数
	 * @return
	 * 			构造好的报文
	 */
	byte[] getExternalEncryptECCRequestCmd(byte[] pubKey,byte[] encDataPubKey,byte[] randomData);

	/**
	 * 解析使用外部密钥使用ECC算法加密结果
	 * @param data
	 *          需要被解析的数据
	 * @throws HsmException
	 *           HSM设备解析异常
	 */
	byte[] parseExternalEncryptECCReponse(byte[] data) throws HsmException;
	
	/**
	 * 获取外部密钥使用ECC算法解密的命令
	 * @param prvKey
	 * 		私钥
	 * @param encDataClient
	 * 		密文
	 * @return
	 * 			构造好的报文
	 */
	byte[] getExternalDecryptECCRequestCmd(byte[] prvKey,byte[] encDataClient);

	/**
	 * 解析使用外部密钥使用ECC算法解密结果
	 * @param data
	 *          需要被解析的数据
	 * @throws HsmException
	 *           HSM设备解析异常
	 */
	byte[] parseExternalDecryptECCReponse(byte[] data) throws HsmException;
	/**
	 * 获取使用内部密钥时使用RSA公钥运算的命令
	 * @param index
	 * 		密钥索引
	 * @param dataAddr
	 * 		原始数据
	 * @return
	 * 			构造好的报文
	 */
	byte[] getInternalPublicKeyOperationRSARequestCmd(int index,byte[] dataAddr);

	/**
	 * 解析使用内部密钥时使用RSA公钥运算的结果
	 * @param data
	 *          需要被解析的数据
	 * @throws HsmException
	 *           HSM设备解析异常
	 */
	byte[] parseInternalPublicKeyOperationRSAReponse(byte[] data) throws HsmException;
	
	/**
	 * 获取使用内部密钥时使用RSA私钥运算的命令
	 * @param index
	 * 		密钥索引
	 * @param dataAddr
	 * 		原始数据
	 * @return
	 * 			构造好的报文
	 */
	byte[] getInternalPrivateKeyOperationRSARequestCmd(int index,byte[] dataAddr);

	/**
	 * 解析使用内部密钥时使用RSA私钥运算的结果
	 * @param data
	 *          需要被解析的数据
	 * @throws HsmException
	 *           HSM设备解析异常
	 */
	byte[] parseInternalPrivateKeyOperationRSAReponse(byte[] data) throws HsmException;
	
	/**
	 * 获取使用内部密钥时使用ECC签名运算的命令
	 * @param index
	 * 		密钥索引
	 * @param dataAddr
	 * 		 外部传入的数字
	 * @return
	 * 			构造好的报文
	 */
	byte[] getInternalSignECCRequestCmd(int index,byte[] dataAddr);

	/**
	 * 解析使用内部密钥时使用ECC签名运算的结果(并返回签名值)
	 * @param data
	 *          需要被解析的数据
	 * @return  以大端输出的签名值
	 * @throws HsmException
	 *           HSM设备解析异常
	 */
	byte[] parseInternalSignECCReponse(byte[] data) throws HsmException;
	
	/**
	 * 获取使用外部密钥时使用ECC签名运算的命令
	 * @param prvKey
	 * 		 ECC私钥
	 * @param digitAddr
	 * 		外部传入的数字
	 * @return
	 * 			构造好的报文
	 */
	byte[] getExternalSignECCRequestCmd(byte[] prvKey,byte[] digitAddr);

	/**
	 * 解析使用外部密钥时使用ECC签名运算的结果(并返回签名值)
	 * @param data
	 *          需要被解析的数据
	 * @return  以大端输出的签名值
	 * @throws HsmException
	 *           HSM设备解析异常
	 */
	byte[] parseExternalSignECCReponse(byte[] data) throws HsmException;
	
	/**
	 * 外部公钥ECC运算签名验证的命令
	 * @param pubKey
	 * 		ECC公钥
	 * @return
	 * 			构造好的报文
	 */
	byte[] getExternalVerifyECCRequestCmd(byte[] pubKey,byte[] localDigitAddr,byte[] signatureRAddr,byte[] SignatureSAddr);

	/**
	 * 解析使用外部公钥ECC运算签名验证的结果
	 * @param data
	 *          需要被解析的数据
	 * @return  返回结果(true)/(false)
	 * @throws HsmException
	 *           HSM设备解析异常
	 */
	boolean parseExternalVerifyECCReponse(byte[] data) throws HsmException;
	
	/**
	 * 生成导入密钥数据报文
	 * @param keyData
	 * 		导入密钥数据（该缓冲区用户要使用单元密钥对按照标准的EnvelopedKey数据结构编码，并使用DER编码规则按输出数据结构要求进行封装）
	 * @return
	 * 		构造好的报文
	 */
	byte[] getImportKeyRequestCmd(byte[] keyData);

	/**
	 * 解析导入密钥报文返回结果
	 * @param data
	 *          需要被解析的数据
	 * @return  密钥句柄
	 * @throws HsmException
	 *           HSM设备解析异常
	 */
	byte[] parseImportKeyReponse(byte[] data) throws HsmException;
	
	/**
	 * 生成销毁密钥数据报文
	 * @param keyData
	 *		待销毁的密钥句柄（必须是此次会话中由密钥产生及导入函数所返回的密钥句柄））
	 * @return
	 * 		构造好的报文
	 */
	byte[] getDestoryKeyRequestCmd(byte[] keyData);

	/**
	 * 解析销毁密钥报文返回结果
	 * @param data
	 *          需要被解析的数据
	 * @throws HsmException
	 *           HSM设备解析异常
	 */
	void parseDestoryKeyReponse(byte[] data) throws HsmException;
	
	/**
	 * 生成使用对称加密算法对指定数据进行加密
	 * @param alg
	 * 		算法标识
	 * @param keyData
	 * 		密钥句柄
	 * @param ivData
	 * 		初始化向量，执行CBC加解密操作必须导入初始化向量
	 * @param data
	 * 		需要运算的原始数据
	 * 
	 * @return
	 * 		构造好的报文
	 */
	byte[] getEncryptRequestCmd(SymmAlgo alg,byte[] keyData,byte[] ivData,byte[] data);

	/**
	 * 解析使用对称加密指定数据的返回报文数据
	 * @param data
	 *          需要被解析的数据
	 * @throws HsmException
	 *           HSM设备解析异常
	 */
	byte[] parseEncryptReponse(byte[] data) throws HsmException;
	
	/**
	 * 生成使用对称解密算法对指定数据进行解密
	 * @param alg
	 * 		算法标识
	 * @param keyData
	 * 		密钥句柄
	 * @param ivData
	 * 		初始化向量，执行CBC加解密操作必须导入初始化向量
	 * @param data
	 * 		需要运算的原始数据
	 * 
	 * @return
	 * 		构造好的报文
	 */
	byte[] getDecryptRequestCmd(SymmAlgo alg,byte[] keyData,byte[] ivData,byte[] data);

	/**
	 * 解析成功的对称解密返回值
	 * @param data
	 *          需要被解析的数据
	 * @throws HsmException
	 *           HSM设备解析异常
	 */
	byte[] parseDecryptReponse(byte[] data) throws HsmException;

	/**
	 * 检查返回值
	 * @param data
	 *          需要被解析的数据
	 * @return  true：返回值正确 false：返回值错误
	 * @throws HsmException
	 *           HSM设备解析异常
	 */
	boolean checkReturnData(byte[] data) throws HsmException;
	
	/**
	 * 生成带KEK加密的对称密钥产生报文请求
	 * @param alg
	 * 		算法标志
	 * @param indexKEK
	 * 		KEK索引
	 * @param recBits
	 * 		密钥长度
	 * @return
	 * 		构造好的报文请求
	 */
	byte[] getGenKeyWithKEKRequestCmd(SymmAlgo alg,int indexKEK,int recBits);

	/**
	 * 解析带KEK加密的对称密钥产生报文返回值
	 * @param data
	 *          需要被解析的数据
	 * @return
	 * 		hKeyAddr密钥句柄
	 * 		keyData密钥数据
	 * @throws HsmException
	 *           HSM设备解析异常
	 */
	List<byte[]> parseGenKeyWithKEKReponse(byte[] data) throws HsmException;
	
	/**
	 * 生成使用KEK导入对称密钥的报文请求
	 * @param alg
	 * 		算法标志
	 * @param indexKEK
	 * 		KEK索引
	 * @param keyData
	 * 		密钥数据
	 * @return
	 * 		构造好的报文请求
	 */
	byte[] getImportWithKEKRequestCmd(SymmAlgo alg,int indexKEK,byte[] keyData);

	/**
	 * 解析使用KEK导入对称密钥报文返回值
	 * @param data
	 *          需要被解析的数据
	 * @return
	 * 		密钥句柄
	 * @throws HsmException
	 *           HSM设备解析异常
	 */
	byte[] parseImportKeyWithKEKReponse(byte[] data) throws HsmException;
	
	/**
	 * 生成用内部公钥加密的RSA密钥产生报文请求
	 * @param modbit
	 * 		模长
	 * @param indexPubKey
	 * 		公钥索引
	 * @return	
	 * 		构造好的报文请求
	 */
	byte[] getGenKeyWithIPKRSARequestCmd(int modbit,int indexPubKey);

	/**
	 * 解析用内部公钥加密的RSA密钥产生报文返回值
	 * @param data
	 *          需要被解析的数据
	 * @return
	 * 		keyData 密钥数据,prvKey 加密私钥
	 * @throws HsmException
	 *           HSM设备解析异常
	 */
	List<byte[]> parseGenKeyWithIPKRSAReponse(byte[] data) throws HsmException;
	
	/**
	 * 生成导入用内部签名钥加密的RSA密钥的报文请求
	 * @param indexPrvsec
	 * 		 签名钥索引
	 * @param keyData
	 * 		 密钥数据
	 * @return 
	 * 		构造好的报文请求
	 */
	byte[] getImportWithISKRSARequestCmd(int indexPrvsec,byte[] keyData);

	/**
	 * 解析导入用内部签名钥加密的RSA密钥
	 * @param data
	 *          需要被解析的数据
	 * @return
	 * 		解析结果
	 * @throws HsmException
	 *           HSM设备解析异常
	 */
	byte[] parseImportKeyWithISKRSAReponse(byte[] data) throws HsmException;
	
	/**
	 * 生成用内部公钥加密的ECC密钥产生报文请求
	 * @param indexPubKey
	 * 		公钥索引
	 * @param recBits
	 * 		密钥长度
	 * @return	
	 * 		构造好的报文请求
	 */
	byte[] getGenKeyWithIPKECCRequestCmd(int indexPubKey,int recBits);

	/**
	 * 解析生成用内部公钥加密的ECC密钥产生报文返回值
	 * @param data
	 *          需要被解析的数据
	 * @return
	 * 		keyData密钥数据，prvKey加密私钥
	 * @throws HsmException
	 *           HSM设备解析异常
	 */
	List<byte[]> parseGenKeyWithIPKECCReponse(byte[] data) throws HsmException;
	
	/**
	 * 生成导入用内部签名钥加密的ECC密钥的报文请求
	 * @param indexPrvsec
	 * 		 签名钥索引
	 * @param keyData
	 * 		 密钥数据
	 *  @param recPrvkey
	 *        私钥缓冲区的长度
	 * @return 
	 * 		构造好的报文请求
	 */
	byte[] getImportWithISKECCRequestCmd(int indexPrvsec,byte[] keyData,int recPrvkey);

	/**
	 * 解析导入用内部签名钥加密的ECC密钥
	 * @param data
	 *          需要被解析的数据
	 * @return
	 * 		解析结果
	 * @throws HsmException
	 *           HSM设备解析异常
	 */
	byte[] parseImportKeyWithISKECCReponse(byte[] data) throws HsmException;
	
	/**
	 * 生成用外部公钥加密的RSA密钥产生报文请求
	 * @param modbit
	 * 		模长
	 * @param modData
	 * 	   	模数
	 * @param pubData
	 * 		公钥指数
	 * @return	
	 * 		构造好的报文请求
	 */
	byte[] getGenKeyWithEPKRSARequestCmd(int modbit,BigInteger modData,BigInteger pubData);

	/**
	 * 解析用外部公钥加密的RSA密钥产生报文返回值
	 * @param data
	 *          需要被解析的数据
	 * @return
	 * 		keyData 密钥数据,prvKey 加密私钥
	 * @throws HsmException
	 *           HSM设备解析异常
	 */
	List<byte[]> parseGenKeyWithEPKRSAReponse(byte[] data) throws HsmException;
	
	/**
	 * 生成用外部公钥加密的ECC密钥
	 * @param modbit
	 *        模长
	 * @param keyEx
	 * 	  	  公钥
	 * @param prvKey
	 * 		 加密私钥
	 * @return 
	 * 		构造好的报文请求
	 */
	byte[] getGenKeyWithEPKECCRequestCmd(int modbit,byte[] keyEx,byte[] prvKey);

	/**
	 * 解析用外部公钥加密的ECC密钥产生报文返回值
	 * @param data
	 *          需要被解析的数据
	 * @return
	 * 		keyData 密钥数据,prvKey 加密私钥
	 * @throws HsmException
	 *           HSM设备解析异常
	 */
	List<byte[]> parseGenKeyWithEPKECCReponse(byte[] data) throws HsmException;
}
