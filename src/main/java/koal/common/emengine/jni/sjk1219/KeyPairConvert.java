/*
 * Decodes key-pair and public-key byte packets into Java RSA or SM2 key objects, and encodes an
 * SM2 key pair into such a packet. Each field is a big-endian int count followed by that many
 * 4-byte words. RSA fields go through turnBytes, which reverses the word order, and EC fields go
 * through traceBytes, which keeps it. The key type is chosen from the packet's total length alone,
 * and KeyPairUtil then builds the key objects from the extracted bytes.
 */
package koal.common.emengine.jni.sjk1219;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;

import kl.security.ec.KoalEcPrivateKey;
import kl.security.ec.KoalEcPublicKey;
import kl.security.util.Hex;

/**
 * 1、用于 非对称密钥对接口：系统接口返回非对称密钥对数据包，应用通过非对称密钥对接口解析数据包 <br>
 * 2、用于 公钥接口：系统接口返回公钥数据包，应用通过公钥接口解析数据包
 */
public class KeyPairConvert {

	/**
	 * 将密钥对byte数据解析为KeyPair
	 * 
	 * @param arrayKeyPair
	 *            系统返回的密钥对byte数据<br>
	 * @return
	 * @throws Exception
	 */
	public static KeyPair parseBytesToKeyPair(byte[] arrayKeyPair)
			throws Exception {
		PublicKey pubKey;
		PrivateKey priKey;

		if (arrayKeyPair == null) {
			throw new Exception("byteArrayKeyPair数据不能为空！");
		}

		ByteBuffer byteBuffer = ByteBuffer.wrap(arrayKeyPair);

		int byteLen = arrayKeyPair.length;

		// Over 200 bytes is read as RSA: modulus, public exponent, then private exponent.
		// Otherwise it is read as EC: the public point, then the private scalar.
		if (byteLen > 200) {
			pubKey = parseBytesToRSAPubKey(byteBuffer);
			int priLen = byteBuffer.getInt();
			ByteBuffer priByteBuffer = turnBytes(byteBuffer, priLen);
			// The private key reuses the public modulus. A leading zero byte from toByteArray does
			// no harm, because getRSAPriKey reads the bytes as unsigned.
			priKey = KeyPairUtil.getRSAPriKey(((RSAPublicKey) pubKey)
					.getModulus().toByteArray(), priByteBuffer.array());

			return new KeyPair(pubKey, priKey);

		} else {
			pubKey = parseBytesToEccPubKey(byteBuffer);
			int priLen = byteBuffer.getInt();
			ByteBuffer priByteBuffer = traceBytes(byteBuffer, priLen);
			priKey = KeyPairUtil.getECPriKey(priByteBuffer.array());

			return new KeyPair(pubKey, priKey);

		}
	}

	/**
	 * 将KeyPair转换为byte
	 * 
	 * @param keyPair
	 * @return
	 */
	public static byte[] parseKeyPairToBytes(KeyPair keyPair) {

		// RSA pairs give null; only SM2 pairs are encoded.
		if (keyPair.getPublic() instanceof RSAPublicKey) {
			return null;
		}

		KoalEcPublicKey ecPubKey = (KoalEcPublicKey) keyPair.getPublic();
		ecPubKey.getW().getAffineX();
		// The layout is a count of 16 words, 64 bytes of X then Y, a count of 8 words, and 32
		// bytes of S. That makes 4 + 64 + 4 + 32 = 104 when each coordinate and the scalar take 32
		// bytes.
		ByteBuffer byteBuffer = ByteBuffer.allocate(104);
		byteBuffer.putInt(16);
		byteBuffer.put(SignatureConvert.removePrefix(ecPubKey.getW()
				.getAffineX().toByteArray()));
		byteBuffer.put(SignatureConvert.removePrefix(ecPubKey.getW()
				.getAffineY().toByteArray()));
		byteBuffer.putInt(8);
		KoalEcPrivateKey ecPriKey = (KoalEcPrivateKey) keyPair.getPrivate();
		byteBuffer.put(SignatureConvert.removePrefix(ecPriKey.getS()
				.toByteArray()));
		return byteBuffer.array();
	}

	/**
	 * 将Byte数据转换为公钥对象.
	 * 
	 * @param arrayBytes
	 * @return
	 * @throws Exception
	 * @see #parseKeyPairToBytes(KeyPair)
	 */
	public static PublicKey parseBytesToPublicKey(byte[] arrayBytes)
			throws Exception {
		if (arrayBytes == null) {
			throw new Exception("公钥byte数据不能为空！");
		}
		ByteBuffer byteBuffer = ByteBuffer.wrap(arrayBytes);
		PublicKey pubKey;
		// Over 128 bytes is read as RSA; anything shorter is read as an EC point.
		if (arrayBytes.length > 128) {
			pubKey = parseBytesToRSAPubKey(byteBuffer);
		} else {
			pubKey = parseBytesToEccPubKey(byteBuffer);
		}
		return pubKey;
	}

	protected static PublicKey parseBytesToRSAPubKey(ByteBuffer byteBuffer)
			throws Exception {
		PublicKey pubKey;
		// The length is a count of 4-byte words, so turnBytes reads pubLen * 4 bytes.
		int pubLen = byteBuffer.getInt();
		ByteBuffer pubByteBuffer = turnBytes(byteBuffer, pubLen);

		int exponentLen = byteBuffer.getInt();
		ByteBuffer exponentBuffer = turnBytes(byteBuffer, exponentLen);

		pubKey = KeyPairUtil.getRSAPubKey(pubByteBuffer.array(),
				exponentBuffer.array());
		return pubKey;
	}

	protected static PublicKey parseBytesToEccPubKey(ByteBuffer byteBuffer)
			throws Exception {
		PublicKey pubKey;
		int pubLen = byteBuffer.getInt();
		ByteBuffer pubByteBuffer = traceBytes(byteBuffer, pubLen);

		// The point field is split into two 32-byte halves. A field of fewer than 16 words makes
		// arraycopy throw IndexOutOfBoundsException.
		byte[] x = new byte[32];
		byte[] y = new byte[32];
		System.arraycopy(pubByteBuffer.array(), 0, x, 0, x.length);
		System.arraycopy(pubByteBuffer.array(), 32, y, 0, y.length);

		pubKey = KeyPairUtil.getECPubKey(x, y);
		return pubKey;
	}

	public static ByteBuffer turnBytes(ByteBuffer byteBuffer, int size) {
		// Reads size ints and stores them back to front. With size 2 and input words A then B, the
		// result holds B then A, and the bytes inside each word keep their order. A negative size
		// makes allocate throw.
		ByteBuffer bb = ByteBuffer.allocate(size * 4);
		for (int i = size - 1; i >= 0; i--) {
			bb.putInt(i * 4, byteBuffer.getInt());
		}
		return bb;
	}

	public static ByteBuffer traceBytes(ByteBuffer byteBuffer, int size) {
		ByteBuffer bb = ByteBuffer.allocate(size * 4);
		// Same copy as turnBytes, but the words keep their input order.
		for (int i = 0; i < size; i++) {
			bb.putInt(i * 4, byteBuffer.getInt());
		}
		return bb;
	}

	/**
	 * 16进制字符串转BigInteger
	 * 
	 * @param hex
	 * @return
	 */
	public static BigInteger fromHex(String hex) {
		// Signum 1 keeps the result non-negative even when the first hex byte has its top bit set.
		return new BigInteger(1, Hex.string2hexbytes(hex));
	}


}
