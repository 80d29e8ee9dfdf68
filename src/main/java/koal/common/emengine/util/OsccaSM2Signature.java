/*
 * Converts an SM2 signature between a library ECDSASignature that holds r and s as integers and a
 * 128-byte layout of 32 zero bytes, r, 32 zero bytes and s. Each valueOf records whether byte
 * order is reversed, and toByteArray applies the same flag when writing, so bytes read with the
 * flag set are written back in their original order.
 */
package koal.common.emengine.util;

import java.math.BigInteger;
import java.nio.ByteBuffer;

import kl.security.ec.asn1.ECDSASignature;

public class OsccaSM2Signature {
	
	public static final int SM2_BIT_LENGTH = 256;
	public static final int SM2_MAX_LEN = SM2_BIT_LENGTH / 8;
	//ECC 椭圆曲线密钥对长度的定义
	public static final int ECC_MAX_XCOORDINATE_BITS_LEN = 512;
	public static final int ECC_MAX_YCOORDINATE_BITS_LEN = 512;
	
	private byte[] r = new byte[SM2_MAX_LEN];
	private byte[] s = new byte[SM2_MAX_LEN];
	private boolean endianReverse = false;
	
	public static OsccaSM2Signature valueOf(ECDSASignature ecdsaSig, boolean endianReverse) throws Exception {
		OsccaSM2Signature sm2Sig = new OsccaSM2Signature();
		BigInteger r = (BigInteger) ecdsaSig.getR().getValue();
		BigInteger s = (BigInteger) ecdsaSig.getS().getValue();
		
		// BigInteger.toByteArray gives the signed big-endian form, so a value with its top bit set
		// comes back one byte longer with a leading zero, for example 33 bytes for a 256-bit r.
		sm2Sig.r = r.toByteArray();
		sm2Sig.s = s.toByteArray();
		// 将第一字节去掉(最高位为1时，toByteArray 会自动添加0字节)
		if (sm2Sig.r[0] == 0 && sm2Sig.r.length > SM2_MAX_LEN) sm2Sig.r = ArraysEx.copyOfRange(sm2Sig.r, 1, sm2Sig.r.length - 1);
		if (sm2Sig.s[0] == 0 && sm2Sig.s.length > SM2_MAX_LEN) sm2Sig.s = ArraysEx.copyOfRange(sm2Sig.s, 1, sm2Sig.s.length - 1);
		sm2Sig.r = BlobUtil.fixedSizeTrimOrPaddingZero(sm2Sig.r, SM2_MAX_LEN);
		sm2Sig.s = BlobUtil.fixedSizeTrimOrPaddingZero(sm2Sig.s, SM2_MAX_LEN);
		// The flag is only stored here; r and s stay in big-endian order until toByteArray writes
		// them.
		sm2Sig.endianReverse = endianReverse;
		return sm2Sig;
	}
	
	public static OsccaSM2Signature valueOf(byte[] sm2SigValue, boolean endianReverse) throws Exception {
		ByteBuffer buffer = ByteBuffer.allocate(sm2SigValue.length);
		buffer.put(sm2SigValue);
		buffer.position(0);
		OsccaSM2Signature blob = new OsccaSM2Signature();
		// Skips the first 32 bytes, which toByteArray fills with zeros, so r is read from offsets
		// 32 to 63 and s, after a second skip, from 96 to 127; input shorter than 128 bytes makes
		// ByteBuffer throw.
		buffer.position(buffer.position() + SM2_MAX_LEN);
		buffer.get(blob.r);
		if (endianReverse) blob.r = BlobUtil.endianReverse(blob.r);
		buffer.position(buffer.position() + SM2_MAX_LEN);
		buffer.get(blob.s);
		if (endianReverse) blob.s = BlobUtil.endianReverse(blob.s);
		blob.endianReverse = endianReverse;
		return blob;
	}
	
	public ECDSASignature toECDSASignature() {
		return new ECDSASignature("signature", r, s);
	}
	
	public byte[] toByteArray() {
		ByteBuffer buffer = ByteBuffer.allocate(SM2_MAX_LEN * 4);
		buffer.put(new byte[SM2_MAX_LEN]);
		buffer.put(endianReverse ? BlobUtil.endianReverse(r) : r);
		buffer.put(new byte[SM2_MAX_LEN]);
		buffer.put(endianReverse ? BlobUtil.endianReverse(s) : s);		
		return buffer.array();
	}

}
