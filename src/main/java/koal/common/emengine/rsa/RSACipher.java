/*
 * Performs RSA with PKCS#1 v1.5 padding in BigInteger arithmetic. engineDoFinal reads the mode and
 * key that engineInit stores, so engineInit must run first. engineDoFinal pads or unpads around
 * rsa and picks the block type by whether the key is public or private. rsa always widens its
 * result to the full modulus length through toFixedBytes.
 */
package koal.common.emengine.rsa;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.SecureRandom;
import java.security.interfaces.RSAKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

/**
 * 软件 RSA 加解密（PKCS#1 v1.5）：公钥加密、私钥解密使用块类型 02；
 * 私钥加密、公钥解密使用块类型 01。
 */
public class RSACipher {

	private int cipherMode;
	private Key key;

	public RSACipher() {
	}

	/**
	 * @param cipherMode
	 *            Cipher.ENCRYPT_MODE 或 Cipher.DECRYPT_MODE
	 * @param key
	 *            RSA 公钥或私钥
	 * @param random
	 *            随机数源（加密填充使用自身的随机数源）
	 */
	public void engineInit(int cipherMode, Key key, SecureRandom random) throws InvalidKeyException {
		if (!(key instanceof RSAPublicKey) && !(key instanceof RSAPrivateKey)) {
			throw new InvalidKeyException("不是 RSA 密钥: " + (key == null ? null : key.getClass().getName()));
		}
		if (cipherMode != Cipher.ENCRYPT_MODE && cipherMode != Cipher.DECRYPT_MODE) {
			throw new InvalidKeyException("不支持的运算模式: " + cipherMode);
		}
		this.cipherMode = cipherMode;
		this.key = key;
	}

	public byte[] engineDoFinal(byte[] input, int offset, int len) throws IllegalBlockSizeException,
			BadPaddingException {
		byte[] data = new byte[len];
		System.arraycopy(input, offset, data, 0, len);
		int k = modulusLength(key);
		boolean isPublic = key instanceof RSAPublicKey;

		if (cipherMode == Cipher.ENCRYPT_MODE) {
			// Padded blocks are k - 1 bytes, one byte shorter than the modulus. type1Block's block
			// is therefore below n, since n has more than 8(k - 1) bits.
			byte[] block = isPublic ? new PKCS1Padding().encode(data, k - 1) : type1Block(data, k - 1);
			return rsa(new BigInteger(1, block), key);
		}

		// Decryption takes exactly one modulus-length block, e.g. 128 bytes for a 1024-bit key.
		if (data.length != k) {
			throw new IllegalBlockSizeException("密文长度(" + data.length + ")与模长(" + k + ")不符");
		}
		byte[] block = rsa(new BigInteger(1, data), key);
		return isPublic ? type1Data(block) : new PKCS1Padding().decode(block);
	}

	/**
	 * 模长字节数。
	 */
	static int modulusLength(Key key) {
		// Example: bit lengths 1023 and 1024 both give 128 bytes, and 1025 gives 129.
		return (((RSAKey) key).getModulus().bitLength() + 7) / 8;
	}

	/**
	 * RSA 基本运算，结果为模长字节数的大端数组。私钥带 CRT 参数时使用 CRT 计算。
	 */
	static byte[] rsa(BigInteger m, Key key) throws BadPaddingException {
		BigInteger n = ((RSAKey) key).getModulus();
		if (m.compareTo(n) >= 0) {
			throw new BadPaddingException("数据大于模数");
		}
		BigInteger c;
		if (key instanceof RSAPublicKey) {
			c = m.modPow(((RSAPublicKey) key).getPublicExponent(), n);
		} else if (key instanceof RSAPrivateCrtKey && ((RSAPrivateCrtKey) key).getPrimeP() != null) {
			RSAPrivateCrtKey crt = (RSAPrivateCrtKey) key;
			BigInteger m1 = m.modPow(crt.getPrimeExponentP(), crt.getPrimeP());
			BigInteger m2 = m.modPow(crt.getPrimeExponentQ(), crt.getPrimeQ());
			// CRT recombination. BigInteger.mod is non-negative, so h lies in [0, p) and c = m2 +
			// h*q lies in [0, n).
			BigInteger h = m1.subtract(m2).multiply(crt.getCrtCoefficient()).mod(crt.getPrimeP());
			c = m2.add(h.multiply(crt.getPrimeQ()));
		} else {
			c = m.modPow(((RSAPrivateKey) key).getPrivateExponent(), n);
		}
		return toFixedBytes(c, modulusLength(key));
	}

	/**
	 * 大数的 len 字节大端表示（左补 0）。
	 */
	static byte[] toFixedBytes(BigInteger value, int len) {
		byte[] bytes = value.toByteArray();
		byte[] fixed = new byte[len];
		// toByteArray can add a leading sign byte, e.g. 129 bytes for a 128-byte value whose top
		// bit is set, so only the low len bytes are kept. Shorter values are right-aligned, e.g. 5
		// in 4 bytes becomes 00 00 00 05.
		if (bytes.length > len) {
			System.arraycopy(bytes, bytes.length - len, fixed, 0, len);
		} else {
			System.arraycopy(bytes, 0, fixed, len - bytes.length, bytes.length);
		}
		return fixed;
	}

	private static byte[] type1Block(byte[] data, int len) throws IllegalBlockSizeException {
		int psLen = len - 2 - data.length;
		if (psLen < 8) {
			throw new IllegalBlockSizeException("待加密数据过长(" + data.length + ")");
		}
		byte[] block = new byte[len];
		block[0] = 0x01;
		for (int i = 1; i <= psLen; i++) {
			block[i] = (byte) 0xFF;
		}
		// Byte psLen + 1 keeps the 0 of the new array and serves as the separator before the data.
		System.arraycopy(data, 0, block, psLen + 2, data.length);
		return block;
	}

	private static byte[] type1Data(byte[] block) throws BadPaddingException {
		if (block.length < 11 || block[0] != 0x00 || block[1] != 0x01) {
			throw new BadPaddingException("PKCS#1 块类型 01 填充错误");
		}
		int i = 2;
		while (i < block.length && block[i] == (byte) 0xFF) {
			i++;
		}
		// Example: a 128-byte block holding 20 data bytes has FF at indexes 2 to 106 and the 00 at
		// 107, and bytes 108 to 127 are returned.
		if (i >= block.length || block[i] != 0x00 || i - 2 < 8) {
			throw new BadPaddingException("PKCS#1 块类型 01 填充错误");
		}
		byte[] data = new byte[block.length - i - 1];
		System.arraycopy(block, i + 1, data, 0, data.length);
		return data;
	}
}
