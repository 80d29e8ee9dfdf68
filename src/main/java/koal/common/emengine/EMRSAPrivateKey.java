/*
 * Stands in for an RSA private key: it holds a handle, a modulus, a bit length and an optional
 * extra parameter. The private exponent is always null, and getEncoded returns the handle.
 * Equality depends only on the modulus and the handle bytes; bit length and the extra parameter do
 * not count. Constructors that take no modulus store BigInteger.ZERO, and the ones that take no
 * length use 1024.
 */
package koal.common.emengine;

import java.math.BigInteger;
import java.security.interfaces.RSAPrivateKey;
import java.util.Arrays;

public class EMRSAPrivateKey implements RSAPrivateKey {
	private static final long serialVersionUID = 2724366940736920240L;
	public static final String EMRSAPrivateKeyFormat = "RSAHandle";
	private BigInteger m_modulus;
	private byte[] m_keyId;
	/**
	 * The field defaults to 1024, but every constructor sets it anyway.
	 */
	private int bitLength = 1024;
	private Object extParam = null;

	public BigInteger getPrivateExponent() {
		// No exponent is kept in this object, so code that needs the value gets null.
		return null;
	}

	public String getAlgorithm() {
		return "RSA";
	}

	public String getFormat() {
		return EMRSAPrivateKeyFormat;
	}

	public byte[] getEncoded() {
		// Returns the stored handle array itself, not a copy.
		return getKeyId();
	}

	public BigInteger getModulus() {
		return m_modulus;
	}

	public EMRSAPrivateKey(byte[] keyId) {
		// Two keys built this way with equal handle bytes are equal, because both have modulus
		// zero.
		this(1024, BigInteger.ZERO, keyId, null);
	}

	public EMRSAPrivateKey(BigInteger m, byte[] keyId) {
		this(1024, m, keyId, null);
	}

	public EMRSAPrivateKey(int keyBitLength, byte[] keyId) {
		this(keyBitLength, BigInteger.ZERO, keyId, null);
	}

	public EMRSAPrivateKey(int keyBitLength, BigInteger m, byte[] keyId,
			Object extParam) {
		bitLength = keyBitLength;
		m_modulus = m;
		m_keyId = keyId;
		this.extParam = extParam;
	}

	public boolean equals(Object o) {
		// Calls equals on this key's modulus, so a key built with a null modulus throws
		// NullPointerException here, while hashCode treats a null modulus as 0.
		if (o instanceof EMRSAPrivateKey) {
			EMRSAPrivateKey privateKey = (EMRSAPrivateKey) o;
			return (getModulus().equals(privateKey.getModulus())) && 
				Arrays.equals(getKeyId(), privateKey.getKeyId());
		}
		return false;
	}

	public int hashCode() {
		int h = (getModulus() == null) ? 0 : getModulus().hashCode();
		// Combines the two fields used by equals, so equal keys get equal hashes.
		return 31 * h + Arrays.hashCode(getKeyId());
	}

	public byte[] getKeyId() {
		return m_keyId;
	}

	public int getKeySize() {
		// Integer division, for example 2048 gives 256 and 1020 gives 127.
		return getBitLength() / 8;
	}

	public int getBitLength() {
		return bitLength;
	}

	/**
	 * 获取私钥额外参数信息
	 */
	public Object getExtParam() {
		return extParam;
	}
}
