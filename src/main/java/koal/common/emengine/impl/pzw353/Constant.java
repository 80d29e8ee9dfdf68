/*
 * Defines the integer codes and sizes for the encryption device API: key slot numbers, algorithm
 * identifiers grouped by their top byte, key, IV and block lengths in bytes, cipher modes, padding
 * rules, key kinds, and key-access and login flags. The class holds only static final primitive
 * constants. Java inlines such constants into the classes that use them, so a changed value
 * reaches those classes only after they are recompiled.
 */
package koal.common.emengine.impl.pzw353;

/**
 * 加密机API操作常量
 * 
 */
public class Constant {

	/************* WCS ***************/
	/** 标识WCS的本地保存密钥区, Pek,Kek,Dek 权限是明文不可导出  **/
	public static final int WCS_LOCAL_PEK = 0x01; 
	/**
	 * Together with the PEK above, slots 0x01 to 0x09 form three PEK, KEK, DEK triples. The n-th
	 * triple starts at 0x01 + 3 * (n - 1), so the third starts at 0x07.
	 */
	public static final int WCS_LOCAL_KEK = 0x02; 
	public static final int WCS_LOCAL_DEK = 0x03; 
	public static final int WCS_LOCAL_PEK2 = 0x04; 
	public static final int WCS_LOCAL_KEK2 = 0x05; 
	public static final int WCS_LOCAL_DEK2 = 0x06; 
	public static final int WCS_LOCAL_PEK3 = 0x07; 
	public static final int WCS_LOCAL_KEK3 = 0x08; 
	public static final int WCS_LOCAL_DEK3 = 0x09; 
	// 标识本地密钥用于在加密机外部验证签名  
	public static final int WCS_LOCAL_SIGN_RSA_PUBLIC = 0x0b; 
	/**标识本地密钥用于在加密机外部验证签名 **/
	public static final int WCS_LOCAL_SIGN_RSA_PRIVATE = 0x0c; 
	/** 标识本地密钥用于在加密机外部在外入过程中使用**/
	public static final int WCS_LOCAL_WRAP_RSA_PUBLIC = 0x0d; 
	/** 标识本地密钥用于在加密机内部在外入过程中使用 **/
	public static final int WCS_LOCAL_WRAP_RSA_PRIVATE = 0x0e; 
	/** 新生成ECC签名密钥(用于加密机外) **/
	public static final int WCS_LOCAL_SIGN_ECC_PUBLIC = 0x0f; 
	/** 新生成ECC签名密钥(用于加密机内) **/
	public static final int WCS_LOCAL_SIGN_ECC_PRIVATE = 0x10; 
	/** 新生成ECC加密密钥(用于加密机外) **/
	public static final int WCS_LOCAL_WRAP_ECC_PUBLIC = 0x11; 
	/** 新生成ECC加密密钥(用于加密机内) **/
	public static final int WCS_LOCAL_WRAP_ECC_PRIVATE = 0x12; 
	/** 分散密钥区*/
	/** 标识WCS的分散保存密钥区, Pek,Kek,Dek 权限是明文不可导出 **/
	public static final int WCS_LOCAL_PEK_OLD = 0x15; 
	/**
	 * Each slot in this dispersed area is its current counterpart plus 0x14: PEK 0x01 becomes
	 * 0x15, the RSA signing public key 0x0b becomes 0x1f, and the ECC wrapping private key 0x12
	 * becomes 0x26.
	 */
	public static final int WCS_LOCAL_KEK_OLD = 0x16; 
	public static final int WCS_LOCAL_DEK_OLD = 0x17; 
	public static final int WCS_LOCAL_PEK_OLD2 = 0x18; 
	public static final int WCS_LOCAL_KEK_OLD2 = 0x19; 
	public static final int WCS_LOCAL_DEK_OLD2 = 0x1A; 
	public static final int WCS_LOCAL_PEK_OLD3 = 0x1B; 
	public static final int WCS_LOCAL_KEK_OLD3 = 0x1C; 
	public static final int WCS_LOCAL_DEK_OLD3 = 0x1D; 
	/** 标识本地密钥用于在加密机外部验证签名 **/
	public static final int WCS_LOCAL_SIGN_RSA_PUBLIC_OLD = 0x1f; 
	/** 标识本地密钥用于在加密机外部验证签名 **/
	public static final int WCS_LOCAL_SIGN_RSA_PRIVATE_OLD = 0x20; 
	/** 标识本地密钥用于在加密机外部再加密过程中使用 **/
	public static final int WCS_LOCAL_WRAP_RSA_PUBLIC_OLD = 0x21; 
	/** 标识本地密钥用于在加密机内部再加密过程中使用 **/
	public static final int WCS_LOCAL_WRAP_RSA_PRIVATE_OLD = 0x22; 
	/** 旧生成ECC签名密钥(用于加密机外) **/
	public static final int WCS_LOCAL_SIGN_ECC_PUBLIC_OLD = 0x23; 
	/** 旧生成ECC签名密钥(用于加密机内) **/
	public static final int WCS_LOCAL_SIGN_ECC_PRIVATE_OLD = 0x24; 
	/** 旧生成ECC加密密钥(用于加密机外) **/
	public static final int WCS_LOCAL_WRAP_ECC_PUBLIC_OLD = 0x25; 
	/** 旧生成ECC加密密钥(用于加密机内) **/
	public static final int WCS_LOCAL_WRAP_ECC_PRIVATE_OLD = 0x26; 
	/** 随机数长度限制 **/
	public static final int WCS_RAN_MIN_LEN = 0x10;

	/**
	 * 0x10 is 16 bytes and 0x800 is 2048 bytes, which gives the accepted range for random data
	 * lengths.
	 */
	public static final int WCS_RAN_MAX_LEN = 0x800;
	/** 加解密长度限制 **/
	public static final int WCS_CRYPT_MIN_LEN = 0x1;
	/**
	 * Unlike its neighbours this bound is written in decimal, so together with the minimum it
	 * allows lengths from 1 to 32000 bytes.
	 */
	public static final int WCS_CRYPT_MAX_LEN = 32000;


	/********* 以下算法标识均用于函数的参数 *******/
	public  static final int WCS_ALG_MASK 		      		= 0xFF000000; 	// 用于密钥算法类型的掩码
	public  static final int WCS_ALG_SYM 		      		= 0x01000000; 	// 用于对称密钥加密 
	/**
	 * Symmetric identifiers count up in bits 8 to 15, from 0x01 for PZMS1 to 0x09 for MS339, and
	 * leave the low byte at zero.
	 */
	public  static final int WCS_ALG_SYM_PZMS1   		    = 0x01000100; 	// PZMS1  对称密钥加密
	public  static final int WCS_ALG_SYM_PZMS2    			= 0x01000200; 	// PZMS2  对称密钥加密
	public  static final int WCS_ALG_SYM_PZMS3   		    = 0x01000300; 	// PZMS3  对称密钥加密 
	public  static final int WCS_ALG_SYM_PZMS4    			= 0x01000400; 	// PZMS4  对称密钥加密
	public  static final int WCS_ALG_SYM_PZMS5    			= 0x01000500; 	// PZMS5  对称密钥加密
	public  static final int WCS_ALG_SYM_PZMS6    			= 0x01000600; 	// PZMS6  对称密钥加密
	public  static final int WCS_ALG_SYM_MS316    			= 0x01000700; 	// MS316  对称密钥加密
	public  static final int WCS_ALG_SYM_MS338    			= 0x01000800; 	// MS338  对称密钥加密
	public  static final int WCS_ALG_SYM_MS339    			= 0x01000900; 	// MS339  对称密钥加密


	/**
	 * These also carry 0x01 in the top byte, so the mask places them in the symmetric family.
	 * Their 0x10 second byte and non-zero low byte keep them apart from every WCS_ALG_SYM_* value.
	 */
	public static final int KL_ALG_SYM_DES           	    = 0x01100001;
	public static final int KL_ALG_SYM_DESede         	    = 0x01100002;
	public static final int KL_ALG_SYM_AES         	        = 0x01100003;
	public static final int KL_ALG_SYM_NULL         	    = 0x01100004;

	public  static final int WCS_ALG_ASYM 		      		= 0x02000000; 	// 用于非对称密钥加密
	/**
	 * Asymmetric identifiers share top byte 0x02 and number each variant in bits 8 to 15.
	 */
	public  static final int WCS_ALG_ASYM_RSA2048 		    = 0x02000100; 	// RSA  非对称密钥加密可以
	public  static final int WCS_ALG_ASYM_RSA1024 		    = 0x02000200; 	// RSA  非对称密钥加密可以
	public  static final int WCS_ALG_ASYM_ECC384        	= 0x02000300; 	// ECC  非对称密钥加密可以

	public  static final int WCS_ALG_HASH 			        = 0xFFFFFFFF;   // 用于哈希算法的标识
	/**
	 * Hash identifiers share top byte 0x04. The SCH2 variants reuse sub-code 0x01 of PZMS7 and are
	 * told apart only by the low byte, 0x01 or 0x02.
	 */
	public  static final int WCS_ALG_HASH_PZMS7   	   		= 0x04000100;   // PZMS7 哈希 
	public  static final int WCS_ALG_HASH_SCH2_192    		= 0x04000101;   // SCH2_192 哈希
	public  static final int WCS_ALG_HASH_SCH2_256    		= 0x04000102;   // SCH2_256 哈希 
	public  static final int WCS_ALG_HASH_SHA1  	 		= 0x04000200;   // SHA1 哈希
	public  static final int WCS_ALG_HASH_MD5           	= 0x04000300; 	// MD5 哈希 

	public  static final int WCS_ALG_RND	            	= 0x08000000; 	// 用于检查伪随机数源
	/**
	 * Each randomness test takes its own value, 0x01 to 0x06, in bits 8 to 15.
	 */
	public  static final int WCS_ALG_RND_SEQUENCE       	= 0x08000100; 	// SEQUENCE 检测
	public  static final int WCS_ALG_RND_POKER          	= 0x08000200; 	// POKER    检测
	public  static final int WCS_ALG_RND_CORRELATION    	= 0x08000300; 	// CORRELATION 检测
	public  static final int WCS_ALG_RND_FREQUENCY      	= 0x08000400; 	// FREQUENCY  检测
	public  static final int WCS_ALG_RND_TRAVEL         	= 0x08000500; 	// TRAVEL 检测
	public  static final int WCS_ALG_RND_QUALITY        	= 0x08000600; 	// 伪随机数质量 
	/**
	 * Instead of naming a single test, this value sets bits 8 to 15 to 0xFF.
	 */
	public  static final int WCS_ALG_RND_ALL    	        = 0x0800FF00; 	// 5项

	/*******************对称密钥长度宏定义*******************/
	public  static final int WCS_KEYLEN_PZMS1		    	= 32;
	public  static final int WCS_KEYLEN_PZMS2				= 32;
	public  static final int WCS_KEYLEN_PZMS3				= 32;
	public  static final int WCS_KEYLEN_PZMS4				= 32;
	public  static final int WCS_KEYLEN_PZMS5				= 32;
	public  static final int WCS_KEYLEN_PZMS6				= 32; 
	public  static final int WCS_KEYLEN_MS316				= 32; 
	public  static final int WCS_KEYLEN_MS338				= 32; 
	public  static final int WCS_KEYLEN_MS339				= 32; 

	public  static final int WCS_KEYLEN_PUBLIC_RSA1024      = 256 + 4;
	/**
	 * Each asymmetric length is a base size plus 4 bytes. The RSA1024 private length is 64 * 11 +
	 * 4 = 708, and its E variant adds 12 more to reach 720.
	 */
	public  static final int WCS_KEYLEN_PRIVATE_RSA1024 	= 64 * 11 + 4;
	public  static final int WCS_KEYLEN_EPRIVATE_RSA1024 	= 64 * 11 + 12 + 4;   

	public  static final int WCS_KEYLEN_PUBLIC_RSA2048   	= 512 + 4;
	public  static final int WCS_KEYLEN_PRIVATE_RSA2048  	= 64 * 22 + 4;
	public  static final int WCS_KEYLEN_EPRIVATE_RSA2048 	= 64 * 22 + 12 + 4;     

	/**
	 * The same pattern gives ECC384 lengths of 96 + 4 = 100 for the public key and 48 + 4 = 52 for
	 * the private key.
	 */
	public  static final int WCS_KEYLEN_PUBLIC_ECC384   	= 96 + 4;
	public  static final int WCS_KEYLEN_PRIVATE_ECC384  	= 48 + 4;
	public  static final int WCS_KEYLEN_EPRIVATE_ECC384 	= 48 + 12 + 4;  

	/***********对称密钥向量宏定义*************/
	public  static final int WCS_IVLEN_PZMS1		    	= 16;
	public  static final int WCS_IVLEN_PZMS2		    	= 16;
	public  static final int WCS_IVLEN_PZMS3		    	= 16;
	/**
	 * PZMS4 is the only symmetric algorithm here with a 32-byte IV; all the others use 16.
	 */
	public  static final int WCS_IVLEN_PZMS4		    	= 32;
	public  static final int WCS_IVLEN_PZMS5		    	= 16;
	public  static final int WCS_IVLEN_PZMS6		    	= 16;
	public  static final int WCS_IVLEN_MS316		    	= 16;
	public  static final int WCS_IVLEN_MS338		        = 16;
	public  static final int WCS_IVLEN_MS339		        = 16;

	/**********加密算法标识宏定义**********/
	public  static final int WCS_SYM_CODE_KEY             = 0x01000001; 
	public  static final int WCS_SYM_CODE_KEY_IV   	 	  = 0x01000002; 
	/**
	 * The default symmetric code is an alias of WCS_SYM_CODE_KEY, 0x01000001.
	 */
	public  static final int WCS_SYM_CODE_DEF  			  = WCS_SYM_CODE_KEY; 
	public  static final int WCS_RSA_CODE_REF 			  = 0x02000001; // RSA REF 格式密钥
	public  static final int WCS_RSA_CODE_DER 			  = 0x02000002; // RSA DER 格式密钥
	/**
	 * The default RSA key format is REF, 0x02000001.
	 */
	public  static final int WCS_RSA_CODE_DEF 			  = WCS_RSA_CODE_REF;
	public  static final int WCS_ECC_CODE_DEF 			  = 0x03000001; // ECC 国家标准密钥
	// 用于存贮工作密钥时, 要求WCS 按照这个字节对齐进行加密存贮 
	public  static final int WCS_BLOCK_PZMS1			  	= 16;
	public  static final int WCS_BLOCK_PZMS2			  	= 16;
	public  static final int WCS_BLOCK_PZMS3			  	= 16;
	public  static final int WCS_BLOCK_PZMS4			  	= 16;
	public  static final int WCS_BLOCK_PZMS5			  	= 16;
	public  static final int WCS_BLOCK_PZMS6			  	= 16;
	public  static final int WCS_BLOCK_MS316			  	= 16;
	public  static final int WCS_BLOCK_MS338			  	= 16;
	public  static final int WCS_BLOCK_MS339			  	= 16;

	/**
	 * Asymmetric block sizes equal the key size in bytes: 1024 / 8 = 128, 2048 / 8 = 256, and 384
	 * / 8 = 48 for ECC384.
	 */
	public  static final int WCS_BLOCK_RSA1024			  	= 128;
	public  static final int WCS_BLOCK_RSA2048			  	= 256;

	public  static final int WCS_BLOCK_ECC384			  	= 48;

	public  static final int WCS_BLOCK_PZMS7		        = 64;
	/**
	 * The SCH2 block sizes match their bit widths: 192 / 8 = 24 and 256 / 8 = 32.
	 */
	public  static final int WCS_BLOCK_SCH2_192		        = 24;
	public  static final int WCS_BLOCK_SCH2_256		        = 32;


	/**
	 * These are the standard SHA-1 and MD5 digest sizes, 20 and 16 bytes.
	 */
	public  static final int WCS_BLOCK_SHA1			 	    = 20;
	public  static final int WCS_BLOCK_MD5 					= 16;

	public  static final int WCS_SYM_MODE_ECB  			  = 0x01; 
	public  static final int WCS_SYM_MODE_CBC 			  = 0x02; 
	public  static final int WCS_SYM_MODE_OFB 			  = 0x03; 
	public  static final int WCS_SYM_MODE_CFB  			  = 0x04; 

	public  static final int WCS_SYM_FILL_NO 			  = 0x00; 	// 不需要填充位
	public  static final int WCS_SYM_FILL_YES 			  = 0x01; 	// 需要填充位 
	/**********************************************/
	public  static final int WCS_ASYM_FILL_NO 			  = 0x00; // 不需要填充任何位
	public  static final int WCS_ASYM_FILL_SM			  = 0x01; // SM 规则 
	public  static final int WCS_ASYM_FILL_PKCS1 		  = 0x02; // PCSK PKCS1
	public  static final int WCS_ASYM_FILL_OAPE 		  = 0x03; // PKCS OAPE
	public  static final int WCS_ASYM_FILL_SSLV23 		  = 0x04; // SSL V3

	/**
	 * Key kinds 0x01 to 0x03 reuse the same small values as the fill and login codes, so what 0x01
	 * means depends on which argument receives it.
	 */
	public  static final int WCS_KEY_SECRET_KEY           = 0x01; // 对称密钥 
	public  static final int WCS_KEY_PUBLIC_KEY           = 0x02; // 签名公钥 
	public  static final int WCS_KEY_PRIVATE_KEY    	  = 0x03; // 签名私钥 

	/**
	 * Each access flag uses its own bit (24, 25 and 26), so the flags never overlap. Numerically,
	 * WCS_KA_TOKEN equals WCS_ALG_SYM and WCS_KA_PLAIN equals WCS_ALG_ASYM, so only the argument
	 * position tells them apart.
	 */
	public  static final int WCS_KA_TOKEN                 = 0x01000000;//需要token 
	public  static final int WCS_KA_PLAIN           	  = 0x02000000;//不需要token 
	public  static final int WCS_KA_MODIFI            	  = 0x04000000;//修改token

	public  static final int WCS_LOGIN_NULL  			  = 0x01;//不需要登录 
	public  static final int WCS_LOGIN_PASSWORD 		  = 0x02;//需要登录
}
