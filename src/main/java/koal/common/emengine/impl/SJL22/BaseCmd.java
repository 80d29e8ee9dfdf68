/*
 * Base for outgoing request messages: encode puts the subclass's command code in front of the
 * payload from encodeData, so each subclass supplies only its code and its fields.
 */
package koal.common.emengine.impl.SJL22;

import java.nio.ByteBuffer;

public abstract class BaseCmd {
    public static final int MSG_HEAD_SIZE = 0;

    public static final int MAX_CMD_DATA_SIZE = 4000;
    public static byte[] MSG_HEAD = null;

    /**
     * pack cmd data except cmd code.
     */
    protected abstract byte[] encodeData();

    public abstract String getCmdCode();

    /**
     * getCmdCode must yield exactly two bytes, because the buffer is sized 2 + payload and a
     * longer code overflows it. Example: "S4" plus a 20-byte payload gives a 22-byte message.
     */
    public byte[] encode() {
        byte[] data = encodeData();
        // 2 字节命令码 + 命令数据
        int packSize = 2 + data.length;
        ByteBuffer cmd = ByteBuffer.allocate(packSize);
        cmd.put(getCmdCode().getBytes());
        cmd.put(data);
        return cmd.array();
    }

    public abstract String getFunction();

}
