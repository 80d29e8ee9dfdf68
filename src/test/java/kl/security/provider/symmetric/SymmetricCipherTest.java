/*
 * Runs each block cipher through the run helper in every listed mode and padding, at lengths that
 * keep NoPadding inputs to whole blocks. Each must encrypt to the JDK's output and decrypt back.
 * The helper splits input over two engineUpdate calls and an engineDoFinal, so buffering across
 * calls is exercised. Further tests cover IV generation when none is given and the exceptions for
 * bad padding, lengths, buffers, keys, parameters, modes and paddings. They also cover RC4's key
 * range and its restart after doFinal.
 */
package kl.security.provider.symmetric;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

/**
 * DES, DESede and Blowfish through SymmetricBlockCipher, and RC4 through SymmetricStreamCipher,
 * against the JDK's SunJCE. The engine methods are called directly, as no provider registers
 * these SPIs.
 */
public class SymmetricCipherTest {

	/**
	 * Eight bytes, the block size of DES, DESede and Blowfish, so it is a valid IV for each.
	 */
	private static final byte[] IV = { 1, 2, 3, 4, 5, 6, 7, 8 };

	/**
	 * Test bytes that depend only on the length and seed: byte i is seed + 31*i cut to 8 bits, so
	 * seed 7 gives 7, 38, 69, 100 and so on.
	 */
	private static byte[] bytes(int length, int seed) {
		byte[] b = new byte[length];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) (seed + i * 31);
		}
		return b;
	}

	/** The project's cipher, fed in two update calls and a doFinal. */
	private static byte[] run(SymmetricBlockCipher c, String transformation, int opmode, SecretKeySpec key, byte[] iv,
			byte[] in) throws GeneralSecurityException {
		String[] parts = transformation.split("/");
		c.engineSetMode(parts[1]);
		c.engineSetPadding(parts[2]);
		// A null iv gives a null spec, which ECB needs and CBC decryption refuses, as tested
		// below.
		c.engineInit(opmode, key, iv == null ? null : new IvParameterSpec(iv), null);
		// With 37 bytes cut is 12, so the parts are 12, 12 and 13 bytes; with 0 bytes all three
		// parts are empty and only doFinal produces output, one padding block under PKCS5.
		int cut = in.length / 3;
		byte[] a = c.engineUpdate(in, 0, cut);
		byte[] b = c.engineUpdate(in, cut, cut);
		byte[] f = c.engineDoFinal(in, 2 * cut, in.length - 2 * cut);
		// Update may return fewer bytes than it got while a partial block is buffered, so the
		// three outputs are joined by their actual lengths.
		byte[] out = Arrays.copyOf(a, a.length + b.length + f.length);
		System.arraycopy(b, 0, out, a.length, b.length);
		System.arraycopy(f, 0, out, a.length + b.length, f.length);
		return out;
	}

	@Test
	public void desDesedeAndBlowfishMatchTheJdkInEveryModeAndPadding() throws Exception {
		Object[][] ciphers = { { new DESCipher(), "DES", 8 }, { new DESedeCipher(), "DESede", 24 },
				{ new BlowfishCipher(), "Blowfish", 16 } };
		String[] modes = { "ECB/PKCS5Padding", "CBC/PKCS5Padding", "ECB/NoPadding", "CBC/NoPadding", "CFB/NoPadding",
				"CFB8/NoPadding" };
		for (Object[] cipher : ciphers) {
			SymmetricBlockCipher kl = (SymmetricBlockCipher) cipher[0];
			String algorithm = (String) cipher[1];
			// Key lengths: 8 bytes for DES, 24 for three-key DESede and 16 for Blowfish.
			SecretKeySpec key = new SecretKeySpec(bytes((Integer) cipher[2], 7), algorithm);
			for (String mode : modes) {
				// ECB takes no IV, and the JDK is then also initialized with a null spec.
				byte[] iv = mode.startsWith("ECB") ? null : IV;
				// Padded and CFB8 modes accept any length, so 0 and odd lengths are tried; the
				// other modes get only multiples of 8.
				int[] lengths = mode.contains("PKCS5") || mode.startsWith("CFB8") ? new int[] { 0, 13, 16, 37 }
						: new int[] { 8, 40 };
				for (int length : lengths) {
					String transformation = algorithm + "/" + mode;
					// Seeding with the length gives each case different data.
					byte[] data = bytes(length, length);
					Cipher jdk = Cipher.getInstance(transformation, "SunJCE");
					jdk.init(Cipher.ENCRYPT_MODE, key, iv == null ? null : new IvParameterSpec(iv));
					byte[] expected = jdk.doFinal(data);

					String what = transformation + " of " + length + " bytes";
					assertArrayEquals(what, expected, run(kl, transformation, Cipher.ENCRYPT_MODE, key, iv, data));
					// Decrypting the JDK's ciphertext checks decryption against an independent
					// encryption.
					assertArrayEquals(what, data, run(kl, transformation, Cipher.DECRYPT_MODE, key, iv, expected));
				}
			}
		}
	}

	@Test
	public void encryptingWithoutAnIvMakesOneThatDecrypts() throws Exception {
		DESedeCipher kl = new DESedeCipher();
		SecretKeySpec key = new SecretKeySpec(bytes(24, 3), "DESede");
		// Padding is left unset; the JDK's DESede/CBC/PKCS5Padding recovering all 20 bytes below
		// shows that the default padding is PKCS5.
		kl.engineSetMode("CBC");
		kl.engineInit(Cipher.ENCRYPT_MODE, key, null);
		// No IV was given, so engineGetIV must return the one the cipher made itself.
		byte[] iv = kl.engineGetIV();
		assertNotNull(iv);
		byte[] c = kl.engineDoFinal(bytes(20, 0), 0, 20);

		Cipher jdk = Cipher.getInstance("DESede/CBC/PKCS5Padding", "SunJCE");
		jdk.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
		assertArrayEquals(bytes(20, 0), jdk.doFinal(c));
	}

	@Test
	public void badPaddingLengthKeyAndParametersAreRefused() throws Exception {
		SecretKeySpec key = new SecretKeySpec(bytes(8, 1), "DES");
		Cipher jdk = Cipher.getInstance("DES/ECB/NoPadding", "SunJCE");
		jdk.init(Cipher.ENCRYPT_MODE, key);
		// last block ends in 03 02: neither a run of 02s nor of 03s
		byte[] badlyPadded = jdk.doFinal(new byte[] { 0, 0, 0, 0, 0, 0, 3, 2 });
		try {
			run(new DESCipher(), "DES/ECB/PKCS5Padding", Cipher.DECRYPT_MODE, key, null, badlyPadded);
			fail("bad padding accepted");
		} catch (BadPaddingException expected) {
		}
		try {
			// 12 is not a multiple of the 8-byte block, which decryption must refuse.
			run(new DESCipher(), "DES/ECB/PKCS5Padding", Cipher.DECRYPT_MODE, key, null, new byte[12]);
			fail("12 bytes of DES ciphertext accepted");
		} catch (IllegalBlockSizeException expected) {
		}
		try {
			// Without padding, encryption also requires whole blocks.
			run(new DESCipher(), "DES/CBC/NoPadding", Cipher.ENCRYPT_MODE, key, IV, new byte[12]);
			fail("12 bytes encrypted without padding");
		} catch (IllegalBlockSizeException expected) {
		}
		// too little room is refused before the buffered bytes are taken, so a retry ends the message
		DESCipher des = new DESCipher();
		des.engineSetMode("ECB");
		des.engineInit(Cipher.ENCRYPT_MODE, key, null);
		// Of 12 bytes, one block can be output and 4 stay buffered; the padded final block then
		// needs 8 bytes of room, not 4.
		des.engineUpdate(new byte[12], 0, 12);
		try {
			des.engineDoFinal(new byte[0], 0, 0, new byte[4], 0);
			fail("8 bytes put into 4");
		} catch (ShortBufferException expected) {
		}
		byte[] last = new byte[8];
		des.engineDoFinal(new byte[0], 0, 0, last, 0);
		jdk = Cipher.getInstance("DES/ECB/PKCS5Padding", "SunJCE");
		jdk.init(Cipher.ENCRYPT_MODE, key);
		// The final block from the retry must equal the second block of the JDK's padded 16-byte
		// encryption of the same 12 zero bytes.
		assertArrayEquals(Arrays.copyOfRange(jdk.doFinal(new byte[12]), 8, 16), last);

		// Each row holds the transformation, key, IV and expected exception: a 7-byte key, a key
		// for another algorithm, an IV in ECB, a 16-byte IV for an 8-byte block, and PKCS5 padding
		// with CFB.
		Object[][] badInits = {
			{ "DES/ECB/PKCS5Padding", new SecretKeySpec(new byte[7], "DES"), null, InvalidKeyException.class },
			{ "DES/ECB/PKCS5Padding", new SecretKeySpec(new byte[8], "AES"), null, InvalidKeyException.class },
			{ "DES/ECB/PKCS5Padding", key, IV, InvalidAlgorithmParameterException.class },
			{ "DES/CBC/PKCS5Padding", key, new byte[16], InvalidAlgorithmParameterException.class },
			{ "DES/CFB/PKCS5Padding", key, IV, InvalidAlgorithmParameterException.class } };
		for (Object[] bad : badInits) {
			try {
				run(new DESCipher(), (String) bad[0], Cipher.ENCRYPT_MODE, (SecretKeySpec) bad[1], (byte[]) bad[2], new byte[8]);
				fail(Arrays.toString(bad) + " accepted");
			} catch (GeneralSecurityException expected) {
				// Any other GeneralSecurityException is rethrown, so the test fails with the
				// actual exception.
				if (!((Class<?>) bad[3]).isInstance(expected)) {
					throw expected;
				}
			}
		}
		try {
			// Unlike encryption above, CBC decryption must not make up its own IV.
			run(new DESCipher(), "DES/CBC/PKCS5Padding", Cipher.DECRYPT_MODE, key, null, new byte[8]);
			fail("CBC decryption without an IV");
		} catch (InvalidAlgorithmParameterException expected) {
		}
		try {
			// Unsupported modes and paddings are refused when they are set, before any init.
			new DESCipher().engineSetMode("OFB");
			fail("OFB accepted");
		} catch (NoSuchAlgorithmException expected) {
		}
		try {
			new DESCipher().engineSetPadding("ISO10126Padding");
			fail("ISO10126Padding accepted");
		} catch (NoSuchPaddingException expected) {
		}
	}

	@Test
	public void rc4MatchesTheJdkAndRestartsAfterDoFinal() throws Exception {
		byte[] data = bytes(300, 9);
		// RC4 keys of 5, 16 and 128 bytes are tried; 257 bytes, one more than RC4's 256-byte
		// maximum, is refused below.
		for (int keyLength : new int[] { 5, 16, 128 }) {
			SecretKeySpec key = new SecretKeySpec(bytes(keyLength, keyLength), "RC4");
			Cipher jdk = Cipher.getInstance("ARCFOUR", "SunJCE");
			jdk.init(Cipher.ENCRYPT_MODE, key);
			byte[] expected = jdk.doFinal(data);

			ArcFourCipher kl = new ArcFourCipher();
			kl.engineInit(Cipher.ENCRYPT_MODE, key, null);
			// 100 bytes through update and 200 through doFinal must continue one key stream.
			byte[] head = kl.engineUpdate(data, 0, 100);
			byte[] tail = kl.engineDoFinal(data, 100, 200);
			byte[] c = Arrays.copyOf(head, 300);
			System.arraycopy(tail, 0, c, 100, 200);
			assertArrayEquals("key of " + keyLength + " bytes", expected, c);
			// doFinal restarts the key stream
			assertArrayEquals(expected, kl.engineDoFinal(data, 0, data.length));

			// Re-initializing for decryption restarts the key stream, so the JDK's ciphertext
			// decrypts from its first byte.
			kl.engineInit(Cipher.DECRYPT_MODE, key, null);
			assertArrayEquals(data, kl.engineDoFinal(expected, 0, expected.length));
		}

		// A key one byte too long and a key for another algorithm must both fail init.
		Object[] badKeys = { new SecretKeySpec(new byte[257], "RC4"), new SecretKeySpec(new byte[16], "DES") };
		for (Object bad : badKeys) {
			try {
				new ArcFourCipher().engineInit(Cipher.ENCRYPT_MODE, (SecretKeySpec) bad, null);
				fail(bad + " accepted");
			} catch (InvalidKeyException expected) {
			}
		}
	}
}
