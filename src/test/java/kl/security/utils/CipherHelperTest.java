/*
 * Maps each SignAlgo constant name to the JDK's name for the same scheme. Signatures made by
 * CipherHelper with a CRT key and with a non-CRT key must equal the JDK's byte for byte, which the
 * fixed padding of PKCS#1 v1.5 makes possible. Verification must accept the JDK's signature and
 * reject changed data, a changed or truncated signature, and a signature over another hash. A
 * second test checks checkKeyPair and requires an ECDSA SignAlgo to be refused for an RSA key.
 */
package kl.security.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.Signature;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPrivateKeySpec;
import java.util.Arrays;

import org.junit.Test;

/**
 * RSA PKCS#1 v1.5 signatures of kl.security.utils.rsa, driven by CipherHelper, against the JDK.
 */
public class CipherHelperTest {

	private static final byte[] DATA = "to be signed".getBytes();

	/**
	 * Column 0 is the SignAlgo constant name and column 1 the JDK Signature name; they differ only
	 * in the case of "with".
	 */
	private static final String[][] ALGORITHMS = {
		{ "SHA1WithRSA", "SHA1withRSA" }, { "SHA256WithRSA", "SHA256withRSA" }, { "MD5WithRSA", "MD5withRSA" } };

	@Test
	public void signaturesVerifyWithTheJdkAndBack() throws Exception {
		KeyPair kp = CipherHelper.genRSAKeyPair(1024);
		RSAPublicKey pub = (RSAPublicKey) kp.getPublic();
		RSAPrivateCrtKey prv = (RSAPrivateCrtKey) kp.getPrivate();
		// the same key without its CRT values takes the plain m^d path
		RSAPrivateKey plain = (RSAPrivateKey) KeyFactory.getInstance("RSA")
				.generatePrivate(new RSAPrivateKeySpec(prv.getModulus(), prv.getPrivateExponent()));

		for (String[] names : ALGORITHMS) {
			SignAlgo algo = SignAlgo.valueOf(names[0]);
			Signature jdk = Signature.getInstance(names[1]);
			jdk.initSign(prv);
			jdk.update(DATA);
			byte[] expected = jdk.sign();

			byte[] sig = CipherHelper.signatrue(prv, DATA, algo);
			assertArrayEquals(names[0], expected, sig);
			assertArrayEquals(names[0], expected, CipherHelper.signatrue(plain, DATA, algo));
			assertTrue(names[0], CipherHelper.sigVerify(pub, DATA, expected, algo));

			byte[] changedData = DATA.clone();
			// Flipping one bit of the data changes its hash, so the original signature must no
			// longer verify.
			changedData[0] ^= 1;
			byte[] changedSig = sig.clone();
			changedSig[sig.length - 1] ^= 1;
			assertFalse(CipherHelper.sigVerify(pub, changedData, sig, algo));
			assertFalse(CipherHelper.sigVerify(pub, DATA, changedSig, algo));
			// A signature one byte shorter than the one made must be refused.
			assertFalse(CipherHelper.sigVerify(pub, DATA, Arrays.copyOf(sig, sig.length - 1), algo));
		}
		// a signature made over another hash does not pass for this one
		assertFalse(CipherHelper.sigVerify(pub, DATA, CipherHelper.signatrue(prv, DATA, SignAlgo.MD5WithRSA),
				SignAlgo.SHA1WithRSA));
	}

	@Test
	public void keyPairCheckAndUnsupportedAlgorithm() throws Exception {
		KeyPair a = CipherHelper.genRSAKeyPair(1024);
		KeyPair b = CipherHelper.genRSAKeyPair(1024);
		assertTrue(CipherHelper.checkKeyPair((RSAPublicKey) a.getPublic(), (RSAPrivateKey) a.getPrivate()));
		// Two pairs generated independently: a's public key must not match b's private key.
		assertFalse(CipherHelper.checkKeyPair((RSAPublicKey) a.getPublic(), (RSAPrivateKey) b.getPrivate()));
		try {
			CipherHelper.signatrue((RSAPrivateKey) a.getPrivate(), DATA, SignAlgo.SHA1WithECDSA);
			fail("signed with an ECDSA algorithm");
		} catch (Exception expected) {
		}
	}
}
