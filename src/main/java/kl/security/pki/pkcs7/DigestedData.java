/*
 * Models the PKCS#7 DigestedData SEQUENCE. The constructor registers version, digest algorithm,
 * content info and digest in that order, which is the order they are encoded and decoded. The
 * getters hand out those same live component objects so callers can fill or read them in place.
 */
package kl.security.pki.pkcs7;

import kl.security.asn1.Sequence;

/** DigestedData (PKCS#7) */
public class DigestedData extends Sequence {

	private Version mVersion = new Version("version");

	private DigestAlgorithmIdentifier mDigestAlgorithm;

	private ContentInfo mContentInfo;

	private Digest mDigest;

	public DigestedData() {
		addComponent(mVersion);
		mDigestAlgorithm = new DigestAlgorithmIdentifier("digestAlgorithm");
		addComponent(mDigestAlgorithm);
		mContentInfo = new ContentInfo("contentInfo");
		addComponent(mContentInfo);
		mDigest = new Digest("digest");
		addComponent(mDigest);
	}

	public DigestedData(String name) {
		this();
		setIdentifier(name);
	}

	public DigestAlgorithmIdentifier getDigestAlgorithm() {
		return mDigestAlgorithm;
	}

	public Digest getDigest() {
		return mDigest;
	}

	public Version getVersion() {
		return mVersion;
	}

	public ContentInfo getContentInfo() {
		return mContentInfo;
	}

}
