/*
 * Starts one SJJ1012 device on a free port and gets the RSA or ECC engine for it from
 * EngineFactory, with the password set. Each device job is checked against an independent
 * computation: JDK RSA, BouncyCastle SM2 or SM4. The shared symmetric jobs and the check of an
 * index past the held range run on both engine types. Pairs the device generates are tested by
 * unwrapping its session-key envelope outside the engine and comparing encryptions under the
 * recovered key.
 */
package koal.common.emengine.socket;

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
import java.security.spec.ECPoint;
import java.util.Arrays;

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

import com.quatetix.crypto.swxa.bean.SM2refCipher;

import kl.security.ec.KoalEcPrivateKey;
import kl.security.ec.KoalEcPublicKey;
import koal.common.emengine.EMECPrivateKey;
import koal.common.emengine.EMException;
import koal.common.emengine.EMRSAPrivateKey;
import koal.common.emengine.EMSecretKey;
import koal.common.emengine.Engine;
import koal.common.emengine.EngineFactory;
import koal.common.emengine.EngineTestSupport;
import koal.common.emengine.EngineType;
import koal.common.emengine.ErrorCode;
import koal.common.emengine.InitParams;
import koal.common.emengine.KeyType;
import koal.common.emengine.util.IntByteArrayTrans;
import stubs.device.sjj1012.Sjj1012Stub;

/**
 * The SJJ1012 engines (koal.common.emengine.socket.impl.SWEngineSocket) reached through EngineFactory against the device
 * stand-in, started here on a free port. The device holds key pairs at indexes 1..10 (the range
 * SWEngineSocket gives; 10 is its end).
 */
public class Sjj1012EngineTest {

	/**
	 * A provider instance passed straight to getInstance, so BouncyCastle does not need to be
	 * registered.
	 */
	private static final BouncyCastleProvider BC = new BouncyCastleProvider();
	/**
	 * The SM2 curve parameters, used both to rebuild public points and to wrap private scalars for
	 * BouncyCastle.
	 */
	private static final ECDomainParameters SM2 = new ECDomainParameters(GMNamedCurves.getByName("sm2p256v1"));
	private static final byte[] A = "first item".getBytes();
	private static final byte[] B = "second item".getBytes();
	/**
	 * Exactly 16 bytes, one SM4 block, so the NoPadding transformations accept it.
	 */
	private static final byte[] BLOCK = "sixteen bytes!!!".getBytes();
	private static Sjj1012Stub device;

	@BeforeClass
	public static void start() throws Exception {
		device = new Sjj1012Stub(0);
	}

	@AfterClass
	public static void stop() throws Exception {
		device.close();
	}

	private static Engine engine(EngineType type) throws EMException {
		InitParams p = EngineTestSupport.params(type, new File("target"), "127.0.0.1", 0);
		p.setEMPort(device.getPort());
		p.setEMPasswd("11111111");
		return EngineFactory.getEngine(p);
	}

	private static byte[] sm4(String transformation, byte[] key, byte[] data) throws Exception {
		Cipher c = Cipher.getInstance(transformation, BC);
		// CBC gets a 16-byte zero IV and ECB gets none; the engine's SSF33/CBC output has to match
		// the result computed here.
		c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "SM4"), transformation.contains("CBC") ? new IvParameterSpec(new byte[16]) : null);
		return c.doFinal(data);
	}

	private static ECPublicKeyParameters point(PublicKey pub) {
		ECPoint w = ((KoalEcPublicKey) pub).getW();
		// The Koal key's affine coordinates become a point on the SM2 curve for BouncyCastle's
		// signer.
		return new ECPublicKeyParameters(SM2.getCurve().createPoint(w.getAffineX(), w.getAffineY()), SM2);
	}

	private static boolean sm2Verify(PublicKey pub, byte[] data, byte[] sig) {
		SM2Signer s = new SM2Signer();
		// Verification uses Engine.SM3_DEF_UID as the signer ID, which must match the ID used when
		// the device signed.
		s.init(false, new ParametersWithID(point(pub), Engine.SM3_DEF_UID));
		s.update(data, 0, data.length);
		return s.verifySignature(sig);
	}

	/**
	 * Jobs both engine types send to the device alike: SM1 and SSF33 (SM4 in the stand-in) with a
	 * plain key, and a session key protected by the device key at index 2, imported again.
	 */
	private static void symmetricJobs(Engine e) throws Exception {
		// B is 11 bytes; copyOf pads it with five zeros to make a 16-byte key.
		byte[] key = Arrays.copyOf(B, 16);
		assertArrayEquals(sm4("SM4/ECB/NoPadding", key, BLOCK), e.symmetricEnc(key, BLOCK, "SM1/ECB/NoPadding"));
		byte[] c = e.symmetricEnc(key, A, "SSF33/CBC/PKCS5Padding");
		assertArrayEquals(sm4("SM4/CBC/PKCS5Padding", key, A), c);
		assertArrayEquals(A, e.symmetricDec(key, c, "SSF33/CBC/PKCS5Padding"));
		// A 16-byte session key protected by the device key at index 2. Importing its encrypted
		// value at index 2 must give a key that encrypts BLOCK identically.
		EMSecretKey k = e.GenerateKeyWithIPK(2, 16);
		assertArrayEquals(e.symmetricEnc(k, BLOCK, "SM1/ECB/NoPadding"),
				e.symmetricEnc(e.ImportKeyWithISK(2, k.getEncryptedValue()), BLOCK, "SM1/ECB/NoPadding"));
	}

	private static void indexNotHeld(Engine e, PrivateKey key) throws Exception {
		try {
			e.sign(key, A);
			fail("signed with index 11");
		} catch (EMException ex) {
			// Index 11 is past the device's 1..10 and is reported as an illegal argument.
			assertEquals(ErrorCode.KM_EM_ARGUES_ILLEGAL.getCode(), ex.getErrorCode());
		}
	}

	@Test(timeout = 120000)
	public void rsaEngine() throws Exception {
		Engine e = engine(EngineType.SJJ1012RSA);
		KeyPair kp1 = e.getKeyPair(1);
		KeyPair kp10 = e.getKeyPair(10);
		// The public key the engine reads at index 10 must equal the one the device holds.
		assertEquals(device.rsaPublicKey(10), kp10.getPublic());
		byte[] s1 = e.sign(kp1.getPrivate(), A);
		byte[] s10 = e.sign(kp10.getPrivate(), B, "SHA256WITHRSA");
		Signature v = Signature.getInstance("SHA1withRSA");
		v.initVerify(kp1.getPublic());
		v.update(A);
		assertTrue(v.verify(s1));
		assertTrue(e.verify(kp10.getPublic(), B, s10, "SHA256WITHRSA"));
		// Flipping one bit in byte 9 must make verify return false.
		s1[9] ^= 1;
		assertFalse(e.verify(kp1.getPublic(), A, s1));
		Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		rsa.init(Cipher.ENCRYPT_MODE, kp10.getPublic());
		assertArrayEquals(A, e.priDec(kp10.getPrivate(), rsa.doFinal(A)));
		// a pair made by the device; a session key for its public key, decrypted by the JDK
		KeyPair g = e.genKeyPair(KeyType.RSA_1024);
		// The session key comes back wrapped with g's public key. The JDK unwraps it with g's
		// private key, and SM4 under the unwrapped key must equal the engine's SM1 under k.
		EMSecretKey k = e.GenerateKeyWithEPK(g.getPublic(), 16);
		rsa.init(Cipher.DECRYPT_MODE, g.getPrivate());
		assertArrayEquals(sm4("SM4/ECB/NoPadding", rsa.doFinal(k.getEncryptedValue()), BLOCK), e.symmetricEnc(k, BLOCK, "SM1/ECB/NoPadding"));
		symmetricJobs(e);
		indexNotHeld(e, new EMRSAPrivateKey(IntByteArrayTrans.intToByteArray(11)));
	}

	@Test(timeout = 120000)
	public void eccEngine() throws Exception {
		Engine e = engine(EngineType.SJJ1012ECC);
		KeyPair kp1 = e.getKeyPair(1);
		KeyPair kp10 = e.getKeyPair(10);
		byte[] s1 = e.sign(kp1.getPrivate(), A);
		byte[] s10 = e.sign(kp10.getPrivate(), B);
		assertTrue(sm2Verify(kp1.getPublic(), A, s1));
		assertTrue(e.verify(kp10.getPublic(), B, s10));
		s1[s1.length - 1] ^= 1;
		try {
			// Unlike the RSA engine, which returns false, the ECC engine ends in an exception for
			// a tampered signature.
			e.verify(kp1.getPublic(), A, s1);
			fail("the device took a tampered signature");
		} catch (EMException ex) {
			// SocketBiz ends a non-zero return code in its error, the engine's verify in EMException
		}
		// Pair 10's public key with pair 1's private key must not count as a pair.
		assertFalse(e.checkPair(kp10.getPublic(), kp1.getPrivate()));
		// a pair made by the device whose x needs 33 bytes in BigInteger form; signed with the
		// device's external-key job, and a session key for its public key, decrypted by BouncyCastle
		KeyPair g;
		// Generation repeats until x has a bit length of 256, so the sign-byte case is certain to
		// be exercised.
		do {
			g = e.genKeyPair(KeyType.SM2);
		} while (((KoalEcPublicKey) g.getPublic()).getW().getAffineX().bitLength() < 256);
		assertTrue(sm2Verify(g.getPublic(), A, e.sign(g.getPrivate(), A)));
		EMSecretKey k = e.GenerateKeyWithEPK(g.getPublic(), 16);
		SM2refCipher c = new SM2refCipher();
		c.parse(k.getEncryptedValue());
		// C1C3C2 form: 0x04, then X and Y at 32 bytes each, then the 32-byte M, then C. That is 1
		// + 32 + 32 + 32 = 97 bytes plus C's length, for example 113 if C is 16 bytes.
		byte[] c1c3c2 = new byte[97 + c.getCLength()];
		c1c3c2[0] = 4;
		System.arraycopy(c.getX(), 0, c1c3c2, 1, 32);
		System.arraycopy(c.getY(), 0, c1c3c2, 33, 32);
		System.arraycopy(c.getM(), 0, c1c3c2, 65, 32);
		System.arraycopy(c.getC(), 0, c1c3c2, 97, c.getCLength());
		SM2Engine sm2 = new SM2Engine(SM2Engine.Mode.C1C3C2);
		// g's private scalar, wrapped in the SM2 parameters, decrypts the rebuilt ciphertext to
		// the raw session key.
		sm2.init(false, new ECPrivateKeyParameters(((KoalEcPrivateKey) g.getPrivate()).getS(), SM2));
		assertArrayEquals(sm4("SM4/ECB/NoPadding", sm2.processBlock(c1c3c2, 0, c1c3c2.length), BLOCK),
				e.symmetricEnc(k, BLOCK, "SM1/ECB/NoPadding"));
		symmetricJobs(e);
		// The ECC engine's key at index 11 must fail in the same way.
		indexNotHeld(e, new EMECPrivateKey(256, IntByteArrayTrans.intToByteArray(11)));
	}
}
