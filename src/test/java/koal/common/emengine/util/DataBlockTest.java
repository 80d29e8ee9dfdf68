/*
 * Checks DataBlock by running its demo main with standard output captured and matching the printed
 * hex dump, then by cutting a buffer into chunks and counting each chunk's length.
 */
package koal.common.emengine.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.crypto.Cipher;

import org.junit.Test;

/**
 * DataBlock: its demo main and the chunking it prints.
 */
public class DataBlockTest {

	@Test
	public void mainPrintsTheBlocks() {
		// Keep the real stream so the finally block can put it back even if main throws; otherwise
		// later tests would print into this buffer.
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			DataBlock.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String text = buf.toString();
		// 3 bytes padded to one 16-byte block: 00 01 02 then thirteen 0D
		assertTrue(text, text.contains("00 01 02 0D 0D 0D 0D 0D 0D 0D 0D 0D 0D 0D 0D 0D"));
		assertTrue(text, text.contains("[Block3]"));
	}

	@Test
	public void lastChunkHoldsTheRest() {
		// 2049 bytes in chunks of 1024 give 1024, 1024 and then the single leftover byte, after
		// which nextBlock returns null.
		DataBlock blocks = new DataBlock(Cipher.ENCRYPT_MODE, new byte[2049], 1024, 16, false);
		assertEquals(1024, blocks.nextBlock().length);
		assertEquals(1024, blocks.nextBlock().length);
		assertEquals(1, blocks.nextBlock().length);
		assertNull(blocks.nextBlock());
		// With the last flag true, 17 bytes are padded up to the next multiple of 16, which is 32.
		assertEquals(32, new DataBlock(Cipher.ENCRYPT_MODE, new byte[17], 1024, 16, true).nextBlock().length);
	}
}
