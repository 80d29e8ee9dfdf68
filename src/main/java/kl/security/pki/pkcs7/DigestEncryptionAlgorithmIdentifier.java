/*
 * Asymmetric-key algorithm identifier for the algorithm applied to a digest; it adds no behaviour.
 */
package kl.security.pki.pkcs7;

import kl.security.pki.x509.AsymmetricKeyAlgorithmIdentifier;

public class DigestEncryptionAlgorithmIdentifier extends AsymmetricKeyAlgorithmIdentifier
{
	public DigestEncryptionAlgorithmIdentifier()
	{
		super();
	}

	public DigestEncryptionAlgorithmIdentifier(String identifier)
	{
		this();
		setIdentifier(identifier);
	}
}
