/*
 * Converts an SM2 private key between the device's 36-byte layout (a four-byte bit count followed
 * by the 32-byte scalar d) and the KoalEcPrivateKey used by the provider. createObject parses the
 * device bytes and nativeEncode writes them back. native2koal and koal2native convert to and from
 * the provider key.
 */
package koal.common.emengine.impl.shjecc;

import java.nio.ByteBuffer;

import koal.common.emengine.util.BlobUtil;
import kl.security.ec.KoalEcPrivateKey;
import kl.security.gb.Identifiers;

/**
 * 外部椭圆曲线密钥
 *
 */
public class ECCrefPrivateKey {
    private int bits;
    private byte[] d = new byte[32];
    
    private ECCrefPrivateKey() {
    }

    public int getBits() {
        return bits;
    }

    public byte[] getPrvKey() {
        // Returns a copy, so callers cannot alter d through the returned array.
        byte[] copyValue = new byte[d.length];
        System.arraycopy(d, 0, copyValue, 0, d.length);
        return copyValue;
    }
    
    /**
     * 根据密钥的二进制数组，构建ECCrefPrivateKey对象
     * 
     * @param dataBytes 数据字节数组
     * @return ECCrefPrivateKey
     */
    public static ECCrefPrivateKey createObject(byte[] dataBytes) throws Exception {
        if(dataBytes.length < 36){
            throw new Exception("数据长度小于ECCrefPrivateKey私钥要求的长度: " + dataBytes.length);
        }
        ECCrefPrivateKey prvKey = new ECCrefPrivateKey();
        
        ByteBuffer buffer = ByteBuffer.allocate(dataBytes.length);
        buffer.put(dataBytes);
        buffer.position(0);
        // ByteBuffer reads the header big-endian, and it is then passed through little2BigEndian,
        // the counterpart of the endianReverse step in nativeEncode.
        prvKey.bits = buffer.getInt();
        prvKey.bits = BlobUtil.little2BigEndian(prvKey.bits);
        
        buffer.get(prvKey.d);
        buffer.clear();
        return prvKey;
    }
    
    public byte[] nativeEncode() {
        ByteBuffer buffer = ByteBuffer.allocate(36);
        buffer.put(BlobUtil.endianReverse(BlobUtil.intToByteArray(bits)));
        buffer.put(d);
        
        return buffer.array();
    }
    
    public KoalEcPrivateKey native2koal() throws Exception {       
        return KoalEcPrivateKey.createInstanceFromNakedBytes(Identifiers.id_cn_gmj_algo_sm2, getPrvKey()); 
    }    
    
    /**
     * koal的EC私钥转换为本地ECC私钥的KEY.
     * 
     * @param prvKey
     * @return ECCrefPrivateKey
     * @throws Exception
     */
    public static ECCrefPrivateKey koal2native(KoalEcPrivateKey prvKey) throws Exception {
        // toByteArray can give 33 bytes with a sign byte, or fewer than 32 for a small scalar, so
        // the value is set to 32 bytes before it is copied into d.
        byte[] prvKeyBytes = prvKey.getS().toByteArray();
        
        prvKeyBytes = BlobUtil.fixedSizeTrimOrPaddingZero(prvKeyBytes, 32);
        
        ECCrefPrivateKey ecRefPrvKey = new ECCrefPrivateKey();  
        // The bit count is fixed at 256 rather than taken from the key.
        ecRefPrvKey.bits = 256;
        System.arraycopy(prvKeyBytes, 0, ecRefPrvKey.d, 0, prvKeyBytes.length);

        return ecRefPrvKey;
    }
}
