/*
 * Packs one typed attribute as type, data length, data, with both header fields written as
 * four-byte big-endian ints by ByteBuffer. SJY42Command puts getLength in front of each
 * attribute's ToBytes output.
 */
package koal.common.emengine.impl.sjy42socket;

import java.nio.ByteBuffer;

public class CkAttribute
{
    // 字节布局：属性类型(4字节) + 属性数据长度(4字节) + 属性数据

    private int type;
    private int valueLen;
    private byte[] value;

    /**
     * 创建一个属性
     *
     * @param type
     * @param valueLen
     * @param value
     */
    public CkAttribute(int type, int valueLen, byte[] value)
    {
        this.type = type;
        this.valueLen = valueLen;
        this.value = value;
    }

    /**
     * 转换成字节数组
     *
     * @return
     */
    public byte[] ToBytes()
    {
        // The buffer size comes from valueLen, not from value's real length. With valueLen 4 the
        // result is 12 bytes, and a null value leaves the data area zeroed.
        ByteBuffer bb = ByteBuffer.allocate(8 + valueLen);
        bb.putInt(type);
        bb.putInt(valueLen);
        if (value != null)
            bb.put(value);
        return bb.array();
    }

    /**
     * 根据字节数组构成属性
     *
     * @param value
     * @return
     */
    public CkAttribute CreateFromBytes(byte[] value)
    {
        // Reads the header and then exactly valueLen data bytes, so input shorter than 8 +
        // valueLen throws BufferUnderflowException. This instance's fields are overwritten, and
        // the returned object shares the same value array.
        ByteBuffer bb = ByteBuffer.wrap(value);
        this.type = bb.getInt();
        this.valueLen = bb.getInt();
        this.value = new byte[this.valueLen];
        bb.get(this.value);

        return new CkAttribute(this.type, this.valueLen, this.value);
    }

    /**
     * 获取属性类型
     *
     * @return
     */
    public int getType()
    {
        return this.type;
    }

    /**
     * 获取属性数据长度
     *
     * @return
     */
    public int getValueLen()
    {
        return this.valueLen;
    }

    /**
     * 获取属性数据
     *
     * @return
     */
    public byte[] getValue()
    {
        return this.value;
    }

    /**
     * 获取属性总长度（属性类型内存长度+属性数据长度内存长度+属性数据内存长度）
     *
     * @return
     */
    public int getLength()
    {
        return 8 + this.valueLen;
    }
}
