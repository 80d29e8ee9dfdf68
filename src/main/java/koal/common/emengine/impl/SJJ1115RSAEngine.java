/*
 * Implements RSA key export, key-pair lookup, private decryption, public encryption, signing,
 * verification and PKCS#10 request generation on top of the shared SJJ1115 engine base, whose api
 * field performs the device calls. Keys held in the device are represented by EMRSAPrivateKey
 * handles that carry only the key index. Methods test for this type and route such keys to device
 * calls by index, while other private keys take a software path or are sent to the device as
 * bytes. Signing and verifying share one scheme: hash the data, build a PKCS#1 block one byte
 * shorter than the modulus, and prefix a zero byte. The class is a lazily created singleton
 * reached through getInstance.
 */
package koal.common.emengine.impl;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

import koal.common.emengine.EMException;
import koal.common.emengine.EMRSAPrivateKey;
import koal.common.emengine.EMUtils;
import koal.common.emengine.ErrorCode;
import koal.common.emengine.impl.sjj1115.RSAConvert;
import koal.common.emengine.rsa.PKCS1Padding;
import koal.common.emengine.rsa.PKCS1SignaturePadding;
import koal.common.emengine.util.EngineHelper;
import koal.common.emengine.util.IntByteArrayTrans;

/**
 * 基于SJJ1115加密机的加密引擎实现类(RSA)
 */
public class SJJ1115RSAEngine extends SJJ1115Engine {

    /**
     * Single shared instance, created on the first getInstance call; the private constructor keeps
     * other code from making more.
     */
    private static SJJ1115RSAEngine engineImpl;
    /**
     * Capacities of the buffers handed to the device when exporting a key pair; the private buffer
     * must be long enough for the bytes written at offsets 516 through 520 in exportKeyPair.
     */
    public static int PUBKEYLEN = 516;
    public static int PRIKEYLEN = 1412;
    private static final String DEFAULT_SINATURE_ALGO = "SHA1WITHRSA";

    /**
     * Synchronized so that two threads calling at once cannot both see null and build two
     * instances.
     */
    public static synchronized SJJ1115RSAEngine getInstance() {
        if (engineImpl == null)
            engineImpl = new SJJ1115RSAEngine();
        return engineImpl;
    }

    private SJJ1115RSAEngine() {
        super();
    }

    @Override
    public koal.common.emengine.EngineType getType() {
        return koal.common.emengine.EngineType.SJJ1115RSA;
    }

    @Override
    public String getEngineDesc() {
        return "渔翁SJJ1115加密机(RSA)";
    }

    @Override
    public koal.common.emengine.KeyType[] enumKeyType() {
        return new koal.common.emengine.KeyType[]{koal.common.emengine.KeyType.RSA_1024, koal.common.emengine.KeyType.RSA_2048};
    }

    @Override
    public koal.common.emengine.SymmAlgo[] enumSymmAlgo() {
        return new koal.common.emengine.SymmAlgo[]{koal.common.emengine.SymmAlgo.DES, koal.common.emengine.SymmAlgo.DESEDE, koal.common.emengine.SymmAlgo.SM1, koal.common.emengine.SymmAlgo.SM4};
    }

    /**
     * Reads the key pair at keyIndex from the device; the public half is converted to a Java
     * PublicKey, while the private half is returned only as an index handle, not as key material.
     */
    @Override
    protected KeyPair exportKeyPair(int keyIndex) throws Exception {
        int rv = 0;
        byte RSAPub[] = new byte[PUBKEYLEN];
        byte RSAPri[] = new byte[PRIKEYLEN];
        // A nonzero return code means the export failed and is reported as key-pair-not-found,
        // with the code appended to the message.
        rv = api.FM_CPC_ExportRSAKeypair(keyIndex, RSAPub, RSAPri);
        if (rv != 0) {
            throw ErrorCode.EM_KEY_PAIR_NOT_FOUND.toEmException(":" + rv);
        }
        // Writes four fixed bytes followed by keyIndex into the private-key buffer; the byte cast
        // keeps only the low eight bits, so an index of 300 is stored as 44.
        RSAPri[516] = 0x52;
        RSAPri[517] = 0x53;
        RSAPri[518] = 0x41;
        RSAPri[519] = 0x5f;
        RSAPri[520] = (byte) keyIndex;
        PublicKey rsaPubkey = RSAConvert.CovertByteToPublic(RSAPub);
        // The private key is a handle built from the four-byte form of keyIndex, which priDec and
        // sign later turn back into the index.
        PrivateKey prvKey = new EMRSAPrivateKey(IntByteArrayTrans.intToByteArray(keyIndex));
        return new KeyPair(rsaPubkey, prvKey);
    }

    public KeyPair genKeyPair() throws koal.common.emengine.EMException {
        return genKeyPair(koal.common.emengine.KeyType.RSA_1024);
    }

    /**
     * Maps a bit length to a key type: 1024 and 2048 are accepted, and any other value, such as
     * 512, raises EM_NO_SUCH_KEYSIZE.
     */
    @Override
    public KeyPair genKeyPair(int length) throws koal.common.emengine.EMException {
        if (length == koal.common.emengine.KeyType.RSA_1024.bitLength()) {
            return genKeyPair(koal.common.emengine.KeyType.RSA_1024);
        } else if (length == koal.common.emengine.KeyType.RSA_2048.bitLength()) {
            return genKeyPair(koal.common.emengine.KeyType.RSA_2048);
        }
        throw koal.common.emengine.ErrorCode.EM_NO_SUCH_KEYSIZE.toEmException();
    }

    /**
     * Filters every stored pair by modulus size, so asking for RSA_2048 keeps only pairs whose
     * public modulus has 2048 bits; an empty array comes back when none match.
     */
    @Override
    public KeyPair[] getAllKeyPairStoreInEm(koal.common.emengine.KeyType type) throws koal.common.emengine.EMException {
        ArrayList<KeyPair> kpList = new ArrayList<KeyPair>();
        KeyPair[] kps = getAllKeyPairStoreInEm();
        for (KeyPair kp : kps) {
            // Pairs without a public key are skipped; the cast requires every public key that is
            // present to be an RSA key.
            if (kp.getPublic() != null && ((RSAPublicKey) (kp.getPublic())).getModulus().bitLength() == type.bitLength())
                kpList.add(kp);
        }
        return kpList.toArray(new KeyPair[0]);
    }

    @Override
    public byte[] priDec(byte[] bytesPrvKey, byte[] data) throws EMException {
        PrivateKey prvKey = EMUtils.getPrvKey(bytesPrvKey);
        return priDec(prvKey, data);
    }

    /**
     * Device keys are decrypted inside the device and then unpadded here; any other private key
     * goes through the software cipher helper.
     */
    @Override
    public byte[] priDec(PrivateKey prvKey, byte[] data) throws EMException {
        // The output buffer's capacity equals the ciphertext length, e.g. 128 bytes for a 1024-bit
        // key; OutLen starts at that capacity and is read back after the call.
        byte Out[] = new byte[data.length];
        int[] OutLen = new int[1];
        OutLen[0] = Out.length;
        int rv = 0;
        if (prvKey instanceof EMRSAPrivateKey) {
            EMRSAPrivateKey eprvKey = (EMRSAPrivateKey) prvKey;
            int i = IntByteArrayTrans.byteArrayToInt(eprvKey.getKeyId());
            // The final null argument means no key bytes are supplied, so the device uses the key
            // stored under index i.
            rv = api.FM_CPC_RSADecrypt(i, data, data.length, Out, OutLen, null);
            PKCS1Padding padding = new koal.common.emengine.rsa.PKCS1Padding();

            if (rv != 0) {
                throw ErrorCode.KM_EM_PriDec_ERROR.toEmException();
            }
            // 去掉首字节 0x00 后再去除 PKCS#1 填充
            byte[] decrypedData = getResult(Out, OutLen[0]);
            try {
                // For a 128-byte result, bytes 1 to 127 are passed to the PKCS#1 decoder; a
                // padding failure becomes an EMException with code -1.
                byte[] actualData = new byte[decrypedData.length - 1];
                System.arraycopy(decrypedData, 1, actualData, 0, decrypedData.length - 1);
                return padding.decode(actualData);
            } catch (javax.crypto.BadPaddingException e) {
                throw new EMException("解密数据去除PKCS1Padding时出错: " + e.getMessage(), -1);
            }
        }
        // Reached only for keys that are not device handles.
        try {
            return EngineHelper.keyCipher(Cipher.DECRYPT_MODE, prvKey, data);
        } catch (Exception e) {
            throw ErrorCode.EM_PRV_DEC_ERROR.toEmException(e);
        }
    }

    @Override
    public byte[] pubEnc(byte[] bytesPubKey, byte[] data) throws EMException {
        PublicKey pubKey = EMUtils.getPubKey(bytesPubKey);
        return pubEnc(pubKey, data);
    }

    /**
     * Encryption is done in software; any failure, including a wrong key type, is reported as
     * EM_PUB_ENC_ERROR without the underlying cause.
     */
    @Override
    public byte[] pubEnc(PublicKey pubKey, byte[] data) throws EMException {
        try {
            return EngineHelper.keyCipher(Cipher.ENCRYPT_MODE, pubKey, data);
        } catch (Exception e) {
            throw ErrorCode.EM_PUB_ENC_ERROR.toEmException();
        }
    }

    @Override
    public byte[] sign(byte[] prvKey, byte[] data) throws koal.common.emengine.EMException {
        return sign(prvKey, data, DEFAULT_SINATURE_ALGO);
    }

    @Override
    public byte[] sign(byte[] bytesPrvKey, byte[] data, String sigAlgName) throws koal.common.emengine.EMException {
        PrivateKey prvKey = EMUtils.getPrvKey(bytesPrvKey);
        return sign(prvKey, data, sigAlgName);
    }

    @Override
    public byte[] sign(PrivateKey prvKey, byte[] data) throws koal.common.emengine.EMException {
        return sign(prvKey, data, DEFAULT_SINATURE_ALGO);
    }

    /**
     * Produces a raw PKCS#1 signature by running the padded digest through the private-key
     * operation, either inside the device by index or with the key bytes sent to it.
     */
    @Override
    public byte[] sign(PrivateKey prvKey, byte[] data, String sigAlgName) throws koal.common.emengine.EMException {
        // The check is case-insensitive and only looks for the substring, so a name such as
        // sha256withrsa passes while a name without RSA is rejected before any hashing.
        if (sigAlgName.toUpperCase().indexOf("RSA") == -1) {
            throw ErrorCode.EM_NO_SUCH_ALGO.toEmException();
        }
        koal.common.emengine.HashAlgo hashAlgo = koal.common.emengine.util.EngineHelper.getDigestMethod(sigAlgName);
        byte[] bytesHash = hash(hashAlgo, data, null);
        koal.common.emengine.rsa.Padding padding = null;
        // Only MD5, SHA-1 and SHA-256 digests are signed; each selects its own padding variant,
        // and any other digest is rejected.
        switch (hashAlgo) {
            case MD5: {
                padding = new PKCS1SignaturePadding(2);
                break;
            }
            case SHA256: {
                padding = new PKCS1SignaturePadding(4);
                break;
            }
            case SHA1: {
                padding = new PKCS1SignaturePadding(1);
                break;
            }
            default: {
                throw ErrorCode.EM_NO_SUCH_ALGO.toEmException();
            }
        }

        // For a device key the modulus is read from its stored public key, since the handle holds
        // only an index.
        int bitLength = 0;
        if (prvKey instanceof EMRSAPrivateKey) {
            KeyPair kp = getKeyPair(prvKey);
            bitLength = ((RSAPublicKey) kp.getPublic()).getModulus().bitLength();
        } else {
            bitLength = ((RSAPrivateKey) prvKey).getModulus().bitLength();
        }
        // Rounds the modulus up to whole bytes: 1024 bits gives k = 128, 2048 gives 256, and a
        // 1023-bit modulus also gives 128.
        int k = (bitLength + 7) / 8;

        byte[] EM;
        try {
            // The padding is built for k - 1 bytes and placed after a leading zero, so EM is
            // exactly k bytes, e.g. 1 + 127 = 128; an encoding failure becomes EM_PADDING_ERROR.
            byte paddingBytes[] = padding.encode(bytesHash, k - 1);
            EM = new byte[k];
            EM[0] = 0x00;
            System.arraycopy(paddingBytes, 0, EM, 1, paddingBytes.length);
        } catch (IllegalBlockSizeException ibse) {
            throw ErrorCode.EM_PADDING_ERROR.toEmException();
        }
        byte Out[] = new byte[EM.length];
        int[] OutLen = new int[1];
        OutLen[0] = Out.length;

        // Both branches call the device's decrypt operation on the padded block, which is the raw
        // private-key operation a signature needs; any nonzero return becomes EM_PRV_SIGN_ERROR.
        if (prvKey instanceof EMRSAPrivateKey) {
            EMRSAPrivateKey eprvKey = (EMRSAPrivateKey) prvKey;
            int i = IntByteArrayTrans.byteArrayToInt(eprvKey.getKeyId());
            int rv = api.FM_CPC_RSADecrypt(i, EM, EM.length, Out, OutLen, null);
            if (rv != 0) {
                throw ErrorCode.EM_PRV_SIGN_ERROR.toEmException();
            }
        } else {
            // A software private key is converted to bytes and passed as the last argument,
            // together with the same fixed index value that verify uses when it supplies a public
            // key.
            byte[] rsaPri = RSAConvert.convertPrivateKeyToBytes(prvKey);
            int rv = api.FM_CPC_RSADecrypt(0x2ffffff, EM, EM.length, Out, OutLen, rsaPri);
            if (rv != 0) {
                throw ErrorCode.EM_PRV_SIGN_ERROR.toEmException();
            }
        }
        return getResult(Out, OutLen[0]);
    }

    @Override
    public boolean verify(byte[] bytesPubKey, byte[] data, byte[] sigBytes) throws koal.common.emengine.EMException {
        return verify(bytesPubKey, data, sigBytes, DEFAULT_SINATURE_ALGO);
    }

    @Override
    public boolean verify(byte[] bytesPubKey, byte[] data, byte[] sigBytes, String sigAlgName) throws koal.common.emengine.EMException {
        PublicKey pubKey = EMUtils.getPubKey(bytesPubKey);
        return verify(pubKey, data, sigBytes, sigAlgName);
    }

    @Override
    public boolean verify(PublicKey pubKey, byte[] data, byte[] sigBytes) throws koal.common.emengine.EMException {
        return verify(pubKey, data, sigBytes, DEFAULT_SINATURE_ALGO);
    }

    /**
     * Verifies by rebuilding the block that signing would have produced and comparing it with the
     * public-key operation applied to the signature; a mismatch returns false while a device error
     * throws.
     */
    @Override
    public boolean verify(PublicKey pubKey, byte[] data, byte[] sigBytes, String sigAlgName) throws koal.common.emengine.EMException {
        koal.common.emengine.HashAlgo hashAlgo = koal.common.emengine.util.EngineHelper.getDigestMethod(sigAlgName);
        byte[] bytesHash = hash(hashAlgo, data, null);
        koal.common.emengine.rsa.Padding padding = null;
        // Unlike sign, any digest other than MD5 or SHA-256 falls to the SHA-1 padding instead of
        // being rejected, and the algorithm name is not checked for RSA.
        switch (hashAlgo) {
            case MD5: {
                padding = new PKCS1SignaturePadding(2);
                break;
            }
            case SHA256: {
                padding = new PKCS1SignaturePadding(4);
                break;
            }
            default: {
                padding = new PKCS1SignaturePadding(1);
                break;
            }
        }


        // The cast means a non-RSA public key fails here with a ClassCastException rather than an
        // EMException.
        int k = (((RSAPublicKey) pubKey).getModulus().bitLength() + 7) / 8;

        byte[] EM;
        try {
            byte paddingBytes[] = padding.encode(bytesHash, k - 1);
            EM = new byte[k];
            EM[0] = 0x00;
            System.arraycopy(paddingBytes, 0, EM, 1, paddingBytes.length);
        } catch (IllegalBlockSizeException ibse) {
            throw ErrorCode.EM_PADDING_ERROR.toEmException();
        }
        byte Out[] = new byte[EM.length];
        int[] OutLen = new int[1];
        OutLen[0] = Out.length;

        // The public key is sent as bytes with the same fixed index value that sign uses for
        // software keys.
        byte[] bPub = RSAConvert.convertPubkeyKeyToBytes(pubKey);
        int rv = api.FM_CPC_RSAEncrypt(0x2ffffff, sigBytes, sigBytes.length, Out, OutLen, bPub);

        if (rv != 0) {
            throw ErrorCode.EM_PUB_VERIFY_ERROR.toEmException();
        }

        byte tmpEM[] = getResult(Out, OutLen[0]);
        // The comparison covers all k bytes, including the leading zero, so a result of a
        // different length counts as a mismatch.
        return Arrays.equals(EM, tmpEM);
    }

    /**
     * 生成 PKCS\#10格式证书请求
     *
     * @param kp 密钥对
     * @param DN 证书请求中要包含的主题信息
     * @return 生成的 PKCS\#10格式证书请求 Base64编码后的字节数组
     * @throws koal.common.emengine.EMException
     */
    public byte[] genPKCS10Req(KeyPair kp, String DN) throws koal.common.emengine.EMException {
        return genPKCS10Req(kp, DN, DEFAULT_SINATURE_ALGO);
    }

    /**
     * 生成 PKCS\#10格式证书请求
     *
     * @param kp           密钥对
     * @param DN           证书请求中要包含的主题信息
     * @param sigAlgorithm 签名算法
     * @return 生成的 PKCS\#10格式证书请求 Base64编码后的字节数组
     * @throws EMException
     */
    @Override
    public byte[] genPKCS10Req(KeyPair kp, String DN, String sigAlgorithm) throws EMException {
        // Only the three RSA signature algorithms are accepted; the helper receives this engine
        // along with the pair, DN and algorithm name, and any other algorithm raises
        // EM_NO_SUCH_ALGO with the name in the message.
        koal.common.emengine.SigAlgo sigAlgo = koal.common.emengine.SigAlgo.valueOfName(sigAlgorithm);
        switch (sigAlgo) {
            case MD5WithRSA:
            case SHA1WithRSA:
            case SHA256WithRSA: {
                return koal.common.emengine.util.EngineHelper.genPKCS10Req(this, kp, DN, sigAlgorithm);
            }
            default:
                throw ErrorCode.EM_NO_SUCH_ALGO.toEmException("不支持的签名算法: " + sigAlgorithm);
        }
    }


    /**
     * Manual check against a device whose host can be overridden with the sjj1115.host system
     * property: it initializes the engine, generates pairs, checks them with the file engines,
     * reads stored keys, and then exits.
     */
    public static void main(String[] args) {
        SJJ1115RSAEngine engine = getInstance();
        koal.common.emengine.InitParams params = new koal.common.emengine.InitParams();
        params.setEMPasswd("12345678");

        params.setCbcIV(koal.common.emengine.Engine.iv);
        params.setEMIp(System.getProperty("sjj1115.host", "192.168.40.81"));
        params.setEMPort(8012);

        // A failed initialization is only printed, so the later steps still run and report their
        // own errors.
        try {
            engine.initEngine(params);
        } catch (EMException e) {
            e.printStackTrace();
        }
        try {
            KeyPair kp = engine.genKeyPair(koal.common.emengine.KeyType.RSA_1024);
            KeyPair kp2 = engine.genKeyPair(koal.common.emengine.KeyType.RSA_2048);
            // An ECC pair is also requested and is checked with the SM2 file engine rather than
            // the RSA file engine.
            KeyPair kp3 = engine.genKeyPair(koal.common.emengine.KeyType.ECC_GB256);

            koal.common.emengine.Engine fileEngine = koal.common.emengine.impl.FileEngine.getInstance();
            koal.common.emengine.impl.SM2FileEngine sm2FileEngine = koal.common.emengine.impl.SM2FileEngine.getInstance();
            boolean b1 = fileEngine.checkPair(kp.getPublic(), kp.getPrivate());
            System.out.println("success:" + b1);
            boolean b2 = fileEngine.checkPair(kp2.getPublic(), kp2.getPrivate());
            System.out.println("success" + b2);
            boolean b3 = sm2FileEngine.checkPair(kp3.getPublic(), kp3.getPrivate());
            System.out.println("success" + b3);


            // Reads the pair stored at index 1 and prints the classes of its halves, which shows
            // whether the private half is a device handle.
            KeyPair kp4 = engine.getKeyPair(1);
            System.out.println(" kp4.getPrivate()" + kp4.getPrivate().getClass());

            System.out.println(" kp4.getPublic()" + kp4.getPublic().getClass());
            KeyPair kps[] = engine.getAllKeyPairStoreInEm();
            System.out.println(" getAllKeyPairStoreInEm:" + kps.length);
        } catch (EMException e) {
            e.printStackTrace();
        }
        System.exit(0);
    }


}
