package koal.common.emengine.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.security.KeyPair;
import java.security.interfaces.RSAPublicKey;

import koal.common.emengine.EMException;
import koal.common.emengine.EMRSAPrivateKey;
import koal.common.emengine.Engine;
import koal.common.emengine.EngineTestSupport;
import koal.common.emengine.EngineType;
import koal.common.emengine.ErrorCode;
import koal.common.emengine.util.IntByteArrayTrans;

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
		KeyPair kp = firstPair(engine, EngineType.FILE2048, dir, 1);
		assertEquals(2048, ((RSAPublicKey) kp.getPublic()).getModulus().bitLength());
		assertTrue(new File(dir, "FileEngine2048Store.jks").isFile());
		assertFalse(new File(dir, "FileEngineStore.jks").exists());

		byte[] sig = engine.sign(kp.getPrivate(), TEXT, "SHA256WithRSA");
		assertEquals(256, sig.length);
		assertTrue(engine.verify(kp.getPublic(), TEXT, sig, "SHA256WithRSA"));
		EngineTestSupport.checkPkcs10(engine.genPKCS10Req(kp, "CN=2048", "SHA256WithRSA"));
	}

	@Test
	public void file4096WithOnePair() throws Exception {
		File dir = tmp.newFolder("f4096");
		Engine engine = FileEngine4096.getInstance();
		KeyPair kp = firstPair(engine, EngineType.FILE4096, dir, 0);
		assertEquals(1, engine.getAllKeyPairStoreInEm().length);
		assertEquals(4096, ((RSAPublicKey) kp.getPublic()).getModulus().bitLength());
		assertTrue(engine.verify(kp.getPublic(), TEXT, engine.sign(kp.getPrivate(), TEXT)));
	}

	/**
	 * Without the OpenSSL native library the store keys fail the engine's sign/verify check, so
	 * no key pair is handed out; signing with a store key reports the missing provider.
	 */
	@Test
	public void opensslSigningNeedsItsNativeLibrary() throws Exception {
		File dir = tmp.newFolder("openssl");
		Engine engine = FileEngineOpenssl.getInstance();
		engine.reinitEngine(EngineTestSupport.params(EngineType.FILE2048OPENSSL, dir, null, 0));
		try {
			engine.getKeyPair(0);
			fail("store key pairs cannot pass the check without OpenSSL");
		} catch (EMException e) {
			assertEquals(ErrorCode.KM_EM_ARGUES_ILLEGAL.getCode(), e.getErrorCode());
		}
		KeyPair soft = engine.genKeyPair(2048);
		EMRSAPrivateKey storeKey = new EMRSAPrivateKey(2048, ((RSAPublicKey) soft.getPublic()).getModulus(),
				IntByteArrayTrans.intToByteArray(0), soft.getPrivate());
		try {
			engine.sign(storeKey, TEXT);
			fail("no OpenSSL library is loaded");
		} catch (EMException e) {
			assertEquals(ErrorCode.EM_LACK_PROVIDER.getCode(), e.getErrorCode());
		}
		assertTrue(new File(dir, "FileEngineOpenssl_0.pem").isFile());
		assertTrue(engine.verify(soft.getPublic(), TEXT, engine.sign(soft.getPrivate(), TEXT)));
	}
}
