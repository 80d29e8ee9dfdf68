/*
 * Builds the payload of the "S4" request, which asks for an RSA key pair of a given modulus
 * length. The payload is a fixed lead byte, five one-character settings, the four-character length
 * and a two-character encoding field, then the public exponent length, the exponent and a ';'
 * terminator.
 */
package koal.common.emengine.impl.SJL22;

import java.nio.ByteBuffer;

import koal.common.emengine.util.ByteVector;
import koal.common.emengine.util.MemUtil;

public class GetClearRsaKeyPairCmd extends BaseCmd {
    private int length = 1024;
    /**
     * These settings are public, static and not final, so changing one changes every command built
     * afterwards in the process.
     */
    public static int SCA = 0x01;
    public static int DCA = 0x01;
    public static int PRIKEY_ENC_NUM = 0x01;
    public static int MODE_FLAG = 3;
    public static int PK_ENCODING = 0;
    public static int GEN_MODE = 1;


    public GetClearRsaKeyPairCmd(int length) {
        this.length = length;
    }

    protected byte[] encodeData() {
        ByteVector cmdData = new ByteVector(ByteBuffer.allocate(MAX_CMD_DATA_SIZE));
        cmdData.put((byte) 80); //1 byte
        cmdData.put((MemUtil.int2strWithZeroPrefix(SCA, 1)).getBytes());//1
        cmdData.put(MemUtil.int2strWithZeroPrefix(DCA, 1).getBytes());
        cmdData.put(MemUtil.int2strWithZeroPrefix(PK_ENCODING, 1).getBytes());//1
        cmdData.put(MemUtil.int2strWithZeroPrefix(GEN_MODE, 1).getBytes());
        cmdData.put(MemUtil.int2strWithZeroPrefix(MODE_FLAG, 1).getBytes());
        //密钥模长
        cmdData.put(MemUtil.int2strWithZeroPrefix(length, 4).getBytes());
        // PK_ENCODING is written a second time here, in two characters, after its one-character
        // use above.
        cmdData.put(MemUtil.int2strWithZeroPrefix(PK_ENCODING,2).getBytes());//2

        //公钥指数位长 "0024"
        cmdData.put((byte)0x30);
        cmdData.put((byte)0x30);
        cmdData.put((byte)0x32);
        cmdData.put((byte)0x34);


        //公钥指数 65537
        byte[] exp = new byte[3];
        // Three big-endian bytes, 0x01 0x00 0x01; their 24 bits match the "0024" length sent just
        // before.
        exp[0] = 0x01;
        exp[1] = 0x00;
        exp[2] = 0x01;

        cmdData.put(exp);
        byte b = ';';
        cmdData.put(b);

        return cmdData.array();
    }

    public String getCmdCode() {
        return "S4";
    }

    public String getFunction() {
        return "\u5efa\u7acb\u660e\u6587rsa\u5bc6\u94a5\u5bf9";
    }

}
