/*
 * Helpers for building X.509 structures: choosing UTCTime or GeneralizedTime by a fixed cutoff
 * instant, creating non-critical authority and subject key identifier extensions from a SHA-1
 * digest of a public key value, and filtering extension lists in place. The PublicKey overloads
 * decode the key's encoding into a SubjectPublicKeyInfo and delegate to the SubjectPublicKeyInfo
 * overloads. Errors inside those builders are printed, not thrown, so callers may get null back.
 */
package kl.security.util;

import java.security.MessageDigest;
import java.security.PublicKey;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import kl.security.asn1.DecodeException;
import kl.security.asn1.ObjectIdentifier;
import kl.security.asn1.OctetString;
import kl.security.pki.x509.AuthorityKeyIdentifier;
import kl.security.pki.x509.Extension;
import kl.security.pki.x509.Extensions;
import kl.security.pki.x509.Identifiers;
import kl.security.pki.x509.SubjectKeyIdentifier;
import kl.security.pki.x509.SubjectPublicKeyInfo;
import kl.security.pki.x509.Time;

public class AsnUtils {
	/**
	 * Cutoff instant, assigned once by the static block; setActualTimeWith2050YearCheck compares
	 * each date against it.
	 */
	protected static Date YEAR_2050 = null;

	static {
		//存放判断时间的字面值.
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		// clear() zeroes every field, so the cutoff is the first instant of that year in
		// UTC, not today's time of day.
		cal.clear();
		cal.set(Calendar.YEAR, 2050);
		YEAR_2050 = cal.getTime();
	}

	/**
	 * The cutoff instant itself is not before YEAR_2050 and so gets GeneralizedTime; one
	 * millisecond earlier gets UTCTime.
	 */
	public static void setActualTimeWith2050YearCheck(Time time, Date date) {
		// The cutoff YEAR_2050 and later dates use GeneralizedTime. Earlier dates
		// use UTCTime. The chosen alternative is set before its value.
		if (!date.before(YEAR_2050)) {
			time.setActual(time.getGeneralizedTime());
			time.getGeneralizedTime().setValue(date);
		}
		else {
			time.setActual(time.getUTCTime());
			time.getUTCTime().setValue(date);
		}
	}
	
	public static Extension makeAuthorityKeyIdentifier(PublicKey publicKey) {
		if ( publicKey == null )
			throw new RuntimeException("计算使用者密钥标识时，公钥参数不能为空");
		SubjectPublicKeyInfo publicKeyInfo = new SubjectPublicKeyInfo( "publicKeyInfo" );
		try {
			// A DecodeException is only printed, so delegation goes on with whatever the decode
			// left in publicKeyInfo.
			publicKeyInfo.decode( publicKey.getEncoded() );
		} catch (DecodeException e) {
			e.printStackTrace();
		}
		return makeAuthorityKeyIdentifier( publicKeyInfo );
	}
	
	public static Extension makeAuthorityKeyIdentifier(SubjectPublicKeyInfo publicKeyInfo) {
		if ( publicKeyInfo == null )
			throw new RuntimeException("计算发行者密钥标识时，公钥参数不能为空");
	
		Extension ext = null;
		try {
			AuthorityKeyIdentifier aki= new AuthorityKeyIdentifier("AuthorityKeyIdentifier");
			MessageDigest md = MessageDigest.getInstance("SHA1");
			// The SHA-1 digest covers only the value returned by getPublicKeyValue, not the full
			// SubjectPublicKeyInfo encoding.
			byte[] digest = md.digest( (byte[]) publicKeyInfo.getPublicKeyValue());
			aki.getKeyIdentifier().setValue(digest);	
			byte[] akivalue=aki.encode();
			ext = new Extension("Extension");
			ext.getExtnID().setValue(Identifiers.id_ce_authorityKeyIdentifier);
			ext.getCritical().setValue(Boolean.FALSE);
			ext.setExtValue(akivalue);
		} catch (Exception ex) {
			// Any failure, such as SHA1 being unavailable, is printed; if it happens before ext is
			// created, null is returned.
			ex.printStackTrace();
		}
		return ext;
	}

	public static Extension makeSubjectKeyIdentifier(PublicKey publicKey) {
		if ( publicKey == null )
			throw new RuntimeException("计算使用者密钥标识时，公钥参数不能为空");
		SubjectPublicKeyInfo publicKeyInfo = new SubjectPublicKeyInfo( "publicKeyInfo" );
		try {
			publicKeyInfo.decode( publicKey.getEncoded() );
		} catch (DecodeException e) {
			e.printStackTrace();
		}
		return makeSubjectKeyIdentifier( publicKeyInfo );
	}
		
	public static Extension makeSubjectKeyIdentifier(SubjectPublicKeyInfo publicKeyInfo) {
		if ( publicKeyInfo == null )
			throw new RuntimeException("计算使用者密钥标识时，公钥参数不能为空");
	
		Extension ext = null;
		try {
			SubjectKeyIdentifier ski= new SubjectKeyIdentifier("SubjectKeyIdentifier");
			MessageDigest md = MessageDigest.getInstance("SHA1");
			OctetString os = new OctetString();
			byte[] mdSKI = (byte[]) publicKeyInfo.getPublicKeyValue();
			mdSKI = md.digest(mdSKI);
			os.setValue(mdSKI);
			// Unlike the authority identifier, where the keyIdentifier field is set, here the
			// digest is copied into the SubjectKeyIdentifier itself through an OctetString.
			ski.copy(os);
			byte[] skivalue=ski.encode();
			ext = new Extension("Extension");
			ext.getExtnID().setValue(Identifiers.id_ce_subjectKeyIdentifier);
			ext.getCritical().setValue(Boolean.FALSE);
			ext.setExtValue(skivalue);		
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return ext;
	}

	/**
	 * Keeps, in their original order, only the extensions whose value is present and non-empty,
	 * then clears the given object and copies the kept ones back, so callers holding that object
	 * see the result.
	 */
	protected void cleanNullExtension(Extensions extensions) {
		Extensions exts = new Extensions();
		for (int i = 0; i < extensions.getComponentCount(); i++) {
			Extension ext = (Extension) extensions.getComponent(i);
			if (ext.getExtnValue().getValue() == null || ((byte[]) ext.getExtnValue().getValue()).length == 0) {
				//不包括它
			} else {
				//包括它
				exts.addComponent(ext);
			}
		}
		extensions.clearComponents();
		extensions.copy(exts);
	}	
	
	/**
	 * Every extension whose extnID equals oid is dropped, not just the first; the rest keep their
	 * order, and an empty list stays empty.
	 */
	public static void removeExtension(Extensions exts, ObjectIdentifier oid) {
		Extensions bakExts = new Extensions();
		bakExts.copy(exts);
		exts.clearComponents();
		for (int i = 0; i < bakExts.getComponentCount(); i++ ) {
			Extension ext = bakExts.getExtension(i);
			if ( ext.getExtnID().equals(oid)) {
				
			} else {
				exts.addComponent(ext);
			}
		}
	}
	
}
