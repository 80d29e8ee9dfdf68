/*
 * Builds an SM2 ciphertext from seeded random parts, converts it raw to EM layout, EM to OSCCA
 * layout and OSCCA back to EM, comparing each result with a buffer laid out by hand. Two further
 * cases feed inputs that valueOf must reject.
 */
package koal.security.gb;

import static org.junit.Assert.assertArrayEquals;

import java.nio.ByteBuffer;
import java.util.Random;

import org.junit.Test;

/**
 * The SM2 ciphertext blob read from and written to its three layouts.
 */
public class OsccaSM2CipherBlobTest {

	static byte[] random(Random r, int n) {
		byte[] b = new byte[n];
		r.nextBytes(b);
		return b;
	}

	@Test
	public void layoutsRoundTrip() throws Exception {
		// A fixed seed keeps the bytes the same on every run.
		Random r = new Random(1);
		byte[] x = random(r, 32), y = random(r, 32), c = random(r, 16), hash = random(r, 32);
		// 04 || x || y || C || HASH
		byte[] raw = ByteBuffer.allocate(1 + 96 + 16).put((byte) 4).put(x).put(y).put(c).put(hash).array();

		byte[] em = OsccaSM2CipherBlob.valueOf(raw).toEMByteArray();
		// EM layout: 4-byte big-endian length 16, x, y, C zero-padded to 32 bytes, then the hash,
		// 4 + 4 × 32 = 132 bytes.
		assertArrayEquals(ByteBuffer.allocate(132).putInt(16).put(x).put(y).put(c).put(new byte[16]).put(hash).array(), em);

		byte[] oscca = OsccaSM2CipherBlob.valueOf(em).toOsccaByteArray();
		// OSCCA layout: x and y each left-padded to 64 bytes, the hash, the length 16 as
		// little-endian, then C itself: 64 + 64 + 32 + 4 = 164 plus 16.
		assertArrayEquals(ByteBuffer.allocate(164 + 16).put(new byte[32]).put(x).put(new byte[32]).put(y).put(hash)
				.put(new byte[] { 16, 0, 0, 0 }).put(c).array(), oscca);

		assertArrayEquals(em, OsccaSM2CipherBlob.valueOf(oscca).toEMByteArray());
	}

	@Test(expected = IllegalArgumentException.class)
	public void cipherLongerThan32BytesIsRejected() throws Exception {
		// 1 + 96 + 34: C would not fit its 32-byte field
		OsccaSM2CipherBlob.valueOf(new byte[131]);
	}

	@Test(expected = IllegalArgumentException.class)
	public void negativeLengthInTheOsccaLayoutIsRejected() throws Exception {
		byte[] oscca = new byte[200];
		// Offset 160 is the length field after 64 + 64 + 32 bytes; read little-endian, these bytes
		// give 0x80000000, a negative int.
		ByteBuffer.wrap(oscca, 160, 4).put(new byte[] { 0, 0, 0, (byte) 0x80 });
		OsccaSM2CipherBlob.valueOf(oscca);
	}
}
