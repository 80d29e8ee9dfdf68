/*
 * Holds an SM2 public point as fixed 32-byte x and y coordinates and converts it between raw x||y
 * bytes, the 65-byte 04||x||y form and the library's KoalEcPublicKey. native2koal builds the
 * library key from getPubKeyValue, and koal2native fills x and y from the library point's affine
 * coordinates.
 */
package koal.common.emengine.impl.sjy42socket;

import java.nio.ByteBuffer;

import koal.common.emengine.util.BlobUtil;
import kl.security.ec.KoalEcPublicKey;
import kl.security.gb.Identifiers;

/**
 * ECC加密公钥
 */
public class ECCrefPublicKey {

    /**
     * 256 bits gives the 32-byte size used for each coordinate.
     */
    public static final int ECCref_MAX_BITS = 256; // ECCref算法支持的密钥最大长度单位为位(bit)
    public static final int ECCref_MAX_LEN = 256 / 8; // ECCref算法支持的密钥最大长度单位为字节(byte)

    private byte[] x = new byte[32]; //X坐标
    private byte[] y = new byte[32]; //Y坐标

    /**
     * 私有构造函数
     */
    private ECCrefPublicKey() {
    }

    /**
     * 获取公钥X值
     *
     * @return
     */
    public byte[] getCordX() {
        // Returns the internal array, not a copy, so writing to it changes this key.
        return x;
    }

    /**
     * 获取公钥Y值
     *
     * @return
     */
    public byte[] getCordY() {
        return y;
    }

    /**
     * 构造一个ECC公钥，数据至少64字节（x||y）
     *
     * @return
     * @throws Exception
     */
    public static ECCrefPublicKey createObject(byte[] dataBytes) throws Exception {
        // x is read from bytes 0–31 and y from bytes 32–63; anything after byte 63 is ignored.
        if (dataBytes.length < 64) {
            throw new Exception("数据长度小于ECCrefPublicKey公钥要求的长度: " + dataBytes.length);
        }
        ECCrefPublicKey pubKey = new ECCrefPublicKey();

        ByteBuffer tempBytes = ByteBuffer.allocate(dataBytes.length);
        tempBytes.put(dataBytes);
        tempBytes.position(0);
        tempBytes.get(pubKey.x);
        tempBytes.get(pubKey.y);
        tempBytes.clear();

        return pubKey;
    }

    /**
     * 编码ECC公钥数据
     *
     * @return
     */
    public byte[] encode() {
        ByteBuffer bb = ByteBuffer.allocate(64);
        bb.put(x);
        bb.put(y);
        return bb.array();
    }

    /**
     * 获取koal本地化公钥数据（04||x||y）
     *
     * @return
     */
    public byte[] getPubKeyValue() {
        // The leading 0x04 is the uncompressed-point marker, giving 1 + 32 + 32 = 65 bytes.
        ByteBuffer bb = ByteBuffer.allocate(65);
        bb.put((byte) 0x04);
        bb.put(x);
        bb.put(y);
        return bb.array();
    }

    /**
     * koal公钥转原生公钥对象
     *
     * @param pubKey koal.security.ec.KoalEcPublicKey类型
     * @return ECC原生公钥
     * @throws Exception
     */
    public static ECCrefPublicKey koal2native(KoalEcPublicKey pubKey) throws Exception {
        // Each coordinate from toByteArray may be 33 bytes with a sign byte, or shorter than 32.
        // Both go through BlobUtil with size 32 before being copied into x and y, which needs
        // results of at most 32 bytes.
        byte[] pubKeyXBytes = pubKey.getW().getAffineX().toByteArray();
        byte[] pubKeyYBytes = pubKey.getW().getAffineY().toByteArray();
        pubKeyXBytes = BlobUtil.fixedSizeTrimOrPaddingZero(pubKeyXBytes, 32);
        pubKeyYBytes = BlobUtil.fixedSizeTrimOrPaddingZero(pubKeyYBytes, 32);

        ECCrefPublicKey ecPubKey = new ECCrefPublicKey();
        System.arraycopy(pubKeyXBytes, 0, ecPubKey.x, 0, pubKeyXBytes.length);
        System.arraycopy(pubKeyYBytes, 0, ecPubKey.y, 0, pubKeyYBytes.length);

        return ecPubKey;
    }

    /**
     * native原生公钥对象转koal公钥对象，直接返回koal.security.ec.KoalEcPublicKey类型
     *
     * @return
     * @throws Exception
     */
    public KoalEcPublicKey native2koal() throws Exception {
        return KoalEcPublicKey.createInstanceFromNakedKeyData(Identifiers.id_cn_gmj_algo_sm2, getPubKeyValue());
    }
}
