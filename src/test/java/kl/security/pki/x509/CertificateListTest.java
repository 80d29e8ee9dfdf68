/*
 * Tests the project's CRL classes against the JDK's X509CRL on one CRL fixture. Each field decoded
 * by kl.security.pki.x509.crl.CertificateList must match what the JDK reads, including every
 * revoked entry and its reason-code extension. The CRL must also re-encode to the same bytes. The
 * same bytes also go through the CertificateList class of this package. Two more tests make the
 * decoder refuse a certificate and a CRL whose TBSCertList lacks the issuer.
 */
package kl.security.pki.x509;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509CRLEntry;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERSequence;
import org.junit.Test;

import kl.security.asn1.DecodeException;
import kl.security.asn1.SequenceOf;
import kl.security.pki.TestFiles;
import kl.security.pki.x509.crl.RevokedCertificate;
import kl.security.pki.x509.crl.TBSCertList;

public class CertificateListTest {

	@Test
	public void opensslCrlDecodesToItsFieldsAndReencodesToTheSameBytes() throws Exception {
		byte[] der = TestFiles.pem("ca.crl");
		X509CRL jdk = (X509CRL) CertificateFactory.getInstance("X.509")
				.generateCRL(new ByteArrayInputStream(der));

		kl.security.pki.x509.crl.CertificateList crl = new kl.security.pki.x509.crl.CertificateList();
		crl.decode(der);
		TBSCertList tbs = crl.getTbsCertList();
		// Version INTEGER 1 in the encoding marks a v2 CRL.
		assertEquals(BigInteger.ONE, tbs.getVersion().getValue());
		assertEquals("Test CA", tbs.getIssuer().getRDNValue("CN"));
		assertEquals(jdk.getThisUpdate(), tbs.getThisUpdate().getValue());
		assertEquals(jdk.getNextUpdate(), tbs.getNextUpdate().getValue());
		assertEquals("1.2.840.113549.1.1.11", crl.getSignatureAlgorithm().getAlgorithm().toString());

		SequenceOf revoked = tbs.getRevokedCertificates();
		assertEquals(jdk.getRevokedCertificates().size(), revoked.getComponentCount());
		for (int i = 0; i < revoked.getComponentCount(); i++) {
			RevokedCertificate entry = (RevokedCertificate) revoked.getComponent(i);
			BigInteger serial = (BigInteger) entry.getUserCertificate().getValue();
			// Entries are looked up by serial number, so the project's entry order need not match
			// the order the JDK keeps.
			X509CRLEntry jdkEntry = jdk.getRevokedCertificate(serial);
			assertEquals(jdkEntry.getRevocationDate(), entry.getRevocationDate().getValue());
			Extension reason = (Extension) entry.getCrlEntryExtensions().getComponent(0);
			assertEquals(Identifiers.id_ce_cRLReason, reason.getExtnID());
			// getExtensionValue returns the value as a DER OCTET STRING around the inner bytes, so
			// extnValue is compared in encoded form, tag and length included.
			assertArrayEquals(jdkEntry.getExtensionValue("2.5.29.21"), reason.getExtnValue().encode());
		}
		assertArrayEquals(der, crl.encode());

		// Unqualified CertificateList resolves to the class in this package, a second
		// implementation decoding the same CRL; the fixture holds two revoked entries.
		CertificateList other = new CertificateList();
		other.decode(der);
		assertEquals(2, other.getTbsCertList().getRevokedCertificates().getComponentCount());
		assertArrayEquals(der, other.encode());
	}

	@Test
	public void certificateIsNotACrl() throws Exception {
		try {
			new kl.security.pki.x509.crl.CertificateList().decode(TestFiles.pem("ee.pem"));
			fail("a certificate decoded as a CRL");
		} catch (DecodeException expected) {
		}
	}

	@Test
	public void crlWithoutIssuerIsRefused() throws Exception {
		ASN1Sequence crl = ASN1Sequence.getInstance(TestFiles.pem("ca.crl"));
		ASN1Sequence tbs = ASN1Sequence.getInstance(crl.getObjectAt(0));
		ASN1EncodableVector fields = new ASN1EncodableVector();
		for (int i = 0; i < tbs.size(); i++) {
			// Index 2 relies on the version being at 0 and the signature algorithm at 1, as in a
			// v2 TBSCertList.
			if (i != 2) fields.add(tbs.getObjectAt(i));        // drop the issuer Name
		}
		// The outer signature algorithm and signature value are kept, so only the missing issuer
		// can cause the refusal.
		byte[] noIssuer = new DERSequence(new ASN1Encodable[] {
				new DERSequence(fields), crl.getObjectAt(1), crl.getObjectAt(2) }).getEncoded();
		try {
			new kl.security.pki.x509.crl.CertificateList().decode(noIssuer);
			fail("CRL without issuer decoded");
		} catch (DecodeException expected) {
			assertTrue(expected.getMessage(), expected.getMessage().startsWith("missing non-optional component issuer"));
		}
	}
}
