package kl.security.pki.pkcs12;

import kl.security.asn1.AsnInteger;
import kl.security.asn1.OctetString;
import kl.security.asn1.Sequence;

/**
 * Parameters of the PKCS #12 password based encryption algorithms (RFC 7292 appendix C).
 *
 * <pre>
 *     pkcs-12PbeParams ::= SEQUENCE {
 *         salt        OCTET STRING,
 *         iterations  INTEGER
 *     }
 * </pre>
 */
public class PKCS12PBEParams extends Sequence {

	private OctetString mSalt;
	private AsnInteger mIterations;

	public PKCS12PBEParams(){
		mSalt = new OctetString("salt");
		addComponent(mSalt);

		mIterations = new AsnInteger("iterations");
		addComponent(mIterations);
	}

	public PKCS12PBEParams(String ident){
		this();
		setIdentifier(ident);
	}

	public OctetString getSalt(){
		return mSalt;
	}

	public AsnInteger getIterations(){
		return mIterations;
	}
}
