/*
 * Holds an ECDSA signature as its two integers r and s and converts it between two forms: the
 * device's fixed-length r followed by s, and ASN.1 DER through ECDSASignature. The constructor is
 * private, so createObject and valueOf are the only ways to build one. encode, toECDSASignature
 * and the byte getters read r and s back out.
 */
package koal.common.emengine.impl.pzw353;

import kl.security.asn1.DecodeException;
import kl.security.asn1.EncodeException;

import java.math.BigInteger;
import java.nio.ByteBuffer;

import koal.common.emengine.EMException;
import koal.common.emengine.ErrorCode;
import kl.security.ec.asn1.ECDSASignature;

public class ECCSignature {
    private BigInteger R;
    private BigInteger S;

    private ECCSignature() {
    }

    public static ECCSignature createObject(byte[] ecdsaSignatureBytes) throws EMException {
        ECCSignature es = new ECCSignature();
        if (ecdsaSignatureBytes.length == Utils.KeyBytesSize.ECC256.getValue() * 2
                || ecdsaSignatureBytes.length == Utils.KeyBytesSize.ECC384.getValue() * 2) {  // 接口返回的签名值为固定长度 64/96 byte 格式
            // Each half is read as unsigned, so a half whose first byte is 0x80 or above still
            // yields a positive r or s.
            int validLength = ecdsaSignatureBytes.length / 2;
            byte[] rDataBytes = new byte[validLength];
            byte[] sDataBytes = new byte[validLength];
            System.arraycopy(ecdsaSignatureBytes, 0, rDataBytes, 0, validLength);
            System.arraycopy(ecdsaSignatureBytes, validLength, sDataBytes, 0, validLength);
            es.R = new BigInteger(1, rDataBytes);
            es.S = new BigInteger(1, sDataBytes);
        } else if (ecdsaSignatureBytes[0] == 0x30 && ecdsaSignatureBytes[2] == 0x02) {  // ASN.1 DER 
            ECDSASignature sig = new ECDSASignature();
            try {
                sig.decode(ecdsaSignatureBytes);
                es.R = (BigInteger) sig.getR().getValue();
                es.S = (BigInteger) sig.getS().getValue();
            } catch (DecodeException ex) {
                throw ErrorCode.ERROR_KL_WRONG_SIGNATURE.toEmException();
            }
        } else {// 错误格式的r,s bytes
            throw ErrorCode.ERROR_KL_WRONG_SIGNATURE.toEmException();
        }
        return es;
    }


    public ECDSASignature toECDSASignature() {
        return new ECDSASignature("signature", getBytesR(), getBytesS());
    }

    public static ECCSignature valueOf(ECDSASignature ecdsaSig) throws Exception {
        ECCSignature es = new ECCSignature();
        es.R = (BigInteger) ecdsaSig.getR().getValue();
        es.S = (BigInteger) ecdsaSig.getS().getValue();
        return es;
    }


    public byte[] encode() throws EncodeException {
        byte[] sigValueBytes = null;
        // BigInteger.toByteArray adds a sign byte when a value's top bit is set. The raw r-then-s
        // form is therefore produced only when neither value gains that byte and both have equal
        // length. A 255-bit r gives 32 bytes either way, but a 256-bit r gives 33 from toByteArray
        // against 32 counted here, and the result falls back to DER.
        int size = (R.bitLength() + 7) / 8 + (S.bitLength() + 7) / 8;
        if (size == getBytesR().length + getBytesS().length  //加密机R,S, Byte数组大小为算法对应key长度
                && getBytesR().length == getBytesS().length) {
            ByteBuffer buffer = ByteBuffer.allocate(size);
            buffer.put(getBytesR());
            buffer.put(getBytesS());
            sigValueBytes = buffer.array();
        } else {
            sigValueBytes = toECDSASignature().encode();
        }
        return sigValueBytes;
    }

    public byte[] getBytesR() {
        return R.toByteArray();
    }

    public byte[] getBytesS() {
        return S.toByteArray();
    }
}
