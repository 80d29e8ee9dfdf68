/*
 * Enumerates the numeric algorithm identifiers handed to the native encryption card, each with a
 * key bit length and a description. JwtJniHelper passes getId to the native calls, and passes
 * getBits as well when it generates a key pair.
 */
package koal.common.emengine.impl.jwtecc;

/**
 * JWT椭圆曲线加密卡算法ID
 * 
 * 
 */
public enum JwtAlgoId {

	/** 椭圆曲线签名算法 */
	ASYMM_SGD_SM2_SIG(131328, 256, "椭圆曲线签名算法"),

	/** 椭圆曲线密钥交换算法 */
	ASYMM_SGD_SM2_EXCHANGE(131584, 256, "椭圆曲线密钥交换算法"),

	/** 椭圆曲线加密算法 */
	ASYMM_SGD_SM2_ENC(132096, 256, "椭圆曲线加密算法"),

	/** SM3 Hash算法 */
	HASH_SGD_SM3(1, 0, "SM3 Hash算法"),

	/** SHA1 Hash算法 */
	HASH_SGD_SHA1(2, 0, "SHA1 Hash算法"),

	/** SHA256 Hash算法 */
	HASH_SGD_SHA256(4, 0, "SHA256 Hash算法"),

	/** SM1算法ECB加密模式 */
	SYMM_SGD_SM1_ECB(257, 0, "SM1算法ECB加密模式"),

	/** SM1算法CBC加密模式 */
	SYMM_SGD_SM1_CBC(258, 0, "SM1算法CBC加密模式"),

	/** SM1算法CFB加密模式 */
	SYMM_SGD_SM1_CFB(260, 0, "SM1算法CFB加密模式"),

	/** SM1算法OFB加密模式 */
	SYMM_SGD_SM1_OFB(264, 0, "SM1算法OFB加密模式"),

	/** SM1算法MAC加密模式 */
	SYMM_SGD_SM1_MAC(272, 0, "SM1算法MAC加密模式"),

	/** SSF33算法ECB加密模式 */
	SYMM_SGD_SSF33_ECB(513, 0, "SSF33算法ECB加密模式"),

	/** SSF33算法CBC加密模式 */
	SYMM_SGD_SSF33_CBC(514, 0, "SSF33算法CBC加密模式"),

	/** SSF33算法CFB加密模式 */
	SYMM_SGD_SSF33_CFB(516, 0, "SSF33算法CFB加密模式"),

	/** SSF33算法OFB加密模式 */
	SYMM_SGD_SSF33_OFB(520, 0, "SSF33算法OFB加密模式"),

	/** SSF33算法MAC加密模式 */
	SYMM_SGD_SSF33_MAC(528, 0, "SSF33算法MAC加密模式");

	/**
	 * bits is 256 for the three SM2 entries and 0 for every hash and symmetric entry, which are
	 * used only through their id.
	 */
	private int id, bits;
	private String desc;

	private JwtAlgoId(int id, int bits, String desc) {
		this.id = id;
		this.bits = bits;
		this.desc = desc;
	}

	public int getBits() {
		return bits;
	}

	public String getDesc() {
		return desc;
	}

	public int getId() {
		return id;
	}
}
