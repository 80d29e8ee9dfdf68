/*
 * Builds the "UW" request for the public key stored at a key-pair index: a one-character mode
 * flag, the index in two characters and a two-character encoding field.
 */
package koal.common.emengine.impl.SJL22;

import java.nio.ByteBuffer;

import koal.common.emengine.util.ByteVector;
import koal.common.emengine.util.MemUtil;

public class GetPubKeyCmd extends BaseCmd {
    private int keyPairIndex = 0;

    /**
     * These are static and not final, so a change applies to every later request.
     */
    public static int MODE_FLAG = 0;
    public static int PUBLIC_KEY_ENCODING = 1;

    public GetPubKeyCmd(int keyPairIndex) {
        this.keyPairIndex = keyPairIndex;
    }

    public String getCmdCode() {

        return "UW";
    }

    protected byte[] encodeData() {
        ByteVector cmdData = new ByteVector(ByteBuffer.allocate(MAX_CMD_DATA_SIZE));
        cmdData.put(MemUtil.int2strWithZeroPrefix(MODE_FLAG, 1).getBytes());
        cmdData.put(MemUtil.int2strWithZeroPrefix(keyPairIndex, 2).getBytes());
        cmdData.put(MemUtil.int2strWithZeroPrefix(PUBLIC_KEY_ENCODING, 2).getBytes());
        return cmdData.array();
    }

    public String getFunction() {
        return "send get public key cmd";
    }
}
