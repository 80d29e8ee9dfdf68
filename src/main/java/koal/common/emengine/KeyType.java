/*
 * Defines a fixed set of key types, each pairing an integer code, a display name and a key length
 * in bits, and maps integer codes, names, family-plus-length pairs and algorithm OIDs onto them.
 * Instances are created only in the static fields through the private constructor, so lookups hand
 * back shared objects, and aliases such as SM2 point at the same object as ECC_GB256. Every lookup
 * that finds no match throws the exception built from ErrorCode.EM_NO_SUCH_KEYTYPE. Equality
 * compares code and name rather than identity, so a copy rebuilt by deserialization still equals
 * its constant.
 */
package koal.common.emengine;

import kl.security.asn1.ObjectIdentifier;
import kl.security.pki.gb.km.GBIdentifiers;
import kl.security.pki.pkcs1.Identifiers;

import java.io.Serializable;

import kl.security.ec.asn1.x962.X9ObjectIdentifier;
import kl.security.gb.OldIdentifiers;

/**
 * 密钥类型
 */
public class KeyType implements Serializable {

 
    private static final long serialVersionUID = 1L;

    /**
     * The codes are zero for RSA_512 and single bits from 0x01 to 0x80 for the rest; they are all
     * distinct, which the switch in valueOf(int) needs.
     */
    public static final int KT_RSA_512 = 0x00000000;

    public static final int KT_RSA_1024 = 0x00000001;

    public static final int KT_RSA_2048 = 0x00000002;

    /** WAPI-椭圆曲线密钥 */
    public static final int KT_NID_WAPI = 0x00000004;

    /** NIST标准-NISTP256椭圆曲线密钥 */
    public static final int KT_NID_NISTP256 = 0x00000008;

    /** 国标-GB192椭圆曲线密钥 */
    public static final int KT_NID_GB192 = 0x00000010;

    /** 国标-GB256椭圆曲线密钥 */
    public static final int KT_NID_GB256 = 0x00000020;

    /**
     * Has the same value as KT_NID_GB256, so it cannot be a separate case label and decodes to
     * ECC_GB256.
     */
    public static final int KT_SM2 = KT_NID_GB256;

    /** 国标-GB384椭圆曲线密钥 */
    public static final int KT_NID_GB384 = 0x00000080;

    /**
     * Numerically it sits between GB256 and GB384; valueOf(int) has no case for it, and only the
     * OID lookup yields RSA_4096.
     */
    public static final int KT_RSA_4096 = 0x00000040;

    /**
     * Code from the KT_ constants; it is also the hash code.
     */
    private int id = 0;

    /**
     * Returned by toString and compared ignoring case in equals.
     */
    private String desc = null;

    private int bitLength = 0;

    private KeyType(int id, String desc, int bitLength) {
        this.id = id;
        this.desc = desc;
        this.bitLength = bitLength;
    }

    public int getId() {
        return this.id;
    }

    public String getDesc() {
        return this.desc;
    }

    public int bitLength() {
        return this.bitLength;
    }

    public final static KeyType RSA_512 = new KeyType(KT_RSA_512, "RSA(512bit)", 512);

    public final static KeyType RSA_1024 = new KeyType(KT_RSA_1024, "RSA(1024bit)", 1024);

    public final static KeyType RSA_2048 = new KeyType(KT_RSA_2048, "RSA(2048bit)", 2048);

    public final static KeyType RSA_4096 = new KeyType(KT_RSA_4096, "RSA(4096bit)", 4096);

    public final static KeyType ECC_NIST_256 = new KeyType(KT_NID_NISTP256,
        "ECC(NID_NIST256)", 256);

    public final static KeyType ECC_GB192 = new KeyType(KT_NID_GB192, "ECC(NID_GB192)", 192);

    public final static KeyType ECC_GB256 = new KeyType(KT_NID_GB256, "SM2", 256);

    /**
     * The same object as ECC_GB256, so both == and equals hold between them.
     */
    public final static KeyType SM2 = ECC_GB256;

    public final static KeyType ECC_GB384 = new KeyType(KT_NID_GB384, "ECC(NID_GB384)", 384);

    public final static KeyType ECC_WAPI = new KeyType(KT_NID_WAPI, "ECC(NID_WAPI)", 256);

    /**
     * 比较RSA相同长度或椭圆曲线相同的算法都返回true
     */
    public boolean equals(KeyType o) {
        // Comparing values instead of references keeps a deserialized copy equal to its shared
        // constant; among the constants themselves no two distinct objects share a code, so the
        // name test only matters for such copies.
        boolean f = this.id == o.id;
        f = f && this.desc.equalsIgnoreCase(o.desc);
        return f;
    }

    public boolean equals(Object o) {
        // Collections call this overload, so it delegates to keep one rule; instanceof makes null
        // or any other type give false.
        return o instanceof KeyType && equals((KeyType) o);
    }

    public int hashCode() {
        // Returning the code keeps hashCode consistent with equals, since equal objects always
        // have equal codes.
        return this.id;
    }

    /**
     * 方便调试和输出
     */
    public String toString() {
        return this.desc;
    }

    /**
     * @param nId
     *            密钥标识
     * @return 密钥枚举
     * @throws EMException
     */
    public static KeyType valueOf(int nId) throws EMException {

        KeyType kt;

        // Only these five codes decode; other defined codes such as KT_NID_WAPI, KT_NID_NISTP256,
        // KT_NID_GB192 and KT_RSA_4096 reach default and throw.
        switch (nId) {
            case KT_RSA_512:
                kt = KeyType.RSA_512;
                break;
            case KT_RSA_1024:
                kt = KeyType.RSA_1024;
                break;
            case KT_RSA_2048:
                kt = KeyType.RSA_2048;
                break;
            case KT_NID_GB256:
                kt = KeyType.ECC_GB256;
                break;
            case KT_NID_GB384:
                kt = KeyType.ECC_GB384;
                break;
            default:
                throw ErrorCode.EM_NO_SUCH_KEYTYPE.toEmException();
        }

        return kt;
    }

    /**
     * @param szName
     *            密钥名称
     * @return 密钥枚举
     * @throws EMException
     */
    public static KeyType valueOf(String szName) throws EMException {

        KeyType kt;

        // Whole names are matched ignoring case, so "rsa2048" works while "RSA-2048" throws; SM2
        // and GB256 both give ECC_GB256, and a null name fails every test and throws.
        if ("RSA1024".equalsIgnoreCase(szName)) {
            kt = KeyType.RSA_1024;
        } else if ("RSA2048".equalsIgnoreCase(szName)) {
            kt = KeyType.RSA_2048;
        } else if ("SM2".equalsIgnoreCase(szName)) {
            kt = KeyType.ECC_GB256;
        } else if ("GB256".equalsIgnoreCase(szName)) {
            kt = KeyType.ECC_GB256;
        } else if ("GB384".equalsIgnoreCase(szName)) {
            kt = KeyType.ECC_GB384;
        } else if ("RSA512".equalsIgnoreCase(szName)) {
            kt = KeyType.RSA_512;
        } else {
            throw ErrorCode.EM_NO_SUCH_KEYTYPE.toEmException();
        }

        return kt;
    }

    /**
     * @param type
     *            算法族的名称
     * @param bitLen
     *            密钥长度
     * @return 密钥枚举
     * @throws EMException
     */
    public static KeyType getKeyType(String type, int bitLen) throws EMException {

        // For RSA the family must match exactly and bitLen picks the constant, so 4096 throws
        // here; for other families bitLen is not used.
        if ("RSA".equalsIgnoreCase(type)) {
            switch (bitLen) {
                case 512:
                    return KeyType.RSA_512;
                case 1024:
                    return KeyType.RSA_1024;
                case 2048:
                    return KeyType.RSA_2048;
                default:
                    throw ErrorCode.EM_NO_SUCH_KEYTYPE.toEmException();
            }
        } else {
            // Other families match by substring of the upper-cased name, so "ecc_gb256" or
            // "SM2_ENC" succeed; GB256 and SM2 are tested before GB384, so a name containing both
            // "SM2" and "GB384" gives ECC_GB256.
            if (type.toUpperCase().indexOf("GB256") > -1) {
                return KeyType.ECC_GB256;
            }
            if (type.toUpperCase().indexOf("SM2") > -1) {
                return KeyType.ECC_GB256;
            }
            if (type.toUpperCase().indexOf("GB384") > -1) {
                return KeyType.ECC_GB384;
            }
        }

        throw ErrorCode.EM_NO_SUCH_KEYTYPE.toEmException();
    }

    /**
     * @param algoOid
     *            算法的OID
     * @param bitLen
     *            密钥长度
     * @return 密钥枚举
     * @throws EMException
     */
    public static KeyType getKeyType(ObjectIdentifier algoOid, int bitLen) throws EMException {
        // Three RSA OIDs from the current and older identifier sets are treated alike, and the key
        // length rather than the OID picks the RSA constant.
        if (Identifiers.rsaEncryption.equals(algoOid)
            || OldIdentifiers.id_cn_gmj_algo_rsa.equals(algoOid)
            || GBIdentifiers.id_cn_gmj_algo_rsa1024.equals(algoOid)) {
            // 2048, 4096 and 512 give their own constants. Every other length gives RSA_1024.
            if (bitLen == 2048) {
                return KeyType.RSA_2048;
            } else if (bitLen == 4096) {
                return KeyType.RSA_4096;
            } else if (bitLen == 512) {
                return KeyType.RSA_512;
            } else {
                return KeyType.RSA_1024;
            }
        } else if ((kl.security.gb.Identifiers.id_cn_gmj_algo_sm2.equals(algoOid))
            || (kl.security.gb.Identifiers.id_cn_gmj_algo_sm2_enc.equals(algoOid))) {
            return KeyType.ECC_GB256;
        } else if ((OldIdentifiers.id_cn_gmj_algo_sm2.equals(algoOid))
            || (OldIdentifiers.id_cn_gmj_algo_sm2_enc.equals(algoOid))) {
            return KeyType.ECC_GB256;
        } else if (X9ObjectIdentifier.id_prime256v1.equals(algoOid)) {
            return KeyType.ECC_NIST_256;
        } else {
            throw ErrorCode.EM_NO_SUCH_KEYTYPE.toEmException();
        }
    }
}
