/*
 * Holds an SM2 ciphertext as a length count, two 32-byte values x and y, a 136-byte C block and a
 * 32-byte M. It converts this to and from a 236-byte layout. parse reads fixed offsets and
 * replaces every array, and toByte writes cLength, x, y, C and M in that order.
 */
package com.quatetix.crypto.swxa.bean;

import com.quatetix.crypto.swxa.IStructure;
import com.quatetix.grUtil.ByteUtil;

import java.io.ByteArrayOutputStream;

/**
 * 
 * SM2加密结果
 * 
 */
public class SM2refCipher implements IStructure {

	private byte[] x = new byte[32];
	private byte[] y = new byte[32];
	private byte[] C = new byte[136];
	private byte[] M = new byte[32];
	private int cLength;

	public SM2refCipher() {
		this.cLength = 32;
	}

	/**
	 * The arrays are stored without copying, and cLength follows C.length.
	 */
	public SM2refCipher(byte[] x, byte[] y, byte[] C, byte[] M) {
		this.x = x;
		this.y = y;
		this.C = C;
		this.M = M;
		// toByte then writes C at its real length. For example, a 100-byte C with 32-byte x, y and
		// M gives 200 bytes instead of sizeof's 236.
		this.cLength = C.length;
	}

	public byte[] getX() {
		return this.x;
	}

	public byte[] getY() {
		return this.y;
	}

	public byte[] getC() {
		return this.C;
	}

	public byte[] getM() {
		return this.M;
	}

	public int getCLength() {
		return cLength;
	}

	/**
	 * 字符描述
	 */
	public String toString() {
		String str = "";
		str += "ECCCipher\n";
		str += "cLength: " + this.cLength + "\n";
		str += ("x: \n" + ByteUtil.bytes2hex(this.x));
		str += ("y: \n" + ByteUtil.bytes2hex(this.y));
		str += ("C: \n" + ByteUtil.bytes2hex(this.C));
		str += ("M: \n" + ByteUtil.bytes2hex(this.M));

		return str;
	}

	/**
	 * The offsets are cLength at 0, x at 4, y at 36, C at 68 and M at 204. C is always copied as
	 * 136 bytes whatever cLength says, and input shorter than 236 bytes throws an index exception.
	 */
	public void parse(byte[] cipher) {
		byte[] temp = new byte[4];
		System.arraycopy(cipher, 0, temp, 0, 4);
		cLength = ByteUtil.bytes2int(temp);
		temp = new byte[32];
		System.arraycopy(cipher, 4, temp, 0, 32);
		x = temp;

		temp = new byte[32];
		System.arraycopy(cipher, 4 + 32, temp, 0, 32);
		this.y = temp;

		temp = new byte[136];
		System.arraycopy(cipher, 4 + 32 + 32, temp, 0, 136);
		this.C = temp;

		temp = new byte[32];
		System.arraycopy(cipher, 4 + 32 + 32 + 136, temp, 0, 32);
		this.M = temp;

	}

	public byte[] toByte() {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		try {
			buf.write(ByteUtil.int2bytes(cLength));
			buf.write(this.x);
			buf.write(this.y);
			buf.write(this.C);
			buf.write(this.M);

		} catch (Exception e) {

		}

		return buf.toByteArray();
	}

	/**
	 * 4 + 32 + 32 + 136 + 32 = 236, the same layout parse reads.
	 */
	public int sizeof() {

		return 4 + 32 + 32 + 136 + 32;
	}

}
