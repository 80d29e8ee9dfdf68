package koal.common.emengine.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import koal.common.emengine.EMECPrivateKey;
import koal.common.emengine.EMException;
import koal.common.emengine.Engine;
import koal.common.emengine.EngineFactory;
import koal.common.emengine.EngineType;
import koal.common.emengine.ErrorCode;
import koal.common.emengine.InitParams;
import koal.common.emengine.KeyType;
import koal.common.emengine.util.IntByteArrayTrans;
import stubs.device.DeviceServer;
import stubs.device.sce.SceStub;

/**
 * SCESocketEngine through EngineFactory against the SCE stand-in: the service's keys (indexes 1-9)
 * sign and the engine verifies; a public key of another class than the engine's own is verified
 * and encrypted to by the service; key generation and the symmetric jobs agree with BouncyCastle
 * and the JDK; a key index the service doesn't hold ends in the engine's error.
 */
public class SCESocketEngineTest {

	private static final Provider BC = new BouncyCastleProvider();
	private static final byte[] ONE = "first item".getBytes();
	private static final byte[] TWO = "second item".getBytes();

	private static DeviceServer sce;
	private static Engine engine;

	@BeforeClass
	public static void start() throws Exception {
		sce = new DeviceServer(0, new SceStub());
		InitParams p = new InitParams();
		p.setEMType(EngineType.SCESOCKET);
		p.setEMIp("127.0.0.1");
		p.setEMPort(sce.getPort());
		p.setCbcIV(Engine.iv);
		// the engine is a single instance: point its connection pool at this stand-in
		EngineFactory.updateEngine(p);
		engine = EngineFactory.getEngine(p);
	}

	@AfterClass
	public static void stop() throws Exception {
		sce.close();
	}

	private static PublicKey bc(PublicKey key) throws Exception {
		return KeyFactory.getInstance("EC", BC).generatePublic(new X509EncodedKeySpec(key.getEncoded()));
	}

	@Test(timeout = 60000)
	public void jobsRunOnTheServiceKeys() throws Exception {
		KeyPair[] pairs = engine.getAllKeyPairStoreInEm();
		assertEquals(9, pairs.length);
		byte[] sig = engine.sign(pairs[0].getPrivate(), ONE);
		assertTrue(engine.verify(pairs[0].getPublic(), ONE, sig));
		Signature ecdsa = Signature.getInstance("SHA1withECDSA", BC);
		ecdsa.initVerify(bc(pairs[0].getPublic()));
		ecdsa.update(ONE);
		assertTrue(ecdsa.verify(sig));
		sig[sig.length - 1] ^= 1;
		assertFalse(engine.verify(pairs[0].getPublic(), ONE, sig));

		// SM3 hash made by the service; a BouncyCastle public key is checked by the service
		PublicKey second = bc(pairs[1].getPublic());
		sig = engine.sign(pairs[1].getPrivate(), TWO, "SM3withSM2");
		assertTrue(engine.verify(second, TWO, sig, "SM3withSM2"));
		assertFalse(engine.verify(second, ONE, sig, "SM3withSM2"));
		assertArrayEquals(TWO, engine.priDec(pairs[1].getPrivate(), engine.pubEnc(second, TWO)));

		// a generated pair is the engine's own: its software ECIES reads what the service encrypted
		KeyPair made = engine.genKeyPair(KeyType.ECC_GB256);
		ecdsa.initVerify(bc(made.getPublic()));
		ecdsa.update(ONE);
		assertTrue(ecdsa.verify(engine.sign(made.getPrivate(), ONE)));
		assertArrayEquals(ONE, engine.priDec(made.getPrivate(), engine.pubEnc(bc(made.getPublic()), ONE)));

		// SM1 goes to the service (which computes SM4 in its place) in 256-byte blocks; DESede stays in software
		byte[] data = new byte[300];
		byte[] sm1Key = "0123456789abcdef".getBytes();
		Cipher sm4 = Cipher.getInstance("SM4/ECB/PKCS5Padding", BC);
		sm4.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(sm1Key, "SM4"));
		byte[] sm1 = engine.symmetricEnc(sm1Key, data, "SM1/ECB/PKCS5Padding");
		assertArrayEquals(sm4.doFinal(data), sm1);
		assertArrayEquals(data, engine.symmetricDec(sm1Key, sm1, "SM1/ECB/PKCS5Padding"));
		byte[] key = "0123456789abcdef01234567".getBytes();
		Cipher des = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DESede"));
		assertArrayEquals(des.doFinal(data), engine.symmetricEnc(key, data, "DESede"));
	}

	/** A request for a public key of another class than the engine's own is signed by the service over its info. */
	@Test(timeout = 60000)
	public void aRequestSignedByTheServiceVerifies() throws Exception {
		KeyPair pair = engine.getAllKeyPairStoreInEm()[0];
		KeyPair kp = new KeyPair(bc(pair.getPublic()), pair.getPrivate());
		PKCS10CertificationRequest req = new PKCS10CertificationRequest(engine.genPKCS10Req(kp, "CN=sce", "ECDSAWithSHA1"));
		assertTrue(req.isSignatureValid(new JcaContentVerifierProviderBuilder().setProvider(BC).build(kp.getPublic())));
		// the algorithm that is asked for signs the request and names its signature
		req = new PKCS10CertificationRequest(engine.genPKCS10Req(kp, "CN=sce", "ECDSAWithSHA256"));
		assertEquals("1.2.840.10045.4.3.2", req.getSignatureAlgorithm().getAlgorithm().getId());
		assertTrue(req.isSignatureValid(new JcaContentVerifierProviderBuilder().setProvider(BC).build(kp.getPublic())));
	}

	@Test(timeout = 60000)
	public void aKeyIndexTheServiceDoesNotHoldIsRefused() throws Exception {
		try {
			engine.sign(new EMECPrivateKey(256, IntByteArrayTrans.intToByteArray(10)), ONE);
			fail("signed with index 10");
		} catch (EMException e) {
			assertEquals(ErrorCode.EM_RETURN_ERROR.getCode(), e.getErrorCode());
		}
	}
}
