/*
 * Holds the numeric codes used to build device commands in this package: int attribute type codes
 * for CkAttribute, mechanism codes, single-byte flag values, four-byte key-type and object-class
 * values, identifiers and four-byte command codes. SymmAlgo takes its algorithm ids from the
 * key-type arrays, and SJY42Command places a command code right after its length field.
 */
package koal.common.emengine.impl.sjy42socket;

public class Constants
{
    /**
     * 对象公共属性
     */
    public static int CKA_CLASS = 0X00;
    public static int CKA_KEY_TYPE = 0X100;
    public static int CKA_TOKEN = 0X01;
    public static int CKA_LABEL = 0X03;
    public static int CKA_ID = 0X102;

    /* 对称密钥属性 */
    public static int CKA_ENCRYPT = 0X104;
    public static int CKA_VERIFY = 0X10A;
    public static int CKA_WRAP = 0X106;

    public static int CKA_MODULUS_BITS = 0X121;
    public static int CKA_PUBLIC_EXPONENT = 0X122;

    /**
     * 密钥通用属性
     */
    public static int CKA_PRIVATE = 0X02;
    public static int CKA_SUBJECT = 0X101;
    public static int CKA_SENSITIVE = 0X103;
    public static int CKA_DECRYPT = 0X105;
    public static int CKA_SIGN = 0X108;
    public static int CKA_UNWRAP = 0X107;

    /**
     * RSA 密钥属性
     */
    public static int CKA_MODULUS = 0X120;
    public static int CKA_PRIVATE_EXPONENT = 0X123;
    public static int CKA_PRIME_1 = 0X124;
    public static int CKA_PRIME_2 = 0X125;
    public static int CKA_EXPONENT_1 = 0X126;
    public static int CKA_EXPONENT_2 = 0X127;
    public static int CKA_COEFFICIENT = 0X128;

    public static int CKA_VALUE = 0X011;
    public static int CKA_VALUE_LEN = 0X161;
    /**
     * This hex literal sets the sign bit, so as a Java int it is negative. ByteBuffer.putInt still
     * writes the same four bytes.
     */
    public static int CKM_SSF33 = 0X80001061;
    public static int CKM_RSA_PKCS = 0X01;

    /**
     * Single-byte flag values. The one-element array forms below let a flag serve directly as
     * attribute data of length 1.
     */
    public static byte TRUE = 0x01;
    public static byte FALSE = 0x00;

    static byte[] TRUE_BYTES = {TRUE};
    static byte[] FALSE_BYTES = {FALSE};

    /**
     * Key-type values are kept as four-byte arrays so they can be copied as they are into
     * attribute data or a command. SymmAlgo uses CKK_SGD_SM1_ECB and CKK_SSF33 as its algorithm
     * ids.
     */
    public final static byte[] CKK_RSA = {0x00, 0x00, 0x00, 0x00};  //RSA 非对称密钥
    public final static byte[] CKK_SGD_RSA = {0x00, 0x01, 0x00, 0x00};  //RSA 非对称密钥
    public final static byte[] CKK_SGD_SM2_1 = {0x00, 0x02, 0x01, 0x00};  //SM2 非对称密钥
    public final static byte[] CKK_SGD_SM2_2 = {0x00, 0x02, 0x02, 0x00};  //SM2 密钥交换协商密钥对
    public final static byte[] CKK_SGD_SM2_3 = {0x00, 0x02, 0x04, 0x00};  //SM2 加密密钥对

    /**
     * Object-class values, also four-byte arrays, for example as the data of a CKA_CLASS attribute
     * with a data length of 4.
     */
    public final static byte[] CKO_PUBLIC_KEY = {0x02, 0x00, 0x00, 0x00};  //公钥对象
    public final static byte[] CKO_PRIVATE_KEY = {0x03, 0x00, 0x00, 0x00};  //私钥对象
    public final static byte[] CKO_SECRET_KEY = {0x00, 0x00, 0x00, 0x04};  //会话密钥对象

    public final static byte[] CKK_SSF33 = {(byte) 0x80, 0x00, 0x00, 0x03};  //SSF33 对称密钥
    public final static byte[] CKK_SGD_SM1_ECB = {0x00, 0x00, 0x01, 0x01};  //SM1 对称密钥
    public final static byte[] CKK_SGD_SM1_CBC = {0x00, 0x00, 0x01, 0x02};  //SM1 对称密钥

    public final static byte[] DEVICE = {(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF};
    public final static byte[] USER_ID = {0x00, 0x00, 0x00, 0x01};
    /**
     * getBytes() without a charset uses the platform default encoding, so these bytes follow that
     * setting.
     */
    public final static byte[] USER_PIN = "<USER_PIN>".getBytes();

    /**
     * Command codes of four bytes each. SJY42Command writes the chosen code right after its
     * four-byte length header, followed by the card handle when one is given.
     */
    public final static byte[] CMD_CARD_OPEN = {0x00, 0x00, 0x70, 0x03};
    public final static byte[] CMD_INITIALIZE = {0x00, 0x00, 0x70, 0x01};
    public final static byte[] CMD_LOGIN = {0x00, 0x00, 0x70, 0x09};
    public final static byte[] CMD_SIGN = {0x00, 0x00, 0x70, 0x20};
    public final static byte[] CMD_GEN_RANDOM = {0x00, 0x00, 0x70, 0x2F};
    public final static byte[] CMD_GEN_KEYPAIR = {0x00, 0x00, 0x70, 0x2A};
    public final static byte[] CMD_GET_ATTR_VALUE = {0x00, 0x00, 0x70, 0x13};
    public final static byte[] CMD_CREATE_OBJECT = {0x00, 0x00, 0x70, 0x10};
    public final static byte[] CMD_FIND_OBJECT = {0x00, 0x00, 0x70, 0x15};
    public final static byte[] CMD_DESTROY_OBJECT = {0x00, 0x00, 0x70, 0x12};
    public final static byte[] CMD_ENCRYPT_INIT = {0x00, 0x00, 0x70, 0x16};
    public final static byte[] CMD_ENCRYPT_UPDATE = {0x00, 0x00, 0x70, 0x17};
    public final static byte[] CMD_ENCRYPT_FINAL = {0x00, 0x00, 0x70, 0x18};
    public final static byte[] CMD_DECRYPT_INIT = {0x00, 0x00, 0x70, 0x19};
    public final static byte[] CMD_DECRYPT_UPDATE = {0x00, 0x00, 0x70, 0x1A};
    public final static byte[] CMD_DECRYPT_FINAL = {0x00, 0x00, 0x70, 0x1B};

    /**
     * Further four-byte command codes, used in the same place in a command as the group above.
     */
    public final static byte[] CMD_ECC_EXPORT_PUBKEY = {0x00, 0x00, 0x20, 0x01};
    public final static byte[] CMD_ECC_GEN_KEYPAIR = {0x00, 0x00, 0x20, 0x03};
    public final static byte[] CMD_PRV_KEY_OPERATION = {0x00, 0x00, 0x30, 0x02};
    public final static byte[] CMD_PUB_KEY_OPERATION = {0x00, 0x00, 0x30, 0x01};

    public final static byte[] CMD_SM3_HASH_INIT = {0x00, 0x00, 0x7A, 0x05};
    public final static byte[] CMD_SM3_HASH_UPDATE = {0x00, 0x00, 0x7A, 0x06};
    public final static byte[] CMD_SM3_HASH_FINAL = {0x00, 0x00, 0x7A, 0x07};

    public final static byte[] CMD_SM1_CREATE_KEY = {0x00, 0x00, 0x20, 0x09};
    public final static byte[] CMD_SM1_ENCRYPT = {0x00, 0x00, 0x40, 0x01};
    public final static byte[] CMD_SM1_DECRYPT = {0x00, 0x00, 0x40, 0x02};
    public final static byte[] CMD_SM1_DESTROY_EKY = {0x00, 0x00, 0x20, 0x0A};
}
