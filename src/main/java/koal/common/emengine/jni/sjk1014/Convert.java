/*
 * Turns raw device key blobs into Java key objects, reading RSA when the input is longer than 256
 * bytes and SM2 otherwise. Each method copies fixed-offset fields after a 4-byte header. It then
 * builds the key with KeyFactory or the kl EC classes and records the input blob in
 * keyMatchByteArray under the new key. A failure while building the key prints the stack trace and
 * returns null.
 */
package koal.common.emengine.jni.sjk1014;

import kl.security.asn1.ObjectIdentifier;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPrivateKeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.LinkedHashMap;

import kl.security.ec.CurvesUsed;
import kl.security.ec.KoalEcPrivateKey;
import kl.security.ec.KoalEcPublicKey;
import kl.security.gb.Identifiers;

public class Convert {

	// remembers the raw device encoding each converted key was built from
	public static LinkedHashMap<Object, byte[]> keyMatchByteArray = new LinkedHashMap<Object, byte[]>();
	public static PublicKey ByteArray2PublicKey(byte[] in){
		if(in.length>256){
			byte[] bits = new byte[4];
			byte[] M = new byte[256];
			byte[] E = new byte[256];

			System.arraycopy(in, 0, bits, 0, 4);
			// Modulus and exponent are 256-byte big-endian fields at 4 and 260, so this branch
			// needs at least 516 bytes. The copies run outside the try, so an input of 257 to 515
			// bytes throws IndexOutOfBoundsException instead of returning null.
			System.arraycopy(in, 4, M, 0, 256);
			System.arraycopy(in, 260, E, 0, 256);

			BigInteger m = new BigInteger(1, M);
			BigInteger e = new BigInteger(1, E);

		    RSAPublicKeySpec pubKeySpec = new RSAPublicKeySpec(m, e);
		    try {
				KeyFactory keyFactory = KeyFactory
				    .getInstance("RSA");
				PublicKey pubKey = keyFactory.generatePublic(pubKeySpec);
				// Each successful conversion adds an entry keyed by the new key object to this
				// static map shared by all callers.
				keyMatchByteArray.put(pubKey, in);
				return pubKey;
			} catch (Exception e1) {
				e1.printStackTrace();
				return null;
			}
		}
		else{
			byte[] bits = new byte[4];
			byte[] x = new byte[32];
			byte[] y = new byte[32];

			System.arraycopy(in, 0, bits, 0, 4);
			// x spans bytes 4 to 35 and y spans 36 to 67, so an input of 256 bytes or fewer must
			// still hold at least 68 bytes.
			System.arraycopy(in, 4, x, 0, 32);
			System.arraycopy(in, 32+4, y, 0, 32);
			
			// uncompressed point: 0x04 || x || y
			ByteBuffer buffer = ByteBuffer.allocate(65);
			buffer.put((byte)0x04);
			buffer.put(x);
			buffer.put(y);
			
			try {
				PublicKey pubKey = KoalEcPublicKey.createInstanceFromNakedKeyData(Identifiers.id_cn_gmj_algo_sm2 , buffer.array());
				keyMatchByteArray.put(pubKey, in);
				return pubKey;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
	}

	public static PrivateKey ByteArray2PrivateKey(byte[] in){
		if(in.length>256){
			byte[] bits = new byte[4];
			byte[] M = new byte[256];
			byte[] E = new byte[256];
			byte[] D = new byte[256];

			byte[] prime1 = new byte[128];
			byte[] prime2 = new byte[128];
			byte[] pexp1 = new byte[128];
			byte[] pexp2 = new byte[128];
			byte[] coef = new byte[128];

			System.arraycopy(in, 0, bits, 0, 4);
			// The modulus and the public and private exponents are 256-byte fields at 4, 260 and
			// 516. Then p, q, dP, dQ and qInv follow as 128-byte fields from 772, ending at 1412,
			// which is the minimum length.
			System.arraycopy(in, 4, M, 0, 256);
			System.arraycopy(in, 260, E, 0, 256);
			System.arraycopy(in, 516, D, 0, 256);

			System.arraycopy(in, 772, prime1, 0, 128);
			System.arraycopy(in, 772+128, prime2, 0, 128);
			System.arraycopy(in, 772+256, pexp1, 0, 128);
			System.arraycopy(in, 772+384, pexp2, 0, 128);
			System.arraycopy(in, 772+512, coef, 0, 128);

		    try {

				KeyFactory keyFactory = KeyFactory
				    .getInstance("RSA");
				RSAPrivateCrtKeySpec prvKeySpec = new RSAPrivateCrtKeySpec(
					new BigInteger(1, M), new BigInteger(1, E), new BigInteger(1, D),
					new BigInteger(1, prime1), new BigInteger(1, prime2),
					new BigInteger(1, pexp1), new BigInteger(1, pexp2),
					new BigInteger(1, coef));			
				RSAPrivateKey privKey = (RSAPrivateKey) keyFactory
				    .generatePrivate(prvKeySpec);
				keyMatchByteArray.put(privKey, in);
				return privKey;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}

		    
		}
		else{
			byte[] bits = new byte[4];
			byte[] D = new byte[32];

			System.arraycopy(in, 0, bits, 0, 4);
			// The private scalar is the 32 bytes after the header, so this branch needs at least
			// 36 bytes. The curve always comes from the SM2 identifier.
			System.arraycopy(in, 4, D, 0, 32);
			
			ObjectIdentifier oid = Identifiers.id_cn_gmj_algo_sm2 ;
			
			try {
				ECParameterSpec params = CurvesUsed.getCurveParamSpecByOid(oid);
				ECPrivateKeySpec prvKeySpec = new ECPrivateKeySpec(new BigInteger(1, D), params);
				KoalEcPrivateKey  prvKey = new KoalEcPrivateKey (prvKeySpec, oid);
				keyMatchByteArray.put(prvKey, in);
				return prvKey;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			
			
		}
	}
	
	
}
