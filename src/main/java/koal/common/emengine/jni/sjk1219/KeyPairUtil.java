/*
 * Builds Java key objects from raw big-endian numbers. RSA keys come from the JDK KeyFactory, and
 * SM2 keys from the kl.security EC classes bound to the SM2 curve identifier. Already encoded SM2
 * keys are handed to ECKeyCreator.
 */
package koal.common.emengine.jni.sjk1219;

import kl.security.asn1.ObjectIdentifier;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPrivateKeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

import kl.security.ec.CurvesUsed;
import kl.security.ec.KoalEcPrivateKey;
import kl.security.ec.KoalEcPublicKey;
import kl.security.ec.util.ECKeyCreator;
import kl.security.gb.Identifiers;

/**
 * 从证书或jni接口中获取的数据中，提取公钥或生成密钥对对象
 */
public class KeyPairUtil {

	/**
	 * 获取RSA公钥
	 * 
	 * @param mBytes
	 *            公钥的modules
	 * @param eBytes
	 *            公钥的exponent
	 * @throws Exception
	 */
	public static PublicKey getRSAPubKey(byte[] mBytes, byte[] eBytes)
			throws Exception {
		// Signum 1 reads the bytes as unsigned, so a first byte such as 0x80 does not produce a
		// negative modulus or exponent.
		BigInteger m = new BigInteger(1, mBytes);
		BigInteger e = new BigInteger(1, eBytes);

		RSAPublicKeySpec pubKeySpec = new RSAPublicKeySpec(m, e);
		KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		return keyFactory.generatePublic(pubKeySpec);
	}

	/**
	 * 获取RSA私钥
	 * 
	 * @param mBytes
	 *            从公钥中获取modules
	 * @param priEBytes
	 *            私钥的exponent(d)
	 * @return
	 * @throws Exception
	 */
	public static PrivateKey getRSAPriKey(byte[] mBytes, byte[] priEBytes)
			throws Exception {
		KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		// The spec holds only the modulus and the private exponent, with no CRT values.
		RSAPrivateKeySpec privKeySpec = new RSAPrivateKeySpec(new BigInteger(1,
				mBytes), new BigInteger(1, priEBytes));
		return (RSAPrivateKey) keyFactory
				.generatePrivate(privKeySpec);
	}

	/**
	 * 获取的SM2公钥
	 * 
	 * @param x
	 *            公钥X
	 * @param y
	 *            公钥Y
	 * @return
	 * @throws Exception
	 */
	public static PublicKey getECPubKey(byte[] x, byte[] y) throws Exception{
	    // 65 bytes = 1 prefix byte + 32 for X + 32 for Y, and 0x04 marks the uncompressed point
	    // form. A coordinate longer than 32 bytes throws BufferOverflowException; shorter ones
	    // leave zero bytes at the end.
	    ByteBuffer buffer = ByteBuffer.allocate(65);
        buffer.put((byte) 0x04);
        buffer.put(x);
        buffer.put(y);
        return KoalEcPublicKey.createInstanceFromNakedKeyData(
                Identifiers.id_cn_gmj_algo_sm2,
                buffer.array());
	}

	/**
	 * 获取SM2私钥
	 * 
	 * @param dBytes
	 *            私钥BigInteger(32bit)
	 * @return
	 * @throws Exception
	 */
	public static PrivateKey getECPriKey(byte[] dBytes) throws Exception {

		ObjectIdentifier oid = Identifiers.id_cn_gmj_algo_sm2;
		// Curve parameters are looked up by the same SM2 identifier that getECPubKey uses, so both
		// keys refer to the same curve.
		ECParameterSpec params = CurvesUsed.getCurveParamSpecByOid(oid);
        ECPrivateKeySpec prvKeySpec = new ECPrivateKeySpec(new BigInteger(1,
                dBytes), params);
        return new KoalEcPrivateKey(
                prvKeySpec,
                oid);
	}


	/**
	 * 
	 * <strong>SM2公钥（java）</strong>
	 * 
	 * @param ecPubKeyBytes
	 * @return  
	 */
	public static PublicKey getSm2PubKey(byte[] ecPubKeyBytes) throws Exception {
		PublicKey pubKey = null;
		try {
			// The catch rethrows the exception unchanged, so callers see exactly what ECKeyCreator
			// threw.
			pubKey = ECKeyCreator.createECPublicKey(ecPubKeyBytes);
		} catch (Exception e) {
			throw e;
		}
		return pubKey;
	}

	/**
	 * <strong>SM2私钥（java）</strong>
	 * 
	 * @param ecPrivateKeyBytes
	 * @return
	 * @throws Exception
	 */
	public static PrivateKey getSm2PrvKey(byte[] ecPrivateKeyBytes) throws Exception {
		// Decoding is left entirely to ECKeyCreator.
		return ECKeyCreator.createECPrivateKey(ecPrivateKeyBytes);
	}
}
