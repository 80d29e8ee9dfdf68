/*
 * Converts SM2 signatures between the card's fixed 64-byte form, r then s with 32 bytes each, and
 * the ASN.1 ECDSASignature structure.
 */
package koal.common.emengine.jni.sjk1219;

import kl.security.asn1.EncodeException;

import java.math.BigInteger;
import java.nio.ByteBuffer;

import kl.security.ec.asn1.ECDSASignature;

public class SignatureConvert
{
    /** 将SM2签名数据转换为ASN.1格式。
     * 桌面密码机采用国密推荐格式r,s各用32 byte表示。int的ASN.1格式包含头和长度，
     * 正数高位为0的情况，需要在数值前增加0x00表示正数，所以正数部分最多为33字节，提供足够的空间
     */
    public static byte[] sm2ConvertToAsn(byte[] signData){
        byte[] r = new byte[32];
        byte[] s = new byte[32];
        
        // signData must hold at least 64 bytes, or the copy throws; bytes beyond 64 are ignored.
        System.arraycopy(signData, 0, r, 0, 32);
        System.arraycopy(signData, 32, s, 0, 32);
        
        ECDSASignature sign = new ECDSASignature("signature");
        // The signum 1 makes r and s positive even when their top bit is set.
        sign.getR().setValue(new BigInteger(1, r));
        sign.getS().setValue(new BigInteger(1, s));
        try {
            signData = sign.encode();
        } catch (EncodeException e) {
            
            e.printStackTrace();
        }
        
        // If encoding fails, the unchanged input array is returned.
        return signData;
    }
    
    /**
     * 将SM2签名信息转换为随机数r||随机数s格式
     * @param sign 签名数据
     * @return 返回随机数r||随机数s格式
     * */
    public static byte[] sm2ConvertToJmj(ECDSASignature sign)
    {
        // A new buffer is zero-filled, which supplies the leading-zero padding for short values.
        ByteBuffer buffer = ByteBuffer.allocate(64);
        BigInteger r = (BigInteger) sign.getR().getValue();
        BigInteger s = (BigInteger) sign.getS().getValue();
        
        byte[] rBytes,sBytes;
        rBytes = r.toByteArray();
        sBytes = s.toByteArray();
        
        //更新r,s中正数的ASN.1编码处理
        rBytes = removePrefix(rBytes);
        sBytes = removePrefix(sBytes);
        
        //不足32字节的r,s在高位补0
        buffer.position(32 - rBytes.length);
        // Right-aligns each value in its 32-byte half: a 31-byte r is written from offset 1,
        // leaving byte 0 as zero.
        buffer.put(rBytes);
        buffer.position(64 - sBytes.length);
        buffer.put(sBytes);
        
        return buffer.array();
    }
    
    
    /**
     * toByteArray adds a 0x00 sign byte when the top bit is set, giving 33 bytes for a 256-bit
     * value; only that case is stripped to 32, and shorter arrays pass through.
     */
    public static byte[] removePrefix(byte[] bytes){
        
        //去掉ASN.1规范中针对数值的0x00补位处理
        if(bytes[0] == 0 && bytes.length > 32){
            
            bytes = copyOfRange(bytes, 1 , bytes.length - 1);
        }
        
        return bytes;
    }
    
    public static byte[] copyOfRange(byte[] original, int offset, int len){
        
        // Returns a new array of len bytes copied from offset; original must hold at least offset
        // plus len bytes.
        ByteBuffer buffer = ByteBuffer.allocate(len);
        buffer.put(original, offset, len);
        
        return buffer.array();
    }
}
