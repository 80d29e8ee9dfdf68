package kl.security.pki.pkcs12;

import kl.security.asn1.AsnInteger;
import kl.security.asn1.DecodeException;
import kl.security.asn1.OctetString;
import kl.security.asn1.Sequence;
import kl.security.pki.pkcs7.ContentInfo;
import kl.security.pki.pkcs7.Data;
import kl.security.pki.pkcs7.DigestInfo;

/**
 * PKCS #12 PFX, the outer structure of a .p12/.pfx file (RFC 7292).
 *
 * <pre>
 *     PFX ::= SEQUENCE {
 *         version     INTEGER {v3(3)}(v3,...),
 *         authSafe    ContentInfo,
 *         macData     MacData OPTIONAL
 *     }
 *
 *     MacData ::= SEQUENCE {
 *         mac         DigestInfo,
 *         macSalt     OCTET STRING,
 *         iterations  INTEGER DEFAULT 1
 *     }
 * </pre>
 */
public class PFX extends Sequence {

	private AsnInteger mVersion;
	private ContentInfo mAuthSafe;
	private Sequence mMacData;
	private DigestInfo mMac;
	private OctetString mMacSalt;
	private AsnInteger mIterations;

	public PFX(){
		mVersion = new AsnInteger("version");
		addComponent(mVersion);

		mAuthSafe = new ContentInfo("authSafe");
		addComponent(mAuthSafe);

		mMacData = new Sequence("macData");
		mMac = new DigestInfo("mac");
		mMacData.addComponent(mMac);
		mMacSalt = new OctetString("macSalt");
		mMacData.addComponent(mMacSalt);
		mIterations = new AsnInteger("iterations");
		mIterations.setDefaultValue(AsnInteger.makeValue(1));
		mMacData.addComponent(mIterations);
		mMacData.setOptional(true);
		addComponent(mMacData);
	}

	public PFX(String ident){
		this();
		setIdentifier(ident);
	}

	public AsnInteger getVersion(){
		return mVersion;
	}

	public ContentInfo getAuthSafe(){
		return mAuthSafe;
	}

	public DigestInfo getMac(){
		return mMac;
	}

	public OctetString getMacSalt(){
		return mMacSalt;
	}

	public AsnInteger getIterations(){
		return mIterations;
	}

	/**
	 * Decodes the AuthenticatedSafe carried in authSafe. Only the password integrity mode, where
	 * authSafe is of type data, is handled; any other content type gives DecodeException.
	 */
	public AuthenticatedSafe getAuthenticatedSafe() throws DecodeException {
		if (!mAuthSafe.getContentType().equals(kl.security.pki.pkcs7.Identifiers.data))
			throw new DecodeException("unimplemented PFX.authSafe content type "+mAuthSafe.getContentType());
		AuthenticatedSafe safe = new AuthenticatedSafe("authenticatedSafe");
		safe.decode((byte[])((Data)mAuthSafe.getContent().getActual()).getValue());
		return safe;
	}
}
