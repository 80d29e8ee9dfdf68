/*
 * Converts SM2 ciphertext between two layouts. The device uses a fixed 128-byte X|Y|C|M layout,
 * with C always held in a 32-byte slot; the other layout is 04|X|Y|C|M, where C is exactly dataLen
 * bytes. createObject and nativeEncode handle the device side, and koal2native and
 * toSM2EngineArray handle the other side. dataLen carries the real C length from one to the other.
 */
package koal.common.emengine.impl.shjecc;

import java.nio.ByteBuffer;

/**
 *  
 * 非对称公钥密码运算中的密文数据结构, 包含了对公钥加密密文的结构定义
 * 
 *
 */
public class ECCCipher {
    /**
     * Number of meaningful bytes at the front of C; toSM2EngineArray writes only these.
     */
    private int dataLen = 32;       //K的长度值
    private byte [] x = new byte [ 32 ];         /*椭圆曲线点的x坐标*/
    private byte [] y = new byte [ 32 ];         /*椭圆曲线点的y坐标*/
    private byte [] C = new byte [ 32 ];         /*密文, 长度为K*/
    private byte [] M = new byte [ 32 ];         /*杂凑*/
    
    private ECCCipher() {
    }
    
    /**
     * 根据加密的密文数据字节数组，构建ECCCipher对象
     * 
     * @param dataBytes 密文数据字节数组
     * @param dataLen 明文数据的长度
     * @return ECCCipher
     * @throws Exception 
     */
    public static ECCCipher createObject(byte[] dataBytes, int dataLen) throws Exception {
        if(dataBytes.length < 128){
            throw new Exception("数据长度小于ECCCipher要求的长度: " + dataBytes.length);
        }
        ECCCipher cipherData = new ECCCipher();
        cipherData.dataLen = dataLen;
        
        ByteBuffer buffer = ByteBuffer.wrap(dataBytes);
        buffer.position(0);        
        buffer.get(cipherData.x);
        buffer.get(cipherData.y);
        buffer.get(cipherData.C);
        buffer.get(cipherData.M);
        
        buffer.clear();
        return cipherData;
    }
    
    /**
     * 返回SM2加密引擎使用的数据结构, 格式为04|X|Y|C|M.
     * 
     * @return 
     */
    public byte[] toSM2EngineArray() {
        // Size is 1 marker byte, 64 coordinate bytes, dataLen ciphertext bytes and 32 hash bytes,
        // so dataLen 16 gives 113.
        ByteBuffer buffer = ByteBuffer.allocate(1 + 64 + dataLen + 32);
        buffer.put((byte) 0x04);
        buffer.put(this.x);
        buffer.put(this.y);
        
        buffer.put(this.C, 0, dataLen);
        buffer.put(this.M);
        
        return buffer.array();
    }
    
    /**
     * 返回二级加密结构数据.
     * 
     * @return 
     */
    public byte[] nativeEncode() {
        // Writes the full 32-byte C slot whatever dataLen is, which keeps the device's fixed 128
        // bytes.
        ByteBuffer buffer = ByteBuffer.allocate(128);
        buffer.put(x);
        buffer.put(y);

        buffer.put(C);
        buffer.put(M);
        return buffer.array();
    }
    
    public static ECCCipher koal2native(byte[] dataBytes) {
        ByteBuffer buffer = ByteBuffer.wrap(dataBytes);
        
        buffer.position(1);  //去掉开头的0X04
        ECCCipher cipherData = new ECCCipher();
        // The ciphertext length is what remains after the marker and three 32-byte fields: a
        // 113-byte input gives 113 - 97 = 16.
        cipherData.dataLen = dataBytes.length - 1 - cipherData.x.length - cipherData.y.length - cipherData.M.length;
        
        buffer.get(cipherData.x);
        buffer.get(cipherData.y);
        buffer.get(cipherData.C, 0, cipherData.dataLen);
        
        buffer.get(cipherData.M);
        return cipherData;
    }
}
