/*
 * Exercises EngineFactory with engines that need no network device. File-backed engines keep their
 * keys under a temporary store directory and complete sign and verify round trips, and the PWZ353
 * types load through the string form of initEngine. enumEngineParam is checked for content and
 * ordering, and unknown or unsupported types raise their own exceptions. One class-level
 * TemporaryFolder holds every store, and java.io.tmpdir is redirected into it for the whole class
 * and restored afterwards.
 */
package koal.common.emengine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.security.KeyPair;
import java.util.HashSet;
import java.util.Set;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * EngineFactory with the software engines: the type maps to its engine, which initialises on the
 * given store path and signs; enumEngineParam lists them; unsupported types fail.
 */
public class EngineFactoryTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Keeps the JVM's original tmpdir so that restoreTmpDir can put it back after the last test.
	 */
	private static String oldTmpDir;
	private static final byte[] TEXT = "factory".getBytes();

	@BeforeClass
	public static void mockDeviceDir() throws Exception {
		oldTmpDir = System.getProperty("java.io.tmpdir");
		// Runs before any test, so anything written under java.io.tmpdir during this class lands
		// inside the TemporaryFolder, in a folder named pzw353.
		System.setProperty("java.io.tmpdir", tmp.newFolder("pzw353").getAbsolutePath());
	}

	@AfterClass
	public static void restoreTmpDir() {
		System.setProperty("java.io.tmpdir", oldTmpDir);
	}

	@Test
	public void initEngineByNameOnAStorePath() throws Exception {
		File store = tmp.newFolder("file");
		// updateEngine registers params with end key index 9 for this folder before initEngine is
		// given the same folder. Afterwards the folder holds FileEngineStore.jks and index 9
		// yields a pair.
		EngineFactory.updateEngine(EngineTestSupport.params(EngineType.FILE, store, null, 9));
		Engine engine = EngineFactory.initEngine("file", null, 0, null, null, store.getAbsolutePath());
		assertEquals(EngineType.FILE, engine.getType());
		assertTrue(new File(store, "FileEngineStore.jks").isFile());
		KeyPair kp = engine.getKeyPair(9);
		// sign and verify without an algorithm name use the engine's default algorithm.
		assertTrue(engine.verify(kp.getPublic(), TEXT, engine.sign(kp.getPrivate(), TEXT)));
	}

	@Test
	public void getEngineForEachSoftwareType() throws Exception {
		EngineType[] types = { EngineType.FILE2048, EngineType.FILE4096, EngineType.ECFILE, EngineType.SM2FILE };
		String[] algos = { "SHA256WithRSA", "SHA1WithRSA", "SHA1WithECDSA", "SM3WithSM2" };
		for (int n = 0; n < types.length; n++) {
			// Each type gets its own folder, named after the type, so the stores never mix.
			// algos[n] is the signature algorithm used for types[n].
			File store = tmp.newFolder(types[n].toString());
			Engine engine = EngineFactory.getEngine(EngineTestSupport.params(types[n], store, null, 1));
			assertEquals(types[n], engine.getType());
			KeyPair kp = engine.getKeyPair(0);
			byte[] sig = engine.sign(kp.getPrivate(), TEXT, algos[n]);
			assertTrue(types[n].toString(), engine.verify(kp.getPublic(), TEXT, sig, algos[n]));
		}
		for (EngineType type : new EngineType[] { EngineType.PWZ353RSA, EngineType.PWZ353ECC }) {
			Engine engine = EngineFactory.initEngine(type.toString(), "0.0.0.0", 0, null, null, tmp.getRoot()
					.getAbsolutePath());
			assertEquals(type, engine.getType());
			assertEquals("Pzw353 Mock JNI Impl v1.0.0", engine.getVersionDesc());
			assertEquals(16, engine.getRandom(16).length);
		}
	}

	@Test
	public void enumEngineParamListsTheSoftwareEngines() {
		EngineParams[] params = EngineFactory.enumEngineParam();
		Set<String> names = new HashSet<String>();
		// Consecutive descriptions are compared ignoring case, so enumEngineParam must return
		// entries sorted by description.
		for (int n = 0; n < params.length; n++) {
			names.add(params[n].getTypeName());
			if (n > 0) {
				assertTrue(params[n - 1].getDesc().compareToIgnoreCase(params[n].getDesc()) <= 0);
			}
		}
		for (EngineType t : new EngineType[] { EngineType.FILE, EngineType.FILE2048, EngineType.FILE4096,
				EngineType.FILE2048OPENSSL, EngineType.SJY05, EngineType.SM2FILE, EngineType.PWZ353RSA,
				EngineType.PWZ353ECC }) {
			assertTrue(t + " not in " + names, names.contains(t.toString()));
		}
		// No engine is listed for KeyFormat.ECC_US, so the filtered overload returns an empty
		// array.
		assertArrayEquals(new EngineParams[0], EngineFactory.enumEngineParam(KeyFormat.ECC_US));
	}

	@Test
	public void unsupportedTypes() throws Exception {
		try {
			// Each case maps to a different exception. An unknown type name gives
			// IllegalArgumentException, SJY42 gives UnsupportedOperationException, and a bare
			// SJY05 gives an EMException carrying EM_UNKNOW_DEVICE's description.
			EngineFactory.initEngine("FILE9", null, 0, null, null, null);
			fail("no such engine type");
		} catch (IllegalArgumentException e) {
		}
		InitParams sjy42 = new InitParams();
		sjy42.setEMType(EngineType.SJY42);
		try {
			EngineFactory.getEngine(sjy42);
			fail("SJY42 is not supported");
		} catch (UnsupportedOperationException e) {
		}
		InitParams sjy05 = new InitParams();
		sjy05.setEMType(EngineType.SJY05);
		try {
			EngineFactory.getEngine(sjy05);
			fail("SJY05 has no protocol here");
		} catch (EMException e) {
			assertTrue(e.getMessage(), e.getMessage().contains(ErrorCode.EM_UNKNOW_DEVICE.getDesc()));
		}
	}
}
