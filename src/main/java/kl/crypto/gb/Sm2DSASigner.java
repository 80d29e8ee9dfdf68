/*
 * Implements SM2 signing and verification with SM3. sm2SignWithSm3 and sm2VerifyWithSm3 both hash
 * the message as SM3(Z || M), where createZ derives Z from the ID, the curve parameters and the
 * public key. They then reduce the digest to the order's byte length with calculateE and pass it
 * to signWithHash or verifyWithHash. Each entry point converts foreign key types into the
 * library's own key classes by re-parsing their encoded form. One SM3 instance and one point
 * multiplier are shared by all calls on an object, so createZ's hashing must finish before
 * sm3WithID restarts the same digest.
 */
package kl.crypto.gb;

import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;

import kl.crypto.ec.math.ECConstants;
import kl.crypto.gb.math.Sm2FpMultiplier;
import kl.crypto.gb.sm3.Sm3DigestHS;
import kl.security.asn1.DecodeException;
import kl.security.asn1.EncodeException;
import kl.security.ec.KoalEcPrivateKey;
import kl.security.ec.KoalEcPublicKey;
import kl.security.ec.asn1.ECDSASignature;

/**
 * SM2数字签名算法，消息摘要使用SM3
 */
public class Sm2DSASigner implements ECConstants {
	/**
	 * Two ENTL bytes plus six 32-byte blocks for a, b, Gx, Gy, xA and yA; the ID itself sits
	 * between ENTL and these blocks.
	 */
	static final int ID_FIX_LENGTH = 2 + 6 * 32;

	static final byte[] ID_FIX_HEADER = { 0, (byte) 0xd2 };

	Sm2FpMultiplier fm = new Sm2FpMultiplier();

	SecureRandom random = new SecureRandom();

	Sm3DigestHS sm3 = new Sm3DigestHS();

	/**
	 * 计算Z = SM3(ENTL || ID || a || b || Gx || Gy || xA || yA)
	 */
	public byte[] createZ(PublicKey key, byte[] ID) {
		// ID不能为空
		if (ID == null || ID.length < 1) {
			throw new RuntimeException("计算Z值时的ID必须有值");
		}

		KoalEcPublicKey koalPubKey = null;
		if (key instanceof KoalEcPublicKey) {
			koalPubKey = (KoalEcPublicKey) key;
		} else {
			// Keys from other providers are re-parsed from getEncoded(); any parse failure is
			// rethrown wrapped in a RuntimeException.
			try {
				koalPubKey = KoalEcPublicKey.createInstance(key.getEncoded());
			} catch (Exception e1) {
				e1.printStackTrace();
				throw new RuntimeException(e1);
			}
		}

		// 曲线参数从公钥中得到
		ECParameterSpec params = koalPubKey.getParams();

		// 得到曲线参数a
		byte[] a = params.getCurve().getA().toByteArray();
		// BigInteger.toByteArray is two's complement, so a value with its top bit set gets a
		// leading zero byte (33 bytes for a 256-bit value) and a small value gets fewer than 32
		// bytes; fillData turns each into a 32-byte block.
		byte[] b = params.getCurve().getB().toByteArray();

		byte[] gx = params.getGenerator().getAffineX().toByteArray();

		byte[] gy = params.getGenerator().getAffineY().toByteArray();

		byte[] ax = koalPubKey.getW().getAffineX().toByteArray();

		byte[] ay = koalPubKey.getW().getAffineY().toByteArray();

		// ENTL is the ID length in bits as two big-endian bytes: a 16-byte ID gives 128 = 0x0080,
		// so ida[0] = 0 and ida[1] = 0x80; only the low 16 bits of the bit count are stored.
		byte[] ida = new byte[ID_FIX_LENGTH + ID.length];

		// ENTL高8位
		ida[0] = (byte) ((ID.length * 8 & 0xff00) >> 8);
		// ENTL低8位
		ida[1] = (byte) (ID.length * 8 & 0xff);

		// 填充ID
		System.arraycopy(ID, 0, ida, 2, ID.length);

		// Block j (1 to 6) ends at offset 2 + ID length + 32*j - 1: with a 16-byte ID, a fills
		// 18..49 and ay fills 178..209, the last index of the 210-byte buffer.
		fillData(ida, a, ID.length, 1);
		fillData(ida, b, ID.length, 2);

		fillData(ida, gx, ID.length, 3);
		fillData(ida, gy, ID.length, 4);

		fillData(ida, ax, ID.length, 5);
		fillData(ida, ay, ID.length, 6);

		sm3.init();
		sm3.update(ida);
		return sm3.dofinal();
	}

	// 把src的低32字节右对齐填入ida中ID之后的第j个32字节块
	private void fillData(byte[] ida, byte[] src, int idLength, int j) {
		// pos starts at the last byte of block j and moves left while src is copied from its least
		// significant byte. At most 32 bytes are taken, so a 33-byte value loses its leading sign
		// byte, and a shorter value leaves the high bytes at their initial zero.
		int pos = 2 + idLength + 32 * j - 1;
		int max = src.length;
		for (int i = 0; i < src.length && i < 32; i++) {
			ida[pos] = src[max - i - 1];
			pos--;
		}

		// After a 31-byte source, pos points at the block's first byte, which is set to zero.
		if (max == 31) {
			ida[pos] = 0;
		}
	}

	/**
	 * Checks (r1, s1) against an already reduced e and returns false at the first failed check
	 * instead of throwing.
	 */
	public boolean verifyWithHash(PublicKey key, BigInteger e, BigInteger r1, BigInteger s1) {
		KoalEcPublicKey koalPubKey = null;
		if (key instanceof KoalEcPublicKey) {
			koalPubKey = (KoalEcPublicKey) key;
		} else {
			try {
				koalPubKey = KoalEcPublicKey.createInstance(key.getEncoded());
			} catch (Exception e1) {
				e1.printStackTrace();
				throw new RuntimeException(e1);
			}
		}

		ECParameterSpec params = koalPubKey.getParams();
		BigInteger n = params.getOrder();

		BigInteger r = null;
		BigInteger s = null;
		// A value below one (zero or negative) is reread as the unsigned number of its
		// two's-complement bytes, so -1 with bytes {0xff} becomes 255.
		if (r1.compareTo(ONE) < 0) {
			r = new BigInteger(1, r1.toByteArray());
		} else {
			r = r1;
		}

		if (s1.compareTo(ONE) < 0) {
			s = new BigInteger(1, s1.toByteArray());
		} else {
			s = s1;
		}

		/*
		 * 1. 检验r是否介于[1,n-1]
		 */
		if (r.compareTo(ONE) == -1 || r.compareTo(params.getOrder()) >= 0) {
			return false;
		}

		/*
		 * 2. 检验s是否介于[1,n-1]
		 */
		if (s.compareTo(ONE) == -1 || s.compareTo(params.getOrder()) >= 0) {
			return false;
		}

		/*
		 * 3. 计算t t = r + s (mod n)
		 */
		BigInteger t = r.add(s).mod(n);
		// 4. 检测t是否为0
		if (t.compareTo(ZERO) == 0) {
			// With t = 0 the point [s]G + [t]PA would not involve the public key at all.
			return false;
		}

		/*
		 * 5. 计算点(x1',y1') = [s]G + [t]PA
		 */
		ECPoint p1 = fm.multiply(params.getGenerator(), s, params);

		ECPoint p = koalPubKey.getW();

		// 计算[t]PA
		ECPoint p2 = fm.multiply(p, t, params);

		// 计算[s]G + [t]PA，点加法
		ECPoint p3 = fm.add(p1, p2, params);

		/*
		 * 6. 计算R = (e + x1') mod n
		 */
		BigInteger R = ((e.add(p3.getAffineX())).mod(n));

		// 7. 检验R是否等于r
		if (R.compareTo(r) != 0) {
			// For a valid signature [s]G + [t]PA equals the signer's [k]G, because s(1 + dA) = k -
			// r*dA and t = r + s, so R matches r.
			return false;
		}

		return true;
	}

	/**
	 * 进行签名,并得到签名值
	 * <p>
	 * 1. 取 k ∈ [1, n-1] 区间的随机数(或使用给定的k1),计算点 (x1, y1) = [k]G
	 * <p>
	 * 2. 计算 <tt> r = (e + x1) mod n </tt>，若 r = 0 或者 r + k = n 则重新选取k
	 * <p>
	 * 3. 计算 <tt> s = ((1 + dA)^-1 * (k - r * dA)) mod n </tt>，若 s = 0 则重新选取k
	 * 
	 * @param prvKey 私钥
	 * @param e      消息对应的"哈希值"
	 * @param k1     随机数值(可选)
	 * @return BigInteger[] 签名序列r与s
	 */
	public BigInteger[] signWithHash(PrivateKey prvKey, BigInteger e, BigInteger k1) {
		KoalEcPrivateKey koalPrvKey = null;
		if (prvKey instanceof KoalEcPrivateKey) {
			koalPrvKey = (KoalEcPrivateKey) prvKey;
		} else {
			try {
				koalPrvKey = KoalEcPrivateKey.createInstance(prvKey.getEncoded());
			} catch (Exception e1) {
				e1.printStackTrace();
				throw new RuntimeException(e1);
			}
		}

		ECParameterSpec params = koalPrvKey.getParams();
		BigInteger n = params.getOrder();

		BigInteger r = null;
		BigInteger s = null;

		// The loop repeats until s is nonzero; an r of zero or an r + k equal to n sends control
		// to the else branch, which sets s to zero so the loop runs again.
		do {
			BigInteger k = null;
			do {
				if (k1 != null) {
					k = k1;
					break;
				} else {
					// 生成[1, n-1]间的随机数k
					int nBitLength = n.bitLength();
					// Rejection sampling: k gets as many random bits as n and is redrawn while it
					// is 0 or at least n, giving a value in [1, n-1].
					do {
						k = new BigInteger(nBitLength, random);
					} while (k.equals(ZERO) || k.compareTo(n) >= 0);
				}
			} while (k.equals(ZERO));

			// 计算 k * G
			ECPoint P = fm.multiply(params.getGenerator(), k, params);

			/*
			 * 计算r = (e + x1) mod n
			 */
			r = e.add(P.getAffineX()).mod(n);

			if (!r.equals(ZERO) && !(r.add(k).equals(n))) {
				/*
				 * 计算s = ((1 + dA)^-1 * (k - r * dA)) mod n
				 */
				BigInteger comma = ONE.add(koalPrvKey.getS()).mod(n);
				// Computes (k - r*dA) mod n; BigInteger.mod never returns a negative value, so a
				// negative difference wraps into [0, n-1].
				BigInteger tmp2 = r.multiply(koalPrvKey.getS()).mod(n);
				tmp2 = k.subtract(tmp2).mod(n);
				// modInverse throws ArithmeticException if 1 + dA has no inverse mod n, for
				// example when dA = n - 1 makes it zero.
				BigInteger xtmp = comma.modInverse(n);
				s = xtmp.multiply(tmp2).mod(n);
			} else {
				s = ZERO;
			}
		} while (s.equals(ZERO));

		// The result is {r, s}, and callers read r from index 0 and s from index 1.
		BigInteger[] res = new BigInteger[2];
		res[0] = r;
		res[1] = s;
		return res;
	}

	/**
	 * pubKey is used only to compute Z, so it must be the key the verifier will use, or the
	 * verifier's recomputed digest will differ.
	 */
	public byte[] sm2SignWithSm3(PrivateKey prvKey, PublicKey pubKey, byte[] M, byte[] ID) throws EncodeException {
		byte[] d = sm3WithID(pubKey, M, ID);

		KoalEcPrivateKey koalPrvKey = null;
		if (prvKey instanceof KoalEcPrivateKey) {
			koalPrvKey = (KoalEcPrivateKey) prvKey;
		} else {
			try {
				koalPrvKey = KoalEcPrivateKey.createInstance(prvKey.getEncoded());
			} catch (Exception e1) {
				e1.printStackTrace();
				throw new RuntimeException(e1);
			}
		}

		ECParameterSpec params = koalPrvKey.getParams();
		BigInteger n = params.getOrder();
		// E is derived from the order of the private key's curve, and k1 is null, so signWithHash
		// draws a fresh random k.
		BigInteger E = calculateE(n, d);
		BigInteger[] result = signWithHash(prvKey, E, null);
		ECDSASignature s = new ECDSASignature("signature", result[0], result[1]);
		return s.encode();
	}

	public boolean sm2VerifyWithSm3(PublicKey pubKey, byte[] M, byte[] ID, byte[] sig) throws DecodeException {
		byte[] d = sm3WithID(pubKey, M, ID);

		KoalEcPublicKey koalPubKey = null;
		if (pubKey instanceof KoalEcPublicKey) {
			koalPubKey = (KoalEcPublicKey) pubKey;
		} else {
			try {
				koalPubKey = KoalEcPublicKey.createInstance(pubKey.getEncoded());
			} catch (Exception e1) {
				e1.printStackTrace();
				throw new RuntimeException(e1);
			}
		}

		ECParameterSpec params = koalPubKey.getParams();
		BigInteger n = params.getOrder();
		ECDSASignature signature = new ECDSASignature();
		// The encoded (r, s) pair is decoded, and the same digest and E as on the signing side are
		// recomputed before the check.
		signature.decode(sig);
		BigInteger e = calculateE(n, d);
		return verifyWithHash(koalPubKey, e, (BigInteger) signature.getR().getValue(),
				(BigInteger) signature.getS().getValue());
	}

	/**
	 * 生成签名用的消息摘要值 dgst = SM3(Z || M)
	 * 
	 * @param pubKey 公钥
	 * @param M      消息明文
	 * @param ID     ID值
	 * @return 消息摘要值
	 */
	public byte[] sm3WithID(PublicKey pubKey, byte[] M, byte[] ID) {
		// 计算Z值
		byte[] ZA = createZ(pubKey, ID);

		// M1 is Z followed by the message; a null M throws NullPointerException here.
		byte[] M1 = new byte[ZA.length + M.length];
		System.arraycopy(ZA, 0, M1, 0, ZA.length);
		System.arraycopy(M, 0, M1, ZA.length, M.length);

		// 计算杂凑值
		sm3.init();
		sm3.update(M1);
		return sm3.dofinal();
	}

	/**
	 * 计算与椭圆曲线阶n等位数的"哈希"值
	 * 
	 * @param n       椭圆曲线的阶
	 * @param message 输入消息数据
	 * @return 对应的"哈希"值
	 */
	public BigInteger calculateE(BigInteger n, byte[] message) {
		// If n has more bits than the message, the whole message is used; otherwise only its first
		// n.bitLength()/8 bytes are used. For a 256-bit n and a 32-byte SM3 digest, 256 > 256
		// fails and all 32 bytes are kept, while a 192-bit n keeps 24 bytes.
		if (n.bitLength() > message.length * 8) {
			return new BigInteger(1, message);
		} else {
			byte[] trunc = new byte[n.bitLength() / 8];
			System.arraycopy(message, 0, trunc, 0, trunc.length);
			return new BigInteger(1, trunc);
		}
	}

}
