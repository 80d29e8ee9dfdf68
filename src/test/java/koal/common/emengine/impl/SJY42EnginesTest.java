package koal.common.emengine.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import koal.common.emengine.EMException;
import koal.common.emengine.EMRSAPrivateKey;
import koal.common.emengine.Engine;
import koal.common.emengine.EngineFactory;
import koal.common.emengine.EngineTestSupport;
import koal.common.emengine.EngineType;
import koal.common.emengine.InitParams;
import koal.common.emengine.KeyType;
import koal.common.emengine.impl.sjy42socket.connpool.HemConnectionPoolFactory;
import koal.common.emengine.impl.sjy42socket.connpool.SJY42HemType;
import kl.security.ec.KoalEcPrivateKey;
import kl.security.ec.KoalEcPublicKey;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithID;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.device.sjy42.Sjy42Stub;

/**
 * SJY42SOCKET, SJY42ARSA and SJY42AECC through EngineFactory against the SJY42 stand-in: signatures
 * checked with the JDK or BouncyCastle, decryption of what those encrypted, key generation on the
 * device, and SSF33/SM1 against SM4 (which the stand-in computes in their place). Each engine type
 * keeps one connection pool for the JVM, so a test drops the type's pool before pointing its
 * engine at a device, and the class leaves the engines as a run with no device finds them.
 */
public class SJY42EnginesTest {

	private static final byte[] DATA = "sjy42 engine".getBytes();
	private static final byte[] KEY = "0123456789abcdef".getBytes();
	private static final X9ECParameters SM2 = GMNamedCurves.getByName("sm2p256v1");

	/** PIN CHANGEME, the one SJY42Socket sends; and the one SJY42ASocket sends. */
	private static Sjy42Stub socketDevice, device;

	@BeforeClass
	public static void start() throws Exception {
		socketDevice = new Sjy42Stub(0, "CHANGEME");
		device = new Sjy42Stub(0, "<USER_PIN>");
	}

	@AfterClass
	public static void stop() throws Exception {
		socketDevice.close();
		device.close();
		for (SJY42HemType pool : SJY42HemType.values()) {
			try {
				engine(pool, device.getPort());
				fail(pool + " initialised with no device");
			} catch (EMException expected) {
			}
		}
	}

	private static Engine engine(SJY42HemType pool, int port) throws Exception {
		HemConnectionPoolFactory pools = HemConnectionPoolFactory.getInitedInstance(pool);
		if (pools != null)
			pools.reset(pool);
		EngineType type = pool == SJY42HemType.SJY42Socket ? EngineType.SJY42SOCKET : EngineType.valueOf(pool.name());
		InitParams p = EngineTestSupport.params(type, new File("target"), "127.0.0.1", 9);
		p.setEMPort(port);
		EngineFactory.updateEngine(p);
		return EngineFactory.getEngineEx(p);
	}

	private static boolean rsaVerify(String alg, PublicKey key, byte[] sig) throws Exception {
		Signature s = Signature.getInstance(alg);
		s.initVerify(key);
		s.update(DATA);
		return s.verify(sig);
	}

	private static byte[] sm4(int mode, byte[] data) throws Exception {
		Cipher c = Cipher.getInstance("SM4/ECB/PKCS5Padding", new BouncyCastleProvider());
		c.init(mode, new SecretKeySpec(KEY, "SM4"));
		return c.doFinal(data);
	}

	private static ECPublicKeyParameters sm2(PublicKey key) {
		java.security.spec.ECPoint w = ((KoalEcPublicKey) key).getW();
		return new ECPublicKeyParameters(SM2.getCurve().createPoint(w.getAffineX(), w.getAffineY()),
				new ECDomainParameters(SM2));
	}

	@Test(timeout = 120000)
	public void sjy42SocketSignsWithTheDeviceKeys() throws Exception {
		Engine engine = engine(SJY42HemType.SJY42Socket, socketDevice.getPort());
		KeyPair k1 = engine.getKeyPair(1), k2 = engine.getKeyPair(2);
		byte[] sig = engine.sign(k1.getPrivate(), DATA);
		assertTrue(rsaVerify("SHA1withRSA", k1.getPublic(), sig));
		assertFalse(engine.verify(k2.getPublic(), DATA, sig));
		assertTrue(engine.verify(k2.getPublic(), DATA, engine.sign(k2.getPrivate(), DATA)));
		assertNull(engine.getKeyPair(3));
		// the device's pair (the engine falls back to a 1024-bit software pair)
		KeyPair made = engine.genKeyPair(2048);
		assertEquals(2048, ((RSAPublicKey) made.getPublic()).getModulus().bitLength());
		Signature s = Signature.getInstance("SHA1withRSA");
		s.initSign(made.getPrivate());
		s.update(DATA);
		assertTrue(rsaVerify("SHA1withRSA", made.getPublic(), s.sign()));
		assertEquals(16, engine.getRandom(16).length);
		byte[] enc = engine.symmetricEnc(KEY, DATA, "SSF33/ECB/PKCS5Padding");
		assertArrayEquals(sm4(Cipher.ENCRYPT_MODE, DATA), enc);
		assertArrayEquals(DATA, engine.symmetricDec(KEY, enc, "SSF33/ECB/PKCS5Padding"));
	}

	@Test(timeout = 120000)
	public void sjy42ARsaSignsAndDecrypts() throws Exception {
		Engine engine = engine(SJY42HemType.SJY42ARSA, device.getPort());
		// index 1 (1024 bits) signs by object handle, index 2 (2048 bits) by key index
		KeyPair k1 = engine.getKeyPair(1), k2 = engine.getKeyPair(2);
		byte[] sig = engine.sign(k1.getPrivate(), DATA);
		assertTrue(rsaVerify("SHA1withRSA", k1.getPublic(), sig));
		assertFalse(engine.verify(k2.getPublic(), DATA, sig));
		assertTrue(rsaVerify("SHA256withRSA", k2.getPublic(), engine.sign(k2.getPrivate(), DATA, "SHA256withRSA")));
		Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		rsa.init(Cipher.ENCRYPT_MODE, k2.getPublic());
		assertArrayEquals(DATA, engine.priDec(k2.getPrivate(), rsa.doFinal(DATA)));
		assertEquals(2048, ((RSAPublicKey) engine.genKeyPair(KeyType.RSA_2048).getPublic()).getModulus().bitLength());
		for (String alg : new String[] { "SM1/ECB/PKCS5Padding", "SSF33/ECB/PKCS5Padding" }) {
			byte[] enc = engine.symmetricEnc(KEY, DATA, alg);
			assertArrayEquals(alg, sm4(Cipher.ENCRYPT_MODE, DATA), enc);
			assertArrayEquals(alg, DATA, engine.symmetricDec(KEY, enc, alg));
		}
		assertEquals(32, engine.getRandom(32).length);
	}

	@Test(timeout = 120000)
	public void sjy42AEccSignsAndDecrypts() throws Exception {
		Engine engine = engine(SJY42HemType.SJY42AECC, device.getPort());
		KeyPair k1 = engine.getKeyPair(1), k2 = engine.getKeyPair(2);
		// SM3 with Z on the device, then an SM2 signature by key index
		byte[] sig = engine.sign(k1.getPrivate(), DATA);
		SM2Signer bc = new SM2Signer();
		bc.init(false, new ParametersWithID(sm2(k1.getPublic()), Engine.SM3_DEF_UID));
		bc.update(DATA, 0, DATA.length);
		assertTrue(bc.verifySignature(sig));
		assertFalse(engine.verify(k2.getPublic(), DATA, sig));
		// what BouncyCastle encrypts (C1 || C2 || C3) to a device key, padded to 32 bytes as pubEnc does
		byte[] padded = Arrays.copyOf(DATA, 32);
		Arrays.fill(padded, DATA.length, 32, (byte) (32 - DATA.length));
		SM2Engine enc = new SM2Engine(SM2Engine.Mode.C1C2C3);
		enc.init(true, new ParametersWithRandom(sm2(k1.getPublic())));
		assertArrayEquals(DATA, engine.priDec(k1.getPrivate(), enc.processBlock(padded, 0, 32)));
		KeyPair made = engine.genKeyPair(KeyType.ECC_GB256);
		BigInteger d = ((KoalEcPrivateKey) made.getPrivate()).getS();
		assertEquals(SM2.getG().multiply(d).normalize(), sm2(made.getPublic()).getQ());
	}

	/** A PKCS#10 request signed with a device key verifies. */
	@Test(timeout = 120000)
	public void sjy42SocketSignsAPkcs10Request() throws Exception {
		Engine engine = engine(SJY42HemType.SJY42Socket, socketDevice.getPort());
		assertEquals("CN=sjy42", EngineTestSupport.checkPkcs10(engine.genPKCS10Req(engine.getKeyPair(1), "CN=sjy42", "SHA1withRSA")));
	}

	/** SM1 in CBC mode over more than one 4096-byte update chains on from the IV the device returns. */
	@Test(timeout = 120000)
	public void sjy42ASm1CbcChainsAcrossUpdates() throws Exception {
		byte[] iv = "fedcba9876543210".getBytes(), data = new byte[5000];
		// the type's pool pointed at the device, then the engine given a 16-byte IV
		engine(SJY42HemType.SJY42ARSA, device.getPort());
		InitParams p = EngineTestSupport.params(EngineType.SJY42ARSA, new File("target"), "127.0.0.1", 9);
		p.setEMPort(device.getPort());
		p.setCbcIV(iv);
		EngineFactory.updateEngine(p);
		Engine engine = EngineFactory.getEngineEx(p);
		Cipher sm4 = Cipher.getInstance("SM4/CBC/PKCS5Padding", new BouncyCastleProvider());
		sm4.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "SM4"), new IvParameterSpec(iv));
		byte[] enc = engine.symmetricEnc(KEY, data, "SM1/CBC/PKCS5Padding");
		assertArrayEquals(sm4.doFinal(data), enc);
		assertArrayEquals(data, engine.symmetricDec(KEY, enc, "SM1/CBC/PKCS5Padding"));
	}

	/** A PIN the device doesn't take, and a key index it doesn't hold, end in the engines' own errors. */
	@Test(timeout = 120000)
	public void wrongPinAndUnknownKeyIndexAreRefused() throws Exception {
		try {
			engine(SJY42HemType.SJY42ARSA, socketDevice.getPort());
			fail("logged in with the wrong PIN");
		} catch (EMException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("CMD_LOGIN") && e.getMessage().contains("0xa0"));
		}
		Engine engine = engine(SJY42HemType.SJY42ARSA, device.getPort());
		try {
			engine.sign(new EMRSAPrivateKey(2048, BigInteger.ONE, new byte[4], 7), DATA, "SHA1withRSA");
			fail("signed with index 7");
		} catch (EMException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("0x60"));
		}
	}
}
