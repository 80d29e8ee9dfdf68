/*
 * Loads test resources relative to this class's package and returns them as raw bytes, DER from
 * PEM, a file path or a JDK X509Certificate.
 */
package kl.security.pki;

import java.io.File;
import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.io.ByteArrayInputStream;

import kl.security.util.Base64;

/**
 * Reads the OpenSSL-made test inputs under src/test/resources/kl/security/pki (see README.txt
 * there).
 */
public class TestFiles {

	public static byte[] bytes(String name) throws Exception {
		// A name without a leading slash resolves against this class's package.
		InputStream in = TestFiles.class.getResourceAsStream(name);
		try {
			return in.readAllBytes();
		} finally {
			// The finally block closes the stream even when reading fails.
			in.close();
		}
	}

	/** DER of the first PEM block of the resource. */
	public static byte[] pem(String name) throws Exception {
		String text = new String(bytes(name), "US-ASCII");
		// Removes every BEGIN/END armour line and all whitespace, leaving only base64 text.
		text = text.replaceAll("-----[A-Z0-9 ]+-----", "").replaceAll("\\s", "");
		return Base64.decode(text.getBytes("US-ASCII"));
	}

	public static String path(String name) throws Exception {
		// Going through a URI yields a platform file path; File accepts only file: URIs, so the
		// resource must lie in a directory.
		return new File(TestFiles.class.getResource(name).toURI()).getPath();
	}

	public static X509Certificate jdkCertificate(byte[] der) throws Exception {
		// Parsed by the JDK's X.509 factory, which is independent of this library.
		return (X509Certificate) CertificateFactory.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(der));
	}
}
