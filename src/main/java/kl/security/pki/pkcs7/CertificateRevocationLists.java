/*
 * SET OF certificate revocation lists, with each element created as CertificateRevocationList and
 * read back by index.
 */
package kl.security.pki.pkcs7;

import kl.security.asn1.SetOf;
import kl.security.pki.pem2.CertificateRevocationList;

public class CertificateRevocationLists extends SetOf
{
	public CertificateRevocationLists()
	{
		setComponentClass(CertificateRevocationList.class);
	}

	public CertificateRevocationLists(String identifier)
	{
		this();
		setIdentifier(identifier);
	}

	public CertificateRevocationList getCrl(int index)
	{
		return (CertificateRevocationList)getComponent(index);
	}
}
