/*
 * Converts keys between Java key objects and flat byte structures made of a 4-byte bit-length
 * header, built by int2BigLittleBytes, followed by big-endian key components. koal2native writes
 * EC public points without their first byte, EC private scalars as they are, and RSA components
 * sized by ZeroTrimOrLeftPadding to the modulus or half-modulus byte length. native2koalPub and
 * native2koalPrv read EC structures back: they skip the 4-byte header, then rebuild a public key
 * from a DER SubjectPublicKeyInfo for the given curve OID, or a private key whose class depends on
 * that OID. KeyBytesSize maps EC key byte lengths 32 and 48 to enum constants.
 */
package koal.common.emengine.impl.pzw353;

import kl.security.asn1.ObjectIdentifier;
import kl.security.pki.pkcs8.PrivateKeyInfo;
import kl.security.pki.x509.AlgorithmIdentifier;
import kl.security.pki.x509.SubjectPublicKeyInfo;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPrivateKeySpec;

import koal.common.emengine.EMUtils;
import koal.common.emengine.util.ArraysEx;
import koal.common.emengine.util.IntByteArrayTrans;
import kl.security.ec.CurvesUsed;
import kl.security.ec.KoalEcPrivateKey;
import kl.security.ec.asn1.sec.ECPrivateKeyOfSEC;
import kl.security.ec.asn1.x962.Parameters;
import kl.security.ec.asn1.x962.X9ObjectIdentifier;
import kl.security.ec.util.ECKeyCreator;
import kl.security.ec.GbEcPrivateKey;
import kl.security.gb.Identifiers;

public class Utils {

    /**
     * valueOf(int) overloads the enum's built-in valueOf(String) and throws a checked Exception
     * for any length other than 32 or 48.
     */
    public enum KeyBytesSize {
        ECC256(32),
        ECC384(48),
        ;
        private final int id;

        KeyBytesSize(int id) {
            this.id = id;
        }

        public int getValue() {
            return id;
        }

        public static KeyBytesSize valueOf(int i) throws Exception {
            switch (i) {
                case 32:
                    return ECC256;
                case 48:
                    return ECC384;
                default:
                    throw new Exception("不能识别的ECC密钥Byte数组长度" + i);
            }
        }
    }

    /**
     * 去掉大数存储过程中的非必须的前导0(保持大数为正数)，左补0到newSize
     * @param values 必须是java中BigInteger转化而来
     * @param newSize 期望的长度
     */
    private static byte[] ZeroTrimOrLeftPadding(byte[] values, int newSize) {
        // Input comes from BigInteger.toByteArray, which adds at most one leading sign byte to a
        // positive value, so one trim suffices: a 2048-bit modulus gives 257 bytes starting with 0
        // and becomes 256.
        if (values.length >= newSize) {
            if (values[0] == 0 && values.length > newSize) {
                return ArraysEx.copyOfRange(values, 1, values.length - 1);
            } else if(values.length == newSize) {
                return values;
            } else {
                return values;
            }
        }

        // Shorter values are left-padded with zeros, e.g. exponent 65537 is 3 bytes and becomes
        // 253 zero bytes plus those 3 when newSize is 256.
        ByteBuffer buffer = ByteBuffer.allocate(newSize);
        int paddingLen = newSize - values.length;
        for (int n = 0; n < paddingLen; n++) {
            buffer.put((byte)0);
        }
        buffer.put(values);
        return buffer.array();
    }

    /**
     * Returns a new 4-byte array holding the bytes of IntByteArrayTrans.intToByteArray(n) in
     * reverse order; every size header written in this class uses this order.
     */
    private static byte[] int2BigLittleBytes(int n) {
        byte[] byteValue1 = new byte[4];
        byte[] byteValue2 = IntByteArrayTrans.intToByteArray(n);
        byteValue1[3] = byteValue2[0];
        byteValue1[2] = byteValue2[1];
        byteValue1[1] = byteValue2[2];
        byteValue1[0] = byteValue2[3];
        return byteValue1;
    }

    /**
     * PublicKey转为公钥结构体ECCPUBLICKEYBLOB/RSAPUBLICKEYBLOB
     */
    public static byte[] koal2native(PublicKey pubKey) throws Exception {
        if (pubKey instanceof ECPublicKey) {
            // 公钥bytes构造
            SubjectPublicKeyInfo spki = new SubjectPublicKeyInfo();
            spki.decode(pubKey.getEncoded());
            byte[] pubKeyValueBytes = (byte[]) spki.getPublicKeyValue();
            // Room for the 4-byte header plus the point minus its first byte, the 0x04 marker that
            // native2koalPub adds back.
            ByteBuffer buffer = ByteBuffer.allocate(4 + pubKeyValueBytes.length - 1);
            /** X Y 模长一致 **/
            int bits = ((pubKeyValueBytes.length - 1) / 2) * 8;
            byte[] bitSizeBytes = int2BigLittleBytes(bits);
            buffer.put(bitSizeBytes);
            buffer.put(pubKeyValueBytes, 1, pubKeyValueBytes.length - 1);
            return buffer.array();
        } else if (pubKey instanceof RSAPublicKey) {
            RSAPublicKey rsaPubKey = (RSAPublicKey) pubKey;
            // Byte length of the modulus rounded up: 2048 bits gives 256, so M and E each take 256
            // bytes and the result is 4 + 512 = 516 bytes.
            int RSAref_len = (rsaPubKey.getModulus().bitLength()+7)/8;

            ByteBuffer buffer = ByteBuffer.allocate(4 + RSAref_len * 2);
            int bits = rsaPubKey.getModulus().bitLength();

            byte[] bitSizeBytes = int2BigLittleBytes(bits);
            buffer.put(bitSizeBytes);
            /** M **/
            byte[] mBytes = ZeroTrimOrLeftPadding(rsaPubKey.getModulus().toByteArray(), RSAref_len);
            buffer.put(mBytes);
            /** E **/
            byte[] eBytes = ZeroTrimOrLeftPadding(rsaPubKey.getPublicExponent().toByteArray(), RSAref_len);
            buffer.put(eBytes);
            return buffer.array();
        }
        throw new Exception("不支持的公钥类型: " + pubKey.getClass().getName());
    }

    /**
     * PrivateKey转为私钥结构体ECCPRIVATEKEYBLOB/RSAPRIVATEKEYBLOB
     */
    public static byte[] koal2native(PrivateKey prvKey) throws Exception {
        if (prvKey instanceof ECPrivateKey) {
            // 私钥bytes构造
            PrivateKeyInfo prvKeyInfo = new PrivateKeyInfo();
            // Unwraps two layers, the PKCS#8 PrivateKeyInfo and then the SEC1 ECPrivateKey inside
            // it, whose octet string is the private scalar.
            prvKeyInfo.decode(prvKey.getEncoded());
            ECPrivateKeyOfSEC epk = new ECPrivateKeyOfSEC();
            epk.decode((byte[]) prvKeyInfo.getPrivateKey().getValue());
            byte[] prvKeyValueBytes = (byte[]) epk.getPrivateKey().getValue();
            ByteBuffer buffer = ByteBuffer.allocate(4 + prvKeyValueBytes.length);
            // The header counts the scalar's bytes, e.g. 48 bytes gives 384; the scalar itself is
            // written without padding.
            byte[] sizeBytes = int2BigLittleBytes(prvKeyValueBytes.length * 8);
            buffer.put(sizeBytes);
            buffer.put(prvKeyValueBytes);
            return buffer.array();
        } else if (prvKey instanceof RSAPrivateKey) {
            kl.security.pki.x509.RSAPrivateKey rsaPrvKey = EMUtils.getRSAPrivateKey(prvKey);
            // The bit length comes from the java.security modulus, while component values come
            // from the kl key returned by EMUtils.getRSAPrivateKey, each cast to BigInteger.
            int bits = ((RSAPrivateKey) prvKey).getModulus().bitLength();
            int RSAref_len = (bits + 7) / 8;
            // Prime size is half the modulus rounded up: 2048 bits gives 1024-bit primes and
            // RSAref_plen 128, used for P, Q, DP, DQ and QINV.
            int RSAref_pbits = (bits + 1) / 2;
            int RSAref_plen = (RSAref_pbits + 7) / 8;

            // Fixed 2048-byte scratch buffer; a 2048-bit key fills 4 + 3 * 256 + 5 * 128 = 1412
            // bytes of it.
            ByteBuffer buffer = ByteBuffer.allocate(256 * 8);

            byte[] bitSizeBytes = int2BigLittleBytes(bits);
            buffer.put(bitSizeBytes);
            /** M **/
            byte[] mBytes = ZeroTrimOrLeftPadding(((BigInteger) rsaPrvKey.getModulus().getValue()).toByteArray(), RSAref_len);
            buffer.put(mBytes);
            /** E **/
            byte[] eBytes = ZeroTrimOrLeftPadding(((BigInteger) rsaPrvKey.getPublicExponent().getValue()).toByteArray(), RSAref_len);
            buffer.put(eBytes);
            /** D **/
            byte[] dBytes = ZeroTrimOrLeftPadding(((BigInteger) rsaPrvKey.getPrivateExponent().getValue()).toByteArray(), RSAref_len);
            buffer.put(dBytes);
            /** P **/
            byte[] primeP1Bytes = ZeroTrimOrLeftPadding(((BigInteger) rsaPrvKey.getPrime1().getValue()).toByteArray(), RSAref_plen);
            buffer.put(primeP1Bytes);
            /** Q **/
            byte[] primeP2Bytes = ZeroTrimOrLeftPadding(((BigInteger) rsaPrvKey.getPrime2().getValue()).toByteArray(), RSAref_plen);
            buffer.put(primeP2Bytes);
            /** DP **/
            byte[] exp1Bytes = ZeroTrimOrLeftPadding(((BigInteger) rsaPrvKey.getExponent1().getValue()).toByteArray(), RSAref_plen);
            buffer.put(exp1Bytes);
            /** DQ **/
            byte[] exp2Bytes = ZeroTrimOrLeftPadding(((BigInteger) rsaPrvKey.getExponent2().getValue()).toByteArray(), RSAref_plen);
            buffer.put(exp2Bytes);
            /** QINV **/
            byte[] cBytes = ZeroTrimOrLeftPadding(((BigInteger) rsaPrvKey.getCoefficient().getValue()).toByteArray(), RSAref_plen);
            buffer.put(cBytes);
            // Returns only the position bytes written so far, dropping the unused tail of the
            // scratch buffer.
            return ArraysEx.copyOfRange(buffer.array() , 0, buffer.position());
        }
        throw new Exception("不支持的私钥类型: " + prvKey.getClass().getName());
    }

    /**
     * 公钥结构体ECCPUBLICKEYBLOB转为ECPublicKey
     */
    public static ECPublicKey native2koalPub(byte[] nativePubKeyBytes, ObjectIdentifier curveOid) throws Exception {
        // Skips the 4-byte bit-length header; a null result from ArraysEx.copyOfRange leads to the
        // exception at the end.
        byte[] rawPubKeyBytes = ArraysEx.copyOfRange(nativePubKeyBytes, 4, nativePubKeyBytes.length - 4);
        if (rawPubKeyBytes != null) {
            ObjectIdentifier oid = curveOid;
            ByteBuffer bBuffer = ByteBuffer.allocate(1 + rawPubKeyBytes.length);
            bBuffer.put((byte) 0x04); // openssl ASN1格式公钥前缀
            bBuffer.put(rawPubKeyBytes);
            bBuffer.rewind();

            Parameters ps = new Parameters();
            // Selects the named-curve alternative of the parameters choice and sets it to the
            // caller's curve OID.
            ps.setActual(ps.getNamedCurve());
            ps.getNamedCurve().copy(oid);

            AlgorithmIdentifier ai = new AlgorithmIdentifier();
            ai.getAlgorithm().copy(X9ObjectIdentifier.id_ecPublicKey);
            ai.getParameters().setActual(ps.getNamedCurve());

            SubjectPublicKeyInfo spki = new SubjectPublicKeyInfo();
            spki.getAlgorithm().copy(ai);
            spki.setPublicKeyValue(bBuffer.array());
            // The key is rebuilt by DER-encoding the assembled SubjectPublicKeyInfo and parsing it
            // with ECKeyCreator.
            return ECKeyCreator.createECPublicKey(spki.encode());
        } else {
            throw new Exception("参数nativePubKeyBytes不能为空");
        }
    }

    /**
     * 私钥结构体转ECPrivateKey
     */
    public static ECPrivateKey native2koalPrv(byte[] nativePrvKeyBytes, ObjectIdentifier curveOid) throws Exception {
        // As in native2koalPub, the 4-byte header is skipped before the scalar is read.
        byte[] rawPrvKeyBytes = ArraysEx.copyOfRange(nativePrvKeyBytes, 4, nativePrvKeyBytes.length - 4);
        if (rawPrvKeyBytes != null) {
            ObjectIdentifier oid = curveOid;
            // The two GB curve OIDs build a GbEcPrivateKey; any other OID has to be one of the
            // four listed secp curves, or an exception is thrown.
            if (!oid.equals(Identifiers.id_cn_gmj_algo_sm2)
                    && !oid.equals(Identifiers.id_cn_gmj_pm_ecc)) {
                /** 私钥曲线是secp曲线，则使用KoalEcPrivateKey **/
                if (curveOid.equals(X9ObjectIdentifier.id_secp192r1)
                        || curveOid.equals(X9ObjectIdentifier.id_secp256r1)
                        || curveOid.equals(X9ObjectIdentifier.id_secp384r1)
                        || curveOid.equals(X9ObjectIdentifier.id_secp521r1)) {
                    // Signum 1 reads the bytes as an unsigned big-endian scalar, so a first byte
                    // of 0x80 or above still gives a positive d.
                    BigInteger d = new BigInteger(1, rawPrvKeyBytes);
                    // Curve parameters come from CurvesUsed by OID and are paired with d in a
                    // standard ECPrivateKeySpec.
                    ECParameterSpec params = CurvesUsed.getCurveParamSpecByOid(curveOid);
                    ECPrivateKeySpec prvKeySpec = new ECPrivateKeySpec(d, params);
                    return new KoalEcPrivateKey(prvKeySpec, curveOid);
                } else {
                    throw new Exception("only support gb curves and secp192r1, secp256r1, secp384r1, secp521r1,not support '" + curveOid + "'");
                }
            } else {
                /** 私钥曲线是国密曲线，则使用GbEcPrivateKey **/
                BigInteger d = new BigInteger(1, rawPrvKeyBytes);
                return new GbEcPrivateKey(d, oid);
            }
        } else {
            throw new Exception("参数nativePrvKeyBytes不能为空");
        }
    }
}
