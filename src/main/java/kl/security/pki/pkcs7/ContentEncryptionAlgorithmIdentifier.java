/*
 * Content-encryption algorithm identifier that picks its parameter type once its algorithm OID is
 * decoded. Only the listed PKCS#12 password-based OIDs and pbeWithMD5AndDES get PKCS12PBEParams.
 */
package kl.security.pki.pkcs7;

import kl.security.asn1.AsnObject;
import kl.security.asn1.DecodeListener;
import kl.security.pki.pkcs12.PKCS12PBEParams;
import kl.security.pki.x509.SymmetricKeyAlgorithmIdentifier;

public class ContentEncryptionAlgorithmIdentifier extends SymmetricKeyAlgorithmIdentifier
{
	public ContentEncryptionAlgorithmIdentifier()
	{
		super.getAlgorithm().addDecodeListener(
		new DecodeListener() {
			public void objectDecoded(AsnObject object) {
				ContentEncryptionAlgorithmIdentifier.this.chooseParameters();
			}});
	}

	/**
	 * This does not call the superclass version, so for an OID outside this list the parameters
	 * object is not changed here.
	 */
	@Override
	public void chooseParameters()
	{
		if (getAlgorithm().equals(kl.security.pki.pkcs12.Identifiers.pbeWithSHAAnd128BitRC4) ||
			getAlgorithm().equals(kl.security.pki.pkcs12.Identifiers.pbeWithSHAAnd40BitRC4) ||
			getAlgorithm().equals(kl.security.pki.pkcs12.Identifiers.pbeWithSHAAnd3_KeyTripleDES_CBC) ||
			getAlgorithm().equals(kl.security.pki.pkcs12.Identifiers.pbeWithSHAAnd2_KeyTripleDES_CBC) ||
			getAlgorithm().equals(kl.security.pki.pkcs12.Identifiers.pbeWithSHAAnd128BitRC2_CBC) ||
			getAlgorithm().equals(kl.security.pki.pkcs12.Identifiers.pbewithSHAAnd40BitRC2_CBC) ||
			getAlgorithm().equals(kl.security.pki.pkcs5.Identifiers.pbeWithMD5AndDES))
			super.getParameters().setActual(new PKCS12PBEParams("pbeparam"));
	}

	public ContentEncryptionAlgorithmIdentifier(String identifier)
	{
		this();
		setIdentifier(identifier);
	}
}
