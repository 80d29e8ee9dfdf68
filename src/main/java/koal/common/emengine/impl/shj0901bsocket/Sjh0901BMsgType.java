package koal.common.emengine.impl.shj0901bsocket;

/**
 * IMPORT_KEY and IMPORT_KEY_WITH_IPK_RSA share code 0x28, so a code alone does not identify one
 * constant.
 */
public enum Sjh0901BMsgType
{
	//-----------------接口管理函数---------------------
	/**打开设备*/
	OPEN_DEVICE(0x01),
	/**获取设备信息*/
	GET_DEVICE_INFO(0x02),
	/**获取私钥访问权限*/
	ACQUIRE_PRV_KEY_RIGHT(0x03),
	/**释放私钥访问权限*/
	RELEASE_PRV_KEY_RIGHT(0x04),
	/**关闭设备*/
	CLOSE_DEVICE(0x05),
	//-----------------密码服务函数---------------------
    /**生成随机数*/
	GEN_RANDOM(0x10),
	/**产生SM2椭圆曲线密钥对并输出*/
	GEN_ECC_KEYPAIR(0x20),
	/**导出公钥*/
	EXPORT_RSA_ECC(0x21),
	/**SM2内部公钥密钥加密*/
	EXTERNAL_ECC_PUB_ENCRYPT(0x22),
	/**SM2内部私钥密钥解密*/
	EXTERNAL_ECC_PRV_DECRYPT(0x23),
	/**SM2内部私钥数字签名*/
	ECC_PRV_SIGN(0x24),
	/**SM2内部公钥数字签名验签*/
	ECC_PUB_VERIFY(0x25),
	/**导入会话密钥*/
	IMPORT_KEY(0x28),
	/**销毁会话密钥*/
	DESTORY_KEY(0x2a),
	//-----------------会话密钥函数---------------------
	/**导入会话密钥*/
	IMPORT_KEY_WITH_IPK_RSA(0x28),
	/**基于RSA算法的协商会话密钥*/
	GEN_KEY_WITH_IPK_RSA(0x40),
	/**对称加密*/
	SYM_ENCRYPT(0x42),
	/**对称解密*/
	SYM_DECRYPT(0x43),
	//-----------------RSA算法函数-------------------
	/**导出公钥*/
	EXPORT_RSA_PUB(0xa3),
	/**产生RSA密钥对并输出*/
	GEN_RSA_KEYPAIR(0xe3),
	/**RSA公钥运算*/
	PUB_KEY_OPERATION_RSA(0xe4),
	/** RSA私钥运算*/
	PRV_KEY_OPERATION_RSA(0xe5);
	
	/**
	 * Codes above 0x7F, such as 0xa3 or 0xe5, are stored as negative bytes; only the low 8 bits
	 * are sent.
	 */
	private byte code;

	private Sjh0901BMsgType(int iCode){
		this.code = (byte)iCode;
	}
	
    public byte code() {
        return code;
    }
}
