package koal.common.emengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Properties;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;

/**
 * Shared by the engine tests: the InitParams EngineFactory.initEngine builds for a store
 * directory, a start without parameters, a copy of a file store with a broken key, and an
 * independent (BouncyCastle) check of a PKCS#10 request.
 */
public class EngineTestSupport {

	/**
	 * The parameters EngineFactory.initEngine(type, ip, 0, null, null, storePath) passes to the
	 * engine, with the key index range 0..endKeyIndex.
	 */
	public static InitParams params(EngineType type, File storeDir, String ip, int endKeyIndex) {
		InitParams params = new InitParams();
		params.setEMType(type);
		params.setEMIp(ip);
		params.setCbcIV(Engine.iv);
		params.setSm3_UID(Engine.SM3_DEF_UID);
		params.setStorePath(storeDir.getAbsolutePath());
		params.setEndKeyIndex(endKeyIndex);
		return params;
	}

	/**
	 * Starts engine with null parameters, as initEngine allows, on the store folder that
	 * -Dkoal.keystore.path names.
	 */
	public static void initWithoutParams(Engine engine, File storeDir) throws Exception {
		String old = System.getProperty("koal.keystore.path");
		System.setProperty("koal.keystore.path", storeDir.getAbsolutePath());
		try {
			engine.initEngine(null);
		} finally {
			if (old == null) {
				System.clearProperty("koal.keystore.path");
			} else {
				System.setProperty("koal.keystore.path", old);
			}
		}
	}

	/**
	 * Copies the store files of from into to, with one private key of keyFile replaced by bytes that
	 * are no key, and initialises engine on to: each load fails, and the store is not kept, so once
	 * keyFile is whole again the engine holds pairs pairs.
	 */
	public static void checkABrokenStoreIsReadAgain(Engine engine, EngineType type, File from, File to,
			String keyFile, int endKeyIndex, int pairs) throws Exception {
		for (File f : from.listFiles()) {
			Files.copy(f.toPath(), new File(to, f.getName()).toPath());
		}
		File prv = new File(to, keyFile);
		byte[] good = Files.readAllBytes(prv.toPath());
		Properties keys = new Properties();
		keys.load(new ByteArrayInputStream(good));
		keys.setProperty(keys.stringPropertyNames().iterator().next(), "AAAA");
		try (OutputStream out = new FileOutputStream(prv)) {
			keys.store(out, null);
		}
		engine.initEngine(params(type, to, null, endKeyIndex));
		for (int i = 0; i < 2; i++) {
			try {
				engine.getAllKeyPairStoreInEm();
				fail("loaded a store with a broken key");
			} catch (EMException e) {
			}
		}
		Files.write(prv.toPath(), good);
		assertEquals(pairs, engine.getAllKeyPairStoreInEm().length);
	}

	/**
	 * Parses the DER request and checks its self-signature; returns the subject as BouncyCastle
	 * prints it.
	 */
	public static String checkPkcs10(byte[] der) throws Exception {
		PKCS10CertificationRequest req = new PKCS10CertificationRequest(der);
		assertTrue("PKCS#10 signature", req.isSignatureValid(new JcaContentVerifierProviderBuilder()
				.setProvider(new BouncyCastleProvider()).build(req.getSubjectPublicKeyInfo())));
		return req.getSubject().toString();
	}
}
