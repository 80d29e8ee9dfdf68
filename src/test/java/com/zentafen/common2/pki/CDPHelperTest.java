/*
 * Builds a CRL distribution points structure through CDPHelper, lists its names, checks the DER
 * encoding independently with BouncyCastle, then deletes names and whole points. Each
 * addNewUri2CDP call adds one distribution point, and the strings passed in one call become that
 * point's names.
 */
package com.zentafen.common2.pki;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.List;

import kl.security.pki.x509.CRLDistributionPoints;

import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.junit.Test;

public class CDPHelperTest {

	@Test
	public void addListAndDeleteUris() throws Exception {
		CRLDistributionPoints cdp = new CRLDistributionPoints();
		// A string with a URI scheme becomes a URI name, and a DN-style string becomes a directory
		// name, as the tag checks below confirm.
		CDPHelper.addNewUri2CDP(cdp, new String[] { "http://crl.example/ca.crl", "CN=crl1,O=Demo" });
		CDPHelper.addNewUri2CDP(cdp, new String[] { "ldap://ldap.example/cn=crl" });

		List<String[]> uris = CDPHelper.enumAllCDPUris(cdp);
		assertEquals(2, uris.size());
		// The directory name is listed with ", " between its RDNs, not in the form it was given.
		assertArrayEquals(new String[] { "http://crl.example/ca.crl", "CN=crl1, O=Demo" }, uris.get(0));
		assertArrayEquals(new String[] { "ldap://ldap.example/cn=crl" }, uris.get(1));

		// The encoding is parsed with BouncyCastle so the structure is checked apart from
		// CDPHelper's own listing.
		DistributionPoint[] dps = CRLDistPoint.getInstance(cdp.encode()).getDistributionPoints();
		assertEquals(2, dps.length);
		GeneralName[] names = GeneralNames.getInstance(dps[0].getDistributionPoint().getName()).getNames();
		assertEquals(GeneralName.uniformResourceIdentifier, names[0].getTagNo());
		assertEquals(GeneralName.directoryName, names[1].getTagNo());
		assertEquals("O=Demo,CN=crl1", names[1].getName().toString());

		// After these two deletions only the first point remains, holding just its directory name.
		CDPHelper.delUriFromCDP(cdp, 0, 0);
		CDPHelper.delUriFromCDP(cdp, 1, -1);
		uris = CDPHelper.enumAllCDPUris(cdp);
		assertEquals(1, uris.size());
		assertArrayEquals(new String[] { "CN=crl1, O=Demo" }, uris.get(0));
	}
}
