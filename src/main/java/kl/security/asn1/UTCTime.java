/*
 * Sets up an ASN.1 UTCTime value and its date patterns.
 */
package kl.security.asn1;

import java.text.SimpleDateFormat;

public class UTCTime extends AbstractTimeObject {
	public UTCTime(){
		super();
		this.setType(AsnObject.UTCTime);
		// Both patterns use two-digit years and differ only by the trailing seconds field.
		super.mDateFormatMinutes = new SimpleDateFormat("yyMMddHHmm");
		super.mDateFormatSeconds = new SimpleDateFormat("yyMMddHHmmss");
	}
	public UTCTime(String identifier){
		this();
		this.setIdentifier(identifier);
	}
}
