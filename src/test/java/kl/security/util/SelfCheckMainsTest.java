/*
 * Runs the main methods of several kl.security classes, captures what they print, and checks a
 * marker or a printed value. The Base64 SignedData printed by CreateP7S is parsed and verified
 * with P7SGeneratorTest.verify. DebugLogInFile's main runs with java.ext.dirs pointed at a
 * temporary folder, and the log file it writes there is read back.
 */
package kl.security.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.bouncycastle.cms.CMSSignedData;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import kl.security.KoalSecurityException;
import kl.security.asn1.AbstractAsnObject;
import kl.security.pki.x509.AttributeCertificate;
import kl.security.pki.x509.Certificate;

/**
 * Runs the self-check mains of kl.security and checks what they print or write.
 */
public class SelfCheckMainsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Like Runnable but allowed to throw, so each main can be passed as a lambda.
	 */
	interface Main {
		void run() throws Exception;
	}

	/** Runs a main and returns what it printed to standard output and standard error. */
	static String stdout(Main main) throws Exception {
		PrintStream savedOut = System.out;
		PrintStream savedErr = System.err;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Autoflush and a fixed UTF-8 charset, so the buffer decodes back with the same charset.
		PrintStream capture = new PrintStream(out, true, "UTF-8");
		System.setOut(capture);
		// Both streams feed one buffer, so output from each keeps the order in which it was
		// written.
		System.setErr(capture);
		try {
			main.run();
		} finally {
			// The streams are restored in finally, so a failing main does not leave output
			// redirected for later tests.
			System.setOut(savedOut);
			System.setErr(savedErr);
			// AttributeCertificate.main turns the global ASN.1 trace on
			AbstractAsnObject.setTraceEnable(false);
		}
		return out.toString("UTF-8");
	}

	@Test
	public void certificateMainReadsItsCertificateKey() throws Exception {
		assertTrue(stdout(() -> Certificate.main(new String[0])).contains("Get Key success"));
	}

	@Test
	public void attributeCertificateMainRunsToTheEnd() throws Exception {
		assertTrue(stdout(() -> AttributeCertificate.main(new String[0])).trim().endsWith("Everything is ok"));
	}

	@Test
	public void createP7SMainPrintsAVerifyingSignedData() throws Exception {
		// The output is split on whitespace, and its last token is taken as the Base64 SignedData.
		String[] lines = stdout(() -> CreateP7S.main(new String[0])).trim().split("\\s+");
		CMSSignedData signed = new CMSSignedData(Base64.decode(lines[lines.length - 1].getBytes("US-ASCII")));
		assertArrayEquals("12345678".getBytes(), (byte[]) signed.getSignedContent().getContent());
		assertTrue(P7SGeneratorTest.verify(signed));
	}

	@Test
	public void securityExceptionMainChainsMessages() throws Exception {
		// Carriage returns are stripped so the comparison holds where lines end in CRLF.
		assertEquals("ok!\nddmmff:exceptionError Code is :-345",
				stdout(() -> KoalSecurityException.main(new String[0])).trim().replace("\r", ""));
	}

	@Test
	public void debugLogInFileMainLogsThePropertiesInTheExtLogFolder() throws Exception {
		File ext = tmp.newFolder("ext");
		// ext/log must exist before the run; the log file is read from there afterwards.
		new File(ext, "log").mkdir();
		// read once, when DebugLogInFile is first loaded
		System.setProperty("java.ext.dirs", ext.getPath());
		try {
			DebugLogInFile.main(new String[0]);
		} finally {
			// Clearing the property keeps the temporary path out of later tests.
			System.clearProperty("java.ext.dirs");
		}
		String log = new String(Files.readAllBytes(new File(ext, "log/" + DebugLogInFile.LOGFILENAME).toPath()), "UTF-8");
		assertTrue(log.contains("java.ext.dirs:" + ext.getPath()));
	}
}
