/*
 * Checks the project's X.509 Certificate decoder field by field against the JDK's parse of the
 * same end-entity certificate, and requires an exact re-encoding. It also checks that a CRL is
 * refused. Bouncy Castle builds two UserNotice encodings, one with and one without the optional
 * NoticeReference, and both must decode and re-encode.
 */
package kl.security.pki.x509;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.junit.Test;

import kl.security.asn1.DecodeException;
import kl.security.pki.TestFiles;

public class CertificateTest {

	@Test
	public void opensslCertificateDecodesToItsFieldsAndReencodesToTheSameBytes() throws Exception {
		byte[] der = TestFiles.pem("ee.pem");
		X509Certificate jdk = TestFiles.jdkCertificate(der);

		Certificate cert = new Certificate();
		cert.decode(der);

		assertEquals("v3", cert.getVersion().toString());
		assertEquals(jdk.getSerialNumber(), cert.getSerialNumber().getValue());
		assertEquals("Test User", cert.getSubjectCommonName());
		assertEquals("Test CA", cert.getIssuerCommonName());
		assertEquals("user@example.com", cert.getSubjectEmailAddress());
		assertEquals(jdk.getNotBefore(), cert.getValidFromValue());
		assertEquals(jdk.getNotAfter(), cert.getValidToValue());
		assertEquals(jdk.getPublicKey(), cert.getPublicKey());
		// The fixture carries seven extensions; adding or removing one in it changes this count.
		assertEquals(7, cert.getExtensions().getComponentCount());
		// getExtension's result must encode to the same DER OCTET STRING that the JDK's
		// getExtensionValue returns.
		assertArrayEquals(jdk.getExtensionValue("2.5.29.14"),
				cert.getExtension(Identifiers.id_ce_subjectKeyIdentifier).encode());
		assertArrayEquals(der, cert.encode());
	}

	@Test
	public void crlIsNotACertificate() throws Exception {
		try {
			new Certificate().decode(TestFiles.pem("ca.crl"));
			fail("a CRL decoded as a certificate");
		} catch (DecodeException expected) {
		}
	}

	/** A user notice holds an optional notice reference, then an optional explicit text. */
	@Test
	public void userNoticeDecodesWithAndWithoutAReference() throws Exception {
		ASN1EncodableVector numbers = new ASN1EncodableVector();
		numbers.add(new ASN1Integer(1));
		org.bouncycastle.asn1.x509.NoticeReference ref = new org.bouncycastle.asn1.x509.NoticeReference("Org", numbers);
		// A null reference makes Bouncy Castle leave the field out, so the first pass decodes a
		// notice holding only explicitText and the second one holds both fields.
		for (org.bouncycastle.asn1.x509.NoticeReference r : new org.bouncycastle.asn1.x509.NoticeReference[] { null, ref }) {
			byte[] der = new org.bouncycastle.asn1.x509.UserNotice(r, "notice text").getEncoded();
			UserNotice notice = new UserNotice();
			notice.decode(der);
			// explicitText is a DisplayText CHOICE, so getActual picks the chosen string type
			// before its value is read.
			assertEquals("notice text", notice.getExplicitText().getActual().getValue());
			assertArrayEquals(der, notice.encode());
		}
	}
}
