/*
 * Checks Sm4 in ECB and CBC mode against a published example and against BouncyCastle. It also
 * checks that keys, data and IVs of the wrong length are refused with IllegalArgumentException.
 * The boolean argument selects encryption when true and decryption when false.
 */
package kl.crypto.gb.sm4;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.fail;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Hex;
import org.junit.Test;

public class Sm4Test {

	/**
	 * A 16-byte key; the refusal test below rejects keys of 15 and 17 bytes.
	 */
	private static final byte[] KEY = Hex.decode("0123456789abcdeffedcba9876543210");

	@Test
	public void ecbGivesTheExampleOfGbT32907AndDecryptsBack() {
		Sm4 sm4 = new Sm4();
		// example 1 of GB/T 32907-2016 Appendix A: the key is also the plaintext
		byte[] cipher = sm4.sm4Ecb(KEY, KEY, true);
		assertArrayEquals(Hex.decode("681edf34d206965e86b3e94f536e4246"), cipher);
		assertArrayEquals(KEY, sm4.sm4Ecb(KEY, cipher, false));
	}

	@Test
	public void cbcMatchesBouncyCastleAndLeavesTheIvAlone() throws Exception {
		byte[] iv = Hex.decode("000102030405060708090a0b0c0d0e0f");
		// 48 bytes is three whole 16-byte blocks, which NoPadding requires. Byte i holds i*7 cut
		// to 8 bits, so byte 40 holds 280 - 256 = 24.
		byte[] data = new byte[48];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) (i * 7);
		}
		Cipher bc = Cipher.getInstance("SM4/CBC/NoPadding", new BouncyCastleProvider());
		bc.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "SM4"), new IvParameterSpec(iv));
		byte[] expected = bc.doFinal(data);

		Sm4 sm4 = new Sm4();
		assertArrayEquals(expected, sm4.sm4Cbc(KEY, data, iv, true));
		assertArrayEquals(data, sm4.sm4Cbc(KEY, expected, iv, false));
		// Comparing against a fresh literal shows that neither call wrote chaining state back into
		// the caller's IV array.
		assertArrayEquals(Hex.decode("000102030405060708090a0b0c0d0e0f"), iv);
	}

	@Test
	public void wrongKeyDataOrIvLengthsAreRefused() {
		Sm4 sm4 = new Sm4();
		byte[][] badKeys = { new byte[15], new byte[17] };
		for (byte[] key : badKeys) {
			// Only IllegalArgumentException is caught, so any other exception type propagates and
			// fails the test.
			try {
				sm4.sm4Ecb(key, new byte[16], true);
				fail(key.length + "-byte key accepted");
			} catch (IllegalArgumentException expected) {
			}
		}
		try {
			// 20 bytes is not a whole number of 16-byte blocks.
			sm4.sm4Ecb(KEY, new byte[20], true);
			fail("20 bytes of data accepted");
		} catch (IllegalArgumentException expected) {
		}
		try {
			sm4.sm4Cbc(KEY, new byte[16], new byte[8], false);
			fail("8-byte IV accepted");
		} catch (IllegalArgumentException expected) {
		}
	}
}
