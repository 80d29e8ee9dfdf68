/*
 * Signed extended certificate whose to-be-signed part is an ExtendedCertificateInfo; the getters
 * reach its version, certificate and attributes through that part. They cast getToBeSigned(), so
 * putting another type there makes them throw ClassCastException.
 */
package kl.security.pki.pkcs6;

import kl.security.pki.x509.Certificate;
import kl.security.pki.x509.SIGNED;

public class ExtendedCertificate extends SIGNED
{
	
	public ExtendedCertificate()
	{
		setToBeSigned(new ExtendedCertificateInfo("extendedCertificateInfo"));
	}

	public ExtendedCertificate(String identifier)
	{
		this();
		setIdentifier(identifier);
	}

	public ExtendedCertificateInfo getExtendedCertificateInfo()
	{
		return (ExtendedCertificateInfo)getToBeSigned();
	}

	public Version getVersion()
	{
		return getExtendedCertificateInfo().getVersion();
	}

	public Certificate getCertificate()
	{
		return getExtendedCertificateInfo().getCertificate();
	}

	public Attributes getAttributes()
	{
		return getExtendedCertificateInfo().getAttributes();
	}

}
