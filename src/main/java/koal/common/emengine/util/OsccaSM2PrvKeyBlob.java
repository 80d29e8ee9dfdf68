/*
 * Converts an SM2 private key between a key object and a blob made of a 4-byte little-endian bit
 * length, 32 zero bytes and the 32-byte private scalar d. One valueOf decodes the key's PKCS#8
 * encoding down to the raw scalar, and the other parses a blob. ecPrvKey rebuilds a key object
 * from d. toByteArray writes the blob, reversing d's byte order when endianReverse is set.
 */
package koal.common.emengine.util;

import kl.security.pki.pkcs8.PrivateKeyInfo;

import java.nio.ByteBuffer;

import kl.security.ec.KoalEcPrivateKey;
import kl.security.ec.asn1.sec.ECPrivateKeyOfSEC;
import kl.security.gb.Identifiers;

public class OsccaSM2PrvKeyBlob {

    public static final int SM2_BIT_LENGTH = 256;
    public static final int ECC_MAX_XCOORDINATE_BITS_LEN = 512;
    public static final int ECC_MAX_YCOORDINATE_BITS_LEN = 512;
    public static final int SM2_MAX_LEN = SM2_BIT_LENGTH/8;
    public static final int SM2_ALGO_ID = 0x00010200;
    public static final String SM3_USER_ID = "0123456789ABCDEF0123456789ABCDEF";

    private int bitLength;
    private byte[] d = new byte[SM2_MAX_LEN];
    private boolean endianReverse = false;
    
    public static OsccaSM2PrvKeyBlob valueOf (KoalEcPrivateKey ecPrvKey, boolean isEndianReverse) throws Exception {
	OsccaSM2PrvKeyBlob prvKeyBlob = new OsccaSM2PrvKeyBlob ();
	
	PrivateKeyInfo prvKeyInfo = new PrivateKeyInfo ();
	prvKeyInfo.decode (ecPrvKey.getEncoded ());
	ECPrivateKeyOfSEC epk = new ECPrivateKeyOfSEC ();
	// The PKCS#8 private key field holds an SEC EC private key structure, whose own field is the
	// raw scalar.
	epk.decode ((byte[])(prvKeyInfo.getPrivateKey().getValue()));
	byte[] prvKeyValueBytes = (byte[]) (epk.getPrivateKey ().getValue ());
	ByteBuffer buffer = ByteBuffer.allocate (prvKeyBlob.d.length);
	// Left-pads the scalar with zeros to 32 bytes; for example, a 31-byte value gets one leading
	// zero. A value longer than 32 bytes makes the padding size negative and throws.
	buffer.put (new byte[prvKeyBlob.d.length-prvKeyValueBytes.length]);
	buffer.put (prvKeyValueBytes);
	prvKeyBlob.bitLength = SM2_BIT_LENGTH;
	buffer.position (0);
	buffer.get (prvKeyBlob.d);
	prvKeyBlob.endianReverse = isEndianReverse;
	
	return prvKeyBlob;
    }
    
    public static OsccaSM2PrvKeyBlob valueOf (byte[] prvKeyBlobBytes, boolean isEndianReverse) throws Exception {
	ByteBuffer buffer = ByteBuffer.allocate (prvKeyBlobBytes.length);
	buffer.put (prvKeyBlobBytes);
	buffer.position (0);
	OsccaSM2PrvKeyBlob blob = new OsccaSM2PrvKeyBlob ();
	blob.bitLength = BlobUtil.little2BigEndian (buffer.getInt ());
	// Skips the 32 padding bytes that follow the bit length.
	buffer.position (buffer.position () + SM2_MAX_LEN);
	buffer.get (blob.d);
	// When isEndianReverse is set, d is stored reversed, and toByteArray reverses it again.
	// Parsing and then serialising therefore reproduces the input byte order.
	if (isEndianReverse) {
	    blob.d = BlobUtil.endianReverse (blob.d);
	}
	blob.endianReverse = isEndianReverse;
	return blob;
    }
    
    /**
     * Uses d as stored, so after a reversed parse the key is built from the reversed bytes.
     */
    public KoalEcPrivateKey ecPrvKey () throws Exception {
	return KoalEcPrivateKey.createInstanceFromNakedBytes (Identifiers.id_cn_gmj_algo_sm2, d);
    }
    
    public byte[] toByteArray () {
	ByteBuffer buffer = ByteBuffer.allocate (4 + SM2_MAX_LEN + SM2_MAX_LEN);
	buffer.putInt (BlobUtil.big2LittelEndian (bitLength));
	buffer.put (new byte[SM2_MAX_LEN]);
	buffer.put (endianReverse? BlobUtil.endianReverse (d) : d);
	return buffer.array ();
    }
    
    public int getBitLength () { return this.bitLength; }
    public byte[] getD () { return this.d; }
}
