/*
 * Checks Sm3DigestHS against the published example digests and against BouncyCastle's SM3Digest,
 * with each message fed in one update call or in several. The sm3 helper runs a fresh init, update
 * and dofinal cycle on each call, so every assertion starts from a clean state.
 */
package kl.crypto.gb.sm3;

import static org.junit.Assert.assertArrayEquals;

import java.util.Random;

import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.util.encoders.Hex;
import org.junit.Test;

public class Sm3DigestHSTest {

	/**
	 * Hashes any number of parts, including none, as one message in the order given.
	 */
	private static byte[] sm3(byte[]... parts) {
		Sm3DigestHS sm3 = new Sm3DigestHS();
		sm3.init();
		for (byte[] part : parts) {
			sm3.update(part);
		}
		return sm3.dofinal();
	}

	@Test
	public void publishedExamplesOfGbT32905() {
		assertArrayEquals(Hex.decode("66c7f0f462eeedd9d1f2d46bdc10e4e24167c4875cf2f7a2297da02b8f4ba8e0"),
				sm3("abc".getBytes()));
		// the 512-bit example: "abcd" 16 times, one whole block before the padding block
		StringBuilder abcd = new StringBuilder();
		for (int i = 0; i < 16; i++) {
			abcd.append("abcd");
		}
		assertArrayEquals(Hex.decode("debe9ff92275b8a138604889c18e5a4d6fdb70e5387e5765293dcba39c0c5732"),
				sm3(abcd.toString().getBytes()));
	}

	@Test
	public void anyLengthAndAnySplitOfUpdatesMatchesBouncyCastle() {
		// A fixed seed gives the same data on every run, so a failing length can be reproduced.
		Random random = new Random(32905);
		// lengths round the 55/56-byte padding edge and the 64-byte block edge
		int[] lengths = { 1, 55, 56, 63, 64, 65, 119, 120, 128, 129, 200, 1000 };
		for (int length : lengths) {
			byte[] data = new byte[length];
			random.nextBytes(data);

			SM3Digest bc = new SM3Digest();
			bc.update(data, 0, data.length);
			byte[] expected = new byte[32];
			bc.doFinal(expected, 0);

			assertArrayEquals("length " + length, expected, sm3(data));
			// a first part of whole blocks stays buffered until the next update
			for (int cut : lengths) {
				if (cut >= length) {
					break;
				}
				byte[] head = new byte[cut];
				byte[] tail = new byte[length - cut];
				System.arraycopy(data, 0, head, 0, cut);
				System.arraycopy(data, cut, tail, 0, tail.length);
				// The empty array between head and tail checks that a zero-length update leaves
				// the buffered bytes untouched.
				assertArrayEquals("length " + length + " cut " + cut, expected, sm3(head, new byte[0], tail));
			}
		}
	}

	@Test
	public void emptyMessageHasTheStandardDigest() {
		byte[] expected = new byte[32];
		new SM3Digest().doFinal(expected, 0);
		// Calling with no update at all and calling with one empty update must both give the
		// empty-message digest.
		assertArrayEquals(expected, sm3());
		assertArrayEquals(expected, sm3(new byte[0]));
	}
}
