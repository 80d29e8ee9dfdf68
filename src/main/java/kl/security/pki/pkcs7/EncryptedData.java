/*
 * Models EncryptedData as a SEQUENCE of a version followed by an EncryptedContentInfo. The getters
 * return the live components, so callers set the version and the encrypted content in place.
 */
package kl.security.pki.pkcs7;

import kl.security.asn1.Sequence;

/** EncryptedData (PKCS#7) */
public class EncryptedData extends Sequence {

	private Version mVersion = new Version("version");

	private EncryptedContentInfo mEncryptedContentInfo;

	public EncryptedData() {
		addComponent(mVersion);
		mEncryptedContentInfo = new EncryptedContentInfo("encryptedContentInfo");
		addComponent(mEncryptedContentInfo);
	}

	public EncryptedData(String name) {
		this();
		setIdentifier(name);
	}

	public Version getVersion() {
		return mVersion;
	}

	public EncryptedContentInfo getEncryptedContentInfo() {
		return mEncryptedContentInfo;
	}

}
