/*
 * Checks ECDSA with SHA-1 and ECIES as ECEngine drives them, against the JDK and BouncyCastle.
 * jdkSign and jdkVerify are the SHA1withECDSA reference, and signatures must pass both ways with
 * the engine's 256-bit keys and with JDK secp384r1 keys. The ECIES test splits the ciphertext into
 * its length byte, IES block and ephemeral key. It decrypts the block with a BouncyCastle
 * IESEngine set up with the same agreement, KDF, MAC and parameter strings. Tampering or a wrong
 * key must make priDec return null, and a 224-bit key request must fail with error code -30001.
 */
package kl.crypto.ec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import org.bouncycastle.asn1.x9.ECNamedCurveTable;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.agreement.ECDHBasicAgreement;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.engines.IESEngine;
import org.bouncycastle.crypto.generators.KDF2BytesGenerator;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.IESParameters;
import org.junit.Test;

import kl.security.KoalSecurityException;

/**
 * ECDSA with SHA-1 (ECDSASigner) and ECIES (ECEISGenerate, EIESCipher) as ECEngine drives them,
 * checked against the JDK and BouncyCastle's IESEngine.
 */
public class ECEngineTest {

	/**
	 * getBytes uses the default charset, but the text is ASCII, so the 28 bytes are the same on
	 * any platform.
	 */
	private static final byte[] DATA = "ECDSA and ECIES on secp256r1".getBytes();

	/**
	 * The JDK's SHA1withECDSA takes and gives DER-encoded (r, s), so the engine's signatures must
	 * use the same encoding to cross over.
	 */
	private static boolean jdkVerify(PublicKey key, byte[] data, byte[] sig) throws Exception {
		Signature verifier = Signature.getInstance("SHA1withECDSA");
		verifier.initVerify(key);
		verifier.update(data);
		return verifier.verify(sig);
	}

	private static byte[] jdkSign(PrivateKey key, byte[] data) throws Exception {
		Signature signer = Signature.getInstance("SHA1withECDSA");
		signer.initSign(key);
		signer.update(data);
		return signer.sign();
	}

	@Test
	public void ecdsaSignaturesVerifyWithTheJdkAndBack() throws Exception {
		ECEngine engine = new ECEngine();

		// the engine's own keys, read by the JDK from their X.509 and PKCS#8 encodings
		KeyPair kp = engine.genKeyPair(256);
		KeyFactory kf = KeyFactory.getInstance("EC");
		PublicKey jdkPub = kf.generatePublic(new X509EncodedKeySpec(kp.getPublic().getEncoded()));
		PrivateKey jdkPrv = kf.generatePrivate(new PKCS8EncodedKeySpec(kp.getPrivate().getEncoded()));
		assertTrue(jdkVerify(jdkPub, DATA, engine.sign(kp.getPrivate(), DATA)));
		assertTrue(engine.verify(kp.getPublic(), DATA, jdkSign(jdkPrv, DATA)));

		// JDK keys, which the signer re-reads from their encodings
		KeyPairGenerator gen = KeyPairGenerator.getInstance("EC");
		// A curve other than the engine's own 256-bit one, so sign and verify must take the curve
		// from the key given.
		gen.initialize(new ECGenParameterSpec("secp384r1"));
		KeyPair jdk = gen.generateKeyPair();
		assertTrue(jdkVerify(jdk.getPublic(), DATA, engine.sign(jdk.getPrivate(), DATA)));
		byte[] sig = jdkSign(jdk.getPrivate(), DATA);
		assertTrue(engine.verify(jdk.getPublic(), DATA, sig));

		byte[] changed = DATA.clone();
		changed[0] ^= 1;
		// One flipped bit in the data must fail verification.
		assertFalse(engine.verify(jdk.getPublic(), changed, sig));
		// The secp384r1 signature checked under the unrelated P-256 key must fail.
		assertFalse(engine.verify(kp.getPublic(), DATA, sig));
	}

	@Test
	public void unsupportedKeySizeIsRefused() {
		try {
			// 224 bits is not a size genKeyPair accepts; it must throw KoalSecurityException
			// rather than return a pair.
			new ECEngine().genKeyPair(224);
			fail("a 224-bit key was made");
		} catch (KoalSecurityException expected) {
			assertEquals(-30001, expected.getErrorCode());
		}
	}

	@Test
	public void eciesRoundTripsAndDecryptsWithBouncyCastle() throws Exception {
		ECEngine engine = new ECEngine();
		KeyPair kp = engine.genKeyPair(256);

		byte[] c = engine.pubEnc(kp.getPublic(), DATA);
		assertArrayEquals(DATA, engine.priDec(kp.getPrivate(), c));
		// with a temporary private key of the caller's, its public key goes with the text
		KeyPair tmp = engine.genKeyPair(256);
		// Here the caller's private key takes the ephemeral role, and priDec must still find the
		// matching public key in the ciphertext.
		assertArrayEquals(DATA, engine.priDec(kp.getPrivate(), new ECEISGenerate().generateEnc(
				(ECPrivateKey) tmp.getPrivate(), (ECPublicKey) kp.getPublic(), DATA)));

		// c = length of the IES block || IES block (text xor KDF2 stream, HMAC-SHA1) || ephemeral public key
		int blockLength = c[0] & 0xff;
		// The KDF stream XOR keeps the text length and HMAC-SHA1 adds 20 bytes: 28 + 20 = 48.
		assertEquals(DATA.length + 20, blockLength);
		ECPublicKey ephemeral = (ECPublicKey) KeyFactory.getInstance("EC")
				.generatePublic(new X509EncodedKeySpec(Arrays.copyOfRange(c, 1 + blockLength, c.length)));
		X9ECParameters p256 = ECNamedCurveTable.getByName("secp256r1");
		ECDomainParameters domain = new ECDomainParameters(p256);
		// ECDH with the x coordinate as shared secret, KDF2 over SHA-1 and HMAC-SHA1, which must
		// match what the engine uses, or the MAC check fails.
		IESEngine bc = new IESEngine(new ECDHBasicAgreement(), new KDF2BytesGenerator(new SHA1Digest()),
				new HMac(new SHA1Digest()));
		bc.init(false, new ECPrivateKeyParameters(((ECPrivateKey) kp.getPrivate()).getS(), domain),
				new ECPublicKeyParameters(p256.getCurve().createPoint(ephemeral.getW().getAffineX(),
						ephemeral.getW().getAffineY()), domain),
				new IESParameters("1234567887654321".getBytes(), "8765432112345678".getBytes(), 128));
		// Offset 1 skips the length byte and blockLength stops before the ephemeral key.
		assertArrayEquals(DATA, bc.processBlock(c, 1, blockLength));

		// a changed MAC or another key: generateDec reports the failure as null
		byte[] changed = c.clone();
		// The block spans c[1] to c[blockLength], so this flips the last byte of the MAC.
		changed[blockLength] ^= 1;
		assertNull(engine.priDec(kp.getPrivate(), changed));
		// Another private key gives another shared secret, so the MAC fails and priDec returns
		// null.
		assertNull(engine.priDec(engine.genKeyPair(256).getPrivate(), c));
	}
}
