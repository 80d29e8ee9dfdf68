/*
 * Builds the "EH" request for an RSA key pair of a given modulus length, optionally tied to a
 * stored index. The payload is two one-character settings, the four-character length and a
 * two-character encoding field, then the exponent length, the exponent and ';'. A nonzero index
 * adds a tail after these.
 */
package koal.common.emengine.impl.SJL22;

import java.nio.ByteBuffer;

import koal.common.emengine.util.ByteVector;
import koal.common.emengine.util.MemUtil;

public class GetRsaKeyPairCmd extends BaseCmd {
    private int index = 0;
    private int length = 4096;

    public static int SCA = 0x01;
    public static int DCA = 0x01;
    public static int PRIKEY_ENC_NUM = 0x01;
    public static int MODE_FLAG = 3;
    public static int PK_ENCODING = 1;
    public static int GEN_MODE = 1;

    public GetRsaKeyPairCmd(int index, int length) {
        this.index = index;
        this.length = length;
    }

    /**
     * Leaves index at 0, which encodeData treats as no index.
     */
    public GetRsaKeyPairCmd(int length) {
        this.length = length;
    }

    protected byte[] encodeData() {
        ByteVector cmdData = new ByteVector(ByteBuffer.allocate(MAX_CMD_DATA_SIZE));
        // The first two fields are the literals 0 and 3, not the static settings above.
        cmdData.put((MemUtil.int2strWithZeroPrefix(0,1)).getBytes());
        cmdData.put(MemUtil.int2strWithZeroPrefix(3,1).getBytes());
        //密钥模长
        cmdData.put(MemUtil.int2strWithZeroPrefix(length,4).getBytes());
        cmdData.put(MemUtil.int2strWithZeroPrefix(PK_ENCODING,2).getBytes());//2

        //公钥指数位长 "0024"
        cmdData.put((byte)0x30);
        cmdData.put((byte)0x30);
        cmdData.put((byte)0x32);
        cmdData.put((byte)0x34);




        //公钥指数 65537
        byte[] exp = new byte[3];
        exp[0] = 0x01;
        exp[1] = 0x00;
        exp[2] = 0x01;

        cmdData.put(exp);
        byte b = ';';
        cmdData.put(b);

        // An index of 0 omits the tail; any other index adds a second ';' and the index in two
        // characters.
        if (index != 0) {
            cmdData.put(b);
            cmdData.put(MemUtil.int2strWithZeroPrefix(index, 2).getBytes());
        }
        return cmdData.array();
    }

    public String getCmdCode() {
        return "EH";
    }

    public String getFunction() {
        return "\u6309\u7d22\u5f15\u751f\u6210RSA\u5bc6\u94a5\u5bf9";
    }

}
