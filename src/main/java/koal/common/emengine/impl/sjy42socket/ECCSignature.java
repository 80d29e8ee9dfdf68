/*
 * Holds an ECC signature as two fixed 32-byte halves, r and s, and converts between the raw
 * 64-byte r||s form and the library's ECDSASignature. valueOf builds the raw form from the library
 * integers and then reuses createObject.
 */
package koal.common.emengine.impl.sjy42socket;

import java.math.BigInteger;
import java.nio.ByteBuffer;

import koal.common.emengine.util.ArraysEx;
import kl.security.ec.asn1.ECDSASignature;

/**
 * ECC签名
 */
public class ECCSignature
{
    private byte[] r = new byte[32];
    private byte[] s = new byte[32];

    /**
     * 私有构造函数
     */
    private ECCSignature()
    {
    }

    /**
     * 构造一个ECC签名对象（r||s）
     *
     * @return
     * @throws Exception
     */
    public static ECCSignature createObject(byte[] dataBytes, int dataLen) throws Exception
    {
        // Bytes past the first 64 are ignored. dataBytes must hold at least dataLen bytes, or put
        // throws.
        if (dataLen < 64)
        {
            throw new Exception("数据长度小于ECCrefPrivateKey私钥要求的长度: " + dataLen);
        }

        ByteBuffer tempBytes = ByteBuffer.allocate(dataLen);
        tempBytes.put(dataBytes, 0, dataLen);
        tempBytes.position(0);
        ECCSignature sig = new ECCSignature();
        tempBytes.get(sig.r);
        tempBytes.get(sig.s);

        tempBytes.clear();

        return sig;
    }

    /**
     * 签名对象数据编码（r||s）
     *
     * @return
     */
    public byte[] encode()
    {
        ByteBuffer bb = ByteBuffer.allocate(64);
        bb.put(r);
        bb.put(s);
        return bb.array();
    }

    public ECDSASignature toECDSASignature()
    {
        return new ECDSASignature("signature", r, s);
    }

    public static ECCSignature valueOf(ECDSASignature ecdsaSig) throws Exception
    {
        ByteBuffer tempBytes = ByteBuffer.allocate(64);
        BigInteger r = ((BigInteger) ecdsaSig.getR().getValue());
        BigInteger s = ((BigInteger) ecdsaSig.getS().getValue());

        // toByteArray gives minimal two's-complement bytes. A 256-bit value with its top bit set
        // comes back as 33 bytes with a leading zero, and a small value as fewer than 32 bytes.
        // Such a leading zero triggers the ArraysEx.copyOfRange call from index 1.
        byte[] _rBytes = r.toByteArray();
        byte[] _sBytes = s.toByteArray();
        if (_rBytes[0] == 0 && _rBytes.length > 32)
        {
            _rBytes = ArraysEx.copyOfRange(_rBytes, 1, _rBytes.length - 1);
        }
        if (_sBytes[0] == 0 && _sBytes.length > 32)
        {
            _sBytes = ArraysEx.copyOfRange(_sBytes, 1, _sBytes.length - 1);
        }

        // Each value is right-aligned in its 32-byte slot. For example, a 31-byte r starts at
        // offset 1, and the padding for s is counted from where r ended.
        tempBytes.position(Math.max(0, 32 - _rBytes.length));
        tempBytes.put(_rBytes);
        tempBytes.position(tempBytes.position() + Math.max(0, 32 - _sBytes.length));
        tempBytes.put(_sBytes);

        byte[] valueBytes = tempBytes.array();
        return ECCSignature.createObject(valueBytes, valueBytes.length);
    }
}
