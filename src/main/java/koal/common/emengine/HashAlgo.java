package koal.common.emengine;

/**
 * 摘要算法，由 EngineHelper.getDigestMethod 按签名算法名称选出；algoName() 为 JCA 摘要算法名。
 */
public enum HashAlgo {
	UNKNOW("UNKNOW"),
	NONE("NONE"),
	MD5("MD5"),
	SHA1("SHA-1"),
	SHA224("SHA-224"),
	SHA256("SHA-256"),
	SHA384("SHA-384"),
	SHA512("SHA-512"),
	SM3("SM3");

	private String algoName;

	HashAlgo(String algoName) {
		this.algoName = algoName;
	}

	/**
	 * 用于 MessageDigest.getInstance 的摘要算法名称。
	 */
	public String algoName() {
		return algoName;
	}
}
