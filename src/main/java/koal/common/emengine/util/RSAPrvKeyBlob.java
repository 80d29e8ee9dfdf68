/*
 * Converts an RSA private key between the library's RSAPrivateKey and a packed byte blob.
 * valueOf(RSAPrivateKey) fills the header and turns each key integer into a sized byte array
 * passed through BlobUtil's endian helpers, valueOf(byte[]) parses such a blob, rsaPrvKey rebuilds
 * the key object and toByteArray writes the blob out. The layout is a 20-byte header of type,
 * version, reserved, algorithm, magic, bit length and public exponent, then the modulus, prime1,
 * prime2, exponent1, exponent2, coefficient and private exponent, with the modulus and private
 * exponent at bitLen/8 bytes and the other five at bitLen/16 bytes.
 */
package koal.common.emengine.util;

import kl.security.pki.x509.RSAPrivateKey;
import kl.security.pki.x509.Version;

import java.math.BigInteger;
import java.nio.ByteBuffer;

public class RSAPrvKeyBlob {

	private byte type;				//PRIVATEKEYBLOB
	private byte version;			//2
	private short reserved;			//必须是0  2 字节
	private int leAiKeyAlg;			//总是 CALG_RSA_KEYX   0x0000A400
	private int leMagic;			//"RSA2"
	private int beBitLen;			//比特长度
	private int bePublicExponent;	//公钥指数
	private byte[] leModules;
	private byte[] lePrime1;
	private byte[] lePrime2;
	private byte[] leExponent1;
	private byte[] leExponent2;
	private byte[] leCoefficient;
	private byte[] lePrivateExponent;
	private static final byte PRIVATEKEYBLOB = (byte) 0x07;
	private static final byte CUR_BLOB_VERSION = (byte) 0x02;
	private static final short RESERVED = 0;
	public static final int CALG_RSA_KEYX = 0x0000A400;
	public static final int CALG_RSA_SIGN = 0x00002400;
	private static final String MAGIC = "RSA2";

	public static RSAPrvKeyBlob valueOf(RSAPrivateKey rsaPrvKey) {
		RSAPrvKeyBlob prvKeyBlob = new RSAPrvKeyBlob();
		prvKeyBlob.type = PRIVATEKEYBLOB;
		prvKeyBlob.version = CUR_BLOB_VERSION;
		prvKeyBlob.reserved = RESERVED;
		prvKeyBlob.leAiKeyAlg = BlobUtil.big2LittelEndian(CALG_RSA_KEYX);
		prvKeyBlob.leMagic = IntByteArrayTrans.byteArrayToInt(MAGIC.getBytes());
		// The modulus bit length sets the sizes of every array after the modulus; a 2048-bit
		// modulus gives 256 bytes for the private exponent and 128 bytes for each of the five
		// values in between.
		prvKeyBlob.beBitLen = ((BigInteger) rsaPrvKey.getModulus().getValue()).bitLength();
		prvKeyBlob.bePublicExponent = rsaPrvKey.getPublicExponent().getIntValue();
		// toByteArray adds a leading zero byte when the top bit is set, which is why
		// firstZeroByteTrim follows; unlike the other values, the modulus gets no
		// fixedSizeTrimOrPaddingZero step.
		prvKeyBlob.leModules = ((BigInteger) rsaPrvKey.getModulus().getValue()).toByteArray();
		prvKeyBlob.leModules = BlobUtil.firstZeroByteTrim(prvKeyBlob.leModules);
		BlobUtil.endianReverse(prvKeyBlob.leModules);
		prvKeyBlob.lePrime1 = ((BigInteger) rsaPrvKey.getPrime1().getValue()).toByteArray();
		prvKeyBlob.lePrime1 = BlobUtil.firstZeroByteTrim(prvKeyBlob.lePrime1);
		// Each half-size value is fitted to beBitLen / 16 bytes, and the private exponent below to
		// beBitLen / 8, matching the sizes valueOf(byte[]) reads back.
		prvKeyBlob.lePrime1 = BlobUtil.fixedSizeTrimOrPaddingZero(prvKeyBlob.lePrime1, prvKeyBlob.beBitLen / 16);
		BlobUtil.endianReverse(prvKeyBlob.lePrime1);
		prvKeyBlob.lePrime2 = ((BigInteger) rsaPrvKey.getPrime2().getValue()).toByteArray();
		prvKeyBlob.lePrime2 = BlobUtil.firstZeroByteTrim(prvKeyBlob.lePrime2);
		prvKeyBlob.lePrime2 = BlobUtil.fixedSizeTrimOrPaddingZero(prvKeyBlob.lePrime2, prvKeyBlob.beBitLen / 16);
		BlobUtil.endianReverse(prvKeyBlob.lePrime2);
		prvKeyBlob.leExponent1 = ((BigInteger) rsaPrvKey.getExponent1().getValue()).toByteArray();
		prvKeyBlob.leExponent1 = BlobUtil.firstZeroByteTrim(prvKeyBlob.leExponent1);
		prvKeyBlob.leExponent1 = BlobUtil.fixedSizeTrimOrPaddingZero(prvKeyBlob.leExponent1, prvKeyBlob.beBitLen / 16);
		BlobUtil.endianReverse(prvKeyBlob.leExponent1);
		prvKeyBlob.leExponent2 = ((BigInteger) rsaPrvKey.getExponent2().getValue()).toByteArray();
		prvKeyBlob.leExponent2 = BlobUtil.firstZeroByteTrim(prvKeyBlob.leExponent2);
		prvKeyBlob.leExponent2 = BlobUtil.fixedSizeTrimOrPaddingZero(prvKeyBlob.leExponent2, prvKeyBlob.beBitLen / 16);
		BlobUtil.endianReverse(prvKeyBlob.leExponent2);
		prvKeyBlob.leCoefficient = ((BigInteger) rsaPrvKey.getCoefficient().getValue()).toByteArray();
		prvKeyBlob.leCoefficient = BlobUtil.firstZeroByteTrim(prvKeyBlob.leCoefficient);
		prvKeyBlob.leCoefficient = BlobUtil.fixedSizeTrimOrPaddingZero(prvKeyBlob.leCoefficient, prvKeyBlob.beBitLen / 16);
		BlobUtil.endianReverse(prvKeyBlob.leCoefficient);
		prvKeyBlob.lePrivateExponent = ((BigInteger) rsaPrvKey.getPrivateExponent().getValue()).toByteArray();
		prvKeyBlob.lePrivateExponent = BlobUtil.firstZeroByteTrim(prvKeyBlob.lePrivateExponent);
		prvKeyBlob.lePrivateExponent = BlobUtil.fixedSizeTrimOrPaddingZero(prvKeyBlob.lePrivateExponent, prvKeyBlob.beBitLen / 8);
		BlobUtil.endianReverse(prvKeyBlob.lePrivateExponent);
		return prvKeyBlob;
	}

	public static RSAPrvKeyBlob valueOf(byte[] prvKeyBlobBytes) {
		ByteBuffer buffer = ByteBuffer.allocate(prvKeyBlobBytes.length);
		buffer.put(prvKeyBlobBytes);
		buffer.position(0);
		RSAPrvKeyBlob blob = new RSAPrvKeyBlob();
		// ByteBuffer reads big-endian by default, so only the bit length and public exponent are
		// converted with little2BigEndian; the algorithm and magic are kept exactly as read.
		blob.type = buffer.get();
		blob.version = buffer.get();
		blob.reserved = buffer.getShort();
		blob.leAiKeyAlg = buffer.getInt();
		blob.leMagic = buffer.getInt();
		blob.beBitLen = BlobUtil.little2BigEndian(buffer.getInt());
		blob.bePublicExponent = BlobUtil.little2BigEndian(buffer.getInt());
		// Array sizes come from the parsed bit length alone: a blob shorter than the header plus 9
		// × bitLen / 16 bytes makes ByteBuffer throw, and any extra trailing bytes are ignored.
		blob.leModules = new byte[blob.beBitLen / 8];
		buffer.get(blob.leModules);
		blob.lePrime1 = new byte[blob.beBitLen / 16];
		buffer.get(blob.lePrime1);
		blob.lePrime2 = new byte[blob.beBitLen / 16];
		buffer.get(blob.lePrime2);
		blob.leExponent1 = new byte[blob.beBitLen / 16];
		buffer.get(blob.leExponent1);
		blob.leExponent2 = new byte[blob.beBitLen / 16];
		buffer.get(blob.leExponent2);
		blob.leCoefficient = new byte[blob.beBitLen / 16];
		buffer.get(blob.leCoefficient);
		blob.lePrivateExponent = new byte[blob.beBitLen / 8];
		buffer.get(blob.lePrivateExponent);
		return blob;
	}

	public RSAPrivateKey rsaPrvKey() {
		RSAPrivateKey rsaPrvKey = new RSAPrivateKey();
		rsaPrvKey.getVersion().setValue(Version.v1);
		// new BigInteger(1, …) treats the reversed bytes as an unsigned magnitude, so a set top
		// bit does not yield a negative value.
		rsaPrvKey.getModulus().setValue(new BigInteger(1, BlobUtil.endianReverse(leModules)));
		rsaPrvKey.getPublicExponent().setValue(BigInteger.valueOf(bePublicExponent));
		rsaPrvKey.getPrivateExponent().setValue(new BigInteger(1, BlobUtil.endianReverse(lePrivateExponent)));
		rsaPrvKey.getPrime1().setValue(new BigInteger(1, BlobUtil.endianReverse(lePrime1)));
		rsaPrvKey.getPrime2().setValue(new BigInteger(1, BlobUtil.endianReverse(lePrime2)));
		rsaPrvKey.getExponent1().setValue(new BigInteger(1, BlobUtil.endianReverse(leExponent1)));
		rsaPrvKey.getExponent2().setValue(new BigInteger(1, BlobUtil.endianReverse(leExponent2)));
		rsaPrvKey.getCoefficient().setValue(new BigInteger(1, BlobUtil.endianReverse(leCoefficient)));
		return rsaPrvKey;
	}

	public byte[] toByteArray() {
		// A buffer of beBitLen bytes is larger than the blob for usual key sizes: 2048 bits need
		// 20 + 256 + 5 × 128 + 256 = 1172 bytes.
		ByteBuffer buffer = ByteBuffer.allocate(beBitLen);
		buffer.put(type);
		buffer.put(version);
		buffer.putShort(reserved);
		buffer.putInt(leAiKeyAlg);
		buffer.putInt(leMagic);
		buffer.putInt(BlobUtil.big2LittelEndian(beBitLen));
		buffer.putInt(BlobUtil.big2LittelEndian(bePublicExponent));
		buffer.put(leModules);
		buffer.put(lePrime1);
		buffer.put(lePrime2);
		buffer.put(leExponent1);
		buffer.put(leExponent2);
		buffer.put(leCoefficient);
		buffer.put(lePrivateExponent);
		byte[] blobBytes = new byte[buffer.position()];
		// clear resets the position to zero without erasing data, so get copies only the bytes
		// written, whose count was taken from position beforehand.
		buffer.clear();
		buffer.get(blobBytes);
		return blobBytes;
	}

	
	public byte getType() {
		return type;
	}

	public byte getVersion() {
		return version;
	}

	public short getReserved() {
		return reserved;
	}

	/**
	 * Returns the value stored after big2LittelEndian, not the CALG constant in its plain form,
	 * whereas getBitLen and getPublicExponent return plain values.
	 */
	public int getAiKeyAlg() {
		return leAiKeyAlg;
	}

	public int getMagic() {
		return leMagic;
	}

	public int getBitLen() {
		return beBitLen;
	}

	public int getPublicExponent() {
		return bePublicExponent;
	}

	/**
	 * The array getters return the internal arrays themselves, so changes a caller makes alter
	 * this blob and what toByteArray writes.
	 */
	public byte[] getModules() {
		return leModules;
	}

	public byte[] getPrime1() {
		return lePrime1;
	}

	public byte[] getPrime2() {
		return lePrime2;
	}

	public byte[] getExponent1() {
		return leExponent1;
	}

	public byte[] getExponent2() {
		return leExponent2;
	}

	public byte[] getCoefficient() {
		return leCoefficient;
	}

	public byte[] getPrivateExponent() {
		return lePrivateExponent;
	}

}
