package com.quatetix.crypto.hsm;

/**
 * Each value is an algorithm bit in the second byte ORed with a mode bit in the low byte. For
 * example, SGD_AES_CBC = 0x400 | 0x02 = 0x402. Keep new entries in that layout.
 */
public interface AlgrithmType {
	// /< ECB模式
	int SGD_SM1_ECB = 0x00000101;
	// /< CBC模式
	int SGD_SM1_CBC = 0x00000102;
	// /< CFB模式
	int SGD_SM1_CFB = 0x00000104;
	// /< OFB模式
	int SGD_SM1_OFB = 0x00000108;
	// /< MAC方式校验
	int SGD_SM1_MAC = 0x00000110;
	// /< CTR模式
	int SGD_SM1_CTR = 0x00000120;
	// 3DES
	// /< ECB模式
	int SGD_3DES_ECB = 0x00000801;
	// /< CBC模式
	int SGD_3DES_CBC = 0x00000802;
	// /< CFB模式
	int SGD_3DES_CFB = 0x00000804;
	// /< OFB模式
	int SGD_3DES_OFB = 0x00000808;
	// /< MAC方式校验
	int SGD_3DES_MAC = 0x00000810;
	// /< CTR模式
	int SGD_3DES_CTR = 0x00000820;

	// /< ECB模式
	int SGD_SSF33_ECB = 0x00000201;
	// /< CBC模式
	int SGD_SSF33_CBC = 0x00000202;
	// /< CFB模式
	int SGD_SSF33_CFB = 0x00000204;
	// /< OFB模式
	int SGD_SSF33_OFB = 0x00000208;
	// /< MAC方式校验
	int SGD_SSF33_MAC = 0x00000210;
	// /< CTR模式
	int SGD_SSF33_CTR = 0x00000220;

	// AES
	// /< ECB模式
	int SGD_AES_ECB = 0x00000401;
	// /< CBC模式
	int SGD_AES_CBC = 0x00000402;
	// /< CFB模式
	int SGD_AES_CFB = 0x00000404;
	// /< OFB模式
	int SGD_AES_OFB = 0x00000408;
	// /< MAC方式校验
	int SGD_AES_MAC = 0x00000410;
	// /< CTR模式
	int SGD_AES_CTR = 0x00000420;
	
	//SM4
	// /< ECB模式
	int SGD_SM4_ECB = 0x00002001;
	// /< CBC模式
	int SGD_SM4_CBC = 0x00002002;
}
