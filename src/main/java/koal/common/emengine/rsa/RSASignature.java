/*
 * Implements PKCS#1 v1.5 RSA signatures as a JCA SignatureSpi: a subclass supplies the digest and
 * the padding, init picks sign or verify mode, updates feed the digest, and sign or verify
 * consumes it.
 */
package koal.common.emengine.rsa;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.SignatureSpi;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;

/**
 * 软件 RSA 签名（PKCS#1 v1.5）：子类在构造时给出摘要算法和签名填充，
 * 签名时对摘要做填充后用私钥运算，验签时用公钥还原填充块并比较。
 */
public abstract class RSASignature extends SignatureSpi {

	/**
	 * Must be set by the subclass before init, since both init methods call reset on it.
	 */
	private MessageDigest messageDigest;
	private Padding padding;
	private RSAPrivateKey privateKey;
	private RSAPublicKey publicKey;

	protected void setMessageDigest(MessageDigest messageDigest) {
		this.messageDigest = messageDigest;
	}

	protected void setPadding(Padding padding) {
		this.padding = padding;
	}

	@Override
	public void engineInitSign(PrivateKey privateKey) throws InvalidKeyException {
		if (!(privateKey instanceof RSAPrivateKey)) {
			throw new InvalidKeyException("不是 RSA 私钥: "
					+ (privateKey == null ? null : privateKey.getClass().getName()));
		}
		this.privateKey = (RSAPrivateKey) privateKey;
		// Clearing the other key makes sign and verify modes exclusive, and the reset drops any
		// data fed before init.
		this.publicKey = null;
		messageDigest.reset();
	}

	@Override
	public void engineInitVerify(PublicKey publicKey) throws InvalidKeyException {
		if (!(publicKey instanceof RSAPublicKey)) {
			throw new InvalidKeyException("不是 RSA 公钥: "
					+ (publicKey == null ? null : publicKey.getClass().getName()));
		}
		this.publicKey = (RSAPublicKey) publicKey;
		this.privateKey = null;
		messageDigest.reset();
	}

	@Override
	public void engineUpdate(byte b) {
		messageDigest.update(b);
	}

	@Override
	public void engineUpdate(byte[] data, int offset, int len) {
		messageDigest.update(data, offset, len);
	}

	@Override
	public byte[] engineSign() throws SignatureException {
		if (privateKey == null) {
			throw new SignatureException("未以私钥初始化签名");
		}
		try {
			int k = RSACipher.modulusLength(privateKey);
			// k is the modulus length in bytes, and the block asked for is k - 1 bytes, so its
			// integer stays below the modulus. Any failure here becomes a SignatureException.
			byte[] block = padding.encode(messageDigest.digest(), k - 1);
			return RSACipher.rsa(new BigInteger(1, block), privateKey);
		} catch (Exception e) {
			throw new SignatureException("RSA 签名失败: " + e.getMessage(), e);
		}
	}

	@Override
	public boolean engineVerify(byte[] sigBytes) throws SignatureException {
		if (publicKey == null) {
			throw new SignatureException("未以公钥初始化验签");
		}
		// digest() runs before the length check, so the digest is reset even when verify returns
		// false early. A 256-byte modulus needs a 256-byte signature.
		byte[] hash = messageDigest.digest();
		int k = RSACipher.modulusLength(publicKey);
		if (sigBytes.length != k) {
			return false;
		}
		try {
			byte[] block = RSACipher.rsa(new BigInteger(1, sigBytes), publicKey);
			byte[] expected = padding.encode(hash, k - 1);
			// Rather than parsing the recovered block, the expected padding is rebuilt from the
			// hash. A zero first byte and an exact match of the other k - 1 bytes pass, and any
			// exception means false.
			return block[0] == 0 && Arrays.equals(Arrays.copyOfRange(block, 1, k), expected);
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	@Deprecated
	protected void engineSetParameter(String param, Object value) throws InvalidParameterException {
		throw new InvalidParameterException("不支持的参数: " + param);
	}

	@Override
	@Deprecated
	protected Object engineGetParameter(String param) throws InvalidParameterException {
		throw new InvalidParameterException("不支持的参数: " + param);
	}
}
