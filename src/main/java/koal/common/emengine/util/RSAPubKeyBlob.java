/*
 * Converts an RSA public key between the library's RSAPublicKey and a packed byte blob: the same
 * 20-byte header the private-key blob uses (type, version, reserved, algorithm, magic, bit length,
 * public exponent), followed by the modulus alone. valueOf builds the blob from a key or parses it
 * from bytes, rsaPubKey rebuilds the key, and toByteArray writes the blob out.
 */
package koal.common.emengine.util;

import kl.security.pki.x509.RSAPublicKey;

import java.math.BigInteger;
import java.nio.ByteBuffer;

public class RSAPubKeyBlob {

	private byte type;				//PUBLICKEYBLOB
	private byte version;			//2
	private short reserved;			//必须是0  2 字节
	private int leAiKeyAlg;			//默认 CALG_RSA_SIGN   0x00002400
	private int leMagic;			//"RSA1"
	private int beBitLen;			//比特长度
	private int bePublicExponent;	//公钥指数
	private byte[] leModules;
	private static final byte PUBLICKEYBLOB = (byte) 0x06;
	private static final byte CUR_BLOB_VERSION = (byte) 0x02;
	private static final short RESERVED = 0;
	public static final int CALG_RSA_KEYX = 0x0000A400;
	public static final int CALG_RSA_SIGN = 0x00002400;
	private static final String MAGIC = "RSA1";

	public static RSAPubKeyBlob valueOf(RSAPublicKey rsaPubKey) {
		// Without an explicit algorithm the blob is tagged with CALG_RSA_SIGN.
		return valueOf(rsaPubKey, CALG_RSA_SIGN);
	}
	
	public static RSAPubKeyBlob valueOf(RSAPublicKey rsaPubKey, int aiKeyAlg) {
		RSAPubKeyBlob pubKeyBlob = new RSAPubKeyBlob();
		pubKeyBlob.type = PUBLICKEYBLOB;
		pubKeyBlob.version = CUR_BLOB_VERSION;
		pubKeyBlob.reserved = RESERVED;
		// The algorithm is stored after big2LittelEndian and written unchanged by toByteArray,
		// which passes the bit length and public exponent through the same conversion.
		pubKeyBlob.leAiKeyAlg = BlobUtil.big2LittelEndian(aiKeyAlg);
		pubKeyBlob.leMagic = IntByteArrayTrans.byteArrayToInt(MAGIC.getBytes());
		pubKeyBlob.beBitLen = ((BigInteger) rsaPubKey.getModulus().getValue()).bitLength();
		pubKeyBlob.bePublicExponent = rsaPubKey.getPublicExponent().getIntValue();
		pubKeyBlob.leModules = ((BigInteger) rsaPubKey.getModulus().getValue()).toByteArray();
		pubKeyBlob.leModules = BlobUtil.firstZeroByteTrim(pubKeyBlob.leModules);
		BlobUtil.endianReverse(pubKeyBlob.leModules);
		return pubKeyBlob;
	}

	public static RSAPubKeyBlob valueOf(byte[] pubKeyBlobBytes) {
		ByteBuffer buffer = ByteBuffer.allocate(pubKeyBlobBytes.length);
		buffer.put(pubKeyBlobBytes);
		buffer.position(0);
		RSAPubKeyBlob blob = new RSAPubKeyBlob();
		blob.type = buffer.get();
		blob.version = buffer.get();
		blob.reserved = buffer.getShort();
		blob.leAiKeyAlg = buffer.getInt();
		blob.leMagic = buffer.getInt();
		blob.beBitLen = BlobUtil.little2BigEndian(buffer.getInt());
		blob.bePublicExponent = BlobUtil.little2BigEndian(buffer.getInt());
		// The modulus length comes from the parsed bit length, 256 bytes for 2048 bits; bytes
		// beyond it are ignored, and a shorter blob makes ByteBuffer throw.
		blob.leModules = new byte[blob.beBitLen / 8];
		buffer.get(blob.leModules);
		return blob;
	}

	public RSAPublicKey rsaPubKey() {
		RSAPublicKey rsaPubKey = new RSAPublicKey();
		// The sign argument 1 keeps a modulus with its top bit set positive.
		rsaPubKey.getModulus().setValue(new BigInteger(1, BlobUtil.endianReverse(leModules)));
		rsaPubKey.getPublicExponent().setValue(BigInteger.valueOf(bePublicExponent));
		return rsaPubKey;
	}

	public byte[] toByteArray() {
		// For 2048 bits the blob is 20 + 256 = 276 bytes, well within the 2048-byte buffer; after
		// clear, only the written bytes are copied out.
		ByteBuffer buffer = ByteBuffer.allocate(beBitLen);
		buffer.put(type);
		buffer.put(version);
		buffer.putShort(reserved);
		buffer.putInt(leAiKeyAlg);
		buffer.putInt(leMagic);
		buffer.putInt(BlobUtil.big2LittelEndian(beBitLen));
		buffer.putInt(BlobUtil.big2LittelEndian(bePublicExponent));
		buffer.put(leModules);
		byte[] blodBytes = new byte[buffer.position()];
		buffer.clear();
		buffer.get(blodBytes);
		return blodBytes;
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
	 * Returns the internal array itself, so a caller's changes alter this blob.
	 */
	public byte[] getModules() {
		return leModules;
	}



}
