/*
 * Converts SM2 key pairs between raw device bytes and KoalEc key objects. Each raw key is the
 * 4-byte header 00 01 00 00 followed by the key material: 64 bytes of x and y for the public key,
 * or 32 bytes of d for the private key. The byte constructor checks only presence and length. The
 * KeyPair constructor requires KoalEc types and encodes through getNakedBytes. toKeyPair decodes
 * through the static nakedBytes helpers, which skip the header and rebuild each key on the SM2
 * curve parameters.
 */
package koal.common.emengine.impl.sjj1115;

import kl.security.KoalSecurityException;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPrivateKeySpec;
import java.security.spec.ECPublicKeySpec;

import koal.common.emengine.EMException;
import koal.common.emengine.ErrorCode;
import kl.security.ec.CurvesUsed;
import kl.security.ec.KoalEcPrivateKey;
import kl.security.ec.KoalEcPublicKey;
import kl.security.ec.asn1.x962.X9Converter;
import kl.security.gb.Identifiers;

/**
 * SM2裸密钥结构：在密钥元素ECC{x,y}或者d前加上4字节头(0x00,0x01,0x00,0x00)。<br>
 * 公钥为4 + 64字节，私钥为4 + 32字节。
 */
public class NakedFishManSm2KeyPair
{

	/**
	 * Raw 68-byte public key and 36-byte private key; the byte constructor stores the caller's
	 * arrays directly.
	 */
	byte[] bytesSm2Pub;

	byte[] bytesSm2Pri;

	public NakedFishManSm2KeyPair(byte[] bytesSm2Pub, byte[] bytesSm2Pri) throws EMException
	{
		// Only nullness and the 68- and 36-byte lengths are checked; the header bytes are not
		// inspected.
		if (bytesSm2Pub != null && bytesSm2Pri != null && 64 + 4 == bytesSm2Pub.length
				&& 32 + 4 == bytesSm2Pri.length)
		{
			this.bytesSm2Pub = bytesSm2Pub;
			this.bytesSm2Pri = bytesSm2Pri;
		} else
		{
			throw ErrorCode.EM_PARAM_ERROR.toEmException();
		}

	}

	/**
	 * 从KeyPair构造，公私钥须为KoalEc类型。
	 */
	public NakedFishManSm2KeyPair(KeyPair kp) throws EMException
	{
		// Both halves must be KoalEc keys; any other pair fails with EM_PARAM_ERROR before
		// anything is encoded.
		if (kp.getPublic() instanceof KoalEcPublicKey
				&& kp.getPrivate() instanceof KoalEcPrivateKey)
		{
			KoalEcPrivateKey prvKey = (KoalEcPrivateKey)kp.getPrivate();
			this.bytesSm2Pri = getNakedBytes(prvKey);
			KoalEcPublicKey pubKey = (KoalEcPublicKey)kp.getPublic();
			this.bytesSm2Pub = getNakedBytes(pubKey);
		} else
		{
			throw ErrorCode.EM_PARAM_ERROR.toEmException();
		}

	}

	/**
	 * 返回密钥的KeyPair结构。<br>
	 * 公钥为4字节头 + 64字节的{x,y}<br>
	 * 私钥为4字节头 + 32字节的S
	 */
	public KeyPair toKeyPair() throws EMException
	{
		KoalEcPublicKey publicKey = nakedBytesToPublicy(bytesSm2Pub);
		KoalEcPrivateKey privateKey = nakedBytesToPrivate(bytesSm2Pri);
		return new KeyPair(publicKey, privateKey);
	}

	/**
	 * 私钥字节转换为KoalEcPrivateKey对象
	 * 
	 * @param bytesSm2Prv
	 * @return
	 * @throws EMException
	 */
	public static KoalEcPrivateKey nakedBytesToPrivate(byte[] bytesSm2Prv) throws EMException
	{
		byte[] TmpEcPri = new byte[32];
		// The header is skipped without being read; d is the 32 bytes at offsets 4..35.
		System.arraycopy(bytesSm2Prv, 4, TmpEcPri, 0, 32);

		ECParameterSpec ecparams;
		try
		{
			ecparams = CurvesUsed.getCurveParamSpecByOid(Identifiers.id_cn_gmj_algo_sm2);
		} catch (KoalSecurityException e)
		{
			// A failed lookup of the SM2 curve definition is reported as EM_NO_SUCH_ALGO.
			throw ErrorCode.EM_NO_SUCH_ALGO.toEmException();
		}

		// 设置私钥d
		BigInteger d = new BigInteger(1, TmpEcPri);
		ECPrivateKeySpec prvKeySpec = new ECPrivateKeySpec(d, ecparams);
		return new KoalEcPrivateKey(prvKeySpec, Identifiers.id_cn_gmj_algo_sm2);
	}

	/**
	 * 公钥字节转换成KoalEcPublicKey对象
	 * 
	 * @param bytesSm2Pub
	 * @return
	 */
	public static KoalEcPublicKey nakedBytesToPublicy(byte[] bytesSm2Pub) throws EMException
	{
		// 设置公钥W{x,y}
		byte[] TmpEcPub = new byte[65];
		// Prefixing 0x04 forms the uncompressed X9.62 point encoding 04||x||y that decodePoint
		// parses.
		TmpEcPub[0] = 0x04;
		System.arraycopy(bytesSm2Pub, 4, TmpEcPub, 1, 64);

		ECParameterSpec ecparams;
		try
		{
			ecparams = CurvesUsed.getCurveParamSpecByOid(Identifiers.id_cn_gmj_algo_sm2);
		} catch (KoalSecurityException e)
		{
			throw ErrorCode.EM_NO_SUCH_ALGO.toEmException();
		}

		ECPoint Q = X9Converter.decodePoint(ecparams.getCurve().getField(), TmpEcPub);
		ECPublicKeySpec spec = new ECPublicKeySpec(Q, ecparams);
		return new KoalEcPublicKey(spec, Identifiers.id_cn_gmj_algo_sm2);
	}

	public static byte[] getNakedBytes(KoalEcPrivateKey prvkey)
	{
		BigInteger BS = prvkey.getS();
		// Requested as 32 bytes so that the copy fills exactly offsets 4..35 after the header.
		byte[] ecpri = X9Converter.integerToBytes(BS, 32);
		byte[] bytesTemp = new byte[32 + 4];
		bytesTemp[0] = 0;
		bytesTemp[1] = 0x01;
		// 算法ID标识
		bytesTemp[2] = 0x0;
		bytesTemp[3] = 0x0;

		System.arraycopy(ecpri, 0, bytesTemp, 4, ecpri.length);
		return bytesTemp;
	}

	public static byte[] getNakedBytes(KoalEcPublicKey pubKey)
	{
		ECPoint Sm2Point = pubKey.getW();
		BigInteger BX = Sm2Point.getAffineX();
		BigInteger BY = Sm2Point.getAffineY();
		byte[] bytesTemp = new byte[64 + 4];
		bytesTemp[0] = 0;
		bytesTemp[1] = 0x01;
		// 算法ID标识
		bytesTemp[2] = 0x0;
		bytesTemp[3] = 0x0;

		byte[] TmpX = null;
		byte[] TmpY = null;
		// x fills offsets 4..35 and y fills offsets 36..67, each as a 32-byte field.
		TmpX = X9Converter.integerToBytes(BX, 32);
		System.arraycopy(TmpX, 0, bytesTemp, 4, 32);
		TmpY = X9Converter.integerToBytes(BY, 32);
		System.arraycopy(TmpY, 0, bytesTemp, 32 + 4, 32);
		return bytesTemp;
	}
}
