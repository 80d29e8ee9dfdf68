/*
 * Checks how Command builds and parses HSM packets: the layout of an internal RSA private-key
 * request, the checks a response must pass before its output is read, and an SM2 ciphertext sent
 * into the device structure and read back. The helpers build response packets with a total length,
 * serial 7, a return code and the output, and length-value fields, all with ByteUtil's four-byte
 * integers.
 */
package com.quatetix.crypto.hsm.cmd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;

import org.junit.Test;

import com.quatetix.grUtil.ByteUtil;

import koal.common.emengine.SymmAlgo;
import koal.common.emengine.gb.HsmException;
import koal.common.emengine.gb.HsmSocketException;

public class CommandTest {
	private final Command cmd = new Command();

	/** Response packet: total length, serial number, return code, output. */
	private static byte[] response(int code, byte[] output) {
		// The total length includes the 12-byte header, so an empty output gives 12.
		byte[] r = new byte[12 + output.length];
		ByteUtil.int2byteCat(r.length, r, 0);
		ByteUtil.int2byteCat(7, r, 4);
		ByteUtil.int2byteCat(code, r, 8);
		System.arraycopy(output, 0, r, 12, output.length);
		return r;
	}

	private static byte[] lv(byte[] data) {
		byte[] r = new byte[4 + data.length];
		ByteUtil.int2byteCat(data.length, r, 0);
		System.arraycopy(data, 0, r, 4, data.length);
		return r;
	}

	/** Same layout as the private-key operation packet recorded in com.quatetix.test.Test. */
	@Test
	public void privateKeyOperationRequestHasHeaderIndexUsageAndData() {
		byte[] data = new byte[128];
		byte[] req = cmd.getInternalPrivateKeyOperationRSARequestCmd(1, data);
		// 160 is the 128 data bytes plus 32 bytes of fields before them.
		assertEquals(160, req.length);
		assertEquals("A0000000", ByteUtil.bytes2hex(Arrays.copyOfRange(req, 0, 4)));
		assertEquals("0200080001000000000101000000000000000000800000", ByteUtil.bytes2hex(Arrays.copyOfRange(req, 8, 31)));
	}

	@Test
	public void responsesAreCheckedBeforeTheirOutputIsRead() throws Exception {
		byte[] random = { 1, 2, 3 };
		assertArrayEquals(random, cmd.parseGenerateRandomResponse(response(0, lv(random))));
		assertTrue(cmd.checkReturnData(response(0, new byte[0])));
		// An error code makes the verify parser return false, while the random parser below
		// throws.
		assertFalse(cmd.parseExternalVerifyECCReponse(response(0x01000009, new byte[0])));
		try {
			cmd.parseGenerateRandomResponse(response(0x01000009, new byte[0]));
			fail("accepted an error code");
		} catch (HsmException e) {
			// The code 0x01000009 shows up in the message as 0x1000009, without the leading zero.
			assertTrue(e.getMessage(), e.getMessage().endsWith("0x1000009"));
		}
		try {
			// The packet is cut to 14 of its 16 bytes while its length field still says 16, and
			// the mismatch is reported as an HsmSocketException.
			cmd.parseImportKeyReponse(Arrays.copyOf(response(0, new byte[4]), 14));
			fail("accepted a packet whose length field disagrees");
		} catch (HsmSocketException e) {
		}
		try {
			// DES is refused while the request is being built, so no packet is produced.
			cmd.getEncryptRequestCmd(SymmAlgo.DES, new byte[4], new byte[16], null);
			fail("built a request for an algorithm the device lacks");
		} catch (IllegalArgumentException e) {
		}
	}

	/** An SM2 ciphertext 04|X|Y|C|M goes out as the device structure and comes back the same. */
	@Test
	public void sm2CiphertextSurvivesTheDeviceStructure() throws Exception {
		// 1 + 64 + 16 + 32 bytes: the prefix 4, then X and Y of 32 bytes each, a 16-byte C and a
		// 32-byte M, in the order 04|X|Y|C|M.
		byte[] cipher = new byte[1 + 64 + 16 + 32];
		cipher[0] = 4;
		for (int i = 1; i < cipher.length; i++) {
			cipher[i] = (byte) i;
		}
		byte[] req = cmd.getExternalDecryptECCRequestCmd(new byte[32], cipher);
		// The last 236 bytes of the request are the structure; its first four-byte integer must be
		// 16, the length of C.
		byte[] struct = Arrays.copyOfRange(req, req.length - 236, req.length);
		assertEquals(16, ByteUtil.bytes2int(struct, 0));
		// Given back as a response's output, the structure must yield the original 113-byte
		// ciphertext.
		assertArrayEquals(cipher, cmd.parseExternalEncryptECCReponse(response(0, struct)));
	}
}
