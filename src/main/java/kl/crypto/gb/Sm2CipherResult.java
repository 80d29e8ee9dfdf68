/*
 * Holds an SM2 ciphertext split into its three parts, C1 (a marker byte followed by the point's x
 * and y), C2 and C3, and converts between that split form and the concatenated byte string. decode
 * slices a whole ciphertext using the curve's field byte length and passes the pieces to the
 * constructor. The constructor further slices C1 into x and y. encode joins the parts back in the
 * order C1, C2, C3.
 */
package kl.crypto.gb;

import java.security.spec.EllipticCurve;

import kl.security.ec.asn1.x962.X9Converter;

/**
 * SM2公钥加密结果(C1 || C2 || C3)
 */
public class Sm2CipherResult {
	/** SM3消息摘要的字节长度 */
	public static final int bV = 32;

	/** SM3消息摘要的比特长度 */
	public static final int V = bV * 8;

	/** 曲线 */
	private EllipticCurve curve;

	/** 密文C1 */
	private byte[] C1;

	/** 密文C2 */
	private byte[] C2;

	/** 密文C3 */
	private byte[] C3;

	/** C1点的X分量 */
	private byte[] xEnc;

	/** C1点的Y分量 */
	private byte[] yEnc;

	/**
	 * 根据C1、C2、C3创建公钥加密结果
	 */
	public Sm2CipherResult(EllipticCurve curve, byte[] C1, byte[] C2, byte[] C3) throws Exception {
		// The arrays are stored as passed in, and the getters return these same references.
		this.curve = curve;
		this.C1 = C1;
		this.C2 = C2;
		this.C3 = C3;

		// 解析C1中的x和y
		int bytesLength = X9Converter.getByteLength(curve.getField());
		byte[] xEnc = new byte[bytesLength];
		byte[] yEnc = new byte[bytesLength];
		// x starts after the one-byte marker and y follows it: with a 32-byte field length, x is
		// C1[1..32] and y is C1[33..64], so C1 must hold at least 65 bytes or arraycopy throws.
		System.arraycopy(C1, 1, xEnc, 0, xEnc.length);
		System.arraycopy(C1, xEnc.length + 1, yEnc, 0, yEnc.length);
		this.xEnc = xEnc;
		this.yEnc = yEnc;
	}

	/**
	 * 根据密文解析其结果
	 * 
	 * @param curve        曲线
	 * @param cipherResult 密文 C1 || C2 || C3
	 * @throws Exception
	 */
	public static Sm2CipherResult decode(EllipticCurve curve, byte[] cipherResult) throws Exception {
		int bytesLength = X9Converter.getByteLength(curve.getField());

		// C1 = 1字节标记 + x + y
		int iC1Length = 2 * bytesLength + 1;
		// For a 32-byte field length C1 takes 2 * 32 + 1 = 65 bytes from the front.
		byte[] bytesC1 = new byte[iC1Length];
		System.arraycopy(cipherResult, 0, bytesC1, 0, iC1Length);

		// C3
		int iC3Length = bV;

		// C2
		int iC2Length = cipherResult.length - iC1Length - iC3Length;
		// C3 is a fixed 32-byte digest at the tail, so C2 is whatever lies between: a 197-byte
		// input on a 32-byte field gives C2 = 197 - 65 - 32 = 100 bytes. An input shorter than C1
		// plus C3 makes this length negative, and the allocation throws.
		byte[] bytesC2 = new byte[iC2Length];
		System.arraycopy(cipherResult, iC1Length, bytesC2, 0, iC2Length);

		// 得到C3
		byte[] bytesC3 = new byte[iC3Length];
		System.arraycopy(cipherResult, iC1Length + iC2Length, bytesC3, 0, iC3Length);

		return new Sm2CipherResult(curve, bytesC1, bytesC2, bytesC3);
	}

	/**
	 * 把密文组建成一个整体
	 * 
	 * @return C1 || C2 || C3
	 */
	public byte[] encode() {
		return join(C1, C2, C3);
	}

	/**
	 * 把输入的字节数组依次连接
	 * 
	 * @param bytes 输入的字节数组
	 * @return 返回连接在一起的字节数组，总长度为0时返回null
	 */
	protected byte[] join(byte[]... bytes) {
		// Null parts are skipped in both passes, so the length sum and the copy offsets count only
		// present arrays; if all parts are null or empty the result is null, not an empty array.
		int len = 0;
		for (byte[] b : bytes) {
			if (b != null)
				len += b.length;
		}
		if (len > 0) {
			byte[] ret = new byte[len];
			int position = 0;
			for (byte[] b : bytes) {
				if (b != null) {
					System.arraycopy(b, 0, ret, position, b.length);
					position += b.length;
				}
			}
			return ret;
		} else {
			return null;
		}
	}

	public byte[] getC1() {
		return this.C1;
	}

	public byte[] getC2() {
		return this.C2;
	}

	public byte[] getC3() {
		return this.C3;
	}

	public byte[] getX() {
		return xEnc;
	}

	public byte[] getY() {
		return this.yEnc;
	}

	public EllipticCurve getCurve() {
		return this.curve;
	}

}
