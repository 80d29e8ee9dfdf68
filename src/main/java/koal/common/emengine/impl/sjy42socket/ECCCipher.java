/*
 * Moves an SM2 ciphertext between a fixed 1024-byte device structure and the form 04||x||y||C||M.
 * x, y and M are fixed 32-byte arrays, and dataLen marks how much of the 32-byte C is used.
 */
package koal.common.emengine.impl.sjy42socket;

import java.nio.ByteBuffer;

/**
 * ECC加密
 */
public class ECCCipher
{
    // 原生结构（1024字节）：C位于偏移0，x、y、M自偏移928起依次存放

    private int dataLen = 32;
    private byte[] x = new byte[32];
    private byte[] y = new byte[32];
    private byte[] C = new byte[32];
    private byte[] M = new byte[32];

    /**
     * 私有构造函数
     */
    private ECCCipher()
    {
    }

    /**
     * 根据原生密文结构构造ECC加密数据
     *
     * @param dataBytes 字节数组
     * @param dataLen   数据长度（字节）
     * @return ECCCipher实例
     */
    public static ECCCipher createObject(byte[] dataBytes, int dataLen)
    {
        // Input must be at least 1024 bytes: C is read from bytes 0–31, and x, y and M are read
        // from bytes 928–1023. dataLen is taken from the caller, not from the data.
        ByteBuffer bb = ByteBuffer.wrap(dataBytes);
        bb.position(0);
        ECCCipher cipherData = new ECCCipher();
        bb.get(cipherData.C);
        bb.position(928);
        bb.get(cipherData.x);
        bb.get(cipherData.y);
        bb.get(cipherData.M);
        cipherData.dataLen = dataLen;
        bb.clear();
        return cipherData;
    }

    /**
     * 根据dataLen构造加密数据（04||x||y||C||M）
     *
     * @return
     */
    public byte[] toSM2EngineArray()
    {

        // The output is dataLen + 97 bytes, so dataLen 32 gives 129 bytes. A dataLen above 32
        // makes put(C, 0, dataLen) throw IndexOutOfBoundsException.
        ByteBuffer bb = ByteBuffer.allocate(dataLen + 32 + 32 + 32 + 1);
        bb.put((byte) 0x04);
        bb.put(x);
        bb.put(y);
        bb.put(C, 0, dataLen);
        bb.put(M);
        return bb.array();
    }


    /**
     * 编码为原生密文结构
     *
     * @return
     */
    public byte[] nativeEncode()
    {
        // Bytes 32–927 stay zero, and dataLen is not written into this structure.
        ByteBuffer bb = ByteBuffer.allocate(1024);
        bb.position(0);

        bb.put(C);
        bb.position(928);
        bb.put(x);
        bb.put(y);
        bb.put(M);
        return bb.array();
    }

    /**
     * 将koal格式密文（04||x||y||C||M）转换为原生结构
     *
     * @param dataBytes
     * @return ECCCipher
     */
    public static ECCCipher koal2native(byte[] dataBytes)
    {
        ByteBuffer bb = ByteBuffer.wrap(dataBytes);
        bb.position(1);

        ECCCipher cipherData = new ECCCipher();
        // C's length is what remains after the 0x04 byte and the three 32-byte fields. A 129-byte
        // input gives dataLen 32.
        cipherData.dataLen = (dataBytes.length - 1 - cipherData.x.length - cipherData.y.length - cipherData.M.length);
        bb.get(cipherData.x);
        bb.get(cipherData.y);
        bb.get(cipherData.C, 0, cipherData.dataLen);
        bb.get(cipherData.M);
        return cipherData;
    }
}
