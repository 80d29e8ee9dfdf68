package com.zentafen.common.util;

import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * Checks that a certificate chains, signature by signature, up to a self-signed root held in a
 * keystore. Only names and signatures are checked, not validity dates or extensions.
 */
public class CertChainChecker {

	private List<X509Certificate> trusted = new ArrayList<X509Certificate>();

	/**
	 * Takes in every certificate of the keystore: certificate entries and the chains of key
	 * entries.
	 */
	public void importJks(KeyStore jks) throws Exception {
		Enumeration<String> aliases = jks.aliases();
		while (aliases.hasMoreElements()) {
			String alias = aliases.nextElement();
			Certificate[] chain = jks.getCertificateChain(alias);
			if (chain == null) {
				Certificate cert = jks.getCertificate(alias);
				chain = cert == null ? new Certificate[0] : new Certificate[] { cert };
			}
			for (int i = 0; i < chain.length; i++) {
				if (chain[i] instanceof X509Certificate) {
					trusted.add((X509Certificate) chain[i]);
				}
			}
		}
	}

	/**
	 * True when an imported certificate signed cert, and so on up to an imported root.
	 */
	public boolean verifyRecursive(X509Certificate cert) {
		// each step climbs one level, so a loop of cross-signed certificates ends here
		for (int depth = 0; depth <= trusted.size(); depth++) {
			X509Certificate issuer = findIssuer(cert);
			if (issuer == null) {
				return false;
			}
			if (isRoot(issuer)) {
				return true;
			}
			cert = issuer;
		}
		return false;
	}

	/**
	 * A root is self-signed: its issuer is its subject and its own key verifies its signature.
	 */
	public static boolean isRoot(X509Certificate cert) {
		if (!cert.getIssuerX500Principal().equals(cert.getSubjectX500Principal())) {
			return false;
		}
		return signedBy(cert, cert);
	}

	private X509Certificate findIssuer(X509Certificate cert) {
		for (X509Certificate candidate : trusted) {
			if (candidate.getSubjectX500Principal().equals(cert.getIssuerX500Principal())
					&& signedBy(cert, candidate)) {
				return candidate;
			}
		}
		return null;
	}

	private static boolean signedBy(X509Certificate cert, X509Certificate issuer) {
		try {
			cert.verify(issuer.getPublicKey());
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
