/*
 * Encrypts up to 22 bytes under an EC public key Q and decrypts with the matching private key d.
 * pubEnc picks a nonzero k and packs the data into an n-sized block laid out as 0x00, nonzero
 * padding, 0x00, data. It multiplies the block as an integer by the x coordinate of k*Q mod p, and
 * outputs the encoded point k*G followed by that product. priDec recomputes k*Q as d*(k*G) and
 * divides the x coordinate back out. It then drops everything up to the first zero byte after
 * index 0.
 */
package kl.crypto.ec;

import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.ECFieldFp;
import java.security.spec.ECPoint;

import kl.crypto.ec.math.FpNafMultiplier;
import kl.security.ec.KoalEcPrivateKey;
import kl.security.ec.KoalEcPublicKey;
import kl.security.ec.asn1.x962.X9Converter;

public class WAPIECES {

	public final static BigInteger ZERO = BigInteger.valueOf(0);

	SecureRandom random = new SecureRandom();

	/**
	 * 以WAPI-ECC椭圆曲线算法加密(随机生成PS)
	 * 
	 * @param pkey
	 * @param tobeEncrypted
	 * @return
	 * @throws Exception
	 */
	public byte[] pubEnc(PublicKey pkey, byte[] tobeEncrypted)
			throws Exception {
		// Passing null for k and padding makes both random.
		return pubEnc(pkey, tobeEncrypted, null, null);
	}

	/**
	 * 以WAPI-ECC椭圆曲线算法加密(未指定PS时随机生成)
	 * 
	 * @param pkey
	 * @param tobeEncrypted
	 * @param bytesRandomK
	 * @param bytesPS
	 * @return
	 * @throws Exception
	 */
	public byte[] pubEnc(PublicKey pkey, byte[] tobeEncrypted,byte[] bytesRandomK,byte[] bytesPS)
			throws Exception {
		if (tobeEncrypted == null || tobeEncrypted.length == 0
				|| tobeEncrypted.length > 22) {
			throw new Exception(
					"tobeEncrypted must have value and it's length must less than 22");
		}

		KoalEcPublicKey koalPubKey = null;
		if (pkey instanceof KoalEcPublicKey) {
			koalPubKey = (KoalEcPublicKey) pkey;
		} else {
			koalPubKey = KoalEcPublicKey.createInstance(pkey.getEncoded());
		}

		// prepare random k
		BigInteger n = koalPubKey.getParams().getOrder();
		int nBitLength = n.bitLength();

		//原始随机数
		BigInteger k = null;
		// A supplied k is used only when longer than 2 bytes. Otherwise k is drawn below
		// 2^bitLength(n) and redrawn while zero.
		if(bytesRandomK != null && bytesRandomK.length > 2){
			k = new BigInteger(1, bytesRandomK);
		}else{
			do {
				k = new BigInteger(nBitLength, new SecureRandom());
			} while (k.equals(ZERO));
		}

		// ((x,y), (rx,ry)) = k(pubkey, g)
		FpNafMultiplier fm = new FpNafMultiplier();
		// p = k*Q is the secret point whose x masks the message. r = k*G is sent, so the receiver
		// can form d*r = k*Q.
		ECPoint p = fm.multiply(koalPubKey.getW(), k, koalPubKey.getParams());
		ECPoint r = fm.multiply(koalPubKey.getParams().getGenerator(), k,
				koalPubKey.getParams());

		// prepare to be encrypted
		//以n的字节长度拼装待加密字段：0x00 + PS + 0x00 + 数据
		byte[] tobeEncrypted2 = new byte[nBitLength/8];
		// Example with a 192-bit n: the block is 24 bytes, and 10 data bytes sit at indexes 14 to
		// 23. The separator zero is at 13, padding fills 1 to 12, and index 0 stays zero.
		tobeEncrypted2[0]=0;
		System.arraycopy(tobeEncrypted, 0, tobeEncrypted2, tobeEncrypted2.length - tobeEncrypted.length, tobeEncrypted.length);
		tobeEncrypted2[tobeEncrypted2.length - tobeEncrypted.length-1] = 0;

		// With 22 data bytes and a 24-byte block there is no room for padding, so the block is
		// 0x00, 0x00, data.
		if (tobeEncrypted.length<tobeEncrypted2.length-2) {
			//自动补PS
			if(bytesPS == null){
				for (int i = 1; i < tobeEncrypted2.length - tobeEncrypted.length - 1; i++) {
					// nextInt(126)+1 yields 1 to 126, never zero, so the decrypt search cannot
					// stop inside the padding.
					tobeEncrypted2[i]= (byte) (random.nextInt(126)+1);
				}
			}else{
				//此处将bytesPS复制到tobeEncrypted2的指定位置
				System.arraycopy(bytesPS, 0, tobeEncrypted2, 1, bytesPS.length);
			}
		}
		BigInteger m = calculateE(n, tobeEncrypted2);

		// E((x,y),m) = (r,c)
		BigInteger P = ((ECFieldFp) koalPubKey.getParams().getCurve()
				.getField()).getP();
		// c = m * x(k*Q) mod p.
		BigInteger c = m.multiply(p.getAffineX()).mod(P);

		byte[] cr = X9Converter.encodePoint(P, r, false);
		// c is written at the fixed width nBitLength/8, so the output length does not depend on
		// leading zeros.
		byte[] cc =  X9Converter.integerToBytes(c, nBitLength/8);

		// output (r, c)
		byte[] result = new byte[cr.length + cc.length];
		System.arraycopy(cr,0,result,0,cr.length);
		System.arraycopy(cc,0,result,cr.length,cc.length);
		return result;


	}

	/**
	 * Reads the bytes as an unsigned big-endian integer, keeping only the first bitLength(n)/8
	 * bytes when the input is not shorter than n.
	 */
	private static BigInteger calculateE(BigInteger n, byte[] message) {
		if (n.bitLength() > message.length * 8) {
			return new BigInteger(1, message);
		}
		byte[] trunc = new byte[n.bitLength() / 8];
		System.arraycopy(message, 0, trunc, 0, trunc.length);
		return new BigInteger(1, trunc);
	}

	/**
	 * 以WAPI-ECC椭圆曲线算法解密(去除PS)
	 * 
	 * @param prvKey
	 * @param encrypted
	 * @return
	 * @throws Exception
	 */
	public byte[] priDec(PrivateKey prvKey, byte[] encrypted) throws Exception {
		// The 73 bytes are split into a 49-byte point and a 24-byte c. The c part matches pubEnc's
		// width for a 192-bit n.
		if (encrypted == null || encrypted.length != 73) {
			throw new Exception(
					"encrypted must have value and it's length must equals 73");
		}

		KoalEcPrivateKey koalPrvKey = null;
		if (prvKey instanceof KoalEcPrivateKey) {
			koalPrvKey = (KoalEcPrivateKey) prvKey;
		} else {
			koalPrvKey = KoalEcPrivateKey.createInstance(prvKey.getEncoded());
		}

		BigInteger n = koalPrvKey.getParams().getOrder();
		int nBitLength = n.bitLength();

		// parse
		byte[] bytesPoint = new byte[49];
		byte[] bytesC = new byte[24];
		System.arraycopy(encrypted, 0, bytesPoint, 0, 49);
		System.arraycopy(encrypted, 49, bytesC, 0, 24);

		ECPoint r = X9Converter.decodePoint((ECFieldFp) koalPrvKey.getParams()
				.getCurve().getField(), bytesPoint);
		BigInteger c = calculateE(n, bytesC);

		// recover m: D(r,c), sprv
		FpNafMultiplier fm = new FpNafMultiplier();
		// d*(k*G) equals k*(d*G) = k*Q, the same point pubEnc used, so its x coordinate undoes the
		// masking.
		ECPoint point = fm.multiply(r, koalPrvKey.getS(), koalPrvKey
				.getParams());

		// m=c*rx^-1 mod p
		BigInteger P = ((ECFieldFp) koalPrvKey.getParams().getCurve()
				.getField()).getP();
		BigInteger m = c.multiply(point.getAffineX().modInverse(P)).mod(P);

		// remove padding
		byte[] fullMessage = X9Converter.integerToBytes(m, nBitLength/8);
		// If no zero is found after index 0, signalIndex stays 1, and the message is taken from
		// index 2.
		int signalIndex = 1;
		//查找PS之后的第一个0x00分隔字节
		for (int i = 1; i < fullMessage.length-1; i++) {
			if(fullMessage[i]==0){
				signalIndex = i;
				break;
			}
		}

		int position = signalIndex+1;
		int len = fullMessage.length-position;
		//初始化
		byte[] message = new byte[len];
		System.arraycopy(fullMessage, position, message, 0, len);
		return message;
	}

}
