/*
 * Tests SM2FileEngine on a key store kept in a JUnit temporary folder. The class setup takes the
 * singleton from getInstance and initialises it for SM2FILE with a count of 4, which the first
 * test then reads back as the number of stored pairs. The other tests reuse that shared store by
 * key index. Tests that need another store build a fresh SM2FileEngine on a folder of their own,
 * so the singleton's loaded store stays in place.
 */
package koal.common.emengine.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECFieldFp;
import java.security.spec.ECParameterSpec;
import java.security.spec.EllipticCurve;
import java.util.Arrays;

import javax.crypto.SecretKey;

import kl.security.ec.asn1.x962.ECParameters;
import kl.security.ec.asn1.x962.Parameters;
import kl.security.ec.asn1.x962.X9Converter;
import kl.security.ec.asn1.x962.X9ObjectIdentifier;
import kl.security.pki.x509.SubjectPublicKeyInfo;
import koal.common.emengine.EMException;
import koal.common.emengine.EncryptSecretKey;
import koal.common.emengine.Engine;
import koal.common.emengine.EngineTestSupport;
import koal.common.emengine.EngineType;
import koal.common.emengine.util.Base64;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The SM2 file engine (EngineType SM2FILE, SM2/SM3/SM4) on a store in a temporary directory.
 */
public class SM2FileEngineTest {

	/**
	 * The rule makes the folder once for the class and deletes it after the last test.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static File storeDir;
	private static Engine engine;
	/**
	 * getBytes uses the platform charset, so the byte count can vary. Under UTF-8 the text is 10
	 * bytes (3+3+1+3).
	 */
	private static final byte[] TEXT = "国密 SM2".getBytes();
	private static final String SM3_SM2 = "SM3WithSM2";

	@BeforeClass
	public static void initStore() throws Exception {
		storeDir = tmp.newFolder("store");
		engine = SM2FileEngine.getInstance();
		engine.initEngine(EngineTestSupport.params(EngineType.SM2FILE, storeDir, null, 4));
	}

	@Test
	public void storeHoldsEndKeyIndexPairs() throws Exception {
		assertEquals(4, engine.getAllKeyPairStoreInEm().length);
		assertTrue(new File(storeDir, SM2FileEngine.KOAL_PUBLICKEY_STORE_FILE).isFile());
		// without parameters the store is made with the engine's own number of pairs
		SM2FileEngine plain = new SM2FileEngine();
		EngineTestSupport.initWithoutParams(plain, tmp.newFolder("noParams"));
		assertEquals(SM2FileEngine.JKS_MAX_KEY_PAIR_NUM, plain.getAllKeyPairStoreInEm().length);
	}

	@Test
	public void signAndVerify() throws Exception {
		KeyPair kp = engine.getKeyPair(0);
		byte[] sig = engine.sign(kp.getPrivate(), TEXT, SM3_SM2);
		assertTrue(engine.verify(kp.getPublic(), TEXT, sig, SM3_SM2));
		assertFalse(engine.verify(kp.getPublic(), "国密 SM3".getBytes(), sig, SM3_SM2));
		// the same public key with its curve written out as explicit parameters
		assertTrue(engine.verify(explicitParameters((ECPublicKey) kp.getPublic()), TEXT, sig, SM3_SM2));
		// the default algorithm signs the data itself, with no digest
		sig = engine.sign(kp.getPrivate(), TEXT);
		assertTrue(engine.verify(kp.getPublic(), TEXT, sig));
		assertFalse(engine.verify(kp.getPublic(), "国密 SM3".getBytes(), sig));
	}

	/**
	 * Copies p, a, b, seed, order, cofactor and generator from the key's spec into X9.62
	 * parameters, and wraps them with the point in a SubjectPublicKeyInfo under id_ecPublicKey.
	 */
	private static byte[] explicitParameters(ECPublicKey key) throws Exception {
		ECParameterSpec spec = key.getParams();
		EllipticCurve curve = spec.getCurve();
		BigInteger p = ((ECFieldFp) curve.getField()).getP();
		Parameters ps = new Parameters();
		// The Parameters choice must first be set to its explicit-parameters alternative, so that
		// the copy below fills the branch that gets encoded.
		ps.setActual(ps.getEcParameters());
		ps.getEcParameters().copy(new ECParameters(p, curve.getA(), curve.getB(), curve.getSeed(), spec.getOrder(),
				spec.getCofactor(), spec.getGenerator()));
		SubjectPublicKeyInfo spki = new SubjectPublicKeyInfo();
		spki.getAlgorithm().getAlgorithm().copy(X9ObjectIdentifier.id_ecPublicKey);
		spki.getAlgorithm().getParameters().setActual(ps.getActual());
		spki.setPublicKeyValue(X9Converter.encodePoint(p, key.getW(), false));
		return spki.encode();
	}

	@Test
	public void pubEncPriDec() throws Exception {
		KeyPair kp = engine.getKeyPair(1);
		assertArrayEquals(TEXT, engine.priDec(kp.getPrivate(), engine.pubEnc(kp.getPublic(), TEXT)));
	}

	@Test
	public void aKeyThatFailsToParseStaysOutOfTheMessage() throws Exception {
		// Cutting the encoding to 40 bytes leaves a key that fails to parse. Both priDec and sign
		// take raw key bytes, and neither may quote them, in Base64, in its error message.
		byte[] broken = Arrays.copyOf(engine.getKeyPair(2).getPrivate().getEncoded(), 40);
		String b64 = new String(Base64.encode(broken));
		try {
			engine.priDec(broken, TEXT);
			fail("decrypted with a broken key");
		} catch (EMException e) {
			assertFalse(e.getMessage(), e.getMessage().contains(b64));
		}
		try {
			engine.sign(broken, TEXT, SM3_SM2);
			fail("signed with a broken key");
		} catch (EMException e) {
			assertFalse(e.getMessage(), e.getMessage().contains(b64));
		}
	}

	/** A store that fails to load is reported and not kept: the next call reads the files again. */
	@Test
	public void aStoreThatFailsToLoadIsReadAgain() throws Exception {
		// A fresh engine is passed, so the shared singleton's store is never broken. The last
		// argument is the pair count the good store currently holds.
		EngineTestSupport.checkABrokenStoreIsReadAgain(new SM2FileEngine(), EngineType.SM2FILE, storeDir, tmp.newFolder("broken"),
				SM2FileEngine.KOAL_JKS_STORE_FILE, 4, engine.getAllKeyPairStoreInEm().length);
	}

	@Test
	public void sm4EncDec() throws Exception {
		byte[] key = "0123456789abcdef".getBytes();
		byte[] cipher = engine.symmetricEnc(key, TEXT, "SM4/CBC/PKCS5Padding");
		// With PKCS5 padding, 10 UTF-8 bytes plus 6 padding bytes make one 16-byte block. The same
		// holds if the platform charset yields 8 bytes.
		assertEquals(16, cipher.length);
		assertArrayEquals(TEXT, engine.symmetricDec(key, cipher, "SM4/CBC/PKCS5Padding"));
		try {
			// Without padding, input that is not a multiple of 16 bytes, such as 10 bytes, must
			// raise EMException.
			engine.symmetricEnc(key, TEXT, "SM4/ECB/NoPadding");
			fail("data is not a whole number of blocks");
		} catch (EMException e) {
		}
	}

	@Test
	public void pkcs10Request() throws Exception {
		byte[] req = engine.genPKCS10Req(engine.getKeyPair(2), "CN=sm2 request", SM3_SM2);
		assertTrue(EngineTestSupport.checkPkcs10(req).contains("CN=sm2 request"));
	}

	@Test
	public void mainKeyExportImport() throws Exception {
		// The exported key is fed straight back through its three Base64 parts, and the algorithm
		// asked for, DES, is the one the imported key reports.
		EncryptSecretKey mainKey = engine.exportMainKey();
		SecretKey key = engine.importMainKey(mainKey.getB64EncryptValue(), "DES", mainKey.getB64RefValue(),
				mainKey.getB64PublicKeyId());
		assertEquals("DES", key.getAlgorithm());
		try {
			// A bare 16-byte value with no reference value must be refused rather than taken as an
			// exported main key.
			engine.importMainKey(new String(Base64.encode(new byte[16])), "DES", null, mainKey.getB64PublicKeyId());
			fail("a plain 16-byte value is not an escorted main key");
		} catch (EMException e) {
		}
	}
}
