/*
 * Lists server key slots as public/private pairs for RSA and ECC, split by SIGN and WRAP in their
 * names, each with a numeric id, a key size in bits and a description. Ids run consecutively from
 * 0x0B to 0x12 with the public half of each pair first; RSA entries carry 2048 bits and ECC
 * entries 384.
 */
package koal.common.emengine.impl.pzw353;

public enum ServerKeyType {
    WCS_LOCAL_SIGN_RSA_PUBLIC(0x0B,2048,"RSA签名公钥"),          //0x0B RSA 签名公钥对
    WCS_LOCAL_SIGN_RSA_PRIVATE(0x0C,2048,"RSA签名私钥"),         //0x0C
    WCS_LOCAL_WRAP_RSA_PUBLIC(0x0D,2048,"RSA通讯公钥"),          //0x0D RSA 通讯公钥对
    WCS_LOCAL_WRAP_RSA_PRIVATE(0x0E,2048,"RSA通讯私钥"),         //0x0E
    WCS_LOCAL_SIGN_ECC_PUBLIC(0X0F,384,"ECC签名公钥"),         //0X0F ECC 签名公钥对
    WCS_LOCAL_SIGN_ECC_PRIVATE(0X10,384,"ECC签名私钥"),          //0X10
    WCS_LOCAL_WRAP_ECC_PUBLIC(0X11,384,"ECC通讯公钥"),          //0X11 ECC 通讯公钥对
    WCS_LOCAL_WRAP_ECC_PRIVATE(0X12,384,"ECC通讯私钥"),          //0X12
    ;

    private int id;
    private int bits;
    private String desc;
    ServerKeyType(int id, int bits, String desc){
        this.id = id;
        this.bits = bits;
        this.desc = desc;
    }
    public int getBits() {
        return bits;
    }
    public String getDesc() {
        return desc;
    }
    public int getId() {
        return id;
    }
}
