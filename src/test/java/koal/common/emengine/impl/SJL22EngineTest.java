/*
 * Tests the SJL22 engine, taken from EngineFactory, against an Sjl22Stub on the local machine. The
 * class setup builds InitParams for the stub's port and calls updateEngine before getEngine, so
 * all four tests share one engine bound to this device, and the class teardown closes only the
 * device. Signatures are checked with the JDK, a generated modulus is checked for length, an
 * absent key index is checked to be refused, and symmetric output is checked to decrypt both in
 * the JDK and back through the engine.
 */
package koal.common.emengine.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.security.KeyPair;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import koal.common.emengine.EMException;
import koal.common.emengine.EMRSAPrivateKey;
import koal.common.emengine.Engine;
import koal.common.emengine.EngineFactory;
import koal.common.emengine.EngineType;
import koal.common.emengine.ErrorCode;
import koal.common.emengine.InitParams;
import koal.common.emengine.util.IntByteArrayTrans;
import stubs.device.sjl22.Sjl22Stub;

/**
 * SJL22Engine joined through EngineFactory to the SJL22 stand-in: device signatures (SHA-1 over
 * the data, and over a DigestInfo for long data or another digest) that the JDK verifies, a key index the device
 * doesn't hold, and the symmetric ciphers in both directions.
 */
public class SJL22EngineTest {

	private static Sjl22Stub device;
	private static Engine engine;

	@BeforeClass
	public static void start() throws Exception {
		// Port 0 lets the stub take any free port, which getPort then reports to the engine
		// parameters.
		device = new Sjl22Stub(0);
		InitParams p = new InitParams();
		p.setEMType(EngineType.SJL22);
		p.setEMIp("127.0.0.1");
		p.setEMPort(device.getPort());
		p.setCbcIV(Engine.iv);
		// the engine is one per process: point it here even if another test joined it elsewhere
		EngineFactory.updateEngine(p);
		// Held in a static field and shared by every test, so a test must not change the engine's
		// settings.
		engine = EngineFactory.getEngine(p);
	}

	@AfterClass
	public static void stop() throws Exception {
		device.close();
	}

	@Test(timeout = 60000)
	public void signsOnTheDevice() throws Exception {
		KeyPair one = engine.getKeyPair(1);
		KeyPair two = engine.getKeyPair(2);
		// Index i pairs each text with a key: the short text is signed with key 1 and the
		// 12000-byte zero array with key 2.
		byte[][] texts = { "first text".getBytes(), new byte[12000] };
		KeyPair[] keys = { one, two };
		for (int i = 0; i < 2; i++) {
			byte[] sig = engine.sign(keys[i].getPrivate(), texts[i]);
			Signature jdk = Signature.getInstance("SHA1withRSA");
			jdk.initVerify(keys[i].getPublic());
			jdk.update(texts[i]);
			assertTrue(jdk.verify(sig));
			// The signature must fail under the other pair's public key: for i = 0 it is checked
			// against key 2, and for i = 1 against key 1.
			assertFalse(engine.verify(keys[1 - i].getPublic(), texts[i], sig));
			// the digest asked for, short or long data
			sig = engine.sign(keys[i].getPrivate(), texts[i], "SHA256WithRSA");
			jdk = Signature.getInstance("SHA256withRSA");
			jdk.initVerify(keys[i].getPublic());
			jdk.update(texts[i]);
			assertTrue(jdk.verify(sig));
		}
	}

	@Test(timeout = 60000)
	public void aKeyPairHasTheRequestedLength() throws Exception {
		KeyPair made = engine.genKeyPair(2048);
		// A bit length of exactly 2048 means the modulus's top bit is set, so the key is neither
		// shorter nor longer than requested.
		assertEquals(2048, ((RSAPublicKey) made.getPublic()).getModulus().bitLength());
	}

	@Test(timeout = 60000)
	public void anIndexTheDeviceDoesNotHoldIsRefused() throws Exception {
		// Fetching an absent index gives null, but signing with a key built from that index must
		// throw EMException with EM_SIGN_FAIL.
		assertNull(engine.getKeyPair(7));
		try {
			engine.sign(new EMRSAPrivateKey(IntByteArrayTrans.intToByteArray(7)), "text".getBytes());
			fail("signed with an empty index");
		} catch (EMException e) {
			assertEquals(ErrorCode.EM_SIGN_FAIL.getCode(), e.getErrorCode());
		}
	}

	@Test(timeout = 60000)
	public void symmetricCiphersRunBothWays() throws Exception {
		byte[] data = "symmetric data".getBytes();
		byte[] key = "8bytekey".getBytes();
		// The JDK cipher decrypts what the engine encrypted, which shows that the engine's DES
		// output is standard. The engine's own decryption is then checked on the same bytes.
		Cipher jdk = Cipher.getInstance("DES/ECB/PKCS5Padding");
		jdk.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DES"));
		byte[] enc = engine.symmetricEnc(key, data, "DES/ECB/PKCS5Padding");
		assertArrayEquals(data, jdk.doFinal(enc));
		assertArrayEquals(data, engine.symmetricDec(key, enc, "DES/ECB/PKCS5Padding"));
		// SSF33 runs on the device
		byte[] block = new byte[32];
		for (String algo : new String[] { "SSF33/ECB/PKCS5Padding", "SSF33/ECB/NoPadding" }) {
			enc = engine.symmetricEnc(new byte[16], block, algo);
			// The algorithm string is the assertion message, so a failure names which padding mode
			// broke.
			assertArrayEquals(algo, block, engine.symmetricDec(new byte[16], enc, algo));
		}
	}
}
