package kl.security.gb;

import kl.security.asn1.ObjectIdentifier;

/**
 * 定义新国标中使用的对象标识符，用旧名称
 */
public class OldIdentifiers {
    /**
     * 国密局ASN.1标识根arc for New Edition GB
     */
    public static final ObjectIdentifier id_cn_gmj = new ObjectIdentifier(
            "id_cn_gmj");

    /**
     * 商用密码算法 arc for old Nation Cryptography
     */
    public static final ObjectIdentifier id_cn_gmj_algo = new
            ObjectIdentifier("id_cn_gmj_algo");

    /**
     * 公开密钥算法 arc for Public key algorithm
     */
    public static final ObjectIdentifier id_cn_gmj_pm = new
            ObjectIdentifier("id_cn_gmj_pm");

    /**
     * 密钥封装算法 arc for 分组密码算法
     */
    public static final ObjectIdentifier id_cn_gmj_algo_fz = new
            ObjectIdentifier("id_cn_gmj_algo_fz");

    /**
     * SM6密码算法 arc for SM6
     */
    public static final ObjectIdentifier id_cn_gmj_algo_sm6 = new
            ObjectIdentifier("id_cn_gmj_algo_sm6");

    /**
     * SM1密码算法 arc for SM1
     */
    public static final ObjectIdentifier id_cn_gmj_algo_sm1 = new
            ObjectIdentifier("id_cn_gmj_algo_sm1");

    /**
     * SSF33密码算法 arc for SSF33
     */

    public static final ObjectIdentifier id_cn_gmj_algo_ssf33 = new
            ObjectIdentifier("id_cn_gmj_algo_ssf33");

    /**
     * SM4密码算法 arc for SM4
     */
    public static final ObjectIdentifier id_cn_gmj_algo_sm4 = new
            ObjectIdentifier("id_cn_gmj_algo_sm4");

    /**
     * SM7密码算法 arc for SM7
     */
    public static final ObjectIdentifier id_cn_gmj_algo_sm7 = new
            ObjectIdentifier("id_cn_gmj_algo_sm7");

    /**
     * SM8密码算法 arc for SM8
     */
    public static final ObjectIdentifier id_cn_gmj_algo_sm8 = new
            ObjectIdentifier("id_cn_gmj_algo_sm8");

    /**
     * 线路加密算法 arc for 流密码算法
     */
    public static final ObjectIdentifier id_cn_gmj_algo_xl = new
            ObjectIdentifier("id_cn_gmj_algo_xl");

    /**
     * SM5密码算法 arc for SM5
     */
    public static final ObjectIdentifier id_cn_gmj_algo_sm5 = new
            ObjectIdentifier("id_cn_gmj_algo_sm5");

    /**
     * 公开密钥算法 arc for 公钥算法
     */
    public static final ObjectIdentifier id_cn_gmj_algo_pubkey = new
            ObjectIdentifier("id_cn_gmj_algo_pubkey");

    /**
     * SM2椭圆曲线密码算法 arc for SM2
     */
    public static final ObjectIdentifier id_cn_gmj_algo_sm2 = new
            ObjectIdentifier("id_cn_gmj_algo_sm2");

    /**
     * SM2测试版 arc for sm2 test
     */
    public static final ObjectIdentifier id_cn_gmj_algo_sm2_test = new
            ObjectIdentifier("id_cn_gmj_algo_sm2_test");

    /**
     * SM2椭圆曲线密码算法 签名算法 arc for sm2 sign
     */
    public static final ObjectIdentifier id_cn_gmj_algo_sm2_sign = new
            ObjectIdentifier("id_cn_gmj_algo_sm2_sign");

    /**
     * SM2椭圆曲线密码算法 密钥交换协议 arc for sm2 dh
     */
    public static final ObjectIdentifier id_cn_gmj_algo_sm2_dh = new
            ObjectIdentifier("id_cn_gmj_algo_sm2_dh");

    /**
     * SM2椭圆曲线密码算法 加密算法 arc for sm2 enc
     */
    public static final ObjectIdentifier id_cn_gmj_algo_sm2_enc = new
            ObjectIdentifier("id_cn_gmj_algo_sm2_enc");

    /**
     * SM9标识密码算法 arc for SM9
     */
    public static final ObjectIdentifier id_cn_gmj_algo_sm9 = new
            ObjectIdentifier("id_cn_gmj_algo_sm9");

    /**
     * SM9标识密码算法 签名算法 arc for sm9 sign
     */
    public static final ObjectIdentifier id_cn_gmj_algo_sm9_sign = new
            ObjectIdentifier("id_cn_gmj_algo_sm9_sign");

    /**
     * SM9标识密码算法 密钥交换协议 arc for sm9 dh
     */
    public static final ObjectIdentifier id_cn_gmj_algo_sm9_dh = new
            ObjectIdentifier("id_cn_gmj_algo_sm9_dh");

    /**
     * SM9标识密码算法 加密算法 arc for sm9 enc
     */
    public static final ObjectIdentifier id_cn_gmj_algo_sm9_enc = new
            ObjectIdentifier("id_cn_gmj_algo_sm9_enc");

    /**
     * RSA算法 arc for RSA
     */
    public static final ObjectIdentifier id_cn_gmj_algo_rsa = new
            ObjectIdentifier("id_cn_gmj_algo_rsa");

    /**
     * 椭圆曲线密码算法 arc for ECC
     */
    public static final ObjectIdentifier id_cn_gmj_pm_ecc = new
            ObjectIdentifier("id_cn_gmj_pm_ecc");

    /**
     * 密码杂凑算法 arc for 杂凑算法
     */
    public static final ObjectIdentifier id_cn_gmj_algo_md = new
            ObjectIdentifier("id_cn_gmj_algo_md");

    /**
     * SM3密码杂凑算法 arc for SM3
     */
    public static final ObjectIdentifier id_cn_gmj_algo_sm3 = new
            ObjectIdentifier("id_cn_gmj_algo_sm3");

    /**
     * SM3密码杂凑算法（不带密钥） arc for sm3 no key
     */
    public static final ObjectIdentifier id_cn_gmj_algo_sm3_no_key = new
            ObjectIdentifier("id_cn_gmj_algo_sm3_no_key");

    /**
     * SM3密码杂凑算法（带密钥） arc for sm3 key
     */
    public static final ObjectIdentifier id_cn_gmj_algo_sm3_key = new
            ObjectIdentifier("id_cn_gmj_algo_sm3_key");

    /**
     * SHA-1密码杂凑算法 arc for SHA1
     */
    public static final ObjectIdentifier id_cn_gmj_algo_sha1 = new
            ObjectIdentifier("id_cn_gmj_algo_sha1");

    /**
     * SHA-1密码杂凑算法（不带密钥） arc for SHA1 no key
     */
    public static final ObjectIdentifier id_cn_gmj_algo_sha1_no_key = new
            ObjectIdentifier("id_cn_gmj_algo_sha1_no_key");

    /**
     * SHA-1密码杂凑算法（带密钥） arc for SHA1 key
     */
    public static final ObjectIdentifier id_cn_gmj_algo_sha1_key = new
            ObjectIdentifier("id_cn_gmj_algo_sha1_key");

    /**
     * SHA-256密码杂凑算法 arc for SHA256
     */
    public static final ObjectIdentifier id_cn_gmj_algo_sha256 = new
            ObjectIdentifier("id_cn_gmj_algo_sha256");

    /**
     * SHA-256密码杂凑算法（不带密钥） arc for SHA256 no key
     */
    public static final ObjectIdentifier id_cn_gmj_algo_sha256_no_key = new
            ObjectIdentifier("id_cn_gmj_algo_sha256_no_key");

    /**
     * SHA-256密码杂凑算法（带密钥） arc for SHA256 key
     */
    public static final ObjectIdentifier id_cn_gmj_algo_sha256_key = new
            ObjectIdentifier("id_cn_gmj_algo_sha256_key");

    /**
     * 杂凑算法 arc for MD
     */
    public static final ObjectIdentifier id_cn_gmj_pm_md = new
            ObjectIdentifier("id_cn_gmj_pm_md");

    /**
     * 组合运算算法 arc for combined algorithm
     */
    public static final ObjectIdentifier id_cn_gmj_algo_zhyx = new
            ObjectIdentifier("id_cn_gmj_algo_zhyx");

    /**
     * SM2椭圆曲线公钥密码算法与 SM3密码杂凑算法的组合 arc for sm2 with sm3
     */
    public static final ObjectIdentifier id_cn_gmj_algo_sm2_sm3 = new
            ObjectIdentifier("id_cn_gmj_algo_sm2_sm3");

    /**
     * SM2椭圆曲线公钥密码算法与 SHA1密码杂凑算法的组合 arc for sm2 with sha1
     */
    public static final ObjectIdentifier id_cn_gmj_algo_sm2_sha1 = new
            ObjectIdentifier("id_cn_gmj_algo_sm2_sha1");

    /**
     * SM2椭圆曲线公钥密码算法与 SHA256密码杂凑算法的组合 arc for sm2 with sha256
     */
    public static final ObjectIdentifier id_cn_gmj_algo_sm2_sha256 = new
            ObjectIdentifier("id_cn_gmj_algo_sm2_sha256");

    /**
     * RSA算法与 SM3密码杂凑算法的组合 arc for rsa with sm3
     */
    public static final ObjectIdentifier id_cn_gmj_algo_rsa_sm3 = new
            ObjectIdentifier("id_cn_gmj_algo_rsa_sm3");

    /**
     * RSA算法与 SHA1密码杂凑算法的组合 arc for rsa with sha1
     */
    public static final ObjectIdentifier id_cn_gmj_algo_rsa_sha1 = new
            ObjectIdentifier("id_cn_gmj_algo_rsa_sha1");

    /**
     * RSA算法与 SHA256密码杂凑算法的组合 arc for rsa with sha256
     */
    public static final ObjectIdentifier id_cn_gmj_algo_rsa_sha256 = new
            ObjectIdentifier("id_cn_gmj_algo_rsa_sha256");

    /**
     * 椭圆曲线密码综合算法 arc for ecc md
     */
    public static final ObjectIdentifier id_cn_gmj_pm_ecc_md = new
            ObjectIdentifier("id_cn_gmj_pm_ecc_md");

    /**
     * arc for CA 单位代号
     */
    public static final ObjectIdentifier id_cn_gmj_ca_code = new
            ObjectIdentifier("id_cn_gmj_ca_code");

    static {
        // Each field above is created with only a name; its numeric value is assigned in this
        // block. Every later call builds a child from its parent's value at the time of the call,
        // so a parent must be set before any of its children. Moving a child above its parent
        // would build it from an unset value. This root sets the prefix that every identifier in
        // the class carries. The CA code arc is set with two arcs at once, giving 1.2.156.197.4.3
        // directly under the root.
        id_cn_gmj.setValue("1.2.156.197");
        // This gives 1.2.156.197.1. Most arcs below hang directly off it, even where the names
        // suggest nesting. The SM2 test arc 370 is a sibling of SM2 (301), not a child of it. The
        // combination arcs 501 to 506 are siblings of 500, not children. Only the sign, dh and enc
        // arcs under SM2 and SM9 are nested, and so are the key and no-key arcs under SM3, SHA-1
        // and SHA-256. For example, SM2 sign becomes 1.2.156.197.1.301.1 and SM3 with key becomes
        // 1.2.156.197.1.401.2.
        id_cn_gmj_algo.setValue(id_cn_gmj, "1"); //商用密码算法
        // This arc sits under the algorithm arc, not under the root, giving 1.2.156.197.1.1000.
        // The ECC (8), MD (7) and ECC MD (11) arcs extend it, so ECC becomes 1.2.156.197.1.1000.8.
        // The public-key arc at 300 under the algorithm arc is a different identifier.
        id_cn_gmj_pm.setValue(id_cn_gmj_algo, "1000"); //公开密钥算法

        //密钥封装算法
        id_cn_gmj_algo_fz.setValue(id_cn_gmj_algo, "100");
        //SM6密码算法
        id_cn_gmj_algo_sm6.setValue(id_cn_gmj_algo, "101");
        //SM1密码算法
        id_cn_gmj_algo_sm1.setValue(id_cn_gmj_algo, "102");
        //SSF33密码算法
        id_cn_gmj_algo_ssf33.setValue(id_cn_gmj_algo, "103");
        // SM4密码算法
        id_cn_gmj_algo_sm4.setValue(id_cn_gmj_algo, "104");
        // SM7密码算法
        id_cn_gmj_algo_sm7.setValue(id_cn_gmj_algo, "105");
        // SM8密码算法
        id_cn_gmj_algo_sm8.setValue(id_cn_gmj_algo, "106");
        //线路加密算法
        id_cn_gmj_algo_xl.setValue(id_cn_gmj_algo, "200");
        //SM5密码算法
        id_cn_gmj_algo_sm5.setValue(id_cn_gmj_algo, "201");
        //公开密钥算法
        id_cn_gmj_algo_pubkey.setValue(id_cn_gmj_algo, "300");
        //SM2椭圆曲线密码算法
        id_cn_gmj_algo_sm2.setValue(id_cn_gmj_algo, "301");
        //SM2测试版
        id_cn_gmj_algo_sm2_test.setValue(id_cn_gmj_algo, "370");
        //SM2椭圆曲线密码算法 签名算法
        id_cn_gmj_algo_sm2_sign.setValue(id_cn_gmj_algo_sm2, "1");
        //SM2椭圆曲线密码算法 密钥交换协议
        id_cn_gmj_algo_sm2_dh.setValue(id_cn_gmj_algo_sm2, "2");
        //SM2椭圆曲线密码算法 加密算法
        id_cn_gmj_algo_sm2_enc.setValue(id_cn_gmj_algo_sm2, "3");
        //SM9标识密码算法
        id_cn_gmj_algo_sm9.setValue(id_cn_gmj_algo, "302");
        //SM9标识密码算法 签名算法
        id_cn_gmj_algo_sm9_sign.setValue(id_cn_gmj_algo_sm9, "1");
        //SM9标识密码算法 密钥交换协议
        id_cn_gmj_algo_sm9_dh.setValue(id_cn_gmj_algo_sm9, "2");
        //SM9标识密码算法 加密算法
        id_cn_gmj_algo_sm9_enc.setValue(id_cn_gmj_algo_sm9, "3");
        //RSA算法
        id_cn_gmj_algo_rsa.setValue(id_cn_gmj_algo, "310");
        //椭圆曲线密码算法
        id_cn_gmj_pm_ecc.setValue(id_cn_gmj_pm, "8");

        //密码杂凑算法
        id_cn_gmj_algo_md.setValue(id_cn_gmj_algo, "400");
        //SM3密码杂凑算法
        id_cn_gmj_algo_sm3.setValue(id_cn_gmj_algo, "401");
        //SM3密码杂凑算法（不带密钥）
        id_cn_gmj_algo_sm3_no_key.setValue(id_cn_gmj_algo_sm3, "1");
        //SM3密码杂凑算法（带密钥）
        id_cn_gmj_algo_sm3_key.setValue(id_cn_gmj_algo_sm3, "2");
        //SHA-1密码杂凑算法
        id_cn_gmj_algo_sha1.setValue(id_cn_gmj_algo, "410");
        //SHA-1密码杂凑算法（不带密钥）
        id_cn_gmj_algo_sha1_no_key.setValue(id_cn_gmj_algo_sha1, "1");
        //SHA-1密码杂凑算法（带密钥）
        id_cn_gmj_algo_sha1_key.setValue(id_cn_gmj_algo_sha1, "2");
        //SHA-256密码杂凑算法
        id_cn_gmj_algo_sha256.setValue(id_cn_gmj_algo, "411");
        //SHA-256密码杂凑算法（不带密钥）
        id_cn_gmj_algo_sha256_no_key.setValue(id_cn_gmj_algo_sha256, "1");
        //SHA-256密码杂凑算法（带密钥）
        id_cn_gmj_algo_sha256_key.setValue(id_cn_gmj_algo_sha256, "2");
        //杂凑算法
        id_cn_gmj_pm_md.setValue(id_cn_gmj_pm, "7");

        //组合运算算法
        id_cn_gmj_algo_zhyx.setValue(id_cn_gmj_algo, "500");
        //SM2椭圆曲线公钥密码算法与 SM3密码杂凑算法的组合
        id_cn_gmj_algo_sm2_sm3.setValue(id_cn_gmj_algo, "501");
        //SM2椭圆曲线公钥密码算法与SHA1密码杂凑算法的组合
        id_cn_gmj_algo_sm2_sha1.setValue(id_cn_gmj_algo, "502");
        //SM2椭圆曲线公钥密码算法与SHA256密码杂凑算法的组合
        id_cn_gmj_algo_sm2_sha256.setValue(id_cn_gmj_algo, "503");
        //RSA算法与SM3密码杂凑算法的组合
        id_cn_gmj_algo_rsa_sm3.setValue(id_cn_gmj_algo, "504");
        //RSA算法与SHA1密码杂凑算法的组合
        id_cn_gmj_algo_rsa_sha1.setValue(id_cn_gmj_algo, "505");
        //RSA算法与SHA256密码杂凑算法的组合
        id_cn_gmj_algo_rsa_sha256.setValue(id_cn_gmj_algo, "506");
        //椭圆曲线密码综合算法
        id_cn_gmj_pm_ecc_md.setValue(id_cn_gmj_pm, "11");

        //为CA分配的单位代号arc
        id_cn_gmj_ca_code.setValue(id_cn_gmj, "4.3");
    }

    /**
     * This method is empty on purpose. Calling a static method forces the class to initialize,
     * which runs the static block, so every identifier has its value once this returns.
     */
    public static void touch() {
    }
}
