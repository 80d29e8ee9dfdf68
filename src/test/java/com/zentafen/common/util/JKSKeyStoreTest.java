/*
 * Drives JKSKeyStore through its key-request life cycle. An alias first holds a generated key and
 * a PKCS#10 request, and a certificate issued by a two-level test chain built with Bouncy Castle
 * then turns it into a key entry. Certificates go in as Base64 DER text, the trust chain is
 * imported root first, and store writes the file that a new JKSKeyStore with the same path and
 * password reopens. Imports that break the chain or don't match the requested key are refused and
 * leave the entry as a request.
 */
package com.zentafen.common.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.junit.Assume.assumeTrue;

import com.zentafen.common2.util.PEMFormatter;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequest;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JKSKeyStoreTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Root and intermediate key pairs, generated once when the class loads and shared by every
	 * test.
	 */
	static final KeyPair ROOT = keys();
	static final KeyPair CA = keys();

	static KeyPair keys() {
		try {
			KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
			g.initialize(2048);
			return g.generateKeyPair();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Issues a v3 certificate valid from one minute ago for one day, signed with SHA256withRSA.
	 * The serial is the current time in milliseconds, and passing the same name as subject and
	 * issuer with that key's private half gives a self-signed root.
	 */
	static X509Certificate cert(String subject, PublicKey key, String issuer, PrivateKey signer) throws Exception {
		long now = System.currentTimeMillis();
		return new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(new X500Name(issuer),
				BigInteger.valueOf(now), new Date(now - 60000), new Date(now + 86400000L), new X500Name(subject), key)
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(signer)));
	}

	/**
	 * Encodes the DER form with the package's Base64 class into ASCII text, the form the import
	 * methods take.
	 */
	static String b64(X509Certificate c) throws Exception {
		return new String(Base64.encode(c.getEncoded()), StandardCharsets.US_ASCII);
	}

	@Test
	public void requestImportAndList() throws Exception {
		File jks = new File(tmp.getRoot(), "site.jks");
		JKSKeyStore ks = new JKSKeyStore(jks.getPath(), "changeit");
		// Making the request stores a key pair under the alias, which is why its type is REQ
		// before any certificate exists.
		String p10 = ks.generatePkcs10CertReq("site", "CN=site.example,O=Demo,C=CN", 2048);
		assertEquals(JKSKeyStore.JKS_ENTRY_TYPE_REQ, ks.getEntryType("site"));

		PKCS10CertificationRequest req = new PKCS10CertificationRequest(Base64.decode(p10));
		// The returned text decodes to a DER request whose signature checks out against its own
		// public key.
		assertTrue(req.isSignatureValid(new JcaContentVerifierProviderBuilder().build(req.getSubjectPublicKeyInfo())));
		PublicKey sitePub = new JcaPKCS10CertificationRequest(req).getPublicKey();

		X509Certificate root = cert("CN=Root,O=Demo", ROOT.getPublic(), "CN=Root,O=Demo", ROOT.getPrivate());
		X509Certificate ca = cert("CN=CA,O=Demo", CA.getPublic(), "CN=Root,O=Demo", ROOT.getPrivate());
		// The site certificate reuses the request's subject and public key so it matches the key
		// held under "site".
		X509Certificate site = cert(req.getSubject().toString(), sitePub, "CN=CA,O=Demo", CA.getPrivate());
		// root goes in before ca because an intermediate whose issuer is absent is refused.
		ks.importCertChain("root", b64(root));
		ks.importCertChain("ca", b64(ca));
		ks.importPrvCert("site", b64(site));
		// Attaching the certificate turns the site entry from REQ into KEY, while ca stays a plain
		// certificate entry.
		assertEquals(JKSKeyStore.JKS_ENTRY_TYPE_KEY, ks.getEntryType("site"));
		assertEquals(JKSKeyStore.JKS_ENTRY_TYPE_CERT, ks.getEntryType("ca"));
		// Without store nothing reaches the file, and the reopened store below would not see these
		// entries.
		ks.store();

		JKSKeyStore back = new JKSKeyStore(jks.getPath(), "changeit");
		String[] aliases = back.enumEntryAliases();
		Arrays.sort(aliases);
		assertArrayEquals(new String[] { "ca", "root", "site" }, aliases);
		// X509Certificate equality compares the encoded form, so the stored certificate must match
		// byte for byte.
		assertEquals(site, back.getCertificate("site"));
		assertEquals("RSA", back.getPrivateKey("site").getAlgorithm());

		back.deleteCertChain("ca");
		// Deleting ca leaves only root, so the site entry that chains to it goes as well.
		assertArrayEquals(new String[] { "root" }, back.enumEntryAliases());
	}

	@Test
	public void requestReadByOpenssl() throws Exception {
		File bin = new File("/usr/bin/openssl");
		// Where no executable openssl is found, the test is reported as skipped rather than
		// failed.
		assumeTrue(bin.canExecute());
		// A null path and a null alias still produce a request.
		JKSKeyStore ks = new JKSKeyStore(null, "changeit");
		String p10 = ks.generatePkcs10CertReq(null, "CN=openssl check,O=Demo,C=CN", 2048);
		File pem = tmp.newFile("req.pem");
		Files.write(pem.toPath(), PEMFormatter.string2CertReqPEM(p10).getBytes(StandardCharsets.US_ASCII));
		// -verify checks the request's self-signature and -subject prints its name; stderr is
		// merged so a failure message shows everything openssl wrote.
		Process p = new ProcessBuilder(bin.getPath(), "req", "-in", pem.getPath(), "-noout", "-verify", "-subject")
				.redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(out, 0, p.waitFor());
		// Either wording of the verify success line counts as a pass.
		assertTrue(out, out.contains("verify OK") || out.contains("Certificate request self-signature verify OK"));
		assertTrue(out, out.contains("CN = openssl check"));
	}

	@Test
	public void untrustedOrMismatchedCertificatesAreRefused() throws Exception {
		JKSKeyStore ks = new JKSKeyStore(new File(tmp.getRoot(), "x.jks").getPath(), "changeit");
		ks.generatePkcs10CertReq("site", "CN=site", 1024);
		X509Certificate root = cert("CN=Root", ROOT.getPublic(), "CN=Root", ROOT.getPrivate());
		X509Certificate ca = cert("CN=CA", CA.getPublic(), "CN=Root", ROOT.getPrivate());
		X509Certificate other = cert("CN=site", keys().getPublic(), "CN=CA", CA.getPrivate());
		// Each case must throw: ca before root, a site certificate with no chain present, a
		// certificate for another key once the chain is in, and a root certificate imported onto
		// the key alias.
		String[] refused = { "ca-without-root", "site-untrusted", "site-other-key", "cert-onto-key" };
		for (String what : refused) {
			try {
				if (what.equals("ca-without-root")) {
					ks.importCertChain("ca", b64(ca));
				} else if (what.equals("site-untrusted")) {
					ks.importPrvCert("site", b64(other));
				} else if (what.equals("site-other-key")) {
					ks.importCertChain("root", b64(root));
					ks.importCertChain("ca", b64(ca));
					ks.importPrvCert("site", b64(other));
				} else {
					ks.importCertChain("site", b64(root));
				}
				fail(what);
			} catch (Exception expected) {
			}
		}
		// After every refusal the site alias is still an unanswered request.
		assertEquals(JKSKeyStore.JKS_ENTRY_TYPE_REQ, ks.getEntryType("site"));
		try {
			// The store is first written to disk, so that reopening the same file with a different
			// password has something to check and must throw.
			new JKSKeyStore(new File(tmp.getRoot(), "x.jks").getPath(), "changeit").store();
			new JKSKeyStore(new File(tmp.getRoot(), "x.jks").getPath(), "wrong");
			fail();
		} catch (Exception expected) {
		}
	}

	@Test
	public void blankPasswordStoreReopens() throws Exception {
		File jks = new File(tmp.getRoot(), "blank.jks");
		// An empty password works both for storing and for reopening the file.
		JKSKeyStore ks = new JKSKeyStore(jks.getPath(), "");
		ks.generatePkcs10CertReq("site", "CN=site", 1024);
		ks.store();
		assertArrayEquals(new String[] { "site" }, new JKSKeyStore(jks.getPath(), "").enumEntryAliases());
	}
}
