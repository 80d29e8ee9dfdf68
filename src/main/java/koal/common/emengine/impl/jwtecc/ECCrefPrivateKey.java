/*
 * Parses and rebuilds the device's private-key record: a 4-byte bit length stored
 * least-significant byte first, followed by the 32-byte private value d. createObject reverses the
 * first four bytes so that ByteBuffer's big-endian getInt reads the length. encode reverses them
 * again after putInt, so a parsed key encodes back to the same 36 bytes.
 */
package koal.common.emengine.impl.jwtecc;

import java.nio.ByteBuffer;

/**
 * EC算法使用密码机导出的私钥数据.
 */
public class ECCrefPrivateKey {

    private int bits; //私钥密钥位长度
    private byte[] d = new byte[32]; //椭圆曲线算法的私钥数据 (32个字节长度)

    private ECCrefPrivateKey(){
    }

    public int getBits(){
        return bits;
    }

    /**
     * A copy is returned, so callers cannot alter the stored d.
     */
    public byte[] getPrvKey(){
        byte[] copyValue = new byte[d.length];
        System.arraycopy(d, 0, copyValue, 0, d.length);
        return copyValue;
    }

    /**
     * 使用加密机所返回的私钥数据来构建ECCrefPrivateKey对象.
     *
     * @param dataBytes 加密机所返回的私钥数据.
     * @param size 加密机所返回的私钥数据长度.
     * @return ECCrefPrivateKey私钥对象
     * @throws Exception 当size所描述的数据长度不合法时, 抛出异常.
     */
    public static ECCrefPrivateKey createObject(byte[] dataBytes, int size) throws Exception{
        // The 4 length bytes plus 32 for d are required; dataBytes must actually hold size bytes,
        // or the put below throws.
        if(size < 36){ //32 + 4 = 36
            throw new Exception("数据长度小于ECCrefPrivateKey私钥要求的长度: " + size);
        }
        ECCrefPrivateKey prvKey = new ECCrefPrivateKey();
        ByteBuffer buffer = ByteBuffer.allocate(size);
        // Example: device bytes 00 01 00 00 are placed as 00 00 01 00, which getInt reads as 256.
        buffer.put(dataBytes, 3, 1); //执行大端序字节序转换(Big-endian)
        buffer.put(dataBytes,2,1);
        buffer.put(dataBytes,1,1);
        buffer.put(dataBytes,0,1);
        buffer.put(dataBytes,4,size-4);
        buffer.position(0);
        prvKey.bits = buffer.getInt(); //前4个字节表示私钥密钥位长度
        buffer.get(prvKey.d);
        buffer.clear();
        return prvKey;
    }

    /**
     * 将EC私钥原始数据导出为字节数组.
     *
     * @return 字节数组表示的EC私钥数据.
     */
    public byte[] encode(){
        ByteBuffer buffer = ByteBuffer.allocate(36); // 32 + 4 = 36
        buffer.putInt(bits);
        buffer.put(d);
        byte[] result = buffer.array();

        //进行大端序字节序转换(Big-endian)
        byte b0 = result[0];
        byte b1 = result[1];
        byte b2 = result[2];
        byte b3 = result[3];
        // putInt wrote 00 00 01 00 for 256; after this swap the record starts 00 01 00 00, the
        // order createObject expects.
        result[0] = b3;
        result[1] = b2;
        result[2] = b1;
        result[3] = b0;

        return result;
    }

}
