/*
 * Runs the JNI-backed engines obtained from EngineFactory and checks their results against
 * BouncyCastle. Device signatures must verify with a BouncyCastle Signature. BouncyCastle
 * ciphertexts must decrypt on the device, and device ciphertexts must decrypt in BouncyCastle.
 * Symmetric output must equal BouncyCastle's output for the same key. Most tests end by using a
 * key the library does not hold and checking the engine's error text through failsWith. The
 * helpers share one provider instance and the fixed TEXT.
 */
package koal.common.emengine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.Test;

import koal.common.emengine.impl.sjk1014.SPrivateKey;
import koal.common.emengine.util.IntByteArrayTrans;

/**
 * The JNI engines over the stand-in libraries of stubs/native (built by the test command, loaded from
 * java.library.path or the test class path), joined through EngineFactory: signatures checked with BouncyCastle,
 * ciphertexts that BouncyCastle decrypts and the other way round, and a key index the device does not hold ending in
 * the engine's own error.
 */
public class NativeEnginesTest {

	private static final byte[] TEXT = "native device".getBytes();
	/**
	 * This single provider is passed to every getInstance call rather than registered globally.
	 */
	private static final BouncyCastleProvider BC = new BouncyCastleProvider();

	/**
	 * Only the type, IV, SM3 UID and an optional config file are set; no address or port is set.
	 */
	private static Engine engine(EngineType type, String configFile) throws Exception {
		InitParams p = new InitParams();
		p.setEMType(type);
		p.setCbcIV(Engine.iv);
		p.setSm3_UID(Engine.SM3_DEF_UID);
		p.setEMConfigFile(configFile);
		return EngineFactory.getEngine(p);
	}

	private static boolean bcVerify(String alg, PublicKey key, byte[] sig) throws Exception {
		Signature s = Signature.getInstance(alg, BC);
		s.initVerify(key);
		s.update(TEXT);
		return s.verify(sig);
	}

	/**
	 * Performs a one-shot BouncyCastle cipher operation with no algorithm parameters. It is used
	 * for RSA, SM2 and ECB SM4.
	 */
	private static byte[] bc(String alg, int mode, java.security.Key key, byte[] data) throws Exception {
		Cipher c = Cipher.getInstance(alg, BC);
		c.init(mode, key);
		return c.doFinal(data);
	}

	private interface Job {
		void run() throws Exception;
	}

	/**
	 * Passes only when the job throws an EMException containing the expected fragment. The
	 * AssertionError from fail is not an EMException, so a job that does not throw still fails the
	 * test.
	 */
	private static void failsWith(String expected, Job job) throws Exception {
		try {
			job.run();
			fail("no error, expected " + expected);
		} catch (EMException e) {
			assertTrue(e.getMessage(), e.getMessage().contains(expected));
		}
	}

	@Test
	public void sjy15v10SignsAndDecryptsWithItsPairs() throws Exception {
		Engine engine = engine(EngineType.SJY15_V_1_0, null);
		// Indexes 0 to 9 must all yield pairs; index 11, used below, is outside that range.
		for (int i = 0; i < 10; i++) {
			assertNotNull(engine.getKeyPair(i));
		}
		KeyPair kp = engine.getKeyPair(3);
		// The two-argument sign uses the engine's default algorithm, which BouncyCastle verifies
		// as SHA1withRSA.
		assertTrue(bcVerify("SHA1withRSA", kp.getPublic(), engine.sign(kp.getPrivate(), TEXT)));
		byte[] cipher = bc("RSA/ECB/PKCS1Padding", Cipher.ENCRYPT_MODE, kp.getPublic(), TEXT);
		assertArrayEquals(TEXT, engine.priDec(kp.getPrivate(), cipher));
		try {
			// A key built from handle 11 has no pair behind it, so the device call fails with
			// EM_PRV_SIGN_ERROR.
			engine.sign(new EMRSAPrivateKey(1024, IntByteArrayTrans.intToByteArray(11)), TEXT);
			fail("signed with a handle the device does not hold");
		} catch (EMException e) {
			assertEquals(ErrorCode.EM_PRV_SIGN_ERROR.getCode(), e.getErrorCode());
		}
	}

	@Test
	public void shj0901bEccSignsEncryptsAndMakesPairs() throws Exception {
		Engine engine = engine(EngineType.SHJ0901BECC, "stubs/native/shjecc.properties");
		KeyPair kp = engine.getKeyPair(9);
		byte[] sig = engine.sign(kp.getPrivate(), TEXT);
		assertTrue(bcVerify("SM3withSM2", kp.getPublic(), sig));
		assertTrue(engine.verify(kp.getPublic(), TEXT, sig));

		// Pairs generated on the device are checked in the same way as stored ones.
		KeyPair made = engine.genKeyPair(KeyType.ECC_GB256);
		assertTrue(bcVerify("SM3withSM2", made.getPublic(), engine.sign(made.getPrivate(), TEXT)));
		// a signature whose r or s has fewer than 32 bytes verifies too
		Signature signer = Signature.getInstance("SM3withSM2", BC);
		signer.initSign(made.getPrivate());
		// A full-length DER SM2 signature takes 70 to 72 bytes. A shorter one therefore has an r
		// or s below 32 bytes. Each pass feeds TEXT again because sign() resets the signer.
		do {
			signer.update(TEXT);
			sig = signer.sign();
		} while (sig.length >= 70);
		assertTrue(engine.verify(made.getPublic(), TEXT, sig));
		// the device encrypts one 32-byte block whose last byte is the data length
		byte[] block = bc("SM2", Cipher.DECRYPT_MODE, made.getPrivate(), engine.pubEnc(made.getPublic(), TEXT));
		assertArrayEquals(TEXT, Arrays.copyOf(block, block[31]));
		assertArrayEquals(TEXT, engine.priDec(made.getPrivate(), bc("SM2", Cipher.ENCRYPT_MODE, made.getPublic(), block)));

		// SM1 is computed as SM4 by the stand-in
		byte[] key = engine.getRandom(16), data = Arrays.copyOf(TEXT, 32);
		assertArrayEquals(bc("SM4/ECB/NoPadding", Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "SM4"), data),
				engine.symmetricEnc(key, data, "SM1/ECB/NoPadding"));

		// Index 10 is beyond the pairs the library holds.
		failsWith("导出用户签名公钥", () -> engine.getKeyPair(10));
	}

	@Test
	public void sjk1014RsaSignsDecryptsAndMakesKeys() throws Exception {
		Engine engine = engine(EngineType.SJK1014RSA, null);
		// The library reports ten stored pairs.
		assertEquals(10, engine.getAllKeyPairStoreInEm().length);
		KeyPair kp = engine.getKeyPair(0);
		assertTrue(bcVerify("SHA256withRSA", kp.getPublic(), engine.sign(kp.getPrivate(), TEXT, "SHA256WithRSA")));
		byte[] cipher = bc("RSA/ECB/PKCS1Padding", Cipher.ENCRYPT_MODE, kp.getPublic(), TEXT);
		assertArrayEquals(TEXT, engine.priDec(kp.getPrivate(), cipher));

		KeyPair made = engine.genKeyPair(KeyType.RSA_1024);
		assertTrue(bcVerify("SHA1withRSA", made.getPublic(), engine.sign(made.getPrivate(), TEXT)));
		// The random length follows the request, here 24 bytes.
		assertEquals(24, engine.getRandom(24).length);
		byte[] key = engine.getRandom(16);
		assertArrayEquals(bc("SM4/ECB/PKCS5Padding", Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "SM4"), TEXT),
				engine.symmetricEnc(key, TEXT, "SM4/ECB/PKCS5Padding"));
		// The key, encrypted under kp's public key, is imported through ImportKeyWithISK. The
		// returned session key must decrypt what the raw key encrypted.
		EMSecretKey session = engine.ImportKeyWithISK(1, engine.pubEnc(kp.getPublic(), key));
		assertArrayEquals(TEXT, engine.symmetricDec(session, engine.symmetricEnc(key, TEXT, "SM4"), "SM4"));

		// An SPrivateKey built from 11 has no pair in the library, so decryption fails with the
		// library's RSA error text.
		failsWith("internal private key operation RSA error", () -> engine.priDec(new SPrivateKey(11), cipher));
	}

	/** AES, which the card runs in CBC mode, chains its blocks on from the IV given. */
	@Test
	public void sjk1014AesChainsItsBlocks() throws Exception {
		// The 48 zero bytes are three whole AES blocks, and PKCS5Padding adds a fourth. The
		// engine's output must therefore be the same 64 bytes as the reference.
		byte[] iv = "0123456789abcdef".getBytes(), data = new byte[48];
		InitParams p = new InitParams();
		p.setEMType(EngineType.SJK1014RSA);
		// Only the IV is set, so the chain starts from this IV rather than from Engine.iv.
		p.setCbcIV(iv);
		Engine engine = EngineFactory.getEngine(p);
		byte[] key = engine.getRandom(16);
		Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding", BC);
		aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		byte[] enc = engine.symmetricEnc(key, data, "AES");
		assertArrayEquals(aes.doFinal(data), enc);
		// symmetricDec removes the padding again and returns the 48 bytes.
		assertArrayEquals(data, engine.symmetricDec(key, enc, "AES"));
	}

	@Test
	public void sjk1014EccSignsAndEncrypts() throws Exception {
		Engine engine = engine(EngineType.SJK1014ECC, null);
		assertEquals(10, engine.getAllKeyPairStoreInEm().length);
		KeyPair kp = engine.getKeyPair(9);
		byte[] sig = engine.sign(kp.getPrivate(), TEXT);
		assertTrue(bcVerify("SM3withSM2", kp.getPublic(), sig));
		assertTrue(engine.verify(kp.getPublic(), TEXT, sig));
		// Both directions are checked: BouncyCastle encrypts and the device decrypts, and the
		// device encrypts and then decrypts its own output.
		assertArrayEquals(TEXT, engine.priDec(kp.getPrivate(), bc("SM2", Cipher.ENCRYPT_MODE, kp.getPublic(), TEXT)));
		assertArrayEquals(TEXT, engine.priDec(kp.getPrivate(), engine.pubEnc(kp.getPublic(), TEXT)));

		KeyPair made = engine.genKeyPair(KeyType.SM2);
		PrivateKey prv = made.getPrivate();
		assertArrayEquals(TEXT, bc("SM2", Cipher.DECRYPT_MODE, prv, engine.pubEnc(made.getPublic(), TEXT)));
		assertArrayEquals(TEXT, engine.priDec(prv, bc("SM2", Cipher.ENCRYPT_MODE, made.getPublic(), TEXT)));
		// GenerateKeyWithIPK, called with arguments 10 and 16, is checked only for a non-null
		// result.
		assertNotNull(engine.GenerateKeyWithIPK(10, 16));

		failsWith("internal decrypt ECC error", () -> engine.priDec(new SPrivateKey(11), TEXT));
	}

	/** The pair at the index signs: BouncyCastle and the engine verify it, and the engine refuses it for other data. */
	private static KeyPair signsAndVerifies(Engine engine, int index, String alg) throws Exception {
		KeyPair kp = engine.getKeyPair(index);
		byte[] sig = engine.sign(kp.getPrivate(), TEXT);
		assertTrue(bcVerify(alg, kp.getPublic(), sig));
		assertTrue(engine.verify(kp.getPublic(), TEXT, sig));
		// For other data the engine's verify must return false rather than throw.
		assertFalse(engine.verify(kp.getPublic(), "other data".getBytes(), sig));
		return kp;
	}

	@Test
	public void sjk1219RsaSignsDecryptsAndCiphersWithTheCard() throws Exception {
		Engine engine = engine(EngineType.SJK1219RSA, null);
		// Index 2 signs with the default algorithm, which BouncyCastle checks as SHA1withRSA.
		KeyPair kp = signsAndVerifies(engine, 2, "SHA1withRSA");
		byte[] cipher = bc("RSA/ECB/PKCS1Padding", Cipher.ENCRYPT_MODE, kp.getPublic(), TEXT);
		assertArrayEquals(TEXT, engine.priDec(kp.getPrivate(), cipher));
		// an SM1 key the card makes is a 24-byte blob; the data still goes in 16-byte blocks
		SecretKey key = engine.genSymmetricKey("SM1");
		String alg = "SM1/ECB/PKCS5Padding";
		// No reference cipher is used for SM1 here, so the check is that decryption with the same
		// key object inverts encryption.
		assertArrayEquals(TEXT, engine.symmetricDec(key, engine.symmetricEnc(key, TEXT, alg), alg));
	}

	@Test
	public void sjk1219EccSignsAndVerifiesWithTheCard() throws Exception {
		Engine engine = engine(EngineType.SJK1219ECC, null);
		signsAndVerifies(engine, 5, "SM3withSM2");
		// the card holds the SM2 containers "10" to "19": index 10 names "20"
		failsWith("导出公钥失败", () -> engine.getKeyPair(10));
	}
}
