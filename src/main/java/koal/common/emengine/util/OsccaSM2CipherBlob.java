/*
 * Holds an SM2 ciphertext as point coordinates x and y, a hash, and a cipher part C with its
 * length, and converts between three byte layouts. valueOf picks the layout from the input length.
 * toEMByteArray writes a fixed 132-byte layout: length, x, y, C, then hash. toOsccaByteArray
 * writes each 32-byte coordinate after 32 zero bytes, then the hash, a little-endian length and
 * the first cipherLen bytes of C.
 */
package koal.common.emengine.util;

import java.nio.ByteBuffer;

public class OsccaSM2CipherBlob {

    public static final int OSCCA_MAX_LEN = 64;
    public static final int SM2_MAX_LEN = OSCCA_MAX_LEN/2;
    public static final int ECC_MAX_XCOORDINATE_BITS_LEN = 512;
    public static final int ECC_MAX_YCOORDINATE_BITS_LEN = 512;
    public static final int SM2_BIT_LENGTH = 256;
 
    private byte[] x = new byte[SM2_MAX_LEN];
    private byte[] y = new byte[SM2_MAX_LEN];
    private byte[] HASH = new byte[SM2_MAX_LEN];
    private int cipherLen;
    private byte[] C = new byte[SM2_MAX_LEN];
    /**
     * Nothing in this class sets this flag, so toOsccaByteArray writes each field as stored.
     */
    private boolean endianReverse = false;
    
    public static OsccaSM2CipherBlob valueOf (byte[] eccCipher) throws Exception {
	OsccaSM2CipherBlob cipherBlob = new OsccaSM2CipherBlob ();
	// Input shorter than 132 bytes is read as one leading byte, then x, y, C and hash, and C's
	// length comes from what remains. For example, 117 bytes gives 117 - 1 - 96 = 20.
	if (eccCipher.length < 132) {
	    ByteBuffer buffer = ByteBuffer.wrap (eccCipher);
	    buffer.position (1);
	    cipherBlob.cipherLen = eccCipher.length - 1 - cipherBlob.x.length - cipherBlob.y.length - cipherBlob.HASH.length;
	    buffer.get (cipherBlob.x);
	    buffer.get (cipherBlob.y);
	    buffer.get (cipherBlob.C, 0, cipherBlob.cipherLen);
	    buffer.get (cipherBlob.HASH);
	} else if (eccCipher.length == 132) {
	    ByteBuffer buffer = ByteBuffer.wrap (eccCipher);
	    buffer.position (0);
	    cipherBlob.cipherLen = buffer.getInt ();
	    buffer.get (cipherBlob.x);
	    buffer.get (cipherBlob.y);
	    buffer.get (cipherBlob.C);
	    buffer.get (cipherBlob.HASH);
	} else {
	    ByteBuffer bb = ByteBuffer.wrap (eccCipher);
	    bb.position (0);
	    bb.position (bb.position ()+OsccaSM2CipherBlob.SM2_MAX_LEN);
	    bb.get (cipherBlob.x);
	    bb.position (bb.position ()+OsccaSM2CipherBlob.SM2_MAX_LEN);
	    bb.get (cipherBlob.y);
	    bb.get (cipherBlob.HASH);
	    cipherBlob.cipherLen = bb.getInt ();
	    cipherBlob.cipherLen = BlobUtil.little2BigEndian (cipherBlob.cipherLen);
	    bb.get (cipherBlob.C, 0, cipherBlob.cipherLen);
	}
	return cipherBlob;
    }
    
    public byte[] toEMByteArray () {
	ByteBuffer buffer = ByteBuffer.allocate (4+32+32+32+32);
	buffer.putInt (this.cipherLen);
	buffer.put (this.x);
	buffer.put (this.y);
	buffer.put (this.C);
	buffer.put (this.HASH);
	return buffer.array ();
    }

    public byte[] toOsccaByteArray () {
	ByteBuffer buffer = ByteBuffer.allocate (32+32+32+32+4+cipherLen);
	buffer.put (new byte[SM2_MAX_LEN]);
	buffer.put (endianReverse? BlobUtil.endianReverse(x) : x);
	buffer.put (new byte[SM2_MAX_LEN]);
	buffer.put (endianReverse? BlobUtil.endianReverse(y) : y);
	buffer.put (endianReverse? BlobUtil.endianReverse(HASH) : HASH);
	// The length goes out little-endian so that valueOf's longer-than-132 branch can read it back.
	buffer.put (BlobUtil.endianReverse(BlobUtil.intToByteArray(cipherLen)));
	byte[] newC = (endianReverse? BlobUtil.endianReverse(C) : C);
	buffer.put (newC, 0, cipherLen);
	return buffer.array ();
    }
}
