/*
 * Holds an SM2 ciphertext as an ASN.1 sequence whose components are added in the order X, Y, hash,
 * cipher. toByteArray also writes it as one flat byte string: a 0x04 byte, X and Y each padded to
 * 32 bytes, then the cipher bytes, then the hash.
 */
package kl.security.util;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;

import kl.security.asn1.AsnInteger;
import kl.security.asn1.OctetString;
import kl.security.asn1.Sequence;

public class SM2CipherStruct extends Sequence {
	AsnInteger X = new AsnInteger("XCoordinate");
	AsnInteger Y;
	OctetString hash;
	AsnInteger cipherLen; // 转换为字节数组后密文的长度
	OctetString cipher;

	public SM2CipherStruct() {
		super();
		addComponent(X);
		Y = new AsnInteger("YCoordinate");
		addComponent(Y);
		hash = new OctetString("HASH");
		addComponent(hash);
		cipher = new OctetString("Cipher");
		addComponent(cipher);
	}

	public AsnInteger getX() {
		return X;
	}

	public AsnInteger getY() {
		return Y;
	}

	public OctetString getHash() {
		return hash;
	}

	public OctetString getCipher() {
		return cipher;
	}

	public byte[] toByteArray() throws Exception {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		baos.write(0x04);

		// The sign byte is trimmed first, so a 32-byte coordinate with its top bit set stays 32
		// bytes instead of 33.
		byte[] xBytes = leftPad32(BlobUtil.firstZeroByteTrim(((BigInteger) X.getValue()).toByteArray()));
		byte[] yBytes = leftPad32(BlobUtil.firstZeroByteTrim(((BigInteger) Y.getValue()).toByteArray()));
		byte[] hashBytes = (byte[]) hash.getValue();
		byte[] cipherBytes = (byte[]) cipher.getValue();

		baos.write(xBytes);
		baos.write(yBytes);
		// Cipher goes before hash here, the reverse of the sequence order.
		baos.write(cipherBytes);
		baos.write(hashBytes);

		return baos.toByteArray();
	}

	private static byte[] leftPad32(byte[] b) {
		// Values already 32 bytes or longer pass through unchanged; shorter ones get zeros on the
		// left, so 31 bytes become a leading 0 plus those 31.
		if (b.length >= 32) {
			return b;
		}
		byte[] out = new byte[32];
		System.arraycopy(b, 0, out, 32 - b.length, b.length);
		return out;
	}

}
