/*
 * Declares the ObjectIdentifier constants for the national algorithm arc, the WAPI arc and the CMS
 * content types, then gives each its dotted value in one static initializer. Field initializers
 * run first in textual order and create each object with only its name, so a constant has no value
 * until the block below reaches it. The block builds every value from a parent constant plus one
 * or more arcs, assigning each parent before the children built on it. Callers that need the
 * values in place can call touch to force class initialization.
 */
package kl.security.gb;

import kl.security.asn1.ObjectIdentifier;

public class Identifiers
{
	/**
	 * Root of the tree, set to 1.2 in the static block; every other value here descends from it.
	 */
	public static final ObjectIdentifier id_org = new ObjectIdentifier("id_org");
    public static final ObjectIdentifier id_cn = new ObjectIdentifier("id_cn");    

    public static final ObjectIdentifier id_cn_gmj = new ObjectIdentifier("id_cn_gmj");

    public static final ObjectIdentifier id_cn_gmj_algo = new ObjectIdentifier("id_cn_gmj_algo");
    
    public static final ObjectIdentifier id_cn_gmj_pm = new ObjectIdentifier("id_cn_gmj_pm");
    
    // 对称密码算法                                       
    public static final ObjectIdentifier id_cn_gmj_algo_fz = new ObjectIdentifier("id_cn_gmj_algo_fz");    // 1.2.156.10197.1.100   
    /**
     * An alias that refers to the same object as id_cn_gmj_algo_fz, not a separate identifier, so
     * both names compare equal and share one value.
     */
    public static final ObjectIdentifier id_cn_gmj_algo_fz_null = id_cn_gmj_algo_fz;                        // 1.2.156.10197.1.100
    public static final ObjectIdentifier id_cn_gmj_algo_sm6  = new ObjectIdentifier("id_cn_gmj_algo_sm6");  // 1.2.156.10197.1.101   
    public static final ObjectIdentifier id_cn_gmj_algo_sm1  = new ObjectIdentifier("id_cn_gmj_algo_sm1");  // 1.2.156.10197.1.102   
    /**
     * Assigned arc 103 under id_cn_gmj_algo in the static block, between sm1 at 102 and sm4 at
     * 104.
     */
    public static final ObjectIdentifier id_cn_gmj_algo_ssf33     = new ObjectIdentifier("id_cn_gmj_algo_ssf33");                        
    public static final ObjectIdentifier id_cn_gmj_algo_sm4  = new ObjectIdentifier("id_cn_gmj_algo_sm4");  // 1.2.156.10197.1.104   
    public static final ObjectIdentifier id_cn_gmj_algo_sm4_ecb = new ObjectIdentifier("id_cn_gmj_algo_sm4_ecb");  // 1.2.156.10197.1.104.1 
    public static final ObjectIdentifier id_cn_gmj_algo_sm4_cbc = new ObjectIdentifier("id_cn_gmj_algo_sm4_cbc");  // 1.2.156.10197.1.104.2 
    public static final ObjectIdentifier id_cn_gmj_algo_sm7  = new ObjectIdentifier("id_cn_gmj_algo_sm7");  // 1.2.156.10197.1.105   
    public static final ObjectIdentifier id_cn_gmj_algo_sm8  = new ObjectIdentifier("id_cn_gmj_algo_sm8");  // 1.2.156.10197.1.106   
    public static final ObjectIdentifier id_cn_gmj_algo_xl   = new ObjectIdentifier("id_cn_gmj_algo_xl");   // 1.2.156.10197.1.200   
    public static final ObjectIdentifier id_cn_gmj_algo_sm5  = new ObjectIdentifier("id_cn_gmj_algo_sm5");  // 1.2.156.10197.1.201
    // 公钥密码算法
    public static final ObjectIdentifier id_cn_gmj_algo_pubkey = new ObjectIdentifier("id_cn_gmj_algo_pubkey");  // 1.2.156.10197.1.300
    public static final ObjectIdentifier id_cn_gmj_algo_sm2 = new ObjectIdentifier("id_cn_gmj_algo_sm2");  // 1.2.156.10197.1.301
    /**
     * Arc 370 sits directly under the algorithm arc, not under SM2, so it is not a child of
     * id_cn_gmj_algo_sm2.
     */
    public static final ObjectIdentifier id_cn_gmj_algo_sm2_test = new ObjectIdentifier("id_cn_gmj_algo_sm2_test");  // 1.2.156.10197.1.370
    /**
     * The sign, key-exchange and encryption children each add one arc to the SM2 value, and
     * EcCurve.valueOf maps all three back to the SM2 curve constant.
     */
    public static final ObjectIdentifier id_cn_gmj_algo_sm2_sign = new ObjectIdentifier("id_cn_gmj_algo_sm2_sign");  // 1.2.156.10197.1.301.1
    public static final ObjectIdentifier id_cn_gmj_algo_sm2_dh = new ObjectIdentifier("id_cn_gmj_algo_sm2_dh");  // 1.2.156.10197.1.301.2 / 密钥交换
    public static final ObjectIdentifier id_cn_gmj_algo_sm2_enc = new ObjectIdentifier("id_cn_gmj_algo_sm2_enc");  // 1.2.156.10197.1.301.3
    public static final ObjectIdentifier id_cn_gmj_algo_sm9 = new ObjectIdentifier("id_cn_gmj_algo_sm9");  // 1.2.156.10197.1.302
    public static final ObjectIdentifier id_cn_gmj_algo_sm9_sign = new ObjectIdentifier("id_cn_gmj_algo_sm9_sign");  // 1.2.156.10197.1.302.1
    public static final ObjectIdentifier id_cn_gmj_algo_sm9_dh = new ObjectIdentifier("id_cn_gmj_algo_sm9_dh");  // 1.2.156.10197.1.302.2
    public static final ObjectIdentifier id_cn_gmj_algo_sm9_enc = new ObjectIdentifier("id_cn_gmj_algo_sm9_enc");  // 1.2.156.10197.1.302.3
    public static final ObjectIdentifier id_cn_gmj_algo_rsa = new ObjectIdentifier("id_cn_gmj_algo_rsa");  // 1.2.156.10197.1.310  RSA
    /**
     * Its value is set under the parameter arc id_cn_gmj_pm, not the algorithm arc, and then set
     * again from OldIdentifiers.
     */
    public static final ObjectIdentifier id_cn_gmj_pm_ecc = new ObjectIdentifier("id_cn_gmj_pm_ecc");
    // 杂凑算法
    public static final ObjectIdentifier id_cn_gmj_algo_md = new ObjectIdentifier("id_cn_gmj_algo_md");  // 1.2.156.10197.1.400
    public static final ObjectIdentifier id_cn_gmj_algo_sm3 = new ObjectIdentifier("id_cn_gmj_algo_sm3");  // 1.2.156.10197.1.401
    public static final ObjectIdentifier id_cn_gmj_algo_sm3_no_key = new ObjectIdentifier("id_cn_gmj_algo_sm3_no_key");  // 1.2.156.10197.1.401.1
    public static final ObjectIdentifier id_cn_gmj_algo_sm3_key = new ObjectIdentifier("id_cn_gmj_algo_sm3_key");  // 1.2.156.10197.1.401.2
    public static final ObjectIdentifier id_cn_gmj_algo_sha1 = new ObjectIdentifier("id_cn_gmj_algo_sha1");  // 1.2.156.10197.1.410
    public static final ObjectIdentifier id_cn_gmj_algo_sha1_no_key = new ObjectIdentifier("id_cn_gmj_algo_sha1_no_key");  // 1.2.156.10197.1.410.1
    public static final ObjectIdentifier id_cn_gmj_algo_sha1_key = new ObjectIdentifier("id_cn_gmj_algo_sha1_key");  // 1.2.156.10197.1.410.2
    public static final ObjectIdentifier id_cn_gmj_algo_sha256 = new ObjectIdentifier("id_cn_gmj_algo_sha256");  // 1.2.156.10197.1.411
    public static final ObjectIdentifier id_cn_gmj_algo_sha256_no_key = new ObjectIdentifier("id_cn_gmj_algo_sha256_no_key");  // 1.2.156.10197.1.411.1
    public static final ObjectIdentifier id_cn_gmj_algo_sha256_key = new ObjectIdentifier("id_cn_gmj_algo_sha256_key");  // 1.2.156.10197.1.411.2
    public static final ObjectIdentifier id_cn_gmj_pm_md = new ObjectIdentifier("id_cn_gmj_pm_md");  // 1.2.156.10197.1000.7
    public static final ObjectIdentifier id_cn_gmj_algo_zhyx = new ObjectIdentifier("id_cn_gmj_algo_zhyx");  // 1.2.156.10197.1.500
    public static final ObjectIdentifier id_cn_gmj_algo_sm2_sm3 = new ObjectIdentifier("id_cn_gmj_algo_sm2_sm3");  // 1.2.156.10197.1.501
    public static final ObjectIdentifier id_cn_gmj_algo_sm2_sha1 = new ObjectIdentifier("id_cn_gmj_algo_sm2_sha1");  // 1.2.156.10197.1.502
    public static final ObjectIdentifier id_cn_gmj_algo_sm2_sha256 = new ObjectIdentifier("id_cn_gmj_algo_sm2_sha256");  // 1.2.156.10197.1.503
    public static final ObjectIdentifier id_cn_gmj_algo_rsa_sm3 = new ObjectIdentifier("id_cn_gmj_algo_rsa_sm3");  // 1.2.156.10197.1.504
    public static final ObjectIdentifier id_cn_gmj_algo_rsa_sha1 = new ObjectIdentifier("id_cn_gmj_algo_rsa_sha1");  // 1.2.156.10197.1.505
    public static final ObjectIdentifier id_cn_gmj_algo_rsa_sha256 = new ObjectIdentifier("id_cn_gmj_algo_rsa_sha256");  // 1.2.156.10197.1.506
    public static final ObjectIdentifier id_cn_gmj_pm_ecc_md = new ObjectIdentifier("id_cn_gmj_pm_ecc_md");  // 1.2.156.10197.1000.11 


    ////////////////////////////////////////////////////////////////////////////
    // CA标识码
    ////////////////////////////////////////////////////////////////////////////
    public static final ObjectIdentifier id_cn_gmj_ca_code = new ObjectIdentifier("id_cn_gmj_ca_code");  // 1.2.156.10197.4.3


    ////////////////////////////////////////////////////////////////////////////    
    // WAPI
    ////////////////////////////////////////////////////////////////////////////
    public static final ObjectIdentifier id_bwips = new ObjectIdentifier("id_bwips");
    public static final ObjectIdentifier id_bwips_crypto = new ObjectIdentifier("id_bwips_crypto");
    public static final ObjectIdentifier id_bwips_crypto_ecc = new ObjectIdentifier("id_bwips_crypto_ecc");
    public static final ObjectIdentifier id_bwips_crypto_ecc_sha256WithEcdsa = new ObjectIdentifier("id_bwips_crypto_ecc_sha256WithEcdsa");  // 1.2.156.11235.1.1.1.1 带椭圆曲线签名的鉴别消息摘要算法(SHA256WithECDSA)
    /**
     * Parent of the WAPI curve-name identifier; EcCurve uses the child
     * id_bwips_crypto_ecc_curve_curve as its wapi OID.
     */
    public static final ObjectIdentifier id_bwips_crypto_ecc_curve = new ObjectIdentifier("id_bwips_crypto_curve");
    public static final ObjectIdentifier id_bwips_crypto_ecc_curve_curve = new ObjectIdentifier("id_bwips_crypto_curve_curve");  // 1.2.156.11235.1.1.2.1 椭圆曲线名称

    
    ////////////////////////////////////////////////////////////////////////////
    // CMS类型
    ////////////////////////////////////////////////////////////////////////////
    public static final ObjectIdentifier id_cn_gmj_std = new ObjectIdentifier("id_cn_gmj_std");  // 1.2.156.10197.6
    public static final ObjectIdentifier id_cn_gmj_std_base = new ObjectIdentifier("id_cn_gmj_std_base");  // 1.2.156.10197.6.1
    public static final ObjectIdentifier id_cn_gmj_std_base_security = new ObjectIdentifier("id_cn_gmj_std_base_security");  // 1.2.156.10197.6.1.4
    public static final ObjectIdentifier id_cn_gmj_std_base_security_msg = new ObjectIdentifier("id_cn_gmj_std_base_security_msg");  // 1.2.156.10197.6.1.4.2
    public static final ObjectIdentifier id_cn_gmj_std_base_security_msg_data = new ObjectIdentifier("id_cn_gmj_std_base_security_msg_data");
    public static final ObjectIdentifier id_cn_gmj_std_base_security_msg_signedData = new ObjectIdentifier("id_cn_gmj_std_base_security_msg_signedData");
    public static final ObjectIdentifier id_cn_gmj_std_base_security_msg_envelopedData = new ObjectIdentifier("id_cn_gmj_std_base_security_msg_envelopedData");
    public static final ObjectIdentifier id_cn_gmj_std_base_security_msg_signedAndEnvelopedData = new ObjectIdentifier("id_cn_gmj_std_base_security_msg_signedAndEnvelopedData");
    public static final ObjectIdentifier id_cn_gmj_std_base_security_msg_encryptedData = new ObjectIdentifier("id_cn_gmj_std_base_security_msg_encryptedData");
    public static final ObjectIdentifier id_cn_gmj_std_base_security_msg_keyAgreementInfo = new ObjectIdentifier("id_cn_gmj_std_base_security_msg_keyAgreementInfo");

    /**
     * Runs once during class initialization, after all the field initializers above, so every
     * object it assigns already exists.
     */
    static
    {
        // Worked example of the chain: id_org is 1.2, id_cn appends 156 giving 1.2.156, and
        // id_cn_gmj appends 10197 giving 1.2.156.10197.
        id_org.setValue("1.2");
        id_cn.setValue(id_org, "156");
        id_cn_gmj.setValue(id_cn, "10197");
        
        // The two main branches: algorithms take arc 1, giving 1.2.156.10197.1, and parameters
        // take arc 1000, giving 1.2.156.10197.1000.
        id_cn_gmj_algo.setValue(id_cn_gmj, "1");
        id_cn_gmj_pm.setValue(id_cn_gmj, "1000");
        
        id_cn_gmj_algo_fz.setValue(id_cn_gmj_algo, "100");
        id_cn_gmj_algo_sm6.setValue(id_cn_gmj_algo, "101");
        id_cn_gmj_algo_sm1.setValue(id_cn_gmj_algo, "102");
        id_cn_gmj_algo_ssf33.setValue(id_cn_gmj_algo, "103");
        // SM4
        id_cn_gmj_algo_sm4.setValue(id_cn_gmj_algo, "104");
        // Mode identifiers build on the SM4 value, so ECB becomes 1.2.156.10197.1.104.1 and CBC
        // 1.2.156.10197.1.104.2.
        id_cn_gmj_algo_sm4_ecb.setValue(id_cn_gmj_algo_sm4, "1");
        id_cn_gmj_algo_sm4_cbc.setValue(id_cn_gmj_algo_sm4, "2");

        id_cn_gmj_algo_sm7.setValue(id_cn_gmj_algo, "105");
        id_cn_gmj_algo_sm8.setValue(id_cn_gmj_algo, "106");
        id_cn_gmj_algo_xl.setValue(id_cn_gmj_algo, "200");
        id_cn_gmj_algo_sm5.setValue(id_cn_gmj_algo, "201");
        // 公钥算法
        id_cn_gmj_algo_pubkey.setValue(id_cn_gmj_algo, "300");
        // SM2
        id_cn_gmj_algo_sm2.setValue(id_cn_gmj_algo, "301");
        id_cn_gmj_algo_sm2_test.setValue(id_cn_gmj_algo, "370");
        // These three must follow the SM2 assignment on the line above because they are built from
        // its value.
        id_cn_gmj_algo_sm2_sign.setValue(id_cn_gmj_algo_sm2, "1");
        id_cn_gmj_algo_sm2_dh.setValue(id_cn_gmj_algo_sm2, "2");
        id_cn_gmj_algo_sm2_enc.setValue(id_cn_gmj_algo_sm2, "3");
        // SM9
        id_cn_gmj_algo_sm9.setValue(id_cn_gmj_algo, "302");
        id_cn_gmj_algo_sm9_sign.setValue(id_cn_gmj_algo_sm9, "1");
        id_cn_gmj_algo_sm9_dh.setValue(id_cn_gmj_algo_sm9, "2");
        id_cn_gmj_algo_sm9_enc.setValue(id_cn_gmj_algo_sm9, "3");
        // RSA
        id_cn_gmj_algo_rsa.setValue(id_cn_gmj_algo, "310");
        // A second assignment follows immediately, taking OldIdentifiers.id_cn_gmj_pm_ecc; because
        // it runs last, the constant keeps whatever that call sets. This line also makes
        // OldIdentifiers initialize while this block is still running.
        id_cn_gmj_pm_ecc.setValue(id_cn_gmj_pm, "8");
        id_cn_gmj_pm_ecc.setValue(OldIdentifiers.id_cn_gmj_pm_ecc);
        
        // 杂凑算法
        id_cn_gmj_algo_md.setValue(id_cn_gmj_algo, "400");
        // SM3
        id_cn_gmj_algo_sm3.setValue(id_cn_gmj_algo, "401");
        id_cn_gmj_algo_sm3_no_key.setValue(id_cn_gmj_algo_sm3, "1");
        id_cn_gmj_algo_sm3_key.setValue(id_cn_gmj_algo_sm3, "2");
        // SHA1
        id_cn_gmj_algo_sha1.setValue(id_cn_gmj_algo, "410");
        id_cn_gmj_algo_sha1_no_key.setValue(id_cn_gmj_algo_sha1, "1");
        id_cn_gmj_algo_sha1_key.setValue(id_cn_gmj_algo_sha1, "2");
        // SHA256
        id_cn_gmj_algo_sha256.setValue(id_cn_gmj_algo, "411");
        id_cn_gmj_algo_sha256_no_key.setValue(id_cn_gmj_algo_sha256, "1");
        id_cn_gmj_algo_sha256_key.setValue(id_cn_gmj_algo_sha256, "2");        
        
        // Parameter-arc entries: the digest parameter gets arc 7 and, further down, the ECC digest
        // parameter gets arc 11 under 1.2.156.10197.1000.
        id_cn_gmj_pm_md.setValue(id_cn_gmj_pm, "7");

        id_cn_gmj_algo_zhyx.setValue(id_cn_gmj_algo, "500");
        // The combined signature algorithms sit directly under the algorithm arc as 501 to 506,
        // not under the SM2 or RSA arcs.
        id_cn_gmj_algo_sm2_sm3.setValue(id_cn_gmj_algo, "501");
        id_cn_gmj_algo_sm2_sha1.setValue(id_cn_gmj_algo, "502");
        id_cn_gmj_algo_sm2_sha256.setValue(id_cn_gmj_algo, "503");
        id_cn_gmj_algo_rsa_sm3.setValue(id_cn_gmj_algo, "504");
        id_cn_gmj_algo_rsa_sha1.setValue(id_cn_gmj_algo, "505");
        id_cn_gmj_algo_rsa_sha256.setValue(id_cn_gmj_algo, "506");        
        id_cn_gmj_pm_ecc_md.setValue(id_cn_gmj_pm, "11");

        // One call adds two arcs at once, giving 1.2.156.10197.4.3.
        id_cn_gmj_ca_code.setValue(id_cn_gmj, "4.3");

        // WAPI identifiers branch from id_cn, not from id_cn_gmj, so they start at 1.2.156.11235.
        id_bwips.setValue(id_cn, "11235");
        id_bwips_crypto.setValue(id_bwips, "1");
        id_bwips_crypto_ecc.setValue(id_bwips_crypto, "1");
        id_bwips_crypto_ecc_sha256WithEcdsa.setValue(id_bwips_crypto_ecc, "1");
        id_bwips_crypto_ecc_curve.setValue(id_bwips_crypto_ecc, "2");
        // Completes the curve-name chain 1.2.156.11235.1.1.2.1, which EcCurve matches as the wapi
        // curve.
        id_bwips_crypto_ecc_curve_curve.setValue(id_bwips_crypto_ecc_curve, "1");
        
        id_cn_gmj_std.setValue(id_cn_gmj, "6");
        id_cn_gmj_std_base.setValue(id_cn_gmj_std, "1");
        id_cn_gmj_std_base_security.setValue(id_cn_gmj_std_base, "4");
        id_cn_gmj_std_base_security_msg.setValue(id_cn_gmj_std_base_security, "2");
        // The message content types take arcs 1 to 6 under 1.2.156.10197.6.1.4.2; for example,
        // signed data becomes 1.2.156.10197.6.1.4.2.2.
        id_cn_gmj_std_base_security_msg_data.setValue(id_cn_gmj_std_base_security_msg, "1");
        id_cn_gmj_std_base_security_msg_signedData.setValue(id_cn_gmj_std_base_security_msg, "2");
        id_cn_gmj_std_base_security_msg_envelopedData.setValue(id_cn_gmj_std_base_security_msg, "3");
        id_cn_gmj_std_base_security_msg_signedAndEnvelopedData.setValue(id_cn_gmj_std_base_security_msg, "4");
        id_cn_gmj_std_base_security_msg_encryptedData.setValue(id_cn_gmj_std_base_security_msg, "5");
        id_cn_gmj_std_base_security_msg_keyAgreementInfo.setValue(id_cn_gmj_std_base_security_msg, "6");
    }
    
    /**
     * Has an empty body; calling any static method forces class initialization, so after touch
     * returns the static block has assigned every value above.
     */
    public static void touch() {}
}
