/*
 * Tests the RSA-1024 FileEngine singleton on a store that initStore creates once in a class-wide
 * temporary folder with end key index 3, so four pairs. The store is read back from disk as a JKS
 * file plus a .pub properties file, and then signing, encryption, symmetric ciphers, PKCS#10
 * requests and main key export and import run against it. mainKeyExportWithOneKeyPair moves the
 * shared engine to another folder and must move it back in finally, because every other test reads
 * the same static engine.
 */
package koal.common.emengine.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.util.Properties;

import javax.crypto.SecretKey;

import koal.common.emengine.EMException;
import koal.common.emengine.EMRSAPrivateKey;
import koal.common.emengine.EMUtils;
import koal.common.emengine.EncryptSecretKey;
import koal.common.emengine.Engine;
import koal.common.emengine.EngineTestSupport;
import koal.common.emengine.EngineType;
import koal.common.emengine.InitParams;
import koal.common.emengine.KeyType;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The File engine (EngineType FILE, RSA-1024) on a key store it creates in a temporary directory.
 */
public class FileEngineTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static File storeDir;
	private static Engine engine;
	private static final byte[] TEXT = "开具发票 2024-05".getBytes();

	@BeforeClass
	public static void initStore() throws Exception {
		storeDir = tmp.newFolder("store");
		engine = FileEngine.getInstance();
		engine.reinitEngine(EngineTestSupport.params(EngineType.FILE, storeDir, null, 3));
	}

	@Test
	public void storeIsJksWithPubIndexAndLoadsKeyPairsByIndexAndId() throws Exception {
		KeyStore jks = KeyStore.getInstance("JKS");
		FileInputStream in = new FileInputStream(new File(storeDir, "FileEngineStore.jks"));
		jks.load(in, "koaljkspasswd".toCharArray());
		in.close();
		Properties pub = new Properties();
		in = new FileInputStream(new File(storeDir, "FileEngineStore.pub"));
		pub.load(in);
		in.close();
		// There is one JKS entry and one public-key line for each pair, four of each for indexes 0
		// to 3.
		assertEquals(4, jks.size());
		assertEquals(4, pub.size());

		assertEquals(4, engine.getAllKeyPairStoreInEm().length);
		KeyPair kp = engine.getKeyPair(2);
		assertTrue(kp.getPrivate() instanceof EMRSAPrivateKey);
		// Both files are keyed by the key id in lower case, so the alias is lowered before it is
		// looked up in either file.
		String alias = EMUtils.makeKeyId(kp.getPublic()).toLowerCase();
		assertTrue(jks.isKeyEntry(alias));
		assertEquals(EMUtils.makeBase64PubKey(kp.getPublic()), pub.getProperty(alias));
		// Looking a pair up by the alias bytes must give a pair equal to the one found by index.
		assertEquals(kp, engine.getKeyPair(alias.getBytes()));
		// A newly generated RSA_1024 pair must have a 1024-bit modulus.
		assertEquals(1024, ((RSAPublicKey) engine.genKeyPair(KeyType.RSA_1024).getPublic()).getModulus().bitLength());
	}

	@Test
	public void signVerifiesAndMatchesJca() throws Exception {
		KeyPair kp = engine.getKeyPair(1);
		byte[] sig = engine.sign(kp.getPrivate(), TEXT);
		assertTrue(engine.verify(kp.getPublic(), TEXT, sig));
		// A one-character change in the text must make the same signature fail.
		assertFalse(engine.verify(kp.getPublic(), "开具发票 2024-06".getBytes(), sig));

		Signature jca = Signature.getInstance("SHA1withRSA");
		jca.initVerify(kp.getPublic());
		jca.update(TEXT);
		// The JCA check with SHA1withRSA passes, so the sign call without an algorithm produces a
		// standard SHA-1 RSA signature.
		assertTrue(jca.verify(sig));

		byte[] sig256 = engine.sign(kp.getPrivate(), TEXT, "SHA256WithRSA");
		// verify also accepts the public key as its encoded bytes.
		assertTrue(engine.verify(kp.getPublic().getEncoded(), TEXT, sig256, "SHA256WithRSA"));
	}

	@Test
	public void pubEncPriDec() throws Exception {
		KeyPair kp = engine.getKeyPair(0);
		byte[] cipher = engine.pubEnc(kp.getPublic(), TEXT);
		// A 1024-bit key gives 128-byte RSA cipher text (1024 / 8), whatever the length of the
		// plain text.
		assertEquals(128, cipher.length);
		assertArrayEquals(TEXT, engine.priDec(kp.getPrivate(), cipher));
	}

	@Test
	public void symmetricEncDec() throws Exception {
		// Twenty-four bytes is the DESede key length.
		byte[] key = "12345678abcdefgh87654321".getBytes();
		byte[] cipher = engine.symmetricEnc(key, TEXT, "DESede/CBC/PKCS5Padding");
		// The text is 20 bytes in UTF-8 or 16 in a two-byte charset. PKCS5 padding to 8-byte
		// blocks makes both 24 bytes, since 16 gets a whole extra block.
		assertEquals(24, cipher.length);
		assertArrayEquals(TEXT, engine.symmetricDec(key, cipher, "DESede/CBC/PKCS5Padding"));
		// A 16-byte key imported as SM4 gives a SecretKey that the SecretKey forms of symmetricEnc
		// and symmetricDec accept.
		SecretKey sm4 = engine.importSymmetricKeyStoreInEm("0123456789abcdef".getBytes(), "SM4");
		assertArrayEquals(TEXT, engine.symmetricDec(sm4, engine.symmetricEnc(sm4, TEXT, "SM4/ECB/PKCS5Padding"),
				"SM4/ECB/PKCS5Padding"));
	}

	@Test
	public void pkcs10RequestIsSignedByTheKey() throws Exception {
		byte[] req = engine.genPKCS10Req(engine.getKeyPair(0), "CN=engine test,O=sample", "SHA1WithRSA");
		assertTrue(EngineTestSupport.checkPkcs10(req).contains("CN=engine test"));
	}

	@Test
	public void mainKeyExportImport() throws Exception {
		EncryptSecretKey mainKey = engine.exportMainKey();
		SecretKey key = engine.importMainKey(mainKey.getB64EncryptValue(), "DES", mainKey.getB64RefValue(),
				mainKey.getB64PublicKeyId());
		assertEquals("DES", key.getAlgorithm());
		try {
			// 'no||alias' is not the id of any stored pair, so the import must fail with a
			// message.
			engine.importMainKey(mainKey.getB64EncryptValue(), "DES", mainKey.getB64RefValue(), "no||alias");
			fail("unknown engine key alias");
		} catch (EMException e) {
			assertNotNull(e.getMessage());
		}
	}

	/** With a single key pair in the store the main key is exported under that pair. */
	@Test
	public void mainKeyExportWithOneKeyPair() throws Exception {
		try {
			// End key index 0 in a new folder gives a store with a single pair.
			engine.reinitEngine(EngineTestSupport.params(EngineType.FILE, tmp.newFolder("one"), null, 0));
			EncryptSecretKey mainKey = engine.exportMainKey();
			assertEquals("DES", engine.importMainKey(mainKey.getB64EncryptValue(), "DES", mainKey.getB64RefValue(),
					mainKey.getB64PublicKeyId()).getAlgorithm());
		} finally {
			// Puts the shared engine back on the four-pair store; without this, later tests would
			// find only one pair.
			engine.reinitEngine(EngineTestSupport.params(EngineType.FILE, storeDir, null, 3));
		}
	}

	@Test
	public void errorPaths() throws Exception {
		try {
			// Index 4 is one past the last of indexes 0 to 3.
			engine.getKeyPair(4);
			fail("index beyond the store");
		} catch (EMException e) {
		}
		try {
			// A 256-bit EC public key from the EC file engine: the RSA engine must throw rather
			// than return false.
			engine.verify(ECFileEngine.getInstance().genKeyPair(256).getPublic(), TEXT, new byte[128]);
			fail("EC key on the RSA engine");
		} catch (EMException e) {
		}
		try {
			// 128 zero bytes have the right length but are not valid padded cipher text, so
			// decryption throws.
			engine.priDec(engine.getKeyPair(0).getPrivate(), new byte[128]);
			fail("garbage cipher text");
		} catch (EMException e) {
		}
		InitParams missing = EngineTestSupport.params(EngineType.FILE, new File(storeDir, "absent"), null, 3);
		try {
			// A new engine, not the singleton, is used so that the failed init leaves the shared
			// engine as it was; the message must name the missing directory.
			new FileEngine().initEngine(missing);
			fail("store directory missing");
		} catch (EMException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("absent"));
		}
	}
}
