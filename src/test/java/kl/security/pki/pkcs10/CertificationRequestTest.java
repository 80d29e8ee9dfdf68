/*
 * Decodes a PKCS#10 request with the project's CertificationRequest and checks its subject common
 * name, signature algorithm and first attribute. Its public key must equal the key of the
 * certificate in ee.pem, and the JDK must verify its signature. The whole request must re-encode
 * to the same bytes. A second test requires a certificate to be refused with a DecodeException.
 */
package kl.security.pki.pkcs10;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.security.Signature;

import org.junit.Test;

import kl.security.asn1.DecodeException;
import kl.security.pki.TestFiles;
import kl.security.pki.pkcs9.AttributeTypeAndValue;

public class CertificationRequestTest {

	@Test
	public void opensslRequestDecodesAndReencodesToTheSameBytes() throws Exception {
		byte[] der = TestFiles.pem("ee.csr");
		CertificationRequest req = new CertificationRequest();
		req.decode(der);

		assertEquals("Test User", req.getSubjectCommonName());
		assertEquals("1.2.840.113549.1.1.11", req.getSignatureAlgorithm().getAlgorithm().toString());
		assertEquals(kl.security.pki.pkcs9.Identifiers.extensionRequest,
				((AttributeTypeAndValue) req.getAttributes().getComponent(0)).getAttributeType());
		// the request was made with the key of ee.pem, and its signature covers the re-encoded info
		byte[] certKey = TestFiles.jdkCertificate(TestFiles.pem("ee.pem")).getPublicKey().getEncoded();
		assertArrayEquals(certKey, req.getSubjectPublicKeyInfo().encode());
		Signature verifier = Signature.getInstance("SHA256withRSA");
		verifier.initVerify(req.getSubjectPublicKeyInfo().getPublicKey());
		// The signature is checked over the info as this code encodes it, so a change to how
		// CertificationRequestInfo re-encodes fails here even if the outer encoding matched.
		verifier.update(req.getCertificationRequestInfo().encode());
		assertTrue(verifier.verify((byte[]) req.getSignature().getValue()));
		assertArrayEquals(der, req.encode());
	}

	@Test
	public void certificateIsNotARequest() throws Exception {
		try {
			new CertificationRequest().decode(TestFiles.pem("ee.pem"));
			fail("a certificate decoded as a PKCS#10 request");
		} catch (DecodeException expected) {
		}
	}
}
