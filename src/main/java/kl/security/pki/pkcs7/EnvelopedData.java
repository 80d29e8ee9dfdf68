/*
 * Models EnvelopedData as a SEQUENCE of version, recipient infos and encrypted content info,
 * registered in that order. Both inner components are built without an identifier, and callers
 * fill them through the getters.
 */
package kl.security.pki.pkcs7;

import kl.security.asn1.Sequence;

/** EnvelopedData (PKCS#7) */
public class EnvelopedData extends Sequence {

	private Version mVersion = new Version("version");

	private RecipientInfos mRecipientInfos;

	private EncryptedContentInfo encryptedContentInfo;

	public EnvelopedData() {
		addComponent(mVersion);
		mRecipientInfos = new RecipientInfos();
		addComponent(mRecipientInfos);
		encryptedContentInfo = new EncryptedContentInfo();
		addComponent(encryptedContentInfo);
	}

	public EnvelopedData(String identifier) {
		this();
		setIdentifier(identifier);
	}

	public Version getVersion() {
		return mVersion;
	}

	public RecipientInfos getRecipientInfos() {
		return mRecipientInfos;
	}

	public EncryptedContentInfo getEncryptedContentInfo() {
		return encryptedContentInfo;
	}

}
