/*
 * Checks SM2 signing and encryption as SM2Engine, Sm2DSASigner and Sm2Cipher carry them out. The
 * first test takes the worked example of GB/T 32918.2 on its test curve and checks Z, e, the
 * published signature and the signer's own signatures, plus range checks on r and s. The next two
 * tests cross signatures and ciphertexts with BouncyCastle's SM2Signer and SM2Engine on sm2p256v1.
 * bcPublic and bcPrivate carry an engine key pair over to BouncyCastle parameters on that domain.
 * The last test checks that tampered ciphertext, a wrong key and a 192-bit key request are
 * refused.
 */
package kl.crypto.gb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.SecureRandom;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.util.encoders.Hex;
import org.junit.Test;

import kl.security.KoalSecurityException;
import kl.security.ec.CurvesUsed;
import kl.security.ec.KoalEcPrivateKey;
import kl.security.ec.KoalEcPublicKey;
import kl.security.ec.asn1.ECDSASignature;
import kl.security.gb.Identifiers;

/**
 * SM2 signing (Sm2DSASigner) and encryption (Sm2Cipher) as SM2Engine drives them, checked against
 * the example of GB/T 32918.2 and against BouncyCastle with the default ID 1234567812345678.
 */
public class SM2EngineTest {

	private static final X9ECParameters SM2P256V1 = GMNamedCurves.getByName("sm2p256v1");
	/**
	 * The BouncyCastle domain the tests assume the engine's keys lie on; a key on another curve
	 * would not decrypt or verify across.
	 */
	private static final ECDomainParameters DOMAIN = new ECDomainParameters(SM2P256V1);

	private static BigInteger hex(String s) {
		return new BigInteger(1, Hex.decode(s));
	}

	private static ECPublicKeyParameters bcPublic(KeyPair kp) {
		// The point is rebuilt from its affine coordinates on the BouncyCastle curve.
		ECPoint w = ((KoalEcPublicKey) kp.getPublic()).getW();
		return new ECPublicKeyParameters(SM2P256V1.getCurve().createPoint(w.getAffineX(), w.getAffineY()), DOMAIN);
	}

	private static ECPrivateKeyParameters bcPrivate(KeyPair kp) {
		return new ECPrivateKeyParameters(((KoalEcPrivateKey) kp.getPrivate()).getS(), DOMAIN);
	}

	@Test
	public void exampleOfGbT32918OnItsTestCurve() throws Exception {
		// GB/T 32918.2-2016 Annex A.2: ID "ALICE123@YAHOO.COM", message "message digest"
		BigInteger dA = hex("128B2FA8BD433C6C068C8D803DFF79792A519A55171B1B650C23661D15897263");
		ECPoint pA = new ECPoint(hex("0AE4C7798AA0F119471BEE11825BE46202BB79E2A5844495E97C04FF4DF2548A"),
				hex("7C0240F88F1CD4E16352A73C17B7F16F07353E53A176D684A9FE0C6BB798E857"));
		// toByteArray is two's complement, so a scalar with its top bit set would carry an extra
		// leading zero byte.
		KoalEcPrivateKey prv = KoalEcPrivateKey.createInstanceFromNakedBytes(Identifiers.id_cn_gmj_algo_sm2_test,
				dA.toByteArray());
		KoalEcPublicKey pub = new KoalEcPublicKey(new ECPublicKeySpec(pA,
				CurvesUsed.getCurveParamSpecByOid(Identifiers.id_cn_gmj_algo_sm2_test)), Identifiers.id_cn_gmj_algo_sm2_test);
		byte[] id = "ALICE123@YAHOO.COM".getBytes();
		byte[] m = "message digest".getBytes();

		Sm2DSASigner signer = new Sm2DSASigner();
		assertArrayEquals(Hex.decode("F4A38489E32B45B6F876E3AC2168CA392362DC8F23459C1D1146FC3DBFB7BC9A"),
				signer.createZ(pub, id));
		// e is the SM3 hash of Z and the message taken as an integer against the order n; it is
		// computed once and reused below.
		BigInteger e = signer.calculateE(prv.getParams().getOrder(), signer.sm3WithID(pub, m, id));
		assertEquals(hex("B524F552CD82B8B028476E005C377FB19A87E6FC682D48BB5D42E3D9B9EFFE76"), e);

		// the published signature verifies, and so do the signer's own with the same key; this n is
		// about half of 2^256, so a random k must be drawn below it
		BigInteger r = hex("40F1EC59F793D9F49E09DCEF49130D4194F79FB1EED2CAA55BACDB49C4E755D1");
		BigInteger s = hex("6FC6DAC32C5D5CF10C77DFB20F7C2EB667A457872FB09EC56327A67EC7DEEBE7");
		// r and s are DER-encoded as an ECDSASignature, the form sm2VerifyWithSm3 reads.
		assertTrue(signer.sm2VerifyWithSm3(pub, m, id, new ECDSASignature("signature", r, s).encode()));
		// Each round draws a fresh random k, so several rounds exercise different signatures under
		// one key.
		for (int i = 0; i < 8; i++) {
			BigInteger[] rs = signer.signWithHash(prv, e, null);
			assertTrue(signer.verifyWithHash(pub, e, rs[0], rs[1]));
		}

		// A hash off by one must fail.
		assertFalse(signer.verifyWithHash(pub, e.add(BigInteger.ONE), r, s));
		// s = 0 lies outside the range [1, n-1] and must fail.
		assertFalse(signer.verifyWithHash(pub, e, r, BigInteger.ZERO));
		// r = n is likewise out of range and must fail.
		assertFalse(signer.verifyWithHash(pub, e, prv.getParams().getOrder(), s));
	}

	@Test
	public void signaturesVerifyWithBouncyCastleAndBack() throws Exception {
		SM2Engine engine = new SM2Engine();
		KeyPair kp = engine.genKeyPair();
		byte[] data = "SM2 signature with the default ID".getBytes();

		byte[] sig = engine.sign(kp.getPrivate(), data);
		SM2Signer bc = new SM2Signer();
		// No ID is given, so BouncyCastle uses its default; verification holds only if the
		// engine's default ID is the same.
		bc.init(false, bcPublic(kp));
		bc.update(data, 0, data.length);
		assertTrue(bc.verifySignature(sig));

		// BouncyCastle signs with a random k drawn from this SecureRandom.
		bc.init(true, new ParametersWithRandom(bcPrivate(kp), new SecureRandom()));
		bc.update(data, 0, data.length);
		byte[] bcSig = bc.generateSignature();
		assertTrue(engine.verify(kp.getPublic(), data, bcSig));

		byte[] changed = data.clone();
		changed[0] ^= 1;
		assertFalse(engine.verify(kp.getPublic(), changed, sig));
		assertFalse(engine.verify(engine.genKeyPair().getPublic(), data, sig));
	}

	@Test
	public void encryptionDecryptsWithBouncyCastleAndBack() throws Exception {
		SM2Engine engine = new SM2Engine();
		KeyPair kp = engine.genKeyPair();
		// longer than one 32-byte KDF block and not a multiple of it
		byte[] data = "SM2 public key encryption, C1 || C2 || C3, of forty-five bytes".getBytes();

		byte[] c = engine.pubEnc(kp.getPublic(), data);
		// C1 is the 65-byte uncompressed point, C2 has the text length and C3 is the 32-byte SM3
		// hash.
		assertEquals(65 + data.length + 32, c.length);
		org.bouncycastle.crypto.engines.SM2Engine bc = new org.bouncycastle.crypto.engines.SM2Engine();
		bc.init(false, bcPrivate(kp));
		// BouncyCastle's default C1 || C2 || C3 order must match the engine's output.
		assertArrayEquals(data, bc.processBlock(c, 0, c.length));

		bc.init(true, new ParametersWithRandom(bcPublic(kp), new SecureRandom()));
		byte[] bcCipher = bc.processBlock(data, 0, data.length);
		assertArrayEquals(data, engine.priDec(kp.getPrivate(), bcCipher));
	}

	@Test
	public void changedCiphertextOrWrongKeyIsRefused() throws Exception {
		SM2Engine engine = new SM2Engine();
		KeyPair kp = engine.genKeyPair();
		byte[] c = engine.pubEnc(kp.getPublic(), "secret".getBytes());

		byte[] changedC2 = c.clone();
		// c[65] is the first byte of C2, so the decrypted text no longer matches the C3 hash.
		changedC2[65] ^= 1;
		byte[] offCurve = c.clone();
		// c[64] is the last byte of C1's y coordinate, which almost surely moves the point off the
		// curve.
		offCurve[64] ^= 1;
		byte[][] bad = { changedC2, offCurve };
		for (byte[] b : bad) {
			try {
				engine.priDec(kp.getPrivate(), b);
				fail("changed ciphertext decrypted");
			} catch (Exception expected) {
			}
		}
		try {
			// Another private key gives another shared point and KDF stream, so the C3 check
			// fails.
			engine.priDec(engine.genKeyPair().getPrivate(), c);
			fail("decrypted with another key");
		} catch (Exception expected) {
		}
		try {
			// 192 bits is not an accepted SM2 size; the error code must be -30001.
			engine.genKeyPair(192);
			fail("a 192-bit SM2 key was made");
		} catch (KoalSecurityException expected) {
			assertEquals(-30001, expected.getErrorCode());
		}
	}
}
