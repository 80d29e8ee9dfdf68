/*
 * Encrypts data for a recipient EC public key with an ECIES-style cipher built from ECDH
 * agreement, KDF2 over SHA-1 and HMAC-SHA1, and decrypts the result. Both public encrypt methods
 * end in the private generateEnc, which frames the output as one length byte, the ciphertext, then
 * the sender's public key in X.509 SubjectPublicKeyInfo form. The one-argument-key variant makes a
 * fresh sender key pair, while the other uses a given private key and derives its public encoding.
 * generateDec splits that frame, takes the point and curve from the embedded key, and runs the
 * cipher in decrypt mode with the same fixed IES parameters.
 */
package kl.crypto.ec;

import java.security.KeyPair;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECFieldFp;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPublicKeySpec;

import kl.crypto.ec.Digest.SHA1Digest;
import kl.crypto.ec.KeyDerivationFunction.KDF2BytesGenerator;
import kl.crypto.ec.MAC.HMac;
import kl.crypto.ec.ParameterSpec.IESParameterSpec;
import kl.crypto.ec.agreement.ECDHBasicAgreement;
import kl.crypto.ec.math.FpNafMultiplier;
import kl.security.asn1.EncodeException;
import kl.security.ec.asn1.x962.X9Converter;
import kl.security.ec.KoalEcPrivateKey;
import kl.security.ec.KoalEcPublicKey;
import kl.security.pki.x509.SubjectPublicKeyInfo;

public class ECEISGenerate {

	/**
	 * 保证生成的密钥对和生成的公钥的算法位长度一致
	 * 
	 * @param key
	 * @param data
	 * @return
	 */
	public byte[] generateEnc(ECPublicKey key, byte[] data) {
		// The cast is outside the try, so a key that is not a KoalEcPublicKey throws
		// ClassCastException instead of IllegalStateException.
		KoalEcPublicKey pubKey = (KoalEcPublicKey) key;

		ECEngine e = new ECEngine();
		try {

			// The sender key pair is generated at the recipient key's size, so both ends of the
			// ECDH agreement use keys of the same length.
			KeyPair kp = e.genKeyPair(pubKey.getSize());

			return generateEnc((ECPrivateKey) kp.getPrivate(), key, data, kp.getPublic().getEncoded());
		} catch (Exception e1) {
			throw new IllegalStateException(e1);
		}

	}

	/**
	 * 临时公钥是给定私钥的公钥，曲线同接收方公钥
	 */
	public byte[] generateEnc(ECPrivateKey privateKey, ECPublicKey key,
			byte[] data) {
		// The curve comes from the sender's private key, so d*G below is computed on the sender's
		// curve, not on the recipient's.
		ECParameterSpec params = privateKey.getParams();
		SubjectPublicKeyInfo spki = new SubjectPublicKeyInfo();
		// the recipient key gives the algorithm and curve, then its point is replaced by d*G
		spki.setPublicKeyValue(key);
		spki.setPublicKeyValue(X9Converter.encodePoint(((ECFieldFp) params.getCurve().getField()).getP(),
				new FpNafMultiplier().multiply(params.getGenerator(), privateKey.getS(), params), false));
		try {
			return generateEnc(privateKey, key, data, spki.encode());
		} catch (EncodeException e1) {
			throw new IllegalStateException(e1);
		}
	}

	private byte[] generateEnc(ECPrivateKey privateKey, ECPublicKey key,
			byte[] data, byte[] pub) {
		EIESCipher eies = new EIESCipher(new ECDHBasicAgreement(),
				new KDF2BytesGenerator(1, new SHA1Digest()), new HMac(
						new SHA1Digest()));
		byte[] d = "1234567887654321".getBytes();
		byte[] e = "8765432112345678".getBytes();

		// generateDec builds identical values; both sides must agree on them, or the derived keys
		// and MAC will not match.
		IESParameterSpec paramspec = new IESParameterSpec(d, e, 128);
		eies.init(true, ((KoalEcPrivateKey) privateKey).getSpec(),
				((KoalEcPublicKey) key).getSpec(), paramspec);
		byte[] enc = eies.processBlock(data, 0, data.length);
		// The length prefix is a single byte, so only ciphertexts up to 255 bytes can be framed.
		// For example, 40 bytes of ciphertext with a 91-byte key encoding give a 132-byte output
		// whose first byte is 40.
		if (enc.length > 0xFF) {
			throw new IllegalArgumentException("ciphertext too long: " + enc.length);
		}
		// 添加临时公钥：长度字节 + 密文 + 临时公钥编码
		byte[] encode = new byte[enc.length + pub.length + 1];
		encode[0] = (byte) enc.length;
		System.arraycopy(enc, 0, encode, 1, enc.length);
		System.arraycopy(pub, 0, encode, enc.length + 1, pub.length);
		return encode;
	}

	public byte[] generateDec(ECPrivateKey privateKey, byte[] data) {
		try {
			// Masking with 0xFF reads the length byte as unsigned, so a prefix of 200 gives 200,
			// not -56.
			byte[] decode = new byte[data[0] & 0xFF];
			// Everything after the prefix and the ciphertext is taken to be the sender's encoded
			// public key.
			byte[] pub = new byte[data.length - decode.length - 1];
			System.arraycopy(data, 1, decode, 0, decode.length);
			System.arraycopy(data, decode.length + 1, pub, 0, pub.length);
			SubjectPublicKeyInfo spki = new SubjectPublicKeyInfo();
			ECPublicKey pubtemporary = null;
			spki.decode(pub);
			pubtemporary = (ECPublicKey) spki.getPublicKey();

			ECPublicKeySpec pubKeySpec = new ECPublicKeySpec(pubtemporary
					.getW(), pubtemporary.getParams());

			return generateDec(privateKey, pubKeySpec, decode);

		} catch (Exception e1) {
			// Any parse or decrypt exception is printed and the method returns null, so callers
			// must test for null.
			e1.printStackTrace();
		}
		return null;

	}

	public byte[] generateDec(ECPrivateKey privateKey,
			ECPublicKeySpec pubkeyspec, byte[] data) {
		EIESCipher eies = new EIESCipher(new ECDHBasicAgreement(),
				new KDF2BytesGenerator(1, new SHA1Digest()), new HMac(
						new SHA1Digest()));

		byte[] d = "1234567887654321".getBytes();
		byte[] e = "8765432112345678".getBytes();

		IESParameterSpec paramspec = new IESParameterSpec(d, e, 128);
		// false selects decryption. The recipient's private key is paired with the sender's public
		// point to rebuild the same shared secret.
		eies.init(false, ((KoalEcPrivateKey) privateKey).getSpec(), pubkeyspec,
				paramspec);
		return eies.processBlock(data, 0, data.length);
	}

}
