/*
 * Checks PEMFormatter wrapping of Base64 text into tagged PEM blocks, stripping tags back off, PEM
 * detection, and what happens with incomplete tags.
 */
package com.zentafen.common2.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PEMFormatterTest {

	@Test
	public void wrapsAndStrips() {
		StringBuffer sb = new StringBuffer();
		// Builds 130 characters cycling through A to Z, which splits into 64 + 64 + 2 when
		// wrapped.
		for (int i = 0; i < 130; i++) {
			sb.append((char) ('A' + i % 26));
		}
		String b64 = sb.toString();
		String pem = PEMFormatter.string2CertReqPEM(b64);
		String[] lines = pem.split("\n");
		assertEquals("-----BEGIN CERTIFICATE REQUEST-----", lines[0]);
		assertEquals(64, lines[1].length());
		assertEquals(2, lines[3].length());
		assertEquals("-----END CERTIFICATE REQUEST-----", lines[4]);
		assertTrue(PEMFormatter.isPEMFormat(pem));
		// Text before the BEGIN tag and the line breaks are dropped, giving back the original
		// Base64.
		assertEquals(b64, PEMFormatter.trimPEMTag("junk\r\n" + pem));
		// The label between the dashes of the given tag becomes the BEGIN line's label.
		assertTrue(PEMFormatter.string2PEM("AB", "-----X509 CRL-----").startsWith("-----BEGIN X509 CRL-----"));
	}

	@Test
	public void incompleteTagsAreLeftAlone() {
		assertEquals("MIIB", PEMFormatter.trimPEMTag("MIIB"));
		String open = "-----BEGIN CERTIFICATE-----\nMIIB\n";
		// With only a BEGIN tag, the tag is removed but the surrounding newlines stay, and the
		// text is not treated as PEM.
		assertEquals("\nMIIB\n", PEMFormatter.trimPEMTag(open));
		assertFalse(PEMFormatter.isPEMFormat(open));
	}
}
