/*
 * Holds a 32-byte SM2 private scalar d and converts it between raw bytes and the library's
 * KoalEcPrivateKey. Instances come only from createObject or koal2native.
 */
package koal.common.emengine.impl.sjy42socket;

import java.nio.ByteBuffer;

import koal.common.emengine.util.BlobUtil;
import kl.security.ec.KoalEcPrivateKey;
import kl.security.gb.Identifiers;

/**
 * ECC加密私钥
 */
public class ECCrefPrivateKey {

    private byte[] d = new byte[32];

    /**
     * 私有构造函数
     */
    private ECCrefPrivateKey() {
    }

    /**
     * 取得私钥数据
     */
    public byte[] getPrvKey() {
        // Returns a copy, so callers cannot change d through the result. native2koal also passes
        // this copy to the library.
        byte[] copyValue = new byte[d.length];
        System.arraycopy(d, 0, copyValue, 0, d.length);
        return copyValue;
    }

    /**
     * 构造一个ECC私钥，私钥长度为32字节
     *
     * @return
     * @throws Exception
     */
    public static ECCrefPrivateKey createObject(byte[] dataBytes) throws Exception {
        // Only the first 32 bytes are used; longer input is accepted and the rest is ignored.
        if (dataBytes.length < 32) {
            throw new Exception("数据长度小于ECCrefPrivateKey私钥要求的长度: " + dataBytes.length);
        }
        ECCrefPrivateKey prvKey = new ECCrefPrivateKey();

        ByteBuffer bb = ByteBuffer.allocate(dataBytes.length);
        bb.put(dataBytes);
        bb.position(0);
        bb.get(prvKey.d);
        bb.clear();
        return prvKey;
    }

    /**
     * 编码一段对象数据
     *
     * @return
     */
    public byte[] encode() {
        ByteBuffer bb = ByteBuffer.allocate(32);
        bb.put(d);
        return bb.array();
    }

    /**
     * native转koal的私钥（直接构造koal.security.ec.KoalEcPrivateKey）
     *
     * @return
     * @throws Exception
     */
    public KoalEcPrivateKey native2koal() throws Exception {
        return KoalEcPrivateKey.createInstanceFromNakedBytes(Identifiers.id_cn_gmj_algo_sm2, getPrvKey());
    }

    /**
     * koal的KoalEcPrivateKey转native的ECCrefPrivateKey
     *
     * @param prvKey
     * @return
     * @throws Exception
     */
    public static ECCrefPrivateKey koal2native(KoalEcPrivateKey prvKey) throws Exception {
        // BigInteger.toByteArray can give 33 bytes with a sign byte, or fewer than 32, so the
        // value goes through BlobUtil with size 32. The arraycopy below needs the result to be at
        // most 32 bytes.
        byte[] prvKeyBytes = prvKey.getS().toByteArray();
        prvKeyBytes = BlobUtil.fixedSizeTrimOrPaddingZero(prvKeyBytes, 32);

        ECCrefPrivateKey ecRefPrvKey = new ECCrefPrivateKey();
        System.arraycopy(prvKeyBytes, 0, ecRefPrvKey.d, 0, prvKeyBytes.length);
        return ecRefPrvKey;
    }
}
