/*
 * Defines the object identifiers for GB algorithms, parameters, standards and message types as
 * shared static ObjectIdentifier constants. Each constant is created with only a name, and the
 * static block then fills in its value, mostly as one arc under a parent that is already set. The
 * key classes compare OIDs against these constants with equals, so the constants only mean
 * something after this class has been initialised, which touch forces. The tree runs from id_org
 * through id_cn and id_cn_gmj into algorithm, parameter, CA and standards branches, with a
 * separate id_bwips branch under id_cn.
 */
package koal.security.gb;

import com.zentafen.security.asn1.ObjectIdentifier;

public class Identifiers {
	/**
	 * This is the root of every arc below; the static block sets it to 1.2.
	 */
	public static final ObjectIdentifier id_org = new ObjectIdentifier("id_org");
	public static final ObjectIdentifier id_cn = new ObjectIdentifier("id_cn");	
	
	public static final ObjectIdentifier id_cn_gmj = new ObjectIdentifier("id_cn_gmj");
	public static final ObjectIdentifier id_cn_gmj_algo = new ObjectIdentifier("id_cn_gmj_algo");
	public static final ObjectIdentifier id_cn_gmj_pm = new ObjectIdentifier("id_cn_gmj_pm");

	public static final ObjectIdentifier id_cn_gmj_algo_fz = new ObjectIdentifier("id_cn_gmj_algo_fz");
	/**
	 * This is the same object as id_cn_gmj_algo_fz, not a copy, so it takes the value set for fz,
	 * and a change to one shows in the other.
	 */
	public static final ObjectIdentifier id_cn_gmj_algo_fz_null = id_cn_gmj_algo_fz;
	public static final ObjectIdentifier id_cn_gmj_algo_sm6 = new ObjectIdentifier("id_cn_gmj_algo_sm6");
	public static final ObjectIdentifier id_cn_gmj_algo_sm1 = new ObjectIdentifier("id_cn_gmj_algo_sm1");
	public static final ObjectIdentifier id_cn_gmj_algo_ssf33 = new ObjectIdentifier("id_cn_gmj_algo_ssf33");
	public static final ObjectIdentifier id_cn_gmj_algo_sm4 = new ObjectIdentifier("id_cn_gmj_algo_sm4");
	public static final ObjectIdentifier id_cn_gmj_algo_sm4_ecb = new ObjectIdentifier("id_cn_gmj_algo_sm4_ecb");
	public static final ObjectIdentifier id_cn_gmj_algo_sm4_cbc = new ObjectIdentifier("id_cn_gmj_algo_sm4_cbc");

	public static final ObjectIdentifier id_cn_gmj_algo_sm7 = new ObjectIdentifier("id_cn_gmj_algo_sm7");
	public static final ObjectIdentifier id_cn_gmj_algo_sm8 = new ObjectIdentifier("id_cn_gmj_algo_sm8");
	public static final ObjectIdentifier id_cn_gmj_algo_xl = new ObjectIdentifier("id_cn_gmj_algo_xl");
	public static final ObjectIdentifier id_cn_gmj_algo_sm5 = new ObjectIdentifier("id_cn_gmj_algo_sm5");
	public static final ObjectIdentifier id_cn_gmj_algo_pubkey = new ObjectIdentifier("id_cn_gmj_algo_pubkey");

	/**
	 * This is the parent of the sign, dh and enc SM2 identifiers, which sit one arc below it.
	 */
	public static final ObjectIdentifier id_cn_gmj_algo_sm2 = new ObjectIdentifier("id_cn_gmj_algo_sm2");
	/**
	 * It is set as a sibling of id_cn_gmj_algo_sm2 under id_cn_gmj_algo, at arc 370, not beneath
	 * it.
	 */
	public static final ObjectIdentifier id_cn_gmj_algo_sm2_test = new ObjectIdentifier("id_cn_gmj_algo_sm2_test");
	public static final ObjectIdentifier id_cn_gmj_algo_sm2_sign = new ObjectIdentifier("id_cn_gmj_algo_sm2_sign");
	public static final ObjectIdentifier id_cn_gmj_algo_sm2_dh = new ObjectIdentifier("id_cn_gmj_algo_sm2_dh");
	public static final ObjectIdentifier id_cn_gmj_algo_sm2_enc = new ObjectIdentifier("id_cn_gmj_algo_sm2_enc");

	public static final ObjectIdentifier id_cn_gmj_algo_sm9 = new ObjectIdentifier("id_cn_gmj_algo_sm9");
	public static final ObjectIdentifier id_cn_gmj_algo_sm9_sign = new ObjectIdentifier("id_cn_gmj_algo_sm9_sign");
	public static final ObjectIdentifier id_cn_gmj_algo_sm9_dh = new ObjectIdentifier("id_cn_gmj_algo_sm9_dh");
	public static final ObjectIdentifier id_cn_gmj_algo_sm9_enc = new ObjectIdentifier("id_cn_gmj_algo_sm9_enc");
	public static final ObjectIdentifier id_cn_gmj_algo_rsa = new ObjectIdentifier("id_cn_gmj_algo_rsa");
	
	/**
	 * It is assigned twice in the static block, and the later assignment decides its value.
	 */
	public static final ObjectIdentifier id_cn_gmj_pm_ecc = new ObjectIdentifier("id_cn_gmj_pm_ecc");
	public static final ObjectIdentifier id_cn_gmj_algo_md = new ObjectIdentifier("id_cn_gmj_algo_md");
	public static final ObjectIdentifier id_cn_gmj_algo_sm3 = new ObjectIdentifier("id_cn_gmj_algo_sm3");

	public static final ObjectIdentifier id_cn_gmj_algo_sm3_no_key = new ObjectIdentifier("id_cn_gmj_algo_sm3_no_key");
	public static final ObjectIdentifier id_cn_gmj_algo_sm3_key = new ObjectIdentifier("id_cn_gmj_algo_sm3_key");

	public static final ObjectIdentifier id_cn_gmj_algo_sha1 = new ObjectIdentifier("id_cn_gmj_algo_sha1");

	public static final ObjectIdentifier id_cn_gmj_algo_sha1_no_key = new ObjectIdentifier("id_cn_gmj_algo_sha1_no_key");
	public static final ObjectIdentifier id_cn_gmj_algo_sha1_key = new ObjectIdentifier("id_cn_gmj_algo_sha1_key");
	public static final ObjectIdentifier id_cn_gmj_algo_sha256 = new ObjectIdentifier("id_cn_gmj_algo_sha256");

	public static final ObjectIdentifier id_cn_gmj_algo_sha256_no_key = new ObjectIdentifier("id_cn_gmj_algo_sha256_no_key");
	public static final ObjectIdentifier id_cn_gmj_algo_sha256_key = new ObjectIdentifier("id_cn_gmj_algo_sha256_key");


	public static final ObjectIdentifier id_cn_gmj_pm_md = new ObjectIdentifier("id_cn_gmj_pm_md");
	public static final ObjectIdentifier id_cn_gmj_algo_zhyx = new ObjectIdentifier("id_cn_gmj_algo_zhyx");
	public static final ObjectIdentifier id_cn_gmj_algo_sm2_sm3 = new ObjectIdentifier("id_cn_gmj_algo_sm2_sm3");
	public static final ObjectIdentifier id_cn_gmj_algo_sm2_sha1 = new ObjectIdentifier("id_cn_gmj_algo_sm2_sha1");
	public static final ObjectIdentifier id_cn_gmj_algo_sm2_sha256 = new ObjectIdentifier("id_cn_gmj_algo_sm2_sha256");
	public static final ObjectIdentifier id_cn_gmj_algo_rsa_sm3 = new ObjectIdentifier("id_cn_gmj_algo_rsa_sm3");
	public static final ObjectIdentifier id_cn_gmj_algo_rsa_sha1 = new ObjectIdentifier("id_cn_gmj_algo_rsa_sha1");
	public static final ObjectIdentifier id_cn_gmj_algo_rsa_sha256 = new ObjectIdentifier("id_cn_gmj_algo_rsa_sha256");
	public static final ObjectIdentifier id_cn_gmj_pm_ecc_md = new ObjectIdentifier("id_cn_gmj_pm_ecc_md");
	
	public static final ObjectIdentifier id_cn_gmj_ca_code = new ObjectIdentifier("id_cn_gmj_ca_code");
	
	public static final ObjectIdentifier id_bwips = new ObjectIdentifier("id_bwips");
	public static final ObjectIdentifier id_bwips_crypto = new ObjectIdentifier("id_bwips_crypto");
	public static final ObjectIdentifier id_bwips_crypto_ecc = new ObjectIdentifier("id_bwips_crypto_ecc");
	public static final ObjectIdentifier id_bwips_crypto_ecc_sha256WithEcdsa = new ObjectIdentifier("id_bwips_crypto_ecc_sha256WithEcdsa");
	public static final ObjectIdentifier id_bwips_crypto_ecc_curve = new ObjectIdentifier("id_bwips_crypto_curve");
	public static final ObjectIdentifier id_bwips_crypto_ecc_curve_curve = new ObjectIdentifier("id_bwips_crypto_curve_curve");
	public static final ObjectIdentifier id_cn_gmj_std = new ObjectIdentifier("id_cn_gmj_std");
	public static final ObjectIdentifier id_cn_gmj_std_base = new ObjectIdentifier("id_cn_gmj_std_base");
	public static final ObjectIdentifier id_cn_gmj_std_base_security = new ObjectIdentifier("id_cn_gmj_std_base_security");
	public static final ObjectIdentifier id_cn_gmj_std_base_security_msg = new ObjectIdentifier("id_cn_gmj_std_base_security_msg");
	
	
	public static final ObjectIdentifier id_cn_gmj_std_base_security_msg_data = new ObjectIdentifier("id_cn_gmj_std_base_security_msg_data");
	public static final ObjectIdentifier id_cn_gmj_std_base_security_msg_signedData = new ObjectIdentifier("id_cn_gmj_std_base_security_msg_signedData");
	public static final ObjectIdentifier id_cn_gmj_std_base_security_msg_envelopedData = new ObjectIdentifier("id_cn_gmj_std_base_security_msg_envelopedData");
	
	public static final ObjectIdentifier id_cn_gmj_std_base_security_msg_signedAndEnvelopedData 
										= new ObjectIdentifier("id_cn_gmj_std_base_security_msg_signedAndEnvelopedData");
	public static final ObjectIdentifier id_cn_gmj_std_base_security_msg_encryptedData 
										= new ObjectIdentifier("id_cn_gmj_std_base_security_msg_encryptedData");
	public static final ObjectIdentifier id_cn_gmj_std_base_security_msg_keyAgreementInfo
										= new ObjectIdentifier("id_cn_gmj_std_base_security_msg_keyAgreementInfo"); 

	
	static {
		// Order matters here: each setValue(parent, arc) reads the parent's value, so a parent
		// must be set on an earlier line than its children.
		id_org.setValue("1.2");
		id_cn.setValue(id_org, "156");
		
		// Following the parents, id_cn_gmj is 1.2.156.10197, and id_cn_gmj_algo below it is
		// 1.2.156.10197.1.
		id_cn_gmj.setValue(id_cn, "10197");
		id_cn_gmj_algo.setValue(id_cn_gmj, "1");
		// id_cn_gmj_pm, at arc 1000 under id_cn_gmj, is the parent of the parameter identifiers
		// such as pm_ecc, pm_md and pm_ecc_md.
		id_cn_gmj_pm.setValue(id_cn_gmj, "1000");

		id_cn_gmj_algo_fz.setValue(id_cn_gmj_algo, "100");
		id_cn_gmj_algo_sm6.setValue(id_cn_gmj_algo, "101");
		id_cn_gmj_algo_sm1.setValue(id_cn_gmj_algo, "102");
		id_cn_gmj_algo_ssf33.setValue(id_cn_gmj_algo, "103");
		// sm4 at 104 is the parent of its ECB and CBC modes at arcs 1 and 2, so CBC is
		// 1.2.156.10197.1.104.2.
		id_cn_gmj_algo_sm4.setValue(id_cn_gmj_algo, "104");
		id_cn_gmj_algo_sm4_ecb.setValue(id_cn_gmj_algo_sm4, "1");	
		id_cn_gmj_algo_sm4_cbc.setValue(id_cn_gmj_algo_sm4, "2");	
		id_cn_gmj_algo_sm7.setValue(id_cn_gmj_algo, "105");		
		id_cn_gmj_algo_sm8.setValue(id_cn_gmj_algo, "106");
		id_cn_gmj_algo_xl.setValue(id_cn_gmj_algo, "200");
		id_cn_gmj_algo_sm5.setValue(id_cn_gmj_algo, "201");
		id_cn_gmj_algo_pubkey.setValue(id_cn_gmj_algo, "300");
		// id_cn_gmj_algo_sm2 becomes 1.2.156.10197.1.301, and its three children take .1, .2 and
		// .3 after it; sign, for example, is 1.2.156.10197.1.301.1.
		id_cn_gmj_algo_sm2.setValue(id_cn_gmj_algo, "301");
		
		id_cn_gmj_algo_sm2_test.setValue(id_cn_gmj_algo, "370");	
		
		id_cn_gmj_algo_sm2_sign.setValue(id_cn_gmj_algo_sm2, "1");
		id_cn_gmj_algo_sm2_dh.setValue(id_cn_gmj_algo_sm2, "2");
		id_cn_gmj_algo_sm2_enc.setValue(id_cn_gmj_algo_sm2, "3");
		// sm9 at 302 follows the SM2 layout, with sign, dh and enc at arcs 1, 2 and 3 below it.
		id_cn_gmj_algo_sm9.setValue(id_cn_gmj_algo, "302");
		id_cn_gmj_algo_sm9_sign.setValue(id_cn_gmj_algo_sm9, "1");
		id_cn_gmj_algo_sm9_dh.setValue(id_cn_gmj_algo_sm9, "2");
		id_cn_gmj_algo_sm9_enc.setValue(id_cn_gmj_algo_sm9, "3");
		id_cn_gmj_algo_rsa.setValue(id_cn_gmj_algo, "310");
		
		// The value built from id_cn_gmj_pm and arc 8 is set again on the next line from
		// OldIdentifiers.id_cn_gmj_pm_ecc, so that later call gives the constant its final value.
		// Referencing OldIdentifiers here also triggers that class's initialisation.
		id_cn_gmj_pm_ecc.setValue(id_cn_gmj_pm, "8");
		id_cn_gmj_pm_ecc.setValue(OldIdentifiers.id_cn_gmj_pm_ecc);
		
		id_cn_gmj_algo_md.setValue(id_cn_gmj_algo, "400");
		id_cn_gmj_algo_sm3.setValue(id_cn_gmj_algo, "401");
		// Digest variants hang one arc below their digest, at 1 and 2, under sm3 at 401, sha1 at
		// 410 and sha256 at 411.
		id_cn_gmj_algo_sm3_no_key.setValue(id_cn_gmj_algo_sm3, "1");
		id_cn_gmj_algo_sm3_key.setValue(id_cn_gmj_algo_sm3, "2");
		id_cn_gmj_algo_sha1.setValue(id_cn_gmj_algo, "410");
		id_cn_gmj_algo_sha1_no_key.setValue(id_cn_gmj_algo_sha1, "1");
		id_cn_gmj_algo_sha1_key.setValue(id_cn_gmj_algo_sha1, "2");
		id_cn_gmj_algo_sha256.setValue(id_cn_gmj_algo, "411");
		id_cn_gmj_algo_sha256_no_key.setValue(id_cn_gmj_algo_sha256, "1");
		id_cn_gmj_algo_sha256_key.setValue(id_cn_gmj_algo_sha256, "2");
		// pm_md and pm_ecc_md hang off id_cn_gmj_pm at arcs 7 and 11, next to pm_ecc at 8.
		id_cn_gmj_pm_md.setValue(id_cn_gmj_pm, "7");
		id_cn_gmj_algo_zhyx.setValue(id_cn_gmj_algo, "500");
		// The combined signature identifiers sit directly under id_cn_gmj_algo at 501 to 506, not
		// under the SM2 or RSA identifiers.
		id_cn_gmj_algo_sm2_sm3.setValue(id_cn_gmj_algo, "501");
		id_cn_gmj_algo_sm2_sha1.setValue(id_cn_gmj_algo, "502");
		id_cn_gmj_algo_sm2_sha256.setValue(id_cn_gmj_algo, "503");
		id_cn_gmj_algo_rsa_sm3.setValue(id_cn_gmj_algo, "504");
		id_cn_gmj_algo_rsa_sha1.setValue(id_cn_gmj_algo, "505");
		id_cn_gmj_algo_rsa_sha256.setValue(id_cn_gmj_algo, "506");
		id_cn_gmj_pm_ecc_md.setValue(id_cn_gmj_pm, "11");
		
		
		// This suffix has two arcs, so the CA code identifier lies two levels below id_cn_gmj
		// rather than one.
		id_cn_gmj_ca_code.setValue(id_cn_gmj, "4.3");
		
		// This is a separate branch under id_cn at 1.2.156.11235; following it down, the curve
		// identifier set below works out to 1.2.156.11235.1.1.2.1.
		id_bwips.setValue(id_cn, "11235");
		id_bwips_crypto.setValue(id_bwips, "1");
		id_bwips_crypto_ecc.setValue(id_bwips_crypto, "1");
		id_bwips_crypto_ecc_sha256WithEcdsa.setValue(id_bwips_crypto_ecc, "1");
		
		id_bwips_crypto_ecc_curve.setValue(id_bwips_crypto_ecc, "2");
		id_bwips_crypto_ecc_curve_curve.setValue(id_bwips_crypto_ecc_curve, "1");
		// In the standards branch, id_cn_gmj_std_base_security_msg works out to
		// 1.2.156.10197.6.1.4.2, and its six message types take arcs 1 to 6 under it.
		id_cn_gmj_std.setValue(id_cn_gmj, "6");
		id_cn_gmj_std_base.setValue(id_cn_gmj_std, "1");
		id_cn_gmj_std_base_security.setValue(id_cn_gmj_std_base, "4");
		id_cn_gmj_std_base_security_msg.setValue(id_cn_gmj_std_base_security, "2");
		
		
		id_cn_gmj_std_base_security_msg_data.setValue(id_cn_gmj_std_base_security_msg, "1");
		id_cn_gmj_std_base_security_msg_signedData.setValue(id_cn_gmj_std_base_security_msg, "2");
		id_cn_gmj_std_base_security_msg_envelopedData.setValue(id_cn_gmj_std_base_security_msg, "3");
		
		id_cn_gmj_std_base_security_msg_signedAndEnvelopedData
							.setValue(id_cn_gmj_std_base_security_msg, "4");
		id_cn_gmj_std_base_security_msg_encryptedData
							.setValue(id_cn_gmj_std_base_security_msg, "5");
		id_cn_gmj_std_base_security_msg_keyAgreementInfo
							.setValue(id_cn_gmj_std_base_security_msg, "6");
	}
	
	
	/**
	 * Does nothing itself. Calling it makes the JVM initialise the class, so the static block has
	 * run and the constants hold their values before other code compares against them.
	 */
	public static void touch() {
		
	}

	
}
