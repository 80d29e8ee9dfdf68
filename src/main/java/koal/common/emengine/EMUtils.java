/*
 * Converts keys between encoded bytes, Base64 text and JCA key objects, derives key identifiers,
 * and builds an RSA-wrapped DES envelope. Parsing is a chain of fallbacks: getPubKey tries
 * getRSAPubKey then getECPubKey, and each of those tries several formats in turn, swallowing
 * failures until one yields a key. The typed parsers throw EMException when every format fails,
 * while the untyped getPubKey and getPrvKey return null. Key ids are lowercase Base64 of a SHA-1
 * digest, taken over the X.509 encoding for RSA and non-Koal EC keys and over the raw curve point
 * for KoalEcPublicKey.
 */
package koal.common.emengine;

import kl.security.asn1.DecodeException;
import kl.security.asn1.EncodeException;
import kl.security.asn1.Null;
import kl.security.pki.crmf.EncryptedValue;
import kl.security.pki.pkcs8.PrivateKeyInfo;
import kl.security.pki.pkcs8.Version;
import kl.security.pki.x509.RSAPrivateKey;
import kl.security.pki.x509.SubjectPublicKeyInfo;

import java.nio.ByteBuffer;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

import koal.common.emengine.impl.jwtecc.ECCrefPublicKey;
import koal.common.emengine.rsa.RSACipher;
import koal.common.emengine.util.Base64;
import koal.common.emengine.util.BlobUtil;
import koal.common.emengine.util.OsccaSM2PubKeyBlob;
import kl.security.ec.KoalEcPublicKey;
import kl.security.ec.asn1.ECDSASignature;
import kl.security.ec.util.ECKeyCreator;
import kl.security.gb.Identifiers;

public class EMUtils {

	/**
	 * Any key that is not RSA is cast to ECPublicKey, so a key of another type throws
	 * ClassCastException here rather than returning null.
	 */
	public static String makeKeyId(PublicKey key) {
		if (key instanceof RSAPublicKey) {
			return makeNOGBECCKeyId(key);
		} else {
			ECPublicKey ecPubKey = (ECPublicKey) key;
			if (ecPubKey instanceof KoalEcPublicKey == false) {
				return makeNOGBECCKeyId(key);
			}
			return makeGBECCKeyId(key);
		}
	}

	/**
	 * Returns null instead of throwing if SHA1 is unavailable or the digest fails, so callers of
	 * makeKeyId can receive null for these key types.
	 */
	public static String makeNOGBECCKeyId(PublicKey key) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA1");
			byte[] keyID = Base64.encode(md.digest(key.getEncoded()));
			return new String(keyID).toLowerCase();

		} catch (Exception e) {
		}
		return null;
	}

	public static String makeGBECCKeyId(PublicKey key) {

		KoalEcPublicKey gbEcPubKey = (KoalEcPublicKey) key;

		// BigInteger.toByteArray gives a minimal signed encoding, so a coordinate with its top bit
		// set comes out as 33 bytes with a leading zero and a small one as fewer than 32; both are
		// normalised to exactly 32 bytes below.
		byte[] pubKeyXBytes = gbEcPubKey.getW().getAffineX().toByteArray();
		byte[] pubKeyYBytes = gbEcPubKey.getW().getAffineY().toByteArray();

		//fixed x
		pubKeyXBytes = BlobUtil.fixedSizeTrimOrPaddingZero(pubKeyXBytes, 32);

		//fixed y
		pubKeyYBytes = BlobUtil.fixedSizeTrimOrPaddingZero(pubKeyYBytes, 32);

		//04||x||y
		ByteBuffer buffer = ByteBuffer.allocate(1 + pubKeyXBytes.length + pubKeyYBytes.length);
		buffer.put((byte) 4);
		buffer.put(pubKeyXBytes);
		buffer.put(pubKeyYBytes);

		try {
			MessageDigest md = MessageDigest.getInstance("SHA1");
			byte[] keyID = Base64.encode(md.digest(buffer.array()));
			return new String(keyID).toLowerCase();
		} catch (Exception e) {
			// Unlike makeNOGBECCKeyId, a digest failure here throws instead of returning null.
			throw new RuntimeException("无法生成密钥ID: " + e.getMessage(), e);
		}
	}

	public static String makeBase64PubKey(PublicKey key) {
		byte[] keyID = Base64.encode(key.getEncoded());
		return new String(keyID);
	}

	public static String makeBase64PrvKey(PrivateKey key) {
		byte[] keyID = Base64.encode(key.getEncoded());
		return new String(keyID);
	}

	public static PublicKey getPubKeyFromBase64Value(String value) {
		// Returns null rather than throwing when the decoded bytes parse as neither RSA nor EC.
		return getPubKey(Base64.decode(value.getBytes()));
	}

	public static PublicKey getECPubKeyFromBase64Value(String value) throws EMException {
		return getECPubKey(Base64.decode(value.getBytes()));
	}

	/**
	 * Tries X.509 SubjectPublicKeyInfo first, then a bare PKCS#1 RSAPublicKey, which
	 * getPubKey(RSAPublicKey) wraps into SubjectPublicKeyInfo.
	 */
	public static PublicKey getRSAPubKey(byte[] pubKeyBytes) throws EMException {
		PublicKey pubKey = null;
		try {
			X509EncodedKeySpec bobPubKeySpec = new X509EncodedKeySpec(pubKeyBytes);
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			pubKey = keyFactory.generatePublic(bobPubKeySpec);
		} catch (Exception ex) {
		}

		// Still null only if the X.509 parse threw; getPubKey(RSAPublicKey) can itself return
		// null, which also falls through to the exception.
		if (pubKey == null) {
			try {
				kl.security.pki.x509.RSAPublicKey rsaPubKey = new kl.security.pki.x509.RSAPublicKey();
				rsaPubKey.decode(pubKeyBytes);
				pubKey = getPubKey(rsaPubKey);
			} catch (Exception ex) {
			}
		}

		if (pubKey == null) {
			throw (new EMException("RSA公钥无法解析，即不是X509PubKey也不是RSAPubKey"));
		}

		return pubKey;
	}

	/**
	 * Three formats are tried and the first success wins: whatever ECKeyCreator accepts, then an
	 * ECCrefPublicKey structure read as SM2 naked key data, then an OsccaSM2PubKeyBlob. Changing
	 * the order changes the result for bytes that parse under more than one format.
	 */
	public static PublicKey getECPubKey(byte[] ecPubKeyBytes) throws EMException {
		PublicKey pubKey = null;

		/** 新的国密 */
		try {
			pubKey = ECKeyCreator.createECPublicKey(ecPubKeyBytes);
		} catch (Exception e) {

		}

		if (pubKey == null) {
			try {
				// The whole array length is passed as the length to read.
				ECCrefPublicKey refPubKey = ECCrefPublicKey.createObject(ecPubKeyBytes, ecPubKeyBytes.length);
				pubKey = KoalEcPublicKey.createInstanceFromNakedKeyData(Identifiers.id_cn_gmj_algo_sm2,
						refPubKey.getPubKeyValue());
			} catch (Exception e) {

			}
		}

		if (pubKey == null) {
			try {
				OsccaSM2PubKeyBlob pubKeyBlob = OsccaSM2PubKeyBlob.valueOf(ecPubKeyBytes, false);
				pubKey = pubKeyBlob.ecPubKey();
			} catch (Exception e) {

			}
		}

		if (pubKey == null) {
			throw (new EMException("EC公钥无法解析"));
		}

		return pubKey;
	}

	/**
	 * Because RSA is tried first, EC bytes reach getECPubKey only after both RSA formats fail;
	 * null means no parser succeeded.
	 */
	public static PublicKey getPubKey(byte[] pubKeyBytes) {

		PublicKey pubKey = null;
		try {

			pubKey = getRSAPubKey(pubKeyBytes);
		} catch (Exception ex) {
		}

		if (pubKey == null) {
			try {
				pubKey = getECPubKey(pubKeyBytes);
			} catch (Exception ex) {
			}
		}

		return pubKey;
	}

	/**
	 * PKCS#8 is tried first; on failure the bytes are read as a PKCS#1 RSAPrivateKey and wrapped
	 * into PKCS#8 by getPrvKey(RSAPrivateKey).
	 */
	public static PrivateKey getRSAPrvKey(byte[] prvKeyBytes) throws EMException {
		PrivateKey prvKey = null;
		try {
			PKCS8EncodedKeySpec keyspec = new PKCS8EncodedKeySpec(prvKeyBytes);
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			prvKey = keyFactory.generatePrivate(keyspec);
		} catch (Exception ex) {
		}

		if (prvKey == null) {
			try {
				RSAPrivateKey rsaPrvKey = new RSAPrivateKey();
				rsaPrvKey.decode(prvKeyBytes);
				prvKey = getPrvKey(rsaPrvKey);
			} catch (Exception ex) {
			}
		}

		if (prvKey == null) {
			throw (new EMException("RSA私钥无法解析，即不是PKCS1格式也不是PKCS8格式"));
		}

		return prvKey;
	}

	/**
	 * Any failure, whatever its cause, is reported as EM_UNKNOWN_ERROR after the stack trace is
	 * printed.
	 */
	public static PrivateKey getECPrvKey(byte[] ecPrivateKeyBytes) throws EMException {

		PrivateKey prvKey;
		try {
			prvKey = ECKeyCreator.createECPrivateKey(ecPrivateKeyBytes);
			return prvKey;
		} catch (Exception e) {
			e.printStackTrace();
			throw ErrorCode.EM_UNKNOWN_ERROR.toEmException(":EC密钥转换失败");
		}

	}

	/**
	 * Returns null when neither the RSA nor the EC parser yields a key.
	 */
	public static PrivateKey getPrvKey(byte[] prvKeyBytes) {
		PrivateKey prvKey = null;
		try {
			prvKey = getRSAPrvKey(prvKeyBytes);
		} catch (Exception ex) {
		}

		if (prvKey == null) {
			try {
				prvKey = getECPrvKey(prvKeyBytes);
			} catch (EMException ex) {
			}
		}

		return prvKey;
	}

	public static PrivateKey getECPrvKeyFromBase64Value(String value) throws EMException {
		return getECPrvKey(Base64.decode(value.getBytes()));
	}

	/*   * 将RSA私钥按标准格式读取   */
	public static PrivateKey getPrvKey(RSAPrivateKey rsaPrvKey) {
		// Wraps the PKCS#1 structure in a PKCS#8 PrivateKeyInfo with the rsaEncryption OID and
		// NULL parameters so the JCA RSA KeyFactory can read it; returns null on failure. Setting
		// the version to v1 changes the caller's rsaPrvKey object before it is encoded.
		PrivateKey pk = null;
		try {

			rsaPrvKey.getVersion().setValue(Version.v1);
			byte[] privateKeyBytes = rsaPrvKey.encode();

			PrivateKeyInfo keyInfo = new PrivateKeyInfo("private key info");
			keyInfo.getVersion().setValue(Version.v1);
			keyInfo.getPrivateKeyAlgorithm().getAlgorithm().setValue(kl.security.pki.pkcs1.Identifiers.rsaEncryption);
			keyInfo.getPrivateKeyAlgorithm().getParameters().setActual(new Null("null"));
			keyInfo.getPrivateKey().setValue(privateKeyBytes);
			PKCS8EncodedKeySpec keyspec = new PKCS8EncodedKeySpec(keyInfo.encode());
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			pk = keyFactory.generatePrivate(keyspec);
		} catch (InvalidKeySpecException ex) {
			ex.printStackTrace();
		} catch (NoSuchAlgorithmException ex) {
			ex.printStackTrace();
		} catch (EncodeException ex) {
			ex.printStackTrace();
		}

		return pk;
	}

	public static RSAPrivateKey getRSAPrivateKey(PrivateKey prvKey) {

		// Inverse of getPrvKey(RSAPrivateKey): strips the PKCS#8 wrapper from prvKey.getEncoded()
		// and decodes the inner octets as PKCS#1; returns null on a decode error.
		RSAPrivateKey rsaPrvKey = null;
		try {
			PrivateKeyInfo keyInfo = new PrivateKeyInfo("private key info");
			keyInfo.decode(prvKey.getEncoded());
			rsaPrvKey = new RSAPrivateKey("rsa");
			rsaPrvKey.decode((byte[]) keyInfo.getPrivateKey().getValue());
		} catch (DecodeException ex) {
			rsaPrvKey = null;
			ex.printStackTrace();
		}

		return rsaPrvKey;
	}

	public static PublicKey getPubKey(kl.security.pki.x509.RSAPublicKey pubKey) {
		// Wraps a PKCS#1 RSA public key in SubjectPublicKeyInfo under the rsaEncryption OID so
		// KeyFactory accepts it as X.509; returns null on failure.
		PublicKey pk = null;
		try {
			byte[] publicKeyBytes = pubKey.encode();

			SubjectPublicKeyInfo keyInfo = new SubjectPublicKeyInfo("public key info");
			keyInfo.getAlgorithm().getAlgorithm().setValue(kl.security.pki.pkcs1.Identifiers.rsaEncryption);
			keyInfo.setPublicKeyValue(publicKeyBytes);

			X509EncodedKeySpec bobPubKeySpec = new X509EncodedKeySpec(keyInfo.encode());
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			pk = keyFactory.generatePublic(bobPubKeySpec);
		} catch (InvalidKeySpecException ex) {
			ex.printStackTrace();
		} catch (NoSuchAlgorithmException ex) {
			ex.printStackTrace();
		} catch (EncodeException ex) {
			ex.printStackTrace();
		}

		return pk;
	}

	public static kl.security.pki.x509.RSAPublicKey getRSAPublicKey(PublicKey pubKey) {

		// Inverse of getPubKey(RSAPublicKey): unwraps SubjectPublicKeyInfo and decodes its key
		// value as PKCS#1; on failure prints the encoded key in hex via trace and returns null.
		kl.security.pki.x509.RSAPublicKey rsaPubKey = null;
		try {
			SubjectPublicKeyInfo keyInfo = new SubjectPublicKeyInfo("pub key info");
			keyInfo.decode(pubKey.getEncoded());
			rsaPubKey = new kl.security.pki.x509.RSAPublicKey("rsa");
			rsaPubKey.decode((byte[]) keyInfo.getPublicKeyValue());
		} catch (DecodeException ex) {
			rsaPubKey = null;
			EMUtils.trace(pubKey.getEncoded());
			ex.printStackTrace();
		}

		return rsaPubKey;
	}

	/**   * RSA + DES标准数字信封生成   * @return 数字信封编码值   */
	public static byte[] desRsaEvelop(PublicKey pubKey, byte[] data) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException, EncodeException {
		// Encrypts data under a fresh DES key in CBC mode with PKCS5 padding, encrypts that key
		// with pubKey through RSACipher, and returns the encoding of an EncryptedValue holding
		// both ciphertexts and both algorithm ids. The IV below is a constant that is not written
		// into the envelope, so a decrypter must use the same 8 bytes.
		byte[] iv = {10, 1, 2, 3, 4, 11, 12, 13};
		byte[] encryptedSessionKey = null;
		byte[] encryptedData = null;
		EncryptedValue encValue = new EncryptedValue();
		KeyGenerator keygen = KeyGenerator.getInstance("DES");
		SecretKey sessionKey = keygen.generateKey();
		try {
			// encrypt session key 
			RSACipher cipher = new RSACipher();
			SecureRandom secrand = new SecureRandom();
			cipher.engineInit(Cipher.ENCRYPT_MODE, pubKey, secrand);
			encryptedSessionKey = cipher.engineDoFinal(sessionKey.getEncoded(), 0, sessionKey.getEncoded().length);
		} catch (Exception e) {
			e.printStackTrace();
			// Any RSA failure is rethrown as InvalidKeyException wrapping the cause, so callers
			// see one exception type for key problems.
			throw new InvalidKeyException("会话密钥加密失败", e);
		}
		// The symmetric algorithm goes in symmAlg and the key-wrapping algorithm in keyAlg, set
		// further down.
		encValue.getSymmAlg().getAlgorithm().setValue(kl.security.pki.cms.Identifiers.des_cbc);
		encValue.getEncSymmKey().setValue(encryptedSessionKey);
		// data encryption
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		SecureRandom sr = new SecureRandom();
		IvParameterSpec param = new IvParameterSpec(iv);
		cipher.init(Cipher.ENCRYPT_MODE, sessionKey, param, sr);
		encryptedData = cipher.doFinal(data);
		encValue.getKeyAlg().getAlgorithm().setValue(kl.security.pki.pkcs1.Identifiers.rsaEncryption);
		encValue.getEncValue().setValue(encryptedData);
		return encValue.encode();
	}

	public static ECDSASignature getSigValue(byte[] sigValue) throws Exception {

		return null;
	}


	public static void trace(byte[] b) {
		StringBuffer c = new StringBuffer();
		// Masking with 0xff maps negative bytes to 0..255, so the bytes {0x0A, -1} print as "0A FF
		// " on stdout.
		for (int i = 0; i < b.length; i++) {
			String hexString = Integer.toHexString(b[i] & 0x00ff)
				.toUpperCase();
			// Single hex digits are left-padded with 0 so every byte prints as two characters.
			if (hexString.length() == 1) {
				c.append("0");
				c.append(hexString);
			} else {
				c.append(hexString);
			}
			c.append(" ");
		}
		System.out.println(c);
	}

}
