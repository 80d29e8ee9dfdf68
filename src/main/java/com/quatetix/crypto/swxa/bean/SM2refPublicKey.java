/*
 * Holds an SM2 public key as a bit count and two 32-byte coordinates, serialized as 68 bytes: the
 * count, then x, then y. parse fills the fields from that layout and toByte writes them back in
 * the same order. getSize and sizeof both give 68; getSize needs no instance.
 */
package com.quatetix.crypto.swxa.bean;

import com.quatetix.crypto.swxa.IPublicKey;
import com.quatetix.grUtil.ByteUtil;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;

/**
 * SM2公钥
 * 
 */
public class SM2refPublicKey implements IPublicKey {
	private int bits;

	public int getBits() {
		return this.bits;
	}

	private byte[] x = new byte[32];

	public byte[] getX() {
		return this.x;
	}

	private byte[] y = new byte[32];

	public byte[] getY() {
		return this.y;
	}

	public SM2refPublicKey() {
	} // Required by parse

	/**
	 * 
	 * 构造公钥
	 * 
	 * @param x
	 * @param y
	 */
	public SM2refPublicKey(byte[] x, byte[] y) {
		// Keeps the caller's arrays as given, with bits fixed at 256.
		this.bits = 256;
		this.x = x;
		this.y = y;
	}

	/*
	 * 失败抛出异常
	 */
	public void parse(byte[] publicKey) {
		// The offsets are the count at 0, x at 4 and y at 36, so at least 68 bytes are needed.
		byte[] temp = new byte[4];
		for (int i = 0, index = 0; i < 4; i++, index++) {
			temp[i] = publicKey[index];
		}
		this.bits = ByteUtil.bytes2int(temp);
		temp = new byte[32];
		System.arraycopy(publicKey, 4, temp, 0, 32);
		this.x = temp;

		temp = new byte[32];
		System.arraycopy(publicKey, 4 + 32, temp, 0, 32);
		this.y = temp;
	}

	public static int getSize() {
		return 4 + 32 + 32;
	}

	/**
	 * 字符描述
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer();
		String nl = System.getProperty("line.separator");
		buf.append(nl);

		buf.append("bits: ").append(bits).append(nl);
		buf.append("   X: ").append(new BigInteger(1, x).toString(16))
				.append(nl);
		buf.append("   Y: ").append(new BigInteger(1, y).toString(16))
				.append(nl);

		return buf.toString();
	}

	/**
	 * The output is 68 bytes only when x and y are 32 bytes each.
	 */
	public byte[] toByte() {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();

		try {
			buf.write(ByteUtil.int2bytes(bits));
			buf.write(x);
			buf.write(y);
		} catch (Exception e) {

		}
		return buf.toByteArray();
	}

	public int sizeof() {
		return 4 + 32 + 32;
	}

}
