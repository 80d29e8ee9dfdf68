/*
 * Builds one device command in a 65535-byte buffer: a four-byte length, the command code, the
 * optional card handle, then parameters in call order. toByteArray fills in the final length and
 * returns only the used bytes.
 */
package koal.common.emengine.impl.sjy42socket;

import java.nio.ByteBuffer;

/**
 * 单个命令会话
 */
public class SJY42Command
{
    private static final int MAX_CMD_LEN = 65535;
    private ByteBuffer cmdBuffer = ByteBuffer.allocate(MAX_CMD_LEN);
    private int cmdLenght = 0;

    /**
     * 构造一个命令会话
     *
     * @param cmdType
     * @param cardHandle
     */
    public SJY42Command(byte[] cmdType, byte[] cardHandle)
    {
        cmdBuffer.position(0);
        // Writes 0 as a placeholder, which toByteArray overwrites once the total is known.
        cmdBuffer.putInt(cmdLenght);
        cmdBuffer.put(cmdType);
        if (cardHandle != null)
            cmdBuffer.put(cardHandle);
    }

    /**
     * 添加命令参数
     *
     * @param paramBytes
     */
    public void addCmdParam(byte[] paramBytes)
    {
        cmdBuffer.put(paramBytes);
    }

    /**
     * 添加命令参数
     *
     * @param param
     */
    public void addCmdParam(int param)
    {
        cmdBuffer.putInt(param);
    }


    /**
     * 添加命令参数
     *
     * @param param
     */
    public void addCmdParam(long param)
    {
        cmdBuffer.putLong(param);
    }


    /**
     * 添加命令参数
     *
     * @param param
     */
    public void addCmdParam(CkAttribute param)
    {
        // Each attribute is preceded by its own total length, so it takes 4 + 8 + valueLen bytes
        // in the command.
        cmdBuffer.putInt(param.getLength());
        cmdBuffer.put(param.ToBytes());
    }

    /**
     * 添加命令参数
     *
     * @param param
     */
    public void addCmdParam(Template param)
    {
        cmdBuffer.putInt(param.getAttributeCount());   //属性个数
        cmdBuffer.putInt(param.getLength());    //属性的总长度
        cmdBuffer.put(param.ToBytes());
    }

    /**
     * 将命令转成数组
     *
     * @return
     */
    public byte[] toByteArray()
    {
        // The length counts itself: a 4-byte code, a 4-byte handle and one int parameter give 16.
        // The position is restored afterwards, so more parameters can be added and this method
        // called again.
        cmdLenght = cmdBuffer.position();
        cmdBuffer.position(0);
        cmdBuffer.putInt(cmdLenght);
        cmdBuffer.position(cmdLenght);
        byte[] cmdBytes = new byte[cmdLenght];
        System.arraycopy(cmdBuffer.array(), 0, cmdBytes, 0, cmdLenght);
        return cmdBytes;
    }
}
