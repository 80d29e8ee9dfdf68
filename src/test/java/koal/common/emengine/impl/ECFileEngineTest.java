/*
 * Runs the ECFILE engine singleton against one key store that initStore creates in a class-wide
 * temporary folder, so every test shares the same static engine and storeDir. The tests cover
 * lookup by index and by key id, signing, public-key encryption, DES symmetric encryption, PKCS#10
 * requests, main key export and import, rereading a broken store, and the engine's main method
 * printing the store. A test that imports a main key changes the shared engine, which later tests
 * then see.
 */
package koal.common.emengine.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.security.KeyPair;

import javax.crypto.SecretKey;

import koal.common.emengine.EMException;
import koal.common.emengine.EMUtils;
import koal.common.emengine.EncryptSecretKey;
import koal.common.emengine.Engine;
import koal.common.emengine.EngineTestSupport;
import koal.common.emengine.EngineType;
import koal.common.emengine.KeyType;
import koal.common.emengine.util.Base64;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The EC file engine (EngineType ECFILE, P-256 ECDSA/ECIES) on a store in a temporary directory.
 */
public class ECFileEngineTest {

	/**
	 * A class rule keeps one folder for the whole class, because the store built once in initStore
	 * must outlive each single test.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static File storeDir;
	private static Engine engine;
	private static final byte[] TEXT = "ec text".getBytes();

	@BeforeClass
	public static void initStore() throws Exception {
		storeDir = tmp.newFolder("store");
		engine = ECFileEngine.getInstance();
		// End key index 9 is inclusive, so the store holds indexes 0 to 9: ten pairs, which is why
		// index 10 must fail below.
		engine.initEngine(EngineTestSupport.params(EngineType.ECFILE, storeDir, null, 9));
	}

	@Test
	public void storeIsCreatedWithTenPairs() throws Exception {
		assertEquals(10, engine.getAllKeyPairStoreInEm().length);
		assertEquals(10, engine.getAllKeyPairStoreInEm(KeyType.ECC_NIST_256).length);
		assertTrue(new File(storeDir, ECFileEngine.KOAL_JKS_STORE_FILE).isFile());
		KeyPair kp = engine.getKeyPair(3);
		// Looking a pair up by the id made from its public key must give a pair equal to the one
		// found by index.
		assertEquals(kp, engine.getKeyPair(EMUtils.makeKeyId(kp.getPublic()).getBytes()));
		try {
			engine.getKeyPair(10);
			fail("index beyond the store");
		} catch (EMException e) {
		}
	}

	@Test
	public void signAndVerify() throws Exception {
		KeyPair kp = engine.getKeyPair(0);
		byte[] sig = engine.sign(kp.getPrivate(), TEXT);
		assertTrue(engine.verify(kp.getPublic(), TEXT, sig));
		// Changing one letter of the text makes the same signature fail, and verify returns false.
		assertFalse(engine.verify(kp.getPublic(), "ec texT".getBytes(), sig));
		try {
			// Three bytes are not a signature encoding, so verify throws EMException instead of
			// returning false as it does for the changed text.
			engine.verify(kp.getPublic(), TEXT, new byte[] { 1, 2, 3 });
			fail("not a signature");
		} catch (EMException e) {
		}
	}

	@Test
	public void pubEncPriDec() throws Exception {
		KeyPair kp = engine.getKeyPair(1);
		assertArrayEquals(TEXT, engine.priDec(kp.getPrivate(), engine.pubEnc(kp.getPublic(), TEXT)));
	}

	@Test
	public void symmetricEncDec() throws Exception {
		byte[] key = "8bytekey".getBytes();
		byte[] cipher = engine.symmetricEnc(key, TEXT, "DES/CBC/PKCS5Padding");
		assertArrayEquals(TEXT, engine.symmetricDec(key, cipher, "DES/CBC/PKCS5Padding"));
		// an engine started without parameters takes the engine's own IV
		ECFileEngine plain = new ECFileEngine();
		// This separate engine can decrypt the shared engine's cipher text only if the IV it falls
		// back to matches the one used for encryption.
		EngineTestSupport.initWithoutParams(plain, tmp.newFolder("noParams"));
		assertArrayEquals(TEXT, plain.symmetricDec(key, cipher, "DES/CBC/PKCS5Padding"));
	}

	@Test
	public void pkcs10Request() throws Exception {
		byte[] req = engine.genPKCS10Req(engine.getKeyPair(2), "CN=ec request", "SHA1WithECDSA");
		// checkPkcs10 returns text that includes the subject, so the request must carry the DN it
		// was given.
		assertTrue(EngineTestSupport.checkPkcs10(req).contains("CN=ec request"));
		// signed with the digest that the named algorithm, and so the request, gives
		EngineTestSupport.checkPkcs10(engine.genPKCS10Req(engine.getKeyPair(2), "CN=ec request", "SHA256WithECDSA"));
	}

	/** A store that fails to load is not kept: the next call reads the files again. */
	@Test
	public void aStoreThatFailsToLoadIsReadAgain() throws Exception {
		// Passes the shared store, a new folder for the broken copy and the store file name; 9 and
		// 10 match the shared store's end key index and its ten pairs.
		EngineTestSupport.checkABrokenStoreIsReadAgain(new ECFileEngine(), EngineType.ECFILE, storeDir, tmp.newFolder("broken"),
				ECFileEngine.KOAL_JKS_STORE_FILE, 9, 10);
	}

	@Test
	public void mainKeyExportImport() throws Exception {
		EncryptSecretKey mainKey = engine.exportMainKey();
		// All three parts of the export (encrypted value, reference value and public key id) are
		// passed back to import it.
		SecretKey key = engine.importMainKey(mainKey.getB64EncryptValue(), "DES", mainKey.getB64RefValue(),
				mainKey.getB64PublicKeyId());
		assertEquals("DES", key.getAlgorithm());
		// a main key that can't be read is refused, not answered with the one imported before
		ECFileEngine ec = (ECFileEngine) engine;
		// Eight bytes is the DES key length, so this import succeeds; the five-byte key after it
		// must throw instead of returning the key just imported.
		ec.importMainKey(new String(Base64.encode("8bytekey".getBytes())), "DES");
		try {
			ec.importMainKey(new String(Base64.encode("short".getBytes())), "DES");
			fail("imported a 5-byte DES key");
		} catch (EMException e) {
		}
	}

	@Test
	public void mainListsTheStoreOfTheConfiguredPath() throws Exception {
		// Saves the property and System.out so that the finally block restores both even if main
		// throws; otherwise other tests would see the changed path or lose console output.
		String old = System.getProperty("koal.keystore.path");
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setProperty("koal.keystore.path", storeDir.getAbsolutePath());
		System.setOut(new PrintStream(buf, true));
		try {
			ECFileEngine.main(new String[0]);
		} finally {
			System.setOut(out);
			if (old == null) {
				System.clearProperty("koal.keystore.path");
			} else {
				System.setProperty("koal.keystore.path", old);
			}
		}
		KeyPair kp = engine.getKeyPair(0);
		// The expected line is the key id of pair 0, a colon and a space, then makeBase64PrvKey of
		// its private key.
		String line = EMUtils.makeKeyId(kp.getPublic()) + ": " + EMUtils.makeBase64PrvKey(kp.getPrivate());
		// The captured output is the assertion message, so a failure shows what main printed.
		assertTrue(buf.toString(), buf.toString().contains(line));
	}
}
