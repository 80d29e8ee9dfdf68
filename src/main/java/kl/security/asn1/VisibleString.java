/*
 * Sets up an ASN.1 VisibleString that encodes its text as GBK and accepts any string.
 */
package kl.security.asn1;

public class VisibleString extends AbstractCharacterString {
	public VisibleString(){
		// 26 is the ASN.1 universal tag number for VisibleString.
		this.setType(VISIBLESTR);
	}
	public VisibleString(String identifier){
		// Sets the type before the identifier.
		this();
		this.setIdentifier(identifier);
	}
	@Override
	protected String getCharacterEncoding() {
		return "GBK";
	}
	@Override
	protected boolean validateString(String stringToAssign) {
		return true;
	}
}
