/*
 * Checks PEMUtil's conversions between PEM text and bare Base64. Tags are stripped from an OpenSSL
 * certificate, and Base64 is wrapped into certificate and CRL PEM with 64-character lines. Text
 * without tags is left alone by trimPEMTag but yields an empty string from pemStringToB64String.
 */
package kl.security.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.junit.Test;

import kl.security.pki.TestFiles;

public class PEMUtilTest {

	@Test
	public void certificatePemIsWrappedAndUnwrapped() throws Exception {
		String opensslPem = new String(TestFiles.bytes("ca.pem"), "US-ASCII");
		byte[] der = TestFiles.pem("ca.pem");
		String b64 = new String(Base64.encode(der), "US-ASCII");

		assertTrue(PEMUtil.isPEMFormat(opensslPem));
		assertEquals(b64, PEMUtil.trimPEMTag(opensslPem));
		assertEquals(b64, PEMUtil.pemStringToB64String(opensslPem));

		String pem = PEMUtil.b64StringToX509CertPEM(b64);
		String[] lines = pem.split("\n");
		assertEquals("-----BEGIN CERTIFICATE-----", lines[0]);
		assertEquals("-----END CERTIFICATE-----", lines[lines.length - 1]);
		// Body lines before the last must be 64 characters; the last may be shorter.
		for (int i = 1; i < lines.length - 2; i++) {
			assertEquals(64, lines[i].length());
		}
		assertTrue(lines[lines.length - 2].length() <= 64);
		assertEquals(b64, PEMUtil.pemStringToB64String(pem));
		X509Certificate jdk = (X509Certificate) CertificateFactory.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(pem.getBytes("US-ASCII")));
		assertEquals(TestFiles.jdkCertificate(der), jdk);
	}

	@Test
	public void bodyOfWholeLinesAndTextWithoutTags() {
		// 128 'A's make exactly two full lines, and substring(64) equals either half because every
		// character is the same.
		String b64 = new String(new char[128]).replace('\0', 'A');
		assertEquals("-----BEGIN X509 CRL-----\n" + b64.substring(64) + "\n" + b64.substring(64)
				+ "\n-----END X509 CRL-----\n", PEMUtil.b64StringToCrlPEM(b64));

		assertFalse(PEMUtil.isPEMFormat(b64));
		assertEquals(b64, PEMUtil.trimPEMTag(b64));
		assertEquals("", PEMUtil.pemStringToB64String(b64));
	}
}
