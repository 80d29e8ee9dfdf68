/*
 * Checks PKCS#7 SignedData made by P7SGenerator and by PKCS7Utils.signP7Detach using Bouncy
 * Castle's CMS classes. The certificate and key come from ee.p12. Attached and detached signatures
 * must verify against the certificate carried in the message, and a detached signature must not
 * verify over other data.
 */
package kl.security.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.security.PrivateKey;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.junit.Test;

import kl.security.pki.TestFiles;
import kl.security.pki.pkcs12.PFX;
import kl.security.pki.x509.Certificate;

public class P7SGeneratorTest {

	/** Verifies the only signer of the SignedData against the certificate the message carries. */
	static boolean verify(CMSSignedData signed) throws Exception {
		// Takes the first signer and the first certificate matching its identifier;
		// iterator().next() throws NoSuchElementException if either is absent.
		SignerInformation signer = signed.getSignerInfos().getSigners().iterator().next();
		X509CertificateHolder cert = (X509CertificateHolder) signed.getCertificates()
				.getMatches(signer.getSID()).iterator().next();
		return signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(cert));
	}

	@Test
	public void signedDataFromPkcs12KeyVerifies() throws Exception {
		PFX pfx = PKCS7Utils.getPFX(TestFiles.path("ee.p12"));
		Certificate cert = PKCS7Utils.getCertificate(pfx, "test1234".toCharArray());
		PrivateKey key = PKCS7Utils.getPrivateKey(pfx, "test1234".toCharArray());
		byte[] data = "signed by P7SGenerator".getBytes("UTF-8");

		// The second constructor argument decides whether the content is embedded: true keeps it
		// in the message, and false leaves it out, as the detached case shows.
		CMSSignedData attached = new CMSSignedData(new P7SGenerator(true, true).generatePkcs7(cert, key, data));
		assertTrue(verify(attached));
		assertArrayEquals(data, (byte[]) attached.getSignedContent().getContent());

		byte[] detached = new P7SGenerator(true, false).generatePkcs7(cert, key, data);
		// Detached data must be handed to CMSSignedData again before verifying.
		assertTrue(verify(new CMSSignedData(new CMSProcessableByteArray(data), detached)));
		boolean otherData;
		// A digest mismatch may come back as false or be thrown as a CMSException; both count as
		// not verified.
		try {
			otherData = verify(new CMSSignedData(new CMSProcessableByteArray("other".getBytes()), detached));
		} catch (org.bouncycastle.cms.CMSException digestMismatch) {
			otherData = false;
		}
		assertFalse(otherData);
	}

	@Test
	public void detachedSignatureOfPkcs7UtilsVerifies() throws Exception {
		byte[] data = "signed by PKCS7Utils".getBytes("UTF-8");
		byte[] signed = PKCS7Utils.signP7Detach(data, TestFiles.path("ee.p12"), "test1234");
		assertTrue(verify(new CMSSignedData(new CMSProcessableByteArray(data), signed)));
	}
}
