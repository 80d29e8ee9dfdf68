package koal.common.emengine.impl.shjecc;

/**
 * 加密卡算法类型识别ID
 */
public enum ShjAlgoId {
	/** 椭圆曲线数字签名算法 */
	ASYMM_SGD_SM2_SIG(0x20100, 256, "椭圆曲线签名算法"),
	/** 椭圆曲线密钥交换协议 */
	ASYMM_SGD_SM2_EXCHANGE(0x20200, 256, "椭圆曲线密钥交换算法"),
	/** 椭圆曲线加密算法 */
	ASYMM_SGD_SM2_ENC(0x20400, 256, "椭圆曲线加密算法"),

	/** SM3 hash算法 */
	HASH_SGD_SM3(0x00001, 0, "SM3 HASH算法"),
	/** SHA1 Hash算法 */
	HASH_SGD_SHA1(0x00002, 0, "SHA1 HASH算法"),
	/** SHA256 Hash算法 */
	HASH_SGD_SHA256(0x00004, 0, "SHA256 HASH算法"),

	/** SM1 ECB加密模式 */
	SYMM_SGD_SM1_ECB(0x00101, 0, "SM1算法ECB加密模式"),
	/** SM1 CBC加密模式 */
	SYMM_SGD_SM1_CBC(0x00102, 0, "SM1算法CBC加密模式"),
	/** SM1 CFB加密模式 */
	SYMM_SGD_SM1_CFB(0x00104, 0, "SM1算法CFB加密模式"),
	/** SM1 OFB加密模式 */
	SYMM_SGD_SM1_OFB(0x00108, 0, "SM1算法OFB加密模式"),
	/** SM1 MAC加密模式 */
	SYMM_SGD_SM1_MAC(0x00110, 0, "SM1算法MAC加密模式"),

	/** SSF33 ECB加密模式 */
	SYMM_SGD_SSF33_ECB(0x00201, 0, "SSF33算法ECB加密模式"),
	/** SSF33 CBC加密模式 */
	SYMM_SGD_SSF33_CBC(0x00202, 0, "SSF33算法CBC加密模式"),
	/** SSF33 CFB加密模式 */
	SYMM_SGD_SSF33_CFB(0x00204, 0, "SSF33算法CFB加密模式"),
	/** SSF33 OFB加密模式 */
	SYMM_SGD_SSF33_OFB(0x00208, 0, "SSF33算法OFB加密模式"),
	/** SSF33 MAC加密模式 */
	SYMM_SGD_SSF33_MAC(0x00210, 0, "SSF33算法MAC加密模式");

	/** 算法类型识别ID */
	private int id;
	/** 椭圆曲线密钥长度，其他算法类型为0 */
	private int bits;
	/** 算法描述 */
	private String desc;

	/**
	 * id is the value passed to the native calls. bits is 256 only for the SM2 entries and 0 for
	 * the hash and symmetric ones. genKeyPair passes bits straight through as the key length.
	 */
	private ShjAlgoId(int id, int bits, String desc) {
		this.id = id;
		this.bits = bits;
		this.desc = desc;
	}

	/**
	 * 获取椭圆曲线密钥长度
	 * 
	 * @return 返回椭圆曲线密钥长度
	 */
	public int getBits() {
		return this.bits;
	}

	/**
	 * 获取算法描述
	 * 
	 * @return 返回算法描述
	 */
	public String getDesc() {
		return desc;
	}

	/**
	 * 获取算法类型识别ID
	 * 
	 * @return 返回算法类型识别ID
	 */
	public int getId() {
		// The ids are single-bit flags within each group: hash 0x1, 0x2, 0x4; SM1 0x101 to 0x110;
		// SSF33 0x201 to 0x210; SM2 0x20100 to 0x20400.
		return id;
	}
}
