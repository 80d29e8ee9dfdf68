/*
 * Exercises a set of small helpers through their public entry points and pins down their edge
 * cases: command-line parsing and typed option lookups, string splitting and replacing, number and
 * boolean parsing, byte filling, where a stack-trace flow starts, the Chinese-charset check, and
 * the exact console output of KoalRuntimeException.main.
 */
package com.zentafen.common.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zentafen.KoalRuntimeException;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class UtilitiesTest {

	@Test
	public void cmdLineParser() {
		CmdLineParser p = new CmdLineParser();
		// The expected 3 matches the three dash-prefixed options -v, -n and -name; the trailing
		// stray token does not raise it.
		assertEquals(3, p.parse(new String[] { "-v", "-n", "5", "-name", "x", "stray" }));
		assertTrue(p.getArgueBoolValue("v"));
		assertEquals(5, p.getArgueIntValue("n"));
		assertEquals("x", p.getArgueStringValue("name"));
		// With a default given, an absent option returns the default rather than failing, while a
		// boolean lookup of an absent option gives false.
		assertEquals(7, p.getArgueIntValue("missing", 7));
		assertFalse(p.getArgueBoolValue("missing"));
		try {
			// -v was given without a number, so the integer lookup cannot parse it and raises
			// NumberFormatException.
			p.getArgueIntValue("v");
			fail();
		} catch (NumberFormatException e) {
		}
		// With "--" as the option prefix, only --out counts as an option, so the result is 1.
		assertEquals(1, new CmdLineParser("--").parse(new String[] { "--out", "-x" }));
	}

	@Test
	public void miscUtil() {
		// Inner empty fields are kept, but the trailing one after the last comma is dropped,
		// giving three elements.
		assertArrayEquals(new String[] { "a", "", "b" }, MiscUtil.split("a,,b,", ","));
		assertEquals("./tmp/", MiscUtil.replace(".\\tmp\\", "\\", "/"));
		// The attribute name matches regardless of case, and the values come back in the order
		// they appear, skipping OU.
		assertArrayEquals(new String[] { "a", "c" }, MiscUtil.getRDN("CN=a, OU=b, CN=c", "cn"));
		assertEquals(31, MiscUtil.parseInt("0x1F"));
		// Text that cannot be parsed yields 0 instead of an exception.
		assertEquals(0, MiscUtil.parseInt("zz"));
		assertTrue(MiscUtil.parseBoolean("on", false));
		assertTrue(MiscUtil.parseBoolean(null, true));
		// The default only applies to null, so an unrecognised word still gives false.
		assertFalse(MiscUtil.parseBoolean("maybe", true));
		try {
			// An argument that is not a string is rejected with IllegalArgumentException.
			MiscUtil.parseBoolean(Integer.valueOf(1), false);
			fail();
		} catch (IllegalArgumentException e) {
		}
		byte[] data = new byte[4];
		// Only indices 1 and 2 are set to 7, leaving both ends at 0.
		MiscUtil.memcSet(data, (byte) 7, 1, 2);
		assertArrayEquals(new byte[] { 0, 7, 7, 0 }, data);
	}

	/**
	 * The exception is created inside this method, so its top stack frame is thrown(...), which is
	 * the text the flow check below looks for.
	 */
	private static Exception thrown(String message) {
		return new IllegalStateException(message);
	}

	/** The flow starts at the frame where the exception was made, whatever its message holds. */
	@Test
	public void exceptionFlowStartsAtTheThrowSite() {
		for (String message : new String[] { "plain message", "message (with parenthesis)" }) {
			String flow = ExceptionHelper.getExceptionFlow(thrown(message), 2);
			assertTrue(flow, flow.contains("-> thrown(UtilitiesTest.java:"));
		}
	}

	/** Whether a string is Chinese does not depend on the platform's charset. */
	@Test
	public void chineseTextIsChineseOnEveryPlatform() {
		assertTrue(LocaleCharset.isChineseCharset("中文"));
		assertFalse(LocaleCharset.isChineseCharset("한국어"));
	}

	@Test
	public void koalRuntimeExceptionMain() {
		// System.out is swapped for a buffer and restored in finally, so a failing main call
		// cannot leave later tests writing into the buffer.
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			KoalRuntimeException.main(new String[0]);
		} finally {
			System.setOut(old);
		}
		// The comparison is exact and uses the platform line separator, so any extra or reordered
		// output fails it.
		assertEquals("ok!" + System.lineSeparator() + "outer:exception" + System.lineSeparator(), out.toString());
	}
}
