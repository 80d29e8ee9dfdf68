/*
 * Holds an SM2 signature as two values r and s, serialized as their plain concatenation with no
 * length prefix. parse splits the input into two 32-byte halves, and toByte joins the arrays at
 * whatever length they have.
 */
package com.quatetix.crypto.swxa.bean;

import com.quatetix.crypto.swxa.IStructure;
import com.quatetix.grUtil.ByteUtil;

import java.io.ByteArrayOutputStream;

/**
 * SM2签名结果
 * 
 */
public class SM2refSignature implements IStructure {
	/**
	 * r and s stay null until the two-array constructor or parse sets them.
	 */
	private byte[] r;
	private byte[] s;

	public SM2refSignature() {
		// Required by parse
	}

	public SM2refSignature(byte[] r, byte[] s) {
		this.r = r;
		this.s = s;
	}

	public byte[] getR() {
		return this.r;
	}

	public byte[] getS() {
		return this.s;
	}

	/**
	 * 字符描述
	 */
	public String toString() {
		return "ECCSignature\nr: \n" + ByteUtil.bytes2hex(this.r) + "\n"
				+ "s: \n" + ByteUtil.bytes2hex(this.s);
	}

	/**
	 * 根据byte[]构造。注意，成功返回不抛异常，失败抛异常
	 */
	public void parse(byte[] signature) {
		// Bytes 0 to 31 become r and bytes 32 to 63 become s. Anything past 64 is ignored, and
		// shorter input throws an index exception.
		byte[] temp = new byte[32];
		System.arraycopy(signature, 0, temp, 0, 32);
		this.r = temp;
		temp = new byte[32];
		System.arraycopy(signature, 32, temp, 0, 32);
		this.s = temp;
	}

	public byte[] toByte() {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();

		try {
			buf.write(this.r);
			buf.write(this.s);
		} catch (Exception e) {

		}
		return buf.toByteArray();

	}

	/**
	 * Equals the toByte length only when r and s are 32 bytes each.
	 */
	public int sizeof() {

		return 64;
	}
}
