/*
 * Holds an SM2 private key as a bit count and a 32-byte value D, serialized as 36 bytes: the
 * 4-byte count from ByteUtil.int2bytes, followed by D. parse reads the same layout back and
 * replaces D with a fresh array.
 */
package com.quatetix.crypto.swxa.bean;

import com.quatetix.crypto.swxa.IPrivateKey;
import com.quatetix.grUtil.ByteUtil;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;

/**
 * SM2私钥
 * 
 */
public class SM2refPrivateKey implements IPrivateKey {
	private int bits;
	private byte[] D = new byte[32];

	public SM2refPrivateKey() {
	} // Required by parse

	/**
	 * 构造私钥
	 * 
	 * @param D
	 */
	public SM2refPrivateKey(byte[] D) {
		// Fixes bits at 256 and keeps the caller's array, so later changes to that array show in
		// this key.
		this.bits = 256;
		this.D = D;
	}

	public int getBits() {
		return bits;
	}

	public byte[] getD() {
		return D;
	}

	/**
	 * 字符描述
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer();
		String nl = System.getProperty("line.separator");
		buf.append("bits: ").append(bits).append(nl);
		buf.append("   D: ").append(new BigInteger(1, D).toString(16))
				.append(nl);

		return buf.toString();
	}

	/*
	 * 失败抛出异常
	 */
	public void parse(byte[] privateKey) {
		// Needs at least 36 bytes: shorter input throws an index exception, and any extra bytes
		// are ignored.
		byte[] temp = new byte[4];
		for (int i = 0, index = 0; i < 4; i++, index++) {
			temp[i] = privateKey[index];
		}
		this.bits = ByteUtil.bytes2int(temp);
		temp = new byte[32];
		System.arraycopy(privateKey, 4, temp, 0, 32);
		this.D = temp;
	}

	public byte[] toByte() {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();

		try {
			buf.write(ByteUtil.int2bytes(bits));
			buf.write(D);
		} catch (Exception e) {

		}
		return buf.toByteArray();
	}

	/**
	 * Matches what toByte produces when D is 32 bytes.
	 */
	public int sizeof() {
		return 4 + 32;
	}

}
