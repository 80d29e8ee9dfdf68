/*
 * Checks TSPAlgorithms' tables: every listed digest OID is allowed and maps to its output length
 * in bytes. Other digests, policy IDs and extensions must be refused by throwing
 * NoSuchAlgorithmException, since a normal return fails the test.
 */
package kl.pki.platform.tsa.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.security.NoSuchAlgorithmException;

import org.junit.Test;

public class TSPAlgorithmsTest {

	@Test
	public void everyListedDigestIsAllowedWithItsLength() throws Exception {
		// Each row pairs a dotted OID with the expected digest length in bytes, for example 32 for
		// SHA-256.
		Object[][] digests = {
				{ "1.2.840.113549.2.5", 16 }, // md5
				{ "1.3.14.3.2.26", 20 }, // sha1
				{ "2.16.840.1.101.3.4.2.4", 28 }, // sha224
				{ "2.16.840.1.101.3.4.2.1", 32 }, // sha256
				{ "2.16.840.1.101.3.4.2.2", 48 }, // sha384
				{ "2.16.840.1.101.3.4.2.3", 64 }, // sha512
				{ "1.2.156.10197.1.401", 32 }, // sm3
				{ kl.security.gb.Identifiers.id_cn_gmj_pm_md.toString(), 64 },
		};
		for (Object[] d : digests) {
			String oid = (String) d[0];
			assertTrue(oid, TSPAlgorithms.isAllowedAlgo(oid));
			assertEquals(oid, d[1], TSPAlgorithms.getHashAlgorithmLength(oid));
		}
	}

	/**
	 * Like Runnable but allowed to throw checked exceptions, so lambdas can call the throwing
	 * methods directly.
	 */
	private interface Call {
		void run() throws Exception;
	}

	/**
	 * Passes only on NoSuchAlgorithmException; a normal return fails, and any other exception
	 * propagates and fails the test.
	 */
	private static void refused(Call call) throws Exception {
		try {
			call.run();
			fail("allowed");
		} catch (NoSuchAlgorithmException expected) {
		}
	}

	@Test
	public void otherDigestsPoliciesAndExtensionsAreRefused() throws Exception {
		refused(() -> TSPAlgorithms.isAllowedAlgo("1.2.840.113549.2.2")); // md2
		refused(() -> TSPAlgorithms.getHashAlgorithmLength("2.16.840.1.101.3.2.1")); // not a digest
		// the policy and extension tables are empty
		refused(() -> TSPAlgorithms.isAllowedPolicyId("2.16.840.1.114412.7.1"));
		refused(() -> TSPAlgorithms.isAllowedExtension("1.3.6.1.5.5.7.48.1.2"));
	}
}
