/*
 * Holds an EC public-key encryption result from the crypto device as four fixed 32-byte parts:
 * public point X and Y, the hash value C and the ciphertext M. createObject splits a device buffer
 * in that order, and encode writes the same 128-byte layout back, so a parsed object encodes to
 * its first 128 input bytes.
 */
package koal.common.emengine.impl.jwtecc;

import java.nio.ByteBuffer;

/**
 * 使用密码机保护私钥时, EC公钥加密得到的密文数据包含的数据.
 */
public class ECCCipher {

    private byte[] x; //ECC公钥的X值
    private byte[] y; //ECC公钥的Y值
    private byte[] C; //密文杂凑值
    private byte[] M; //实际密文

    private ECCCipher(){
        x = new byte[32];
        y = new byte[32];
        C = new byte[32];
        M = new byte[32];
    }

    /**
     * 使用密码机返回的数据来构建ECCCipher对象.
     *
     * @param dataBytes 密码机的返回数据.
     * @param size 密码机返回的数据长度
     * @return ECCCipher对象
     * @throws Exception 当size的长度不合法时抛出异常.
     */
    public static ECCCipher createObject(byte[] dataBytes, int size) throws Exception{
        // Fewer than 128 bytes would underflow the four 32-byte reads; bytes past 128 are copied
        // into the buffer but never read.
        if(size < 128){ //32 * 4 = 128个字节长度
            throw new Exception("数据长度小于ECCCipher要求的长度: " + size);
        }
        ECCCipher cipherData = new ECCCipher();
        ByteBuffer buffer = ByteBuffer.allocate(size);
        buffer.put(dataBytes, 0, size);
        buffer.position(0);
        buffer.get(cipherData.x);
        buffer.get(cipherData.y);
        buffer.get(cipherData.C);
        buffer.get(cipherData.M);
        buffer.clear();
        return cipherData;
    }

    /**
     * 导出ECCCipher对象的二进制数据.
     *
     * @return ECCCipher对象的二进制数据.
     */
    public byte[] encode(){
        ByteBuffer buffer = ByteBuffer.allocate(128); //32 * 4 = 128个字节长度
        buffer.put(x);
        buffer.put(y);
        buffer.put(C);
        buffer.put(M);
        return buffer.array();
    }

}
