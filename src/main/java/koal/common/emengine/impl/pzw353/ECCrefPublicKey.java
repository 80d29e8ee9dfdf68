/*
 * Holds an EC public point as integers x and y plus a bit length, and turns each coordinate into
 * bytes with X9Converter.integerToBytes at that length. encode returns X followed by Y, and
 * getPubKeyValue returns the same bytes with a leading 0x04.
 */
package koal.common.emengine.impl.pzw353;

import java.math.BigInteger;
import java.nio.ByteBuffer;

import kl.security.ec.asn1.x962.X9Converter;

public class ECCrefPublicKey {
	private BigInteger x;
	private BigInteger y;
	private int bitLength;

	private ECCrefPublicKey() {

	}

	public int getBitLength() {
		return bitLength;
	}

	public byte[] getByteCordX() {
		return X9Converter.integerToBytes(x, bitLength);
	}

	public byte[] getByteCordY() {
		return X9Converter.integerToBytes(y, bitLength);
	}

	public static ECCrefPublicKey createObject(int bitLength, byte[] xBytes, byte[] yBytes) throws Exception {
		ECCrefPublicKey epk = new ECCrefPublicKey();
		epk.x = new BigInteger(xBytes);
		epk.y = new BigInteger(yBytes);
		epk.bitLength = bitLength;
		return epk;
	}

	public byte[] encode() {
		byte[] bx = getByteCordX();
		byte[] by = getByteCordY();
		ByteBuffer buffer = ByteBuffer.allocate(bx.length + by.length);
		buffer.put(bx);
		buffer.put(by);
		return buffer.array();
	}

	public byte[] getPubKeyValue() {
		byte[] bx = getByteCordX();
		byte[] by = getByteCordY();
		ByteBuffer buffer = ByteBuffer.allocate(1 + bx.length + by.length);
		// 0x04 is the uncompressed point marker of X9.62 point encoding, so the output reads 0x04,
		// X, Y.
		buffer.put((byte) 0x04);
		buffer.put(bx);
		buffer.put(by);
		return buffer.array();
	}
}
