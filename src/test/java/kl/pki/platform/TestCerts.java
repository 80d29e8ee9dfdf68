/*
 * Builds a small RSA PKI once, at class load, for the OCSP and TSA tests: three key pairs, a
 * self-signed CA and three certificates the CA signs. Every certificate is signed with
 * SHA256withRSA under the CA private key and is valid from an hour before load to a day after.
 * Tests read the public static fields directly. They use kl to turn a JDK certificate into the
 * project's Certificate, and sign to make JDK signatures over their own encodings.
 */
package kl.pki.platform;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import kl.security.pki.x509.Certificate;

/**
 * A small RSA PKI made with BouncyCastle for the OCSP and TSA tests: a CA, an end-entity
 * certificate with an authority key identifier, one without, and a time-stamping certificate.
 */
public class TestCerts {

	/**
	 * Serial of ee, which the OCSP tests compare with the serial they read back.
	 */
	public static final BigInteger EE_SERIAL = new BigInteger("03F300000000000B", 16);

	/**
	 * These fields are declared above the static block, so their initializers run first and caKeys
	 * is ready when sign uses it; declared below the block, it would still be null at that point.
	 */
	public static final KeyPair caKeys = keys();
	public static final KeyPair eeKeys = keys();
	public static final KeyPair tsaKeys = keys();
	public static final X509Certificate ca;
	public static final X509Certificate ee;
	public static final X509Certificate eeNoAki;
	public static final X509Certificate tsa;

	static {
		try {
			JcaX509ExtensionUtils ext = new JcaX509ExtensionUtils();
			// Issuer and subject are the same name, which makes ca self-signed; the critical
			// basicConstraints marks it as a CA.
			X509v3CertificateBuilder b = builder(new X500Name("C=CN,O=Test,CN=Test CA"), BigInteger.ONE,
					new X500Name("C=CN,O=Test,CN=Test CA"), caKeys);
			b.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
			b.addExtension(Extension.subjectKeyIdentifier, false, ext.createSubjectKeyIdentifier(caKeys.getPublic()));
			ca = sign(b);

			b = builder(new X500Name("C=CN,O=Test,CN=Test CA"), EE_SERIAL, new X500Name("C=CN,CN=ee"), eeKeys);
			// The AKI is derived from ca, so it matches ca's subject key identifier.
			b.addExtension(Extension.authorityKeyIdentifier, false, ext.createAuthorityKeyIdentifier(ca));
			ee = sign(b);

			// Uses the same key pair as ee but has serial 5 and no extensions, covering the case
			// of a certificate without an AKI.
			eeNoAki = sign(builder(new X500Name("C=CN,O=Test,CN=Test CA"), BigInteger.valueOf(5),
					new X500Name("C=CN,CN=no aki"), eeKeys));

			b = builder(new X500Name("C=CN,O=Test,CN=Test CA"), BigInteger.valueOf(77), new X500Name("C=CN,CN=tsa"), tsaKeys);
			b.addExtension(Extension.authorityKeyIdentifier, false, ext.createAuthorityKeyIdentifier(ca));
			// The time-stamping extended key usage is marked critical.
			b.addExtension(Extension.extendedKeyUsage, true, new ExtendedKeyUsage(KeyPurposeId.id_kp_timeStamping));
			tsa = sign(b);
		} catch (Exception e) {
			// A static initializer cannot throw checked exceptions, so any failure is wrapped and
			// the class fails to load.
			throw new ExceptionInInitializerError(e);
		}
	}

	private static KeyPair keys() {
		try {
			KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
			g.initialize(2048);
			return g.generateKeyPair();
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	private static X509v3CertificateBuilder builder(X500Name issuer, BigInteger serial, X500Name subject, KeyPair keys) {
		// notBefore is now minus 3,600,000 ms (one hour) and notAfter is now plus 86,400,000 ms
		// (one day).
		long now = System.currentTimeMillis();
		return new JcaX509v3CertificateBuilder(issuer, serial, new Date(now - 3600000L), new Date(now + 86400000L),
				subject, keys.getPublic());
	}

	private static X509Certificate sign(X509v3CertificateBuilder b) throws Exception {
		return new JcaX509CertificateConverter().getCertificate(
				b.build(new JcaContentSignerBuilder("SHA256withRSA").build(caKeys.getPrivate())));
	}

	/** The certificate decoded as the project's own structure. */
	public static Certificate kl(X509Certificate cert) throws Exception {
		Certificate c = new Certificate();
		c.decode(cert.getEncoded());
		return c;
	}

	/** Signs with the JDK, as the callers of the helpers do. */
	public static byte[] sign(String alg, PrivateKey key, byte[] data) throws Exception {
		Signature s = Signature.getInstance(alg);
		s.initSign(key);
		s.update(data);
		return s.sign();
	}
}
