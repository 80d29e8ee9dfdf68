/*
 * Tests the PWZ353 RSA and ECC engines against the mock device, whose key files sit in a folder
 * that provisionMockDevice makes the JVM's java.io.tmpdir for the whole class. For each engine the
 * setup initialises it, makes a software key pair and loads that pair into the device, so every
 * test works either on the device pair from getKeyPair(0) or on the software pairs. restoreTmpDir
 * puts the system property back after the class. The static fields hold both engines and both
 * software pairs for all tests.
 */
package koal.common.emengine.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.util.Properties;

import koal.common.emengine.EMECPrivateKey;
import koal.common.emengine.EMException;
import koal.common.emengine.EMRSAPrivateKey;
import koal.common.emengine.EMUtils;
import koal.common.emengine.EngineTestSupport;
import koal.common.emengine.EngineType;
import koal.common.emengine.ErrorCode;
import koal.common.emengine.impl.pzw353.ServerKeyType;
import koal.common.emengine.impl.pzw353.Utils;
import koal.common.emengine.util.Base64;

import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DigestInfo;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * PWZ353RSA and PWZ353ECC in mock mode (engine IP 0.0.0.0): the mock device keeps its keys in
 * rsa.properties / ecc.properties under java.io.tmpdir. The test gives the device its key
 * encryption keys there, then loads a key pair into slot 0 through importServerPrvKey (private
 * key wrapped with me002Encrypt) and importServerPubKey, in that order: the mock keeps the public
 * half only when it is imported second.
 */
public class Pzw353EngineTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static String oldTmpDir;
	private static Pzw353RSAEngine rsa;
	private static Pzw353ECCEngine ecc;
	private static KeyPair rsaSoft;
	private static KeyPair eccSoft;
	private static final byte[] TEXT = "pzw353 mock".getBytes();

	@BeforeClass
	public static void provisionMockDevice() throws Exception {
		File deviceDir = tmp.newFolder("device");
		Properties ecc = new Properties();
		// ktek and dtek each hold 32 random bytes, base64-encoded, so every run gives the mock
		// device new key encryption keys.
		ecc.setProperty("ktek", new String(Base64.encode(random(32))));
		ecc.setProperty("dtek", new String(Base64.encode(random(32))));
		ecc.setProperty("0", "|");
		FileOutputStream out = new FileOutputStream(new File(deviceDir, "ecc.properties"));
		ecc.store(out, null);
		out.close();
		// The old value is saved for restoreTmpDir. The property is switched before either engine
		// is initialised, so the mock reads this folder.
		oldTmpDir = System.getProperty("java.io.tmpdir");
		System.setProperty("java.io.tmpdir", deviceDir.getAbsolutePath());

		File storeDir = tmp.newFolder("store");
		Pzw353EngineTest.rsa = Pzw353RSAEngine.getInstance();
		Pzw353EngineTest.rsa.initEngine(EngineTestSupport.params(EngineType.PWZ353RSA, storeDir, "0.0.0.0", 9));
		rsaSoft = Pzw353EngineTest.rsa.genKeyPair();
		// The RSA private key is imported as its encoded form, wrapped by me002Encrypt and then
		// base64-encoded.
		Pzw353EngineTest.rsa.importServerPrvKey(ServerKeyType.WCS_LOCAL_SIGN_RSA_PRIVATE, new String(Base64
				.encode(Pzw353EngineTest.rsa.me002Encrypt(rsaSoft.getPrivate().getEncoded()))));
		Pzw353EngineTest.rsa.importServerPubKey(ServerKeyType.WCS_LOCAL_SIGN_RSA_PUBLIC,
				new String(Base64.encode(rsaSoft.getPublic().getEncoded())));

		Pzw353EngineTest.ecc = Pzw353ECCEngine.getInstance();
		Pzw353EngineTest.ecc.initEngine(EngineTestSupport.params(EngineType.PWZ353ECC, storeDir, "0.0.0.0", 9));
		eccSoft = Pzw353EngineTest.ecc.genKeyPair();
		// ECC keys are converted with Utils.koal2native before wrapping and encoding, where the
		// RSA key uses getEncoded.
		Pzw353EngineTest.ecc.importServerPrvKey(ServerKeyType.WCS_LOCAL_SIGN_ECC_PRIVATE, new String(Base64
				.encode(Pzw353EngineTest.ecc.me002Encrypt(Utils.koal2native(eccSoft.getPrivate())))));
		Pzw353EngineTest.ecc.importServerPubKey(ServerKeyType.WCS_LOCAL_SIGN_ECC_PUBLIC,
				new String(Base64.encode(Utils.koal2native(eccSoft.getPublic()))));
	}

	@AfterClass
	public static void restoreTmpDir() {
		System.setProperty("java.io.tmpdir", oldTmpDir);
	}

	private static byte[] random(int len) {
		byte[] b = new byte[len];
		new SecureRandom().nextBytes(b);
		return b;
	}

	@Test
	public void generatedPairsAndTheLoadedDeviceKey() throws Exception {
		// The RSA engine's genKeyPair() makes 2048-bit keys.
		assertEquals(2048, ((RSAPublicKey) rsaSoft.getPublic()).getModulus().bitLength());
		KeyPair em = rsa.getKeyPair(0);
		// Slot 0 returns the imported public key, but its private half is a device key
		// (EMRSAPrivateKey), not the software one.
		assertEquals(rsaSoft.getPublic(), em.getPublic());
		assertTrue(em.getPrivate() instanceof EMRSAPrivateKey);
		assertEquals(em, rsa.getKeyPair(EMUtils.makeKeyId(em.getPublic()).getBytes()));

		KeyPair emEcc = ecc.getKeyPair(0);
		// The ECC public keys are compared by key id, not with equals.
		assertEquals(EMUtils.makeKeyId(eccSoft.getPublic()), EMUtils.makeKeyId(emEcc.getPublic()));
		assertTrue(emEcc.getPrivate() instanceof EMECPrivateKey);
	}

	/**
	 * The device signs the DigestInfo it is given, which verifies as SHA1WithRSA over the text.
	 */
	@Test
	public void rsaDeviceSignatureVerifies() throws Exception {
		KeyPair em = rsa.getKeyPair(0);
		// The caller builds the SHA-1 DigestInfo itself: the algorithm id with NULL parameters,
		// followed by the 20-byte digest of the text.
		byte[] digestInfo = new DigestInfo(new AlgorithmIdentifier(OIWObjectIdentifiers.idSHA1, DERNull.INSTANCE),
				MessageDigest.getInstance("SHA-1").digest(TEXT)).getEncoded();
		byte[] sig = rsa.sign(em.getPrivate(), digestInfo, "SHA1WithRSA");
		assertTrue(rsa.verify(em.getPublic(), TEXT, sig, "SHA1WithRSA"));
		// A one-letter change in the text must fail verification.
		assertFalse(rsa.verify(em.getPublic(), "pzw353 mocK".getBytes(), sig, "SHA1WithRSA"));
	}

	/** The device digests with the hash that the algorithm name gives. */
	@Test
	public void eccDeviceSignatureUsesTheNamedDigest() throws Exception {
		KeyPair em = ecc.getKeyPair(0);
		byte[] sig = ecc.sign(em.getPrivate(), TEXT, "MD5WithECDSA");
		assertTrue(ecc.verify(em.getPublic(), TEXT, sig, "MD5WithECDSA"));
		// Verifying under another digest name over the same text must fail.
		assertFalse(ecc.verify(em.getPublic(), TEXT, sig, "SHA1WithECDSA"));
	}

	@Test
	public void softwareKeysSignAndVerify() throws Exception {
		// Software keys go through the same sign and verify calls as device keys.
		byte[] sig = ecc.sign(eccSoft.getPrivate(), TEXT);
		assertTrue(ecc.verify(eccSoft.getPublic(), TEXT, sig));
		assertFalse(ecc.verify(eccSoft.getPublic(), "x".getBytes(), sig));
		assertTrue(rsa.verify(rsaSoft.getPublic(), TEXT, rsa.sign(rsaSoft.getPrivate(), TEXT)));
	}

	@Test
	public void devicePrivateKeysDecrypt() throws Exception {
		KeyPair em = rsa.getKeyPair(0);
		assertArrayEquals(TEXT, rsa.priDec(em.getPrivate(), rsa.pubEnc(em.getPublic(), TEXT)));
		KeyPair emEcc = ecc.getKeyPair(0);
		// The cipher text comes from the EC file engine, so the device's ECC decryption must
		// accept that engine's format.
		byte[] cipher = ECFileEngine.getInstance().pubEnc(emEcc.getPublic(), TEXT);
		assertArrayEquals(TEXT, ecc.priDec(emEcc.getPrivate(), cipher));
	}

	@Test
	public void symmetricSoftwareAndDevice() throws Exception {
		byte[] des = "8bytekey".getBytes();
		assertArrayEquals(TEXT, rsa.symmetricDec(des, rsa.symmetricEnc(des, TEXT, "DES/CBC/PKCS5Padding"),
				"DES/CBC/PKCS5Padding"));
		byte[] pzms = random(32);
		// PZMS3 is used here with a 32-byte key from random(32).
		assertArrayEquals(TEXT, rsa.symmetricDec(pzms, rsa.symmetricEnc(pzms, TEXT, "PZMS3"), "PZMS3"));
		assertArrayEquals(TEXT, ecc.symmetricDec(des, ecc.symmetricEnc(des, TEXT, "DES"), "DES"));
		// me011Encrypt and me011Decrypt take no key argument and must round-trip the text.
		assertArrayEquals(TEXT, ecc.me011Decrypt(ecc.me011Encrypt(TEXT)));
	}

	@Test
	public void pkcs10Requests() throws Exception {
		EngineTestSupport.checkPkcs10(rsa.genPKCS10Req(rsaSoft, "CN=pzw rsa", "SHA1WithRSA"));
		assertEquals("CN=pzw ecc", EngineTestSupport.checkPkcs10(ecc.genPKCS10Req(eccSoft, "CN=pzw ecc", "SHA1WithECDSA")));
	}

	@Test
	public void mainKeyImportAndUnsupportedExport() throws Exception {
		byte[] mainKey = "8bytekey".getBytes();
		KeyPair em = rsa.getKeyPair(0);
		// The main key is encrypted under the device RSA public key and named by its key id, with
		// a null reference value; the import must give back the same 8 bytes.
		assertArrayEquals(mainKey, rsa.importMainKey(new String(Base64.encode(rsa.pubEnc(em.getPublic(), mainKey))),
				"SSF33", null, EMUtils.makeKeyId(em.getPublic())).getEncoded());
		KeyPair emEcc = ecc.getKeyPair(0);
		// The ECC main key is encrypted by the EC file engine, as in devicePrivateKeysDecrypt.
		byte[] eccCipher = ECFileEngine.getInstance().pubEnc(emEcc.getPublic(), mainKey);
		assertArrayEquals(mainKey, ecc.importMainKey(new String(Base64.encode(eccCipher)), "SSF33", null,
				EMUtils.makeKeyId(emEcc.getPublic())).getEncoded());
		try {
			// The two engines refuse export in different ways: RSA throws
			// UnsupportedOperationException, while ECC throws EMException with
			// EM_NOT_SUPPORTED_FUNCTION.
			rsa.exportMainKey();
			fail("PWZ353RSA does not export a main key");
		} catch (UnsupportedOperationException e) {
		}
		try {
			ecc.exportMainKey();
			fail("PWZ353ECC does not export a main key");
		} catch (EMException e) {
			assertEquals(ErrorCode.EM_NOT_SUPPORTED_FUNCTION.getCode(), e.getErrorCode());
		}
	}

	@Test
	public void deviceErrorsBecomeEMExceptions() throws Exception {
		try {
			// 256 random bytes match the 2048-bit key length, so the failure comes from the block
			// format and maps to ERROR_KL_WCS_FORMAT_PRVKEY.
			rsa.priDec(rsa.getKeyPair(0).getPrivate(), random(256));
			fail("random bytes are no PKCS#1 block");
		} catch (EMException e) {
			assertEquals(ErrorCode.ERROR_KL_WCS_FORMAT_PRVKEY.getCode(), e.getErrorCode());
		}
		try {
			// Ten zero bytes fail the length check, which gives ERROR_WCS_INPUT_DATA_LEN rather
			// than a format error.
			ecc.me011Decrypt(new byte[10]);
			fail("shorter than the wrapped work key");
		} catch (EMException e) {
			assertEquals(ErrorCode.ERROR_WCS_INPUT_DATA_LEN.getCode(), e.getErrorCode());
		}
	}
}
