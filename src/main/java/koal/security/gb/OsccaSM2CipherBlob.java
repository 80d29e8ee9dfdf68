/*
 * Converts an SM2 ciphertext between three byte layouts and one in-memory form. valueOf picks the
 * layout by total length and fills x, y, C, HASH and cipherLen. toEMByteArray then writes the
 * fixed 132-byte layout, and toOsccaByteArray writes the padded layout of 164 plus cipherLen
 * bytes. Each valueOf path runs checkCipherLen before copying into C, so cipherLen stays within 0
 * to 32.
 */
package koal.security.gb;

import java.nio.ByteBuffer;

import kl.security.util.BlobUtil;

public class OsccaSM2CipherBlob { //eccCipherBlob
	/* 公钥 x 坐标的比特长度 */  
	public static final int ECC_MAX_XCOORDINATE_BITS_LEN = 512;  
	/* 公钥 y 坐标的比特长度 */  
	public static final int ECC_MAX_YCOORDINATE_BITS_LEN = 512; 
	/* 公私钥最大长度，字节个数 */
	public static final int OSCCA_MAX_LEN = ECC_MAX_XCOORDINATE_BITS_LEN/8;
	/* 公私钥长度，比特位个数 */
	public static final int SM2_BIT_LENGTH = 256;
	/* 公私钥长度，字节个数 */
	public static final int SM2_MAX_LEN = SM2_BIT_LENGTH/8;
	/**
	 * x, y, HASH and C each have a fixed 32-byte buffer; C may hold fewer valid bytes, and
	 * cipherLen counts them.
	 */
	private byte[] x = new byte[SM2_MAX_LEN];
	private byte[] y = new byte[SM2_MAX_LEN];
	private byte[] HASH = new byte[SM2_MAX_LEN];
	private int cipherLen;
	private byte[] C = new byte[SM2_MAX_LEN];  
	/**
	 * When true, toOsccaByteArray byte-reverses x, y, HASH and C before writing them; valueOf
	 * never reads it.
	 */
	private boolean endianReverse = false;
	public OsccaSM2CipherBlob() {
		
	}
	
	public static OsccaSM2CipherBlob valueOf(byte[] eccCipher) throws Exception {
		OsccaSM2CipherBlob cipherBlob = new OsccaSM2CipherBlob();
		// Under 132 bytes the layout is one skipped leading byte, then x, y, C and HASH, with C
		// taking whatever remains. A 100-byte input gives cipherLen 100-1-96 = 3, while 130 or 131
		// bytes give 33 or 34 and fail the check.
		if(eccCipher.length < 132) {
			ByteBuffer buffer = ByteBuffer.wrap(eccCipher);
			buffer.position(1);
			cipherBlob.cipherLen = 
					eccCipher.length -1 - 
					cipherBlob.x.length-
					cipherBlob.y.length - 
					cipherBlob.HASH.length;
			checkCipherLen(cipherBlob);
			buffer.get(cipherBlob.x);
			buffer.get(cipherBlob.y);
			
			buffer.get(cipherBlob.C, 0, cipherBlob.cipherLen);
			buffer.get(cipherBlob.HASH);
		}else if(eccCipher.length == 132) {
			// Exactly 132 bytes is the toEMByteArray layout: a big-endian int length, x, y, the
			// full 32-byte C, then HASH.
			ByteBuffer buffer = ByteBuffer.wrap(eccCipher);
			buffer.position(0);
			cipherBlob.cipherLen = buffer.getInt();
			checkCipherLen(cipherBlob);
			
			buffer.get(cipherBlob.x);
			buffer.get(cipherBlob.y);
			
			buffer.get(cipherBlob.C);
			buffer.get(cipherBlob.HASH);
		}else {
            // Longer inputs are the toOsccaByteArray layout, with a 164-byte header before C. The
            // length int is read big-endian by ByteBuffer and then passed through
            // little2BigEndian.
            ByteBuffer bb = ByteBuffer.wrap(eccCipher);
            bb.position(0);

            //跳过 xcoordinate 中高位的 padding
            bb.position(bb.position() + SM2_MAX_LEN);

			//获取 xcoordinate 中有效的 256 bits
			bb.get(cipherBlob.x);

            //跳过 ycoordinate 中高位的 padding
            bb.position(bb.position() + SM2_MAX_LEN);

			//获取 ycoordinate 中有效的 256 bits
			bb.get(cipherBlob.y);

			bb.get(cipherBlob.HASH);
            //cipherLen 取出来一定要反序一下
            cipherBlob.cipherLen = bb.getInt();
            cipherBlob.cipherLen = BlobUtil.little2BigEndian(
            		cipherBlob.cipherLen
                    );
            checkCipherLen(cipherBlob);
            bb.get(cipherBlob.C, 0, cipherBlob.cipherLen);
		}
		
		return cipherBlob;
	}
	
	/**
	 * Throws IllegalArgumentException when cipherLen is negative or larger than C's 32 bytes, so
	 * the following get of cipherLen bytes cannot run past C.
	 */
	private static void checkCipherLen(OsccaSM2CipherBlob cipherBlob) {
		if (cipherBlob.cipherLen < 0 || cipherBlob.cipherLen > cipherBlob.C.length) {
			throw new IllegalArgumentException("invalid cipher length: " + cipherBlob.cipherLen);
		}
	}
	
	/**
	 * 按 cipherLen(4 字节)、x、y、C、HASH 的顺序输出，共 132 字节
	 *
	 * @return 编码后的字节数组
	 */
	
	public byte[] toEMByteArray() {
		// 4 + 32 * 4 = 132 bytes; all 32 bytes of C are written whatever cipherLen is.
		ByteBuffer buffer = ByteBuffer.allocate((x.length + y.length + HASH.length)+ 4 + C.length);
		buffer.putInt(cipherLen);
		buffer.put(x);
		buffer.put(y);
		
		buffer.put(C);
		buffer.put(HASH);
		return buffer.array();
	}
	
	/*
	 * 输出格式：
	 * 	32 字节零填充 + x
	 * 	32 字节零填充 + y
	 * 	HASH
	 * 	cipherLen（反序的 4 字节）
	 * 	C 的前 cipherLen 个字节
	 */
	public byte[] toOsccaByteArray(){
		// 164 = two 64-byte zero-padded coordinates, the 32-byte HASH and the 4-byte length; only
		// cipherLen bytes of C follow.
		ByteBuffer buffer = ByteBuffer.allocate(164 + cipherLen);
		buffer.put(new byte[32]);
		buffer.put(endianReverse?BlobUtil.endianReverse(this.x):this.x);
		buffer.put(new byte[32]);
		buffer.put(endianReverse?BlobUtil.endianReverse(y):y);
		buffer.put(endianReverse?BlobUtil.endianReverse(HASH):HASH);
		// The length bytes are reversed whatever endianReverse is set to.
		buffer.put(BlobUtil.endianReverse(BlobUtil.intToByteArray(cipherLen)));
		byte[] newC = endianReverse?BlobUtil.endianReverse(C):C;
		buffer.put(newC,0,cipherLen);
		return buffer.array();
	}
}
