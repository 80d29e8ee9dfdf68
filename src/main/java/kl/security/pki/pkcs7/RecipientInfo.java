/*
 * Models one recipient of enveloped content as a SEQUENCE of version, the recipient certificate's
 * issuer and serial number, key-encryption algorithm and encrypted key octets. Its components take
 * their Java field names as identifiers, and it has no named constructor.
 */
package kl.security.pki.pkcs7;

import kl.security.asn1.OctetString;
import kl.security.asn1.Sequence;
import kl.security.pki.x509.AlgorithmIdentifier;
import kl.security.pki.x509.AsymmetricKeyAlgorithmIdentifier;

/** RecipientInfo (PKCS#7) */
public class RecipientInfo extends Sequence {

	private Version mVersion = new Version("version");

	private IssuerAndSerialNumber mIssuerAndSerialNumber;

	private AsymmetricKeyAlgorithmIdentifier mKeyEncryptionAlgorithmIdentifier;

	private OctetString mEncryptedKey;

	public RecipientInfo() {
		addComponent(mVersion);
		mIssuerAndSerialNumber = new IssuerAndSerialNumber("mIssuerAndSerialNumber");
		addComponent(mIssuerAndSerialNumber);
		mKeyEncryptionAlgorithmIdentifier = new AsymmetricKeyAlgorithmIdentifier("mKeyEncryptionAlgorithmIdentifier");
		addComponent(mKeyEncryptionAlgorithmIdentifier);
		mEncryptedKey = new OctetString("mEncryptedKey");
		addComponent(mEncryptedKey);
	}

	public Version getVersion() {
		return mVersion;
	}

	public IssuerAndSerialNumber getIssuerAndSerialNumber() {
		return mIssuerAndSerialNumber;
	}

	/**
	 * Returns the AsymmetricKeyAlgorithmIdentifier field under its AlgorithmIdentifier supertype,
	 * so callers see only the base type's methods, such as the copy used by setEncPrvKeyValue.
	 */
	public AlgorithmIdentifier getKeyEncryptionAlgorithmIdentifier() {
		return mKeyEncryptionAlgorithmIdentifier;
	}

	public OctetString getEncryptedKey() {
		return mEncryptedKey;
	}

}
