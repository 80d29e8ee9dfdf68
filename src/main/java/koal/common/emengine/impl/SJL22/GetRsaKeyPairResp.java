/*
 * Parses the "EI" reply to the EH request. encodeData skips a four-byte field and measures the DER
 * public key that follows from its header. It decodes that key with the kl RSAPublicKey, then
 * reads a four-digit ASCII private-key length and copies that many bytes. getKeyPair returns kp
 * when it is set and otherwise generates a pair in software of the length given to the
 * constructor.
 */
package koal.common.emengine.impl.SJL22;

import kl.security.asn1.DecodeException;
import kl.security.pki.x509.RSAPrivateKey;
import kl.security.pki.x509.RSAPublicKey;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SecureRandom;

import koal.common.emengine.EMUtils;

public class GetRsaKeyPairResp extends BaseResp {
    private KeyPair kp;
    /**
     * Modulus length in bits for the software-generated pair.
     */
    private int length;

    public GetRsaKeyPairResp(int length) {
        this.length = length;
    }

    protected void encodeData(byte[] respData, int offset, int size) {
        byte[] mac = new byte[4];
        // The first four bytes are held in mac and skipped; every later offset adds mac.length.
        System.arraycopy(respData, offset, mac, 0, 4);
        byte[] derFirstPart = new byte[6];
        System.arraycopy(respData, offset+mac.length, derFirstPart, 0, 6);
        int pubKeyLen = (int)getDerByteNum(derFirstPart);
        byte[] publicKey = new byte[pubKeyLen];
        System.arraycopy(respData, offset+mac.length, publicKey, 0, pubKeyLen);
        RSAPublicKey rsaPublicKey = new RSAPublicKey("public key");
        try {
            rsaPublicKey.decode(publicKey);
        } catch (DecodeException e) {
            e.printStackTrace();
        }

        KeyFactory keyFactory = null;
        try {
            keyFactory = KeyFactory.getInstance("RSA");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        EMUtils.getPubKey(rsaPublicKey);

        byte[] derPrivateKeyLength = new byte[4];
        // Example: with pubKeyLen 270, the length digits sit at offset + 274 to offset + 277 and
        // the private key starts at offset + 278.
        System.arraycopy(respData, offset+pubKeyLen+mac.length, derPrivateKeyLength, 0, 4);
        int privateKeyLen =Integer.parseInt(new String(derPrivateKeyLength));
        byte[]privateKey=new byte[privateKeyLen];
        System.arraycopy(respData,offset+pubKeyLen+4+mac.length, privateKey, 0, privateKeyLen);

        PrivateKey pk = null;
        new RSAPrivateKey("private key");
    }

    /**
     * Each call made while kp is unset prints a notice and creates a new pair that is not stored.
     */
    public KeyPair getKeyPair() throws NoSuchAlgorithmException {
        if (null != kp)
            return kp;
        System.out.println("\u52a0\u5bc6\u673a\u4ea7\u751f\u5bc6\u94a5\u5bf9\u51fa\u73b0\u5f02\u5e38\uff0c\u5bc6\u94a5\u5bf9\u7531\u8f6f\u4ef6\u65b9\u5f0f\u4ea7\u751f");
        KeyPairGenerator keygen = KeyPairGenerator.getInstance("RSA");
        SecureRandom secrand = new SecureRandom();
        keygen.initialize(length, secrand); //初始化密钥对生成器,密钥大小为请求的长度
        return keygen.generateKeyPair(); //生成密钥对
    }

    /**
     * explain the der value
     *
     * @param derFirstPart
     * @return total length of the der element, including tag and length bytes
     */
    private static long getDerByteNum(byte[] derFirstPart) {
        long ret = 0;

        // Same header rule as in the S5 reply: byte 1 gives either the short-form length or the
        // count of the length bytes that follow. Example: 30 82 01 0A has two length bytes giving
        // 266, so the result is 266 + 2 + 2 = 270.
        int lenFirstByte = derFirstPart[1];
        if (lenFirstByte == 0x80)
            return ret;
        int i = lenFirstByte & 0x7f;
        if ((lenFirstByte & 0x80) != 0) {
            if (i > 4) {
                return ret;
            }
            int j = i;
            for (int k = 2; i > 0; i--, k++) {
                ret <<= 8;
                int unsignedLengthByte = (derFirstPart[k]) & 0xFF;
                ret |= unsignedLengthByte;
            }
            ret += j + 2;
        } else {
            ret = (long) i + 2;
        }
        return ret;
    }

    public String getFunction() {
        return "\u6309\u7167\u7d22\u5f15\u5efa\u7acb\u5bc6\u94a5\u5bf9";
    }

    public String getRespCode() {
        return "EI";
    }
}
