/*
 * Uses one 1024-bit JDK key pair for every test and compares RSACipher, driven directly through
 * its engine methods, with the JDK's cipher in each key direction. The error tests then probe the
 * block size limit, a block of the wrong padding type, an undefined hash id and a signature of the
 * wrong length.
 */
package koal.common.emengine.rsa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The software RSA cipher and signature against the JDK's RSA/ECB/PKCS1Padding and
 * SHA1withRSA, in both key directions, and its padding checks.
 */
public class RSACipherTest {

	private static KeyPair kp;
	private static final byte[] DATA = "rsa data".getBytes();

	@BeforeClass
	public static void keys() throws Exception {
		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		gen.initialize(1024);
		kp = gen.generateKeyPair();
	}

	/**
	 * A new cipher for each call, so no state carries from one operation to the next.
	 */
	private static byte[] ours(int mode, java.security.Key key, byte[] data) throws Exception {
		RSACipher cipher = new RSACipher();
		cipher.engineInit(mode, key, new SecureRandom());
		return cipher.engineDoFinal(data, 0, data.length);
	}

	private static byte[] jdk(int mode, java.security.Key key, byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(mode, key);
		return cipher.doFinal(data);
	}

	@Test
	public void interoperatesWithTheJdkBothWays() throws Exception {
		// Public-key encryption is randomised, so ciphertexts are compared only by decrypting them
		// on the other side.
		assertArrayEquals(DATA, jdk(Cipher.DECRYPT_MODE, kp.getPrivate(), ours(Cipher.ENCRYPT_MODE, kp.getPublic(), DATA)));
		assertArrayEquals(DATA, ours(Cipher.DECRYPT_MODE, kp.getPrivate(), jdk(Cipher.ENCRYPT_MODE, kp.getPublic(), DATA)));
		// private-key encryption is the type-1 block the JDK produces for ENCRYPT with a private key
		assertArrayEquals(jdk(Cipher.ENCRYPT_MODE, kp.getPrivate(), DATA), ours(Cipher.ENCRYPT_MODE, kp.getPrivate(), DATA));
		// Public-key decryption of the JDK's private-key block must recover DATA.
		assertArrayEquals(DATA, ours(Cipher.DECRYPT_MODE, kp.getPublic(), jdk(Cipher.ENCRYPT_MODE, kp.getPrivate(), DATA)));
	}

	@Test
	public void paddingAndLengthErrors() throws Exception {
		try {
			// A 1024-bit key gives 128-byte blocks, and PKCS#1 padding takes 11 bytes of each,
			// which leaves 117 for data; 118 bytes must be refused.
			ours(Cipher.ENCRYPT_MODE, kp.getPublic(), new byte[118]);
			fail("117 bytes is the most a 1024-bit block takes");
		} catch (IllegalBlockSizeException e) {
		}
		try {
			ours(Cipher.DECRYPT_MODE, kp.getPrivate(), ours(Cipher.ENCRYPT_MODE, kp.getPrivate(), DATA));
			fail("a type-1 block is no encryption block");
		} catch (BadPaddingException e) {
		}
		try {
			new PKCS1SignaturePadding(3);
			fail("hash id 3 is not defined");
		} catch (IllegalArgumentException e) {
		}
	}

	@Test
	public void signatureRejectsAWrongLengthSignature() throws Exception {
		SHA1WithRSASignature verifier = new SHA1WithRSASignature();
		verifier.engineInitVerify(kp.getPublic());
		verifier.engineUpdate(DATA, 0, DATA.length);
		// A 1024-bit key needs a 128-byte signature; with 127 bytes, verify must return false
		// rather than throw.
		assertFalse(verifier.engineVerify(new byte[127]));
	}
}
