/*
 * Algorithm identifier whose parameters component is given a new PBMParameter as its actual value
 * on construction.
 */
package kl.security.pki.crmf;

import kl.security.pki.x509.AlgorithmIdentifier;

public class PBMAlgorithmIdentifier extends AlgorithmIdentifier
{
	public PBMAlgorithmIdentifier()
	{
		super.getParameters().setActual(new PBMParameter());
	}

	public PBMAlgorithmIdentifier(String p_identifier)
	{
		this();
		setIdentifier(p_identifier);
	}

}
