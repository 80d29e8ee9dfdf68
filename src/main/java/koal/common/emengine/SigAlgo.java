/*
 * Lists signature algorithms with their dotted OIDs, resolves a user-supplied name or OID string
 * to a constant through an alias table, and gives each constant's digest algorithm and OID object.
 * valueOfName first finds an OID in NAMED_SIG_ALGO and then picks the enum constant carrying that
 * OID, so the table and the constructor arguments must stay in step.
 */
package koal.common.emengine;

import kl.security.asn1.ObjectIdentifier;

import java.security.InvalidParameterException;

import org.apache.commons.lang3.StringUtils;

public enum SigAlgo {

	SHA1WithRSA("1.2.840.113549.1.1.5"), 
	SHA256WithRSA("1.2.840.113549.1.1.11"), 
	MD5WithRSA(""), 
	
	SHA1WithECDSA("1.2.840.10045.4.1"), 
	SHA256WithECDSA("1.2.840.10045.4.3.2"), 
	MD5WithECDSA(""), 
	
	SM3WithSM2("1.2.156.10197.1.501"), 
	
	UNKNOW("");

	/**
	 * Each row is {alias, OID}; several aliases can share one OID, for example "RSAWithSHA1" and
	 * "SHA1WithRSA".
	 */
	private static String[][] NAMED_SIG_ALGO = {
		   {"SHA1WithRSA", 		"1.2.840.113549.1.1.5" }, 
		   {"RSAWithSHA1", 		"1.2.840.113549.1.1.5" }, 
		   {"SHA1WithECDSA", 	"1.2.840.10045.4.1"}, 
		   {"ECDSAWithSHA1", 	"1.2.840.10045.4.1"}, 
		   
		   {"SHA256WithRSA", 	"1.2.840.113549.1.1.11"}, 
		   {"RSAWithSHA256", 	"1.2.840.113549.1.1.11"}, 
		   {"SHA256WithECDSA", 	"1.2.840.10045.4.3.2"}, 
		   {"ECDSAWithSHA256", 	"1.2.840.10045.4.3.2"}, 
		   
		   {"SM3WithSM2", 		"1.2.156.10197.1.501"}, 
		   {"SM2WithSM3", 		"1.2.156.10197.1.501"}, 
		   {"SHA1WithSM2", 		"1.2.156.10197.1.502"}, 
		   {"SM2WithSHA1", 		"1.2.156.10197.1.502"}, 
		   {"SHA256WithSM2", 	"1.2.156.10197.1.503"}, 
		   {"SM2WithSHA256", 	"1.2.156.10197.1.503"}, 
		   {"PZMS7WithPMECC", 	"1.2.156.10197.1.1000.11"}, 
	};
	
	private String szOid;
	
	private SigAlgo(String szOid) {
		this.szOid = szOid;
	}
	
	/**获得签名算法的OID*/
	private static String getSigAlgoOidByAlias(String alias) {
		if(alias != null) {
			for(int n=0; n<NAMED_SIG_ALGO.length; n++) {
				// The OID column is matched too, so passing "1.2.840.113549.1.1.11" itself returns
				// that OID and leads to SHA256WithRSA.
				if((NAMED_SIG_ALGO[n][0].equalsIgnoreCase(alias)) ||
				   (NAMED_SIG_ALGO[n][1].equalsIgnoreCase(alias))) {
					return NAMED_SIG_ALGO[n][1];
				}
			}
		}
		return null;
	}
	
	/**根据算法名称获取签名算法*/
	public static SigAlgo valueOfName(String algoName) {
		// Blank or unmatched names give UNKNOW, but an alias whose OID belongs to no constant,
		// such as "SHA1WithSM2", throws InvalidParameterException.
		if(StringUtils.isBlank(algoName)) {
			return SigAlgo.UNKNOW;
		} else {
			algoName = algoName.toLowerCase();
			String szOid = getSigAlgoOidByAlias(algoName);
			if(szOid == null) {
				return SigAlgo.UNKNOW;
			} else {
				// No table row has an empty OID, so this loop never returns UNKNOW, MD5WithRSA or
				// MD5WithECDSA.
				for(SigAlgo algo : SigAlgo.values()) {
					if(szOid.equalsIgnoreCase(algo.szOid)) {
						return algo;
					}
				}
				throw new InvalidParameterException("无效的签名算法名称 '" + algoName + "'");
			}
		}
	}
	
	public HashAlgo hashAlgo() {
		HashAlgo algo = HashAlgo.NONE;
		
		// Constants sharing a digest fall through together; UNKNOW keeps NONE.
		switch(this) {
		case MD5WithECDSA:
		case MD5WithRSA:
			algo = HashAlgo.MD5;
			break;
		case SHA1WithECDSA:
		case SHA1WithRSA:
			algo = HashAlgo.SHA1;
			break;
		case SHA256WithECDSA:
		case SHA256WithRSA:
			algo = HashAlgo.SHA256;
			break;
		case SM3WithSM2:
			algo = HashAlgo.SM3;
			break;
		default:
			break;

		}
		
		return algo;
	}
	
	public ObjectIdentifier oid() {
		// Builds a new ObjectIdentifier from the stored dotted string on every call.
		ObjectIdentifier o = new ObjectIdentifier();
		o.setValue(szOid);
		return o;
	}
	
	
	
}
