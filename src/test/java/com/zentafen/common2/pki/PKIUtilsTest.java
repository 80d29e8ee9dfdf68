/*
 * Covers PKIUtils helpers for X.509 extensions, PKCS#10 requests, signature algorithm names and
 * ASN.1 time choices. Extension tests build an Extensions object and re-parse its encoding with
 * BouncyCastle to check criticality and values. Request tests build CSRs with BouncyCastle, with
 * and without an extension request, and read the extensions back. The time test checks where the
 * switch from UTCTime to GeneralizedTime falls.
 */
package com.zentafen.common2.pki;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zentafen.common.util.Base64;
import com.zentafen.common2.util.PEMFormatter;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import kl.security.asn1.ObjectIdentifier;
import kl.security.pki.x509.Extensions;
import kl.security.pki.x509.Time;

import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.ExtensionsGenerator;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequestBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;
import org.junit.Test;

public class PKIUtilsTest {

	/**
	 * Wraps a dotted OID string in the library's ObjectIdentifier, as the extension helpers take
	 * it in that form.
	 */
	static ObjectIdentifier oid(String s) {
		ObjectIdentifier o = new ObjectIdentifier("oid");
		o.setValue(s);
		return o;
	}

	@Test
	public void extensionsAddUpdateRemove() throws Exception {
		Extensions exts = new Extensions();
		// Raw encoded extension values; the test only checks that they come back byte for byte.
		byte[] ku = { 0x03, 0x02, 0x05, (byte) 0xA0 };
		byte[] bc = { 0x30, 0x00 };
		PKIUtils.ext_addOrUpdateExtension(exts, oid("2.5.29.15"), ku, true);
		// The overload without a critical flag adds a non-critical extension, as asserted further
		// down.
		PKIUtils.ext_addOrUpdateExtension(exts, oid("2.5.29.19"), bc);
		assertArrayEquals(ku, PKIUtils.ext_getExtValue(exts, "2.5.29.15"));

		byte[] ku2 = { 0x03, 0x02, 0x07, (byte) 0x80 };
		// Updating an existing OID replaces its value but keeps its criticality: the false passed
		// here does not clear the earlier true, and the count stays at 2.
		PKIUtils.ext_addOrUpdateExtension(exts, oid("2.5.29.15"), ku2, false);
		// The encoding is re-parsed with BouncyCastle so criticality and values are checked apart
		// from PKIUtils.
		org.bouncycastle.asn1.x509.Extensions parsed = org.bouncycastle.asn1.x509.Extensions.getInstance(exts.encode());
		assertEquals(2, parsed.getExtensionOIDs().length);
		assertTrue(parsed.getExtension(Extension.keyUsage).isCritical());
		assertArrayEquals(ku2, parsed.getExtension(Extension.keyUsage).getExtnValue().getOctets());
		assertFalse(parsed.getExtension(Extension.basicConstraints).isCritical());

		PKIUtils.ext_removeExtension(exts, oid("2.5.29.15"));
		assertEquals(1, exts.getComponentCount());
		// A removed extension looks up as null, and lookup works with either an ObjectIdentifier
		// or a dotted string.
		assertNull(PKIUtils.ext_getExtValue(exts, oid("2.5.29.15")));
		assertArrayEquals(bc, PKIUtils.ext_getExtValue(exts, "2.5.29.19"));
	}

	@Test
	public void extensionsFromPkcs10() throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(1024);
		KeyPair kp = g.generateKeyPair();
		ExtensionsGenerator eg = new ExtensionsGenerator();
		GeneralNames san = new GeneralNames(new GeneralName(GeneralName.dNSName, "site.example"));
		eg.addExtension(Extension.subjectAlternativeName, false, san);
		PKCS10CertificationRequestBuilder b = new JcaPKCS10CertificationRequestBuilder(new X500Name("CN=site"),
				kp.getPublic());
		// The SAN extension travels inside the PKCS#9 extension-request attribute, which is where
		// ext_getExtsFromPKCS10Req looks.
		b.addAttribute(PKCSObjectIdentifiers.pkcs_9_at_extensionRequest, eg.generate());
		byte[] der = b.build(new JcaContentSignerBuilder("SHA256withRSA").build(kp.getPrivate())).getEncoded();
		// The request is wrapped in PEM here, while the later calls pass bare Base64, so both
		// forms are accepted.
		String pem = PEMFormatter.string2CertReqPEM(new String(Base64.encode(der), StandardCharsets.US_ASCII));

		Extensions exts = PKIUtils.ext_getExtsFromPKCS10Req(pem);
		assertEquals(1, exts.getComponentCount());
		assertArrayEquals(san.getEncoded(), PKIUtils.ext_getExtValue(exts, "2.5.29.17"));

		byte[] bare = new JcaPKCS10CertificationRequestBuilder(new X500Name("CN=site"), kp.getPublic())
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(kp.getPrivate())).getEncoded();
		// A request with no extension-request attribute gives an empty Extensions object rather
		// than null.
		assertEquals(0, PKIUtils.ext_getExtsFromPKCS10Req(new String(Base64.encode(bare), StandardCharsets.US_ASCII))
				.getComponentCount());
		// the extension request is found after another attribute too
		b = new JcaPKCS10CertificationRequestBuilder(new X500Name("CN=site"), kp.getPublic());
		// A challenge-password attribute is placed first, so the lookup has to search the
		// attributes rather than take the first one.
		b.addAttribute(PKCSObjectIdentifiers.pkcs_9_at_challengePassword, new DERPrintableString("secret"));
		b.addAttribute(PKCSObjectIdentifiers.pkcs_9_at_extensionRequest, eg.generate());
		der = b.build(new JcaContentSignerBuilder("SHA256withRSA").build(kp.getPrivate())).getEncoded();
		exts = PKIUtils.ext_getExtsFromPKCS10Req(new String(Base64.encode(der), StandardCharsets.US_ASCII));
		assertArrayEquals(san.getEncoded(), PKIUtils.ext_getExtValue(exts, "2.5.29.17"));
		try {
			// Input that decodes but is not a request fails with the parser's fixed message
			// prefix.
			PKIUtils.ext_getExtsFromPKCS10Req("MIIBAgMEBQ==");
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage().startsWith("PKCS10请求无法解析"));
		}
	}

	@Test
	public void algorithmNamesAndTimes() {
		// The alias lookup ignores case, and aliases it does not know, such as MD5WithRSA, return
		// null.
		assertEquals("1.2.840.113549.1.1.11", PKIUtils.algo_getSigAlgoOidByAlias("rsawithsha256").toString());
		assertEquals("SHA1WithRSA", PKIUtils.algo_getSigAlgoAliasByOid(oid("1.2.840.113549.1.1.5")));
		assertEquals("SM3WithSM2", PKIUtils.algo_getSigAlgoAliasByOid("1.2.156.10197.1.501"));
		assertNull(PKIUtils.algo_getSigAlgoOidByAlias("MD5WithRSA"));
		assertNull(PKIUtils.algo_getSigAlgoAliasByOid("1.2.3"));

		// A UTC calendar is cleared so the dates are exact midnights, with no time-zone shift or
		// leftover fields.
		Calendar c = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		c.clear();
		c.set(2049, Calendar.DECEMBER, 31);
		Time t = new Time();
		// A date in 2049 is stored as UTCTime.
		PKIUtils.asn_setTimeWith2050YearCheck(t, c.getTime());
		assertSame(t.getUTCTime(), t.getActual());
		// The YEAR_2050 boundary itself already takes GeneralizedTime, so the cut-over includes
		// that instant.
		PKIUtils.asn_setTimeWith2050YearCheck(t, PKIUtils.YEAR_2050);
		assertSame(t.getGeneralizedTime(), t.getActual());
		c.set(2050, Calendar.JANUARY, 2);
		PKIUtils.asn_setTimeWith2050YearCheck(t, c.getTime());
		assertSame(t.getGeneralizedTime(), t.getActual());
		// The CRMF Time overload applies the same rule, choosing its general-time alternative.
		kl.security.pki.crmf.Time ct = new kl.security.pki.crmf.Time();
		PKIUtils.asn_setTimeWith2050YearCheck(ct, c.getTime());
		assertSame(ct.getGeneralTime(), ct.getActual());
	}
}
