/*
 * Holds an SM2 ciphertext as an ASN.1 sequence of XCoordinate, YCoordinate, HASH and Cipher. It
 * can also flatten the ciphertext into an uncompressed-point byte form in which each coordinate is
 * 32 bytes and the cipher comes before the hash.
 */
package koal.security.gb;

import com.zentafen.security.asn1.AsnInteger;
import com.zentafen.security.asn1.OctetString;
import com.zentafen.security.asn1.Sequence;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;

public class SM2CipherStruct extends Sequence {

    AsnInteger X = new AsnInteger("XCoordinate");
    AsnInteger Y;
    OctetString hash;
    AsnInteger cipherLen;
    OctetString cipher;
    
    /**
     * Components are added in the order X, Y, HASH, Cipher; the cipherLen field is never added.
     */
    public SM2CipherStruct(){
    	addComponent(X);
    	Y = new AsnInteger("YCoordinate");
    	addComponent(Y);
    	
    	hash = new OctetString("HASH");
    	addComponent(hash);
    	
    	cipher = new OctetString("Cipher");
    	this.addComponent(cipher);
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
        baos.write(0x04); /* 0x04 表示未压缩形式 */
        // BigInteger.toByteArray can prepend a sign byte when the top bit is set, so
        // firstZeroByteTrim is applied to each coordinate, which is then left-padded to 32 bytes.
        byte[] xBytes = leftPad32(BlobUtil.firstZeroByteTrim(
        		((BigInteger)X.getValue()).toByteArray()));
        byte[] yBytes = leftPad32(BlobUtil.firstZeroByteTrim(
        		((BigInteger)Y.getValue()).toByteArray()));
        // hash and cipher are written as stored, with no padding or length check.
        byte[] hashBytes = (byte[])(byte[])hash.getValue();
        byte[] cipherBytes = (byte[])(byte[])cipher.getValue();
        baos.write(xBytes);
        baos.write(yBytes);
        // The output order is 0x04, x, y, cipher, hash, so the cipher comes before the hash,
        // unlike the component order.
        baos.write(cipherBytes); 
        baos.write(hashBytes);
        return baos.toByteArray();
	}

	/**
	 * Zero-fills on the left up to 32 bytes. A 31-byte input lands in out[1..31] with out[0] = 0,
	 * and inputs of 32 bytes or more are returned unchanged.
	 */
	private static byte[] leftPad32(byte[] b) {
		if (b.length >= 32) {
			return b;
		}
		byte[] out = new byte[32];
		System.arraycopy(b, 0, out, 32 - b.length, b.length);
		return out;
	}

	
	
}
