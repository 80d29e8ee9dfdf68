package kl.security.pki.pkcs12;

import kl.security.asn1.Any;
import kl.security.asn1.AsnObject;
import kl.security.asn1.DecodeException;
import kl.security.asn1.DecodeListener;
import kl.security.asn1.ObjectIdentifier;
import kl.security.asn1.Sequence;
import kl.security.asn1.TypeMapper;
import kl.security.pki.pkcs7.Attributes;
import kl.security.pki.pkcs8.EncryptedPrivateKeyInfo;
import kl.security.pki.pkcs8.PrivateKeyInfo;
import kl.security.pki.pkcs9.FriendlyName;
import kl.security.pki.pkcs9.LocalKeyId;
import kl.security.pki.x501.Attribute;
import kl.security.pki.x501.AttributeValue;

/**
 * PKCS #12 SafeBag (RFC 7292).
 *
 * <pre>
 *     SafeBag ::= SEQUENCE {
 *         bagId          BAG-TYPE.&amp;id ({PKCS12BagSet}),
 *         bagValue       [0] EXPLICIT BAG-TYPE.&amp;Type({PKCS12BagSet}{&#64;bagId}),
 *         bagAttributes  SET OF PKCS12Attribute OPTIONAL
 *     }
 * </pre>
 */
public class SafeBag extends Sequence {

	private ObjectIdentifier mBagId;
	private Any mBagValue;
	private Attributes mBagAttributes;

	/**
	 * friendlyName and localKeyId values decode as FriendlyName and LocalKeyId; other attribute
	 * values stay untyped.
	 */
	private static class BagAttrTypeMapper implements TypeMapper {
		public Class getActualClass(ObjectIdentifier oid) {
			if (oid.equals(kl.security.pki.pkcs9.Identifiers.friendlyName))
				return FriendlyName.class;
			if (oid.equals(kl.security.pki.pkcs9.Identifiers.localKeyId))
				return LocalKeyId.class;
			return null;
		}
	}

	public SafeBag(){

		mBagId = new ObjectIdentifier("bagId");
		// Fires once bagId is decoded, before bagValue because of component order. This picks
		// the concrete type for the Any.
		mBagId.addDecodeListener(new DecodeListener(){
			public void objectDecoded(AsnObject obj) throws DecodeException {
				determineContentType(obj);
			}
		});
		addComponent(mBagId);

		mBagValue = new Any("bagValue");
		mBagValue.setTag(CONTEXT,0,EXPLICIT,false);
		addComponent(mBagValue);

		mBagAttributes = new Attributes("bagAttributes");
		mBagAttributes.setTypeMapper(new BagAttrTypeMapper());
		mBagAttributes.setOptional(true);
		addComponent(mBagAttributes);
	}

	public SafeBag(String ident){
		this();
		setIdentifier(ident);
	}

	public ObjectIdentifier getBagId(){
		return mBagId;
	}

	public Any getBagValue(){
		return mBagValue;
	}

	public Attributes getBagAttributes(){
		return mBagAttributes;
	}

	/**
	 * Adds an attribute with a single value.
	 */
	public void addAttribute(ObjectIdentifier type, AsnObject value){
		Attribute attribute = new Attribute("attribute");
		attribute.getType().copy(type);
		AttributeValue attributeValue = new AttributeValue("value");
		attributeValue.setActual(value);
		attribute.getValues().addComponent(attributeValue);
		mBagAttributes.addComponent(attribute);
	}

	/**
	 * Any bag id without a structure here aborts the decode with DecodeException.
	 */
	private void determineContentType(AsnObject obj) throws DecodeException {
		Identifiers.touch();
		if (obj.equals(Identifiers.keyBag)){
			mBagValue.setActual(new PrivateKeyInfo("keyBag"));
		} else if (obj.equals(Identifiers.pkcs8ShroudedKeyBag)){
			mBagValue.setActual(new EncryptedPrivateKeyInfo("pkcs8ShroudedKeyBag"));
		} else if (obj.equals(Identifiers.certBag)){
			mBagValue.setActual(new CertBag("certBag"));
		} else if (obj.equals(Identifiers.crlBag)){
			mBagValue.setActual(new CRLBag("crlBag"));
		} else if (obj.equals(Identifiers.safeContentsBag)){
			mBagValue.setActual(new SafeContents("safeContentsBag"));
		} else
			throw new DecodeException("unimplemented SafeBag.bagId "+obj.toString());
	}
}
