// Part of the stand-in servers in stubs/ (OCSP, TSA, SCSQ), used by the tests; not part of the product.
package stubs;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * A signing key and its self-signed certificate for a stand-in, made fresh at start-up with
 * BouncyCastle: RSA 2048 signed SHA256withRSA, or SM2 (curve sm2p256v1) signed SM3withSM2.
 */
public class StubCerts {

	/** The provider the stand-ins use; not installed globally. */
	public static final Provider BC = new BouncyCastleProvider();

	public final KeyPair keys;
	public final X509CertificateHolder holder;
	public final X509Certificate cert;

	private StubCerts(KeyPair keys, String sigAlg, String cn, KeyPurposeId purpose) throws Exception {
		this.keys = keys;
		long now = System.currentTimeMillis();
		X500Name name = new X500Name("CN=" + cn);
		JcaX509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(name, new BigInteger(63, new SecureRandom()).setBit(62),
				new Date(now - 3600000L), new Date(now + 365L * 86400000L), name, keys.getPublic());
		// BouncyCastle's time-stamp generator wants the time-stamping purpose alone, marked critical
		b.addExtension(Extension.extendedKeyUsage, true, new ExtendedKeyUsage(purpose));
		this.holder = b.build(signer(sigAlg));
		this.cert = new JcaX509CertificateConverter().setProvider(BC).getCertificate(holder);
	}

	public static StubCerts rsa(String cn, KeyPurposeId purpose) throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA", BC);
		g.initialize(2048);
		return new StubCerts(g.generateKeyPair(), "SHA256withRSA", cn, purpose);
	}

	public static StubCerts sm2(String cn, KeyPurposeId purpose) throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance("EC", BC);
		g.initialize(new ECGenParameterSpec("sm2p256v1"));
		return new StubCerts(g.generateKeyPair(), "SM3withSM2", cn, purpose);
	}

	/** A content signer over this key with the given JCA signature algorithm. */
	public ContentSigner signer(String sigAlg) throws Exception {
		return new JcaContentSignerBuilder(sigAlg).setProvider(BC).build(keys.getPrivate());
	}
}
