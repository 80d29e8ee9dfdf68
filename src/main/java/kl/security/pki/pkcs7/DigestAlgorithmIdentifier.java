/*
 * Algorithm identifier for digest algorithms; it adds no behaviour to its parent.
 */
package kl.security.pki.pkcs7;

import kl.security.pki.x509.AlgorithmIdentifier;

public class DigestAlgorithmIdentifier extends AlgorithmIdentifier
{
	public DigestAlgorithmIdentifier()
	{
		super();
	}

	public DigestAlgorithmIdentifier(String identifier)
	{
		this();
		setIdentifier(identifier);
	}
}
