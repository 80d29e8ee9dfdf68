/*
 * Starts one Shj0901bStub server on a free port for the whole class and points the SHJ0901B socket
 * engines at it. The tests run RSA, SM2 and symmetric jobs and check each result with the JDK or
 * BouncyCastle. rsaJobs and symmetric are shared by the RSA engines, with software SM4 as the
 * reference for the SM1 and SSF33 names. bcVerify checks SM2 signatures using the default SM3 UID.
 * The server is closed after the last test.
 */
package koal.common.emengine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.ECPublicKey;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithID;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import kl.security.ec.KoalEcPrivateKey;
import kl.security.ec.asn1.ECDSASignature;
import koal.common.emengine.impl.shjecc.ECCSignature;
import koal.common.emengine.socket.SocketEngine;
import koal.common.emengine.socket.biz.SocketBiz;
import koal.common.emengine.util.IntByteArrayTrans;
import stubs.device.shj0901b.Shj0901bStub;

/**
 * The SHJ0901B engines (SHJ0901BRSA, and SHJ0901BV2RSA/ECC found by the class scan), reached
 * through EngineFactory, run their jobs against the SHJ0901B stand-in; results are checked with the
 * JDK or BouncyCastle (SM4 standing in for SM1 and SSF33).
 */
public class Shj0901bEnginesTest {

	private static final byte[] DATA = "shj0901b".getBytes();
	/**
	 * The sm2p256v1 domain parameters, used to rebuild public points and private scalars for
	 * BouncyCastle's low-level SM2 classes.
	 */
	private static final ECDomainParameters SM2 = new ECDomainParameters(GMNamedCurves.getByName("sm2p256v1"));
	private static Shj0901bStub device;

	@BeforeClass
	public static void start() throws Exception {
		// Port 0 lets the server pick a free port, which params later reads through getPort.
		device = new Shj0901bStub(0, Shj0901bStub.PASSWORD);
	}

	@AfterClass
	public static void stop() throws Exception {
		device.close();
	}

	private static InitParams params(EngineType type, String password) {
		InitParams p = new InitParams();
		p.setEMType(type);
		p.setEMIp("127.0.0.1");
		p.setEMPort(device.getPort());
		p.setEMPasswd(password);
		p.setCbcIV(Engine.iv);
		p.setSm3_UID(Engine.SM3_DEF_UID);
		return p;
	}

	/**
	 * Reference cipher: SM4 with PKCS5Padding, in CBC with an all-zero IV, otherwise in ECB.
	 */
	private static byte[] sm4(String mode, byte[] key, byte[] data) throws Exception {
		Cipher c = Cipher.getInstance("SM4/" + mode + "/PKCS5Padding", new BouncyCastleProvider());
		if ("CBC".equals(mode)) {
			c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "SM4"), new IvParameterSpec(new byte[16]));
		} else {
			c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "SM4"));
		}
		return c.doFinal(data);
	}

	private static void symmetric(Engine e, String algo) throws Exception {
		// The device makes the key, so its output can be compared with software SM4. For example,
		// "SM1/CBC/PKCS5Padding" splits to "CBC", which picks the reference mode; the other
		// algorithm names use ECB.
		byte[] key = e.genSymmetricKey(algo).getEncoded();
		String id = algo + (algo.equals("SM1") ? "/CBC" : "/ECB") + "/PKCS5Padding";
		byte[] ct = e.symmetricEnc(key, DATA, id);
		assertArrayEquals(sm4(id.split("/")[1], key, DATA), ct);
		assertArrayEquals(DATA, e.symmetricDec(key, ct, id));
	}

	/** Signs at the device with indexes 1 (2048-bit) and 2, decrypts there, generates a pair there. */
	private static void rsaJobs(Engine e) throws Exception {
		// Index 1 signs with SHA1withRSA and index 2 with SHA256withRSA. Each signature is checked
		// by the JDK and by the engine.
		for (int i = 1; i <= 2; i++) {
			String alg = i == 1 ? "SHA1withRSA" : "SHA256withRSA";
			KeyPair kp = e.getKeyPair(i);
			byte[] sig = e.sign(kp.getPrivate(), DATA, alg);
			Signature v = Signature.getInstance(alg);
			v.initVerify(kp.getPublic());
			v.update(DATA);
			assertTrue(v.verify(sig));
			assertTrue(e.verify(kp.getPublic(), DATA, sig, alg));
			// Flipping one bit of byte 9 must make the engine's verify return false without
			// throwing.
			sig[9] ^= 1;
			assertFalse(e.verify(kp.getPublic(), DATA, sig, alg));
		}
		// Pair 2 must decrypt both a JDK ciphertext and the engine's own ciphertext.
		KeyPair kp = e.getKeyPair(2);
		Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		c.init(Cipher.ENCRYPT_MODE, kp.getPublic());
		assertArrayEquals(DATA, e.priDec(kp.getPrivate(), c.doFinal(DATA)));
		assertArrayEquals(DATA, e.priDec(kp.getPrivate(), e.pubEnc(kp.getPublic(), DATA)));
		// A pair generated on the device must work entirely in the JDK Cipher, including its
		// private key.
		KeyPair g = e.genKeyPair(KeyType.RSA_1024);
		c.init(Cipher.ENCRYPT_MODE, g.getPublic());
		byte[] ct = c.doFinal(DATA);
		c.init(Cipher.DECRYPT_MODE, g.getPrivate());
		assertArrayEquals(DATA, c.doFinal(ct));
		assertEquals(16, e.getRandom(16).length);
	}

	@Test(timeout = 120000)
	public void shj0901bRsa() throws Exception {
		InitParams p = params(EngineType.SHJ0901BRSA, Shj0901bStub.PASSWORD);
		// a singleton that keeps the device it joined first; updateEngine points it at this one
		EngineFactory.updateEngine(p);
		// SHJ0901BRSA is fetched with getEngineEx here and in desedeKeysHave24Bytes, while the V2
		// types go through getEngine.
		Engine e = EngineFactory.getEngineEx(p);
		rsaJobs(e);
		symmetric(e, "SM1");
		try {
			// The server holds no pair at index 7, and the engine reports this as
			// EM_KEY_PAIR_NOT_FOUND.
			e.getKeyPair(7);
			fail("exported a key the device doesn't hold");
		} catch (EMException ex) {
			assertEquals(ErrorCode.EM_KEY_PAIR_NOT_FOUND.getCode(), ex.getErrorCode());
		}
		// After re-initialising with a wrong password, the next device call fails. The finally
		// block re-initialises with p so the shared engine works in later tests.
		e.initEngine(params(EngineType.SHJ0901BRSA, "wrong"));
		try {
			e.sign(e.getKeyPair(3).getPrivate(), DATA);
			fail("signed with a wrong password");
		} catch (EMException ex) {
		} finally {
			e.initEngine(p);
		}
	}

	@Test(timeout = 120000)
	public void shj0901bV2Rsa() throws Exception {
		Engine e = EngineFactory.getEngine(params(EngineType.SHJ0901BV2RSA, Shj0901bStub.PASSWORD));
		rsaJobs(e);
		symmetric(e, "SSF33");
		try {
			// An EMRSAPrivateKey built from 7 names a key the server lacks; only the exception
			// type is checked. The 128 bytes match a 1024-bit RSA block.
			e.priDec(new EMRSAPrivateKey(IntByteArrayTrans.intToByteArray(7)), new byte[128]);
			fail("decrypted with a key the device doesn't hold");
		} catch (EMException ex) {
		}
	}

	/** A DESede key has the 24 bytes its key spec takes, from SHJ0901BRSA and from the V2 engines. */
	@Test(timeout = 120000)
	public void desedeKeysHave24Bytes() throws Exception {
		Engine rsa = EngineFactory.getEngineEx(params(EngineType.SHJ0901BRSA, Shj0901bStub.PASSWORD));
		assertEquals(24, rsa.genSymmetricKey("DESede").getEncoded().length);
		Engine v2 = EngineFactory.getEngine(params(EngineType.SHJ0901BV2RSA, Shj0901bStub.PASSWORD));
		assertEquals(24, v2.genSymmetricKey("DESede").getEncoded().length);
	}

	private static boolean bcVerify(PublicKey pub, byte[] data, byte[] sig) {
		// Rebuilds the JCA public point on sm2p256v1 so that SM2Signer can verify it with
		// Engine.SM3_DEF_UID as the signer ID.
		ECPublicKey k = (ECPublicKey) pub;
		SM2Signer s = new SM2Signer();
		s.init(false, new ParametersWithID(new ECPublicKeyParameters(
				SM2.getCurve().createPoint(k.getW().getAffineX(), k.getW().getAffineY()), SM2), Engine.SM3_DEF_UID));
		s.update(data, 0, data.length);
		return s.verifySignature(sig);
	}

	/** A signature the device rejects ends in the engine's error, as for the JNI SHJ0901BECC engine. */
	@Test(timeout = 120000)
	public void shj0901bV2Ecc() throws Exception {
		Engine e = EngineFactory.getEngine(params(EngineType.SHJ0901BV2ECC, Shj0901bStub.PASSWORD));
		// For indexes 1 and 2, a wrong signature makes the V2 ECC engine throw, whereas rsaJobs
		// expects false from the RSA engines.
		for (int i = 1; i <= 2; i++) {
			KeyPair kp = e.getKeyPair(i);
			byte[] sig = e.sign(kp.getPrivate(), DATA);
			assertTrue(bcVerify(kp.getPublic(), DATA, sig));
			assertTrue(e.verify(kp.getPublic(), DATA, sig));
			try {
				e.verify(kp.getPublic(), "tampered".getBytes(), sig);
				fail("the device accepted a wrong signature");
			} catch (EMException ex) {
			}
		}
		KeyPair g = e.genKeyPair(KeyType.SM2);
		assertTrue(bcVerify(g.getPublic(), DATA, e.sign(g.getPrivate(), DATA)));
		SM2Engine bc = new SM2Engine();
		// The generated private key is cast to KoalEcPrivateKey, and its scalar is given to
		// BouncyCastle's SM2Engine to decrypt the engine's ciphertext.
		bc.init(false, new ECPrivateKeyParameters(((KoalEcPrivateKey) g.getPrivate()).getS(), SM2));
		byte[] ct = e.pubEnc(g.getPublic(), DATA);
		assertArrayEquals(DATA, bc.processBlock(ct, 0, ct.length));
		// Casting to SocketEngine exposes SocketBiz, so the SDF external encrypt, decrypt and
		// random calls are exercised directly.
		SocketBiz biz = ((SocketEngine) e).getSocketBiz();
		assertArrayEquals(DATA, biz.SDF_ExternalDecrypt_ECC(g.getPrivate(), biz.SDF_ExternalEncrypt_ECC(g.getPublic(), DATA)));
		assertEquals(16, biz.SDF_GenerateRandom(16).length);
		symmetric(e, "SM1");
		try {
			// A key built from 7 is not held by the server, so signing throws.
			e.sign(new EMECPrivateKey(256, IntByteArrayTrans.intToByteArray(7)), DATA);
			fail("signed with a key the device doesn't hold");
		} catch (EMException ex) {
		}
	}

	/** r and s go to the device as 32 bytes each, also a value whose encoding is shorter. */
	@Test
	public void shortSignatureValuesKeepTheirPlace() throws Exception {
		// r = 1 and s = 10 each fit in one byte. nativeEncode right-aligns them in 32-byte fields,
		// so byte 31 ends r and byte 63 ends s.
		byte[] b = ECCSignature.valueOf(new ECDSASignature("sig", BigInteger.ONE, BigInteger.TEN)).nativeEncode();
		assertEquals(1, b[31]);
		assertEquals(10, b[63]);
	}
}
