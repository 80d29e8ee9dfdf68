/*
 * Checks how SortedSubject reorders and filters DN attributes against a comma-separated pattern,
 * where * stands for attributes the pattern does not name, and that malformed DNs are rejected.
 */
package com.zentafen.common2.pki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class SortedSubjectTest {

	@Test
	public void ordersByPattern() {
		SortedSubject s = new SortedSubject("CN,OU,*,C");
		// The order follows the pattern: CN, then OU, then the unnamed O through *, then C, with
		// attribute names upper-cased.
		assertEquals("CN=Tom,OU=A,O=X,C=US", s.format("c=US,cn=Tom,o=X,ou=A"));
		assertEquals("C=US,O=X,OU=A,CN=Tom", s.format("c=US,cn=Tom,o=X,ou=A", SortedSubject.FM_DN_REVERSE));
		// With FN_NO_CN the C attribute is left out of the output, as the expected string shows.
		assertEquals("CN=Tom,OU=A", s.format("c=US,cn=Tom,ou=A", SortedSubject.FN_NO_CN));
		// A piece with no '=' after a valid attribute is joined to the previous value, and the
		// missing C is filled in as C=CN.
		assertEquals("CN=a,b,C=CN", new SortedSubject("CN,C").format("CN=a,b"));
		assertEquals("CN=Tom,OU=,C=CN", new SortedSubject("CN,OU,C").format("CN=Tom,OU="));
		// An empty OU is kept by default and dropped with FM_TRIM_NULL.
		assertEquals("CN=Tom,C=CN", new SortedSubject("CN,OU,C").format("CN=Tom,OU=", SortedSubject.FM_TRIM_NULL));
	}

	@Test
	public void malformedDnIsRejected() {
		// A DN that starts with a piece lacking '=' or has a blank attribute name is rejected.
		String[] bad = { "x,CN=a", " =a,CN=b" };
		for (String dn : bad) {
			try {
				new SortedSubject("CN").format(dn);
				fail(dn);
			} catch (IllegalArgumentException e) {
			}
		}
	}
}
