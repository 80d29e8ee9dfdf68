/*
 * Declares ObjectIdentifier constants for one object-identifier branch and assigns every value in
 * the static initializer, where each constant is built from a parent constant plus an arc string.
 * A three-level chain id_cn, id_cn_gmj, id_cn_gmj_algo is set first; all algorithm constants then
 * hang directly off id_cn_gmj_algo, grouped by arc ranges 100, 200, 300, 400 and 500, and one
 * extra constant sits under id_cn_gmj. Other code reads the public fields, and touch lets a caller
 * make sure the static block has run first.
 */
package kl.security.pki.gb.km;

import kl.security.asn1.ObjectIdentifier;

public class GBIdentifiers
{
    /**
     * Each constructor takes only a name string; the value comes from the static block below,
     * which runs after all these field initializers because it appears later in the class.
     */
    public final static ObjectIdentifier id_cn = new ObjectIdentifier("id_cn");
    public final static ObjectIdentifier id_cn_gmj = new ObjectIdentifier("id_cn_gmj");
    public final static ObjectIdentifier id_cn_gmj_algo = new ObjectIdentifier("id_cn_gmj_algo");
    public final static ObjectIdentifier id_cn_gmj_algo_fz = new ObjectIdentifier("id_cn_gmj_algo_fz");
    
    public final static ObjectIdentifier id_cn_gmj_algo_fz_null = new ObjectIdentifier("id_cn_gmj_algo_fz_null");
    public final static ObjectIdentifier id_cn_gmj_algo_xx_scb2 = new ObjectIdentifier("id_cn_gmj_algo_xx_scb2");
    public final static ObjectIdentifier id_cn_gmj_algo_ty_scb2 = new ObjectIdentifier("id_cn_gmj_algo_ty_scb2");
    public final static ObjectIdentifier id_cn_gmj_algo_ssf33 = new ObjectIdentifier("id_cn_gmj_algo_ssf33");

    public final static ObjectIdentifier id_cn_gmj_algo_xl = new ObjectIdentifier("id_cn_gmj_algo_xl");
    public final static ObjectIdentifier id_cn_gmj_algo_pubkey = new ObjectIdentifier("id_cn_gmj_algo_pubkey");
    public final static ObjectIdentifier id_cn_gmj_algo_ecc_enc = new ObjectIdentifier("id_cn_gmj_algo_ecc_enc");
    public final static ObjectIdentifier id_cn_gmj_algo_ecc_sig = new ObjectIdentifier("id_cn_gmj_algo_ecc_sig");
    public final static ObjectIdentifier id_cn_gmj_algo_ecc_change = new ObjectIdentifier("id_cn_gmj_algo_ecc_change");
    public final static ObjectIdentifier id_cn_gmj_algo_rsa1024 = new ObjectIdentifier("id_cn_gmj_algo_rsa1024");
    public final static ObjectIdentifier id_cn_gmj_algo_rsa2048 = new ObjectIdentifier("id_cn_gmj_algo_rsa2048");

    public final static ObjectIdentifier id_cn_gmj_algo_sce_192 = new ObjectIdentifier("id_cn_gmj_algo_sce_192");
    public final static ObjectIdentifier id_cn_gmj_algo_sce_256 = new ObjectIdentifier("id_cn_gmj_algo_sce_256");
    public final static ObjectIdentifier id_cn_gmj_algo_wapi = new ObjectIdentifier("id_cn_gmj_algo_wapi");

    public final static ObjectIdentifier id_cn_gmj_algo_md = new ObjectIdentifier("id_cn_gmj_algo_md");
    public final static ObjectIdentifier id_cn_gmj_algo_sch_md = new ObjectIdentifier("id_cn_gmj_algo_sch_md");
    public final static ObjectIdentifier id_cn_gmj_algo_sch_no_key = new ObjectIdentifier("id_cn_gmj_algo_sch_no_key");
    public final static ObjectIdentifier id_cn_gmj_algo_sch_key = new ObjectIdentifier("id_cn_gmj_algo_sch_key");
    public final static ObjectIdentifier id_cn_gmj_algo_sha1 = new ObjectIdentifier("id_cn_gmj_algo_sha1");
    public final static ObjectIdentifier id_cn_gmj_algo_sha1_no_key = new ObjectIdentifier("id_cn_gmj_algo_sha1_no_key");
    public final static ObjectIdentifier id_cn_gmj_algo_sha1_key = new ObjectIdentifier("id_cn_gmj_algo_sha1_key");

    public final static ObjectIdentifier id_cn_gmj_algo_yxjz = new ObjectIdentifier("id_cn_gmj_algo_yxjz");
    public final static ObjectIdentifier id_cn_gmj_algo_ecc_sch_enc_dec = new ObjectIdentifier("id_cn_gmj_algo_ecc_sch_enc_dec");
    public final static ObjectIdentifier id_cn_gmj_algo_ecc_sch_sig_vry = new ObjectIdentifier("id_cn_gmj_algo_ecc_sch_sig_vry");
    public final static ObjectIdentifier id_cn_gmj_algo_ecc_sha1_enc_dec = new ObjectIdentifier("id_cn_gmj_algo_ecc_sha1_enc_dec");
    public final static ObjectIdentifier id_cn_gmj_algo_ecc_sha1_sig_vry = new ObjectIdentifier("id_cn_gmj_algo_ecc_sha1_sig_vry");
    public final static ObjectIdentifier id_cn_gmj_algo_rsa1024_sch_enc_dec = new ObjectIdentifier("id_cn_gmj_algo_rsa1024_sch_enc_dec");
    public final static ObjectIdentifier id_cn_gmj_algo_rsa1024_sch_sig_vry = new ObjectIdentifier("id_cn_gmj_algo_rsa1024_sch_sig_vry");
    public final static ObjectIdentifier id_cn_gmj_algo_rsa1024_sha1_enc_dec = new ObjectIdentifier("id_cn_gmj_algo_rsa1024_sha1_enc_dec");
    public final static ObjectIdentifier id_cn_gmj_algo_rsa1024_sha1_sig_vry = new ObjectIdentifier("id_cn_gmj_algo_rsa1024_sha1_sig_vry");
    public final static ObjectIdentifier id_cn_gmj_algo_rsa2048_sch_enc_dec = new ObjectIdentifier("id_cn_gmj_algo_rsa2048_sch_enc_dec");
    public final static ObjectIdentifier id_cn_gmj_algo_rsa2048_sch_sig_vry = new ObjectIdentifier("id_cn_gmj_algo_rsa2048_sch_sig_vry");
    public final static ObjectIdentifier id_cn_gmj_algo_rsa2048_sha1_enc_dec = new ObjectIdentifier("id_cn_gmj_algo_rsa2048_sha1_enc_dec");
    public final static ObjectIdentifier id_cn_gmj_algo_rsa2048_sha1_sig_vry = new ObjectIdentifier("id_cn_gmj_algo_rsa2048_sha1_sig_vry");
    
    public final static ObjectIdentifier id_cn_gmj_ca_code = new ObjectIdentifier("id_cn_gmj_ca_code");
    
    static
    {
        // Root of the chain and the only value here given as a full dotted string; every other
        // constant derives from it through id_cn_gmj, so this line must run first.
        id_cn.setValue("1.2.156");
        id_cn_gmj.setValue(id_cn, "197");
        // Common parent of every algorithm constant below, so it is set before any of them.
        id_cn_gmj_algo.setValue(id_cn_gmj, "1");
        // id_cn_gmj_algo_fz and id_cn_gmj_algo_fz_null on the next line both take arc 100 under
        // the same parent, so the two objects hold equal values.
        id_cn_gmj_algo_fz.setValue(id_cn_gmj_algo, "100");
        
        id_cn_gmj_algo_fz_null.setValue(id_cn_gmj_algo, "100");
        id_cn_gmj_algo_xx_scb2.setValue(id_cn_gmj_algo, "101");
        id_cn_gmj_algo_ty_scb2.setValue(id_cn_gmj_algo, "102");
        id_cn_gmj_algo_ssf33.setValue(id_cn_gmj_algo, "103");

        // Arc 200 stands alone; the 300 range starts on the next line with id_cn_gmj_algo_pubkey
        // at 300 and the ecc entries at 301 to 303.
        id_cn_gmj_algo_xl.setValue(id_cn_gmj_algo, "200");
        id_cn_gmj_algo_pubkey.setValue(id_cn_gmj_algo, "300");
        id_cn_gmj_algo_ecc_enc.setValue(id_cn_gmj_algo, "301");
        id_cn_gmj_algo_ecc_sig.setValue(id_cn_gmj_algo, "302");
        id_cn_gmj_algo_ecc_change.setValue(id_cn_gmj_algo, "303");
        // Arcs 307 to 309 are assigned before 304 and 305; order among siblings does not matter
        // because each depends only on id_cn_gmj_algo, which is already set.
        id_cn_gmj_algo_sce_192.setValue(id_cn_gmj_algo, "307");
        id_cn_gmj_algo_sce_256.setValue(id_cn_gmj_algo, "308");
        id_cn_gmj_algo_wapi.setValue(id_cn_gmj_algo, "309");
        id_cn_gmj_algo_rsa1024.setValue(id_cn_gmj_algo, "304");
        id_cn_gmj_algo_rsa2048.setValue(id_cn_gmj_algo, "305");
        // The 400 range runs in two blocks after the md entry at 400: sch_md 401 with sch_no_key
        // 402 and sch_key 403, then sha1 404 with sha1_no_key 405 and sha1_key 406.
        id_cn_gmj_algo_md.setValue(id_cn_gmj_algo, "400");
        id_cn_gmj_algo_sch_md.setValue(id_cn_gmj_algo, "401");
        id_cn_gmj_algo_sch_no_key.setValue(id_cn_gmj_algo, "402");
        id_cn_gmj_algo_sch_key.setValue(id_cn_gmj_algo, "403");
        id_cn_gmj_algo_sha1.setValue(id_cn_gmj_algo, "404");
        id_cn_gmj_algo_sha1_no_key.setValue(id_cn_gmj_algo, "405");
        id_cn_gmj_algo_sha1_key.setValue(id_cn_gmj_algo, "406");
        // Arc 500 heads the entries 501 to 512, numbered by key family first (ecc, rsa1024,
        // rsa2048, four each), then sch before sha1, then enc_dec before sig_vry; for example
        // rsa1024 with sha1 and sig_vry lands on 505 + 3 = 508.
        id_cn_gmj_algo_yxjz.setValue(id_cn_gmj_algo, "500");
        id_cn_gmj_algo_ecc_sch_enc_dec.setValue(id_cn_gmj_algo, "501");
        id_cn_gmj_algo_ecc_sch_sig_vry.setValue(id_cn_gmj_algo, "502");
        id_cn_gmj_algo_ecc_sha1_enc_dec.setValue(id_cn_gmj_algo, "503");
        id_cn_gmj_algo_ecc_sha1_sig_vry.setValue(id_cn_gmj_algo, "504");
        id_cn_gmj_algo_rsa1024_sch_enc_dec.setValue(id_cn_gmj_algo, "505");
        id_cn_gmj_algo_rsa1024_sch_sig_vry.setValue(id_cn_gmj_algo, "506");
        id_cn_gmj_algo_rsa1024_sha1_enc_dec.setValue(id_cn_gmj_algo, "507");
        id_cn_gmj_algo_rsa1024_sha1_sig_vry.setValue(id_cn_gmj_algo, "508");
        id_cn_gmj_algo_rsa2048_sch_enc_dec.setValue(id_cn_gmj_algo, "509");
        id_cn_gmj_algo_rsa2048_sch_sig_vry.setValue(id_cn_gmj_algo, "510");
        id_cn_gmj_algo_rsa2048_sha1_enc_dec.setValue(id_cn_gmj_algo, "511");
        id_cn_gmj_algo_rsa2048_sha1_sig_vry.setValue(id_cn_gmj_algo, "512");
        
        // Unlike the others this constant sits directly under id_cn_gmj, not id_cn_gmj_algo, and
        // its arc string "4.3" spans two components rather than one.
        id_cn_gmj_ca_code.setValue(id_cn_gmj,"4.3");
    }

    /**
     * Calling this empty static method makes the JVM initialize the class, so the static block has
     * assigned every value before the caller reads a constant.
     */
    public static void touch() {}
}
