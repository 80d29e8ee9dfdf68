/*
 * Runs PrivateKeyImportPrepare's main in its two argument forms and reads back what it writes. One
 * test builds a File engine key store, converts its .jks and .pub files and matches each written
 * key to a store key by key id. Another converts a single Base64 PKCS#8 key and compares private
 * exponents. The last checks the messages printed for bad arguments and that nothing is written
 * then. Output is taken by swapping System.out around each call.
 */
package koal.common.emengine.util.sjy42a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.RSAPublicKeySpec;
import java.util.HashSet;
import java.util.Set;

import koal.common.emengine.EMUtils;
import koal.common.emengine.Engine;
import koal.common.emengine.EngineTestSupport;
import koal.common.emengine.EngineType;
import koal.common.emengine.impl.FileEngine;
import koal.common.emengine.util.Base64;

import org.bouncycastle.asn1.pkcs.RSAPrivateKey;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * PrivateKeyImportPrepare on a File engine store (FileEngineStore.jks + .pub) and on one Base64
 * PKCS#8 key: each key comes out as a DER RSAPrivateKey file.
 */
public class PrivateKeyImportPrepareTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * System.out is restored in finally, so a main that throws does not leave the next test's
	 * output captured.
	 */
	private static String run(String... args) {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			PrivateKeyImportPrepare.main(args);
		} finally {
			System.setOut(out);
		}
		return buf.toString();
	}

	/**
	 * Rebuilds the public key from the modulus and public exponent held in the DER RSAPrivateKey,
	 * so a written file can be compared with a store key pair through the same makeKeyId.
	 */
	private static String keyIdOf(byte[] derRsaPrivateKey) throws Exception {
		RSAPrivateKey k = RSAPrivateKey.getInstance(derRsaPrivateKey);
		return EMUtils.makeKeyId(KeyFactory.getInstance("RSA").generatePublic(
				new RSAPublicKeySpec(k.getModulus(), k.getPublicExponent())));
	}

	@Test
	public void writesEveryStoreKey() throws Exception {
		File store = tmp.newFolder("store");
		File outDir = tmp.newFolder("out");
		Engine engine = FileEngine.getInstance();
		// The store files are created here by reinitializing the engine on the temporary folder;
		// the checks below expect three keys in it.
		engine.reinitEngine(EngineTestSupport.params(EngineType.FILE, store, null, 2));
		Set<String> storeIds = new HashSet<String>();
		for (KeyPair kp : engine.getAllKeyPairStoreInEm()) {
			storeIds.add(EMUtils.makeKeyId(kp.getPublic()));
		}

		// Three arguments mean key store, public-key file and output directory.
		String text = run(new File(store, "FileEngineStore.jks").getPath(), new File(store, "FileEngineStore.pub")
				.getPath(), outDir.getPath());
		assertTrue(text, text.contains("process compelet, process size is 3"));
		Set<String> written = new HashSet<String>();
		// The files are named PrivateKey1 to PrivateKey3; sets are compared so the order keys were
		// written in does not matter.
		for (int n = 1; n <= 3; n++) {
			written.add(keyIdOf(Files.readAllBytes(new File(outDir, "PrivateKey" + n).toPath())));
		}
		assertEquals(storeIds, written);
	}

	@Test
	public void writesOneBase64Pkcs8Key() throws Exception {
		File outDir = tmp.newFolder("out64");
		KeyPair kp = FileEngine.getInstance().genKeyPair(1024);
		// Two arguments mean one Base64 PKCS#8 private key and the output directory.
		run(new String(Base64.encode(kp.getPrivate().getEncoded())), outDir.getPath());
		File[] files = outDir.listFiles();
		assertEquals(1, files.length);
		// This form picks its own file name, so only the pattern privateKey followed by digits and
		// .dat is checked.
		assertTrue(files[0].getName().matches("privateKey\\d+\\.dat"));
		RSAPrivateKey k = RSAPrivateKey.getInstance(Files.readAllBytes(files[0].toPath()));
		assertEquals(((RSAPrivateCrtKey) kp.getPrivate()).getPrivateExponent(), k.getPrivateExponent());
	}

	@Test
	public void reportsBadArguments() throws Exception {
		assertTrue(run("only-one").contains("PrivateKeyImportPrepare b64SunPrviateKey outdir"));
		String missing = new File(tmp.getRoot(), "absent").getPath();
		// The output directory is checked before the store files are read, so a.jks and a.pub need
		// not exist.
		assertTrue(run("a.jks", "a.pub", missing).contains("outdir not exist :" + missing));
		File outDir = tmp.newFolder("empty");
		// A key store path that does not exist yields no keys; the directory must stay empty
		// afterwards.
		assertTrue(run(new File(outDir, "x.jks").getPath(), new File(outDir, "x.pub").getPath(), outDir.getPath())
				.contains("no key in store"));
		assertEquals(0, outDir.listFiles().length);
	}
}
