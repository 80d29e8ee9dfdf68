/*
 * Converts an SM2 public key between the device's 68-byte layout (a four-byte bit count and
 * 32-byte X and Y coordinates) and the KoalEcPublicKey used by the provider. createObject and
 * nativeEncode read and write the device bytes. koal2native builds a key from a provider key, and
 * native2koal goes back through the 65-byte point from getPubKeyValue.
 */
package koal.common.emengine.impl.shjecc;

import java.nio.ByteBuffer;

import koal.common.emengine.util.BlobUtil;
import kl.security.ec.KoalEcPublicKey;
import kl.security.gb.Identifiers;

/**
 * 外部椭圆曲线密钥
 *
 */
public class ECCrefPublicKey {

    public static final int ECCref_MAX_BITS = 256;
    /**
     * Rounds bits up to whole bytes: (256 + 7) / 8 = 32 bytes per coordinate.
     */
    public static final int ECCref_MAX_LEN  = ((ECCref_MAX_BITS + 7) / 8);

    private int bits;
    private byte[] x = new byte[ECCref_MAX_LEN];
    private byte[] y = new byte[ECCref_MAX_LEN];
    
    private ECCrefPublicKey() {
    }

    /**
     * Returns the field array itself, so a caller that writes into it changes this key.
     */
    public byte[] getCordX() {
        return x;
    }

    public byte[] getCordY() {
        return y;
    }
    
    /**
     * 根据密钥的二进制数组，构建EccRefPublicKey对象
     * 
     * @param dataBytes 数据字节数组
     * @return EccRefPublicKey
     */
    public static ECCrefPublicKey createObject(byte[] dataBytes) throws Exception {
        // 68 bytes is the 4-byte bit count plus two 32-byte coordinates. Longer input is accepted,
        // and the extra bytes are ignored.
        if(dataBytes.length < 68) {
            throw new Exception("数据长度小于ECCrefPublicKey公钥要求的长度: " + dataBytes.length);
        }
        ECCrefPublicKey pubKey = new ECCrefPublicKey();
        
        ByteBuffer buffer = ByteBuffer.wrap(dataBytes);
        buffer.position(0);
        pubKey.bits = buffer.getInt();
        // The header is handled as in ECCrefPrivateKey: read big-endian, then passed through
        // little2BigEndian, the counterpart of endianReverse in nativeEncode.
        pubKey.bits = BlobUtil.little2BigEndian(pubKey.bits);
        
        buffer.get(pubKey.x);
        buffer.get(pubKey.y);
        
        buffer.clear();
        return pubKey;
    }
    
    /**
     * 把公钥转化成生成的公钥结构 - ANSI_X9_62指定的椭圆公钥二进制结构.
     * byte[]数组结构为:|0x04|X|Y|
     * 
     * @return 
     */
    public byte[] getPubKeyValue() {
        ByteBuffer buffer = ByteBuffer.allocate(64+1);
        buffer.put((byte) 0x4);
        buffer.put(this.x);
        buffer.put(this.y);
        return buffer.array();
    }
    
    public byte[] nativeEncode() {
        ByteBuffer buffer = ByteBuffer.allocate(4+32+32);
        buffer.put(BlobUtil.endianReverse(BlobUtil.intToByteArray(bits)));
        buffer.put(x);
        buffer.put(y);
        
        return buffer.array();
    }
    
    /**
     * 根据koal的ECPublicKey构造硬件对应的公钥.
     * @param pubKey
     * @return
     * @throws Exception 
     */
    public static ECCrefPublicKey koal2native(KoalEcPublicKey pubKey) throws Exception {
        byte[] pubKeyXBytes = pubKey.getW().getAffineX().toByteArray();
        byte[] pubKeyYBytes = pubKey.getW().getAffineY().toByteArray();
        
        // BigInteger.toByteArray may add a sign byte or drop leading zeros, so each coordinate is
        // set to 32 bytes to fill its slot exactly.
        pubKeyXBytes = BlobUtil.fixedSizeTrimOrPaddingZero(pubKeyXBytes, 32);
        pubKeyYBytes = BlobUtil.fixedSizeTrimOrPaddingZero(pubKeyYBytes, 32);
        
        ECCrefPublicKey ecPubKey = new ECCrefPublicKey();
        ecPubKey.bits = 256;
        System.arraycopy(pubKeyXBytes, 0, ecPubKey.x, 0, pubKeyXBytes.length);
        System.arraycopy(pubKeyYBytes, 0, ecPubKey.y, 0, pubKeyYBytes.length);
        
        return ecPubKey;
    }
    
    public KoalEcPublicKey native2koal() throws Exception {       
        return KoalEcPublicKey.createInstanceFromNakedKeyData(Identifiers.id_cn_gmj_algo_sm2, getPubKeyValue()); 
    }
}
