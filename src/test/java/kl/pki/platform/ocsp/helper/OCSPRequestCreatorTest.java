/*
 * Checks that OCSPRequestCreator builds the same DER as BouncyCastle's OCSPReqBuilder, starting
 * from a certificate (Base64, JDK or project type) or from hashes and a serial. It also checks
 * that the project's OCSPRequest decodes a request BouncyCastle built with a requestor name and an
 * extension. Every expected request holds one CertID made with SHA-1 against TestCerts.ca.
 */
package kl.pki.platform.ocsp.helper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.math.BigInteger;
import java.security.cert.CertificateException;
import java.util.Base64;

import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.ocsp.OCSPObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.cert.ocsp.OCSPReqBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.junit.Test;

import kl.pki.platform.TestCerts;
import kl.pki.platform.ocsp.asn.CertID;
import kl.pki.platform.ocsp.asn.OCSPRequest;
import kl.pki.platform.ocsp.asn.Request;

public class OCSPRequestCreatorTest {

	/**
	 * Reference CertID: the SHA-1 hashes of the CA's name and key, together with the given serial.
	 */
	private static CertificateID bcCertId(BigInteger serial) throws Exception {
		return new CertificateID(new JcaDigestCalculatorProviderBuilder().build().get(CertificateID.HASH_SHA1),
				new JcaX509CertificateHolder(TestCerts.ca), serial);
	}

	/**
	 * Reads the first Request in the list, which holds the CertID.
	 */
	private static CertID firstCertId(OCSPRequest req) {
		return ((Request) req.getTbsRequest().getRequestList().getComponent(0)).getReqCert();
	}

	@Test
	public void requestFromCertificateIsTheStandardOne() throws Exception {
		// nameHash over the issuer DN and keyHash from the AKI equal the issuer's key hash here
		byte[] expected = new OCSPReqBuilder().addRequest(bcCertId(TestCerts.EE_SERIAL)).build().getEncoded();
		// The MIME encoder breaks the Base64 into lines, so the String overload must accept line
		// breaks.
		String b64 = Base64.getMimeEncoder().encodeToString(TestCerts.ee.getEncoded());
		assertArrayEquals(expected, OCSPRequestCreator.constructOCSPRequest(b64).encode());
		assertArrayEquals(expected, OCSPRequestCreator.constructOCSPRequest(
				(java.security.cert.Certificate) TestCerts.ee).encode());
	}

	@Test
	public void requestFromHashesAndSerialIsTheStandardOne() throws Exception {
		CertificateID id = bcCertId(BigInteger.valueOf(0x80));
		// The hashes come from BouncyCastle's CertificateID, so only the serial and the assembly
		// are under test. With 0x80 the top bit is set, so the DER INTEGER needs a leading zero
		// byte, and the byte comparison covers that as well.
		OCSPRequest req = OCSPRequestCreator.constructOCSPRequest(id.getIssuerNameHash(), id.getIssuerKeyHash(),
				BigInteger.valueOf(0x80));
		assertArrayEquals(new OCSPReqBuilder().addRequest(id).build().getEncoded(), req.encode());
	}

	@Test
	public void requestWithNameAndExtensionsDecodes() throws Exception {
		OCSPReqBuilder b = new OCSPReqBuilder().addRequest(bcCertId(TestCerts.EE_SERIAL));
		b.setRequestorName(new GeneralName(new X500Name("CN=requestor")));
		b.setRequestExtensions(new Extensions(new Extension(OCSPObjectIdentifiers.id_pkix_ocsp_nonce, false,
				new DEROctetString(new byte[] { 1, 2, 3 }))));
		OCSPRequest req = new OCSPRequest();
		req.decode(b.build().getEncoded());
		assertEquals(TestCerts.EE_SERIAL, firstCertId(req).getSerialNumber().getValue());
		// The decoded request carries exactly one extension, the nonce.
		assertEquals(1, req.getTbsRequest().getRequestExtensions().getComponentCount());
		// The decoded CHOICE must have selected its directoryName alternative.
		assertEquals(req.getTbsRequest().getRequestorName().getDirectoryName(), req.getTbsRequest().getRequestorName().getActual());
	}

	@Test
	public void certificateWithoutAkiGetsZeroKeyHash() throws Exception {
		OCSPRequest req = OCSPRequestCreator.constructOCSPRequest(TestCerts.kl(TestCerts.eeNoAki));
		// Without an AKI, the key hash is 20 zero bytes, the SHA-1 length.
		assertArrayEquals(new byte[20], (byte[]) firstCertId(req).getIssuerKeyHash().getValue());
		assertEquals(BigInteger.valueOf(5), firstCertId(req).getSerialNumber().getValue());
	}

	@Test
	public void undecodableCertificateIsRefused() {
		try {
			// These bytes cannot form a certificate, and the byte[] overload must report that as
			// CertificateException; any other exception type fails the test.
			OCSPRequestCreator.constructOCSPRequest(new byte[] { 0x30, 0x03, 0x02, 0x01 });
			fail("decoded a broken certificate");
		} catch (CertificateException expected) {
		}
	}
}
