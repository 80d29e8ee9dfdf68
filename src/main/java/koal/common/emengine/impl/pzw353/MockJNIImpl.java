/*
 * Carries out the engine's _jni_ operations in plain Java: hashing, random bytes, RSA and EC key
 * generation, symmetric and asymmetric encryption, signing, verification and key import. RSA and
 * EC key pairs are kept as "Base64 public|Base64 private" strings in two Properties files under
 * java.io.tmpdir, keyed by slot index. The constructor loads both files into static Properties
 * that all instances share, and each import writes the whole file back. Symmetric operations place
 * the raw key in a per-instance map under a fresh index, resolve it to a SecretKeySpec, run the
 * Cipher and then remove the index. The static arrays ktek and dtek are refreshed whenever a store
 * is loaded or written, and the server-key and rewrap paths encrypt with them.
 */
package koal.common.emengine.impl.pzw353;

import kl.security.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import koal.common.emengine.EMException;
import koal.common.emengine.EMUtils;
import koal.common.emengine.ErrorCode;
import koal.common.emengine.rsa.PKCS1SignaturePadding;
import koal.common.emengine.rsa.Padding;
import koal.common.emengine.rsa.RSACipher;
import kl.crypto.ec.ECDSASigner;
import kl.crypto.ec.ECEISGenerate;
import kl.crypto.ec.ECEngine;
import kl.security.ec.KoalEcPrivateKey;
import kl.security.ec.KoalEcPublicKey;
import kl.security.ec.asn1.ECDSASignature;
import kl.security.ec.asn1.x962.X9ObjectIdentifier;

/**
 * The overriding methods report status as ErrorCode ints and pass results out through
 * ReturnByteArray setters; most of them catch exceptions and map them to codes. Key types 11 and
 * 15 are used on the public side of RSA and EC slots, and 12 and 16 on the private side.
 */
public class MockJNIImpl extends AbstractImpl {

	public static final String RSA_STORE_FILE = "rsa.properties";
	public static final String ECC_STORE_FILE = "ecc.properties";

	/**
	 * Static, so every instance shares one copy of each store. A slot key is the decimal index,
	 * for example "3", and its value is the public part, a '|' and the private part.
	 */
	static Properties rsaprop = new Properties();
	static Properties eccprop = new Properties();
	/**
	 * Read by store and checkStore on every file access; each instance captures the temp directory
	 * when it is created.
	 */
	String storepath = System.getProperty("java.io.tmpdir");

	public static final int ECC_BIT_LENGTH = 384;
	public static final int RSA_BIT_LENGTH = 2048;
	/**
	 * Initial capacity for the hash buffers; _jni_symmEncrypt uses BUFFER_LEN / 8 = 32 for the
	 * key-index buffer.
	 */
	public static final int BUFFER_LEN = 256;

	/**
	 * Symmetric server keys decoded from the "ktek" and "dtek" entries of the store that was last
	 * loaded or written; each stays null until such an entry exists.
	 */
	static byte[] ktek;
	static byte[] dtek;

	/**
	 * Because the Properties are static, each new instance reloads the files into the same shared
	 * objects, and load adds the file's entries on top of what is already there.
	 */
	public MockJNIImpl() {
		checkStore(rsaprop, RSA_STORE_FILE);
		checkStore(eccprop, ECC_STORE_FILE);
	}

	/**
	 * Rewrites the named file with every entry of prop, then refreshes ktek and dtek from prop so
	 * the static arrays match what was just saved. Failures are printed and not rethrown.
	 */
	private void store(Properties prop, String fileName) {
		File file = new File(storepath + File.separator + fileName);
		FileOutputStream fo = null;
		try {
			fo = new FileOutputStream(file);
			prop.store(fo, "key store");
			if (prop.getProperty("ktek") != null) {
				ktek = Base64.decode(prop.getProperty("ktek").getBytes());
			}
			if (prop.getProperty("dtek") != null) {
				dtek = Base64.decode(prop.getProperty("dtek").getBytes());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fo != null) {
				try {
					fo.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * On the first run this seeds slots 0 to 9 with "|", an empty public part and an empty private
	 * part, and writes the file. Otherwise it loads the existing file. A seeded "|" splits to an
	 * empty array, which the readers treat as an empty slot.
	 */
	private void checkStore(Properties prop, String fileName) {
		File file = new File(storepath + File.separator + fileName);
		if (!file.exists()) {
			for (int i = 0; i < 10; i++) {
				prop.setProperty("" + i, "|");
			}
			store(prop, fileName);
		} else {
			FileInputStream fi = null;
			try {
				fi = new FileInputStream(file);
				prop.load(fi);
				if (prop.getProperty("ktek") != null) {
					ktek = Base64.decode(prop.getProperty("ktek").getBytes());
				}
				if (prop.getProperty("dtek") != null) {
					dtek = Base64.decode(prop.getProperty("dtek").getBytes());
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (fi != null) {
					try {
						fi.close();
					} catch (IOException e) {
					}
				}
			}
		}
	}

	@Override
	protected String _jni_getVersion() {
		return "Pzw353 Mock JNI Impl v1.0.0";
	}

	/**
	 * Supplies the indexes handed out by _jni_importSymmKey. It is incremented before use, so the
	 * first index is 101.
	 */
	private int keyIndexSeq = 100;
	private Map<Integer, byte[]> symKeyMap = new HashMap<Integer, byte[]>(); // key： 密钥索引号， value： 密钥

	/**
	 * Runs one Cipher pass. A transformation containing CBC is initialised with iv; others are
	 * initialised with the key alone, so a bare name such as "AES" uses the provider's default
	 * mode and padding. Any failure becomes ERROR_WCS_ENCRYPT, or ERROR_WCS_DECRYPT in decrypt
	 * mode.
	 */
	private byte[] symmetric(int mode, SecretKeySpec key, byte[] data, String algo, byte[] iv) throws EMException {
		SecureRandom sr = new SecureRandom();
		byte[] result = null;
		try {
			// 生成加密对象
			Cipher cipher = Cipher.getInstance(algo);
			if (algo.indexOf("CBC") != -1) {
				IvParameterSpec param = new IvParameterSpec(iv);
				cipher.init(mode, key, param, sr);
			} else {
				cipher.init(mode, key, sr);
			}
			result = cipher.doFinal(data);
			return result;
		} catch (Exception ex) {
			ErrorCode error = ErrorCode.ERROR_WCS_ENCRYPT;
			if (mode == Cipher.DECRYPT_MODE) {
				error = ErrorCode.ERROR_WCS_DECRYPT;
			}
			throw error.toEmException(ex);
		}
	}

	/**
	 * Resolves a map index to a key spec. Id 17825793 selects DES, 17825794 selects DESede and
	 * every other id selects AES, so the key length must suit that cipher. A missing index raises
	 * ERROR_WCS_KEY_VALUE, which the first catch passes on unchanged.
	 */
	private SecretKeySpec getSymKey(int algoId, int keyIndex) throws EMException {
		SecretKeySpec skeySpec = null;
		try {
			byte[] keydata = symKeyMap.get(keyIndex);
			if (keydata == null) {
				throw ErrorCode.ERROR_WCS_KEY_VALUE.toEmException();
			}
			if (algoId == 17825793) {
				skeySpec = new SecretKeySpec(keydata, "DES");
			} else if (algoId == 17825794) {
				skeySpec = new SecretKeySpec(keydata, "DESede");
			} else {
				skeySpec = new SecretKeySpec(keydata, "AES");
			}
			return skeySpec;
		} catch (EMException ex) {
			throw ex;
		} catch (Exception ex) {
			throw ErrorCode.ERROR_WCS_RANDOM.toEmException();
		}
	}

	/**
	 * Maps 67109632 to SHA-1, 67109888 to MD5 and 67109120 to SHA-256. Any other id returns
	 * ERROR_KL_WRONG_ALGO_ID before any hashing. The EC branches of sign and verify call this
	 * method to hash their input.
	 */
	@Override
	protected int _jni_digestHash(int hashAlgoId, byte[] beHashData, ReturnByteArray rHashBytes) {
		String digestAlgoName = "SHA-1";
		if (hashAlgoId == 67109632) {
			digestAlgoName = "SHA-1";
		} else if (hashAlgoId == 67109888) {
			digestAlgoName = "MD5";
		} else if (hashAlgoId == 67109120) {
			digestAlgoName = "SHA-256";
		} else {
			return ErrorCode.ERROR_KL_WRONG_ALGO_ID.getCode();
		}
		try {
			MessageDigest md = MessageDigest.getInstance(digestAlgoName);
			md.update(beHashData);
			byte[] digestData = md.digest();
			rHashBytes.setValue(digestData);
		} catch (NoSuchAlgorithmException e) {
			return ErrorCode.ERROR_KL_WRONG_ALGO_ID.getCode();
		}
		return ErrorCode.WCS_SUCCESS.getCode();
	}

	/**
	 * Parses an RSA slot, and both parts must be at least 10 characters long. A half-imported slot
	 * such as "|abc", which splits to ["", "abc"], is therefore rejected with EM_ASN_ENCODE_ERR. A
	 * null slot value makes split throw NullPointerException, and the caller's generic catch turns
	 * it into an error code.
	 */
	private KeyPair fromStringToRSAKeypair(String kpValue) throws EMException {
		String[] content = split(kpValue);
		if (content == null || content.length < 2 || content[0].length() < 10 || content[1].length() < 10) {
			throw ErrorCode.EM_ASN_ENCODE_ERR.toEmException("该位置存储为空或不是正常的密钥");
		}
		byte[] bytesPubKey = Base64.decode(content[0].getBytes());
		byte[] bytesPrvKey = Base64.decode(content[1].getBytes());
		PublicKey pub = EMUtils.getPubKey(bytesPubKey);
		PrivateKey prv = EMUtils.getPrvKey(bytesPrvKey);
		return new KeyPair(pub, prv);
	}

	/**
	 * EC slots are checked only for a private part of 10 or more characters. Both parts are
	 * decoded as native key bytes on the secp384r1 curve, and any conversion failure becomes
	 * EM_ASN_ENCODE_ERR.
	 */
	private KeyPair fromStringToECKeypair(String kpValue) throws EMException {
		String[] content = split(kpValue);
		if (content == null || content.length < 2 || content[1].length() < 10) {
			throw ErrorCode.EM_ASN_ENCODE_ERR.toEmException("该位置存储为空或不是正常的密钥");
		}
		byte[] bytesPubKey = Base64.decode(content[0].getBytes());
		byte[] bytesPrvKey = Base64.decode(content[1].getBytes());
		try {
			PublicKey pub = Utils.native2koalPub(bytesPubKey, X9ObjectIdentifier.id_secp384r1);
			PrivateKey prv = Utils.native2koalPrv(bytesPrvKey, X9ObjectIdentifier.id_secp384r1);
			return new KeyPair(pub, prv);
		} catch (Exception e) {
			throw ErrorCode.EM_ASN_ENCODE_ERR.toEmException("该位置存储的不是正常的密钥");
		}
	}

	/**
	 * Decodes and returns the first field of the slot. An index with no entry makes split throw,
	 * and a seeded "|" slot splits to an empty array with no element 0, so both cases end in
	 * ERROR_KL_WCS_FORMAT_PUBKEY.
	 */
	@Override
	protected int _jni_exportPublicKey(int keyIndex, int keyType, ReturnByteArray rBytesPubKey) {
		byte[] pubKeyValue = null;
		String keypair = null;
		try {
			switch (keyType) {
			case 11:
				keypair = rsaprop.getProperty("" + keyIndex);
				break;
			case 15:
				keypair = eccprop.getProperty("" + keyIndex);
				break;
			default:
				return ErrorCode.ERROR_KL_WCS_FORMAT_PUBKEY.getCode();
			}
			String[] content = split(keypair);
			if (content != null && content.length >= 0) {
				pubKeyValue = Base64.decode(content[0].getBytes());
			} else {
				pubKeyValue = new byte[0];
			}
			rBytesPubKey.setValue(pubKeyValue);
		} catch (Exception e) {
			return ErrorCode.ERROR_KL_WCS_FORMAT_PUBKEY.getCode();
		}
		return ErrorCode.WCS_SUCCESS.getCode();
	}

	/**
	 * Id 33554688 generates a 2048-bit RSA pair, returned in the standard X.509 and PKCS#8
	 * encodings. Id 33555200 generates a 384-bit EC pair, converted to native byte form by
	 * Utils.koal2native. The pair is only returned and nothing goes into rsaprop or eccprop, so a
	 * slot receives keys only through the import methods.
	 */
	@Override
	protected int _jni_genKeyPair(int asymmAlgoId, ReturnByteArray rBytesPubKey, ReturnByteArray rBytesPrvKey) {
		KeyPair kp = null;
		try {
			switch (asymmAlgoId) {
			case 33554688:
				KeyPairGenerator keygen = KeyPairGenerator.getInstance("RSA");
				SecureRandom secrand = new SecureRandom();
				keygen.initialize(RSA_BIT_LENGTH, secrand);
				kp = keygen.generateKeyPair();
				rBytesPubKey.setValue(kp.getPublic().getEncoded());
				rBytesPrvKey.setValue(kp.getPrivate().getEncoded());
				break;
			case 33555200:
				ECEngine engine = new ECEngine();
				kp = engine.genKeyPair(ECC_BIT_LENGTH);
				byte[] pubKey = Utils.koal2native((KoalEcPublicKey) kp.getPublic());
				rBytesPubKey.setValue(pubKey);
				byte[] prvKey = Utils.koal2native((KoalEcPrivateKey) kp.getPrivate());
				rBytesPrvKey.setValue(prvKey);
				break;
			default:
				return ErrorCode.ERROR_KL_WRONG_ALGO_ID.getCode();
			}
		} catch (EMException e) {
			return e.getErrorCode();
		} catch (Exception e) {
			return ErrorCode.ERROR_WCS_GEN_BASICKEY.getCode();
		}
		return ErrorCode.WCS_SUCCESS.getCode();
	}

	/**
	 * Fills len fresh bytes from a new SecureRandom. len must not be negative, because the array
	 * allocation would throw.
	 */
	@Override
	protected int _jni_genRandom(int len, ReturnByteArray rRandBytes) {
		byte[] key = new byte[len];
		SecureRandom r = new SecureRandom();
		r.nextBytes(key);
		rRandBytes.setValue(key);
		return ErrorCode.WCS_SUCCESS.getCode();
	}

	/**
	 * keyType 12 decrypts through RSACipher with the private key of the RSA slot, and 16 decrypts
	 * through ECEIS with the private key of the EC slot; the key type alone selects the algorithm.
	 * EMException codes from slot parsing pass through, and other failures give
	 * ERROR_KL_WCS_FORMAT_PRVKEY.
	 */
	@Override
	protected int _jni_internalPrvDecrypt(int keyIndex, int keyType, int asymmAlgoId, int paddingMode,
			byte[] cipherBytes, ReturnByteArray rPlainBytes) {
		KeyPair kp = null;
		byte[] plainBytes = null;
		try {
			switch (keyType) {
			case 12:
				String kpRSAValue = rsaprop.getProperty("" + keyIndex);
				kp = fromStringToRSAKeypair(kpRSAValue);
				RSACipher cipher = new RSACipher();
				SecureRandom secrand = new SecureRandom();
				cipher.engineInit(javax.crypto.Cipher.DECRYPT_MODE, kp.getPrivate(), secrand);
				plainBytes = cipher.engineDoFinal(cipherBytes, 0, cipherBytes.length);
				break;
			case 16:
				String kpEccValue = eccprop.getProperty("" + keyIndex);
				kp = fromStringToECKeypair(kpEccValue);
				ECEISGenerate gen = new ECEISGenerate();
				plainBytes = gen.generateDec((ECPrivateKey) kp.getPrivate(), cipherBytes);
				break;
			default:
				break;
			}
			rPlainBytes.setValue(plainBytes);
		} catch (EMException e) {
			return e.getErrorCode();
		} catch (Exception e) {
			return ErrorCode.ERROR_KL_WCS_FORMAT_PRVKEY.getCode();
		}
		return ErrorCode.WCS_SUCCESS.getCode();
	}

	/**
	 * Mirrors the decrypt path with the public key: keyType 11 reads the RSA slot and 15 the EC
	 * slot. Unexpected failures give ERROR_KL_WCS_FORMAT_PUBKEY.
	 */
	@Override
	protected int _jni_internalPubEncrypt(int keyIndex, int keyType, int asymmAlgoId, int paddingMode, byte[] plainBytes,
			ReturnByteArray rCipherBytes) {
		KeyPair kp = null;
		byte[] cipherBytes = null;
		try {
			switch (keyType) {
			case 11:
				String kpRSAValue = rsaprop.getProperty("" + keyIndex);
				kp = fromStringToRSAKeypair(kpRSAValue);
				RSACipher cipher = new RSACipher();
				SecureRandom secrand = new SecureRandom();
				cipher.engineInit(javax.crypto.Cipher.ENCRYPT_MODE, kp.getPublic(), secrand);
				cipherBytes = cipher.engineDoFinal(plainBytes, 0, plainBytes.length);
				break;
			case 15:
				String kpEccValue = eccprop.getProperty("" + keyIndex);
				kp = fromStringToECKeypair(kpEccValue);
				ECEISGenerate gen = new ECEISGenerate();
				cipherBytes = gen.generateEnc((ECPublicKey) kp.getPublic(), plainBytes);
				break;
			default:
				break;
			}
			rCipherBytes.setValue(cipherBytes);
		} catch (EMException e) {
			return e.getErrorCode();
		} catch (Exception e) {
			return ErrorCode.ERROR_KL_WCS_FORMAT_PUBKEY.getCode();
		}
		return ErrorCode.WCS_SUCCESS.getCode();
	}

	/**
	 * keyType 12 pads the raw input and applies the RSA private key through an unpadded cipher.
	 * keyType 16 hashes the input with digestAlgoId, signs the hash with ECDSA and encodes r and s
	 * as an ECDSASignature. Errors inside either signing step give ERROR_KL_WRONG_PRVKEY_SIGN.
	 */
	@Override
	protected int _jni_internalSign(int keyIndex, int keyType, int asymmAlgoId, int digestAlgoId,
			byte[] beSigData,
			ReturnByteArray rSigValueBytes) {
		KeyPair kp = null;
		byte[] sigBytes = null;
		try {
			switch (keyType) {
			case 12:
				String kpRSAValue = rsaprop.getProperty("" + keyIndex);
				kp = fromStringToRSAKeypair(kpRSAValue);
				javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("RSA/ECB/NOPadding");
				PKCS1SignaturePadding padding = null;
				switch (digestAlgoId) {
				case 67109120:
					padding = new PKCS1SignaturePadding(4);
					break;
				default:
					break;
				}
				padding = new PKCS1SignaturePadding(1);
				try {
					// k is the modulus length in bytes, for example (2048 + 7) / 8 = 256 for a
					// 2048-bit key. The padded block is k - 1 = 255 bytes, which keeps its value
					// below the modulus for the raw private-key operation.
					int k = (((RSAPublicKey) kp.getPublic()).getModulus().bitLength() + 7) / 8;
					byte[] beSigDataWithASNHeader = padding.encodeWithoutASNHeader(beSigData, k - 1);
					cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, kp.getPrivate());
					sigBytes = cipher.doFinal(beSigDataWithASNHeader);
				} catch (Exception ex) {
					return ErrorCode.ERROR_KL_WRONG_PRVKEY_SIGN.getCode();
				}
				break;
			case 16:
				// An unsupported digestAlgoId returns the digest error here, before the slot is
				// read.
				ReturnByteArray rHashBytes = new ReturnByteArray(BUFFER_LEN);
				int ret = _jni_digestHash(digestAlgoId, beSigData, rHashBytes);
				if (ret != ErrorCode.WCS_SUCCESS.getCode()) {
					return ret;
				}
				byte[] hashBytes = rHashBytes.valuesWithCopy();
				String kpEccValue = eccprop.getProperty("" + keyIndex);
				kp = fromStringToECKeypair(kpEccValue);
				ECDSASigner signer = new ECDSASigner();
				BigInteger[] result;
				try {
					result = signer.generateSignatureWithoutDigest(kp.getPrivate(), hashBytes);
				} catch (Exception e) {
					return ErrorCode.ERROR_KL_WRONG_PRVKEY_SIGN.getCode();
				}
				ECDSASignature s = new ECDSASignature("signature", result[0], result[1]);
				try {
					sigBytes = s.encode();
				} catch (Exception e) {
					return ErrorCode.ERROR_KL_WRONG_PRVKEY_SIGN.getCode();
				}
				break;
			default:
				break;
			}
			rSigValueBytes.setValue(sigBytes);
		} catch (EMException e) {
			return e.getErrorCode();
		} catch (Exception e) {
			return ErrorCode.ERROR_KL_WCS_FORMAT_PRVKEY.getCode();
		}
		return ErrorCode.WCS_SUCCESS.getCode();
	}

	/**
	 * Returns WCS_SUCCESS only when the check passes. A mismatch, or any keyType other than 11 or
	 * 15, leaves result false and gives ERROR_KL_WRONG_PUBKEY_VERIFY.
	 */
	@Override
	protected int _jni_internalVerify(int keyIndex, int keyType, int asymmAlgoId, int digestAlgoId,
			byte[] beSigBytes,
			byte[] rSigValue) {
		KeyPair kp = null;
		boolean result = false;
		try {
			switch (keyType) {
			case 11:
				String kpRSAValue = rsaprop.getProperty("" + keyIndex);
				kp = fromStringToRSAKeypair(kpRSAValue);
				javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("RSA/ECB/NOPadding");
				Padding padding = null;
				switch (digestAlgoId) {
				case 67109120:
					padding = new PKCS1SignaturePadding(4);
					break;
				default:
					break;
				}
				padding = new PKCS1SignaturePadding(1);
				try {
					// Rebuilds the expected k - 1 byte block from beSigBytes and recovers the
					// signed block with the public key. It then strips the padding with decode and
					// compares k - 1 bytes taken from index 1 of the decoded result; with k = 256
					// that is 255 bytes.
					int k = (((RSAPublicKey) kp.getPublic()).getModulus().bitLength() + 7) / 8;
					byte[] beSigDataWithASNHeader = padding.encode(beSigBytes, k - 1);
					cipher.init(javax.crypto.Cipher.DECRYPT_MODE, kp.getPublic());
					byte[] decryptedBytes = cipher.doFinal(rSigValue);
					decryptedBytes = padding.decode(decryptedBytes);
					byte[] decryptedBytes2 = new byte[k - 1];
					System.arraycopy(decryptedBytes, 1, decryptedBytes2, 0, k - 1);
					result = Arrays.equals(decryptedBytes2, beSigDataWithASNHeader);
				} catch (Exception ex) {
					return ErrorCode.ERROR_KL_WRONG_PUBKEY_VERIFY.getCode();
				}
				break;
			case 15:
				// The data is hashed the same way as in the EC signing branch, so signer and
				// verifier must pass the same digestAlgoId.
				ReturnByteArray rHashBytes = new ReturnByteArray(BUFFER_LEN);
				int ret = _jni_digestHash(digestAlgoId, beSigBytes, rHashBytes);
				if (ret != ErrorCode.WCS_SUCCESS.getCode()) {
					return ret;
				}
				byte[] hashBytes = rHashBytes.valuesWithCopy();
				String kpEccValue = eccprop.getProperty("" + keyIndex);
				kp = fromStringToECKeypair(kpEccValue);
				// rSigValue is parsed by ECCSignature and converted to an ECDSASignature so that r
				// and s can be handed to the verifier as BigIntegers.
				ECCSignature es = ECCSignature.createObject(rSigValue);
				ECDSASignature s = es.toECDSASignature();
				ECDSASigner signer = new ECDSASigner();
				try {
					result = signer.verifySignatureWithoutDigest(kp.getPublic(), hashBytes,
							(BigInteger) s.getR().getValue(), (BigInteger) s.getS().getValue());
				} catch (Exception e) {
					return ErrorCode.ERROR_KL_WRONG_PUBKEY_VERIFY.getCode();
				}
				break;
			default:
				break;
			}
			return result ? ErrorCode.WCS_SUCCESS.getCode() : ErrorCode.ERROR_KL_WRONG_PUBKEY_VERIFY.getCode();
		} catch (EMException e) {
			return e.getErrorCode();
		} catch (Exception e) {
			return ErrorCode.ERROR_KL_WCS_FORMAT_PRVKEY.getCode();
		}
	}

	/**
	 * Registers the key bytes under the next index and returns that index as a minimal big-endian
	 * two's-complement array: 101 becomes {0x65} and 200 becomes {0x00, 0xC8}. Callers convert it
	 * back with new BigInteger(...).intValue(). The map stores the passed array itself.
	 */
	@Override
	protected int _jni_importSymmKey(int symmAlgoId, byte[] symmKeyBytes, int proKeyIndex, int proAlgo,
			ReturnByteArray rBytesKeyIndex) {
		keyIndexSeq++;
		try {
			int keyIndex = keyIndexSeq;
			symKeyMap.put(keyIndex, symmKeyBytes);
			rBytesKeyIndex.setValue(BigInteger.valueOf(keyIndex).toByteArray());
		} catch (Exception e) {
			return ErrorCode.ERROR_KL_WCS_FORMAT_PUBKEY.getCode();
		}
		return ErrorCode.WCS_SUCCESS.getCode();
	}

	/**
	 * Unknown ids fall back to AES and are rewritten to 17825795, so getSymKey also picks AES. A
	 * non-null iv switches to CBC with PKCS5 padding; with a null iv the bare algorithm name goes
	 * to Cipher.
	 */
	@Override
	protected int _jni_symmEncrypt(byte[] symmKey, int symmAlgoId, int paddingMode, byte[] iv, byte[] plainBytes,
			ReturnByteArray rCipherBytes) {
		String symmAlgoName = "";
		if (symmAlgoId == 17825793) {
			symmAlgoName = "DES";
		} else if (symmAlgoId == 17825794) {
			symmAlgoName = "DESede";
		} else {
			symmAlgoName = "AES";
			symmAlgoId = 17825795;
		}
		if (iv != null) {
			symmAlgoName = symmAlgoName + "/CBC/PKCS5Padding";
		}
		// The key is imported only for this call and removed in the finally block, so symKeyMap
		// does not keep an entry for each encryption.
		ReturnByteArray rBytesKeyIndex = new ReturnByteArray(BUFFER_LEN / 8);
		int ret = _jni_importSymmKey(symmAlgoId, symmKey, 0, 0, rBytesKeyIndex);
		if (ret != ErrorCode.WCS_SUCCESS.getCode()) {
			return ret;
		}
		int keyIndex = new BigInteger(rBytesKeyIndex.valuesWithCopy()).intValue();
		try {
			SecretKeySpec mKey = getSymKey(symmAlgoId, keyIndex);
			byte[] cipherBytes = symmetric(Cipher.ENCRYPT_MODE, mKey, plainBytes, symmAlgoName, iv);
			rCipherBytes.setValue(cipherBytes);
		} catch (EMException e) {
			return e.getErrorCode();
		} finally {
			symKeyMap.remove(keyIndex);
		}
		return ErrorCode.WCS_SUCCESS.getCode();
	}

	@Override
	protected int _jni_symmDecrypt(byte[] symmKey, int symmAlgoId, int paddingMode, byte[] iv, byte[] cipherBytes,
			ReturnByteArray rPlainBytes) {
		String symmAlgoName = "";
		if (symmAlgoId == 17825793) {
			symmAlgoName = "DES";
		} else if (symmAlgoId == 17825794) {
			symmAlgoName = "DESede";
		} else {
			symmAlgoName = "AES";
			symmAlgoId = 17825795;
		}
		if (iv != null) {
			symmAlgoName = symmAlgoName + "/CBC/PKCS5Padding";
		}
		ReturnByteArray rBytesKeyIndex = new ReturnByteArray(32);
		int ret = _jni_importSymmKey(symmAlgoId, symmKey, 0, 0, rBytesKeyIndex);
		if (ret != ErrorCode.WCS_SUCCESS.getCode()) {
			return ret;
		}
		int keyIndex = new BigInteger(rBytesKeyIndex.valuesWithCopy()).intValue();
		try {
			SecretKeySpec mKey = getSymKey(symmAlgoId, keyIndex);
			byte[] plainBytes = symmetric(Cipher.DECRYPT_MODE, mKey, cipherBytes, symmAlgoName, iv);
			rPlainBytes.setValue(plainBytes);
		} catch (EMException e) {
			return e.getErrorCode();
		} finally {
			symKeyMap.remove(keyIndex);
		}
		return ErrorCode.WCS_SUCCESS.getCode();
	}

	/**
	 * Decrypts cipherText with me002Decrypt for this keyIndex and stores the Base64 result as the
	 * private part of the slot. The existing public part is kept when the slot splits into two
	 * fields. keyType 12 writes the RSA store and 16 the ECC store; other types decrypt but store
	 * nothing. Any failure gives ERROR_KL_WRONG_IMPORT_STORE.
	 */
	@Override
	protected int _jni_importServerPrvKey(int keyIndex, int keyType, byte[] cipherText) {
		try {
			byte[] plainPrvKeyWith = me002Decrypt(keyIndex, cipherText);
			String b64PrvValue = new String(Base64.encode(plainPrvKeyWith));
			switch (keyType) {
			case 12:
				String kpRsaValue = rsaprop.getProperty("" + keyIndex);
				String[] contentRsa = split(kpRsaValue);
				String afterImportRsa = null;
				// A seeded "|" slot splits to an empty array, so it becomes "|" followed by the
				// new private part, with an empty public part.
				if (contentRsa == null || contentRsa.length < 2) {
					afterImportRsa = merger("", b64PrvValue);
				} else {
					afterImportRsa = merger(contentRsa[0], b64PrvValue);
				}
				rsaprop.put("" + keyIndex, afterImportRsa);
				store(rsaprop, RSA_STORE_FILE);
				break;
			case 16:
				String kpEccValue = eccprop.getProperty("" + keyIndex);
				String[] contentEcc = split(kpEccValue);
				String afterImportEcc = null;
				if (contentEcc == null || contentEcc.length < 2) {
					afterImportEcc = merger("", b64PrvValue);
				} else {
					afterImportEcc = merger(contentEcc[0], b64PrvValue);
				}
				eccprop.put("" + keyIndex, afterImportEcc);
				store(eccprop, ECC_STORE_FILE);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			return ErrorCode.ERROR_KL_WRONG_IMPORT_STORE.getCode();
		}
		return ErrorCode.WCS_SUCCESS.getCode();
	}

	// 存储格式: 公钥|私钥
	private String[] split(String value) {
		// split drops trailing empty strings, so "|" gives an empty array, "A|" gives ["A"] and
		// "|B" gives ["", "B"]. A null value throws NullPointerException.
		return value.split("\\|");
	}

	private String merger(String pre, String after) {
		return pre + "|" + after;
	}

	/**
	 * Stores pubKeyBytes in Base64 as the public part of the slot, keeping the private part when
	 * the slot splits into two fields, and then rewrites the whole store file. keyType 11 writes
	 * the RSA store and 15 the ECC store.
	 */
	@Override
	protected int _jni_importServerPubKey(int keyIndex, int keyType, byte[] pubKeyBytes) {
		String b64PubValue = new String(Base64.encode(pubKeyBytes));
		try {
			switch (keyType) {
			case 11:
				String kpRsaValue = rsaprop.getProperty("" + keyIndex);
				String[] contentRsa = split(kpRsaValue);
				String afterImportRsa = null;
				if (contentRsa == null || contentRsa.length < 2) {
					afterImportRsa = merger(b64PubValue, "");
				} else {
					afterImportRsa = merger(b64PubValue, contentRsa[1]);
				}
				rsaprop.put("" + keyIndex, afterImportRsa);
				store(rsaprop, RSA_STORE_FILE);
				break;
			case 15:
				String kpEccValue = eccprop.getProperty("" + keyIndex);
				String[] contentEcc = split(kpEccValue);
				String afterImportEcc = null;
				if (contentEcc == null || contentEcc.length < 2) {
					afterImportEcc = merger(b64PubValue, "");
				} else {
					afterImportEcc = merger(b64PubValue, contentEcc[1]);
				}
				eccprop.put("" + keyIndex, afterImportEcc);
				store(eccprop, ECC_STORE_FILE);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			return ErrorCode.ERROR_KL_WRONG_IMPORT_STORE.getCode();
		}
		return ErrorCode.WCS_SUCCESS.getCode();
	}

	/**
	 * The 32-byte protection key decrypts encryptedSymmKeyBytes. appKeyType 3 or 5 selects
	 * algorithm id 16777728 and the dtek entry; every other type selects id 16777984 and ktek.
	 * Neither id is a DES id, so _jni_symmDecrypt uses AES with the 32-byte key and PZW353_IV as
	 * the iv.
	 */
	@Override
	protected int _jni_importServerSymmKey(int keyIndex, int appKeyType, byte[] encryptedSymmKeyBytes,
			byte[] zms3ProKeyBytes) {
		if (zms3ProKeyBytes.length != 32) {
			return ErrorCode.ERROR_KL_WRONG_PROTECT_KEY_LEN.getCode();
		}
		int symAlgo = 16777984;
		String storeName = "ktek";
		switch (appKeyType) {
		case 2:
			symAlgo = 16777984;
			storeName = "ktek";
			break;
		case 3:
		case 5:
			symAlgo = 16777728;
			storeName = "dtek";
			break;
		default:
			break;
		}
		ReturnByteArray rPlainBytes = new ReturnByteArray(encryptedSymmKeyBytes.length);
		int ret = _jni_symmDecrypt(zms3ProKeyBytes, symAlgo, 1, PZW353_IV, encryptedSymmKeyBytes, rPlainBytes);
		if (ret != ErrorCode.WCS_SUCCESS.getCode()) {
			return ret;
		}
		byte[] plainKtek = rPlainBytes.valuesWithCopy();

		String b64Value = new String(Base64.encode(plainKtek));
		// The key is written to the ECC store under "ktek" or "dtek" whatever the key type.
		// store() then reloads the static arrays from those entries, so later server-key calls see
		// the new value.
		eccprop.put(storeName, b64Value);
		store(eccprop, ECC_STORE_FILE);
		return ErrorCode.WCS_SUCCESS.getCode();
	}

	/**
	 * Decrypts kmiPrvKeyBytes under ktek with AES, since 16777984 maps there, and re-encrypts the
	 * plain private key under a fresh random 32-byte key with symmAlgoId. That random key is then
	 * wrapped for the recipient: 33555200 uses ECEIS with an EC public key, and any other id uses
	 * RSA encryption with pubKeyBytes. If ktek is still null, the temporary key lookup fails with
	 * ERROR_WCS_KEY_VALUE.
	 */
	@Override
	protected int _jni_kmiPrvKeyRewrap(int keyIndex, byte[] kmiPrvKeyBytes, byte[] pubKeyBytes, int asymmAlgoId,
			int paddingMode, int symmAlgoId, ReturnByteArray rEncryptedSymmKey, ReturnByteArray rEncryptedPrvKey) {
		byte[] symkey = new byte[16 + 16];
		SecureRandom r = new SecureRandom();
		r.nextBytes(symkey);

		ReturnByteArray rPlainBytes = new ReturnByteArray(kmiPrvKeyBytes.length);
		int ret = _jni_symmDecrypt(ktek, 16777984, 1, PZW353_IV, kmiPrvKeyBytes, rPlainBytes);
		if (ret != ErrorCode.WCS_SUCCESS.getCode()) {
			return ret;
		}
		byte[] plainPrvKey = rPlainBytes.valuesWithCopy();
		ret = _jni_symmEncrypt(symkey, symmAlgoId, 1, PZW353_IV, plainPrvKey, rEncryptedPrvKey);
		if (ret != ErrorCode.WCS_SUCCESS.getCode()) {
			return ret;
		}
		byte[] cipherBytes = null;
		try {
			switch (asymmAlgoId) {
			case 33555200:
				PublicKey eccPubkey = EMUtils.getECPubKey(pubKeyBytes);
				ECEISGenerate gen = new ECEISGenerate();
				cipherBytes = gen.generateEnc((ECPublicKey) eccPubkey, symkey);
				break;
			default:
				PublicKey rsaPubkey = EMUtils.getPubKey(pubKeyBytes);
				RSACipher cipher = new RSACipher();
				SecureRandom secrand = new SecureRandom();
				cipher.engineInit(javax.crypto.Cipher.ENCRYPT_MODE, rsaPubkey, secrand);
				cipherBytes = cipher.engineDoFinal(symkey, 0, symkey.length);
				break;
			}
			rEncryptedSymmKey.setValue(cipherBytes);
		} catch (EMException ex) {
			return ex.getErrorCode();
		} catch (Exception e) {
			return ErrorCode.ERROR_KL_WRONG_PUBKEY_ENC.getCode();
		}
		return ErrorCode.WCS_SUCCESS.getCode();
	}

	/**
	 * appKeyType 3 or 5 selects dtek and every other type selects ktek. The work is then done by
	 * _jni_symmDecrypt, including its algorithm fallback and its temporary key import.
	 */
	@Override
	protected int _jni_serverSymmKeyDecrypt(int keyIndex, int appKeyType, int symmAlgoId, int paddingMode, byte[] iv,
			byte[] cipherBytes, ReturnByteArray rPlainBytes) {
		byte[] key = ktek;
		switch (appKeyType) {
		case 2:
			key = ktek;
			break;
		case 3:
		case 5:
			key = dtek;
			break;
		default:
			break;
		}
		return _jni_symmDecrypt(key, symmAlgoId, paddingMode, iv, cipherBytes, rPlainBytes);
	}

	/**
	 * Selects the key the same way as the decrypt path: dtek for appKeyType 3 or 5, ktek
	 * otherwise. It then delegates to _jni_symmEncrypt.
	 */
	@Override
	protected int _jni_serverSymmKeyEncrypt(int keyIndex, int appKeyType, int symmAlgoId, int paddingMode, byte[] iv,
			byte[] plainBytes, ReturnByteArray rCipherBytes) {
		byte[] key = ktek;
		switch (appKeyType) {
		case 2:
			key = ktek;
			break;
		case 3:
		case 5:
			key = dtek;
			break;
		default:
			break;
		}
		return _jni_symmEncrypt(key, symmAlgoId, paddingMode, iv, plainBytes, rCipherBytes);
	}

	@Override
	protected String _jni_getLastErrMsg() {
		return null;
	}

	@Override
	protected void _jni_setDefaultKeyIndex(int keyIndex) {
	}

	/**
	 * Encrypts dataBytes under a fresh 32-byte work key. It then appends a CRC32 to the work key
	 * and encrypts the result as a server key of type WCS_LOCAL_KEK. The output is the encrypted
	 * work key followed by the encrypted data.
	 */
	@Override
	protected int _jni_m002Cipher(int keyIndex, byte[] dataBytes, ReturnByteArray rCipherBytes) {
		// 工作密钥使用CRC校验
		byte[] workKeyNoCRC = genWorkKey(32);
		ReturnByteArray rCipherBytesText = new ReturnByteArray(dataBytes.length + 32);

		int ret = _jni_symmEncrypt(workKeyNoCRC, PzwAlgoId.Symm.WCS_ALG_SYM_PZMS3.getId(),
				PaddingMode.Symm.WCS_SYM_FILL_YES.getId(), PZW353_IV, dataBytes, rCipherBytesText);
		if (ret != ErrorCode.WCS_SUCCESS.getCode()) {
			return ret;
		}
		byte[] cipherText = rCipherBytesText.valuesWithCopy();
		byte[] workKeyWithCRC = MESHARE.addCRC32(workKeyNoCRC);

		ReturnByteArray rCipherBytesWorkKey = new ReturnByteArray(workKeyWithCRC.length + 32);
		ret = _jni_serverSymmKeyEncrypt(keyIndex, ServerSymKeyType.WCS_LOCAL_KEK.getId(),
				PzwAlgoId.Symm.WCS_ALG_SYM_PZMS3.getId(), PaddingMode.Symm.WCS_SYM_FILL_YES.getId(), PZW353_IV,
				workKeyWithCRC, rCipherBytesWorkKey);
		if (ret != ErrorCode.WCS_SUCCESS.getCode()) {
			return ret;
		}
		byte[] cipherWorkKey = rCipherBytesWorkKey.valuesWithCopy();
		// Both parts are concatenated with no length field, so whoever splits the output must know
		// the encrypted work key's length.
		byte[] result = new byte[cipherText.length + cipherWorkKey.length];
		System.arraycopy(cipherWorkKey, 0, result, 0, cipherWorkKey.length);
		System.arraycopy(cipherText, 0, result, cipherWorkKey.length, cipherText.length);
		rCipherBytes.setValue(result); // 工作密钥和加密后的数据
		return ErrorCode.WCS_SUCCESS.getCode();
	}

	/**
	 * Works like _jni_m002Cipher, except the data is encrypted under the WCS_ALG_SYM_PZMS2 id and
	 * the work key is encrypted as a WCS_LOCAL_DEK server key. The output also carries PZW353_IV
	 * between the encrypted work key and the data ciphertext.
	 */
	@Override
	protected int _jni_m011Cipher(int keyIndex, byte[] dataBytes, ReturnByteArray rCipherBytes) {
		// 工作密钥使用CRC校验
		byte[] workKeyNoCRC = genWorkKey(32);
		ReturnByteArray rCipherBytesText = new ReturnByteArray(dataBytes.length + 32);

		int ret = _jni_symmEncrypt(workKeyNoCRC, PzwAlgoId.Symm.WCS_ALG_SYM_PZMS2.getId(),
				PaddingMode.Symm.WCS_SYM_FILL_YES.getId(), PZW353_IV, dataBytes, rCipherBytesText);
		if (ret != ErrorCode.WCS_SUCCESS.getCode()) {
			return ret;
		}
		byte[] cipherText = rCipherBytesText.valuesWithCopy();
		byte[] workKeyWithCRC = MESHARE.addCRC32(workKeyNoCRC);

		ReturnByteArray rCipherBytesWorkKey = new ReturnByteArray(workKeyWithCRC.length + 32);
		ret = _jni_serverSymmKeyEncrypt(keyIndex, ServerSymKeyType.WCS_LOCAL_DEK.getId(),
				PzwAlgoId.Symm.WCS_ALG_SYM_PZMS3.getId(), PaddingMode.Symm.WCS_SYM_FILL_YES.getId(), PZW353_IV,
				workKeyWithCRC, rCipherBytesWorkKey);
		if (ret != ErrorCode.WCS_SUCCESS.getCode()) {
			return ret;
		}
		byte[] cipherWorkKey = rCipherBytesWorkKey.valuesWithCopy();
		// Layout is encrypted work key, then IV, then data ciphertext. Each copy starts at the sum
		// of the lengths before it, which together fill exactly the length allocated here.
		byte[] result = new byte[cipherText.length + cipherWorkKey.length + PZW353_IV.length];
		System.arraycopy(cipherWorkKey, 0, result, 0, cipherWorkKey.length);
		System.arraycopy(PZW353_IV, 0, result, cipherWorkKey.length, PZW353_IV.length);
		System.arraycopy(cipherText, 0, result, cipherWorkKey.length + PZW353_IV.length, cipherText.length);
		rCipherBytes.setValue(result); // 工作密钥、IV和加密后的数据
		return ErrorCode.WCS_SUCCESS.getCode();
	}

	@Override
	protected int _jni_externalPubEncrypt(byte[] pubKeyBytes, int pubKeyType, int asymmAlgoId, int paddingMode,
			byte[] plainBytes, ReturnByteArray rCipherBytes) {
		return ErrorCode.WCS_SUCCESS.getCode();
	}

	@Override
	protected int _jni_externalVerify(byte[] pubKeyBytes, int pubKeyType, int asymmAlgoId, int digestAlgoId,
			byte[] beSigBytes, byte[] rSigValue) {
		return ErrorCode.WCS_SUCCESS.getCode();
	}
}
