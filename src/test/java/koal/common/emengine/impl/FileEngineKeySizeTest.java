/*
 * Tests three FileEngine variants with larger RSA keys, each in its own subfolder of a class-wide
 * temporary folder. firstPair reinitialises a singleton with a type and an end key index, checks
 * that the engine reports that type, and returns pair 0; the 2048 and 4096 tests use it. The
 * OpenSSL test goes through EngineFactory instead. The checks cover key size, store file names,
 * signatures and the permissions of the PEM files.
 */
package koal.common.emengine.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.security.KeyPair;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;

import koal.common.emengine.Engine;
import koal.common.emengine.EngineFactory;
import koal.common.emengine.EngineTestSupport;
import koal.common.emengine.EngineType;
import koal.common.emengine.InitParams;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * FILE2048, FILE4096 and FILE2048OPENSSL: the FileEngine store with larger keys, each in its own
 * store files.
 */
public class FileEngineKeySizeTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static final byte[] TEXT = "data".getBytes();

	private static KeyPair firstPair(Engine engine, EngineType type, File dir, int endKeyIndex) throws Exception {
		engine.reinitEngine(EngineTestSupport.params(type, dir, null, endKeyIndex));
		assertEquals(type, engine.getType());
		return engine.getKeyPair(0);
	}

	@Test
	public void file2048KeepsItsOwnStoreAndSignsSha256() throws Exception {
		File dir = tmp.newFolder("f2048");
		Engine engine = FileEngine2048.getInstance();
		// End key index 1 gives two pairs, 0 and 1.
		KeyPair kp = firstPair(engine, EngineType.FILE2048, dir, 1);
		assertEquals(2048, ((RSAPublicKey) kp.getPublic()).getModulus().bitLength());
		// The 2048 variant writes its own FileEngine2048Store.jks and does not create the plain
		// FileEngine store name in the same folder.
		assertTrue(new File(dir, "FileEngine2048Store.jks").isFile());
		assertFalse(new File(dir, "FileEngineStore.jks").exists());

		byte[] sig = engine.sign(kp.getPrivate(), TEXT, "SHA256WithRSA");
		// A 2048-bit modulus gives 256-byte signatures (2048 / 8).
		assertEquals(256, sig.length);
		assertTrue(engine.verify(kp.getPublic(), TEXT, sig, "SHA256WithRSA"));
		EngineTestSupport.checkPkcs10(engine.genPKCS10Req(kp, "CN=2048", "SHA256WithRSA"));
	}

	@Test
	public void file4096WithOnePair() throws Exception {
		File dir = tmp.newFolder("f4096");
		Engine engine = FileEngine4096.getInstance();
		// End key index 0 leaves exactly one pair in the store, as the next line checks.
		KeyPair kp = firstPair(engine, EngineType.FILE4096, dir, 0);
		assertEquals(1, engine.getAllKeyPairStoreInEm().length);
		assertEquals(4096, ((RSAPublicKey) kp.getPublic()).getModulus().bitLength());
		assertTrue(engine.verify(kp.getPublic(), TEXT, engine.sign(kp.getPrivate(), TEXT)));
	}

	/**
	 * Store keys are signed by the OpenSSL library (the stand-in of stubs/native) from their PEM files, so every
	 * stored pair passes the engine's check; other keys are signed in software.
	 */
	@Test
	public void opensslSignsWithEveryStoredPair() throws Exception {
		File dir = tmp.newFolder("openssl");
		InitParams params = EngineTestSupport.params(EngineType.FILE2048OPENSSL, dir, null, 2);
		// The factory is updated with these params before getEngineEx fetches the engine for them.
		EngineFactory.updateEngine(params);
		Engine engine = EngineFactory.getEngineEx(params);
		// End key index 2 is inclusive, so i runs over the three stored pairs 0, 1 and 2, each
		// with its own FileEngineOpenssl_i.pem.
		for (int i = 0; i <= 2; i++) {
			KeyPair kp = engine.getKeyPair(i);
			Signature jdk = Signature.getInstance("SHA256withRSA");
			jdk.initVerify(kp.getPublic());
			jdk.update(TEXT);
			// The JDK, not the engine, checks the signature, so any difference in padding or
			// digest from standard SHA256withRSA makes this fail.
			assertTrue(jdk.verify(engine.sign(kp.getPrivate(), TEXT, "SHA256WithRSA")));
			Path pem = new File(dir, "FileEngineOpenssl_" + i + ".pem").toPath();
			// the private key file is the user's alone
			assertEquals(PosixFilePermissions.fromString("rw-------"), Files.getPosixFilePermissions(pem));
		}
		// A newly generated pair has no PEM file in the store, so signing with it takes the
		// software path.
		KeyPair soft = engine.genKeyPair(2048);
		assertTrue(engine.verify(soft.getPublic(), TEXT, engine.sign(soft.getPrivate(), TEXT)));
	}
}
