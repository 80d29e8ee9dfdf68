/*
 * Models EncryptedContentInfo as a SEQUENCE of content type, content-encryption algorithm and the
 * encrypted bytes, added in encoding order. EncryptedData, EnvelopedData and
 * SignedAndEnvelopedData each embed one and fill it through the getters, as setEncPrvKeyValue
 * does.
 */
package kl.security.pki.pkcs7;

import kl.security.asn1.Sequence;

/** EncryptedContentInfo (PKCS#7) */
public class EncryptedContentInfo extends Sequence {

	/**
	 * Built by the field initializer, so it already exists when the constructor adds it as the
	 * first component.
	 */
	private ContentType mContentType = new ContentType("contentType");

	private ContentEncryptionAlgorithmIdentifier mContentEncryptionAlgorithm;

	private EncryptedContent mEncryptedContent;

	public EncryptedContentInfo() {
		addComponent(mContentType);
		mContentEncryptionAlgorithm = new ContentEncryptionAlgorithmIdentifier("contentEncryptionAlgorithm");
		addComponent(mContentEncryptionAlgorithm);
		mEncryptedContent = new EncryptedContent("encryptedContent");
		// The encrypted content gets context-specific tag [0], so a decoder
		// can tell it apart from the algorithm identifier before it.
		mEncryptedContent.setTag(CONTEXT, 0, IMPLICIT, true);
		addComponent(mEncryptedContent);
	}

	public EncryptedContentInfo(String name) {
		this();
		setIdentifier(name);
	}

	public ContentType getContentType() {
		return mContentType;
	}

	public ContentEncryptionAlgorithmIdentifier getContentEncryptionAlgorithm() {
		return mContentEncryptionAlgorithm;
	}

	public EncryptedContent getEncryptedContent() {
		return mEncryptedContent;
	}

}
