/*
 * Holds an RSA private key as a bit count plus eight byte fields, and converts it to and from one
 * flat byte layout. parse reads that layout: all eight fields are 512 bytes when the count exceeds
 * 2048. Otherwise n, e and d are 256 bytes and the other five are 128 bytes. toByte writes the
 * count and the fields back in the same order. The set methods take big-endian values of any
 * length, right-align them in a field and may drop one leading zero sign byte; only setN updates
 * bits. The getters return the held arrays themselves, so callers share state with the key.
 */
package com.quatetix.crypto.swxa.bean;

import com.quatetix.crypto.swxa.IRSAPrivateKey;
import com.quatetix.grUtil.ByteUtil;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;

public class RSArefPrivateKey implements IRSAPrivateKey {
	/**
	 * Key size in bits. parse reads it from the first four bytes and setN derives it from the
	 * modulus length; when it is above 2048, parse uses the 512-byte layout.
	 */
	private int bits;

	public int getBits() {
		return bits;
	}

	/**
	 * The default sizes match the layout for 2048 bits or fewer. parse and the setters that take
	 * long values replace the arrays with 512-byte ones.
	 */
	private byte n[] = new byte[256];

	public byte[] getN() {
		return n;
	}

	private byte e[] = new byte[256];

	public byte[] getE() {
		return e;
	}

	private byte d[] = new byte[256];

	public byte[] getD() {
		return d;
	}

	private byte p1[] = new byte[128];

	public byte[] getP1() {
		return p1;
	}

	private byte p2[] = new byte[128];

	public byte[] getP2() {
		return p2;
	}

	public byte[] q1 = new byte[128];

	public byte[] getQ1() {
		return q1;
	}

	private byte q2[] = new byte[128];

	public byte[] getQ2() {
		return q2;
	}

	private byte coef[] = new byte[128];

	public byte[] getCoef() {
		return coef;
	}

	/**
	 * parse sets this to the very array it was given, not a copy.
	 */
	protected byte[] rsaRefPrivateKey = null;

	/**
	 * 4 + 768 + 640 = 1412 bytes, the layout parse reads when bits is 2048 or less; the larger
	 * layout is 4 + 8 × 512 = 4100 bytes.
	 */
	public int getSize() {
		return 4 + 256 * 3 + 128 * 5;
	}

	/**
	 * Reads the count from bytes 0 to 3 through ByteUtil.bytes2int, then copies the fields in the
	 * order n, e, d, p1, p2, q1, q2, coef. An array shorter than the chosen layout makes
	 * System.arraycopy throw IndexOutOfBoundsException.
	 */
	public void parse(byte[] bytes) {
		rsaRefPrivateKey = bytes;
		int pos = 0;
		byte b[] = new byte[4];
		for (int i = 0; i < 4; i++) {
			b[i] = bytes[i];
		}
		this.bits = ByteUtil.bytes2int(b);
		pos += 4;
		// Example: bits 4096 reads 512 bytes per field and ends at offset 4100, while bits 2048 or
		// 1024 takes the else branch and ends at 1412.
		if (bits > 2048) {
			this.n = new byte[512];
			System.arraycopy(bytes, pos, n, 0, 512);
			pos += 512;
			this.e = new byte[512];
			System.arraycopy(bytes, pos, e, 0, 512);
			pos += 512;
			this.d = new byte[512];
			System.arraycopy(bytes, pos, d, 0, 512);
			pos += 512;
			this.p1 = new byte[512];
			System.arraycopy(bytes, pos, p1, 0, 512);
			pos += 512;
			this.p2 = new byte[512];
			System.arraycopy(bytes, pos, p2, 0, 512);
			pos += 512;
			this.q1 = new byte[512];
			System.arraycopy(bytes, pos, q1, 0, 512);
			pos += 512;
			this.q2 = new byte[512];
			System.arraycopy(bytes, pos, q2, 0, 512);
			pos += 512;
			this.coef = new byte[512];
			System.arraycopy(bytes, pos, coef, 0, 512);
			pos += 512;
		} else {
			this.n = new byte[256];
			System.arraycopy(bytes, pos, n, 0, 256);
			pos += 256;
			this.e = new byte[256];
			System.arraycopy(bytes, pos, e, 0, 256);
			pos += 256;
			this.d = new byte[256];
			System.arraycopy(bytes, pos, d, 0, 256);
			pos += 256;
			this.p1 = new byte[128];
			System.arraycopy(bytes, pos, p1, 0, 128);
			pos += 128;
			this.p2 = new byte[128];
			System.arraycopy(bytes, pos, p2, 0, 128);
			pos += 128;
			this.q1 = new byte[128];
			System.arraycopy(bytes, pos, q1, 0, 128);
			pos += 128;
			this.q2 = new byte[128];
			System.arraycopy(bytes, pos, q2, 0, 128);
			pos += 128;
			this.coef = new byte[128];
			System.arraycopy(bytes, pos, coef, 0, 128);
			pos += 128;
		}
	}

	/**
	 * Right-aligns the modulus and sets bits to eight times the number of bytes kept. Inputs of up
	 * to 257 bytes go into the array already held, and 258 to 513 bytes go into a new 512-byte
	 * array. Longer input returns false and changes nothing. Example: 129 bytes starting with 0
	 * give bits 1024 and land at offset 128.
	 */
	public boolean setN(byte[] n) {
		if (n.length > 257) {
			if (n.length > 513)
				return false;
			this.n = new byte[512];
			// 首字节为0的符号补位不计入bits，也不拷贝
			if ((n[0] == 0) && (n.length % 256 == 1)) {
				bits = (n.length - 1) << 3;
				System.arraycopy(n, 1, this.n, 512 - (n.length - 1),
						n.length - 1);
			} else {
				bits = n.length << 3;
				System.arraycopy(n, 0, this.n, 512 - n.length, n.length);
			}
		} else {
			// Only inputs of 129 or 257 bytes with a zero first byte are stripped. For example,
			// 128 bytes starting with 0 still count as 1024 bits.
			if ((n[0] == 0) && (n.length % 128 == 1)) {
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
	 * Uses the same sizing and zero-byte rule as setN but leaves bits unchanged. For example, a
	 * 3-byte exponent sits at offset 253 of a 256-byte field.
	 */
	public boolean setE(byte[] e) {
		if (e.length > 257) {
			if (e.length > 513)
				return false;
			this.e = new byte[512];
			if ((e[0] == 0) && (e.length % 256 == 1))
				System.arraycopy(e, 1, this.e, 512 - (e.length - 1),
						e.length - 1);
			else
				System.arraycopy(e, 0, this.e, 512 - e.length, e.length);

		} else {
			if ((e[0] == 0) && (e.length % 128 == 1))
				System.arraycopy(e, 1, this.e, 256 - (e.length - 1),
						e.length - 1);
			else
				System.arraycopy(e, 0, this.e, 256 - e.length, e.length);

		}
		return true;
	}

	/**
	 * Same rules as setE: 258 to 513 bytes get a new 512-byte field, and longer input returns
	 * false.
	 */
	public boolean setD(byte[] d) {
		if (d.length > 257) {
			if (d.length > 513)
				return false;
			this.d = new byte[512];
			if ((d[0] == 0) && (d.length % 256 == 1))
				System.arraycopy(d, 1, this.d, 512 - (d.length - 1),
						d.length - 1);
			else
				System.arraycopy(d, 0, this.d, 512 - d.length, d.length);

		} else {
			if ((d[0] == 0) && (d.length % 128 == 1))
				System.arraycopy(d, 1, this.d, 256 - (d.length - 1),
						d.length - 1);
			else
				System.arraycopy(d, 0, this.d, 256 - d.length, d.length);

		}
		return true;
	}

	/**
	 * Inputs of up to 129 bytes are right-aligned in a 128-byte field, and a zero first byte is
	 * dropped only at 65 or 129 bytes. Inputs of 130 to 513 bytes get a 512-byte field, where only
	 * 257 or 513 bytes are stripped. Example: 65 bytes with a leading 0 put 64 bytes at offset 64.
	 */
	public boolean setP1(byte[] p1) {
		if (p1.length > 129) {
			if (p1.length > 513)
				return false;
			this.p1 = new byte[512];
			if ((p1[0] == 0) && (p1.length % 256 == 1))
				System.arraycopy(p1, 1, this.p1, 512 - (p1.length - 1),
						p1.length - 1);
			else
				System.arraycopy(p1, 0, this.p1, 512 - p1.length, p1.length);

		} else {
			if ((p1[0] == 0) && (p1.length % 64 == 1))
				System.arraycopy(p1, 1, this.p1, 128 - (p1.length - 1),
						p1.length - 1);
			else
				System.arraycopy(p1, 0, this.p1, 128 - p1.length, p1.length);

		}
		return true;
	}

	/**
	 * Same sizing and stripping rules as setP1.
	 */
	public boolean setP2(byte[] p2) {
		if (p2.length > 129) {
			if (p2.length > 513)
				return false;
			this.p2 = new byte[512];
			if ((p2[0] == 0) && (p2.length % 256 == 1))
				System.arraycopy(p2, 1, this.p2, 512 - (p2.length - 1),
						p2.length - 1);
			else
				System.arraycopy(p2, 0, this.p2, 512 - p2.length, p2.length);

		} else {
			if ((p2[0] == 0) && (p2.length % 64 == 1))
				System.arraycopy(p2, 1, this.p2, 128 - (p2.length - 1),
						p2.length - 1);
			else
				System.arraycopy(p2, 0, this.p2, 128 - p2.length, p2.length);

		}
		return true;
	}

	/**
	 * Same sizing and stripping rules as setP1.
	 */
	public boolean setQ1(byte[] q1) {
		if (q1.length > 129) {
			if (q1.length > 513)
				return false;
			this.q1 = new byte[512];
			if ((q1[0] == 0) && (q1.length % 256 == 1))
				System.arraycopy(q1, 1, this.q1, 512 - (q1.length - 1),
						q1.length - 1);
			else
				System.arraycopy(q1, 0, this.q1, 512 - q1.length, q1.length);

		} else {
			if ((q1[0] == 0) && (q1.length % 64 == 1))
				System.arraycopy(q1, 1, this.q1, 128 - (q1.length - 1),
						q1.length - 1);
			else
				System.arraycopy(q1, 0, this.q1, 128 - q1.length, q1.length);

		}
		return true;
	}

	/**
	 * Same sizing and stripping rules as setP1.
	 */
	public boolean setQ2(byte[] q2) {
		if (q2.length > 129) {
			if (q2.length > 513)
				return false;
			this.q2 = new byte[512];
			if ((q2[0] == 0) && (q2.length % 256 == 1))
				System.arraycopy(q2, 1, this.q2, 512 - (q2.length - 1),
						q2.length - 1);
			else
				System.arraycopy(q2, 0, this.q2, 512 - q2.length, q2.length);

		} else {
			if ((q2[0] == 0) && (q2.length % 64 == 1))
				System.arraycopy(q2, 1, this.q2, 128 - (q2.length - 1),
						q2.length - 1);
			else
				System.arraycopy(q2, 0, this.q2, 128 - q2.length, q2.length);

		}
		return true;
	}

	/**
	 * Same sizing and stripping rules as setP1.
	 */
	public boolean setCoef(byte[] coef) {
		if (coef.length > 129) {
			if (coef.length > 513)
				return false;
			this.coef = new byte[512];
			if ((coef[0] == 0) && (coef.length % 256 == 1))
				System.arraycopy(coef, 1, this.coef, 512 - (coef.length - 1),
						coef.length - 1);
			else
				System.arraycopy(coef, 0, this.coef, 512 - coef.length,
						coef.length);

		} else {
			if ((coef[0] == 0) && (coef.length % 64 == 1))
				System.arraycopy(coef, 1, this.coef, 128 - (coef.length - 1),
						coef.length - 1);
			else
				System.arraycopy(coef, 0, this.coef, 128 - coef.length,
						coef.length);

		}
		return true;
	}

	/**
	 * Prints each field as unsigned hex through BigInteger, so the zero padding does not show. p1,
	 * p2, q1 and q2 appear under the labels p, q, dp and dq.
	 */
	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		String nl = System.getProperty("line.separator");
		buf.append(nl);

		buf.append("bits: ").append(bits).append(nl);
		buf.append("   n: ").append(new BigInteger(1, n).toString(16))
				.append(nl);
		buf.append("   e: ").append(new BigInteger(1, e).toString(16))
				.append(nl);
		buf.append("   d: ").append(new BigInteger(1, d).toString(16))
				.append(nl);
		buf.append("   p: ").append(new BigInteger(1, p1).toString(16))
				.append(nl);
		buf.append("   q: ").append(new BigInteger(1, p2).toString(16))
				.append(nl);
		buf.append("  dp: ").append(new BigInteger(1, q1).toString(16))
				.append(nl);
		buf.append("  dq: ").append(new BigInteger(1, q2).toString(16))
				.append(nl);
		buf.append("coef: ").append(new BigInteger(1, coef).toString(16))
				.append(nl);
		return buf.toString();
	}

	/**
	 * 转换成ByteArray()
	 * 
	 * @return
	 */
	public byte[] toByte() {
		// Writes the count from ByteUtil.int2bytes, then the eight arrays at their current sizes
		// in parse order. Any exception from the writes is caught, and the bytes gathered so far
		// are returned.
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		try {
			buf.write(ByteUtil.int2bytes(bits));
			buf.write(n);
			buf.write(e);
			buf.write(d);
			buf.write(p1);
			buf.write(p2);
			buf.write(q1);
			buf.write(q2);
			buf.write(coef);
		} catch (Exception e) {

		}
		return buf.toByteArray();

	}

	/**
	 * Fixed at the 1412-byte layout whatever bits holds, the same figure getSize gives.
	 */
	public int sizeof() {
		return 1412;
	}
}
