/*
 * Holds an RSA public key as a bit count with modulus and exponent fields, and converts it to and
 * from that flat layout. The fields are 256 bytes, or 512 once the key exceeds 2048 bits. setN
 * should run before setE, because setE picks the 512-byte field from the bits that setN sets.
 * parse and toByte both handle bits, n and e in that order.
 */
package com.quatetix.crypto.swxa.bean;

import com.quatetix.crypto.swxa.IRSAPublicKey;
import com.quatetix.grUtil.ByteUtil;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;

public class RSArefPublicKey implements IRSAPublicKey {
	/**
	 * Public and writable. setN and parse set it, and setE reads it.
	 */
	public int bits;
	private byte n[] = new byte[256];

	public byte[] getN() {
		return n;
	}

	private byte e[] = new byte[256];

	public byte[] getE() {
		return e;
	}

	/**
	 * @return the bits
	 */
	public int getBits() {
		return bits;
	}

	/**
	 * Drops any zero first byte whatever the length. Example: 257 bytes starting with 0 stay in
	 * the 256-byte branch, give bits 2048 and fill the field from offset 0. Inputs of 258 to 513
	 * bytes go into a new 512-byte field, and longer input returns false.
	 */
	public boolean setN(byte[] n) {
		if (n.length > 257) {
			if (n.length > 513)
				return false;
			this.n = new byte[512];

			// 如果 n的第一个字节为0， 那么bits n用length -1计算
			if (n[0] == 0) {
				bits = (n.length - 1) << 3;
				System.arraycopy(n, 1, this.n, 512 - (n.length - 1),
						n.length - 1);
			} else {
				bits = n.length << 3;
				System.arraycopy(n, 0, this.n, 512 - n.length, n.length);
			}
		} else {

			// 如果 n的第一个字节为0， 那么bits n用length -1计算
			if (n[0] == 0) {
				bits = (n.length - 1) << 3;
				System.arraycopy(n, 1, this.n, 256 - (n.length - 1),
						n.length - 1);
			} else {
				bits = n.length << 3;
				System.arraycopy(n, 0, this.n, 256 - n.length, n.length);
			}
		}
		return true;
	}

	/**
	 * No leading-zero stripping is done here. Lengths of 257 to 512 bytes, or any length once bits
	 * > 2048, use the 512-byte field, and longer inputs return false.
	 */
	public boolean setE(byte[] e) {
		if (e.length > 256 || bits > 2048) {
			if (e.length > 512)
				return false;
			this.e = new byte[512];
			System.arraycopy(e, 0, this.e, 512 - e.length, e.length);
		} else
			System.arraycopy(e, 0, this.e, 256 - e.length, e.length);
		return true;
	}

	/**
	 * n starts at offset 4 and e follows it. e is at offset 516 in the 512-byte layout, 1028 bytes
	 * in all, and at 260 otherwise, 516 bytes in all.
	 */
	public void parse(byte[] bytes) {
		byte b[] = new byte[4];
		for (int i = 0, pos = 0; i < 4; i++, pos++) {
			b[i] = bytes[pos];
		}
		this.bits = ByteUtil.bytes2int(b);

		if (bits > 2048) {
			this.n = new byte[512];
			this.e = new byte[512];
			System.arraycopy(bytes, 4, this.n, 0, 512);
			System.arraycopy(bytes, 516, this.e, 0, 512);
		} else {
			this.n = new byte[256];
			this.e = new byte[256];
			System.arraycopy(bytes, 4, this.n, 0, 256);
			System.arraycopy(bytes, 260, this.e, 0, 256);
		}
	}

	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		String nl = System.getProperty("line.separator");
		buf.append(nl);
		buf.append("bits: ").append(this.bits).append(nl);
		buf.append("   n: ").append(new BigInteger(1, this.n).toString(16))
				.append(nl);
		buf.append("   e: ").append(new BigInteger(1, this.e).toString(16))
				.append(nl);

		return buf.toString();
	}

	/**
	 * 转换成ByteArray()
	 * 
	 * @return
	 */
	public byte[] toByte() {
		// Writes bits, then n and e at their current sizes, the order parse expects.
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		try {
			buf.write(ByteUtil.int2bytes(bits));
			buf.write(n);
			buf.write(e);
		} catch (Exception e) {

		}
		return buf.toByteArray();
	}

	/**
	 * Fixed at 516, the length for keys of 2048 bits or fewer.
	 */
	public int sizeof() {
		return 4 + 512;
	}

}
