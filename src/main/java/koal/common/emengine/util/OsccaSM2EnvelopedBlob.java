/*
 * Builds and parses an SM2 enveloped key blob. It holds a header of three little-endian ints
 * (version, symmetric algorithm id, key bits), then a 64-byte encrypted private key, the public
 * key blob and the encrypted symmetric key. createObject assembles one from the public key blob's
 * toByteArray and the cipher blob's toOsccaByteArray. valueOf splits received bytes back into the
 * same fields, and toByteArray writes them out in that order.
 */
package koal.common.emengine.util;

import java.nio.ByteBuffer;

import koal.common.emengine.SymmAlgo;

public class OsccaSM2EnvelopedBlob {
    private static final int MAX_ENCRYPTED_PRV_KEY_LEN = 64;
    private static final int VERSION = 1;
    private static final int KEY_BITS = 256;
    
    public static final int SM1_ECB_ALGO_ID = 0x101;
    public static final int SSF33_ECB_ALGO_ID = 0x201; //SSF33
    public static final int SM4_ECB_ALGO_ID = 0x401; //SM4
    
    /**
     * Stays at the SSF33 id unless createObject or valueOf sets another.
     */
    private int symmAlgoId = SSF33_ECB_ALGO_ID;
    private byte[] encryptedPrvKey = new byte[MAX_ENCRYPTED_PRV_KEY_LEN];
    private byte[] pubKeyBytes;
    private byte[] encryptedSymmKey;
    
    public static OsccaSM2EnvelopedBlob createObject (SymmAlgo symmAlgo, byte[] encryptedPrvKey, OsccaSM2PubKeyBlob pubKey, OsccaSM2CipherBlob encryptedSymmKeyBlob) {
	OsccaSM2EnvelopedBlob blob = new OsccaSM2EnvelopedBlob ();
	// Each supported SymmAlgo maps to its id constant; any other value throws before any field is
	// filled.
	switch (symmAlgo) {
	case SM1:
	    blob.symmAlgoId = SM1_ECB_ALGO_ID;
	    break;
	case SM4:
	    blob.symmAlgoId = SM4_ECB_ALGO_ID;
	    break;
	case SSF33:
	    blob.symmAlgoId = SSF33_ECB_ALGO_ID;
	    break;
	default:
	    throw new RuntimeException ("Not support Algo used in OsccaSM2EnvelopedBlob:" + symmAlgo);
	}
	// The encrypted private key is right-aligned in the 64-byte field behind leading zeros; for
	// example, 32 input bytes land at offsets 32 to 63. Input longer than 64 bytes makes arraycopy
	// throw.
	System.arraycopy (encryptedPrvKey, 0, blob.encryptedPrvKey, MAX_ENCRYPTED_PRV_KEY_LEN-encryptedPrvKey.length, encryptedPrvKey.length);
	blob.pubKeyBytes = pubKey.toByteArray ();
	blob.encryptedSymmKey = encryptedSymmKeyBlob.toOsccaByteArray ();
	return blob;
    }
    
    public static OsccaSM2EnvelopedBlob valueOf (byte[] sm2EnvelopedBlobBytes, boolean isEndianReverse) throws Exception {
	ByteBuffer buffer = ByteBuffer.allocate (sm2EnvelopedBlobBytes.length);
	buffer.put (sm2EnvelopedBlobBytes);
	buffer.position (0);
	OsccaSM2EnvelopedBlob blob = new OsccaSM2EnvelopedBlob ();
	int version = BlobUtil.little2BigEndian (buffer.getInt ());
	// Asserts run only when assertions are enabled, so otherwise the version and bit values are
	// read but not checked.
	assert(version == VERSION);
	blob.symmAlgoId = BlobUtil.little2BigEndian (buffer.getInt ());
	int bits = BlobUtil.little2BigEndian (buffer.getInt ());
	assert(bits == KEY_BITS);
	
	buffer.get (blob.encryptedPrvKey);
	// The public key field is taken as 132 bytes, the size OsccaSM2PubKeyBlob.toByteArray produces
	// (4 + 4 × 32).
	blob.pubKeyBytes = new byte[132];
	buffer.get (blob.pubKeyBytes);
	// Whatever follows the 12-byte header, the 64-byte private key and the 132-byte public key is
	// the encrypted symmetric key. For example, a 376-byte input leaves 168 bytes.
	int cipherLen = sm2EnvelopedBlobBytes.length-4-4-4
		-blob.encryptedPrvKey.length-blob.pubKeyBytes.length;
	blob.encryptedSymmKey = new byte[cipherLen];
	buffer.get (blob.encryptedSymmKey);
	
	return blob;
    }
    
    public byte[] toByteArray () {
	ByteBuffer bb = ByteBuffer.allocate (12 + encryptedPrvKey.length + pubKeyBytes.length + encryptedSymmKey.length);
	bb.put (BlobUtil.endianReverse (IntByteArrayTrans.intToByteArray (VERSION)));
	bb.put (BlobUtil.endianReverse (IntByteArrayTrans.intToByteArray (this.symmAlgoId)));
	bb.put (BlobUtil.endianReverse (IntByteArrayTrans.intToByteArray (KEY_BITS)));
	bb.put (encryptedPrvKey);
	bb.put (pubKeyBytes);
	bb.put (encryptedSymmKey);
	return bb.array ();
    }
    
    public int getSymmAlgoId () { return this.symmAlgoId; }
    public byte[] getEncryptedPrvKey () { return this.encryptedPrvKey; }
    public byte[] getPubKeyBytes () { return this.pubKeyBytes; }
    public byte[] getEncryptedSymmKey () { return this.encryptedSymmKey; }
}
