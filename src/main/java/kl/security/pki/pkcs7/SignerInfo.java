/*
 * Models one signer as a SEQUENCE of version, issuer and serial number, digest algorithm,
 * authenticated attributes under context tag [0], digest-encryption algorithm, encrypted digest,
 * and unauthenticated attributes under [1]. A TypeMapper set on the authenticated attributes
 * resolves their value classes by OID. getTobeSignedAuthenticatedAttributesEncoded re-encodes the
 * authenticated attributes without their [0] tag.
 */
package kl.security.pki.pkcs7;

import kl.security.asn1.EncodeException;
import kl.security.asn1.Sequence;
import kl.security.asn1.TypeMapper;

/** SignerInfo (PKCS#7) */
public class SignerInfo extends Sequence {

	private Version mVersion = new Version("version");

	private IssuerAndSerialNumber mIssuerAndSerialNumber;

	private DigestAlgorithmIdentifier mDigestAlgorithm;

	private Attributes mAuthenticatedAttributes;

	private DigestEncryptionAlgorithmIdentifier mDigestEncryptionAlgorithm;

	private EncryptedDigest mEncryptedDigest;

	private Attributes mUnauthenticatedAttributes;

	public SignerInfo() {
		addComponent(mVersion);
		mIssuerAndSerialNumber = new IssuerAndSerialNumber("issuerAndSerialNumber");
		addComponent(mIssuerAndSerialNumber);
		mDigestAlgorithm = new DigestAlgorithmIdentifier("digestAlgorithm");
		addComponent(mDigestAlgorithm);
		mAuthenticatedAttributes = new Attributes("authenticatedAttributes");
		mAuthenticatedAttributes.setTag(CONTEXT, 0, IMPLICIT, true);
		addComponent(mAuthenticatedAttributes);
		mDigestEncryptionAlgorithm = new DigestEncryptionAlgorithmIdentifier("digestEncryptionAlgorithm");
		addComponent(mDigestEncryptionAlgorithm);
		mEncryptedDigest = new EncryptedDigest("encryptedDigest");
		addComponent(mEncryptedDigest);
		mUnauthenticatedAttributes = new Attributes("unauthenticatedAttributes");
		mUnauthenticatedAttributes.setTag(CONTEXT, 1, IMPLICIT, true);
		addComponent(mUnauthenticatedAttributes);
	}

	public SignerInfo(String identifier) {
		this();
		setIdentifier(identifier);
	}

	/**
	 * Only the authenticated attributes receive the mapper; the unauthenticated attributes are not
	 * given it here.
	 */
	public void setAuthenticatedTypeMapper(TypeMapper mapper) {
		mAuthenticatedAttributes.setTypeMapper(mapper);
	}

	public Version getVersion() {
		return mVersion;
	}

	public IssuerAndSerialNumber getIssuerAndSerialNumber() {
		return mIssuerAndSerialNumber;
	}

	public DigestAlgorithmIdentifier getDigestAlgorithm() {
		return mDigestAlgorithm;
	}

	public Attributes getAuthenticatedAttributes() {
		return mAuthenticatedAttributes;
	}

	public DigestEncryptionAlgorithmIdentifier getDigestEncryptionAlgorithm() {
		return mDigestEncryptionAlgorithm;
	}

	public EncryptedDigest getEncryptedDigest() {
		return mEncryptedDigest;
	}

	public Attributes getUnauthenticatedAttributes() {
		return mUnauthenticatedAttributes;
	}

	/**
	 * Copies each authenticated attribute into a fresh Attributes that has no context [0] tag set,
	 * then encodes that, so the bytes carry Attributes' own tag instead of [0]. With no
	 * authenticated attributes, it encodes an empty Attributes. Encoding failures surface as
	 * EncodeException.
	 */
	public byte[] getTobeSignedAuthenticatedAttributesEncoded() throws EncodeException {
		Attributes attrs = new Attributes();
		for (int i = 0; i < mAuthenticatedAttributes.getComponentCount(); i++) {
			attrs.addComponent(mAuthenticatedAttributes.getComponent(i));
		}

		return attrs.encode();
	}

}
