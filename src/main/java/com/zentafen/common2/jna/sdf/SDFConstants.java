package com.zentafen.common2.jna.sdf;

/**
 * 密码服务组件接口规范 常量定义
 */
public interface SDFConstants {
    /**
     * Integer truth values used by the SGD functions: 1 is true and 0 is false.
     */
    int SGD_TRUE            = 0x00000001;   // 返回值：真
    int SGD_FALSE           = 0x00000000;   // 返回值：假

    //---- 参数定义  ----------------------------------------------
    // 局部常量定义
    int RSAref_MAX_BITS     = 2048;                                 // RSA 最大的模数位模
    /**
     * Rounds bits up to whole bytes: (2048 + 7) / 8 = 256. Every RSA structure below is sized from
     * this value.
     */
    int RSAref_MAX_LEN      = ((RSAref_MAX_BITS + 7) / 8);          // RSA 最大模数字节长度　模数n 公钥m
    /**
     * This is half the modulus, rounded up: (2048 + 1) / 2 = 1024 bits.
     */
    int RSAref_MAX_PBITS    = ((RSAref_MAX_BITS + 1) / 2);          // RSA 私钥中d的最长位长度及模数p, q的最大长度
    /**
     * (1024 + 7) / 8 = 128 bytes per CRT component.
     */
    int RSAref_MAX_PLEN     = ((RSAref_MAX_PBITS + 7) / 8);         // RSA 私钥中d的字节长度及模数p ,q的最大长度

    /**
     * Changing any of these values resizes the ECC structures, which must still match the native
     * layout.
     */
    int ECCref_MAX_BITS     = 256;                                  // ECC 的最大位长度
    /**
     * (256 + 7) / 8 = 32 bytes per coordinate or scalar.
     */
    int ECCref_MAX_LEN      = ((ECCref_MAX_BITS + 7) / 8);          // ECC 的最大字节长度
    /**
     * Fixed capacity of ECCCipher.C. It is not derived from ECCref_MAX_BITS.
     */
    int ECCref_MAX_CIPHER_LEN = 136;                                // ECCCipher 的最大字节长度

    //---- 错误码定义 ---------------------------------------------
    class Err {
        // 2.1 错误代码列表
        // 2.1.1 SDR_OK的定义: 操作成功
        // 2.1.2 基础错误代码(0x01000000～0x01FFFFFF)
        public static int SDR_OK     =   0;                      //   0x00000000              // 操作成功
        /**
         * Every failure code is this base plus a small offset, for example SDR_BASE + 5 =
         * 0x01000005. SDFError mirrors each of these values.
         */
        public static int SDR_BASE   =   0x01000000;               //   0x01000000              // 错误码基础值
        public static int SDR_UNKNOWERR        = SDR_BASE + 0x00000001;  //  0x01000001              // 未知错误
        public static int SDR_NOTSUPPORT       = SDR_BASE + 0x00000002;  //  0x01000002              // 不支持的接口调用
        public static int SDR_COMMFAIL         = SDR_BASE + 0x00000003;  //  0x01000003              // 与设备通信失败
        public static int SDR_HARDFAIL         = SDR_BASE + 0x00000004;  //  0x01000004              // 运算模块无响应
        public static int SDR_OPENDEVICE       = SDR_BASE + 0x00000005;  //  0x01000005              // 打开设备失败
        public static int SDR_OPENSESSION      = SDR_BASE + 0x00000006;  //  0x01000006              // 创建会话失败
        public static int SDR_PARDENY          = SDR_BASE + 0x00000007;  //  0x01000007              // 无私钥使用权限
        public static int SDR_KEYNOTEXIST      = SDR_BASE + 0x00000008;  //  0x01000008              // 不存在的密钥调用
        public static int SDR_ALGNOTSUPPORT    = SDR_BASE + 0x00000009;  //  0x01000009              // 不支持的算法调用
        public static int SDR_ALGMODNOTSUPPORT = SDR_BASE + 0x0000000A;  //  0x0100000A              // 不支持的算法模式调用
        public static int SDR_PKOPERR          = SDR_BASE + 0x0000000B;  //  0x0100000B              // 公钥运算失败
        public static int SDR_SKOPERR          = SDR_BASE + 0x0000000C;  //  0x0100000C              // 私钥运算失败
        public static int SDR_SIGNERR          = SDR_BASE + 0x0000000D;  //  0x0100000D              // 签名运算失败
        public static int SDR_VERIFYERR        = SDR_BASE + 0x0000000E;  //  0x0100000E              // 验证签名失败
        public static int SDR_SYMOPERR         = SDR_BASE + 0x0000000F;  //  0x0100000F              // 对称算法运算失败
        public static int SDR_STEPERR          = SDR_BASE + 0x00000010;  //  0x01000010              // 多步运算步骤错误
        public static int SDR_FILESIZEERR      = SDR_BASE + 0x00000011;  //  0x01000011              // 文件长度超出限制
        public static int SDR_FILENOEXIST      = SDR_BASE + 0x00000012;  //  0x01000012              // 指定的文件不存在
        public static int SDR_FILEOFSERR       = SDR_BASE + 0x00000013;  //  0x01000013              // 文件起始位置错误
        public static int SDR_KEYTYPEERR       = SDR_BASE + 0x00000014;  //  0x01000014              // 密钥类型错误
        public static int SDR_KEYERR           = SDR_BASE + 0x00000015;  //  0x01000015              // 密钥错误
    }

    //3.2.2 算法标识符定义
    class Symm{
        // 3.2.2.1 对称算法标识(标识的长度为4个字节)
        public static int SGD_SM1_ECB        = 0x00000101;  //SCB2 ECB
        /**
         * The upper byte selects the algorithm. The low byte is a one-bit mode flag: ECB 0x01, CBC
         * 0x02, CFB 0x04, OFB 0x08, MAC 0x10 and CTR 0x20.
         */
        public static int SGD_SM1_CBC        = 0x00000102;  //SCB2 CBC
        public static int SGD_SM1_CFB        = 0x00000104;  //SCB2 CFB
        public static int SGD_SM1_OFB        = 0x00000108;  //SCB2 OFB
        public static int SGD_SM1_MAC        = 0x00000110;  //SCB2 MAC
        public static int SGD_SM1_CTR        = 0x00000120;  //SM1 CTR
        /**
         * SSF33 uses the same mode flags under algorithm byte 0x02.
         */
        public static int SGD_SSF33_ECB      = 0x00000201;   //SSF33 ECB
        public static int SGD_SSF33_CBC      = 0x00000202;   //SSF33 CBC
        public static int SGD_SSF33_CFB      = 0x00000204;   //SSF33 CFB
        public static int SGD_SSF33_OFB      = 0x00000208;   //SSF33 OFB
        public static int SGD_SSF33_MAC      = 0x00000210;   //SSF33 MAC
        public static int SGD_SSF33_CTR      = 0x00000220;  //SSF33 CTR
        public static int SGD_AES_ECB        = 0x00000401;    //AES ECB 密码算法标识符
        public static int SGD_AES_CBC        = 0x00000402;    //AES CBC
        public static int SGD_AES_CFB        = 0x00000404;    //AES CFB
        public static int SGD_AES_OFB        = 0x00000408;    //AES OFB
        public static int SGD_AES_MAC        = 0x00000410;   //AES MAC
        public static int SGD_DES_ECB        = 0x00000501;    //DES ECB
        public static int SGD_DES_CBC        = 0x00000502;    //DES CBC
        public static int SGD_DES_CFB        = 0x00000504;    //DES CFB
        public static int SGD_DES_OFB        = 0x00000508;    //DES OFB
        public static int SGD_DES_MAC        = 0x00000510;   //DES MAC
        public static int SGD_AES_CTR        = 0x00000420;  //AES CTR
        public static int SGD_3DES_ECB       = 0x00000601;    //3DES ECB
        public static int SGD_3DES_CBC       = 0x00000602;    //3DES CBC
        public static int SGD_3DES_CFB       = 0x00000604;    //3DES CFB
        public static int SGD_3DES_OFB       = 0x00000608;    //3DES OFB
        public static int SGD_3DES_MAC       = 0x00000610;   //3DES MAC
        public static int SGD_3DES_CTR       = 0x00000620;  //3DES CTR
        /**
         * SMS4 uses algorithm value 0x20 in the upper byte, so its IDs start at 0x2000 rather than
         * 0x0700.
         */
        public static int SGD_SMS4_ECB       = 0x00002001;    //SGD_SMS4 ECB 密码算法标识符
        public static int SGD_SMS4_CBC       = 0x00002002;    //SGD_SMS4 CBC
        public static int SGD_SMS4_CFB       = 0x00002004;    //SGD_SMS4 CFB
        public static int SGD_SMS4_OFB       = 0x00002008;    //SGD_SMS4 OFB
        public static int SGD_SMS4_MAC       = 0x00002010;   //SGD_SMS4 MAC
    }

    // 3.2.2.2 非对称算法标识、3.2.2.3 杂凑算法标识
    //扩充加入SHA-384、SHA-512 、SHA-224及 MD5
    class Asym{
        /**
         * Bits 16 and up name the algorithm, and bits 8 to 15 name its use. For example,
         * 0x00010000 | 0x0100 gives RSA signing.
         */
        public static int SGD_RSA            = 0x00010000;  //不指定 RSA 算法填充方式的RSA 算法
        public static int SGD_RSA_SIGN       = 0x00010100;  //RSA 签名算法
        public static int SGD_RSA_ENC        = 0x00010200;  //RSA 加密解密算法
        /**
         * SM2 usages are flags in bits 8 to 15: signing 0x0100, key exchange 0x0200, encryption
         * 0x0400.
         */
        public static int SGD_SM2_1          = 0x00020100;  //SM2 签名算法
        public static int SGD_SM2_2          = 0x00020200;  //SM2 密钥交换协议
        public static int SGD_SM2_3          = 0x00020400;  //SM2 加密解密算法
        /**
         * Hash IDs occupy only the low byte, so they never overlap the asymmetric IDs above.
         */
        public static int SGD_SM3            = 0x00000001;    //SM3 杂凑算法
        public static int SGD_SHA1           = 0x00000002;    //SHA1 杂凑算法
        public static int SGD_SHA256         = 0x00000004; // SHA256杂凑算法
        /**
         * The extended hashes use bit 0x40 plus a flag, which keeps them apart from 0x01, 0x02 and
         * 0x04.
         */
        public static int SGD_SHA384         = 0x00000041;
        public static int SGD_SHA512         = 0x00000042;
        public static int SGD_SHA224         = 0x00000044;
        public static int SGD_MD5            = 0x00000048;
    }
}
