/*
 * Checks DerPrivateToLocalPrivateKey in two ways: by running its main in a separate JVM against
 * files placed in a temporary folder, and by calling getKeyInstance directly. Both tests start
 * from the RSA key and certificate that ee() loads from the PKCS#12 test resource. The main test
 * writes the key as bare PKCS#1 DER next to the certificate and runs the tool with that folder as
 * its working directory. It then reads back the properties file the tool wrote and requires a
 * single PKCS#8 key, filed under the Base64 SHA-1 of the certificate's public key bits. signs()
 * then shows the converted key still pairs with the certificate.
 */
package com.zentafen.security.provider.keystore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Properties;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The key-store tool converts the OpenSSL-made key of ee.p12, given as a DER PKCS#1 file.
 */
public class DerPrivateToLocalPrivateKeyTest {

	/**
	 * Gives each test a fresh root folder, deleted afterwards; it becomes the child process's
	 * working directory.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static KeyStore.PrivateKeyEntry ee() throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = DerPrivateToLocalPrivateKeyTest.class.getResourceAsStream("/kl/security/pki/ee.p12")) {
			ks.load(in, "test1234".toCharArray());
		}
		// The alias and entry password must match those stored in the resource; the cast holds
		// because the entry carries a private key with its certificate chain.
		return (KeyStore.PrivateKeyEntry) ks.getEntry("test user", new KeyStore.PasswordProtection("test1234".toCharArray()));
	}

	@Test
	public void mainWritesTheKeyUnderTheHashOfTheCertificateKey() throws Exception {
		KeyStore.PrivateKeyEntry ee = ee();
		RSAPrivateCrtKey key = (RSAPrivateCrtKey) ee.getPrivateKey();
		X509Certificate cert = (X509Certificate) ee.getCertificate();

		// main reads C:/qidd1ca.prvkey and C:/qidd1ca.cer and writes c:/token.prl, relative here
		File dir = tmp.getRoot();
		// The tool's input paths use "C:" and its output path "c:", so both folders are made; on a
		// case-insensitive file system the second mkdir finds the folder already there and does
		// nothing.
		new File(dir, "C:").mkdir();
		new File(dir, "c:").mkdir();
		// getEncoded gives PKCS#8; parsePrivateKey strips the algorithm wrapper, so the file holds
		// only the inner PKCS#1 RSAPrivateKey DER.
		Files.write(new File(dir, "C:/qidd1ca.prvkey").toPath(),
				PrivateKeyInfo.getInstance(key.getEncoded()).parsePrivateKey().toASN1Primitive().getEncoded());
		Files.write(new File(dir, "C:/qidd1ca.cer").toPath(), cert.getEncoded());
		// Runs main with the test JVM's own java binary and classpath; directory(dir) makes the
		// tool's relative paths land in the temporary folder, and inheritIO sends its output to
		// the test log.
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), DerPrivateToLocalPrivateKey.class.getName())
				.directory(dir).inheritIO().start();
		assertEquals(0, p.waitFor());

		Properties pool = new Properties();
		try (InputStream in = new FileInputStream(new File(dir, "c:/token.prl"))) {
			pool.load(in);
		}
		// getPublicKeyData is the BIT STRING inside SubjectPublicKeyInfo, the PKCS#1 RSAPublicKey,
		// not the whole encoding; hashing anything else gives another alias, getProperty returns
		// null and the decode below fails.
		byte[] rsaPublicKey = SubjectPublicKeyInfo.getInstance(cert.getPublicKey().getEncoded()).getPublicKeyData().getBytes();
		String alias = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA1").digest(rsaPublicKey));
		assertEquals(1, pool.size());
		RSAPrivateCrtKey out = (RSAPrivateCrtKey) KeyFactory.getInstance("RSA").generatePrivate(
				new PKCS8EncodedKeySpec(Base64.getDecoder().decode(pool.getProperty(alias))));

		assertEquals(key.getModulus(), out.getModulus());
		assertEquals(key.getPrivateExponent(), out.getPrivateExponent());
		// the tool hands the primes over swapped; the CRT values are worked out to match
		assertEquals(key.getPrimeQ(), out.getPrimeP());
		assertEquals(key.getPrimeP(), out.getPrimeQ());
		// Swapped primes with matching CRT values still form a working key, so a signature must
		// verify under the certificate.
		assertTrue(signs(out, cert));
	}

	/**
	 * Signs three fixed bytes with the key and verifies them with the certificate's public key;
	 * initVerify resets the same Signature object, so one instance serves both steps.
	 */
	static boolean signs(PrivateKey key, X509Certificate cert) throws Exception {
		Signature s = Signature.getInstance("SHA256withRSA");
		s.initSign(key);
		s.update(new byte[] { 1, 2, 3 });
		byte[] sig = s.sign();
		s.initVerify(cert.getPublicKey());
		s.update(new byte[] { 1, 2, 3 });
		return s.verify(sig);
	}

	@Test
	public void getKeyInstanceKeepsAPkcs8KeyAsItIs() throws Exception {
		// A key loaded from PKCS#12 encodes as PKCS#8, so the bytes must come back unchanged.
		byte[] pkcs8 = ee().getPrivateKey().getEncoded();
		PrivateKey key = DerPrivateToLocalPrivateKey.getKeyInstance(pkcs8);

		assertArrayEquals(pkcs8, key.getEncoded());
		// A DER SEQUENCE holding only INTEGER 0 is no key; getKeyInstance reports that as null
		// rather than throwing.
		assertNull(DerPrivateToLocalPrivateKey.getKeyInstance(new byte[] { 0x30, 0x03, 0x02, 0x01, 0x00 }));
	}
}
