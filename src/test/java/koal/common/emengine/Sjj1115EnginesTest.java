package koal.common.emengine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.BindException;
import java.security.KeyPair;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;

import javax.crypto.Cipher;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.brasalor.FmBaseApi;
import com.brasalor.GloabObject;

import stubs.device.fm.FmDeviceStub;

/**
 * The SJJ1115 engines, reached through EngineFactory, against the device stand-in: signatures with
 * the device's key pairs 1 and 2, checked by the engine and by the JDK or BouncyCastle, and
 * encryption that agrees with them. The client always connects to port 8012 (fixed in FmSocket),
 * so the stand-in takes that port. The client's socket table and the engines are shared by the
 * whole test run: the class leaves them closed and uninitialised, as it found them.
 */
public class Sjj1115EnginesTest {

	private static final byte[] ONE = "first item".getBytes();
	private static final byte[] TWO = "second item".getBytes();
	private static final ECDomainParameters SM2 = new ECDomainParameters(GMNamedCurves.getByName("sm2p256v1"));

	private static FmDeviceStub device;

	@BeforeClass
	public static void startDevice() throws Exception {
		try {
			device = new FmDeviceStub(FmDeviceStub.PORT, FmDeviceStub.PASSWORD);
		} catch (BindException e) {
			throw new AssertionError("port " + FmDeviceStub.PORT + ", which the SJJ1115 client always uses, is taken", e);
		}
	}

	/**
	 * Leaves the engines uninitialised (an initialisation without a password fails before it
	 * connects) and the client's connections closed. Each initialisation lowers the client's open
	 * count, whether it had opened or not, so the connections are closed outright.
	 */
	@AfterClass
	public static void stopDevice() throws Exception {
		for (EngineType type : new EngineType[] { EngineType.SJJ1115RSA, EngineType.SJJ1115ECC }) {
			InitParams p = params(type);
			p.setEMPasswd(null);
			try {
				EngineFactory.updateEngine(p);
			} catch (EMException e) {
				// the engine stays uninitialised
			}
		}
		GloabObject.opentime = 1;
		new FmBaseApi().FM_CPC_CloseDevice();
		if (device != null) {
			device.close();
		}
	}

	private static InitParams params(EngineType type) {
		InitParams p = new InitParams();
		p.setEMType(type);
		p.setEMIp("127.0.0.1");
		p.setEMPasswd(FmDeviceStub.PASSWORD);
		p.setCbcIV(Engine.iv);
		p.setSm3_UID(Engine.SM3_DEF_UID);
		p.setBeginKeyIndex(1);
		p.setEndKeyIndex(2);
		return p;
	}

	@Test(timeout = 120000)
	public void rsaEngineWorksWithTheDeviceKeys() throws Exception {
		Engine rsa = EngineFactory.getEngine(params(EngineType.SJJ1115RSA));
		KeyPair kp1 = rsa.getKeyPair(1);
		KeyPair kp2 = rsa.getKeyPair(2);
		byte[] sig1 = rsa.sign(kp1.getPrivate(), ONE);
		byte[] sig2 = rsa.sign(kp2.getPrivate(), TWO, "SHA256withRSA");
		assertTrue(rsa.verify(kp1.getPublic(), ONE, sig1));
		assertTrue(rsa.verify(kp2.getPublic(), TWO, sig2, "SHA256withRSA"));
		Signature jdk = Signature.getInstance("SHA256withRSA");
		jdk.initVerify(kp2.getPublic());
		jdk.update(TWO);
		assertTrue(jdk.verify(sig2));
		sig1[sig1.length - 1] ^= 1;
		assertFalse(rsa.verify(kp1.getPublic(), ONE, sig1));

		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, kp1.getPublic());
		assertArrayEquals(ONE, rsa.priDec(kp1.getPrivate(), cipher.doFinal(ONE)));
		// a pair the device makes and hands out: the private key goes back to it to sign
		KeyPair made = rsa.genKeyPair(KeyType.RSA_1024);
		cipher.init(Cipher.DECRYPT_MODE, made.getPrivate());
		assertArrayEquals(TWO, cipher.doFinal(rsa.pubEnc(made.getPublic(), TWO)));
		jdk = Signature.getInstance("SHA1withRSA");
		jdk.initVerify(made.getPublic());
		jdk.update(ONE);
		assertTrue(jdk.verify(rsa.sign(made.getPrivate(), ONE)));
	}

	@Test(timeout = 120000)
	public void eccEngineWorksWithTheDeviceKeys() throws Exception {
		Engine ecc = EngineFactory.getEngine(params(EngineType.SJJ1115ECC));
		KeyPair kp1 = ecc.getKeyPair(1);
		KeyPair kp2 = ecc.getKeyPair(2);
		byte[] sig1 = ecc.sign(kp1.getPrivate(), ONE);
		byte[] sig2 = ecc.sign(kp2.getPrivate(), TWO);
		assertTrue(ecc.verify(kp1.getPublic(), ONE, sig1));
		assertTrue(ecc.verify(kp2.getPublic(), TWO, sig2));
		SM2Signer bc = new SM2Signer();
		bc.init(false, bcKey(kp2.getPublic()));
		bc.update(TWO, 0, TWO.length);
		assertTrue(bc.verifySignature(sig2));
		sig1[sig1.length - 1] ^= 1;
		assertFalse(ecc.verify(kp1.getPublic(), ONE, sig1));

		assertArrayEquals(ONE, ecc.priDec(kp1.getPrivate(), sm2(true, bcKey(kp1.getPublic()), ONE)));
		KeyPair made = ecc.genKeyPair(KeyType.ECC_GB256);
		ECPrivateKeyParameters d = new ECPrivateKeyParameters(((ECPrivateKey) made.getPrivate()).getS(), SM2);
		assertArrayEquals(TWO, sm2(false, d, ecc.pubEnc(made.getPublic(), TWO)));
	}

	@Test(timeout = 120000)
	public void desedeKeyHas24Bytes() throws Exception {
		Engine rsa = EngineFactory.getEngine(params(EngineType.SJJ1115RSA));
		assertEquals(24, rsa.genSymmetricKey("DESede").getEncoded().length);
	}

	private static ECPublicKeyParameters bcKey(PublicKey key) {
		java.security.spec.ECPoint w = ((ECPublicKey) key).getW();
		return new ECPublicKeyParameters(SM2.getCurve().createPoint(w.getAffineX(), w.getAffineY()), SM2);
	}

	/** SM2 encryption (C1 C2 C3) with BouncyCastle. */
	private static byte[] sm2(boolean encrypt, CipherParameters key, byte[] in) throws Exception {
		SM2Engine engine = new SM2Engine();
		engine.init(encrypt, encrypt ? new ParametersWithRandom(key, new SecureRandom()) : key);
		return engine.processBlock(in, 0, in.length);
	}
}
