/*
 * Stands in for an EC private key: it holds a handle, a bit length and an optional extra parameter
 * instead of the key values. getEncoded hands back the handle, and the algorithm is reported as
 * "SCE". getS and getParams throw UnsupportedOperationException, so code that needs the real
 * scalar or curve parameters cannot use this object.
 */
package koal.common.emengine;

import java.math.BigInteger;
import java.security.interfaces.ECPrivateKey;
import java.security.spec.ECParameterSpec;

public class EMECPrivateKey implements ECPrivateKey {
	private static final long serialVersionUID = -5790089433538506820L;
	private byte[] keyId = null;
	private int bitLen = 0;
	private Object extParam = null;

	/**
	 * 用来保存密钥句柄，属性为ECC密钥
	 */
	public EMECPrivateKey(int bitLen, byte[] keyId) {
		// Leaves the extra parameter null.
		this(bitLen, keyId, null);
	}

	/**
	 * 用来保存私钥句柄信息
	 */
	public EMECPrivateKey(int bitLen, byte[] keyId, Object extParam) {
		this.bitLen = bitLen;
		this.keyId = keyId;
		this.extParam = extParam;
	}

	public BigInteger getS() {
		throw new UnsupportedOperationException("该操作不支持");
	}

	public String getAlgorithm() {
		return "SCE";
	}

	/**
	 * Returns the stored handle array itself, so a caller that changes the returned bytes also
	 * changes this key.
	 */
	public byte[] getEncoded() {
		return getKeyId();
	}

	public String getFormat() {
		return "EC Private Key Handle";
	}

	public ECParameterSpec getParams() {
		throw new UnsupportedOperationException("该操作不支持");
	}

	/**
	 * 获取句柄
	 */
	public byte[] getKeyId() {
		return keyId;
	}

	public int bitsLength() {
		return bitLen;
	}

	/**
	 * 获取私钥额外参数信息
	 */
	public Object getExtParam() {
		return extParam;
	}

}
