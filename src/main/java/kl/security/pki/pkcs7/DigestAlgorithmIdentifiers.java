/*
 * SET OF digest algorithm identifiers that can add an identifier only when its algorithm OID is
 * not already present.
 */
package kl.security.pki.pkcs7;

import kl.security.asn1.SetOf;

public class DigestAlgorithmIdentifiers extends SetOf
{
	public DigestAlgorithmIdentifiers()
	{
		setComponentClass(DigestAlgorithmIdentifier.class);
	}

	public DigestAlgorithmIdentifiers(String identifier)
	{
		this();
		setIdentifier(identifier);
	}

	/**
	 * Only algorithm OIDs are compared, so an identifier with an existing OID but different
	 * parameters is dropped.
	 */
	public void addUnique(DigestAlgorithmIdentifier digalgid)
	{
		for (int i = 0; i < getComponentCount(); i++) {
			DigestAlgorithmIdentifier id = (DigestAlgorithmIdentifier)getComponent(i);
			if (digalgid.getAlgorithm().equals(id.getAlgorithm())) return;
		}
		addComponent(digalgid);
	}
}
