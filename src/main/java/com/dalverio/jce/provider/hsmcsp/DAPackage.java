/*
 * Builds the binary request packets for a hardware cryptographic device and parses the reply
 * packets it returns. The operations are random numbers, symmetric ciphers in ECB and CBC mode,
 * RSA and ECC key and data operations, master-key wrapping, login and logout. A caller passes a
 * request code with the needed arguments to Pkg_Data, gets back a byte array to transmit, then
 * hands the reply bytes with the matching reply code to UnPkg_Data. Every request except logout
 * starts with a 4-byte command word and a 4-byte big-endian count of the bytes that follow, both
 * written with inttoByteArray. Most replies are split at byte 12: a longer reply yields its tail,
 * a shorter one yields the big-endian code in bytes 4-7, read by Bytetoint. The class keeps no
 * per-call state; the only shared data are the two static curve blocks copied into ECC requests.
 */
package com.dalverio.jce.provider.hsmcsp;

/**
 * 数据包的打包和解包算法
 */
public class DAPackage {
	
	/**
	 * Request codes (PKGDATA_*) pick a packer in Pkg_Data and reply codes (UNPKGDATA_*) pick a
	 * parser in UnPkg_Data; each reply code is its request code plus one, and logout has only
	 * 0x13. Both switches test literal numbers, not these non-final fields, so a value changed
	 * here no longer matches the dispatch.
	 */
	public static int PKGDATA_GEN_TRUE_RAND_DATA			=0x03;
	public static int UNPKGDATA_GEN_TRUE_RAND_DATA			=0x04;
	public static int PKGDATA_SSF33_ENC_STD					=0x05;
	public static int UNPKGDATA_SSF33_ENC_STD				=0x06;
	public static int PKGDATA_SSF33_DEC_STD					=0x07;
	public static int UNPKGDATA_SSF33_DEC_STD				=0x08;
	public static int PKGDATA_GEN_NEW_RSA_KEY_PAIR			=0x09;
	public static int UNPKGDATA_GEN_NEW_RSA_KEY_PAIR		=0x0A;
	public static int PKGDATA_GET_RSA_PUBKEY				=0x0B;
	public static int UNPKGDATA_GET_RSA_PUBKEY				=0x0C;
	public static int PKGDATA_RSA_PUBKEY_RAW				=0x0D;
	public static int UNPKGDATA_RSA_PUBKEY_RAW				=0x0E;
	public static int PKGDATA_RSA_PRIKEY_RAW				=0x0F;
	public static int UNPKGDATA_RSA_PRIKEY_RAW				=0x10;
	public static int PKGDATA_LOGIN							=0x11;
	public static int UNPKGDATA_LOGIN						=0x12;
	/**
	 * Also used as a reply code: UnPkg_Data case 0x13 builds a new logout packet rather than
	 * parsing its input.
	 */
	public static int PKGDATA_LOGOUT						=0x13;
	public static int PKGDATA_SCB2ECB_ENC_STD				=0x14;
	public static int UNPKGDATA_SCB2ECB_ENC_STD				=0x15;
	public static int PKGDATA_SCB2ECB_DEC_STD				=0x16;
	public static int UNPKGDATA_SCB2ECB_DEC_STD				=0x17;
	public static int PKGDATA_SCB2CBC_ENC_STD				=0x18;
	public static int UNPKGDATA_SCB2CBC_ENC_STD				=0x19;
	public static int PKGDATA_SCB2CBC_DEC_STD				=0x1A;
	public static int UNPKGDATA_SCB2CBC_DEC_STD				=0x1B;
	public static int PKGDATA_DES_ENC_STD					=0x1C;
	public static int UNPKGDATA_DES_ENC_STD					=0x1D;
	public static int PKGDATA_DES_DEC_STD					=0x1E;
	public static int UNPKGDATA_DES_DEC_STD					=0x1F;
	public static int PKGDATA_AES_ENC_STD					=0x20;
	public static int UNPKGDATA_AES_ENC_STD					=0x21;
	public static int PKGDATA_AES_DEC_STD					=0x22;
	public static int UNPKGDATA_AES_DEC_STD					=0x23;
	public static int PKGDATA_DESEDE_ENC_STD				=0x24;
	public static int UNPKGDATA_DESEDE_ENC_STD				=0x25;
	public static int PKGDATA_DESEDE_DEC_STD				=0x26;
	public static int UNPKGDATA_DESEDE_DEC_STD				=0x27;
	public static int PKGDATA_SSF33CBC_ENC_STD				=0x28;
	public static int UNPKGDATA_SSF33CBC_ENC_STD			=0x29;
	public static int PKGDATA_SSF33CBC_DEC_STD				=0x2a;
	public static int UNPKGDATA_SSF33CBC_DEC_STD			=0x2b;
	public static int PKGDATA_AESCBC_ENC_STD				=0x2c;
	public static int UNPKGDATA_AESCBC_ENC_STD				=0x2d;
	public static int PKGDATA_AESCBC_DEC_STD				=0x2e;
	public static int UNPKGDATA_AESCBC_DEC_STD				=0x2f;
	public static int PKGDATA_DESCBC_ENC_STD				=0x30;
	public static int UNPKGDATA_DESCBC_ENC_STD				=0x31;
	public static int PKGDATA_DESCBC_DEC_STD				=0x32;
	public static int UNPKGDATA_DESCBC_DEC_STD				=0x33;
	public static int PKGDATA_DESEDECBC_ENC_STD				=0x34;
	public static int UNPKGDATA_DESEDECBC_ENC_STD			=0x35;
	public static int PKGDATA_DESEDECBC_DEC_STD				=0x36;
	public static int UNPKGDATA_DESEDECBC_DEC_STD			=0x37;
	public static int PKGDATA_MAINKEY_ENC_STD				=0x38;
	public static int UNPKGDATA_MAINKEY_ENC_STD				=0x39;
	public static int PKGDATA_MAINKEY_DEC_STD				=0x3a;
	public static int UNPKGDATA_MAINKEY_DEC_STD				=0x3b;
	/**
	 * For this request Pkg_Data passes its nModulus argument on as the curve selector.
	 */
	public static int PKGDATA_GEN_NEW_ECC_KEY_PAIR			=0x3c;
	public static int UNPKGDATA_GEN_NEW_ECC_KEY_PAIR		=0x3d;
	public static int PKGDATA_GET_ECC_PUBKEY				=0x3e;
	public static int UNPKGDATA_GET_ECC_PUBKEY				=0x3f;
	public static int PKGDATA_ECC_SIGN						=0x40;
	public static int UNPKGDATA_ECC_SIGN					=0x41;
	public static int PKGDATA_ECC_VERFIY					=0x42;
	public static int UNPKGDATA_ECC_VERFIY					=0x43;
	public static int PKGDATA_ECC_ENC						=0x44;
	public static int UNPKGDATA_ECC_ENC						=0x45;
	public static int PKGDATA_ECC_DNC						=0x46;
	public static int UNPKGDATA_ECC_DNC						=0x47;
	
	/**
	 * 292-byte block copied into requests in place of caller material: bytes 0-195 go into an ECC
	 * key-pair request with a nonzero curve selector, and all 292 bytes go into an ECC sign or
	 * decrypt request with a nonzero key number.
	 */
	private static byte [] curveData0 = new byte[292];
	/**
	 * Curve block copied into ECC key-pair requests when the selector is 0;
	 * Pkg_Data_GenerateECCKeyPair reads bytes 0-195 of it, the same 196 bytes its length field
	 * announces.
	 */
	private static byte [] curveData = {
			(byte)0x85,(byte)0x42,(byte)0xd6  ,(byte)0x9e,(byte)0x4c  , 0x04  ,0x4f, 0x18 ,(byte)0xe8, (byte)0xb9, 0x24, 0x35  , (byte)0xbf,   0x6f,  (byte)0xf7,(byte)0xde  ,(byte)0x45,(byte)0x72,(byte)0x83  , (byte)0x91  ,0x5c,
			0x45 ,0x51,(byte)0x7d  ,0x72  ,0x2e  ,(byte)0xdb  ,(byte)0x8b, (byte)0x08  ,(byte)0xf1 ,(byte)0xdf  ,(byte)0xc3  ,0x78 ,0x79,0x68,  (byte)0xb4,  (byte)0xfa, 0x32 ,(byte)0xc3  ,(byte)0xfd  , 0x24 , 0x17, (byte)0x84,
			0x2e, 0x73 ,(byte)0xbb,(byte)0xfe  ,(byte)0xff  ,0x2f,0x3c,(byte)0x84,(byte)0x8b  , 0x68, 0x31 ,(byte)0xd7,(byte)0xe0  ,(byte)0xec,0x65 , 0x22,(byte)0x8b,0x39 , 0x37 ,(byte)0xe4,(byte)0x98  ,0x63,(byte)0xe4 ,(byte)0xc6,
			(byte)0xd3  ,(byte)0xb2,0x3b   ,0x0c    ,(byte)0x84,(byte)0x9c,(byte)0xf8, 0x42  ,0x41 ,0x48,0x4b  ,(byte)0xfe   ,0x48   ,(byte)0xf6   ,0x1d  ,0x59   ,(byte)0xa5  ,(byte)0xb1 ,0x6b  ,(byte)0xa0   ,0x6e  ,0x6e,
			0x12   ,(byte)0xd1  ,(byte)0xda  ,0x27   ,(byte)0xc5,0x24  ,(byte)0x9a  ,0x42  ,0x1d,(byte)0xeb,(byte)0xd6 ,0x1b  ,0x62,(byte)0xea,(byte)0xb6,0x74  ,0x64,0x34,(byte)0xeb,(byte)0xc3  ,(byte)0xcc   ,0x31,
			0x5e,0x32,0x22,0x0b,0x3b,(byte)0xad,(byte)0xd5,0x0b,(byte)0xdc,0x4c,0x4e,0x6c,0x14,0x7f,(byte)0xed,(byte)0xd4 ,0x3d,0x06,(byte)0x80   ,0x51   ,0x2b,
			(byte)0xcb,(byte)0xb4  ,0x2c  , 0x07,(byte)0xd4,0x73,0x49,(byte)0xd2 ,0x15,0x3b,0x70,(byte)0xc4,(byte)0xe5,(byte)0xd7,(byte)0xfd  ,(byte)0xfc,(byte)0xbf  ,(byte)0xa3,
			0x6e  ,(byte)0xa1 ,(byte)0xa8,  0x58  ,0x41,(byte)0xb9 ,(byte)0xe4,0x6e ,0x09,(byte)0xa2  ,(byte)0x85        ,(byte)0x42   ,(byte)0xd6 ,(byte)0x9e  ,0x4c   , 0x04,0x4f, 0x18,(byte)0xe8,(byte)0xb9 ,
			 0x24  ,0x35  ,(byte)0xbf,0x6f,(byte)0xf7,(byte)0xdd     ,0x29   ,0x77  ,0x20,0x63,0x04,(byte)0x85,0x62,(byte)0x8d ,0x5a   ,(byte)0xe7,0x4e,(byte)0xe7,(byte)0xc3 ,0x2e  ,
			0x79,(byte)0xb7      ,0x00,0x01,0x00,0x00
	};
	/**
	 * 打包
	 * @param TypeFlag  打包类型编号
	 * @param nRandomDataLen 生成定长随机的数据长度
	 * @param pKey33        SSF33密钥，ECC验签时为签名数据
	 * @param nKeyNumber    密钥在加密机中的编号
	 * @param nKeyLen       密钥的长度
	 * @param pInData       加密数据
	 * @param nInDataLen    加密数据长度
	 * @param nModulus      模长
	 * @param pPublicKey    公钥
	 * @param pPrivateKey   私钥
	 * @param Password      登录密码
	 * @param pKey          密钥
	 * @param nIVLen        加密矢量的长度
	 * @param IV            加密矢量
	 * @return 打包好的数据 
	 */
	public static byte[] Pkg_Data(int TypeFlag, int nRandomDataLen, byte[] pKey33, int nKeyLen, byte[] pInData, int nInDataLen, 
			                      int nKeyNumber, int nModulus, byte[] pPublicKey, byte[] pPrivateKey, String Password,byte[] pKey, int nIVLen, byte[] IV){	
		// Only the arguments the chosen packer reads matter; for a given code the others are
		// ignored and may be null, e.g. code 0x03 reads nothing but nRandomDataLen.
		byte[] Data1;
		// Cases are the request codes above; any other value, including a reply code, reaches
		// default and yields null, so callers must check the result before sending it.
		switch(TypeFlag){
		case 0x03:
			Data1 = Pkg_Data_GenerateTrueRandData(nRandomDataLen);
			break;
		case 0x05:
			Data1 = Pkg_Data_SSF33EncryptStd(pKey33,nKeyLen,pInData,nInDataLen);
			break;
		case 0x07:
			Data1 = Pkg_Data_SSF33DecryptStd(pKey33,nKeyLen,pInData,nInDataLen);
			break;
		case 0x09:
			Data1 = Pkg_Data_GenerateRSAKeyPair(nKeyNumber,nModulus);
			break;
		case 0x0B:
			Data1 = Pkg_Data_GetRSAPublicKey(nKeyNumber);
			break;
		case 0x0D:
			Data1 = Pkg_Data_RSAPublicRaw(nKeyNumber,pPublicKey,pInData,nInDataLen);
			break;
		case 0x0F:
			Data1 = Pkg_Data_RSAPrivateRaw(nKeyNumber,pPrivateKey,pInData,nInDataLen);
			break;
		case 0x11:
			Data1 = Pkg_Data_Login(Password);
			break;
		case 0x13:
			Data1 = Pkg_Data_Logout();
			break;
		case 0x14:
			Data1 = Pkg_Data_SCB2ECBEncryptStd(nKeyLen,nKeyNumber,pInData,nInDataLen,pKey);
			break;
		case 0x16:
			Data1 = Pkg_Data_SCB2ECBDecryptStd(nKeyLen,nKeyNumber,pInData,nInDataLen,pKey);
			break;
		case 0x18:
			Data1 = Pkg_Data_SCB2CBCEncryptStd(nKeyLen,nKeyNumber,pInData,nInDataLen,pKey,nIVLen,IV);
			break;
		case 0x1A:
			Data1 = Pkg_Data_SCB2CBCDecryptStd(nKeyLen,nKeyNumber,pInData,nInDataLen,pKey,nIVLen,IV);
			break;
		case 0x1C:
			Data1 = Pkg_Data_DESEncryptStd(nKeyLen,nKeyNumber,pInData,nInDataLen,pKey);
			break;
		case 0x1E:
			Data1 = Pkg_Data_DESDecryptStd(nKeyLen,nKeyNumber,pInData,nInDataLen,pKey);
			break;
		case 0x20:
			Data1 = Pkg_Data_AESEncryptStd(nKeyLen,nKeyNumber,pInData,nInDataLen,pKey);
			break;
		case 0x22:
			Data1 = Pkg_Data_AESDecryptStd(nKeyLen,nKeyNumber,pInData,nInDataLen,pKey);
			break;
		case 0x24:
			Data1 = Pkg_Data_DESedeEncryptStd(nKeyLen,nKeyNumber,pInData,nInDataLen,pKey);
			break;
		case 0x26:
			Data1 = Pkg_Data_DESedeDecryptStd(nKeyLen,nKeyNumber,pInData,nInDataLen,pKey);
			break;
		case 0x28:
			Data1 = Pkg_Data_SSF33CBCEncryptStd(nKeyLen,nKeyNumber,pInData,nInDataLen,pKey,nIVLen,IV);
			break;
		case 0x2a:
			Data1 = Pkg_Data_SSF33CBCDecryptStd(nKeyLen,nKeyNumber,pInData,nInDataLen,pKey,nIVLen,IV);
			break;
		case 0x2c:
			Data1 = Pkg_Data_AESCBCEncryptStd(nKeyLen,nKeyNumber,pInData,nInDataLen,pKey,nIVLen,IV);
			break;
		case 0x2e:
			Data1 = Pkg_Data_AESCBCDecryptStd(nKeyLen,nKeyNumber,pInData,nInDataLen,pKey,nIVLen,IV);
			break;
		case 0x30:
			Data1 = Pkg_Data_DESCBCEncryptStd(nKeyLen,nKeyNumber,pInData,nInDataLen,pKey,nIVLen,IV);
			break;
		case 0x32:
			Data1 = Pkg_Data_DESCBCDecryptStd(nKeyLen,nKeyNumber,pInData,nInDataLen,pKey,nIVLen,IV);
			break;
		case 0x34:
			Data1 = Pkg_Data_DESedeCBCEncryptStd(nKeyLen,nKeyNumber,pInData,nInDataLen,pKey,nIVLen,IV);
			break;
		case 0x36:
			Data1 = Pkg_Data_DESedeCBCDecryptStd(nKeyLen,nKeyNumber,pInData,nInDataLen,pKey,nIVLen,IV);
			break;
		case 0x38:
			// The master-key packers receive a constant 0 flag; their packet zero-fills bytes 8-11
			// either way.
			Data1 = Pkg_Data_MainKeyEncryptStd(pInData,nInDataLen,0);
			break;
		case 0x3a:
			Data1 = Pkg_Data_MainKeyDecryptStd(pInData,nInDataLen,0);
			break;
		case 0x3c:
			// nModulus doubles as the ECC curve selector here: 0 selects curveData, any other
			// value curveData0.
			Data1 = Pkg_Data_GenerateECCKeyPair(nKeyNumber,nModulus);
			break;
		case 0x3e:
			Data1 = Pkg_Data_GetECCPublicKey(nKeyNumber);
			break;
		case 0x40:
			// The sign packer reads pPrivateKey.length to size the packet even when the key number
			// is nonzero, so pPrivateKey must be non-null for this code.
			Data1 = Pkg_Data_ECCSignData(pInData,nKeyNumber,pPrivateKey);
			break;
		case 0x42:
			// Argument order differs from the other ECC calls: the signature comes first and is
			// placed last in the packet, after the public key and the data.
			Data1 = Pkg_Data_ECCVerifyData(pKey33,pInData,pPublicKey);
			break;
		case 0x44:
			Data1 = Pkg_Data_ECCEncData(pInData,nKeyNumber,pPublicKey);
			break;
		case 0x46:
			Data1 = Pkg_Data_ECCDecData(pInData,nKeyNumber,pPrivateKey);
			break;
		default:
			// Unknown codes produce null rather than an exception.
			Data1 = null;
		break;		
		}
		
		return Data1;
	}
	/**
	 * 解包
	 * @param TypeFlag  解包类型编号
	 * @param  InPutData 输入数据包
	 * @return 解包后的数据        
	 */
	public static byte[] UnPkg_Data(int TypeFlag, byte[] InPutData){	
		// Most unpackers report a device error by printing its code to stderr and returning null,
		// which the callers in CipherService turn into an exception.
		byte[] Data2;
		// Cases are reply codes, each one more than the request code whose reply is being parsed;
		// a request code lands in default and returns null, except 0x13.
		switch(TypeFlag){
		case 0x04:
			Data2 = UnPkg_Data_GenerateTrueRandData(InPutData);
			break;
		case 0x06:
			Data2 = UnPkg_Data_SSF33EncryptStd(InPutData);
			break;
		case 0x08:
			Data2 = UnPkg_Data_SSF33DecryptStd(InPutData);
			break;
		case 0x0A:
			Data2 = UnPkg_Data_GenerateRSAKeyPair(InPutData);
			break;
		case 0x0C:
			Data2 = UnPkg_Data_GetRSAPublicKey(InPutData);
			break;
		case 0x0E:
			Data2 = UnPkg_Data_RSAPublicRaw(InPutData);
			break;
		case 0x10:
			Data2 = UnPkg_Data_RSAPrivateRaw(InPutData);
			break;
		case 0x12:
			Data2 = UnPkg_Data_Login(InPutData);
			break;
		case 0x13:
			// InPutData is not read for 0x13: the result is a freshly built 4-byte logout request,
			// so this code never returns null.
			Data2 = Pkg_Data_Logout();
			break;
		case 0x15:
			Data2 = UnPkg_Data_SCB2ECBEncryptStd(InPutData);
			break;
		case 0x17:
			Data2 = UnPkg_Data_SCB2ECBDecryptStd(InPutData);
			break;
		case 0x19:
			Data2 = UnPkg_Data_SCB2CBCEncryptStd(InPutData);
			break;
		case 0x1B:
			Data2 = UnPkg_Data_SCB2CBCDecryptStd(InPutData);
			break;
		case 0x1D:
			Data2 = UnPkg_Data_DESEncryptStd(InPutData);
			break;
		case 0x1F:
			Data2 = UnPkg_Data_DESDecryptStd(InPutData);
			break;
		case 0x21:
			Data2 = UnPkg_Data_AESEncryptStd(InPutData);
			break;
		case 0x23:
			Data2 = UnPkg_Data_AESDecryptStd(InPutData);
			break;
		case 0x25:
			Data2 = UnPkg_Data_DESedeEncryptStd(InPutData);
			break;
		case 0x27:
			Data2 = UnPkg_Data_DESedeDecryptStd(InPutData);
			break;
		case 0x29:
			Data2 = UnPkg_Data_SSF33CBCEncryptStd(InPutData);
			break;
		case 0x2b:
			Data2 = UnPkg_Data_SSF33CBCDecryptStd(InPutData);
			break;
		case 0x2d:
			Data2 = UnPkg_Data_AESCBCEncryptStd(InPutData);
			break;
		case 0x2f:
			Data2 = UnPkg_Data_AESCBCDecryptStd(InPutData);
			break;
		case 0x31:
			Data2 = UnPkg_Data_DESCBCEncryptStd(InPutData);
			break;
		case 0x33:
			Data2 = UnPkg_Data_DESCBCDecryptStd(InPutData);
			break;
		case 0x35:
			Data2 = UnPkg_Data_DESedeCBCEncryptStd(InPutData);
			break;
		case 0x37:
			Data2 = UnPkg_Data_DESedeCBCDecryptStd(InPutData);
			break;
		case 0x39:
			Data2 = UnPkg_Data_MainKeyEncryptStd(InPutData);
			break;
		case 0x3b:
			Data2 = UnPkg_Data_MainKeyDecryptStd(InPutData);
			break;
		case 0x3d:
			Data2 = UnPkg_Data_GenerateECCKeyPair(InPutData);
			break;
		case 0x3f:
			Data2 = UnPkg_Data_GetECCPublicKey(InPutData);
			break;
		case 0x41:
			Data2 = UnPkg_Data_ECCSignData(InPutData);
			break;
		case 0x43:
			Data2 = UnPkg_Data_ECCVerifyData(InPutData);
			break;
		case 0x45:
			Data2 = UnPkg_Data_ECCEncData(InPutData);
			break;
		case 0x47:
			Data2 = UnPkg_Data_ECCDecData(InPutData);
			break;
		default:
			Data2 = null;
		break;
		}
		
		return Data2;
	}
	
	/**打包生成真随机数的请求
	 * @param nRandomDataLen 产生随机数的长度
	 * @return 返回被打包好的数据 
	 */
	public static byte [] Pkg_Data_GenerateTrueRandData (int nRandomDataLen) {
		// Fixed 12 bytes: command word at 0-3, the length 4 at 4-7, the requested random length at
		// 8-11.
		byte [] pOutData = new byte [12];
		byte [] log  ; 
		byte [] log0 = new byte [4];
		byte [] log1 = {0x61,0x00};  //int  log1=0x6100
		byte [] datalen ;
		byte [] RandomDataLen ;
		
		// The two command bytes go into positions 2-3 of a zeroed 4-byte word, giving 00 00 61 00,
		// the same layout inttoByteArray(0x6100) produces.
		log0[2] = log1[0];
		log0[3] = log1[1];
		log = log0;
		// The length field counts only what follows the 8-byte header, here the single 4-byte
		// random-length field.
		datalen = inttoByteArray(4);
		RandomDataLen = inttoByteArray(nRandomDataLen);
		
		// Each copy right-aligns a field in its slot by using slot end minus field length as the
		// offset; since every field here is 4 bytes, that offset is just the slot start.
		System.arraycopy( log, 0, pOutData, 4-log.length,   log.length );
		System.arraycopy( datalen, 0, pOutData, 8-datalen.length,   datalen.length );
		System.arraycopy( RandomDataLen, 0, pOutData,  12-RandomDataLen.length,  RandomDataLen.length );
		return pOutData;
	}
	
	/**
	 * 此函数根据接收到的数据包通过分析判断是否是正常的返回数据包
	 * 并提取出其中的真实数据，接着根据功能号的不同返回不同类型的数据包
	 * @param InPutData  输入的数据包
	 * @return  返回真实的RandomData字节数组
	 */
	static byte[] UnPkg_Data_GenerateTrueRandData(byte[] InPutData){
		
			// Parses the reply to a Pkg_Data_GenerateTrueRandData packet; UnPkg_Data routes reply
			// code 0x04 here.
			byte [] pRandomData = null;		
			int errCode = 0;
			try{
			// A reply longer than 12 bytes counts as success and everything from byte 12 on is
			// returned: a 28-byte reply yields 16 random bytes.
			if (InPutData.length >12){
				pRandomData = new byte[(InPutData.length-12)];
				for (int i = 12; i < InPutData.length; i++)
					{
						// The (byte)((int)...) cast round-trip copies each byte unchanged.
						pRandomData[i-12] = (byte)((int)InPutData[i]);
					}
				
			}else{
				// A reply of 12 bytes or fewer is an error report with its code in bytes 4-7; one
				// shorter than 8 bytes raises ArrayIndexOutOfBoundsException, which the catch
				// below does not handle.
				pRandomData = new byte[4];
				for (int m = 0; m < 4; m++)
					{
						pRandomData[m]= (byte)((int)(InPutData[4+m]));
					}
				
				// Bytetoint reads the four bytes big-endian, so 00 00 01 02 is reported as error
				// code 258.
				errCode = Bytetoint (pRandomData);

				// This exception is caught just below, printed, and the method returns null.
				throw new NullPointerException("GenerateTrueRandData error code is:"+errCode);
			}
			}catch(NullPointerException e){
				System.err.println(e);
				pRandomData = null;
			}
			
			return pRandomData;
		}
	
	/**
	 * 打包SSF33加密请求，密钥随数据一起传给密码机
	 * @param  pKey33 用于将原始数据进行加密处理的密钥
	 * @param  pInData     将要进行加密处理的数据
	 * @param  nKeyLen    用于加密数据的密钥长度
	 * @param  nInDataLen    用于加密数据的长度
	 * @return 返回打包后的数据    
	 */
	static byte [] Pkg_Data_SSF33EncryptStd (byte [] pKey33,int nKeyLen,byte [] pInData, int nInDataLen) {
		// The buffer is sized with nKeyLen but the key is copied with pKey33.length and later
		// offsets follow it, so the two must be equal or a copy runs past the end of the array.
		byte [] pOutData = new byte [(pInData.length+20+nKeyLen)];
		byte [] log  ; 
		byte [] log0 = new byte [4];	
		byte [] log1 = {0x58,0x00};
		byte [] datalen;
		byte [] bKeyChangeFlag;
		byte [] KeyLen;
		byte [] InDataLen;
		
		log0[2] = log1[0];
		log0[3] = log1[1];
		log = log0;
		// Length field is total minus the 8-byte header: flag, key length, key, data length and
		// data. With a 16-byte key and 32 bytes of data it is 12 + 32 + 16 = 60, in a 68-byte
		// packet.
		datalen = inttoByteArray(12+pInData.length+nKeyLen);
		// Bytes 8-11 carry the constant 1 in the slot where the SCB2, DES and AES packers put a
		// key number.
		bKeyChangeFlag = inttoByteArray(1);
		KeyLen = inttoByteArray(nKeyLen);
		InDataLen = inttoByteArray(nInDataLen);
		
		System.arraycopy( log, 0, pOutData, 4-log.length,   log.length );
		System.arraycopy( datalen, 0, pOutData, 8-datalen.length,   datalen.length );
		System.arraycopy( bKeyChangeFlag, 0, pOutData,  12-bKeyChangeFlag.length,  bKeyChangeFlag.length );
		System.arraycopy( KeyLen, 0, pOutData,  16-KeyLen.length,  KeyLen.length );
		// The key starts right after the key-length slot that ends at 15.
		System.arraycopy( pKey33, 0, pOutData,  16,  pKey33.length );
		// The data-length slot ends where the key's 20-byte-offset region ends; with a 16-byte key
		// it is 32-35 and the data starts at 36.
		System.arraycopy( InDataLen, 0, pOutData,  20+pKey33.length-InDataLen.length,  InDataLen.length );
		System.arraycopy( pInData, 0, pOutData,  20+pKey33.length,  pInData.length );

		// nInDataLen is written as given, but the copied byte count is pInData.length.
		return pOutData;
	}
	
	/**
	 * 此函数根据接收到的数据包通过分析判断是否是正常的返回数据包
	 * 并提取出其中的真实数据，接着根据功能号的不同返回不同类型的数据包
	 * @param  InPutData 输入的数据包
	 * @return 返回SSF33EncryptStd加密后的数据的字节数组封装
	 */
	static byte[] UnPkg_Data_SSF33EncryptStd(byte[] InPutData){
		
			// Parses the reply to a Pkg_Data_SSF33EncryptStd packet; UnPkg_Data routes reply code
			// 0x06 here.
			byte [] pSSF33EnData = null;		
			int errCode = 0;
		try{
			// Same response rule as UnPkg_Data_GenerateTrueRandData: the payload after byte 12, or
			// null once the error code in bytes 4-7 is printed.
			if (InPutData.length >12){
				pSSF33EnData = new byte[(InPutData.length-12)];
				for (int i = 12; i < InPutData.length; i++)
					{
						pSSF33EnData[i-12] = (byte)((int)InPutData[i]);
					}
				
			}else{
				pSSF33EnData = new byte[4];
				for (int m = 0; m < 4; m++)
					{
						pSSF33EnData[m]= (byte)((int)(InPutData[4+m]));
					}
				
				errCode = Bytetoint (pSSF33EnData);
				throw new NullPointerException("SSF33EncryptStd error code is:"+errCode);	
				}
			}catch(NullPointerException e){
				System.err.println(e);
				pSSF33EnData = null;
			}
				
			return pSSF33EnData;
	}
	
	/**
	 * 打包SSF33解密请求，密钥随数据一起传给密码机
	 * @param  pKey33 用于将数据进行解密处理的密钥
	 * @param  pInData 将要进行解密处理的数据
	 * @param  nKeyLen 密钥长度
	 * @param  nInDataLen 数据的长度
	 * @return 返回打包后的数据    
	 */
	static byte [] Pkg_Data_SSF33DecryptStd (byte [] pKey33,int nKeyLen,byte [] pInData, int nInDataLen) {
		// Same layout and size rules as Pkg_Data_SSF33EncryptStd; only the command word differs,
		// with 59 00 in bytes 2-3.
		byte [] pOutData = new byte [(pInData.length+20+nKeyLen)];
		byte [] log  ; 
		byte [] log0 = new byte [4];	
		byte [] log1 = {0x59,0x00};
		byte [] datalen;
		byte [] bKeyChangeFlag;
		byte [] KeyLen;
		byte [] InDataLen;
		
		log0[2] = log1[0];
		log0[3] = log1[1];
		log = log0;
		// Same length arithmetic as the encrypt request: 12 plus data plus key, so nKeyLen must
		// equal pKey33.length.
		datalen = inttoByteArray(12+pInData.length+nKeyLen);
		bKeyChangeFlag = inttoByteArray(1);
		KeyLen = inttoByteArray(nKeyLen);
		InDataLen = inttoByteArray(nInDataLen);
		
		System.arraycopy( log, 0, pOutData, 4-log.length,   log.length );
		System.arraycopy( datalen, 0, pOutData, 8-datalen.length,   datalen.length );
		System.arraycopy( bKeyChangeFlag, 0, pOutData,  12-bKeyChangeFlag.length,  bKeyChangeFlag.length );
		System.arraycopy( KeyLen, 0, pOutData,  16-KeyLen.length,  KeyLen.length );
		System.arraycopy( pKey33, 0, pOutData,  16,  pKey33.length );
		System.arraycopy( InDataLen, 0, pOutData,  20+pKey33.length-InDataLen.length,  InDataLen.length );
		System.arraycopy( pInData, 0, pOutData,  20+pKey33.length,  pInData.length );
		return pOutData;
	}
	
	/**
	 * 此函数根据接收到的数据包通过分析判断是否是正常的返回数据包
	 * 并提取出其中的真实数据，接着根据功能号的不同返回不同类型的数据包
	 * @param InPutData 输入的数据包
	 * @return 返回SSF33DecryptStd解密后的数据的字节数组封装
	 */
	static byte[] UnPkg_Data_SSF33DecryptStd(byte[] InPutData){
		
			// Parses the reply to a Pkg_Data_SSF33DecryptStd packet; UnPkg_Data routes reply code
			// 0x08 here.
			byte [] pSSF33DeData = null;		
			int errCode = 0;
			try{
			// Same response rule as UnPkg_Data_GenerateTrueRandData: the payload after byte 12, or
			// null once the error code in bytes 4-7 is printed.
			if (InPutData.length >12){
				pSSF33DeData = new byte[(InPutData.length-12)];
				for (int i = 12; i < InPutData.length; i++)
					{
						pSSF33DeData[i-12] = (byte)((int)InPutData[i]);
					}
				
			}else{
				pSSF33DeData = new byte[4];
				for (int m = 0; m < 4; m++)
					{
						pSSF33DeData[m]= (byte)((int)(InPutData[4+m]));
					}
				
				errCode = Bytetoint (pSSF33DeData);
				throw new NullPointerException("SSF33DecryptStd error code is:"+errCode);	
				}
			}catch(NullPointerException e){
				System.err.println(e);
				pSSF33DeData = null;
			}
			
			return pSSF33DeData;
	}
	
	/**打包生成 RSA 密钥对的请求，公钥指数为65537
	 * @param  nKeyNumber 密钥的编号
	 * @param  nModulus  密钥对的模数
	 * @return 返回数据包     
	 */
	static byte [] Pkg_Data_GenerateRSAKeyPair (int nKeyNumber,int nModulus) {
		
		// Fixed 28 bytes: header, key number at 8-11, then two length-prefixed 4-byte values,
		// nModulus at 16-19 after the length 4, and the public exponent at 24-27 after another
		// length 4.
		byte [] pOutData = new byte [28];
		
		byte [] log  ; 
		byte [] log0 = new byte [4];	
		byte [] log1 = {0x42,0x00};  //int  log1=0x4200
		
		byte [] datalen;
		byte [] KeyNumber;
		byte [] ModulusLen;
		byte [] Modulus;
		byte [] PublicExponentLen;
		byte [] PublicExponent;
	
		log0[2] = log1[0];
		log0[3] = log1[1];
		log = log0;
		// 20 is the five 4-byte fields after the header (28 - 8).
		datalen = inttoByteArray(20);
		KeyNumber = inttoByteArray(nKeyNumber);
		ModulusLen = inttoByteArray(4);
		Modulus = inttoByteArray(nModulus);
		PublicExponentLen = inttoByteArray(4);
		// 65537 encodes big-endian as 00 01 00 01: 65537/256 = 256, whose low byte is 0, and
		// 65537/65536 = 1.
		PublicExponent = inttoByteArray(65537);
		System.arraycopy( log, 0, pOutData, 4-log.length,   log.length );
		System.arraycopy( datalen, 0, pOutData, 8-datalen.length,   datalen.length );
		System.arraycopy( KeyNumber, 0, pOutData,  12-KeyNumber.length,  KeyNumber.length );
	    System.arraycopy( ModulusLen, 0, pOutData,   16-ModulusLen.length, ModulusLen.length );
		System.arraycopy( Modulus, 0, pOutData, 20-Modulus.length,  Modulus.length);
	    System.arraycopy( PublicExponentLen, 0, pOutData,   24-PublicExponentLen.length, PublicExponentLen.length );
	  	// The exponent is not right-aligned but it is exactly 4 bytes, so copying it at 24 fills
	  	// the packet to its last byte.
	  	System.arraycopy( PublicExponent, 0, pOutData,   24, PublicExponent.length );
		return pOutData;
	}
	
	/**
	 * 此函数根据接收到的数据包通过分析判断是否是正常的返回数据包
	 * 并提取出其中的真实数据，接着根据功能号的不同返回不同类型的数据包
	 * @param InPutData 输入数据包
	 * @return 返回RSA密钥对
	 */
	static byte[] UnPkg_Data_GenerateRSAKeyPair(byte[] InPutData){
		
		// Parses the reply to a Pkg_Data_GenerateRSAKeyPair packet; UnPkg_Data routes reply code
		// 0x0A here.
		byte [] RSAKeyPair = null;	
		byte [] nPuklen = new byte[4];	
		byte [] nPrklen = new byte[4];	
		int publickeylen =0;
		int privatekeylen =0;
		int errCode = 0;
		try{
		// A success reply holds: 8 leading bytes, the public length at 8-11, the public key, the
		// private length, the private key. A reply of 16 bytes or fewer is treated as an error
		// report.
		if (InPutData.length >16){
			for(int i=8;i<12;i++){
				nPuklen[i-8] = (byte)((int)InPutData[i]);				
				}
			// Bytetoint turns a length whose top bit is set into a negative int, which the < 0
			// test rejects.
			publickeylen = Bytetoint(nPuklen);
			// The bound leaves room for the two length fields plus the first 8 bytes, so reading
			// the private-length field at 12+publickeylen stays inside the array.
			if (publickeylen < 0 || publickeylen > InPutData.length - 16){
				throw new NullPointerException("GenerateRSAKeyPair public key length is invalid:"+publickeylen);
			}
				
			for(int j=0;j<4;j++){
				// The private-length field sits right after the public key, at 12+publickeylen to
				// 15+publickeylen.
				nPrklen[j] = (byte)((int)InPutData[12+publickeylen+j]);				
				}
				
			privatekeylen = Bytetoint(nPrklen);
			// Bounds the private length by what remains after its own field, so the copy loop
			// below cannot read past the end.
			if (privatekeylen < 0 || privatekeylen > InPutData.length - 16 - publickeylen){
				throw new NullPointerException("GenerateRSAKeyPair private key length is invalid:"+privatekeylen);
			}
				
			// The result is sized to everything after the private-length field, not to
			// privatekeylen, and only the private part is returned. Example: length 300 with
			// public length 132 puts the public key at 12-143 and the private length at 144-147,
			// at most 152, with 152 result bytes copied from 148.
			RSAKeyPair=new byte[(InPutData.length-16-publickeylen)];
			
			// When privatekeylen is smaller than the result array, the remaining result bytes stay
			// zero.
			for(int m=0;m<privatekeylen;m++){
				RSAKeyPair[m] = (byte)((int)InPutData[16+publickeylen+m]);
				}
		}else{
			for(int m=0;m<4;m++){
				nPuklen[m] = (byte)((int)InPutData[4+m]);				
				}
			errCode = Bytetoint(nPuklen);
			
			throw new NullPointerException("GenerateRSAKeyPair error code is:"+errCode);
			
		}
		}catch(NullPointerException e){
			System.err.println(e);
		}
		
		return RSAKeyPair;
	}
	
	
	/**打包生成 ECC 密钥对的请求
	 * @param  nKeyNumber 密钥的编号
	 * @param  nEccCurve Ecc密钥所用的椭圆曲线，为0时使用curveData中的曲线参数
	 * @return 返回数据包
	 */
	static byte [] Pkg_Data_GenerateECCKeyPair (int nKeyNumber,int nEccCurve) {
		
		// Fixed 220 bytes: header, key number at 8-11, the length 4 and the curve selector at
		// 12-19, then the length 196 and the 196-byte curve block at 20-219.
		byte [] pOutData = new byte [220];
		byte [] log  ; 
		// Here the command word is a decimal int converted by inttoByteArray; for values below
		// 65536 that leaves bytes 0-1 zero, the same as the byte-pair packers.
		final int log1 = 29959;
		byte [] datalen;
		byte [] KeyNumber;
		byte [] EccCurveLen;
		byte [] EccCurve;
		byte [] CurveLen;	
	
		log = inttoByteArray(log1);
		// Computed from the buffer size: 220 - 8 = 212.
		datalen = inttoByteArray(pOutData.length - 8);
		KeyNumber = inttoByteArray(nKeyNumber);
		EccCurveLen = inttoByteArray(4);
		// 曲线编号按低字节序写入
		EccCurve = intToByteArrayCom(nEccCurve);
		CurveLen = inttoByteArray(196);
		
		System.arraycopy( log, 0, pOutData, 4-log.length,   log.length );
		System.arraycopy( datalen, 0, pOutData, 8-datalen.length,   datalen.length );
		System.arraycopy( KeyNumber, 0, pOutData,  12-KeyNumber.length,  KeyNumber.length );
	    System.arraycopy( EccCurveLen, 0, pOutData,   16-EccCurveLen.length, EccCurveLen.length );
		System.arraycopy( EccCurve, 0, pOutData, 20-EccCurve.length,  EccCurve.length);
	    System.arraycopy( CurveLen, 0, pOutData,   24-CurveLen.length, CurveLen.length );
	    // Selector 0 copies the built-in curveData block; every nonzero selector copies the same
	    // span of curveData0.
	    if(0==nEccCurve){
	    	// Six 32-byte pieces and two 2-byte pieces land at source offset plus 24, which
	    	// together are one contiguous 196-byte copy into bytes 24-219.
	    	System.arraycopy( curveData, 0, pOutData,   24, 32 );
	    	System.arraycopy( curveData, 32, pOutData,   56, 32 );
	    	System.arraycopy( curveData, 64, pOutData,   88, 32 );
	    	System.arraycopy( curveData, 96, pOutData,   120, 32 );
	    	System.arraycopy( curveData, 128, pOutData,   152, 32 );
	    	System.arraycopy( curveData, 160, pOutData,   184, 32 );
	    	System.arraycopy( curveData, 192, pOutData,   216, 2 );
	    	System.arraycopy( curveData, 194, pOutData,   218, 2 );
	    }
	    else{
	    	System.arraycopy( curveData0, 0, pOutData,   24, 32 );
	    	System.arraycopy( curveData0, 32, pOutData,   56, 32 );
	    	System.arraycopy( curveData0, 64, pOutData,   88, 32 );
	    	System.arraycopy( curveData0, 96, pOutData,   120, 32 );
	    	System.arraycopy( curveData0, 128, pOutData,   152, 32 );
	    	System.arraycopy( curveData0, 160, pOutData,   184, 32 );
	    	System.arraycopy( curveData0, 192, pOutData,   216, 2 );
	    	System.arraycopy( curveData0, 194, pOutData,   218, 2 );
	    }
	    	
		return pOutData;
	}
	
	/**
	 * 此函数根据接收到的数据包通过分析判断是否是正常的返回数据包
	 * 并提取出其中的真实数据，接着根据功能号的不同返回不同类型的数据包
	 * @param InPutData 输入数据包
	 * @return 返回ECC密钥对中292字节的私钥数据
	 */
	static byte[] UnPkg_Data_GenerateECCKeyPair(byte[] InPutData){
		
		byte [] ECCKeyPair = null;
		byte [] nPuklen = new byte[4];	
		byte [] nPrklen = new byte[4];	
		int publickeylen =0;
		// The private block length is fixed at 292 and not read from the reply.
		int privatekeylen =292;
		
		int errCode = 0;
		try{
		if (InPutData.length >16){
			// A success reply must have at least 568 bytes (276 + 292); replies of 17 to 567 bytes
			// are rejected as an invalid length.
			if (InPutData.length < 276 + privatekeylen){
				throw new NullPointerException("Generator ECC Key  Pair response length is invalid:"+InPutData.length);
			}
				
			// Only bytes 276-567 are returned; bytes 12-275 and anything after 567 are skipped.
			ECCKeyPair=new byte[292];

			for(int m=0;m<privatekeylen;m++){
				ECCKeyPair[m] = (byte)((int)InPutData[276+m]);
				}
		}else{
			// On the error path the method prints the code from 4-7 and returns null.
			ECCKeyPair = new byte[4];
			for(int m=0;m<4;m++){
				ECCKeyPair[m] = (byte)((int)InPutData[4+m]);				
				}
			errCode = Bytetoint(ECCKeyPair);
			
			throw new NullPointerException("Generator ECC Key  Pair error code is:"+errCode);
			
		}
		}catch(NullPointerException e){
			System.err.println(e);
			ECCKeyPair = null;
		}
		
		return ECCKeyPair;
	}
	
	
	/**打包获取 ECC 公钥的请求
	 * @param  nKeyNumber 密钥的编号
	 * @return 返回数据包
	 */
	static byte [] Pkg_Data_GetECCPublicKey (int nKeyNumber) {
		
		// 12-byte query: header with length 4 and the key number at 8-11, command word 30096 (00
		// 00 75 90).
		byte [] pOutData = new byte [12];
		
		byte [] log  ; 
		final int log1 = 30096;
		byte [] datalen;
		byte [] KeyNumber;
	
		log = inttoByteArray(log1);
		datalen = inttoByteArray(4);
		KeyNumber = inttoByteArray(nKeyNumber);
		
		System.arraycopy( log, 0, pOutData, 4-log.length,   log.length );
		System.arraycopy( datalen, 0, pOutData, 8-datalen.length,   datalen.length );
		System.arraycopy( KeyNumber, 0, pOutData,  12-KeyNumber.length,  KeyNumber.length );
	    
		return pOutData;
	}
	
	

	/**
	 * 此函数根据接收到的数据包通过分析判断是否是正常的返回数据包
	 * 并提取出其中的真实数据，接着根据功能号的不同返回不同类型的数据包
	 * @param InPutData 输入数据包
	 * @return 返回ECC公钥
	 */
	static byte[] UnPkg_Data_GetECCPublicKey(byte[] InPutData){
		
		// Parses the reply to a Pkg_Data_GetECCPublicKey packet; UnPkg_Data routes reply code 0x3f
		// here.
		byte [] ECCPublicKey = null;
		final int ECCPubLen=260;

		int errCode = 0;
		try{
		// Allocated before the length test, so a success reply always yields exactly 260 bytes
		// whatever its own length.
		ECCPublicKey=new byte[ECCPubLen];
		if (InPutData.length >12){

			// Copies at most 260 bytes from byte 12 on: a 272-byte reply fills the result, a
			// 112-byte reply fills 100 bytes and leaves 160 zero, and longer replies are cut at
			// 260.
			for(int m=0;m<Math.min(ECCPubLen, InPutData.length-12);m++){
				ECCPublicKey[m] = (byte)((int)InPutData[m+12]);
				}
		}else{
			// On the error path the code from 4-7 is printed and null returned.
			ECCPublicKey = new byte[4];
			for(int m=0;m<4;m++){
				ECCPublicKey[m] = (byte)((int)InPutData[4+m]);				
				}
			errCode = Bytetoint(ECCPublicKey);
			
			throw new NullPointerException("Get ECC Public Key error code is:"+errCode);
			
		}
		}catch(NullPointerException e){
			System.err.println(e);
			ECCPublicKey = null;
		}
		
		return ECCPublicKey;
	}

	
	/**Ecc 私钥签名数据。 
	 *数据包包括：KeyNum、PriLen、Pri_Data、Src_Data_Len、Src_Data_Data。  
	 *KeyNum—密钥号；PriLen—固定为292；Pri_Data—曲线参数与私钥； 
	 *Src_Data_Len—Src_Data_Data长度；Src_Data_Data—需要签名的数据。
	 * @param pInData 输入数据
	 * @param nKeyNumber  密钥号，为0时使用pPrivateKey，否则使用curveData0
	 * @param pPrivateKey ECC密钥曲线及私钥
	 * @return 返回数据包
	 */
	static byte [] Pkg_Data_ECCSignData (byte[] pInData, int nKeyNumber, byte[] pPrivateKey) {
		
		// The layout assumes pPrivateKey is 292 bytes, the constant written at 12-15; with a
		// nonzero key number the 292 bytes of curveData0 occupy the key region instead, while
		// sizes and offsets still follow pPrivateKey.length.
		byte [] pOutData = new byte [20+pPrivateKey.length+pInData.length];
		
		byte [] log  ; 
		final int log1 = 30000;
		byte [] datalen;
		byte [] KeyNumber;
		byte [] PriLen;
		byte [] inDataLen;
		// The private-length field is the constant 292, not pPrivateKey.length.
		PriLen = inttoByteArray(292);
		log = inttoByteArray(log1);
		// Example: a 292-byte key and a 32-byte digest give a length field of 12 + 292 + 32 = 336
		// and a 344-byte packet, with the data length at 308-311 and the data at 312.
		datalen = inttoByteArray(12+pPrivateKey.length+pInData.length);
		KeyNumber = inttoByteArray(nKeyNumber);
		
		inDataLen = inttoByteArray(pInData.length);
		
		System.arraycopy( log, 0, pOutData, 4-log.length,   log.length );
		System.arraycopy( datalen, 0, pOutData, 8-datalen.length,   datalen.length );
		System.arraycopy( KeyNumber, 0, pOutData,  12-KeyNumber.length,  KeyNumber.length );
		System.arraycopy( PriLen, 0, pOutData,  16-PriLen.length,  PriLen.length );
		// Key number 0 sends the caller's key bytes; any other number sends curveData0.
		if(0==nKeyNumber){
		System.arraycopy( pPrivateKey, 0, pOutData,  16,  pPrivateKey.length );
		}
		else{
			System.arraycopy( curveData0, 0, pOutData,  16,  292 );
		}
		System.arraycopy( inDataLen, 0, pOutData,  20+pPrivateKey.length-inDataLen.length,  inDataLen.length );
		System.arraycopy( pInData, 0, pOutData,  20+pPrivateKey.length,  pInData.length );

		return pOutData;
	}
	
	/**
	 * 此函数根据接收到的数据包通过分析判断是否是正常的返回数据包
	 * 并提取出其中的真实数据，接着根据功能号的不同返回不同类型的数据包
	 * @param InPutData 输入数据包
	 * @return 返回ECC签名
	 */
	static byte[] UnPkg_Data_ECCSignData(byte[] InPutData){
		
		// Parses the reply to a Pkg_Data_ECCSignData packet; UnPkg_Data routes reply code 0x41
		// here.
		byte [] ECCPublicKey = null;

		int errCode = 0;
		try{
		// Same response rule as UnPkg_Data_GenerateTrueRandData: the payload after byte 12, or
		// null once the error code in bytes 4-7 is printed.
		if (InPutData.length >12){
				
			// The signature is everything after byte 12; no inner length field is read.
			ECCPublicKey=new byte[InPutData.length-12];

			for(int m=0;m<InPutData.length-12;m++){
				ECCPublicKey[m] = (byte)((int)InPutData[m+12]);
				}
		}else{
			ECCPublicKey = new byte[4];
			for(int m=0;m<4;m++){
				ECCPublicKey[m] = (byte)((int)InPutData[4+m]);				
				}
			errCode = Bytetoint(ECCPublicKey);
			
			throw new NullPointerException("ECC Sign error code is:"+errCode);
			
		}
		}catch(NullPointerException e){
			System.err.println(e);
			ECCPublicKey = null;
		}
		
		return ECCPublicKey;
	}
	
	/**Ecc 公钥加密
	 * @param pInData 输入数据
	 * @param pubKeyNumber  密钥号
	 * @param pPubKey  公钥
	 * @return  返回加密数据的数据包
	 */
	static byte [] Pkg_Data_ECCEncData (byte[] pInData, int pubKeyNumber, byte[] pPubKey) {
		
		// Layout: header, key number, the constant 260 at 12-15, the public key, the data length,
		// the data; later offsets follow pPubKey.length, not the constant.
		byte [] pOutData = new byte [20+pPubKey.length+pInData.length];
		
		byte [] log  ; 
		final int log1 = 30032;
		byte [] datalen;
		byte [] KeyNumber;
		byte [] PriLen;
		byte [] inDataLen;
		
		inDataLen = inttoByteArray(pInData.length);
		PriLen = inttoByteArray(260);
		log = inttoByteArray(log1);
		// Example: a 260-byte key and 16 bytes of data give a length field of 288 in a 296-byte
		// packet, with the data at 280.
		datalen = inttoByteArray(12+pPubKey.length+pInData.length);
		KeyNumber = inttoByteArray(pubKeyNumber);
		System.arraycopy( log, 0, pOutData, 4-log.length,   log.length );
		System.arraycopy( datalen, 0, pOutData, 8-datalen.length,   datalen.length );
		System.arraycopy( KeyNumber, 0, pOutData,  12-KeyNumber.length,  KeyNumber.length );
		System.arraycopy( PriLen, 0, pOutData,  16-PriLen.length,  PriLen.length );
		System.arraycopy( pPubKey, 0, pOutData,  16,  pPubKey.length );
		// The data-length slot ends where the 20-byte-offset data region begins.
		System.arraycopy( inDataLen, 0, pOutData,  20+pPubKey.length-inDataLen.length,  inDataLen.length );
		System.arraycopy( pInData, 0, pOutData,  20+pPubKey.length,  pInData.length );

		return pOutData;
	}
	
	/**
	 * 此函数根据接收到的数据包通过分析判断是否是正常的返回数据包
	 * 并提取出其中的真实数据，接着根据功能号的不同返回不同类型的数据包
	 * @param InPutData 输入数据包
	 * @return 返回ECC加密数据
	 */
	static byte[] UnPkg_Data_ECCEncData(byte[] InPutData){
		
		// Parses the reply to a Pkg_Data_ECCEncData packet; UnPkg_Data routes reply code 0x45
		// here.
		byte [] ECCPublicKey = null;

		int errCode = 0;
		try{
		// Same response rule as UnPkg_Data_GenerateTrueRandData: the payload after byte 12, or
		// null once the error code in bytes 4-7 is printed.
		if (InPutData.length >12){
				
			// The ciphertext length comes only from the reply length: reply size minus 12.
			ECCPublicKey=new byte[InPutData.length-12];

			for(int m=0;m<InPutData.length-12;m++){
				ECCPublicKey[m] = (byte)((int)InPutData[m+12]);
				}
		}else{
			ECCPublicKey = new byte[4];
			for(int m=0;m<4;m++){
				ECCPublicKey[m] = (byte)((int)InPutData[4+m]);				
				}
			errCode = Bytetoint(ECCPublicKey);
			
			throw new NullPointerException("ECC Enc Data error code is:"+errCode);
			
		}
		}catch(NullPointerException e){
			System.err.println(e);
			ECCPublicKey = null;
		}
		
		return ECCPublicKey;
	}
	
	
	/**Ecc 私钥解密
	 * 数据包包括：KeyNum、PriLen、Pri_Data、Dec_Data_Len、Dec_Data。  
	 * KeyNum—密钥号；PriLen—固定为292；Pri_Data—曲线参数与私钥； 
	 * Dec_Data_Len—Dec_Data长度；Dec_Data—需要解密的数据。
	 * 
	 * @param pInData 输入数据
	 * @param pNumber  密钥号，为0时使用pPrivateKey，否则使用curveData0
	 * @param pPrivateKey  私钥
	 * @return 返回ECC私钥解密的数据包
	 */
	static byte [] Pkg_Data_ECCDecData (byte[] pInData, int pNumber, byte[] pPrivateKey) {
		
		// Same layout as Pkg_Data_ECCSignData with command word 30048: key number, constant 292,
		// key region, data length, data.
		byte [] pOutData = new byte [20+pPrivateKey.length+pInData.length];
		
		byte [] log  ; 
		byte [] datalen;
		byte [] KeyNumber;
		byte [] PriLen;
		byte [] inDataLen;
		
		final int log1 = 30048;
		final int PriLength=292;
		PriLen = inttoByteArray( PriLength);
		log = inttoByteArray(log1);
		// Total minus 8, e.g. a 292-byte key and 113 bytes of ciphertext give 12 + 292 + 113 = 417
		// in a 425-byte packet.
		datalen = inttoByteArray(12+pPrivateKey.length+pInData.length);
		KeyNumber = inttoByteArray(pNumber);
		inDataLen = inttoByteArray(pInData.length);
		
		System.arraycopy( log, 0, pOutData, 4-log.length,   log.length );
		System.arraycopy( datalen, 0, pOutData, 8-datalen.length,   datalen.length );
		System.arraycopy( KeyNumber, 0, pOutData,  12-KeyNumber.length,  KeyNumber.length );
		System.arraycopy( PriLen, 0, pOutData,  16-PriLen.length,  PriLen.length );
		// Key number 0 sends pPrivateKey; any other number sends the 292 bytes of curveData0 in
		// the same place.
		if(0==pNumber){
		System.arraycopy( pPrivateKey, 0, pOutData,  16,  pPrivateKey.length );
		}
		else{
			System.arraycopy( curveData0, 0, pOutData,  16,  292 );
		}
		System.arraycopy( inDataLen, 0, pOutData,  20+pPrivateKey.length-inDataLen.length,  inDataLen.length );
		System.arraycopy( pInData, 0, pOutData,  20+pPrivateKey.length,  pInData.length );

		return pOutData;
	}
	
	/**
	 * 此函数根据接收到的数据包通过分析判断是否是正常的返回数据包
	 * 并提取出其中的真实数据，接着根据功能号的不同返回不同类型的数据包
	 * @param InPutData 输入数据包
	 * @return 返回ECC解密数据
	 */
	static byte[] UnPkg_Data_ECCDecData(byte[] InPutData){
		
		// Parses the reply to a Pkg_Data_ECCDecData packet; UnPkg_Data routes reply code 0x47
		// here.
		byte [] ECCPublicKey = null;

		int errCode = 0;
		try{
		// Same response rule as UnPkg_Data_GenerateTrueRandData: the payload after byte 12, or
		// null once the error code in bytes 4-7 is printed.
		if (InPutData.length >12){
				
			// The plaintext is everything after byte 12.
			ECCPublicKey=new byte[InPutData.length-12];

			for(int m=0;m<InPutData.length-12;m++){
				ECCPublicKey[m] = (byte)((int)InPutData[m+12]);
				}
		}else{
			ECCPublicKey = new byte[4];
			for(int m=0;m<4;m++){
				ECCPublicKey[m] = (byte)((int)InPutData[4+m]);				
				}
			errCode = Bytetoint(ECCPublicKey);
			
			throw new NullPointerException("ECC Dec Data error code is:"+errCode);
			
		}
		}catch(NullPointerException e){
			System.err.println(e);
			ECCPublicKey = null;
		}
		
		return ECCPublicKey;
	}
	
	
	/**Ecc 公钥验证
	 * 数据包包括：KeyNum、PubLen、PubData；Src_Data_Len、Src_Data_Data；Sign_Data_Len、SignData。  
	 * KeyNum固定为0；PubLen固定为260；
	 * Src_Data_Len－Src_Data_Data长度；Src_Data_Data－需要验证数据的源数据或HASH值； 
	 * Sign_Data_Len－SignData的长度；SignData－需要验证数据的签名值。 

	 * @param pSignData  签名值
	 * @param pInData 输入数据
	 * @param pPublicKey 公钥
	 * @return 返回ECC公钥验证签名的数据包
	 */
	static byte [] Pkg_Data_ECCVerifyData (byte [] pSignData , byte [] pInData, byte [] pPublicKey) {
		final int lenPub=260;
		// Three length-prefixed parts follow the header: the public key after the constant 260 at
		// 12-15, then the data, then the signature, so the total is 24 plus the three lengths.
		byte [] pOutData = new byte [24+pInData.length+pSignData.length+pPublicKey.length];
		byte [] log  ; 
		final int log1 = 30016;
		byte [] datalen;
		byte [] KeyNumber;
		byte [] PubLen;
		byte [] inDataLen;
		byte [] signDataLen;
		inDataLen = inttoByteArray(pInData.length);
		PubLen = inttoByteArray(lenPub);
		log = inttoByteArray(log1);
		// The four length prefixes plus the three parts, i.e. total minus 8.
		datalen = inttoByteArray(16+pInData.length+pSignData.length+pPublicKey.length);
		// The key-number field is always 0 in verification requests.
		KeyNumber = inttoByteArray(0);
		signDataLen = inttoByteArray(pSignData.length);
		
		System.arraycopy( log, 0, pOutData, 4-log.length,   log.length );
		System.arraycopy( datalen, 0, pOutData, 8-datalen.length,   datalen.length );
		System.arraycopy( KeyNumber, 0, pOutData,  12-KeyNumber.length,  KeyNumber.length );
		System.arraycopy( PubLen, 0, pOutData,  16-PubLen.length,  PubLen.length );
		System.arraycopy( pPublicKey, 0, pOutData,  16,  pPublicKey.length );
		// Unlike the other packers, the length slots here are written at their start offset
		// instead of slot end minus length; with 4-byte arrays both place them the same.
		System.arraycopy( inDataLen, 0, pOutData,  16+pPublicKey.length,  inDataLen.length );
		System.arraycopy( pInData, 0, pOutData,  20+pPublicKey.length,  pInData.length );
		// Example: a 260-byte key, 32-byte hash and 64-byte signature give the data length at 276,
		// hash at 280, signature length at 312 and signature at 316, total 380.
		System.arraycopy( signDataLen, 0, pOutData,  20+pInData.length+pPublicKey.length,  signDataLen.length );
		System.arraycopy( pSignData, 0, pOutData,  24+pInData.length+pPublicKey.length,  pSignData.length );

		return pOutData;
	}
	
	/**
	 * 此函数根据接收到的数据包通过分析判断是否是正常的返回数据包
	 * 并提取出其中的真实数据，接着根据功能号的不同返回不同类型的数据包
	 * @param InPutData 输入数据包
	 * @return 返回ECC公钥验证签名的结果
	 */
	static byte[] UnPkg_Data_ECCVerifyData(byte[] InPutData){
		
		// Parses the reply to a Pkg_Data_ECCVerifyData packet; UnPkg_Data routes reply code 0x43
		// here.
		byte [] ECCPublicKey = null;

		int errCode = 0;
		try{
		// Same response rule as UnPkg_Data_GenerateTrueRandData: the payload after byte 12, or
		// null once the error code in bytes 4-7 is printed.
		if (InPutData.length >12){
				
			// The verification result is returned as the raw bytes after byte 12; their meaning is
			// left to the caller.
			ECCPublicKey=new byte[InPutData.length-12];

			for(int m=0;m<InPutData.length-12;m++){
				ECCPublicKey[m] = (byte)((int)InPutData[m+12]);
				}
		}else{
			ECCPublicKey = new byte[4];
			for(int m=0;m<4;m++){
				ECCPublicKey[m] = (byte)((int)InPutData[4+m]);				
				}
			errCode = Bytetoint(ECCPublicKey);
			
			// This error message also carries the reply length.
			throw new NullPointerException("ECC Verify Data error code is:"+errCode+
					"InPutData length :"+InPutData.length);
			
		}
		}catch(NullPointerException e){
			System.err.println(e);
			ECCPublicKey = null;
		}
		
		return ECCPublicKey;
	}
	
	

	
	/**打包获取 RSA 公钥的请求
	 * @param  nKeyNumber 密钥的编号
	 * @return 返回数据包
	 */
	static byte [] Pkg_Data_GetRSAPublicKey (int nKeyNumber) {
		
		// 12-byte query: header with length 4 and the key number at 8-11, command bytes 22 00 at
		// positions 2-3.
		byte [] pOutData = new byte [12];
		
		byte [] log  ; 
		byte [] log0 = new byte [4];	
		byte [] log1 = {0x22,0x00};  //int  log1=0x2200
		byte [] datalen;
		byte [] KeyNumber;
	
		log0[2] = log1[0];
		log0[3] = log1[1];
		log = log0;
		datalen = inttoByteArray(4);
		KeyNumber = inttoByteArray(nKeyNumber);
		
		
		System.arraycopy( log, 0, pOutData, 4-log.length,   log.length );
		System.arraycopy( datalen, 0, pOutData, 8-datalen.length,   datalen.length );
		System.arraycopy( KeyNumber, 0, pOutData,  12-KeyNumber.length,  KeyNumber.length );
	  
		return pOutData;
	}
	
	/**
	 * 此函数根据接收到的数据包通过分析判断是否是正常的返回数据包
	 * 并提取出其中的真实数据，接着根据功能号的不同返回不同类型的数据包
	 * @param InPutData 输入数据包
	 * @return 返回RSA公钥
	 */
	static byte[] UnPkg_Data_GetRSAPublicKey(byte[] InPutData){
		
		// Parses the reply to a Pkg_Data_GetRSAPublicKey packet; UnPkg_Data routes reply code 0x0C
		// here.
		byte [] RSAPublicKey = null;

		int errCode = 0;
		try{
		// Same response rule as UnPkg_Data_GenerateTrueRandData: the payload after byte 12, or
		// null once the error code in bytes 4-7 is printed.
		if (InPutData.length >12){
				
			// The whole tail after byte 12 is the key; no inner length field is read.
			RSAPublicKey=new byte[InPutData.length - 12];
			for(int m=0;m<InPutData.length - 12;m++){
				RSAPublicKey[m] = (byte)((int)InPutData[m+12]);
				}
		}else{
			RSAPublicKey = new byte[4];
			for(int m=0;m<4;m++){
				RSAPublicKey[m] = (byte)((int)InPutData[4+m]);				
				}
			errCode = Bytetoint(RSAPublicKey);
			
			throw new NullPointerException("GetRSAPublicKey error code is:"+errCode);
			
		}
		}catch(NullPointerException e){
			System.err.println(e);
			RSAPublicKey = null;
		}
		
		return RSAPublicKey;
	}
	
	
	/**RSA 公钥模幂运算
	* @param  nKeyNumber 密钥的编号
	* @param  pPublicKey 公钥
	* @param  pInData  数据
	* @param  nInDataLen 数据长度
	* @return  返回数据包
	*/
	
	static byte [] Pkg_Data_RSAPublicRaw (int nKeyNumber, byte [] pPublicKey, byte [] pInData, int nInDataLen) {
		
		// Sized by nInDataLen but filled from pInData.length, so the two must agree; the
		// key-length field carries the real pPublicKey.length, not a constant as in the ECC
		// packers.
		byte [] pOutData = new byte [(20+nInDataLen+pPublicKey.length)];
		
		byte [] log  ; 
		byte [] log0 = new byte [4];	
		byte [] log1 = {(byte)0x91,0x00};  //int  log1=0x9100
		byte [] datalen;
		byte [] KeyNumber;
		byte [] pPublicKeylength;
		byte [] InDataLen;
		
		log0[2] = log1[0];
		log0[3] = log1[1];
		log = log0;
		// Example: 128 bytes of data and a 132-byte key give a length field of 12 + 128 + 132 =
		// 272 in a 280-byte packet, with the data at 152.
		datalen = inttoByteArray(12+nInDataLen+pPublicKey.length);
		KeyNumber = inttoByteArray(nKeyNumber);
		pPublicKeylength = inttoByteArray(pPublicKey.length);
		InDataLen = inttoByteArray(nInDataLen);
		
		System.arraycopy( log, 0, pOutData, 4-log.length,   log.length );
		System.arraycopy( datalen, 0, pOutData, 8-datalen.length,   datalen.length );
		System.arraycopy( KeyNumber, 0, pOutData,  12-KeyNumber.length,  KeyNumber.length );
		System.arraycopy( pPublicKeylength, 0, pOutData,  16-pPublicKeylength.length,  pPublicKeylength.length );
		System.arraycopy( pPublicKey, 0, pOutData,  16,  pPublicKey.length );
		System.arraycopy( InDataLen, 0, pOutData,  20+pPublicKey.length-InDataLen.length,  InDataLen.length );
		System.arraycopy( pInData, 0, pOutData,  20+pPublicKey.length,  pInData.length );
		
		return pOutData;
	}
	
	/**
	 * 此函数根据接收到的数据包通过分析判断是否是正常的返回数据包
	 * 并提取出其中的真实数据，接着根据功能号的不同返回不同类型的数据包
	 * @param InPutData 输入数据包
	 * @return 返回RSA运算后的字节组
	 */
	static byte[] UnPkg_Data_RSAPublicRaw(byte[] InPutData){
		
		// Parses the reply to a Pkg_Data_RSAPublicRaw packet; UnPkg_Data routes reply code 0x0E
		// here.
		byte [] RSAPuKOpData = null;

		int errCode = 0;
		try{
		// Same response rule as UnPkg_Data_GenerateTrueRandData: the payload after byte 12, or
		// null once the error code in bytes 4-7 is printed.
		if (InPutData.length >12){
				
			// The result is the reply minus 12 bytes, e.g. 140 bytes in give a 128-byte result.
			RSAPuKOpData=new byte[(InPutData.length-12)];
			
			for(int m=12;m<InPutData.length;m++){
				RSAPuKOpData[m-12] = (byte)((int)InPutData[m]);
				}
		}else{
			RSAPuKOpData = new byte[4];
			for(int m=0;m<4;m++){
				RSAPuKOpData[m] = (byte)((int)InPutData[4+m]);				
				}
			errCode = Bytetoint(RSAPuKOpData);
			
			throw new NullPointerException("RSAPublicRaw error code is:"+errCode);
			
		}
		}catch(NullPointerException e){
			System.err.println(e);
			RSAPuKOpData = null;
		}
		
		return RSAPuKOpData;
	}
	
	
	/**RSA 私钥模幂运算
	* @param  nKeyNumber 密钥的编号
	* @param  pPrivateKey 私钥
	* @param  pInData  数据
	* @param  nInDataLen 数据长度
	* @return  返回数据包
	*/
	
	static byte [] Pkg_Data_RSAPrivateRaw (int nKeyNumber, byte [] pPrivateKey, byte [] pInData, int nInDataLen) {
		
		// Same layout and size rules as Pkg_Data_RSAPublicRaw, with the private key in the key
		// slot; only byte 3 of the command word differs.
		byte [] pOutData = new byte [(20+nInDataLen+pPrivateKey.length)];
		
		byte [] log  ; 
		byte [] log0 = new byte [4];	
		byte [] log1 = {(byte)0x91,0x10};  //int  log1=0x9110
		byte [] datalen;
		byte [] KeyNumber;
		byte [] pPrivateKeylength;
		byte [] InDataLen;
		
		log0[2] = log1[0];
		log0[3] = log1[1];
		log = log0;
		// Total minus 8; nInDataLen must equal pInData.length for the copy at 20+key length to
		// fit.
		datalen = inttoByteArray(12+nInDataLen+pPrivateKey.length);
		KeyNumber = inttoByteArray(nKeyNumber);
		pPrivateKeylength = inttoByteArray(pPrivateKey.length);
		InDataLen = inttoByteArray(nInDataLen);
		
		System.arraycopy( log, 0, pOutData, 4-log.length,   log.length );
		System.arraycopy( datalen, 0, pOutData, 8-datalen.length,   datalen.length );
		System.arraycopy( KeyNumber, 0, pOutData,  12-KeyNumber.length,  KeyNumber.length );
		System.arraycopy( pPrivateKeylength, 0, pOutData,  16-pPrivateKeylength.length,  pPrivateKeylength.length );
		System.arraycopy( pPrivateKey, 0, pOutData,  16,  pPrivateKey.length );
		System.arraycopy( InDataLen, 0, pOutData,  20+pPrivateKey.length-InDataLen.length,  InDataLen.length );
		System.arraycopy( pInData, 0, pOutData,  20+pPrivateKey.length,  pInData.length );
		
		return pOutData;
	}
	
	/**
	 * 此函数根据接收到的数据包通过分析判断是否是正常的返回数据包
	 * 并提取出其中的真实数据，接着根据功能号的不同返回不同类型的数据包
	 * @param InPutData 输入数据包
	 * @return 返回RSA运算后的字节组
	 */
	static byte[] UnPkg_Data_RSAPrivateRaw(byte[] InPutData){
		
		// Parses the reply to a Pkg_Data_RSAPrivateRaw packet; UnPkg_Data routes reply code 0x10
		// here.
		byte [] RSAPrKOpData = null;

		int errCode = 0;
		try{
		// Same response rule as UnPkg_Data_GenerateTrueRandData: the payload after byte 12, or
		// null once the error code in bytes 4-7 is printed.
		if (InPutData.length >12){
				
			RSAPrKOpData=new byte[(InPutData.length-12)];
			for(int m=12;m<InPutData.length;m++){
				RSAPrKOpData[m-12] = (byte)((int)InPutData[m]);
				}
		}else{
			RSAPrKOpData = new byte[4];
			for(int m=0;m<4;m++){
				RSAPrKOpData[m] = (byte)((int)InPutData[4+m]);				
				}
			errCode = Bytetoint(RSAPrKOpData);
			
			throw new NullPointerException("RSAPrivateRaw error code is:"+errCode);
			
		}
		}catch(NullPointerException e){
			System.err.println(e);
			RSAPrKOpData = null;
		}
		
		return RSAPrKOpData;
	}
	
	
	
	
	/**
	 * 打包向服务器发送的登录请求，包含问候语和密码
	 * @param Password  登录密码
	 * @return 返回数据包
	 */
	static byte [] Pkg_Data_Login (String Password) {
		// Fixed 53 bytes: command word, the length 45, a 13-byte greeting at 8-20 and the password
		// right-aligned in 21-52.
		byte [] pOutData = new byte [53];
		byte [] log  ; 
		byte [] log0 = new byte [4];	
		byte [] log1 = {0x00,0x01};  //int  log1=0x00010000
		byte [] datalen;
		byte [] hello;
		byte [] password;
	
		// Unlike the other packers, the two command bytes go to positions 0-1, giving 00 01 00 00.
		log0[0] = log1[0];
		log0[1] = log1[1];
		log = log0;
		datalen = inttoByteArray(45);
		// getBytes uses the platform default charset; for this ASCII text the result is 13 bytes
		// in any ASCII-compatible charset.
		hello = "Hello,server!".getBytes();
		// Also encoded with the default charset, so the password byte count can vary between
		// systems for non-ASCII text; a null Password throws here, uncaught.
		password = Password.getBytes();
		
		
		System.arraycopy( log, 0, pOutData, 4-log.length,   log.length );
		System.arraycopy( datalen, 0, pOutData, 8-datalen.length,   datalen.length );
		// 21 - 13 = 8, so the greeting fills bytes 8-20.
		System.arraycopy( hello, 0, pOutData,  21-hello.length,  13 );
		// The password ends at byte 52 with zeros before it: an 8-byte password occupies 45-52 and
		// leaves 21-44 zero. One over 32 bytes starts before 21 and overwrites the greeting; one
		// over 53 bytes gives a negative offset and arraycopy throws.
		System.arraycopy( password, 0, pOutData,  53-password.length,  password.length );
		
		return pOutData;
	}
	
	/**
	 * 此函数根据接收到的数据包通过分析判断是否是正常的返回数据包
	 * 并提取出其中的真实数据，接着根据功能号的不同返回不同类型的数据包
	 * @param InPutData 输入数据包
	 * @return 返回服务器的应答
	 */
	static byte[] UnPkg_Data_Login(byte[] InPutData){
		
		// Parses the reply to a Pkg_Data_Login packet; UnPkg_Data routes reply code 0x12 here. It
		// returns everything after the first 4 bytes and reads no error code.
		byte [] password = null;
		
		try{
			// A reply of 4 bytes or fewer leaves password null, the loop runs zero times and null
			// is returned; a null InPutData is caught and also gives null.
			if (InPutData.length > 4){	
				password = new byte[(InPutData.length-4)];}			
			for (int i = 4; i < InPutData.length; i++){
						password[i-4] = (byte)((int)InPutData[i]);}							
		}catch(NullPointerException e){ 
			System.err.println(e);}
				
		return password;
	}
	
	
	/**
	 * 向服务器发送退出登陆的请求
	 * @return  返回数据包
	 */
	static byte [] Pkg_Data_Logout () {
		// Only 4 bytes and no length field: zeros at 0-1, then 30 01 at 2-3.
		byte [] logout = new byte [4];
		byte [] log1 = {0x30,0x01}; 
		byte [] log0 = new byte [2];
		byte [] empty = new byte [2];
		
		log0[0] = log1[0];
		log0[1] = log1[1];
		
		  
		System.arraycopy( log0, 0, logout, empty.length,   log0.length );
		// The two copies touch disjoint ranges, so their order does not matter; the zero fill only
		// restates the array's initial value.
		System.arraycopy( empty, 0, logout, 0,   empty.length );
		
		
		return logout;
	}
	
	/**打包SCB2 ECB模式加密请求
	 * @param  nKeyLen 密钥的长度
	 * @param  nKeyNumber 密钥的编号
	 * @param  pInData  数据
	 * @param  nInDataLen 数据长度
	 * @param  pKeySCB2  SCB2密钥
	 * @return  返回数据包
	 */
	
	static byte [] Pkg_Data_SCB2ECBEncryptStd (int nKeyLen,int nKeyNumber,byte [] pInData, int nInDataLen, byte [] pKeySCB2) {
		// Layout: header, key number at 8-11, key length at 12-15, key from 16, data length, data.
		// The buffer uses nKeyLen but offsets use pKeySCB2.length, so they must be equal.
		byte [] pOutData = new byte [(pInData.length+20+nKeyLen)];
		byte [] log  ; 
		byte [] log0 = new byte [4];	
		byte [] log1 = {0x59,0x11};  
		byte [] datalen;
		byte [] KeyNum;
		byte [] KeyLen;
		
		byte [] InDataLen;
		
		log0[2] = log1[0];
		log0[3] = log1[1];
		log = log0;
		// Example: a 16-byte key and 32 bytes of data give a length field of 60 in a 68-byte
		// packet, with the data length at 32-35 and the data at 36.
		datalen = inttoByteArray(12+pInData.length+nKeyLen);
		KeyNum = inttoByteArray(nKeyNumber);
		KeyLen = inttoByteArray(nKeyLen);
		
		
		// nInDataLen is written as given; the copy uses pInData.length.
		InDataLen = inttoByteArray(nInDataLen);
		
		System.arraycopy( log, 0, pOutData, 4-log.length,   log.length );
		System.arraycopy( datalen, 0, pOutData, 8-datalen.length,   datalen.length );
		System.arraycopy( KeyNum, 0, pOutData,  12-KeyNum.length,  KeyNum.length );
		System.arraycopy( KeyLen, 0, pOutData,  16-KeyLen.length,  KeyLen.length );
		System.arraycopy( pKeySCB2, 0, pOutData,  16,  pKeySCB2.length );
		
	    System.arraycopy( InDataLen, 0, pOutData,   20+pKeySCB2.length-InDataLen.length, InDataLen.length );
		System.arraycopy( pInData, 0, pOutData, 20+pKeySCB2.length,  pInData.length );
		return pOutData;
	}
	
	/**
	 * 此函数根据接收到的数据包通过分析判断是否是正常的返回数据包
	 * 并提取出其中的真实数据，接着根据功能号的不同返回不同类型的数据包
	 * @param InPutData 输入数据包
	 * @return  返回SCB2ECBEncryptStd加密后的字节组
	 */
	static byte[] UnPkg_Data_SCB2ECBEncryptStd(byte[] InPutData){
		
			// Parses the reply to a Pkg_Data_SCB2ECBEncryptStd packet; UnPkg_Data routes reply
			// code 0x15 here.
			byte [] pSCB2EnData = null;		
			int errCode = 0;
			try{
			// Same response rule as UnPkg_Data_GenerateTrueRandData: the payload after byte 12, or
			// null once the error code in bytes 4-7 is printed.
			if (InPutData.length >12){
				pSCB2EnData = new byte[(InPutData.length-12)];
				for (int i = 12; i < InPutData.length; i++)
					{
						pSCB2EnData[i-12] = (byte)((int)InPutData[i]);
					}
				
			}else{
				pSCB2EnData = new byte[4];
				for (int m = 0; m < 4; m++)
					{
						pSCB2EnData[m]= (byte)((int)(InPutData[4+m]));
					}
				
				errCode = Bytetoint (pSCB2EnData);
				throw new NullPointerException("SCB2ECBEncryptStd error code is:"+errCode);	
				}
			}catch(NullPointerException e){
				System.err.println(e);
				pSCB2EnData = null;
			}
				
			return pSCB2EnData;
	}
	
	
	/**打包SCB2 ECB模式解密请求
	 * @param  nKeyLen 密钥的长度
	 * @param  nKeyNumber 密钥的编号
	 * @param  pInData  数据
	 * @param  nInDataLen 数据长度
	 * @param  pKeySCB2  SCB2密钥
	 * @return  返回数据包
	 */
	
	static byte [] Pkg_Data_SCB2ECBDecryptStd (int nKeyLen,int nKeyNumber, byte [] pInData, int nInDataLen,byte [] pKeySCB2) {
		// Same layout and size rules as the ECB encrypt request; bytes 2-3 of the command word are
		// 59 12 instead of 59 11.
		byte [] pOutData = new byte [(pInData.length+20+nKeyLen)];
		byte [] log  ; 
		byte [] log0 = new byte [4];	
		byte [] log1 = {0x59,0x12};  
		byte [] datalen;
		byte [] KeyNum;
		byte [] KeyLen;
		
		byte [] InDataLen;
		
		log0[2] = log1[0];
		log0[3] = log1[1];
		log = log0;
		datalen = inttoByteArray(12+pInData.length+nKeyLen);
		KeyNum = inttoByteArray(nKeyNumber);
		KeyLen = inttoByteArray(nKeyLen);
		
		
		InDataLen = inttoByteArray(nInDataLen);
		
		System.arraycopy( log, 0, pOutData, 4-log.length,   log.length );
		System.arraycopy( datalen, 0, pOutData, 8-datalen.length,   datalen.length );
		System.arraycopy( KeyNum, 0, pOutData,  12-KeyNum.length,  KeyNum.length );
		System.arraycopy( KeyLen, 0, pOutData,  16-KeyLen.length,  KeyLen.length );
		System.arraycopy( pKeySCB2, 0, pOutData,  16,  pKeySCB2.length );
		
	    System.arraycopy( InDataLen, 0, pOutData,   20+pKeySCB2.length-InDataLen.length, InDataLen.length );
		System.arraycopy( pInData, 0, pOutData, 20+pKeySCB2.length,  pInData.length );
		return pOutData;
	}
	
	/**
	 * 此函数根据接收到的数据包通过分析判断是否是正常的返回数据包
	 * 并提取出其中的真实数据，接着根据功能号的不同返回不同类型的数据包
	 * @param InPutData 输入数据包
	 * @return  返回SCB2ECBDecryptStd解密后的字节组 
	 */
	static byte[] UnPkg_Data_SCB2ECBDecryptStd(byte[] InPutData){
		
			// Parses the reply to a Pkg_Data_SCB2ECBDecryptStd packet; UnPkg_Data routes reply
			// code 0x17 here.
			byte [] pSCB2EnData = null;		
			int errCode = 0;
			try{
			// Same response rule as UnPkg_Data_GenerateTrueRandData: the payload after byte 12, or
			// null once the error code in bytes 4-7 is printed.
			if (InPutData.length >12){
				pSCB2EnData = new byte[(InPutData.length-12)];
				for (int i = 12; i < InPutData.length; i++)
					{
						pSCB2EnData[i-12] = (byte)((int)InPutData[i]);
					}
				
			}else{
				pSCB2EnData = new byte[4];
				for (int m = 0; m < 4; m++)
					{
						pSCB2EnData[m]= (byte)((int)(InPutData[4+m]));
					}
				
				errCode = Bytetoint (pSCB2EnData);
				throw new NullPointerException("SCB2ECBDecryptStd error code is:"+errCode);	
				}
			}catch(NullPointerException e){
				System.err.println(e);
				pSCB2EnData = null;
			}
				
			return pSCB2EnData;
	}
	
	
	/**打包SCB2 CBC模式加密请求
	 * @param  nKeyLen 密钥的长度
	 * @param  nKeyNumber 密钥的编号
	 * @param  pInData 数据
	 * @param  nInDataLen 数据长度
	 * @param  pKeySCB2 SCB2密钥
	 * @param  nIVLen 加密矢量的长度
	 * @param  IV 加密矢量
	 * @return 返回数据包
	 */
	static byte [] Pkg_Data_SCB2CBCEncryptStd (int nKeyLen,int nKeyNumber,byte [] pInData, int nInDataLen, byte [] pKeySCB2,int nIVLen,byte [] IV) {
		// Layout: header, key number, key length, key, IV length, IV, data length, data; the total
		// is 24 plus the key, IV and data lengths.
		byte [] pOutData = new byte [(pInData.length+24+pKeySCB2.length+IV.length)];
		
		byte [] log  ; 
		byte [] log0 = new byte [4];	
		byte [] log1 = {0x59,0x13};
		byte [] datalen;
		byte [] KeyNum;
		byte [] KeyLen;
		
		byte [] InDataLen;
		byte [] IVLen;
		
		log0[2] = log1[0];
		log0[3] = log1[1];
		log = log0;
		// The length field mixes nKeyLen with IV.length, so nKeyLen must equal pKeySCB2.length to
		// give total minus 8. A 16-byte key, 16-byte IV and 32 bytes of data give 16 + 32 + 16 +
		// 16 = 80 in an 88-byte packet.
		datalen = inttoByteArray(16+pInData.length+nKeyLen+IV.length);
		KeyNum = inttoByteArray(nKeyNumber);
		KeyLen = inttoByteArray(nKeyLen);
		IVLen = inttoByteArray(nIVLen);
		
		InDataLen = inttoByteArray(nInDataLen);
		
		System.arraycopy( log, 0, pOutData, 4-log.length,   log.length );
		System.arraycopy( datalen, 0, pOutData, 8-datalen.length,   datalen.length );
		System.arraycopy( KeyNum, 0, pOutData,  12-KeyNum.length,  KeyNum.length );
		System.arraycopy( KeyLen, 0, pOutData,  16-KeyLen.length,  KeyLen.length );
		System.arraycopy( pKeySCB2, 0, pOutData,  16,  pKeySCB2.length );
		
		// The IV-length slot holds nIVLen as given, but the IV copy and every later offset use
		// IV.length.
		System.arraycopy( IVLen, 0, pOutData,   20+pKeySCB2.length-IVLen.length,   IVLen.length );
		System.arraycopy( IV, 0, pOutData,   20+pKeySCB2.length, IV.length );
		// With the example sizes: IV length at 32-35, IV at 36-51, data length at 52-55, data at
		// 56.
		System.arraycopy( InDataLen, 0, pOutData,   24+pKeySCB2.length+IV.length-InDataLen.length,   InDataLen.length );
		System.arraycopy( pInData, 0, pOutData,  24+pKeySCB2.length+IV.length,  pInData.length );
		return pOutData;
	}
	
	/**
	 * 此函数根据接收到的数据包通过分析判断是否是正常的返回数据包
	 * 并提取出其中的真实数据，接着根据功能号的不同返回不同类型的数据包
	 * @param InPutData 输入数据包
	 * @return 返回SCB2CBCEncryptStd加密后的字节组
	 */
	static byte[] UnPkg_Data_SCB2CBCEncryptStd(byte[] InPutData){
		
			// Parses the reply to a Pkg_Data_SCB2CBCEncryptStd packet; UnPkg_Data routes reply
			// code 0x19 here.
			byte [] pSCB2EnData = null;		
			int errCode = 0;
			try{
			// Same response rule as UnPkg_Data_GenerateTrueRandData: the payload after byte 12, or
			// null once the error code in bytes 4-7 is printed.
			if (InPutData.length >12){
				pSCB2EnData = new byte[(InPutData.length-12)];
				for (int i = 12; i < InPutData.length; i++)
					{
						pSCB2EnData[i-12] = (byte)((int)InPutData[i]);
					}
				
			}else{
				pSCB2EnData = new byte[4];
				for (int m = 0; m < 4; m++)
					{
						pSCB2EnData[m]= (byte)((int)(InPutData[4+m]));
					}
				
				errCode = Bytetoint (pSCB2EnData);
				throw new NullPointerException("SCB2CBCEncryptStd error code is:"+errCode);	
				}
			}catch(NullPointerException e){
				System.err.println(e);
				pSCB2EnData = null;
			}
				
			return pSCB2EnData;
	}
	
	/**打包SCB2 CBC模式解密请求
	 * @param  nKeyLen 密钥的长度
	 * @param  nKeyNumber 密钥的编号
	 * @param  pInData  数据
	 * @param  nInDataLen 数据长度
	 * @param  pKeySCB2   SCB2密钥
	 * @param  nIVLen 加密矢量的长度
	 * @param  IV 加密矢量
	 * @return  返回数据包
	 */
	
	static byte [] Pkg_Data_SCB2CBCDecryptStd (int nKeyLen,int nKeyNumber, byte [] pInData, int nInDataLen,byte [] pKeySCB2,int nIVLen,byte [] IV) {
		// Same layout and size rules as the SCB2 CBC encrypt request; bytes 2-3 of the command
		// word are 59 14.
		byte [] pOutData = new byte [(pInData.length+24+pKeySCB2.length+IV.length)];
		
		byte [] log  ; 
		byte [] log0 = new byte [4];	
		byte [] log1 = {0x59,0x14};  
		byte [] datalen;
		byte [] KeyNum;
		byte [] KeyLen;
		
		byte [] InDataLen;
		byte [] IVLen;
		
		log0[2] = log1[0];
		log0[3] = log1[1];
		log = log0;
		datalen = inttoByteArray(16+pInData.length+nKeyLen+IV.length);
		KeyNum = inttoByteArray(nKeyNumber);
		KeyLen = inttoByteArray(nKeyLen);
		IVLen = inttoByteArray(nIVLen);
		
		InDataLen = inttoByteArray(nInDataLen);
		
		
		System.arraycopy( log, 0, pOutData, 4-log.length,   log.length );
		System.arraycopy( datalen, 0, pOutData, 8-datalen.length,   datalen.length );
		System.arraycopy( KeyNum, 0, pOutData,  12-KeyNum.length,  KeyNum.length );
		System.arraycopy( KeyLen, 0, pOutData,  16-KeyLen.length,  KeyLen.length );
		System.arraycopy( pKeySCB2, 0, pOutData,  16,  pKeySCB2.length );
		
		System.arraycopy( IVLen, 0, pOutData,   20+pKeySCB2.length-IVLen.length,   IVLen.length );
		System.arraycopy( IV, 0, pOutData,   20+pKeySCB2.length, IV.length );
		System.arraycopy( InDataLen, 0, pOutData,   24+pKeySCB2.length+IV.length-InDataLen.length,   InDataLen.length );
		System.arraycopy( pInData, 0, pOutData,  24+pKeySCB2.length+IV.length,  pInData.length );
		return pOutData;
	}
	
	/**
	 * 此函数根据接收到的数据包通过分析判断是否是正常的返回数据包
	 * 并提取出其中的真实数据，接着根据功能号的不同返回不同类型的数据包
	 * @param InPutData 输入数据包
	 * @return 返回SCB2CBCDecryptStd解密后的字节组
	 */
	static byte[] UnPkg_Data_SCB2CBCDecryptStd(byte[] InPutData){
		
			// Parses the reply to a Pkg_Data_SCB2CBCDecryptStd packet; UnPkg_Data routes reply
			// code 0x1B here.
			byte [] pSCB2EnData = null;		
			int errCode = 0;
			try{
			// Same response rule as UnPkg_Data_GenerateTrueRandData: the payload after byte 12, or
			// null once the error code in bytes 4-7 is printed.
			if (InPutData.length >12){
				pSCB2EnData = new byte[(InPutData.length-12)];
				for (int i = 12; i < InPutData.length; i++)
					{
						pSCB2EnData[i-12] = (byte)((int)InPutData[i]);
					}
				
			}else{
				pSCB2EnData = new byte[4];
				for (int m = 0; m < 4; m++)
					{
						pSCB2EnData[m]= (byte)((int)(InPutData[4+m]));
					}
				
				errCode = Bytetoint (pSCB2EnData);
				throw new NullPointerException("SCB2CBCDecryptStd error code is:"+errCode);	
				}
			}catch(NullPointerException e){
				System.err.println(e);
				pSCB2EnData = null;
			}
				
			return pSCB2EnData;
	}
	
	/**打包DES加密请求
	 * @param  nKeyLen 密钥的长度
	 * @param  nKeyNumber 密钥的编号
	 * @param  pInData 数据
	 * @param  nInDataLen 数据长度
	 * @param  pKeyDES DES密钥
	 * @return 返回数据包
	 */
	
	static byte [] Pkg_Data_DESEncryptStd (int nKeyLen,int nKeyNumber, byte [] pInData, int nInDataLen,byte [] pKeyDES) {
		// Same layout as the SCB2 ECB packer: key number, key length, key, data length, data, with
		// nKeyLen equal to pKeyDES.length.
		byte [] pOutData = new byte [(pInData.length+20+nKeyLen)];
		byte [] log  ; 
		byte [] datalen;
		byte [] KeyNum;
		byte [] KeyLen;
		
		byte [] InDataLen;
		
		// 33280 is 0x8200, so the command word is 00 00 82 00.
		log = inttoByteArray(33280);
		datalen = inttoByteArray(12+pInData.length+nKeyLen);
		KeyNum = inttoByteArray(nKeyNumber);
		KeyLen = inttoByteArray(nKeyLen);
		
		
		InDataLen = inttoByteArray(nInDataLen);
		
		System.arraycopy( log, 0, pOutData, 4-log.length,   log.length );
		System.arraycopy( datalen, 0, pOutData, 8-datalen.length,   datalen.length );
		System.arraycopy( KeyNum, 0, pOutData,  12-KeyNum.length,  KeyNum.length );
		System.arraycopy( KeyLen, 0, pOutData,  16-KeyLen.length,  KeyLen.length );
		System.arraycopy( pKeyDES, 0, pOutData,  16,  pKeyDES.length );
		
	    System.arraycopy( InDataLen, 0, pOutData,   20+pKeyDES.length-InDataLen.length, InDataLen.length );
		System.arraycopy( pInData, 0, pOutData, 20+pKeyDES.length,  pInData.length );
		return pOutData;
	}
	
	/**
	 * 此函数根据接收到的数据包通过分析判断是否是正常的返回数据包
	 * 并提取出其中的真实数据，接着根据功能号的不同返回不同类型的数据包
	 * @param InPutData 输入数据包
	 * @return 返回DESEncryptStd加密后的字节组
	 */
	static byte[] UnPkg_Data_DESEncryptStd(byte[] InPutData){
		
			// Parses the reply to a Pkg_Data_DESEncryptStd packet; UnPkg_Data routes reply code
			// 0x1D here.
			byte [] pDESEnData = null;		
			int errCode = 0;
			try{
			// Same response rule as UnPkg_Data_GenerateTrueRandData: the payload after byte 12, or
			// null once the error code in bytes 4-7 is printed.
			if (InPutData.length >12){
				pDESEnData = new byte[(InPutData.length-12)];
				for (int i = 12; i < InPutData.length; i++)
					{
						pDESEnData[i-12] = (byte)((int)InPutData[i]);
					}
				
			}else{
				pDESEnData = new byte[4];
				for (int m = 0; m < 4; m++)
					{
						pDESEnData[m]= (byte)((int)(InPutData[4+m]));
					}
				
				errCode = Bytetoint (pDESEnData);
				throw new NullPointerException("DESEncryptStd error code is:"+errCode);	
				}
			}catch(NullPointerException e){
				System.err.println(e);
				pDESEnData = null;
			}
				
			return pDESEnData;
	}
	
	/**打包DES解密请求
	 * @param  nKeyLen 密钥的长度
	 * @param  nKeyNumber 密钥的编号
	 * @param  pInData 数据
	 * @param  nInDataLen 数据长度
	 * @param  pKeyDES DES密钥
	 * @return 返回数据包
	 */
	static byte [] Pkg_Data_DESDecryptStd (int nKeyLen,int nKeyNumber, byte [] pInData, int nInDataLen,byte [] pKeyDES) {
		// Same layout as Pkg_Data_DESEncryptStd; the command word is built from the byte pair 83
		// 00 at positions 2-3, equal to inttoByteArray(0x8300).
		byte [] pOutData = new byte [(pInData.length+20+nKeyLen)];
		byte [] log  ; 
		byte [] log0 = new byte [4];	
		byte [] log1 = {(byte)0x83,0x00};  
		byte [] datalen;
		byte [] KeyNum;
		byte [] KeyLen;
		
		byte [] InDataLen;
		
		log0[2] = log1[0];
		log0[3] = log1[1];
		log = log0;
		datalen = inttoByteArray(12+pInData.length+nKeyLen);
		KeyNum = inttoByteArray(nKeyNumber);
		KeyLen = inttoByteArray(nKeyLen);
	
		
		InDataLen = inttoByteArray(nInDataLen);
		
		
		System.arraycopy( log, 0, pOutData, 4-log.length,   log.length );
		System.arraycopy( datalen, 0, pOutData, 8-datalen.length,   datalen.length );
		System.arraycopy( KeyNum, 0, pOutData,  12-KeyNum.length,  KeyNum.length );
		System.arraycopy( KeyLen, 0, pOutData,  16-KeyLen.length,  KeyLen.length );
		System.arraycopy( pKeyDES, 0, pOutData,  16,  pKeyDES.length );
		
	    System.arraycopy( InDataLen, 0, pOutData,   20+pKeyDES.length-InDataLen.length, InDataLen.length );
		System.arraycopy( pInData, 0, pOutData, 20+pKeyDES.length,  pInData.length );
		return pOutData;
	}
	
	/**
	 * 此函数根据接收到的数据包通过分析判断是否是正常的返回数据包
	 * 并提取出其中的真实数据，接着根据功能号的不同返回不同类型的数据包
	 * @param InPutData 输入数据包
	 * @return 返回DESDecryptStd解密后的字节组
	 */
	static byte[] UnPkg_Data_DESDecryptStd(byte[] InPutData){
		
			// Parses the reply to a Pkg_Data_DESDecryptStd packet; UnPkg_Data routes reply code
			// 0x1F here.
			byte [] pDESEnData = null;		
			int errCode = 0;
			try{
			// Same response rule as UnPkg_Data_GenerateTrueRandData: the payload after byte 12, or
			// null once the error code in bytes 4-7 is printed.
			if (InPutData.length >12){
				pDESEnData = new byte[(InPutData.length-12)];
				for (int i = 12; i < InPutData.length; i++)
					{
						pDESEnData[i-12] = (byte)((int)InPutData[i]);
					}
				
			}else{
				pDESEnData = new byte[4];
				for (int m = 0; m < 4; m++)
					{
						pDESEnData[m]= (byte)((int)(InPutData[4+m]));
					}
				
				errCode = Bytetoint (pDESEnData);
				throw new NullPointerException("DESDecryptStd error code is:"+errCode);	
				}
			}catch(NullPointerException e){
				System.err.println(e);
				pDESEnData = null;
			}
				
			return pDESEnData;
	}
	
	
	/**打包AES加密请求
	 * @param  nKeyLen 密钥的长度
	 * @param  nKeyNumber 密钥的编号
	 * @param  pInData 数据
	 * @param  nInDataLen 数据长度
	 * @param  pKeyAES AES密钥
	 * @return 返回数据包
	 */
	static byte [] Pkg_Data_AESEncryptStd (int nKeyLen,int nKeyNumber, byte [] pInData, int nInDataLen,byte [] pKeyAES) {
		// Same layout and size rules as the DES ECB request, with the AES key in the key slot.
		byte [] pOutData = new byte [(pInData.length+20+nKeyLen)];
		byte [] log  ; 
		byte [] datalen;
		byte [] KeyNum;
		byte [] KeyLen;
		
		byte [] InDataLen;
		
		
		// 34816 is 0x8800, written as 00 00 88 00.
		log = inttoByteArray(34816);
		datalen = inttoByteArray(12+pInData.length+nKeyLen);
		KeyNum = inttoByteArray(nKeyNumber);
		KeyLen = inttoByteArray(nKeyLen);
		
		InDataLen = inttoByteArray(nInDataLen);
		
		System.arraycopy( log, 0, pOutData, 4-log.length,   log.length );
		System.arraycopy( datalen, 0, pOutData, 8-datalen.length,   datalen.length );
		System.arraycopy( KeyNum, 0, pOutData,  12-KeyNum.length,  KeyNum.length );
		System.arraycopy( KeyLen, 0, pOutData,  16-KeyLen.length,  KeyLen.length );
		System.arraycopy( pKeyAES, 0, pOutData,  16,  pKeyAES.length );
		
	    System.arraycopy( InDataLen, 0, pOutData,   20+pKeyAES.length-InDataLen.length, InDataLen.length );
		System.arraycopy( pInData, 0, pOutData, 20+pKeyAES.length,  pInData.length );
		return pOutData;
	}
	
	/**
	 * 此函数根据接收到的数据包通过分析判断是否是正常的返回数据包
	 * 并提取出其中的真实数据，接着根据功能号的不同返回不同类型的数据包
	 * @param InPutData 输入数据包
	 * @return 返回AESEncryptStd加密后的字节组
	 */
	static byte[] UnPkg_Data_AESEncryptStd(byte[] InPutData){
		
			// Parses the reply to a Pkg_Data_AESEncryptStd packet; UnPkg_Data routes reply code
			// 0x21 here.
			byte [] pDESEnData = null;		
			int errCode = 0;
			try{
			// Same response rule as UnPkg_Data_GenerateTrueRandData: the payload after byte 12, or
			// null once the error code in bytes 4-7 is printed.
			if (InPutData.length >12){
				pDESEnData = new byte[(InPutData.length-12)];
				for (int i = 12; i < InPutData.length; i++)
					{
						pDESEnData[i-12] = (byte)((int)InPutData[i]);
					}
				
			}else{
				pDESEnData = new byte[4];
				for (int m = 0; m < 4; m++)
					{
						pDESEnData[m]= (byte)((int)(InPutData[4+m]));
					}
				
				errCode = Bytetoint (pDESEnData);
				throw new NullPointerException("AESEncryptStd error code is:"+errCode);	
				}
			}catch(NullPointerException e){
				System.err.println(e);
				pDESEnData = null;
			}
				
			return pDESEnData;
	}
	
	/**打包AES解密请求
	 * @param  nKeyLen 密钥的长度
	 * @param  nKeyNumber 密钥的编号
	 * @param  pInData 数据
	 * @param  nInDataLen 数据长度
	 * @param  pKeyAES AES密钥
	 * @return 返回数据包
	 */
	static byte [] Pkg_Data_AESDecryptStd (int nKeyLen,int nKeyNumber, byte [] pInData, int nInDataLen,byte [] pKeyAES) {
		// Same layout as the AES ECB encrypt request; only the command word differs.
		byte [] pOutData = new byte [(pInData.length+20+nKeyLen)];
		byte [] log  ; 
		byte [] datalen;
		byte [] KeyNum;
		byte [] KeyLen;
		
		byte [] InDataLen;
		
		// 35072 is 0x8900, written as 00 00 89 00.
		log = inttoByteArray(35072);
		datalen = inttoByteArray(12+pInData.length+nKeyLen);
		KeyNum = inttoByteArray(nKeyNumber);
		KeyLen = inttoByteArray(nKeyLen);
	
		
		InDataLen = inttoByteArray(nInDataLen);
		
		
		System.arraycopy( log, 0, pOutData, 4-log.length,   log.length );
		System.arraycopy( datalen, 0, pOutData, 8-datalen.length,   datalen.length );
		System.arraycopy( KeyNum, 0, pOutData,  12-KeyNum.length,  KeyNum.length );
		System.arraycopy( KeyLen, 0, pOutData,  16-KeyLen.length,  KeyLen.length );
		System.arraycopy( pKeyAES, 0, pOutData,  16,  pKeyAES.length );
		
	    System.arraycopy( InDataLen, 0, pOutData,   20+pKeyAES.length-InDataLen.length, InDataLen.length );
		System.arraycopy( pInData, 0, pOutData, 20+pKeyAES.length,  pInData.length );
		return pOutData;
	}
	
	/**
	 * 此函数根据接收到的数据包通过分析判断是否是正常的返回数据包
	 * 并提取出其中的真实数据，接着根据功能号的不同返回不同类型的数据包
	 * @param InPutData 输入数据包
	 * @return 返回AESDecryptStd解密后的字节组
	 */
	static byte[] UnPkg_Data_AESDecryptStd(byte[] InPutData){
		
			// Parses the reply to a Pkg_Data_AESDecryptStd packet; UnPkg_Data routes reply code
			// 0x23 here.
			byte [] pDESEnData = null;		
			int errCode = 0;
			try{
			// Same response rule as UnPkg_Data_GenerateTrueRandData: the payload after byte 12, or
			// null once the error code in bytes 4-7 is printed.
			if (InPutData.length >12){
				pDESEnData = new byte[(InPutData.length-12)];
				for (int i = 12; i < InPutData.length; i++)
					{
						pDESEnData[i-12] = (byte)((int)InPutData[i]);
					}
				
			}else{
				pDESEnData = new byte[4];
				for (int m = 0; m < 4; m++)
					{
						pDESEnData[m]= (byte)((int)(InPutData[4+m]));
					}
				
				errCode = Bytetoint (pDESEnData);
				throw new NullPointerException("AESDecryptStd error code is:"+errCode);	
				}
			}catch(NullPointerException e){
				System.err.println(e);
				pDESEnData = null;
			}
				
			return pDESEnData;
	}
	
	
	/**打包DESede加密请求
	 * @param  nKeyLen 密钥的长度
	 * @param  nKeyNumber 密钥的编号
	 * @param  pInData 数据
	 * @param  nInDataLen 数据长度
	 * @param  pKeyDESede DESEDE密钥
	 * @return 返回数据包
	 */
	static byte [] Pkg_Data_DESedeEncryptStd (int nKeyLen,int nKeyNumber, byte [] pInData, int nInDataLen,byte [] pKeyDESede) {
		// Same layout and size rules as the DES ECB request; the key slot holds whatever length
		// pKeyDESede has, and nKeyLen must match it.
		byte [] pOutData = new byte [(pInData.length+20+nKeyLen)];
		byte [] log  ; 
		byte [] datalen;
		byte [] KeyNum;
		byte [] KeyLen;
		
		byte [] InDataLen;
		
		// 33792 is 0x8400, written as 00 00 84 00.
		log = inttoByteArray(33792);
		datalen = inttoByteArray(12+pInData.length+nKeyLen);
		KeyNum = inttoByteArray(nKeyNumber);
		KeyLen = inttoByteArray(nKeyLen);
		
		
		InDataLen = inttoByteArray(nInDataLen);
		
		System.arraycopy( log, 0, pOutData, 4-log.length,   log.length );
		System.arraycopy( datalen, 0, pOutData, 8-datalen.length,   datalen.length );
		System.arraycopy( KeyNum, 0, pOutData,  12-KeyNum.length,  KeyNum.length );
		System.arraycopy( KeyLen, 0, pOutData,  16-KeyLen.length,  KeyLen.length );
		System.arraycopy( pKeyDESede, 0, pOutData,  16,  pKeyDESede.length );
		
	    System.arraycopy( InDataLen, 0, pOutData,   20+pKeyDESede.length-InDataLen.length, InDataLen.length );
		System.arraycopy( pInData, 0, pOutData, 20+pKeyDESede.length,  pInData.length );
		return pOutData;
	}
	
	/**
	 * 此函数根据接收到的数据包通过分析判断是否是正常的返回数据包
	 * 并提取出其中的真实数据，接着根据功能号的不同返回不同类型的数据包
	 * @param InPutData 输入数据包
	 * @return 返回DESedeEncryptStd加密后的字节组
	 */
	static byte[] UnPkg_Data_DESedeEncryptStd(byte[] InPutData){
		
			// Parses the reply to a Pkg_Data_DESedeEncryptStd packet; UnPkg_Data routes reply code
			// 0x25 here.
			byte [] pDESedeEnData = null;		
			int errCode = 0;
			try{
			// Same response rule as UnPkg_Data_GenerateTrueRandData: the payload after byte 12, or
			// null once the error code in bytes 4-7 is printed.
			if (InPutData.length >12){
				pDESedeEnData = new byte[(InPutData.length-12)];
				for (int i = 12; i < InPutData.length; i++)
					{
						pDESedeEnData[i-12] = (byte)((int)InPutData[i]);
					}
				
			}else{
				pDESedeEnData = new byte[4];
				for (int m = 0; m < 4; m++)
					{
						pDESedeEnData[m]= (byte)((int)(InPutData[4+m]));
					}
				
				errCode = Bytetoint (pDESedeEnData);
				throw new NullPointerException("AESDecryptStd error code is:"+errCode);	
				}
			}catch(NullPointerException e){
				System.err.println(e);
				pDESedeEnData = null;
			}
				
			return pDESedeEnData;
	}
	
	
	/**打包DESede解密请求
	 * @param  nKeyLen 密钥的长度
	 * @param  nKeyNumber 密钥的编号
	 * @param  pInData 数据
	 * @param  nInDataLen 数据长度
	 * @param  pKeyDESede DESEDE密钥
	 * @return 返回数据包
	 */
	
	static byte [] Pkg_Data_DESedeDecryptStd (int nKeyLen,int nKeyNumber, byte [] pInData, int nInDataLen,byte [] pKeyDESede) {
		// Same layout as the DESede ECB encrypt request; only the command word differs.
		byte [] pOutData = new byte [(pInData.length+20+nKeyLen)];
		byte [] log  ; 
		byte [] datalen;
		byte [] KeyNum;
		byte [] KeyLen;
		
		byte [] InDataLen;
		
		// 34048 is 0x8500, written as 00 00 85 00.
		log = inttoByteArray(34048);
		datalen = inttoByteArray(12+pInData.length+nKeyLen);
		KeyNum = inttoByteArray(nKeyNumber);
		KeyLen = inttoByteArray(nKeyLen);
	
		
		InDataLen = inttoByteArray(nInDataLen);
		
		
		System.arraycopy( log, 0, pOutData, 4-log.length,   log.length );
		System.arraycopy( datalen, 0, pOutData, 8-datalen.length,   datalen.length );
		System.arraycopy( KeyNum, 0, pOutData,  12-KeyNum.length,  KeyNum.length );
		System.arraycopy( KeyLen, 0, pOutData,  16-KeyLen.length,  KeyLen.length );
		System.arraycopy( pKeyDESede, 0, pOutData,  16,  pKeyDESede.length );
		
	    System.arraycopy( InDataLen, 0, pOutData,   20+pKeyDESede.length-InDataLen.length, InDataLen.length );
		System.arraycopy( pInData, 0, pOutData, 20+pKeyDESede.length,  pInData.length );
		return pOutData;
	}
	
	/**
	 * 此函数根据接收到的数据包通过分析判断是否是正常的返回数据包
	 * 并提取出其中的真实数据，接着根据功能号的不同返回不同类型的数据包
	 * @param InPutData 输入数据包
	 * @return 返回DESedeDecryptStd解密后的字节组
	 */
	static byte[] UnPkg_Data_DESedeDecryptStd(byte[] InPutData){
		
			// Parses the reply to a Pkg_Data_DESedeDecryptStd packet; UnPkg_Data routes reply code
			// 0x27 here.
			byte [] pDESedeEnData = null;		
			int errCode = 0;
			try{
			// Same response rule as UnPkg_Data_GenerateTrueRandData: the payload after byte 12, or
			// null once the error code in bytes 4-7 is printed.
			if (InPutData.length >12){
				pDESedeEnData = new byte[(InPutData.length-12)];
				for (int i = 12; i < InPutData.length; i++)
					{
						pDESedeEnData[i-12] = (byte)((int)InPutData[i]);
					}
				
			}else{
				pDESedeEnData = new byte[4];
				for (int m = 0; m < 4; m++)
					{
						pDESedeEnData[m]= (byte)((int)(InPutData[4+m]));
					}
				
				errCode = Bytetoint (pDESedeEnData);
				throw new NullPointerException("DESedeDecryptStd error code is:"+errCode);	
				}
			}catch(NullPointerException e){
				System.err.println(e);
				pDESedeEnData = null;
			}
				
			return pDESedeEnData;
	}
	
	
	
	/**打包SSF33 CBC模式加密请求，数据包中依次为IV、密钥、数据长度和数据
	 * @param  nKeyLen 密钥的长度
	 * @param  nKeyNumber 密钥的编号
	 * @param  pInData  数据
	 * @param  nInDataLen 数据长度
	 * @param  pKeySSF33  SSF33密钥
	 * @param  nIVLen 加密矢量的长度
	 * @param  IV 加密矢量
	 * @return  返回数据包
	 */
	
	static byte [] Pkg_Data_SSF33CBCEncryptStd (int nKeyLen,int nKeyNumber, byte [] pInData, int nInDataLen,byte [] pKeySSF33,int nIVLen,byte [] IV) {
		// Fixed offsets: IV at 8-23, key at 24-39, data length at 40-43, data from 44. The size in
		// + 12 + key + IV equals in + 44 only for a 16-byte IV and a 16-byte key, and the packet
		// carries no key-number or length fields for key and IV.
		byte [] pOutData = new byte [(pInData.length+12+pKeySSF33.length+IV.length)];
		
		byte [] log  ; 
		byte [] datalen;
		byte [] KeyNum;
		byte [] KeyLen;
		
		byte [] InDataLen;
		byte [] IVLen;
		
		// 22544 is 0x5810, written as 00 00 58 10.
		log = inttoByteArray(22544);
		// Total minus 8: a 16-byte key and IV with 32 bytes of data give 4 + 32 + 16 + 16 = 68 in
		// a 76-byte packet.
		datalen = inttoByteArray(4+pInData.length+nKeyLen+IV.length);
		KeyNum = inttoByteArray(nKeyNumber);
		KeyLen = inttoByteArray(nKeyLen);
		IVLen = inttoByteArray(nIVLen);
		
		InDataLen = inttoByteArray(nInDataLen);
		
		System.arraycopy( log, 0, pOutData, 4-log.length,   log.length );
		System.arraycopy( datalen, 0, pOutData, 8-datalen.length,   datalen.length );
		
		System.arraycopy( IV, 0, pOutData,   8,   IV.length );
		System.arraycopy( pKeySSF33, 0, pOutData,   24, pKeySSF33.length );
		// Written at the slot start with no right-alignment; inttoByteArray returns 4 bytes, so it
		// fills 40-43 exactly.
		System.arraycopy( InDataLen, 0, pOutData,   40,   InDataLen.length );
		System.arraycopy( pInData, 0, pOutData,  44,  pInData.length );
		return pOutData;
	}
	
	/**
	 * 此函数根据接收到的数据包通过分析判断是否是正常的返回数据包
	 * 并提取出其中的真实数据，接着根据功能号的不同返回不同类型的数据包
	 * @param InPutData 输入数据包
	 * @return 返回SSF33CBCEncryptStd加密后的字节组
	 */
	static byte[] UnPkg_Data_SSF33CBCEncryptStd(byte[] InPutData){
		
			// Parses the reply to a Pkg_Data_SSF33CBCEncryptStd packet; UnPkg_Data routes reply
			// code 0x29 here.
			byte [] pSSF33EnData = null;		
			int errCode = 0;
			try{
			// Same response rule as UnPkg_Data_GenerateTrueRandData: the payload after byte 12, or
			// null once the error code in bytes 4-7 is printed.
			if (InPutData.length >12){
				pSSF33EnData = new byte[(InPutData.length-12)];
				for (int i = 12; i < InPutData.length; i++)
					{
						pSSF33EnData[i-12] = (byte)((int)InPutData[i]);
					}
				
			}else{
				pSSF33EnData = new byte[4];
				for (int m = 0; m < 4; m++)
					{
						pSSF33EnData[m]= (byte)((int)(InPutData[4+m]));
					}
				
				errCode = Bytetoint (pSSF33EnData);
				throw new NullPointerException("SSF33CBCEncryptStd error code is:"+errCode);	
				}
			}catch(NullPointerException e){
				System.err.println(e);
				pSSF33EnData = null;
			}
				
			return pSSF33EnData;
	}
	
	/**打包SSF33 CBC模式解密请求，数据包中依次为IV、密钥、数据长度和数据
	 * @param  nKeyLen   密钥的长度
	 * @param  nKeyNumber  密钥的编号
	 * @param  pInData  数据
	 * @param  nInDataLen 数据长度
	 * @param  pKeySSF33  SSF33密钥
	 * @param  nIVLen 加密矢量的长度
	 * @param  IV 加密矢量
	 * @return  返回数据包
	 */
	
	static byte [] Pkg_Data_SSF33CBCDecryptStd (int nKeyLen,int nKeyNumber, byte [] pInData, int nInDataLen,byte [] pKeySSF33,int nIVLen,byte [] IV) {
		// Same fixed layout as the SSF33 CBC encrypt request, so it needs a 16-byte IV and a
		// 16-byte key.
		byte [] pOutData = new byte [(pInData.length+12+pKeySSF33.length+IV.length)];
		
		byte [] log  ; 
		byte [] datalen;
		byte [] KeyNum;
		byte [] KeyLen;
		
		byte [] InDataLen;
		byte [] IVLen;
		
		// 22800 is 0x5910, written as 00 00 59 10.
		log = inttoByteArray(22800);
		datalen = inttoByteArray(4+pInData.length+nKeyLen+IV.length);
		KeyNum = inttoByteArray(nKeyNumber);
		KeyLen = inttoByteArray(nKeyLen);
		IVLen = inttoByteArray(nIVLen);
		
		InDataLen = inttoByteArray(nInDataLen);
		
		
		System.arraycopy( log, 0, pOutData, 4-log.length,   log.length );
		System.arraycopy( datalen, 0, pOutData, 8-datalen.length,   datalen.length );
		
		System.arraycopy( IV, 0, pOutData,   8,    IV.length );
		System.arraycopy( pKeySSF33, 0, pOutData,   24, pKeySSF33.length );
		System.arraycopy( InDataLen, 0, pOutData,   40,   InDataLen.length );
		System.arraycopy( pInData, 0, pOutData,  44,  pInData.length );
		return pOutData;
	}
	
	/**
	 * 此函数根据接收到的数据包通过分析判断是否是正常的返回数据包
	 * 并提取出其中的真实数据，接着根据功能号的不同返回不同类型的数据包
	 * @param InPutData 输入数据包
	 * @return 返回SSF33CBCDecryptStd解密后的字节组
	 */
	static byte[] UnPkg_Data_SSF33CBCDecryptStd(byte[] InPutData){
		
			// Parses the reply to a Pkg_Data_SSF33CBCDecryptStd packet; UnPkg_Data routes reply
			// code 0x2b here.
			byte [] pSSF33EnData = null;		
			int errCode = 0;
			try{
			// Same response rule as UnPkg_Data_GenerateTrueRandData: the payload after byte 12, or
			// null once the error code in bytes 4-7 is printed.
			if (InPutData.length >12){
				pSSF33EnData = new byte[(InPutData.length-12)];
				for (int i = 12; i < InPutData.length; i++)
					{
						pSSF33EnData[i-12] = (byte)((int)InPutData[i]);
					}
				
			}else{
				pSSF33EnData = new byte[4];
				for (int m = 0; m < 4; m++)
					{
						pSSF33EnData[m]= (byte)((int)(InPutData[4+m]));
					}
				
				errCode = Bytetoint (pSSF33EnData);
				throw new NullPointerException("SSF33CBCDecryptStd error code is:"+errCode);	
				}
			}catch(NullPointerException e){
				System.err.println(e);
				pSSF33EnData = null;
			}
				
			return pSSF33EnData;
	}
	
	/**
	 * 打包AES CBC模式加密请求，数据包中依次为IV、密钥、数据长度和数据
	 * @param nKeyLen         密钥的长度
	 * @param nKeyNumber      密钥的编号
	 * @param pInData         数据
	 * @param nInDataLen      数据长度
	 * @param pKeyAES         AES密钥
	 * @param nIVLen          加密矢量的长度
	 * @param IV              加密矢量
	 * @return byte[]         返回数据包
	 */
	static byte [] Pkg_Data_AESCBCEncryptStd (int nKeyLen,int nKeyNumber, byte [] pInData, int nInDataLen,byte [] pKeyAES,int nIVLen,byte [] IV) {
		// Fixed offsets IV 8-23, key 24-39, data length 40-43, data from 44, which fit only a
		// 16-byte IV and a 16-byte key; e.g. 32 bytes of data give a 76-byte packet.
		byte [] pOutData = new byte [(pInData.length+12+pKeyAES.length+IV.length)];
		
		byte [] log  ; 
		byte [] datalen;
		byte [] KeyNum;
		byte [] KeyLen;
		
		byte [] InDataLen;
		byte [] IVLen;
		
		// 34832 is 0x8810, written as 00 00 88 10.
		log = inttoByteArray(34832);
		datalen = inttoByteArray(4+pInData.length+nKeyLen+IV.length);
		KeyNum = inttoByteArray(nKeyNumber);
		KeyLen = inttoByteArray(nKeyLen);
		IVLen = inttoByteArray(nIVLen);
		
		InDataLen = inttoByteArray(nInDataLen);
		
		System.arraycopy( log, 0, pOutData, 4-log.length,   log.length );
		System.arraycopy( datalen, 0, pOutData, 8-datalen.length,   datalen.length );
		
		System.arraycopy( IV, 0, pOutData,   8,   IV.length );
		System.arraycopy( pKeyAES, 0, pOutData,   24, pKeyAES.length );
		System.arraycopy( InDataLen, 0, pOutData,   40,   InDataLen.length );
		System.arraycopy( pInData, 0, pOutData,  44,  pInData.length );
		return pOutData;
	}
	
	/**
	 * 此函数根据接收到的数据包通过分析判断是否是正常的返回数据包
	 * 并提取出其中的真实数据，接着根据功能号的不同返回不同类型的数据包
	 * @param InPutData 输入数据包
	 * @return 返回AESCBCEncryptStd加密后的字节组
	 */
	static byte[] UnPkg_Data_AESCBCEncryptStd(byte[] InPutData){
		
			// Parses the reply to a Pkg_Data_AESCBCEncryptStd packet; UnPkg_Data routes reply code
			// 0x2d here.
			byte [] pAESEnData = null;		
			int errCode = 0;
			try{
			// Unlike the other cipher parsers, success needs more than 20 bytes and the payload
			// starts at 20, so reply bytes 12-19 are dropped; a 52-byte reply yields 32 bytes,
			// while a 13 to 20 byte reply is taken as an error and its bytes 4-7 reported.
			if (InPutData.length >20){
				pAESEnData = new byte[(InPutData.length-20)];
				for (int i = 20; i < InPutData.length; i++)
					{
						pAESEnData[i-20] = (byte)((int)InPutData[i]);
					}
				
			}else{
				pAESEnData = new byte[4];
				for (int m = 0; m < 4; m++)
					{
						pAESEnData[m]= (byte)((int)(InPutData[4+m]));
					}
				
				errCode = Bytetoint (pAESEnData);
				throw new NullPointerException("AESCBCEncryptStd error code is:"+errCode);	
				}
			}catch(NullPointerException e){
				System.err.println(e);
				pAESEnData = null;
			}
				
			return pAESEnData;
	}
	
	/**打包AES CBC模式解密请求，数据包中依次为IV、密钥、数据长度和数据
	 * @param  nKeyLen 密钥的长度
	 * @param  nKeyNumber 密钥的编号
	 * @param  pInData 数据
	 * @param  nInDataLen 数据长度
	 * @param  pKeyAES AES密钥
	 * @param  nIVLen 加密矢量的长度
	 * @param  IV 加密矢量
	 * @return 返回数据包
	 */
	static byte [] Pkg_Data_AESCBCDecryptStd (int nKeyLen,int nKeyNumber, byte [] pInData, int nInDataLen,byte [] pKeyAES,int nIVLen,byte [] IV) {
		// Same fixed layout as the AES CBC encrypt request, for a 16-byte IV and a 16-byte key.
		byte [] pOutData = new byte [(pInData.length+12+pKeyAES.length+IV.length)];
		
		byte [] log  ; 
		byte [] datalen;
		byte [] KeyNum;
		byte [] KeyLen;
		
		byte [] InDataLen;
		byte [] IVLen;
		
		// 35088 is 0x8910, written as 00 00 89 10.
		log = inttoByteArray(35088);
		datalen = inttoByteArray(4+pInData.length+nKeyLen+IV.length);
		KeyNum = inttoByteArray(nKeyNumber);
		KeyLen = inttoByteArray(nKeyLen);
		IVLen = inttoByteArray(nIVLen);
		
		InDataLen = inttoByteArray(nInDataLen);
		
		
		System.arraycopy( log, 0, pOutData, 4-log.length,   log.length );
		System.arraycopy( datalen, 0, pOutData, 8-datalen.length,   datalen.length );
		
		System.arraycopy( IV, 0, pOutData,   8,    IV.length );
		System.arraycopy( pKeyAES, 0, pOutData,   24, pKeyAES.length );
		System.arraycopy( InDataLen, 0, pOutData,   40,   InDataLen.length );
		System.arraycopy( pInData, 0, pOutData,  44,  pInData.length );
		return pOutData;
	}
	
	/**
	 * 此函数根据接收到的数据包通过分析判断是否是正常的返回数据包
	 * 并提取出其中的真实数据，接着根据功能号的不同返回不同类型的数据包
	 * @param InPutData 输入数据包
	 * @return 返回AESCBCDecryptStd解密后的字节组
	 */
	static byte[] UnPkg_Data_AESCBCDecryptStd(byte[] InPutData){
		
			// Parses the reply to a Pkg_Data_AESCBCDecryptStd packet; UnPkg_Data routes reply code
			// 0x2f here, and the same more-than-20-byte rule and offset 20 apply.
			byte [] pAESEnData = null;		
			int errCode = 0;
			try{
			if (InPutData.length >20){
				pAESEnData = new byte[(InPutData.length-20)];
				for (int i = 20; i < InPutData.length; i++)
					{
						pAESEnData[i-20] = (byte)((int)InPutData[i]);
					}
				
			}else{
				pAESEnData = new byte[4];
				for (int m = 0; m < 4; m++)
					{
						pAESEnData[m]= (byte)((int)(InPutData[4+m]));
					}
				
				errCode = Bytetoint (pAESEnData);
				throw new NullPointerException("AESCBCDecryptStd error code is:"+errCode);	
				}
			}catch(NullPointerException e){
				System.err.println(e);
				pAESEnData = null;
			}
				
			return pAESEnData;
	}
	
	
	/**打包DES CBC模式加密请求，数据包中依次为IV、密钥、数据长度和数据
	 * @param  nKeyLen 密钥的长度
	 * @param  nKeyNumber 密钥的编号
	 * @param  pInData 数据
	 * @param  nInDataLen 数据长度
	 * @param  pKeyDES  DES密钥
	 * @param  nIVLen 加密矢量的长度
	 * @param  IV 加密矢量
	 * @return 返回数据包
	 */
	static byte [] Pkg_Data_DESCBCEncryptStd (int nKeyLen,int nKeyNumber, byte [] pInData, int nInDataLen,byte [] pKeyDES,int nIVLen,byte [] IV) {
		// Fixed offsets sized for an 8-byte IV and an 8-byte key: IV 8-15, key 16-23, data length
		// 24-27, data from 28; the buffer in + 12 + key + IV equals in + 28 only for those sizes.
		byte [] pOutData = new byte [(pInData.length+12+pKeyDES.length+IV.length)];
		
		byte [] log  ; 
		byte [] datalen;
		byte [] KeyNum;
		byte [] KeyLen;
		
		byte [] InDataLen;
		byte [] IVLen;
		
		// 34320 is 0x8610, written as 00 00 86 10.
		log = inttoByteArray(34320);
		datalen = inttoByteArray(4+pInData.length+nKeyLen+IV.length);
		KeyNum = inttoByteArray(nKeyNumber);
		KeyLen = inttoByteArray(nKeyLen);
		IVLen = inttoByteArray(nIVLen);
		
		InDataLen = inttoByteArray(nInDataLen);
		
		System.arraycopy( log, 0, pOutData, 4-log.length,   log.length );
		System.arraycopy( datalen, 0, pOutData, 8-datalen.length,   datalen.length );
		
		System.arraycopy( IV, 0, pOutData,   8,   IV.length );
		System.arraycopy( pKeyDES, 0, pOutData,   16, pKeyDES.length );
		System.arraycopy( InDataLen, 0, pOutData,   24,   InDataLen.length );
		System.arraycopy( pInData, 0, pOutData,  28,  pInData.length );
		return pOutData;
	}
	
	/**
	 * 此函数根据接收到的数据包通过分析判断是否是正常的返回数据包
	 * 并提取出其中的真实数据，接着根据功能号的不同返回不同类型的数据包
	 * @param InPutData 输入数据包
	 * @return 返回DESCBCEncryptStd加密后的字节组
	 */
	static byte[] UnPkg_Data_DESCBCEncryptStd(byte[] InPutData){
		
			// Parses the reply to a Pkg_Data_DESCBCEncryptStd packet; UnPkg_Data routes reply code
			// 0x31 here.
			byte [] pDESEnData = null;		
			int errCode = 0;
			try{
			// Same response rule as UnPkg_Data_GenerateTrueRandData: the payload after byte 12, or
			// null once the error code in bytes 4-7 is printed.
			if (InPutData.length >12){
				pDESEnData = new byte[(InPutData.length-12)];
				for (int i = 12; i < InPutData.length; i++)
					{
						pDESEnData[i-12] = (byte)((int)InPutData[i]);
					}
				
			}else{
				pDESEnData = new byte[4];
				for (int m = 0; m < 4; m++)
					{
						pDESEnData[m]= (byte)((int)(InPutData[4+m]));
					}
				
				errCode = Bytetoint (pDESEnData);
				throw new NullPointerException("DESCBCEncryptStd error code is:"+errCode);	
				}
			}catch(NullPointerException e){
				System.err.println(e);
				pDESEnData = null;
			}
				
			return pDESEnData;
	}
	
	/**打包DES CBC模式解密请求，数据包中依次为IV、密钥、数据长度和数据
	 * @param  nKeyLen 密钥的长度
	 * @param  nKeyNumber 密钥的编号
	 * @param  pInData 数据
	 * @param  nInDataLen 数据长度
	 * @param  pKeyDES  DES密钥
	 * @param  nIVLen 加密矢量的长度
	 * @param  IV 加密矢量
	 * @return 返回数据包
	 */
	
	static byte [] Pkg_Data_DESCBCDecryptStd (int nKeyLen,int nKeyNumber, byte [] pInData, int nInDataLen,byte [] pKeyDES,int nIVLen,byte [] IV) {
		// Same fixed layout as the DES CBC encrypt request, for an 8-byte IV and an 8-byte key.
		byte [] pOutData = new byte [(pInData.length+12+pKeyDES.length+IV.length)];
		
		byte [] log  ; 
		byte [] datalen;
		byte [] KeyNum;
		byte [] KeyLen;
		
		byte [] InDataLen;
		byte [] IVLen;
		
		// 34576 is 0x8710, written as 00 00 87 10.
		log = inttoByteArray(34576);
		datalen = inttoByteArray(4+pInData.length+nKeyLen+IV.length);
		KeyNum = inttoByteArray(nKeyNumber);
		KeyLen = inttoByteArray(nKeyLen);
		IVLen = inttoByteArray(nIVLen);
		
		InDataLen = inttoByteArray(nInDataLen);
		
		
		System.arraycopy( log, 0, pOutData, 4-log.length,   log.length );
		System.arraycopy( datalen, 0, pOutData, 8-datalen.length,   datalen.length );
		
		System.arraycopy( IV, 0, pOutData,   8,    IV.length );
		System.arraycopy( pKeyDES, 0, pOutData,   16, pKeyDES.length );
		System.arraycopy( InDataLen, 0, pOutData,   24,   InDataLen.length );
		System.arraycopy( pInData, 0, pOutData,  28,  pInData.length );
		return pOutData;
	}
	
	/**
	 * 此函数根据接收到的数据包通过分析判断是否是正常的返回数据包
	 * 并提取出其中的真实数据，接着根据功能号的不同返回不同类型的数据包
	 * @param InPutData 输入数据包
	 * @return 返回DESCBCDecryptStd解密后的字节组
	 */
	static byte[] UnPkg_Data_DESCBCDecryptStd(byte[] InPutData){
		
			// Parses the reply to a Pkg_Data_DESCBCDecryptStd packet; UnPkg_Data routes reply code
			// 0x33 here.
			byte [] pDESEnData = null;		
			int errCode = 0;
			try{
			// Same response rule as UnPkg_Data_GenerateTrueRandData: the payload after byte 12, or
			// null once the error code in bytes 4-7 is printed.
			if (InPutData.length >12){
				pDESEnData = new byte[(InPutData.length-12)];
				for (int i = 12; i < InPutData.length; i++)
					{
						pDESEnData[i-12] = (byte)((int)InPutData[i]);
					}
				
			}else{
				pDESEnData = new byte[4];
				for (int m = 0; m < 4; m++)
					{
						pDESEnData[m]= (byte)((int)(InPutData[4+m]));
					}
				
				errCode = Bytetoint (pDESEnData);
				throw new NullPointerException("DESCBCDecryptStd error code is:"+errCode);	
				}
			}catch(NullPointerException e){
				System.err.println(e);
				pDESEnData = null;
			}
				
			return pDESEnData;
	}
	
	
	/**打包DESede CBC模式加密请求，数据包中依次为IV、24字节密钥区、数据长度和数据
	 * @param  nKeyLen 密钥的长度
	 * @param  nKeyNumber 密钥的编号
	 * @param  pInData 数据
	 * @param  nInDataLen 数据长度
	 * @param  pKeyDESede  DESEDE密钥，16字节时前8字节补到第三段
	 * @param  nIVLen 加密矢量的长度
	 * @param  IV 加密矢量
	 * @return 返回数据包
	 */
	static byte [] Pkg_Data_DESedeCBCEncryptStd (int nKeyLen,int nKeyNumber, byte [] pInData, int nInDataLen,byte [] pKeyDESede,int nIVLen,byte [] IV) {
		// The key region is fixed at 24 bytes (16-39) whatever pKeyDESede's length, so the size is
		// in + 36 + IV; that matches the fixed data offset 44 only for an 8-byte IV.
		byte [] pOutData = new byte [(pInData.length+12+24+IV.length)];
		
		byte [] log  ; 
		byte [] datalen;
		byte [] KeyNum;
		byte [] KeyLen;
		
		byte [] InDataLen;
		byte [] IVLen;
		
		// 34304 is 0x8600, written as 00 00 86 00.
		log = inttoByteArray(34304);
		// Uses the fixed 24 rather than nKeyLen, so a 16-byte key, 8-byte IV and 16 bytes of data
		// give 4 + 16 + 24 + 8 = 52 in a 60-byte packet.
		datalen = inttoByteArray(4+pInData.length+24+IV.length);
		KeyNum = inttoByteArray(nKeyNumber);
		KeyLen = inttoByteArray(nKeyLen);
		IVLen = inttoByteArray(nIVLen);
		
		InDataLen = inttoByteArray(nInDataLen);
		
		System.arraycopy( log, 0, pOutData, 4-log.length,   log.length );
		System.arraycopy( datalen, 0, pOutData, 8-datalen.length,   datalen.length );
		
		System.arraycopy( IV, 0, pOutData,   8,   IV.length );
		System.arraycopy( pKeyDESede, 0, pOutData,   16, pKeyDESede.length );
		// With a 16-byte key the first copy left 32-39 zero, and this fills them with the key's
		// first 8 bytes; a 24-byte key already fills the region, so the region suits 16- or
		// 24-byte keys.
		if(16 == pKeyDESede.length){
		System.arraycopy( pKeyDESede, 0, pOutData,   32, 8 );
		}
		System.arraycopy( InDataLen, 0, pOutData,   40,   InDataLen.length );
		System.arraycopy( pInData, 0, pOutData,  44,  pInData.length );
		return pOutData;
	}
	
	/**
	 * 此函数根据接收到的数据包通过分析判断是否是正常的返回数据包
	 * 并提取出其中的真实数据，接着根据功能号的不同返回不同类型的数据包
	 * @param InPutData 输入数据包
	 * @return 返回DESedeCBCEncryptStd加密后的字节组
	 */
	static byte[] UnPkg_Data_DESedeCBCEncryptStd(byte[] InPutData){
		
			// Parses the reply to a Pkg_Data_DESedeCBCEncryptStd packet; UnPkg_Data routes reply
			// code 0x35 here.
			byte [] pDESedeEnData = null;		
			int errCode = 0;
			try{
			// Same response rule as UnPkg_Data_GenerateTrueRandData: the payload after byte 12, or
			// null once the error code in bytes 4-7 is printed.
			if (InPutData.length >12){
				pDESedeEnData = new byte[(InPutData.length-12)];
				for (int i = 12; i < InPutData.length; i++)
					{
						pDESedeEnData[i-12] = (byte)((int)InPutData[i]);
					}
				
			}else{
				pDESedeEnData = new byte[4];
				for (int m = 0; m < 4; m++)
					{
						pDESedeEnData[m]= (byte)((int)(InPutData[4+m]));
					}
				
				errCode = Bytetoint (pDESedeEnData);
				throw new NullPointerException("DESedeCBCEncryptStd error code is:"+errCode);	
				}
			}catch(NullPointerException e){
				System.err.println(e);
				pDESedeEnData = null;
			}
				
			return pDESedeEnData;
	}
	
	/**打包DESede CBC模式解密请求，数据包中依次为IV、24字节密钥区、数据长度和数据
	 * @param  nKeyLen 密钥的长度
	 * @param  nKeyNumber 密钥的编号
	 * @param  pInData 数据
	 * @param  nInDataLen 数据长度
	 * @param  pKeyDESede  DESEDE密钥，16字节时前8字节补到第三段
	 * @param  nIVLen 加密矢量的长度
	 * @param  IV 加密矢量
	 * @return 返回数据包
	 */
	static byte [] Pkg_Data_DESedeCBCDecryptStd (int nKeyLen,int nKeyNumber, byte [] pInData, int nInDataLen,byte [] pKeyDESede,int nIVLen,byte [] IV) {
		// Same fixed layout as the DESede CBC encrypt request: 8-byte IV, 24-byte key region, data
		// length at 40, data from 44.
		byte [] pOutData = new byte [(pInData.length+12+24+IV.length)];
	
		byte [] log  ; 
		byte [] datalen;
		byte [] KeyNum;
		byte [] KeyLen;
		
		byte [] InDataLen;
		byte [] IVLen;
		
		// 34560 is 0x8700, written as 00 00 87 00.
		log = inttoByteArray(34560);
		datalen = inttoByteArray(4+pInData.length+24+IV.length);
		KeyNum = inttoByteArray(nKeyNumber);
		KeyLen = inttoByteArray(nKeyLen);
		IVLen = inttoByteArray(nIVLen);
		
		InDataLen = inttoByteArray(nInDataLen);
		
		
		System.arraycopy( log, 0, pOutData, 4-log.length,   log.length );
		System.arraycopy( datalen, 0, pOutData, 8-datalen.length,   datalen.length );
		
		System.arraycopy( IV, 0, pOutData,   8,    IV.length );
		System.arraycopy( pKeyDESede, 0, pOutData,   16, pKeyDESede.length );
		// As in the encrypt request, a 16-byte key is extended by its first 8 bytes to fill the
		// 24-byte region.
		if(16 == pKeyDESede.length){
		System.arraycopy( pKeyDESede, 0, pOutData,   32, 8 );
		}
		System.arraycopy( InDataLen, 0, pOutData,   40,   InDataLen.length );
		System.arraycopy( pInData, 0, pOutData,  44,  pInData.length );
		return pOutData;
	}
	
	/**
	 * 此函数根据接收到的数据包通过分析判断是否是正常的返回数据包
	 * 并提取出其中的真实数据，接着根据功能号的不同返回不同类型的数据包
	 * @param InPutData 输入数据包
	 * @return 返回DESedeCBCDecryptStd解密后的字节组
	 */
	static byte[] UnPkg_Data_DESedeCBCDecryptStd(byte[] InPutData){
		
			// Parses the reply to a Pkg_Data_DESedeCBCDecryptStd packet; UnPkg_Data routes reply
			// code 0x37 here.
			byte [] pDESedeEnData = null;		
			int errCode = 0;
			try{
			// Same response rule as UnPkg_Data_GenerateTrueRandData: the payload after byte 12, or
			// null once the error code in bytes 4-7 is printed.
			if (InPutData.length >12){
				pDESedeEnData = new byte[(InPutData.length-12)];
				for (int i = 12; i < InPutData.length; i++)
					{
						pDESedeEnData[i-12] = (byte)((int)InPutData[i]);
					}
				
			}else{
				pDESedeEnData = new byte[4];
				for (int m = 0; m < 4; m++)
					{
						pDESedeEnData[m]= (byte)((int)(InPutData[4+m]));
					}
				
				errCode = Bytetoint (pDESedeEnData);
				throw new NullPointerException("DESedeCBCDecryptStd error code is:"+errCode);	
				}
			}catch(NullPointerException e){
				System.err.println(e);
				pDESedeEnData = null;
			}
				
			return pDESedeEnData;
	}
	
	/**
	 * 打包用主密钥加密数据的请求
	 * @param pInData        数据
	 * @param nInDataLen     数据长度
	 * @param nFlag          无用数据
	 * @return byte[]        返回数据包
	 */
	static byte [] Pkg_Data_MainKeyEncryptStd (byte[] pInData, int nInDataLen, int nFlag) {
		// Layout: header, four zero bytes at 8-11, data length at 12-15, data from 16; the length
		// field is 8 plus the data, i.e. total minus 8.
		byte [] pOutData = new byte [16 + pInData.length];			
		// 20736 is 0x5100, written as 00 00 51 00.
		byte [] log  = inttoByteArray(20736);
		byte [] flag = new byte [4];
		byte [] datalen;
		byte [] InDataLen;
		datalen = inttoByteArray(8+pInData.length);
		InDataLen = inttoByteArray(nInDataLen);
		
		
		System.arraycopy( log, 0, pOutData, 4-log.length,   log.length );
		System.arraycopy( datalen, 0, pOutData, 8-datalen.length,   datalen.length );
		// flag is a new array, so bytes 8-11 are always zero.
		System.arraycopy( flag, 0, pOutData,  8,  4);
		
		
	    // nInDataLen is written as given while the copy uses pInData.length; 24 bytes of data give
	    // a 40-byte packet with length field 32.
	    System.arraycopy( InDataLen, 0, pOutData,  12,   InDataLen.length );
		System.arraycopy( pInData, 0, pOutData, 16,  pInData.length );
		return pOutData;
	}
	
	
	
	/**
	 * 此函数根据接收到的数据包通过分析判断是否是正常的返回数据包
	 * 并提取出其中的真实数据，接着根据功能号的不同返回不同类型的数据包
	 * @param InPutData 输入数据包
	 * @return 返回MainKeyEncryptStd加密后的字节组
	 */
	static byte[] UnPkg_Data_MainKeyEncryptStd(byte[] InPutData){
		
			// Parses the reply to a Pkg_Data_MainKeyEncryptStd packet; UnPkg_Data routes reply
			// code 0x39 here.
			byte [] pDESedeEnData = null;		
			int errCode = 0;
			try{
			// Same response rule as UnPkg_Data_GenerateTrueRandData: the payload after byte 12, or
			// null once the error code in bytes 4-7 is printed.
			if (InPutData.length >12){
				pDESedeEnData = new byte[(InPutData.length-12)];
				for (int i = 12; i < InPutData.length; i++)
					{
						pDESedeEnData[i-12] = (byte)((int)InPutData[i]);
					}
				
			}else{
				pDESedeEnData = new byte[4];
				for (int m = 0; m < 4; m++)
					{
						pDESedeEnData[m]= (byte)((int)(InPutData[4+m]));
					}
				
				errCode = Bytetoint (pDESedeEnData);
				throw new NullPointerException("MainKeyEncryptStd error code is:"+errCode);	
				}
			}catch(NullPointerException e){
				System.err.println(e);
				pDESedeEnData = null;
			}
				
			return pDESedeEnData;
	}
	
	/**
	 * 打包用主密钥解密数据的请求
	 * @param pInData        数据
	 * @param nInDataLen     数据长度
	 * @param nFlag          无用数据
	 * @return byte[]        返回数据包
	 */
	static byte [] Pkg_Data_MainKeyDecryptStd (byte [] pInData, int nInDataLen, int nFlag) {
		// Same layout as the master-key encrypt request: zero flag at 8-11, data length at 12-15,
		// data from 16.
		byte [] pOutData = new byte [16 + pInData.length];			
		// 20992 is 0x5200, written as 00 00 52 00.
		byte [] log  = inttoByteArray(20992);
		byte [] flag = new byte [4];
		byte [] datalen;
		byte [] InDataLen;
		datalen = inttoByteArray(8+pInData.length);
		InDataLen = inttoByteArray(nInDataLen);
		
		
		System.arraycopy( log, 0, pOutData, 4-log.length,   log.length );
		System.arraycopy( datalen, 0, pOutData, 8-datalen.length,   datalen.length );
		System.arraycopy( flag, 0, pOutData,  8,  4);
		
		
	    System.arraycopy( InDataLen, 0, pOutData,  12,   InDataLen.length );
		System.arraycopy( pInData, 0, pOutData, 16,  pInData.length );
		return pOutData;
	}
	
	/**
	 * 此函数根据接收到的数据包通过分析判断是否是正常的返回数据包
	 * 并提取出其中的真实数据，接着根据功能号的不同返回不同类型的数据包
	 * @param InPutData 输入数据包
	 * @return 返回MainKeyDecryptStd解密后的字节组
	 */
	static byte[] UnPkg_Data_MainKeyDecryptStd(byte[] InPutData){
		
			// Parses the reply to a Pkg_Data_MainKeyDecryptStd packet; UnPkg_Data routes reply
			// code 0x3b here.
			byte [] pDESedeEnData = null;		
			int errCode = 0;
			try{
			// Same response rule as UnPkg_Data_GenerateTrueRandData: the payload after byte 12, or
			// null once the error code in bytes 4-7 is printed.
			if (InPutData.length >12){
				pDESedeEnData = new byte[(InPutData.length-12)];
				for (int i = 12; i < InPutData.length; i++)
					{
						pDESedeEnData[i-12] = (byte)((int)InPutData[i]);
					}
				
			}else{
				pDESedeEnData = new byte[4];
				for (int m = 0; m < 4; m++)
					{
						pDESedeEnData[m]= (byte)((int)(InPutData[4+m]));
					}
				
				errCode = Bytetoint (pDESedeEnData);
				throw new NullPointerException("MainKeyDecryptStd error code is:"+errCode);	
				}
			}catch(NullPointerException e){
				System.err.println(e);
				pDESedeEnData = null;
			}
				
			return pDESedeEnData;
	}
	
	
	/**
	* 将两个字节数组拼接，byteArr2 放在 byteArr1 之后
	* @param byteArr1 输入的byte数据
	* @param byteArr2 输入的byte数据
	* @return byte[] 返回拼接后的字节组
	*/
	private static byte[] conBytes(byte[] byteArr1,byte[] byteArr2){
	
		int i;
		// The result length is the sum of both, e.g. {1,2} and {3} give {1,2,3}; a null argument
		// throws NullPointerException.
		byte[] byteArray1 = new byte[byteArr1.length + byteArr2.length];
		for(i=0;i<byteArr1.length;i++) 
			byteArray1[i]=byteArr1[i];
		for(i=0;i<byteArr2.length;i++) 
			byteArray1[i+byteArr1.length]=byteArr2[i];
		
		return byteArray1;
	}
	
	/**
	 * 转换一个 int类型值x
	 * @param x 输入转换的ｘ值
	 * @return 返回转换后的将高字节序放到byte[]之前的数值
	 */
	private static byte[] inttoByteArray(int x)
	{
		byte[] rv;
		if(x>Integer.MAX_VALUE){
			rv=null;
		}
		else{
			
		// Each division by 256 shifts the value down one byte and byteValue keeps its low 8 bits,
		// so the four values give big-endian order: 65537 becomes 00 01 00 01.
		Integer xo1O= new Integer(x);
		Integer xo2O= new Integer(x/256);
		Integer xo3O= new Integer(x/256/256);
		// For negative x the divisions truncate toward zero, so the bytes match two's complement
		// only for x >= 0: -1 becomes 00 00 00 FF.
		Integer xo4O= new Integer(x/256/256/256);
		
		 rv = new byte[4];
		
		// Highest-order byte first; every packer relies on this order for lengths, key numbers and
		// command words.
		rv[0] = xo4O.byteValue();
		rv[1] = xo3O.byteValue();
		rv[2] = xo2O.byteValue();
		rv[3] = xo1O.byteValue();
		}
		return rv;
	}
	
	/**
	 * 转换一个 int类型值x
	 * @param x 输入转换的ｘ值
	 * @return 返回转换后的将低字节序放到byte[]之前的数值
	 */
	public static byte[] intToByteArrayCom(int x)
	{
		byte[] rv;
		if(x>Integer.MAX_VALUE){
			rv=null;
		}
		else{
			
		// Same byte extraction as inttoByteArray, stored in reverse order: 258 becomes 02 01 00
		// 00.
		Integer xo1O= new Integer(x);
		Integer xo2O= new Integer(x/256);
		Integer xo3O= new Integer(x/256/256);
		Integer xo4O= new Integer(x/256/256/256);
		
		 rv = new byte[4];
		
		//低字节序
		rv[0] = xo1O.byteValue();
		rv[1] = xo2O.byteValue();
		rv[2] = xo3O.byteValue();
		rv[3] = xo4O.byteValue();
		
		}
		return rv;
	}
	
	/**
	 * 将高字节序的byte[]转换成int类型
	 * @param lenBytes byte[]组
	 * @return  返回转换后的int值
	 */
	private static int Bytetoint(byte[] lenBytes)
	{
		int rv = 0;
		int i = 0;
		int i0 = 0;
		int len = lenBytes.length;
		for(i=0;i<len;i++)
		{
			// Adding 256 and taking the remainder maps a signed byte -128..127 to 0..255, e.g.
			// (byte)0xFE, which is -2, becomes 254.
			i0 = (lenBytes[i] + 256) % 256;
			// Multiplying by 256 lets a 4-byte input with its top bit set overflow into a negative
			// int, its two's-complement reading: FF FF FF FE gives -2, which the RSA parser's < 0
			// checks depend on. An empty array gives 0.
			rv *= 256;
			rv += i0;
		}
		

		return rv;
	}
	
	private static void printstring(byte[] data){
		 // Decodes with the platform default charset and prints to standard output.
		 String s = new String(data);
		 System.out.println(s);
	 }

	private static void printbyte(byte[] data){
	// Prints each byte as a signed decimal on its own line, so 0xFF shows as -1.
	for (int i = 0; i < data.length; i++)
	{ 
		System.out.println(data[i]);
	 }
}
	
}
