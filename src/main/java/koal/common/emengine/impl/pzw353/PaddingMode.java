/*
 * Groups the PZW353 padding codes as nested enums: Symm holds the symmetric fill code 0x01 and
 * Asymm the PKCS1 code 0x02, each read through getId and getDesc.
 */
package koal.common.emengine.impl.pzw353;

/**
 * PZW353 的填充方式代码（与 Constant 中 WCS_SYM_FILL_* / WCS_ASYM_FILL_* 相同）。
 */
public enum PaddingMode {
    /**
     * The bare semicolon gives the outer enum no constants of its own, so it only groups Symm and
     * Asymm.
     */
    ;

    /**
     * 对称运算填充方式。
     */
    public enum Symm {
        WCS_SYM_FILL_YES(0x01, "对称运算 - 需要填充"),
        ;

        private int id;
        private String desc;

        Symm(int id, String desc) {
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
     * 非对称运算填充方式。
     */
    public enum Asymm {
        WCS_ASYM_FILL_PKCS1(0x02, "非对称运算 - PKCS1 填充"),
        ;

        private int id;
        private String desc;

        Asymm(int id, String desc) {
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
}
