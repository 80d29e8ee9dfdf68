/*
 * Converts SM2 public-key encryption results between the standard encoding and a fixed 132-byte
 * device layout. The standard encoding is 0x04, a 64-byte point, the ciphertext and a 32-byte
 * digest. The device layout is a length field, the point, the ciphertext zero-padded to 32 bytes
 * and the digest. Raw device bytes are kept as given, while an Sm2CipherResult is encoded and
 * passed through transSm2CipherResult2FishManFormat. toSm2CipherResult reverses the conversion and
 * decodes the result on the SM2 curve.
 */
package koal.common.emengine.impl.sjj1115;

import kl.security.KoalSecurityException;

import java.security.spec.EllipticCurve;

import koal.common.emengine.EMException;
import koal.common.emengine.ErrorCode;
import kl.security.ec.CurvesUsed;
import kl.security.gb.Identifiers;
import kl.crypto.gb.Sm2CipherResult;

/**
 * FishManSm2PubEncryptResult: 设备使用的SM2公钥加密结果格式，固定132字节。
 * _________________________________________________ <br>
 * | | | | | <br>
 * | (1) | (2) | (3) | (4) | <br>
 * |---------|---------|---------|-------| <br>
 * <br>
 * (1) 密文数据长度字段(4字节)，首字节为长度 <br>
 * (2) 64字节的椭圆曲线点 <br>
 * (3) 密文数据，补零至32字节 <br>
 * (4) 32字节的摘要 <br>
 */
public class FishManSm2PubEncryptResult
{

	/**
	 * Device-format bytes; the byte-array constructor stores the caller's array itself, with no
	 * length check.
	 */
	private byte[] fishManSm2PubEncryptResult;

	/**
	 * 标准格式中除密文数据外的固定长度<br>
	 * 97 = 1 + 64 + 32
	 */
	private static final int FIX_LEN = 97;

	public FishManSm2PubEncryptResult(byte[] value)
	{
		this.fishManSm2PubEncryptResult = value;
	}

	public FishManSm2PubEncryptResult(Sm2CipherResult sr)
	{
		byte[] cipherResult = sr.encode();
		this.fishManSm2PubEncryptResult = transSm2CipherResult2FishManFormat(cipherResult);
	}

	/**
	 * 转换成标准的SM2公钥加密结果对象
	 */
	public Sm2CipherResult toSm2CipherResult() throws EMException
	{
		EllipticCurve curve = null;
		try
		{
			// The SM2 curve is looked up by OID so that decode can interpret the 64-byte point.
			curve = CurvesUsed.getCurveParamSpecByOid(Identifiers.id_cn_gmj_algo_sm2).getCurve();
		} catch (KoalSecurityException e)
		{
		}
		byte[] cipherResult = transFishManFormat2Sm2CipherResult(fishManSm2PubEncryptResult);
		try
		{
			return Sm2CipherResult.decode(curve, cipherResult);
		} catch (Exception e)
		{
			// Any failure while decoding, whatever its type, surfaces as EM_WRONG_PUB_ENC_RESULT.
			throw ErrorCode.EM_WRONG_PUB_ENC_RESULT.toEmException();
		}

	}

	/**
	 * 格式转换:<br>
	 * 标准的SM2公钥加密结果结构是： <br>
	 * _______________________________________________ <br>
	 * | | | | | <br>
	 * | (1) | (2) | (3) | (4) | <br>
	 * |---------|---------|---------|-----------| <br>
	 * (1) 标识符0x04<br>
	 * (2) 64字节的椭圆曲线点<br>
	 * (3) 密文数据<br>
	 * (4) 32字节的摘要<br>
	 * <br>
	 * 转换后的结构是：<br>
	 * _________________________________________________ <br>
	 * | | | | | <br>
	 * | (1) | (2) | (3) | (4) | <br>
	 * |---------|---------|---------|-------| <br>
	 * (1) 密文数据长度字段(4字节)<br>
	 * (2) 64字节的椭圆曲线点<br>
	 * (3) 密文数据，补零至32字节<br>
	 * (4) 32字节的摘要 <br>
	 */
	public static byte[] transSm2CipherResult2FishManFormat(byte[] cipherResult)
	{
		// Example: a 16-byte ciphertext gives a 113-byte standard encoding, so length = 113 - 97 =
		// 16. The point then goes to offsets 4..67 and the ciphertext to 68..83, followed by
		// zeros. The digest is read from offset 81 into 100..131.
		int length = cipherResult.length - FIX_LEN;// 密文数据占多少字节
		byte[] temp = new byte[132];

		// 1.密文数据长度字段
		temp[0] = (byte)length;
		// Only the first byte carries the length and the other three stay zero, so the length must
		// fit in one byte; the ciphertext slot spans offsets 68..99.
		temp[1] = 0;
		temp[2] = 0;
		temp[3] = 0;

		// 2.椭圆曲线点
		System.arraycopy(cipherResult, 1, temp, 4, 64);

		// 3.密文数据，后面补零
		System.arraycopy(cipherResult, 65, temp, 68, length);
		for (int j = 0; j <= 32 - length; j++)
		{
			temp[68 + length + j] = 0;
		}

		// 4.摘要
		System.arraycopy(cipherResult, cipherResult.length - 32, temp, 100, 32);
		return temp;
	}

	/**
	 * 设备的SM2公钥加密结果格式转换成标准的SM2格式
	 */
	public static byte[] transFishManFormat2Sm2CipherResult(byte[] fishManSm2PubEncryptResult)
	{
		// The point and the ciphertext sit contiguously from offset 4, so one copy moves both, and
		// the digest always comes from offset 100.
		int iDataLen = fishManSm2PubEncryptResult[0];
		byte mHeader = 4;
		byte[] cipherResult = new byte[97 + iDataLen];
		cipherResult[0] = mHeader;
		// 椭圆曲线点 + 密文数据
		System.arraycopy(fishManSm2PubEncryptResult, 4, cipherResult, 1, 64 + iDataLen);
		// 摘要
		System.arraycopy(fishManSm2PubEncryptResult, 100, cipherResult, 65 + iDataLen, 32);
		return cipherResult;
	}
}
