/*
 * Content wrapper made of a content-type OID followed by content in an explicitly tagged [0] Any.
 * During decoding, a listener on the content type puts a matching content object into the Any:
 * data, signed, enveloped, encrypted, digested, timestamp token info, or one of the kl.security.gb
 * variants. An unknown type throws DecodeException. wrapPrivateKey works the other way, building a
 * data content that holds one encoded SafeContents with a single key bag.
 */
package kl.security.pki.pkcs7;

import java.security.PrivateKey;

import kl.security.asn1.Any;
import kl.security.asn1.AsnObject;
import kl.security.asn1.DecodeException;
import kl.security.asn1.DecodeListener;
import kl.security.asn1.EncodeException;
import kl.security.asn1.OctetString;
import kl.security.asn1.Sequence;
import kl.security.asn1.TypeMapper;
import kl.security.pki.pkcs12.PKIException;
import kl.security.pki.pkcs12.SafeBag;
import kl.security.pki.pkcs12.SafeContents;
import kl.security.pki.pkcs8.EncryptedPrivateKeyInfo;
import kl.security.pki.pkcs9.FriendlyName;
import kl.security.pki.pkcs9.LocalKeyId;
import kl.security.pki.x509.Certificate;

public class ContentInfo extends Sequence {
	ContentType mContentType;
	Any mContent;
	/**
	 * Mapper given to every SignedData this object creates. Set it before decoding to replace the
	 * SignerInfoTypeMapper that is otherwise created on first need.
	 */
	TypeMapper mAuthenticatedTypeMapper;

	public ContentInfo() {
		mContentType = new ContentType("contentType");
		addComponent(mContentType);
		mContent = new Any("content");
		mContent.setTag(CONTEXT, 0, EXPLICIT, true);
		addComponent(mContent);
		// Passes the decoded OID to determineContentType so the content slot gets a matching
		// concrete type.
		mContentType.addDecodeListener(new DecodeListener() {
			public void objectDecoded(AsnObject object) throws DecodeException {
				ContentInfo.this.determineContentType(object);
			}
		});
	}

	public ContentInfo(String identifier) {
		this();
		setIdentifier(identifier);
	}

	public void setAuthenticatedTypeMapper(TypeMapper mapper) {
		mAuthenticatedTypeMapper = mapper;
	}

	/**
	 * The first matching branch wins. An unlisted OID throws DecodeException, which propagates out
	 * of the decode listener.
	 */
	private void determineContentType(AsnObject object) throws DecodeException {
		Identifiers.touch();
		if (object.equals(Identifiers.data)) {
			mContent.setActual(new Data("data"));
		} else if (object.equals(Identifiers.signedData)) {
			SignedData signedData = new SignedData("signedData");
			// The mapper is created lazily and stored in the field, so later signed-data decodes
			// on this same object reuse it.
			if (mAuthenticatedTypeMapper == null) {
				mAuthenticatedTypeMapper = new SignerInfoTypeMapper();
			}
			signedData.setAuthenticatedTypeMapper(mAuthenticatedTypeMapper);
			mContent.setActual(signedData);
		} else if (object.equals(Identifiers.encryptedData)) {
			EncryptedData encryptedData = new EncryptedData("encryptedData");
			mContent.setActual(encryptedData);
		} else if (object.equals(Identifiers.digestedData)) {
			mContent.setActual(new DigestedData("digestedData"));
		} else if (object.equals(kl.security.pki.pkcs9.Identifiers.id_ct_TSTInfo)) {
			//TODO a better object to hold the tst i.e. timeStampToken?
			mContent.setActual(new OctetString());
		} else if (object.equals(Identifiers.envelopedData)) {
			EnvelopedData envelopedData = new EnvelopedData("envelopedData");
			mContent.setActual(envelopedData);
		} else if (object
				.equals(kl.security.gb.Identifiers.id_cn_gmj_std_base_security_msg_envelopedData)) {
			// Uses the same EnvelopedData type as the plain branch, with only a different
			// component identifier.
			EnvelopedData envelopedData = new EnvelopedData(
					"cn_gmj_std_base_security_msg_envelopedData");
			mContent.setActual(envelopedData);
		} else if (object
				.equals(kl.security.gb.Identifiers.id_cn_gmj_std_base_security_msg_data)) {
			mContent.setActual(new Data("cn_gmj_std_base_security_msg_data"));
		} else if (object
				.equals(kl.security.gb.Identifiers.id_cn_gmj_std_base_security_msg_signedData)) {
			// Mirrors the plain signedData branch and shares the same lazily created mapper.
			SignedData signedData = new SignedData("cn_gmj_std_base_security_msg_signedData");
			if (mAuthenticatedTypeMapper == null) {
				mAuthenticatedTypeMapper = new SignerInfoTypeMapper();
			}
			signedData.setAuthenticatedTypeMapper(mAuthenticatedTypeMapper);
			mContent.setActual(signedData);
		} else {
			throw new DecodeException("unimplemented pkcs7.ContentType "
					+ object.toString());
		}
	}

	public ContentType getContentType() {
		return mContentType;
	}

	public Any getContent() {
		return mContent;
	}

	/**
	 * Used in generating a PFX.
	 * 
	 * @param kSalt
	 *            the key salt to use
	 * @param iterations
	 *            the iterations
	 * @param privKey
	 *            the private key to wrap
	 * @param x509Cert
	 *            the certificate to wrap
	 * @param password
	 *            the password
	 * @param friendlyName
	 *            the friendly name to wrap
	 */
	public void wrapPrivateKey(byte[] kSalt, int iterations,
			PrivateKey privKey, Certificate x509Cert, char[] password,
			String friendlyName) throws Exception {
		// Builds an EncryptedPrivateKeyInfo from the key, password, salt and iteration count; it
		// becomes the value of a pkcs8ShroudedKeyBag.
		EncryptedPrivateKeyInfo epki = new EncryptedPrivateKeyInfo(privKey,
				password, kSalt, iterations);
		SafeBag safeBag = new SafeBag("safeBag");
		safeBag.getBagId().copy(kl.security.pki.pkcs12.Identifiers.pkcs8ShroudedKeyBag);
		safeBag.getBagValue().setActual(epki);
		FriendlyName name = new FriendlyName("friendlyName");
		name.setValue(friendlyName);
		safeBag.addAttribute(kl.security.pki.pkcs9.Identifiers.friendlyName, name);
		// The bag carries two attributes: the caller's friendly name and a local key id built from
		// x509Cert.
		LocalKeyId localId = new LocalKeyId(x509Cert);
		safeBag.addAttribute(kl.security.pki.pkcs9.Identifiers.localKeyId, localId);

		SafeContents safeContents = new SafeContents("safeContents");
		safeContents.addComponent(safeBag);
		// Overwrites this object's content type and content, so any earlier content is replaced by
		// a data content holding the encoded SafeContents.
		getContentType().copy(Identifiers.data);

		try {
			Data content = new Data("data");
			content.setValue(safeContents.encode());
			getContent().setActual(content);
		} catch (EncodeException e) {
			throw new PKIException(
					"Unable to ASN.1 encode the newly created SafeContents", e);
		}
	}
}
