/*
 * Holds an EC signature as two fixed 32-byte values r and s, and converts between the device's
 * 64-byte buffer (r followed by s) and the library's ECDSASignature object. valueOf normalises
 * each BigInteger to 32 unsigned big-endian bytes and then reuses createObject, so both
 * construction paths give the same layout that encode writes out.
 */
package koal.common.emengine.impl.jwtecc;

import java.math.BigInteger;
import java.nio.ByteBuffer;

import kl.security.ec.asn1.ECDSASignature;

/**
 * 由使用密码机保护的私钥对原始数据签名后得到的结果,
 * 包含了签名值的r与s.
 */
public class ECCSignature {

    private byte[] r;
    private byte[] s;

    private ECCSignature(){
        r = new byte[32];
        s = new byte[32];
    }

    /**
     * 使用加密机所返回的字节数据来构建ECCSignature对象.
     *
     * @param dataBytes 加密机所返回的字节数据
     * @param size 加密机所返回的字节数据长度
     * @return ECCSignature对象
     * @throws Exception 当size所描述的数据长度不合法时, 抛出异常.
     */
    public static ECCSignature createObject(byte[] dataBytes, int size) throws Exception{
        // r is read from bytes 0-31 and s from bytes 32-63; any longer tail is ignored.
        if(size < 64){ //32 * 2 = 64个字节长度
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
     * 导出ECCSignature对象的二进制数据.
     *
     * @return ECCSignature对象的二进制数据
     */
    public byte[] encode(){
        ByteBuffer buffer = ByteBuffer.allocate(64); // 32 * 2 = 64个字节长度
        buffer.put(r);
        buffer.put(s);
        return buffer.array();
    }

    /**
     * The internal r and s arrays are handed to the ECDSASignature constructor together with the
     * label "signature".
     */
    public ECDSASignature toECDSASignature(){
        return new ECDSASignature("signature", r, s);
    }

    public static ECCSignature valueOf(ECDSASignature ecdsaSig) throws Exception{
        ByteBuffer buffer = ByteBuffer.allocate(64); // 32 * 2 = 64个字节长度
        BigInteger r = (BigInteger)ecdsaSig.getR().getValue();
        BigInteger s = (BigInteger)ecdsaSig.getS().getValue();
        buffer.put(toFixed32(r));
        buffer.put(toFixed32(s));
        byte[] valueBytes = buffer.array();
        return ECCSignature.createObject(valueBytes, valueBytes.length);
    }

    /**
     * 将整数转换为定长32字节的无符号大端序数据 (去掉符号字节, 不足时前补0).
     */
    private static byte[] toFixed32(BigInteger value){
        // toByteArray gives a signed two's-complement form: a 32-byte value with its top bit set
        // comes out as 33 bytes led by a 0x00 sign byte, and copyLen 32 keeps only the last 32. A
        // short value such as 0x1234 gives two bytes, copied to result[30] and result[31] after 30
        // zero bytes. Longer values keep only their lowest 32 bytes.
        byte[] bytes = value.toByteArray();
        byte[] result = new byte[32];
        int copyLen = Math.min(bytes.length, 32);
        System.arraycopy(bytes, bytes.length - copyLen, result, 32 - copyLen, copyLen);
        return result;
    }

}
