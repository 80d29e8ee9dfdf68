package com.quatetix.crypto.hsm;

/**
 * Interface fields are compile-time constants that callers inline, so changing a value means
 * recompiling every user.
 */
public interface KeyType {
	/* 算法标识 */
	//公钥算法
	
	/* RSA密码算法 */	
	int SGD_RSA = 0x00010000;   ///< 默认使用公钥加密运算                                                
	/**
	 * The sign and encrypt variants add 0x100 and 0x200 to the base, e.g. 0x00010000 + 0x200.
	 */
	int SGD_RSA_SIGN =	0x00010100;///< 公钥签名                            
	int SGD_RSA_ENC =	0x00010200;///< 公钥加密                            
	/* SM2椭圆曲线密码算法 */
	int SGD_SM2 =			0x00020000;   ///< 默认使用公钥加密运算                        
	int SGD_SM2_1 =		0x00020100;///< 签名运算              
	int SGD_SM2_2 =		0x00020200;///< 密钥交换协议                                      
	int SGD_SM2_3 =		0x00020400;///< 加密运算
	int SGD_DSA =			0x00040000;///< DSA算法
	int SGD_ECDSA =		0x00080000;///< ECDSA算法
	
	/**
	 * These codes reuse values from other groups here, e.g. 0x1 is KEY_TYPE_KEK, SGD_SM3 and
	 * KEY_TYPE_ENC, so compare only within one group.
	 */
	int KEY_TYPE_ECDSA =	0x7;     //ECDSA算法
	int KEY_TYPE_DSA = 0x6;          //DSA算法
    int KEY_TYPE_RSA_EX = 0x5;       //模长N作为密钥标识的RSA算法
    int KEY_TYPE_RSA = 0x4;          //IC卡接口兼容标识（密钥对打包） 
    int KEY_TYPE_RSA_DER = 0x14;     //RSA的DER编码
	int KEY_TYPE_ECC = 0x3;			 //椭圆曲线密钥
	int KEY_TYPE_SYMM_KEY = 0x8;	 //对称密钥
	int KEY_TYPE_SESSION_KEY = 0x2;  //临时密钥
	int KEY_TYPE_KEK = 0x1;			 //密钥加密密钥
	int KEY_TYPE_EXTERNAL_KEY = 0x0;//外部密钥

	int SGD_SM3 = 0x00000001; ///< SM3杂凑算法                    
	int SGD_SHA1 = 0x00000002;///< SHA1杂凑算法
	int SGD_SHA256 = 0x00000004;///< SHA256杂凑算法
	int SGD_SHA512 = 0x00000008;///< SHA512杂凑算法
	int SGD_SHA384 = 0x00000010;///< SHA384杂凑算法
	int SGD_SHA224 = 0x00000020;///< SHA224杂凑算法
	int SGD_MD5 = 0x00000080;   ///< MD5 杂凑算法  
	
	
	int KEY_TYPE_ENC = 0x0001;
	int KEY_TYPE_SIGN = 0x0002;
}
