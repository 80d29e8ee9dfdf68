/*
 * Checks KeyPairCheckUtil on matching RSA and SM2 pairs, and on pairs whose public and private
 * halves come from two separate generations.
 */
package kl.crypto.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.security.KeyPair;
import java.security.KeyPairGenerator;

import org.junit.Test;

import kl.crypto.gb.SM2Engine;

/**
 * A pair matches when it signs and verifies (SM2 or SHA1withRSA) and encrypts and decrypts
 * (SM2 or RSA/ECB/PKCS1Padding).
 */
public class KeyPairCheckUtilTest {

	private static KeyPair rsa() throws Exception {
		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		gen.initialize(1024);
		return gen.generateKeyPair();
	}

	private static void assertMismatchDetected(KeyPair a, KeyPair b) throws Exception {
		// Takes the public key of a with the private key of b; two fresh generations give
		// unrelated keys.
		KeyPair mixed = new KeyPair(a.getPublic(), b.getPrivate());
		assertFalse(KeyPairCheckUtil.checkKeyPair(mixed));
		try {
			// checkEncDec must throw for a mismatched pair; a normal return, even false, fails the
			// test.
			KeyPairCheckUtil.checkEncDec(mixed);
			fail("another key decrypted");
		} catch (Exception expected) {
		}
	}

	@Test
	public void rsaPairsAreChecked() throws Exception {
		KeyPair kp = rsa();
		assertTrue(KeyPairCheckUtil.checkKeyPair(kp));
		assertTrue(KeyPairCheckUtil.checkEncDec(kp));
		assertMismatchDetected(kp, rsa());
	}

	@Test
	public void sm2PairsAreChecked() throws Exception {
		// One SM2Engine generates both pairs, so the mismatch comes only from the keys.
		SM2Engine engine = new SM2Engine();
		KeyPair kp = engine.genKeyPair();
		assertTrue(KeyPairCheckUtil.checkKeyPair(kp));
		assertTrue(KeyPairCheckUtil.checkEncDec(kp));
		assertMismatchDetected(kp, engine.genKeyPair());
	}
}
