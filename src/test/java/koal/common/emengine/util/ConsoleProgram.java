package koal.common.emengine.util;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

/**
 * A console program started in a JVM of its own on the test class path, its prompts answered one
 * line at a time, or its input sent at once.
 */
public class ConsoleProgram {

	private final Process process;
	private final StringBuffer output = new StringBuffer();
	private int pos = 0;

	/** Starts java with the test class path and library path, then the given JVM options, class and arguments. */
	public ConsoleProgram(String... args) throws Exception {
		ProcessBuilder pb = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Djava.library.path=" + System.getProperty("java.library.path"), "-cp",
				System.getProperty("java.class.path"));
		for (String a : args) {
			pb.command().add(a);
		}
		pb.redirectErrorStream(true);
		process = pb.start();
		final InputStream out = process.getInputStream();
		Thread reader = new Thread() {
			public void run() {
				byte[] buf = new byte[4096];
				try {
					// Kept to its first megabyte, should a program loop printing.
					for (int n; (n = out.read(buf)) > 0;) {
						if (output.length() < 1 << 20)
							output.append(new String(buf, 0, n));
					}
				} catch (Exception e) {
				}
			}
		};
		reader.start();
	}

	/** Waits up to a minute for the text to appear after the last one expected. */
	public void expect(String text) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (System.currentTimeMillis() < end) {
			int i = output.indexOf(text, pos);
			if (i >= 0) {
				pos = i + text.length();
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("no '" + text + "' in:\n" + output);
	}

	public void answer(String prompt, String line) throws Exception {
		expect(prompt);
		OutputStream in = process.getOutputStream();
		in.write((line + "\n").getBytes());
		in.flush();
	}

	/** Sends the text at once and ends the program's input. */
	public void inputAll(String text) throws Exception {
		OutputStream in = process.getOutputStream();
		in.write(text.getBytes());
		in.close();
	}

	/** The rest of the line after the last text expected. */
	public String restOfLine() throws Exception {
		int start = pos;
		expect("\n");
		return output.substring(start, pos).trim();
	}

	/** Waits up to 30 seconds for the program to end; its exit value, or -1 if it still runs. */
	public int exitValue() throws Exception {
		return process.waitFor(30, TimeUnit.SECONDS) ? process.exitValue() : -1;
	}

	public void destroy() {
		process.destroy();
	}
}
