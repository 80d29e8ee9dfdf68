package kl.security.ec.asn1.x962;

import java.math.BigInteger;
import java.security.spec.ECField;
import java.security.spec.EllipticCurve;

/**
 * ANSI X9.62 / SEC 1 conversions between integers, curve points and octet strings. Points are the
 * JCA java.security.spec.ECPoint, not the ASN.1 ECPoint of this package.
 */
public class X9Converter {

	/**
	 * Number of bytes of a field element: the field size in bits, rounded up.
	 */
	public static int getByteLength(ECField field) {
		return (field.getFieldSize() + 7) / 8;
	}

	public static int getByteLength(EllipticCurve curve) {
		return getByteLength(curve.getField());
	}

	/**
	 * s as an unsigned big-endian integer of exactly qLength bytes: left-padded with zeros, or cut
	 * to its low-order qLength bytes when longer (e.g. the sign byte of toByteArray).
	 */
	public static byte[] integerToBytes(BigInteger s, int qLength) {
		byte[] bytes = s.toByteArray();

		if (bytes.length == qLength) {
			return bytes;
		}

		byte[] tmp = new byte[qLength];
		if (bytes.length > qLength) {
			System.arraycopy(bytes, bytes.length - qLength, tmp, 0, qLength);
		} else {
			System.arraycopy(bytes, 0, tmp, qLength - bytes.length, bytes.length);
		}
		return tmp;
	}

	/**
	 * Encodes a point of a curve over GF(p): 04 || X || Y, or 02/03 || X when compressed (03 when
	 * Y is odd). The point at infinity is the single byte 00.
	 */
	public static byte[] encodePoint(BigInteger p, java.security.spec.ECPoint point,
			boolean compressed) {
		if (java.security.spec.ECPoint.POINT_INFINITY.equals(point)) {
			return new byte[] { 0x00 };
		}

		int qLength = (p.bitLength() + 7) / 8;
		byte[] x = integerToBytes(point.getAffineX(), qLength);

		if (compressed) {
			byte[] encoded = new byte[qLength + 1];
			encoded[0] = (byte) (point.getAffineY().testBit(0) ? 0x03 : 0x02);
			System.arraycopy(x, 0, encoded, 1, qLength);
			return encoded;
		}

		byte[] y = integerToBytes(point.getAffineY(), qLength);
		byte[] encoded = new byte[2 * qLength + 1];
		encoded[0] = 0x04;
		System.arraycopy(x, 0, encoded, 1, qLength);
		System.arraycopy(y, 0, encoded, 1 + qLength, qLength);
		return encoded;
	}

	/**
	 * Decodes an uncompressed point (04 || X || Y), or 00 for the point at infinity. A
	 * compressed point cannot be recovered from the field alone, so it is rejected like any other
	 * malformed input, with IllegalArgumentException.
	 */
	public static java.security.spec.ECPoint decodePoint(ECField field, byte[] encoded) {
		if (encoded == null || encoded.length == 0) {
			throw new IllegalArgumentException("empty point encoding");
		}

		int qLength = getByteLength(field);

		switch (encoded[0]) {
		case 0x00:
			if (encoded.length != 1) {
				throw new IllegalArgumentException("invalid infinity encoding");
			}
			return java.security.spec.ECPoint.POINT_INFINITY;
		case 0x04:
			if (encoded.length != 2 * qLength + 1) {
				throw new IllegalArgumentException("invalid point encoding length "
						+ encoded.length + ", expected " + (2 * qLength + 1));
			}
			byte[] x = new byte[qLength];
			byte[] y = new byte[qLength];
			System.arraycopy(encoded, 1, x, 0, qLength);
			System.arraycopy(encoded, 1 + qLength, y, 0, qLength);
			return new java.security.spec.ECPoint(new BigInteger(1, x), new BigInteger(1, y));
		case 0x02:
		case 0x03:
			throw new IllegalArgumentException("compressed point encoding not supported");
		default:
			throw new IllegalArgumentException("invalid point encoding 0x"
					+ Integer.toHexString(encoded[0] & 0xff));
		}
	}
}
