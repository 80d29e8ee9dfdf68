/*
 * Converts RSA keys to and from fixed-offset byte layouts, loads a PKCS#8 private key from Base64,
 * and dumps bytes as hex. Both layouts start with a 4-byte key size in bits, then the modulus at
 * offset 4 and the public exponent at offset 260, stripped of leading zeros and left-aligned. The
 * private layout continues with d at 516, then p, q, dP, dQ and the CRT coefficient in 128-byte
 * slots from 772. Slots are sized for 2048-bit keys, so shorter keys leave zero tails, which the
 * import methods skip by sizing their reads from the stored bit count.
 */
package koal.common.emengine.impl.sjj1115;

import com.fmjce.crypto.util.Util;
import kl.security.provider.rsa.RSAPrivateCrtKeyImpl;
import kl.security.provider.rsa.RSAPublicKeyImpl;
import kl.security.util.Base64;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.EncodedKeySpec;
import java.security.spec.PKCS8EncodedKeySpec;

public class RSAConvert
{

	/**
	 * 私钥导出格式
	 */
	public static byte[] convertPrivateKeyToBytes(PrivateKey prikey)
	{
		// 1412 = 4 + three 256-byte slots (n, exponent, d) + five 128-byte slots.
		byte[] prikeydata = new byte[1412];
		int len = 0;
		int bits = 0;
		int i = 0;
		RSAPrivateCrtKey crt = (RSAPrivateCrtKey)prikey;
		BigInteger n = crt.getModulus();
		BigInteger pube = crt.getPublicExponent();
		BigInteger d = crt.getPrivateExponent();
		BigInteger p = crt.getPrimeP();
		BigInteger q = crt.getPrimeQ();
		BigInteger primeExponentP = crt.getPrimeExponentP();
		BigInteger primeExponentQ = crt.getPrimeExponentQ();
		BigInteger cof = crt.getCrtCoefficient();

		// Example: a 2048-bit modulus gives len 256 and bits 2048, and the CRT parts take len/2 =
		// 128 bytes. bits is rounded up to whole bytes, so a 1023-bit modulus is recorded as 1024.
		len = (n.bitLength() + 7) / 8;
		bits = len * 8;

		byte[] bn = Util.toFixedLenByteArray(n, len);
		// The exponent is widened to 4 bytes, so 65537 becomes 00 01 00 01. The loop below then
		// stops at i = 1, and only 01 00 01 is written, at offsets 260..262.
		byte[] bpube = Util.toFixedLenByteArray(pube, 4);
		byte[] bd = Util.toFixedLenByteArray(d, len);
		byte[] bp = Util.toFixedLenByteArray(p, len / 2);
		byte[] bq = Util.toFixedLenByteArray(q, len / 2);
		byte[] bprimeExponentP = Util.toFixedLenByteArray(primeExponentP, len / 2);
		byte[] bprimeExponentQ = Util.toFixedLenByteArray(primeExponentQ, len / 2);
		byte[] bcof = Util.toFixedLenByteArray(cof, len / 2);

		byte[] keysize = Util.intToByteArray(bits);
		System.arraycopy(keysize, 0, prikeydata, 0, 4);
		System.arraycopy(bn, 0, prikeydata, 4, len);
		// 前面的零字节切掉
		for (i = 0; i < 4; i++)
		{
			if (bpube[i] != 0)
			{
				break;
			}
		}
		System.arraycopy(bpube, i, prikeydata, 260, 4 - i);

		// private key
		System.arraycopy(bd, 0, prikeydata, 516, len);
		System.arraycopy(bp, 0, prikeydata, 772, len / 2);
		System.arraycopy(bq, 0, prikeydata, 900, len / 2);
		System.arraycopy(bprimeExponentP, 0, prikeydata, 1028, len / 2);
		System.arraycopy(bprimeExponentQ, 0, prikeydata, 1156, len / 2);
		System.arraycopy(bcof, 0, prikeydata, 1284, len / 2);
		return prikeydata;
	}

	public static void printfHexString(byte[] data)
	{
		int i = 0;
		int j = 0;
		for (i = 0; i < data.length; i++)
		{
			// Each byte is printed as two uppercase hex digits and a space, with a line break
			// after every 16 bytes.
			String hex = Integer.toHexString(data[i] & 0xFF);
			if (hex.length() == 1)
			{
				hex = '0' + hex;
			}
			System.out.printf(hex.toUpperCase() + " ");
			j++;
			if (j % 16 == 0)
			{
				System.out.printf("\n");
			}
		}

	}

	/**
	 * 从BASE64格式的数据转换成私钥--PKCS8格式
	 * 
	 * @param by
	 * @return 私钥，失败时为null
	 */
	public static PrivateKey getPrivateKeyFrombase64(byte[] by, String provider)
	{
		PrivateKey privKey = null;
		KeyFactory keyFactory = null;
		try
		{
			// The decoded bytes must form a PKCS#8 structure; with a null provider, the default
			// provider lookup picks the RSA KeyFactory.
			byte[] qq = Base64.decode(by).clone();
			EncodedKeySpec encodedPrivKeySpec = new PKCS8EncodedKeySpec(qq);
			if (provider == null)
			{
				keyFactory = KeyFactory.getInstance("RSA");
			} else
			{
				keyFactory = KeyFactory.getInstance("RSA", provider);
			}

			privKey = keyFactory.generatePrivate(encodedPrivKeySpec);

		} catch (Exception e)
		{
			// Any failure, such as bad Base64, a bad encoding or an unknown provider, is printed,
			// and null is returned.
			e.printStackTrace();
		}
		return privKey;
	}

	/**
	 * 私钥导入格式
	 */
	public static PrivateKey convertByteToPrivate(byte[] priKey)
	{
		byte[] bit = new byte[4];
		System.arraycopy(priKey, 0, bit, 0, 4);
		int bitn = Util.ByteArrayToint(bit);
		byte[] bn;
		byte[] Nbe = null;
		byte[] bd;
		byte[] bp;
		byte[] bq;
		byte[] bprimeExponentP;
		byte[] bprimeExponentQ;
		byte[] bcrtCoefficient;

		int i = 0;
		int j = 0;
		// Only a stored size of exactly 1024 selects a 128-byte modulus and d with 64-byte CRT
		// slots. Every other value is read with 2048-bit sizes, 256 and 128 bytes.
		if (bitn == 1024)
		{
			bn = new byte[128];
			System.arraycopy(priKey, 4, bn, 0, 128);

			byte[] be = new byte[4];
			// i becomes the first non-zero exponent byte from the left and j the last from the
			// right, trimming the padding left by the export's left alignment. Example: 01 00 01
			// 00 gives i = 0 and j = 2, so the bytes are 01 00 01, which is 65537.
			System.arraycopy(priKey, 260, be, 0, 4);
			for (i = 0; i < 4; i++)
			{
				if (be[i] != 0)
				{
					break;
				}
			}
			for (j = 3; j > 0; j--)
			{
				if (be[j] != 0)
				{
					break;
				}
			}
			Nbe = new byte[j - i + 1];
			System.arraycopy(be, i, Nbe, 0, j - i + 1);

			bd = new byte[128];
			System.arraycopy(priKey, 516, bd, 0, 128);
			bp = new byte[64];
			System.arraycopy(priKey, 772, bp, 0, 64);
			bq = new byte[64];
			System.arraycopy(priKey, 900, bq, 0, 64);
			bprimeExponentP = new byte[64];
			System.arraycopy(priKey, 1028, bprimeExponentP, 0, 64);
			bprimeExponentQ = new byte[64];
			System.arraycopy(priKey, 1156, bprimeExponentQ, 0, 64);
			bcrtCoefficient = new byte[64];
			System.arraycopy(priKey, 1284, bcrtCoefficient, 0, 64);

		} else
		{
			bn = new byte[256];
			System.arraycopy(priKey, 4, bn, 0, 256);

			byte[] be = new byte[4];
			System.arraycopy(priKey, 260, be, 0, 4);
			for (i = 0; i < 4; i++)
			{
				if (be[i] != 0)
				{
					break;
				}
			}
			for (j = 3; j > 0; j--)
			{
				if (be[j] != 0)
				{
					break;
				}
			}
			Nbe = new byte[j - i + 1];
			System.arraycopy(be, i, Nbe, 0, j - i + 1);

			// Offsets are the same as for 1024-bit keys; only the read lengths double.
			bd = new byte[256];
			System.arraycopy(priKey, 516, bd, 0, 256);
			bp = new byte[128];
			System.arraycopy(priKey, 772, bp, 0, 128);
			bq = new byte[128];
			System.arraycopy(priKey, 900, bq, 0, 128);
			bprimeExponentP = new byte[128];
			System.arraycopy(priKey, 1028, bprimeExponentP, 0, 128);
			bprimeExponentQ = new byte[128];
			System.arraycopy(priKey, 1156, bprimeExponentQ, 0, 128);
			bcrtCoefficient = new byte[128];
			System.arraycopy(priKey, 1284, bcrtCoefficient, 0, 128);
		}

		BigInteger n = new BigInteger(1, bn);
		BigInteger e = new BigInteger(1, Nbe);

		// 对d的初始化
		BigInteger d = null;
		d = new BigInteger(1, bd);

		// 创建RSA私钥key实例
		BigInteger p = new BigInteger(1, bp);
		BigInteger q = new BigInteger(1, bq);
		BigInteger ExponentP = new BigInteger(1, bprimeExponentP);
		BigInteger ExponentQ = new BigInteger(1, bprimeExponentQ);
		BigInteger Coefficient = new BigInteger(1, bcrtCoefficient);
		return new RSAPrivateCrtKeyImpl(n, d, e, p, q, ExponentP, ExponentQ,
				Coefficient);
	}

	/**
	 * 公钥导出格式
	 */
	public static byte[] convertPubkeyKeyToBytes(PublicKey pubkey)
	{
		// 516 = 4-byte size + 256-byte modulus slot + 256-byte exponent slot starting at offset
		// 260.
		byte[] pubkeydata = new byte[516];
		int len = 0;
		int bits = 0;
		int i = 0;
		RSAPublicKey crt = (RSAPublicKey)pubkey;
		BigInteger n = crt.getModulus();
		BigInteger pube = crt.getPublicExponent();

		len = (n.bitLength() + 7) / 8;
		bits = len * 8;

		byte[] bn = Util.toFixedLenByteArray(n, len);
		byte[] bpube = Util.toFixedLenByteArray(pube, 4);

		// 前面的零字节切掉
		for (i = 0; i < 4; i++)
		{
			if (bpube[i] != 0)
			{
				break;
			}
		}
		byte[] keysize = Util.intToByteArray(bits);
		System.arraycopy(keysize, 0, pubkeydata, 0, 4);
		System.arraycopy(bn, 0, pubkeydata, 4, len);
		// As in the private export, the exponent is written left-aligned without leading zeros, so
		// the trailing bytes of its slot stay zero.
		System.arraycopy(bpube, i, pubkeydata, 260, 4 - i);
		return pubkeydata;
	}

	/**
	 * 从导出格式的字节数据转换成公钥
	 */
	public static PublicKey CovertByteToPublic(byte[] pubKey)
	{
		// 先取出4个字节拼成int

		byte[] bits = new byte[4];
		System.arraycopy(pubKey, 0, bits, 0, 4);
		int keysize = Util.ByteArrayToint(bits);

		// now get the modulus
		int len = (keysize + 7) / 8;
		// Unlike the private import, the modulus length is derived from the stored size: 2048 bits
		// read 256 bytes and 1024 bits read 128.
		byte[] bn = new byte[len];
		byte[] be = new byte[4];
		System.arraycopy(pubKey, 4, bn, 0, len);
		System.arraycopy(pubKey, 260, be, 0, 4);

		int i = 0;
		int j = 0;
		// 去掉前面的零
		for (i = 0; i < 4; i++)
		{
			if (be[i] != 0)
			{
				break;
			}
		}
		// 去掉后面补的零
		for (j = 3; j > 0; j--)
		{
			if (be[j] != 0)
			{
				break;
			}
		}

		// Example: 03 00 00 00 gives i = 0 and j = 0 because the right-hand scan stops at 0, so
		// Nbe is the single byte 03.
		byte[] Nbe = new byte[j - i + 1];
		System.arraycopy(be, i, Nbe, 0, j - i + 1);
		BigInteger bign = new BigInteger(1, bn);
		BigInteger bige = new BigInteger(1, Nbe);
		return new RSAPublicKeyImpl(bign, bige);
	}

}
