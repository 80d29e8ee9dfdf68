/*
 * Converts an SM2 public key between a key object and a 132-byte blob: a 4-byte little-endian bit
 * length, then x and y, each after 32 zero bytes. One valueOf takes the point from the key's
 * SubjectPublicKeyInfo, and the other parses a blob. ecPubKey rebuilds a key object from the
 * uncompressed point. toByteArray writes the blob, reversing the coordinate bytes when
 * endianReverse is set.
 */
package koal.common.emengine.util;

import kl.security.pki.x509.SubjectPublicKeyInfo;

import java.nio.ByteBuffer;

import kl.security.ec.KoalEcPublicKey;
import kl.security.gb.Identifiers;

public class OsccaSM2PubKeyBlob {
    public static final int SM2_BIT_LENGTH = 256;
    public static final int ECC_MAX_XCOORDINATE_BITS_LEN = 512;
    public static final int ECC_MAX_YCOORDINATE_BITS_LEN = 512;
    public static final int SM2_MAX_LEN = SM2_BIT_LENGTH/8;
    public static final int SM2_ALGO_ID = 0x00020100;
    public static final String SM3_USER_ID = "0123456789ABCDEF0123456789ABCDEF";

    private int bitLength;
    private byte[] x = new byte[SM2_MAX_LEN];
    private byte[] y = new byte[SM2_MAX_LEN];
    private boolean endianReverse = false;
    
    public static OsccaSM2PubKeyBlob valueOf (KoalEcPublicKey ecPubKey, boolean isEndianReverse) throws Exception {
	OsccaSM2PubKeyBlob pubKeyBlob = new OsccaSM2PubKeyBlob ();
	
	SubjectPublicKeyInfo spki = new SubjectPublicKeyInfo ();
	spki.decode (ecPubKey.getEncoded ());
	byte[] pubKeyValueBytes = (byte[]) spki.getPublicKeyValue ();
	ByteBuffer buffer = ByteBuffer.wrap (pubKeyValueBytes);
	// Skips the leading point-format byte, so the next 64 bytes are x followed by y.
	buffer.position (1);
	pubKeyBlob.bitLength = SM2_BIT_LENGTH;
	buffer.get (pubKeyBlob.x);
	buffer.get (pubKeyBlob.y);
	pubKeyBlob.endianReverse = isEndianReverse;
	
	return pubKeyBlob;
    }
    
    public static OsccaSM2PubKeyBlob valueOf (byte[] pubKeyBlobBytes, boolean isEndianReverse) throws Exception {
	ByteBuffer buffer = ByteBuffer.allocate (pubKeyBlobBytes.length);
	buffer.put (pubKeyBlobBytes);
	buffer.position (0);
	OsccaSM2PubKeyBlob blob = new OsccaSM2PubKeyBlob ();
	blob.bitLength = BlobUtil.little2BigEndian (buffer.getInt ());
	// Each coordinate sits after 32 padding bytes, which are skipped here and again before y.
	buffer.position (buffer.position ()+SM2_MAX_LEN);
	buffer.get (blob.x);
	// The reversed storage is undone by toByteArray, so a parse followed by a write keeps the
	// input byte order. ecPubKey, however, uses the reversed values.
	if (isEndianReverse) {
	    blob.x = BlobUtil.endianReverse (blob.x);
	}
	buffer.position (buffer.position ()+SM2_MAX_LEN);
	buffer.get (blob.y);
	if (isEndianReverse) {
	    blob.y = BlobUtil.endianReverse (blob.y);
	}
	blob.endianReverse = isEndianReverse;
	return blob;
    }
    
    public KoalEcPublicKey ecPubKey () throws Exception {
	ByteBuffer buffer = ByteBuffer.allocate (65);
	// 0x04 marks an uncompressed point, giving 1 + 32 + 32 = 65 bytes.
	buffer.put ((byte) (0x04));
	buffer.put (x);
	buffer.put (y);
	return KoalEcPublicKey.createInstanceFromNakedKeyData (Identifiers.id_cn_gmj_algo_sm2, buffer.array());
    }

    public byte[] toByteArray () {
	// 4 + 4 × 32 = 132 bytes, the length OsccaSM2EnvelopedBlob.valueOf expects for its public key
	// field.
	ByteBuffer buffer = ByteBuffer.allocate (4 + SM2_MAX_LEN + SM2_MAX_LEN + SM2_MAX_LEN + SM2_MAX_LEN);
	buffer.putInt (BlobUtil.big2LittelEndian (bitLength));
	buffer.put (new byte[SM2_MAX_LEN]);
	buffer.put (endianReverse ? BlobUtil.endianReverse (x) : x);
	buffer.put (new byte[SM2_MAX_LEN]);
	buffer.put (endianReverse ? BlobUtil.endianReverse (y) : y);
	return buffer.array ();
    }
    
    public int getBitLength () { return this.bitLength; }
    public byte[] getX () { return this.x; }
    public byte[] getY () { return this.y; }
}
