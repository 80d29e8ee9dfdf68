/*
 * ASN.1 UTF8String type: it sets its type tag when built, names "UTF8" as its charset, and accepts
 * every string as valid.
 */
package kl.security.asn1;

public class UTF8String extends AbstractCharacterString {
	public UTF8String(){
		super();
		this.setType(AsnObject.UTF8String);
		
	}
	public UTF8String(String identifier){
		this();
		this.setIdentifier(identifier);
	}
	@Override
	protected String getCharacterEncoding() {
		return "UTF8";
	}
	@Override
	protected boolean validateString(String stringToAssign) {
		return true;
	}
}
