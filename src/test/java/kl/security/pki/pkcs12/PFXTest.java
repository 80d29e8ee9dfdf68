/*
 * Exercises the PKCS#12 classes on a PFX file protected by a known password. PKCS7Utils.getPFX
 * reads the file. The first encrypted part of its AuthenticatedSafe is decrypted and decoded into
 * SafeContents. PKCS7Utils.getCertificate and getPrivateKey then return a certificate and key that
 * must sign and verify together. Other tests build an encrypted cert bag with
 * EncryptedDataContentInfo.setCert and read it back, and check that a wrong password, a non-PFX
 * file and an unsupported bag type are refused.
 */
package kl.security.pki.pkcs12;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Signature;

import org.junit.Test;

import kl.security.asn1.DecodeException;
import kl.security.asn1.OctetString;
import kl.security.pki.TestFiles;
import kl.security.pki.pkcs9.FriendlyName;
import kl.security.pki.pkcs9.LocalKeyId;
import kl.security.pki.x509.Certificate;
import kl.security.util.Hex;
import kl.security.util.PKCS7Utils;

public class PFXTest {

	/**
	 * Password for the ee.p12 fixture, also used to encrypt the bag built in
	 * certBagBuiltHereDecodesBack.
	 */
	private static final char[] PASSWORD = "test1234".toCharArray();

	@Test
	public void opensslPkcs12DecodesThroughPkcs7UtilsToItsBags() throws Exception {
		PFX pfx = PKCS7Utils.getPFX(TestFiles.path("ee.p12"));
		assertEquals(BigInteger.valueOf(3), pfx.getVersion().getValue());
		assertEquals(BigInteger.valueOf(2048), pfx.getIterations().getValue());
		AuthenticatedSafe safe = pfx.getAuthenticatedSafe();
		// The safe holds two ContentInfo entries; only the first encrypted one is decrypted here.
		assertEquals(2, safe.getComponentCount());

		// the encrypted part holds the end-entity and CA certificates
		byte[] plain = new EncryptedDataContentInfo(safe.getFirstEncryptedData()).getData(PASSWORD);
		SafeContents certs = new SafeContents("certs");
		certs.decode(plain);
		assertEquals(2, certs.getComponentCount());
		// Bag 1 is the CA certificate; the CertBag wraps the certificate DER in an OctetString,
		// which is compared with ca.pem.
		CertBag caBag = (CertBag) certs.getSafeBagAt(1).getBagValue().getActual();
		assertEquals(Identifiers.x509Certificate, caBag.getCertId());
		assertArrayEquals(TestFiles.pem("ca.pem"), (byte[]) ((OctetString) caBag.getCertValue().getActual()).getValue());

		Certificate cert = PKCS7Utils.getCertificate(pfx, PASSWORD);
		assertArrayEquals(TestFiles.pem("ee.pem"), cert.encode());

		SafeBag keyBag = safe.getSafeBagInData(Identifiers.pkcs8ShroudedKeyBag);
		FriendlyName name = (FriendlyName) keyBag.getBagAttributes().findAttribute(
				kl.security.pki.pkcs9.Identifiers.friendlyName).getAttributeValue(0);
		assertEquals("test user", name.getValue());
		PrivateKey key = PKCS7Utils.getPrivateKey(pfx, PASSWORD);
		// Signing with the recovered key and verifying with the certificate's public key shows
		// that both belong to one key pair.
		Signature signer = Signature.getInstance("SHA256withRSA");
		signer.initSign(key);
		signer.update(new byte[] { 1, 2, 3 });
		byte[] sig = signer.sign();
		signer.initVerify(cert.getPublicKey());
		signer.update(new byte[] { 1, 2, 3 });
		assertTrue(signer.verify(sig));
	}

	@Test
	public void certBagBuiltHereDecodesBack() throws Exception {
		Certificate cert = new Certificate();
		cert.decode(TestFiles.pem("ee.pem"));
		EncryptedDataContentInfo built = new EncryptedDataContentInfo();
		// The friendly name "me" and a LocalKeyId come back below as bag attributes 0 and 1.
		built.setCert(cert, PASSWORD, 100, new byte[8], "me");

		EncryptedDataContentInfo read = new EncryptedDataContentInfo();
		// Encoding and decoding again before decrypting tests the round trip through bytes, not
		// just the object in memory.
		read.decode(built.encode());
		SafeContents contents = new SafeContents("contents");
		contents.decode(read.getData(PASSWORD));
		SafeBag bag = contents.getSafeBagAt(0);
		assertEquals(Identifiers.certBag, bag.getBagId());
		CertBag certBag = (CertBag) bag.getBagValue().getActual();
		assertArrayEquals(cert.encode(), (byte[]) ((OctetString) certBag.getCertValue().getActual()).getValue());
		assertEquals("me", bag.getBagAttributes().getAttribute(0).getAttributeValue(0).getValue());
		assertTrue(bag.getBagAttributes().getAttribute(1).getAttributeValue(0) instanceof LocalKeyId);
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		PFX pfx = PKCS7Utils.getPFX(TestFiles.path("ee.p12"));
		try {
			// A wrong password must surface as a GeneralSecurityException; any other exception
			// type fails the test.
			PKCS7Utils.getCertificate(pfx, "wrong".toCharArray());
			fail("wrong password accepted");
		} catch (GeneralSecurityException expected) {
		}
	}

	@Test
	public void otherFileIsNotAPfx() throws Exception {
		try {
			PKCS7Utils.getPFX(TestFiles.path("ee.pem"));
			fail("PEM text decoded as PFX");
		} catch (Exception expected) {
			// getPFX wraps the decoding failure, so the cause is checked rather than the thrown
			// type.
			assertTrue(expected.getCause() instanceof DecodeException);
		}
	}

	@Test
	public void unknownBagTypeIsRefused() throws Exception {
		// SafeBag { secretBag (1.2.840.113549.1.12.10.1.5), [0] NULL }
		byte[] secretBag = Hex.string2hexbytes("3074C066099A2C3CDC1E5C18C6FD50E5CDB657");
		try {
			new SafeBag("bag").decode(secretBag);
			fail("secretBag decoded");
		} catch (DecodeException expected) {
			// The message prefix is checked, so changing the wording in SafeBag breaks this test.
			assertTrue(expected.getMessage(), expected.getMessage().startsWith("unimplemented SafeBag.bagId"));
		}
	}
}
