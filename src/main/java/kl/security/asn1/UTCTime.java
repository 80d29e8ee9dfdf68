package kl.security.asn1;

import java.text.SimpleDateFormat;

public class UTCTime extends AbstractTimeObject {
	public UTCTime(){
		super();
		this.setType(23);
		// Both patterns use two-digit years; UTCTime may omit seconds.
		super.mDateFormatMinutes = new SimpleDateFormat("yyMMddHHmm");
		super.mDateFormatSeconds = new SimpleDateFormat("yyMMddHHmmss");
	}
	public UTCTime(String identifier){
		this();
		this.setIdentifier(identifier);
	}
}
