/*
 * Unsigned body of an extended certificate: a sequence of version, X.509 certificate and
 * attributes. The three components are created in the constructor and added in that order, and the
 * getters return those same instances.
 */
package kl.security.pki.pkcs6;

import kl.security.asn1.Sequence;
import kl.security.pki.x509.Certificate;

public class ExtendedCertificateInfo extends Sequence
{
	private Version mVersion;
	private Certificate mCertificate;
	private Attributes mAttributes;

	public ExtendedCertificateInfo()
	{
		mVersion = new Version("version");
		addComponent(mVersion);
		mCertificate = new Certificate("certificate");
		addComponent(mCertificate);
		mAttributes = new Attributes("attributes");
		addComponent(mAttributes);
	}

	public ExtendedCertificateInfo(String identifier)
	{
		this();
		setIdentifier(identifier);
	}

	public Version getVersion()
	{
		return mVersion;
	}

	public Certificate getCertificate()
	{
		return mCertificate;
	}

	public Attributes getAttributes()
	{
		return mAttributes;
	}
}
