/*
 * Checks PKIUtils helpers against BouncyCastle. Extensions read from a PEM PKCS#10 request are
 * compared with BouncyCastle's view of the same file, then edited and re-encoded.
 * Signature-algorithm aliases are mapped to OIDs and back, and times are encoded by the 2050 rule.
 * Each test builds its own objects, so the tests share no state.
 */
package kl.security.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Date;

import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.junit.Test;

import kl.security.asn1.ObjectIdentifier;
import kl.security.pki.TestFiles;
import kl.security.pki.x509.Extensions;
import kl.security.pki.x509.Identifiers;
import kl.security.pki.x509.Time;

public class PKIUtilsTest {

	@Test
	public void extensionsOfAnOpensslRequestAreReadAndEdited() throws Exception {
		// The same ee.csr is read twice: as PEM text for PKIUtils, and through TestFiles.pem for
		// BouncyCastle, whose requested extensions give the reference values.
		String pem = new String(TestFiles.bytes("ee.csr"), "US-ASCII");
		org.bouncycastle.asn1.x509.Extensions bc = new PKCS10CertificationRequest(TestFiles.pem("ee.csr"))
				.getRequestedExtensions();

		Extensions exts = PKIUtils.ext_getExtsFromPKCS10Req(pem);
		assertEquals(2, exts.getComponentCount());
		byte[] san = bc.getExtension(Extension.subjectAlternativeName).getExtnValue().getOctets();
		assertArrayEquals(san, PKIUtils.ext_getExtValue(exts, "2.5.29.17"));
		assertArrayEquals(bc.getExtension(Extension.keyUsage).getExtnValue().getOctets(),
				PKIUtils.ext_getExtValue(exts, Identifiers.id_ce_keyUsage));
		assertNull(PKIUtils.ext_getExtValue(exts, "2.5.29.19"));

		// update keeps the place and the critical flag, add appends, remove drops
		byte[] newSan = { 0x30, 0x00 };
		// The SM3WithSM2 algorithm OID is used here as an extension ID. It is not present yet, so
		// the count grows from 2 to 3 and the new entry sits at index 2.
		PKIUtils.ext_addOrUpdateExtension(exts, PKIUtils.algo_getSigAlgoOidByAlias("SM3WithSM2"), new byte[] { 5, 0 }, true);
		PKIUtils.ext_addOrUpdateExtension(exts, exts.getExtension(0).getExtnID(), newSan);
		assertEquals(3, exts.getComponentCount());
		assertArrayEquals(newSan, exts.getExtension(0).getExtnValueValue());
		assertEquals(Boolean.TRUE, exts.getExtension(2).getCriticalValue());
		// Removing the SAN at index 0 shifts the other entries down, so two remain and the SAN
		// lookup gives null.
		PKIUtils.ext_removeExtension(exts, exts.getExtension(0).getExtnID());
		assertEquals(2, exts.getComponentCount());
		assertNull(PKIUtils.ext_getExtValue(exts, "2.5.29.17"));

		// Re-parsing encode() with BouncyCastle shows that the edits, including the critical flag,
		// survive DER encoding.
		org.bouncycastle.asn1.x509.Extensions reread = org.bouncycastle.asn1.x509.Extensions.getInstance(exts.encode());
		assertEquals(2, reread.getExtensionOIDs().length);
		assertTrue(reread.getExtension(new org.bouncycastle.asn1.ASN1ObjectIdentifier("1.2.156.10197.1.501")).isCritical());

		// asn_removeComponent removes by position, so only the appended entry is left.
		PKIUtils.asn_removeComponent(exts, 0);
		assertEquals(1, exts.getComponentCount());
		assertEquals("1.2.156.10197.1.501", exts.getExtension(0).getExtnID().toString());
	}

	@Test
	public void unreadableRequestIsReported() {
		try {
			// The PEM armour is well formed, but its body is not a readable request.
			PKIUtils.ext_getExtsFromPKCS10Req("-----BEGIN CERTIFICATE REQUEST-----\nMAMCAQA=\n-----END CERTIFICATE REQUEST-----\n");
			fail("a broken request was read");
		} catch (Exception expected) {
			assertTrue(expected.getMessage().startsWith("PKCS10 request cannot be resolved"));
		}
	}

	@Test
	public void signatureAlgorithmAliases() {
		// A lower-case alias is accepted, and the reverse lookup returns the canonical spelling.
		// Names or OIDs outside the table give null.
		ObjectIdentifier oid = PKIUtils.algo_getSigAlgoOidByAlias("rsawithsha256");
		assertEquals("1.2.840.113549.1.1.11", oid.toString());
		assertEquals("SHA256WithRSA", PKIUtils.algo_getSigAlgoAliasByOid(oid));
		assertEquals("SHA1WithECDSA", PKIUtils.algo_getSigAlgoAliasByOid("1.2.840.10045.4.1"));
		assertNull(PKIUtils.algo_getSigAlgoOidByAlias("SHA512WithRSA"));
		assertNull(PKIUtils.algo_getSigAlgoAliasByOid("1.2.3"));
	}

	@Test
	public void datesAfter2050AreGeneralizedTime() throws Exception {
		// The dates lie one second either side of YEAR_2050. The first encoded byte is the ASN.1
		// tag: 0x17 for UTCTime and 0x18 for GeneralizedTime.
		Date before = new Date(PKIUtils.YEAR_2050.getTime() - 1000);
		Date after = new Date(PKIUtils.YEAR_2050.getTime() + 1000);

		Time time = new Time();
		PKIUtils.asn_setTimeWith2050YearCheck(time, before);
		assertEquals(0x17, time.encode()[0]);
		// Reusing the same Time object shows that a later call replaces the earlier choice.
		PKIUtils.asn_setTimeWith2050YearCheck(time, after);
		assertEquals(0x18, time.encode()[0]);

		// The CRMF Time overload follows the same rule.
		kl.security.pki.crmf.Time crmf = new kl.security.pki.crmf.Time();
		PKIUtils.asn_setTimeWith2050YearCheck(crmf, after);
		assertEquals(0x18, crmf.encode()[0]);
	}
}
