package koal.common.emengine.impl.shjecc;

import java.math.BigInteger;
import java.nio.ByteBuffer;

import koal.common.emengine.util.BlobUtil;
import kl.security.ec.asn1.ECDSASignature;

public class ECCSignature {
    private byte[] r = new byte[32];
    private byte[] s = new byte[32];
    
    private ECCSignature() {
    }
    
    /**
     * 根据签名的二进制数组，构建ECCSignature对象
     * 
     * @param dataBytes 数据字节数组
     * @param size 数据长度
     * @return ECCSignature
     */
    public static ECCSignature createObject(byte[] dataBytes, int size) throws Exception {
        // size must be at least 64; only the first 64 bytes are read, r first and then s.
        if(size < 64){
            throw new Exception("数据长度小于ECCrefPrivateKey私钥要求的长度: " + size);
        }
        ByteBuffer buffer = ByteBuffer.allocate(size);
        buffer.put(dataBytes, 0, size);
        
        buffer.position(0);
        ECCSignature sig = new ECCSignature();
        buffer.get(sig.r);
        buffer.get(sig.s);
        
        buffer.clear();
        return sig;
    }
    
    /**
     * The layout is r then s, 32 bytes each, the same order createObject reads.
     */
    public byte[] nativeEncode() {
        ByteBuffer buffer = ByteBuffer.allocate(64);
        buffer.put(r);
        buffer.put(s);
        return buffer.array();
    }

    public ECDSASignature toECDSASignature() {
        return new ECDSASignature("signature", r, s);
    }

    public static ECCSignature valueOf(ECDSASignature ecdsaSig) throws Exception {
        ByteBuffer buffer = ByteBuffer.allocate(64);
        BigInteger r = (BigInteger) ecdsaSig.getR().getValue();
        BigInteger s = (BigInteger) ecdsaSig.getS().getValue();
        byte[] rBytes = r.toByteArray();
        byte[] sBytes = s.toByteArray();
        // BigInteger.toByteArray adds a leading zero byte when the top bit is set, which makes 33
        // bytes, and gives fewer than 32 bytes for a small value; each is set to 32 bytes here.
        rBytes = BlobUtil.fixedSizeTrimOrPaddingZero(rBytes, 32);
        sBytes = BlobUtil.fixedSizeTrimOrPaddingZero(sBytes, 32);
        buffer.put(rBytes);
        buffer.put(sBytes);
        byte[] valueBytes = buffer.array();
        return createObject(valueBytes, valueBytes.length);
    }
}
