/*
 * Maps algorithm names to numeric algorithm ids, grouped into nested symmetric, asymmetric and
 * hash enums whose constants each carry an int id and a description. The static lookups lowercase
 * the given name and test substrings in a fixed order, returning the first matching constant. A
 * null name gives null, or false from isHardwareAlgo, and an unmatched name throws
 * IllegalArgumentException. isHardwareAlgo uses the same substring approach to flag names
 * containing "pzms", "ms3" or "sch2".
 */
package koal.common.emengine.impl.pzw353;

/**
 * Declares no constants of its own; it only groups the nested id enums and the static name
 * lookups.
 */
public enum  PzwAlgoId {
    ;

    public enum Symm {
        KL_ALG_SYM_DES(0x01100001, "对称算法 - KL_ALG_SYM_DES"),// DES
        KL_ALG_SYM_DESede(0x01100002, "对称算法 - KL_ALG_SYM_DESede"),// DESede
        KL_ALG_SYM_AES(0x01100003, "对称算法 - KL_ALG_SYM_AES"),// AES
        /**
         * None of the lookups below returns this constant.
         */
        KL_ALG_SYM_NULL(0x01100004, "对称算法 - KL_ALG_SYM_NULL"),

        WCS_ALG_SYM_PZMS1(0x01000100, "对称算法 - WCS_ALG_SYM_PZMS1"),
        WCS_ALG_SYM_PZMS2(0x01000200, "对称算法 - WCS_ALG_SYM_PZMS2"),
        WCS_ALG_SYM_PZMS3(0x01000300, "对称算法 - WCS_ALG_SYM_PZMS3"),
        WCS_ALG_SYM_PZMS4(0x01000400, "对称算法 - WCS_ALG_SYM_PZMS4"),
        WCS_ALG_SYM_PZMS5(0x01000500, "对称算法 - WCS_ALG_SYM_PZMS5"),
        WCS_ALG_SYM_PZMS6(0x01000600, "对称算法 - WCS_ALG_SYM_PZMS6"),

        WCS_ALG_SYM_MS316(0x01000700, "对称算法 - WCS_ALG_SYM_MS316"),
        WCS_ALG_SYM_MS338(0x01000800, "对称算法 - WCS_ALG_SYM_MS338"),
        WCS_ALG_SYM_MS339(0x01000900, "对称算法 - WCS_ALG_SYM_MS339"),
        ;

        /**
         * Numeric code returned by getId; the top byte sets the group: 0x01 for symmetric, 0x02
         * for asymmetric and 0x04 for hash constants, except WCS_ALG_HASH_NONE at -1.
         */
        private int id;
        private String desc;

        Symm(int id, String desc){
            this.id = id;
            this.desc = desc;
            this.ordinal();
        }

        public String getDesc() {
            return desc;
        }
        public int getId() {
            return id;
        }
    }

    public enum Asymm {
        /**
         * This class has no name-to-constant lookup for these entries.
         */
        WCS_ALG_ASYM_RSA2048(0x02000100, "非对称算法 - WCS_ALG_ASYM_RSA2048"), // RSA
        WCS_ALG_ASYM_RSA1024(0x02000200, "非对称算法 - WCS_ALG_ASYM_RSA1024"), // RSA
        WCS_ALG_ASYM_ECC384(0x02000300, "非对称算法 - WCS_ALG_ASYM_ECC384"), // ECC
        ;

        private int id;
        private String desc;

        Asymm(int id, String desc){
            this.id = id;
            this.desc = desc;
        }
        public String getDesc() {
            return desc;
        }
        public int getId() {
            return id;
        }
    }

    public enum Hash {
        /**
         * The only entry with a negative id; hashAlgoId never returns it, so a null or unmatched
         * name yields null or an exception rather than this value.
         */
        WCS_ALG_HASH_NONE(-1,"无摘要"),
        WCS_ALG_HASH_PZMS7(0x04000100, "摘要算法 - WCS_ALG_HASH_PZMS7"),
        WCS_ALG_HASH_SCH2_192(0x04000201, "摘要算法 - WCS_ALG_HASH_SCH2_192"),
        WCS_ALG_HASH_SCH2_256(0x04000202, "摘要算法 - WCS_ALG_HASH_SCH2_256"),
        WCS_ALG_HASH_SHA1(0x04000300, "摘要算法 - WCS_ALG_HASH_SHA1"),
        WCS_ALG_HASH_MD5(0x04000400, "摘要算法 - WCS_ALG_HASH_MD5"),
        ;

        private int id;
        private String desc;

        Hash(int id, String desc){
            this.id = id;
            this.desc = desc;
        }

        public String getDesc() {
            return desc;
        }
        public int getId() {
            return id;
        }
    }

    /**
     * 获取hash需要的pzw的摘要算法的id
     */
    public static Hash hashAlgoId(String algoName) {
        // A null name gives null rather than an exception, so callers see two distinct failure
        // outcomes.
        if (algoName == null) {
            return null;
        }
        // Lowercasing makes the substring tests case-insensitive, e.g. "SCH2_256" becomes
        // "sch2_256" and maps to WCS_ALG_HASH_SCH2_256.
        algoName = algoName.toLowerCase();
        // Tests run in this order and the first substring found wins, so a name containing both
        // "sha1" and "md5" maps to SHA1.
        if (algoName.indexOf("pzms7") != -1) {
            return Hash.WCS_ALG_HASH_PZMS7;
        }
        if (algoName.indexOf("sch2_192") != -1) {
            return Hash.WCS_ALG_HASH_SCH2_192;
        }
        if (algoName.indexOf("sch2_256") != -1) {
            return Hash.WCS_ALG_HASH_SCH2_256;
        }
        if (algoName.indexOf("sha1") != -1) {
            return Hash.WCS_ALG_HASH_SHA1;
        }
        if (algoName.indexOf("md5") != -1) {
            return Hash.WCS_ALG_HASH_MD5;
        }
        throw new IllegalArgumentException("不支持的摘要算法: " + algoName);
    }

    /**
     * Returns true when the lowercased name contains "pzms", "ms3" or "sch2", so names like
     * "pzms4", "ms338" or "sch2_192" count; null and names such as "AES" give false.
     */
    public static boolean isHardwareAlgo(String algoName) {
        if (algoName == null) {
            return false;
        }
        algoName = algoName.toLowerCase();
        if (algoName.indexOf("pzms") != -1) {
            return true;
        }
        if (algoName.indexOf("ms3") != -1) {
            return true;
        }
        if (algoName.indexOf("sch2") != -1) {
            return true;
        }
        return false;
    }

    /**
     * 获取加解密需要的pzw的算法id
     */
    public static Symm symmAlgoId(String algoName) {
        if (algoName == null) {
            return null;
        }
        algoName = algoName.toLowerCase();
        // "desede" has to be tested before "des" because it contains "des"; otherwise "DESede/ECB"
        // would map to DES.
        if (algoName.indexOf("desede") != -1) {
            return Symm.KL_ALG_SYM_DESede;
        }
        if (algoName.indexOf("des") != -1) {
            return Symm.KL_ALG_SYM_DES;
        }
        if (algoName.indexOf("des") != -1) {
            return Symm.KL_ALG_SYM_DES;
        }
        if (algoName.indexOf("aes") != -1) {
            return Symm.KL_ALG_SYM_AES;
        }

        // The WCS names are tested after DES and AES, so a name matching both, e.g. "aes_pzms1",
        // resolves to AES.
        if (algoName.indexOf("pzms1") != -1) {
            return Symm.WCS_ALG_SYM_PZMS1;
        }
        if (algoName.indexOf("pzms2") != -1) {
            return Symm.WCS_ALG_SYM_PZMS2;
        }
        if (algoName.indexOf("pzms3") != -1) {
            return Symm.WCS_ALG_SYM_PZMS3;
        }
        if (algoName.indexOf("pzms4") != -1) {
            return Symm.WCS_ALG_SYM_PZMS4;
        }
        if (algoName.indexOf("pzms5") != -1) {
            return Symm.WCS_ALG_SYM_PZMS5;
        }
        if (algoName.indexOf("pzms6") != -1) {
            return Symm.WCS_ALG_SYM_PZMS6;
        }
        if (algoName.indexOf("ms316") != -1) {
            return Symm.WCS_ALG_SYM_MS316;
        }
        if (algoName.indexOf("ms338") != -1) {
            return Symm.WCS_ALG_SYM_MS338;
        }
        if (algoName.indexOf("ms339") != -1) {
            return Symm.WCS_ALG_SYM_MS339;
        }
        // Unmatched names end here, including hash names such as "pzms7".
        throw new IllegalArgumentException("不支持的对称算法: " + algoName);
    }
}
