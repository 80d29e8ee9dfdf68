/*
 * Helpers for X.509 extension lists, PKCS#10 requests, signature algorithm aliases, ASN.1 time
 * choices and removal from ASN.1 collections. The extension helpers find entries by OID; editing
 * helpers rebuild the list from a backup copy so order is kept. Requests are PEM-trimmed and
 * Base64-decoded before their extensionRequest attribute is read. Aliases map both ways through
 * one fixed name-to-OID table.
 */
package kl.security.utils;

import kl.security.asn1.ObjectIdentifier;
import kl.security.asn1.SequenceOf;
import kl.security.asn1.SetOf;
import kl.security.pki.crmf.Time;
import kl.security.pki.pkcs10.CertificationRequest;
import kl.security.pki.pkcs9.AttributeTypeAndValue;
import kl.security.pki.pkcs9.ExtensionRequest;
import kl.security.pki.pkcs9.ExtensionRequestSet;
import kl.security.pki.pkcs9.Identifiers;
import kl.security.pki.x509.Extension;
import kl.security.pki.x509.Extensions;

public class PKIUtils {
	
	/**
	 * UTCTime carries a two-digit year, so later dates need GeneralizedTime. The boundary is
	 * midnight UTC.
	 */
	protected static java.util.Date YEAR_2050 = java.util.Date.from(java.time.Instant.parse("2050-01-01T00:00:00Z"));
	
	/**
	 * Linear scan that returns the value of the first extension whose ID matches, or null when
	 * none does.
	 */
	public static byte[] ext_getExtValue(Extensions exts, ObjectIdentifier oid) {
		for (int i = 0; i < exts.getComponentCount(); i++) {
			Extension ext = exts.getExtension(i);
			if (ext.getExtnID().equals(oid))
				return ext.getExtnValueValue();
		}
		return null;
	}
	/**
	 * @param szOid [0-9]+\.[0-9]+(\.[0-9]+)+
	 */
	public static byte[] ext_getExtValue(Extensions exts, String szOid) {
		// The string form is turned into an identifier and looked up through the ObjectIdentifier
		// overload.
		ObjectIdentifier oid = new ObjectIdentifier("extOid");
		oid.setValue(szOid);
		
		return ext_getExtValue(exts, oid);
	}
	/**
	 * Copies the list aside, empties the original, then re-adds every entry whose ID differs, so
	 * every duplicate of the OID goes and the rest keep their order.
	 */
	public static void ext_removeExtension(Extensions exts, ObjectIdentifier oid) {

		Extensions bakExts = new Extensions();
		bakExts.copy(exts);

		exts.clearComponents();

		for (int i = 0; i < bakExts.getComponentCount(); i++) {
			Extension ext = bakExts.getExtension(i);
			if (ext.getExtnID().equals(oid)) continue;

			exts.addComponent(ext);
		}

	}
	/**
	 * Only the first matching extension gets the new value and keeps its critical flag; with no
	 * match, a new non-critical extension is appended at the end.
	 */
	public static void ext_addOrUpdateExtension(Extensions exts, ObjectIdentifier oid, byte[] extValue) {
		for(int i = 0; i<exts.getComponentCount(); i++){
			Extension ext = exts.getExtension(i);
			if(ext.getExtnID().equals(oid)){
				ext.getExtnValue().setValue(extValue);
				return;
			}
		}
		Extension ext = new Extension("ext");
		ext.getExtnID().copy(oid);
		ext.getCritical().setValue(false);
		ext.getExtnValue().setValue(extValue);
		
		exts.addComponent(ext);
	}
	/**
	 * The critical argument applies only to a newly appended extension; an existing match keeps
	 * its old flag and only its value changes.
	 */
	public static void ext_addOrUpdateExtension(Extensions exts, ObjectIdentifier oid, byte[] extValue, boolean critical) {
		for(int i = 0; i<exts.getComponentCount(); i++){
			Extension ext = exts.getExtension(i);
			if(ext.getExtnID().equals(oid)){
				ext.getExtnValue().setValue(extValue);
				return;
			}
		}
		Extension ext = new Extension("ext");
		ext.getExtnID().copy(oid);
		ext.getCritical().setValue(critical);
		ext.getExtnValue().setValue(extValue);
		
		exts.addComponent(ext);
	}
	/**
	 * Accepts PEM-wrapped or bare Base64. The first extensionRequest attribute is read, and from it
	 * only the first extension set. Any other layout yields an empty Extensions.
	 */
	public static Extensions ext_getExtsFromPKCS10Req(String b64PKCS10Req) throws Exception{
		CertificationRequest p10Req = new CertificationRequest();
		
		try{
			// trimPEMTag leaves bare Base64 unchanged, so both input forms reach the decoder.
			b64PKCS10Req = PEMUtil.trimPEMTag(b64PKCS10Req);
			p10Req.decode(Base64.decode(b64PKCS10Req.getBytes()));
		}catch(Exception e){
			// Decode failures are rethrown with the input text appended, to show what failed to
			// parse.
			throw new Exception("PKCS10 request cannot be resolved: " + e.getMessage() + "\r\n[PKCS10]: \r\n" + b64PKCS10Req, e);
		}
		Extensions extOfReq = new Extensions();
		if(p10Req.getAttributes().getComponentCount() == 0) return extOfReq;
		
		AttributeTypeAndValue attrExts = null;
		// The loop condition stops at the first extensionRequest attribute found.
		for(int i = 0; i < p10Req.getAttributes().getComponentCount() && attrExts == null; i++){
			AttributeTypeAndValue attr = (AttributeTypeAndValue) p10Req.getAttributes().getComponent(i);
			if(attr.getAttributeType().equals(Identifiers.extensionRequest)) attrExts = attr;
		}
		if(attrExts == null) return extOfReq;
		
		ExtensionRequestSet extReqSet = (ExtensionRequestSet) attrExts.getAttributeValue().getActual();
		if(extReqSet == null || extReqSet.getComponentCount() == 0) return extOfReq;
		
		extOfReq = (ExtensionRequest) extReqSet.getComponent(0);
		return extOfReq;
	}
	/**
	 * Alias to dotted OID pairs; most OIDs appear under two aliases with the algorithm names in
	 * either order.
	 */
	private static String[][] NAMED_SIG_ALGO = {
		{"SHA1WithRSA", "1.2.840.113549.1.1.5"},{"RSAWithSHA1", "1.2.840.113549.1.1.5"},
		{"SHA1WithECDSA", "1.2.840.10045.4.1"},{"ECDSAWithSHA1", "1.2.840.10045.4.1"},
		
		{"SHA256WithRSA", "1.2.840.113549.1.1.11"},{"RSAWithSHA256", "1.2.840.113549.1.1.11"},{"SM3WithSM2", "1.2.156.10197.1.501"},{"SM2WithSM3", "1.2.156.10197.1.501"},
		{"SHA256WithECDSA", "1.2.840.10045.4.3.2"},{"ECDSAWithSHA256", "1.2.840.10045.4.3.2"},
		
		{"SHA1WithSM2", "1.2.156.10197.1.502"},{"SM2WithSHA1", "1.2.156.10197.1.502"},
		{"SHA256WithSM2", "1.2.156.10197.1.503"},{"SM2WithSHA256", "1.2.156.10197.1.503"},
		{"PZMS7WithPMECC", "1.2.156.10197.1.1000.11"}
	};
	/**
	 * Case-insensitive match on the alias; each hit builds a new identifier. A null or unknown
	 * alias returns null.
	 */
	public static ObjectIdentifier algo_getSigAlgoOidByAlias(String alias){
		if(alias != null){
			for(int n=0; n<NAMED_SIG_ALGO.length; n++){
				if(NAMED_SIG_ALGO[n][0].equalsIgnoreCase(alias)){
					String oidName = NAMED_SIG_ALGO[n][1];
					ObjectIdentifier oid = new ObjectIdentifier("SigAlgoOID");
					oid.setValue(oidName);
					
					return oid;
				}
			}
		}
		return null;
	}
	/**
	 * Matching uses the identifier's toString text.
	 */
	public static String algo_getSigAlgoAliasByOid(ObjectIdentifier oid){
		return algo_getSigAlgoAliasByOid(oid.toString());
	}
	
	/**
	 * Returns the first alias listed for an OID, e.g. "1.2.840.113549.1.1.5" gives "SHA1WithRSA";
	 * null or unknown input returns null.
	 */
	public static String algo_getSigAlgoAliasByOid(String szOid){
		if(szOid != null){
			for(int n=0; n<NAMED_SIG_ALGO.length; n++){
				if(NAMED_SIG_ALGO[n][1].equalsIgnoreCase(szOid)){
					return NAMED_SIG_ALGO[n][0];
				}
			}
		}
		return null;
	}
	
	/**
	 * YEAR_2050 and later dates use GeneralizedTime.
	 */
	public static void asn_setTimeWith2050YearCheck(Time time, java.util.Date date){
		// Example: 2049-12-31T23:59:59Z is before YEAR_2050 and goes to UTCTime;
		// 2050-01-01T00:00:00Z itself is not before it and goes to GeneralizedTime. The choice is
		// selected before its value is set.
		if(!date.before(YEAR_2050)){
			time.setActual(time.getGeneralTime());
			time.getGeneralTime().setValue(date);
		}else{
			time.setActual(time.getUtcTime());
			time.getUtcTime().setValue(date);
		}
	}
	/**
	 * Same boundary rule for the X.509 Time type, whose accessors are named differently.
	 */
	public static void asn_setTimeWith2050YearCheck(kl.security.pki.x509.Time time, java.util.Date date){
		if(!date.before(YEAR_2050)){
			time.setActual(time.getGeneralizedTime());
			time.getGeneralizedTime().setValue(date);
		}else{
			time.setActual(time.getUTCTime());
			time.getUTCTime().setValue(date);
		}
	}
	/**
	 * The anonymous subclass ignores the class argument and takes the class of asnObj's first
	 * element, so the backup holds elements of the right type; asnObj must therefore be non-empty.
	 * Example: three elements with index 1 leave elements 0 and 2 in order; an index out of range
	 * removes nothing.
	 */
	public static void asn_removeComponent(SequenceOf asnObj, int nRemoveIndex){
		SequenceOf asnBakObj = new SequenceOf(){
			public void setComponentClass(Class componentClass) {
				super.setComponentClass(asnObj.getComponent(0).getClass());
			}
		};
		asnBakObj.setComponentClass(asnObj.getClass());
		asnBakObj.copy(asnObj);
		asnObj.clearComponents();
		for(int n=0; n<asnBakObj.getComponentCount(); n++){
			if(n == nRemoveIndex) continue;
			asnObj.addComponent(asnBakObj.getComponent(n));
		}
	}
	/**
	 * SetOf version of the same rebuild, with the same non-empty precondition and index rule.
	 */
	public static void asn_removeComponent(SetOf asnObj, int nRemoveIndex){
		SetOf asnBakObj = new SetOf(){
			public void setComponentClass(Class componentClass) {
				super.setComponentClass(asnObj.getComponent(0).getClass());
			}
		};
		asnBakObj.setComponentClass(asnObj.getClass());
		asnBakObj.copy(asnObj);
		asnObj.clearComponents();
		for(int n=0; n<asnBakObj.getComponentCount(); n++){
			if(n == nRemoveIndex) continue;
			asnObj.addComponent(asnBakObj.getComponent(n));
		}
	}

}
