/*
 * Runs two main methods with System.out captured. The packet comparison in Test must print a
 * length line first and true last. SWLogger's demo must print to the console and write an error
 * line into a swlog folder made beside the JarUtil jar or class folder.
 */
package com.quatetix.test;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import com.quatetix.grUtil.JarUtil;
import com.quatetix.log.SWLogger;

public class QuatetixMainsTest {

	/**
	 * Swaps in an autoflushing buffer and restores the old stream in finally, so a main that
	 * throws does not leave later output captured.
	 */
	private static String run(Runnable main) {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			main.run();
		} finally {
			System.setOut(old);
		}
		return out.toString();
	}

	@org.junit.Test
	public void testMainComparesTheTwoPackets() {
		String out = run(() -> Test.main(new String[0]));
		assertTrue(out, out.startsWith("Length[ 256 ]") && out.trim().endsWith("true"));
	}

	/** The logger writes into the swlog folder beside its jar (or class folder) when that exists. */
	@org.junit.Test
	public void loggerMainWritesIntoTheSwlogFolder() throws Exception {
		File dir = new File(new JarUtil(JarUtil.class).getJarPath(), "swlog");
		// mkdir must succeed, so the folder must not exist beforehand; the finally block deletes
		// its files and then the folder.
		assertTrue(dir.mkdir());
		try {
			String out = run(() -> SWLogger.main(new String[0]));
			assertTrue(out, out.contains("[INFO]") && out.trim().endsWith("DEBUG"));
			String log = new String(Files.readAllBytes(new File(dir, SWLogger.getFileName()).toPath()));
			assertTrue(log, log.contains("[ERROR] ") && log.contains("This is error message"));
		} finally {
			for (File f : dir.listFiles()) {
				f.delete();
			}
			dir.delete();
		}
	}
}
