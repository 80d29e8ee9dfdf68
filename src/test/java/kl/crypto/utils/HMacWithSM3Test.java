/*
 * Compares HMacWithSM3 with BouncyCastle's HMac over SM3Digest for keys shorter than, equal to and
 * longer than the 64-byte block. It also checks that one instance can be reused across calls.
 */
package kl.crypto.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.params.KeyParameter;
import org.junit.Test;

public class HMacWithSM3Test {

	/**
	 * Reference MAC; SM3 output is 32 bytes, so the output buffer holds exactly that many.
	 */
	private static byte[] bcHmac(byte[] key, byte[] data) {
		HMac mac = new HMac(new SM3Digest());
		mac.init(new KeyParameter(key));
		mac.update(data, 0, data.length);
		byte[] out = new byte[32];
		mac.doFinal(out, 0);
		return out;
	}

	@Test
	public void matchesBouncyCastleHmacSm3ForKeysUpToOneBlock() {
		HMacWithSM3 hmac = new HMacWithSM3();
		byte[] data = "HMAC with SM3, RFC 2104 over a 64-byte block".getBytes();
		for (int keyLength : new int[] { 1, 16, 32, 64 }) {
			byte[] key = new byte[keyLength];
			// Each key length gets its own fill byte, 0x0b plus the length, so a 16-byte key is
			// all 0x1b.
			Arrays.fill(key, (byte) (0x0b + keyLength));
			assertArrayEquals("key of " + keyLength + " bytes", bcHmac(key, data), hmac.hmac(key, data));
		}
		// the same instance serves the next call, and the key matters
		byte[] key = "0123456789abcdef".getBytes();
		byte[] mac = hmac.hmac(key, data);
		assertArrayEquals(bcHmac(key, data), mac);
		// Flipping one key bit must change the MAC from the same instance, which shows the key
		// from the earlier call is not carried over.
		key[0] ^= 1;
		assertFalse(Arrays.equals(mac, hmac.hmac(key, data)));
	}

	@Test
	public void keyLongerThanOneBlockIsHashedFirst() {
		// 100 bytes exceeds the 64-byte block, so the key must be hashed before use.
		byte[] key = new byte[100];
		Arrays.fill(key, (byte) 0x2a);
		byte[] data = "HMAC with SM3, RFC 2104 over a 64-byte block".getBytes();
		assertArrayEquals(bcHmac(key, data), new HMacWithSM3().hmac(key, data));
	}
}
