/*
 * Parses and rebuilds the device's EC public-key record: a 4-byte bit length stored
 * least-significant byte first, then the 32-byte X and 32-byte Y coordinates. createObject undoes
 * the byte order before reading. encode reapplies it when the key is passed back to the device.
 * getPubKeyValue gives the uncompressed point form without the length.
 */
package koal.common.emengine.impl.jwtecc;

import java.nio.ByteBuffer;

/**
 * ECC 公钥数据对象.
 */
public class ECCrefPublicKey {

    public static final int ECCref_MAX_BITS = 256;
    /**
     * (256 + 7) / 8 = 32 rounds the bit length up to whole bytes, matching the 32-byte coordinate
     * arrays.
     */
    public static final int ECCref_MAX_LEN = ((ECCref_MAX_BITS+7)/8);

    private int bits; //公钥密钥位长度
    private byte[] x = new byte[32]; //ECC公钥的X值 (32个字节长度)
    private byte[] y = new byte[32]; //ECC公钥的Y值 (32个字节长度)

    private ECCrefPublicKey(){

    }

    /**
     * @return 公钥密钥位长度
     */
    public int getBits(){
        return bits;
    }

    /**
     * @return ECC算法公钥X值.
     */
    public byte[] getCordX(){
        // The internal array itself is returned, so writes by the caller change this key and its
        // later encode output; the same holds for getCordY.
        return x;
    }

    /**
     * @return ECC算法公钥Y值.
     */
    public byte[] getCordY(){
        return y;
    }

    /**
     * 使用加密机所返回的公钥数据来构建ECCrefPublicKey对象.
     *
     * @param dataBytes 加密机所返回的公钥数据.
     * @param size dataBytes的数据长度.
     * @return ECCrefPublicKey对象
     * @throws Exception 当size长度不够时, 抛出异常.
     */
    public static ECCrefPublicKey createObject(byte[] dataBytes, int size) throws Exception{
        // 4 length bytes plus 32 each for X and Y are required; bytes beyond 68 are copied but not
        // read.
        if(size < 68){ //32 * 2 + 4 = 68 大概长度
            throw new Exception("数据长度小于ECCrefPublicKey公钥要求的长度: " + size);
        }
        ECCrefPublicKey pubKey = new ECCrefPublicKey();
        ByteBuffer buffer = ByteBuffer.allocate(size);
        // For bits = 256 the device sends 00 01 00 00, which is reordered here to 00 00 01 00 so
        // that getInt yields 256.
        buffer.put(dataBytes, 3, 1); //执行大端序字节序转换(Big-endian)
        buffer.put(dataBytes,2,1);
        buffer.put(dataBytes,1,1);
        buffer.put(dataBytes,0,1);
        buffer.put(dataBytes,4,size-4);
        buffer.position(0);
        pubKey.bits = buffer.getInt(); //前4个字节表示公钥密钥位长度
        buffer.get(pubKey.x);
        buffer.get(pubKey.y);
        buffer.clear();
        return pubKey;
    }

    /**
     * 将EC公钥数据导出为字节数组.
     *
     * @return 字节数组表示的EC公钥数据.
     */
    public byte[] encode(){
        // The result is the 68-byte device layout that the native calls in JNINativeImpl receive
        // for a public key.
        ByteBuffer buffer = ByteBuffer.allocate(68); // 32 * 2 + 4 = 68
        buffer.putInt(bits);
        buffer.put(x);
        buffer.put(y);
        byte[] result = buffer.array();

        //进行大端序字节序转换(Big-endian)
        byte b0 = result[0];
        byte b1 = result[1];
        byte b2 = result[2];
        byte b3 = result[3];
        result[0] = b3;
        result[1] = b2;
        result[2] = b1;
        result[3] = b0;

        return result;
    }

    /**
     * 返回带有04前缀的公钥字节数组.
     *
     * @return 带有04前缀的公钥字节数组.
     */
    public byte[] getPubKeyValue(){
        // 0x04 is the SEC 1 marker for an uncompressed point, giving 1 + 32 + 32 = 65 bytes; the
        // bit length is not included.
        ByteBuffer buffer = ByteBuffer.allocate(65); // 32 * 2 + 1 = 65
        buffer.put((byte)0x04); //加入公钥标识字符
        buffer.put(x);
        buffer.put(y);
        return buffer.array();
    }

}
