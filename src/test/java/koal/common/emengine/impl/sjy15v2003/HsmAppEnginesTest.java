/*
 * Starts one HsmAppStub device for the whole class and builds SJY15 or PM233 params pointed at its
 * port. A shared set of jobs then runs through each engine from EngineFactory, and every device
 * result is cross-checked with the JDK or BouncyCastle. The jobs method returns pair 1's signature
 * of TEXT, so the PM233 test can compare it with the three-argument sign.
 */
package koal.common.emengine.impl.sjy15v2003;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import koal.common.emengine.EMException;
import koal.common.emengine.EMRSAPrivateKey;
import koal.common.emengine.Engine;
import koal.common.emengine.EngineFactory;
import koal.common.emengine.EngineTestSupport;
import koal.common.emengine.EngineType;
import koal.common.emengine.ErrorCode;
import koal.common.emengine.InitParams;
import koal.common.emengine.util.IntByteArrayTrans;
import stubs.device.hsmapp.HsmAppStub;

/**
 * SJY15 and PM233 through EngineFactory against the HsmApp stand-in: the device's key pairs sign,
 * decrypt and verify, key generation and SSF33 (SM4 in the stand-in) give what the JDK and
 * BouncyCastle give, and a key index the device doesn't hold ends in the engine's own error.
 */
public class HsmAppEnginesTest {

	private static final byte[] TEXT = "device".getBytes();
	/**
	 * The device holds no pair at key index 12; both error checks use it.
	 */
	private static final EMRSAPrivateKey NOT_HELD = new EMRSAPrivateKey(IntByteArrayTrans.intToByteArray(12));
	/**
	 * Started once on port 0 for the whole class; its actual port is read back with getPort.
	 */
	private static HsmAppStub device;

	@BeforeClass
	public static void start() throws Exception {
		device = new HsmAppStub(0);
	}

	@AfterClass
	public static void stop() throws Exception {
		device.close();
		// the engines are process-wide: leave SJY15 uninitialised, as the other tests find it
		try {
			// With the device closed, this update fails; the EMException is caught and dropped.
			EngineFactory.updateEngine(params(EngineType.SJY15));
		} catch (EMException expected) {
		}
	}

	private static InitParams params(EngineType type) {
		InitParams p = EngineTestSupport.params(type, new File("target"), "127.0.0.1", 9);
		// Whatever port the support method set, the device's real port replaces it.
		p.setEMPort(device.getPort());
		return p;
	}

	private static boolean jdkVerify(String alg, PublicKey key, byte[] sig) throws Exception {
		Signature s = Signature.getInstance(alg);
		s.initVerify(key);
		s.update(TEXT);
		return s.verify(sig);
	}

	/** the jobs both engines share; returns the signature of TEXT by pair 1 */
	private static byte[] jobs(Engine engine) throws Exception {
		// Pairs 1 and 2 come from the device and are used by every job below.
		KeyPair one = engine.getKeyPair(1);
		KeyPair two = engine.getKeyPair(2);
		// The two-argument sign makes a signature that the JDK accepts as SHA1withRSA.
		byte[] sig = engine.sign(one.getPrivate(), TEXT);
		assertTrue(jdkVerify("SHA1withRSA", one.getPublic(), sig));
		assertTrue(engine.verify(one.getPublic(), TEXT, sig));
		// Pair 2's public key must reject pair 1's signature, which shows that verify really
		// depends on the key.
		assertFalse(engine.verify(two.getPublic(), TEXT, sig));
		assertTrue(jdkVerify("SHA256withRSA", one.getPublic(), engine.sign(one.getPrivate(), TEXT, "SHA256withRSA")));

		// The JDK encrypts with pair 2's public key, and the engine must recover TEXT with the
		// matching private key.
		Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		rsa.init(Cipher.ENCRYPT_MODE, two.getPublic());
		assertArrayEquals(TEXT, engine.priDec(two.getPrivate(), rsa.doFinal(TEXT)));

		// A generated 1024-bit pair must work entirely in the JDK: its private key signs and its
		// public key verifies.
		KeyPair made = engine.genKeyPair(1024);
		Signature s = Signature.getInstance("SHA1withRSA");
		s.initSign(made.getPrivate());
		s.update(TEXT);
		assertTrue(jdkVerify("SHA1withRSA", made.getPublic(), s.sign()));

		byte[] key = engine.getRandom(16);
		byte[] enc = engine.symmetricEnc(key, TEXT, "SSF33/ECB/PKCS5Padding");
		Cipher sm4 = Cipher.getInstance("SM4/ECB/PKCS5Padding", new BouncyCastleProvider());
		sm4.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "SM4"));
		assertArrayEquals(sm4.doFinal(TEXT), enc);
		assertArrayEquals(TEXT, engine.symmetricDec(key, enc, "SSF33/ECB/PKCS5Padding"));

		// The JDK decrypts the engine's DESede CBC output with Engine.iv, so that is the IV the
		// engine uses for this transformation.
		SecretKey des = engine.genSymmetricKey("DESede");
		Cipher jdk = Cipher.getInstance("DESede/CBC/PKCS5Padding");
		jdk.init(Cipher.DECRYPT_MODE, des, new IvParameterSpec(Engine.iv));
		assertArrayEquals(TEXT, jdk.doFinal(engine.symmetricEnc(des, TEXT, "DESede/CBC/PKCS5Padding")));

		try {
			engine.priDec(NOT_HELD, new byte[128]);
			fail("decrypted with a key the device doesn't hold");
		} catch (EMException e) {
			// A failed private-key decryption is reported as KM_EM_ENCRYPT_WITH_PRVKEY_FAILED,
			// unlike the PM233 sign failure below.
			assertEquals(ErrorCode.KM_EM_ENCRYPT_WITH_PRVKEY_FAILED.getCode(), e.getErrorCode());
		}
		return sig;
	}

	@Test(timeout = 120000)
	public void sjy15() throws Exception {
		jobs(EngineFactory.getEngine(params(EngineType.SJY15)));
	}

	/** PM233 joined with initEngine moves to the address reinitEngine(ip, port) gives. */
	@Test(timeout = 120000)
	public void pm233ReinitialisesByAddress() throws Exception {
		Engine engine = EngineFactory.getEngine(params(EngineType.PM233));
		// The engine from getEngine is moved to the device's address with reinitEngine, and
		// signing must still work there.
		engine.reinitEngine("127.0.0.1", device.getPort());
		KeyPair one = engine.getKeyPair(1);
		assertTrue(jdkVerify("SHA1withRSA", one.getPublic(), engine.sign(one.getPrivate(), TEXT)));
	}

	/** PM233 signs on the device; its three-argument sign (the SJY15 path) gives the same value */
	@Test(timeout = 120000)
	public void pm233() throws Exception {
		Engine engine = EngineFactory.getEngine(params(EngineType.PM233));
		byte[] sig = jobs(engine);
		PrivateKey one = engine.getKeyPair(1).getPrivate();
		// PKCS#1 v1.5 RSA signatures are deterministic, so the same key and TEXT must give exactly
		// the bytes that jobs returned.
		assertArrayEquals(sig, engine.sign(one, TEXT, "SHA1withRSA"));
		try {
			engine.sign(NOT_HELD, TEXT);
			fail("signed with a key the device doesn't hold");
		} catch (EMException e) {
			// A signing failure on the device is reported as EM_PRV_SIGN_ERROR.
			assertEquals(ErrorCode.EM_PRV_SIGN_ERROR.getCode(), e.getErrorCode());
		}
	}
}
