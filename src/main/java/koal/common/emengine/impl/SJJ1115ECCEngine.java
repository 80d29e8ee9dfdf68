/*
 * An SM2 engine for an SJJ1115 cipher machine, reached through the inherited api field and
 * obtained as a lazily created singleton. Each operation first checks the key type: RSA keys go to
 * EngineHelper's software routines, EMECPrivateKey values carry a key index held on the device,
 * and KoalEcPrivateKey or KoalEcPublicKey values have their raw bytes passed to the device. For
 * encryption, standard SM2 ciphertext is converted to and from a 132-byte layout, and that layout
 * is converted to and from the device's 260-byte layout. For signing, the hash takes the public
 * key, and the raw 64-byte r||s result is converted to and from an ECDSASignature DER encoding.
 */
package koal.common.emengine.impl;

import kl.security.asn1.DecodeException;
import kl.security.asn1.EncodeException;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;

import javax.crypto.Cipher;

import koal.common.emengine.EMECPrivateKey;
import koal.common.emengine.EMException;
import koal.common.emengine.EMUtils;
import koal.common.emengine.Engine;
import koal.common.emengine.EngineType;
import koal.common.emengine.ErrorCode;
import koal.common.emengine.HashAlgo;
import koal.common.emengine.InitParams;
import koal.common.emengine.KeyType;
import koal.common.emengine.SymmAlgo;
import koal.common.emengine.impl.sjj1115.FishManSm2PubEncryptResult;
import koal.common.emengine.impl.sjj1115.NakedFishManSm2KeyPair;
import koal.common.emengine.util.EngineHelper;
import koal.common.emengine.util.IntByteArrayTrans;
import kl.security.ec.KoalEcPrivateKey;
import kl.security.ec.KoalEcPublicKey;
import kl.security.ec.asn1.ECDSASignature;
import kl.security.ec.asn1.x962.X9Converter;
import kl.security.gb.Identifiers;
import kl.crypto.gb.math.Sm2FpMultiplier;

/**
 * <b>功能简述：渔翁SJJ1115加密机SM2引擎.</b>
 * <p>
 * 例：
 * <pre>
 * SJJ1115ECCEngine engine = SJJ1115ECCEngine.getInstance();
 * InitParams params = null;//参数自定义
 * engine.initEngine(params);
 * engine.genKeyPair(KeyType.ECC_GB256);
 * </pre>
 */
public class SJJ1115ECCEngine extends SJJ1115Engine {
  /**
   * Single shared instance, created on the first getInstance call.
   */
  private static SJJ1115ECCEngine engineImpl;
  /**
   * Default name used by the shorter sign, verify and genPKCS10Req overloads; for EC keys, only a
   * name that getDigestMethod maps to SM3 gets past the switch in sign and verify.
   */
  private static final String DEFAULT_SINATURE_ALGO = "SM3WITHSM2";


  /**
   * @return SJJ1115ECCEngine
   */
  public static synchronized SJJ1115ECCEngine getInstance() {
    // The method is synchronized, so concurrent first calls still create only one instance.
    if (engineImpl == null) {
      engineImpl = new SJJ1115ECCEngine();
    }
    return engineImpl;
  }

  /**
   * Private, so instances come only from getInstance.
   */
  private SJJ1115ECCEngine() {
    super();
  }
  

  public EngineType getType() {
    return EngineType.SJJ1115ECC;
  }


  public String getEngineDesc() {
    return "渔翁SJJ1115加密机(SM2)";
  }

  public KeyType[] enumKeyType() {
    return new KeyType[] { KeyType.ECC_GB256 };
  }

  /**
   * Reads the pair at keyIndex from the device; a nonzero return becomes EM_KEY_PAIR_NOT_FOUND
   * with the code appended. The private key is never materialized: only the index travels on,
   * inside an EMECPrivateKey.
   */
  protected KeyPair exportKeyPair(int keyIndex) throws Exception {
    int rv = 0;

    byte[] eccPub = new byte[68];// 公钥
    byte[] eccPri = new byte[36];;// 私钥

    rv = api.FM_CPC_ExportECCKeypair(keyIndex, eccPub, eccPri);

    if (rv != 0) {
      // 获取密钥对失败
      throw ErrorCode.EM_KEY_PAIR_NOT_FOUND.toEmException(":" + rv);
    }
    PrivateKey privateKey = null;
    // The key id holds keyIndex as bytes; priDec and sign turn it back into an int with
    // byteArrayToInt to address the device key.
    privateKey = new EMECPrivateKey(256, IntByteArrayTrans.intToByteArray(keyIndex));
    PublicKey publicKey = null;
    publicKey = NakedFishManSm2KeyPair.nakedBytesToPublicy(eccPub);
    return new KeyPair(publicKey, privateKey);
  }

  public KeyPair genKeyPair() throws EMException {
    return genKeyPair(KeyType.ECC_GB256);

  }

  /**
   * Only the ECC_GB256 bit length is accepted; for example 256 yields a new pair and 512 throws
   * EM_NO_SUCH_KEYSIZE.
   */
  public KeyPair genKeyPair(int length) throws EMException {
    if (length == KeyType.ECC_GB256.bitLength()) {
      return genKeyPair(KeyType.ECC_GB256);
    }
    throw ErrorCode.EM_NO_SUCH_KEYSIZE.toEmException();
  }

  /**
   * @param type 未使用，始终返回密码机内全部密钥对
   * @return KeyPair[] 密钥存在于密码机内
   * @throws EMException
   */
  public KeyPair[] getAllKeyPairStoreInEm(KeyType type) throws EMException {
    return getAllKeyPairStoreInEm();
  }


  @Override
  public byte[] priDec(byte[] bytesPrvKey, byte[] data) throws EMException {
    PrivateKey prvKey = EMUtils.getECPrvKey(bytesPrvKey);
    return priDec(prvKey, data);
  }

  @Override
  public byte[] priDec(PrivateKey prvKey, byte[] data) throws EMException {
    // RSA keys never reach the device; they are decrypted through a JCE Cipher in EngineHelper.
    if (prvKey instanceof RSAPrivateKey) {
      try {
        return EngineHelper.keyCipher(Cipher.DECRYPT_MODE, prvKey, data);
      }
      catch (Exception e) {
        throw ErrorCode.EM_PRV_DEC_ERROR.toEmException(e);
      }
    }

    // 转换SM2格式至渔翁格式
    byte[] fmData = FishManSm2PubEncryptResult.transSm2CipherResult2FishManFormat(data);
    // 转换渔翁数据包
    byte[] dataT = ConvertCipherFrom132To260(fmData);
    // Input is standard SM2 ciphertext; it is reshaped into the 132-byte layout and then widened
    // to the 260-byte layout the device decrypts.
    byte[] Out;

    if (prvKey instanceof EMECPrivateKey) {
      // 密码机内部密钥
      EMECPrivateKey eprvKey = (EMECPrivateKey) prvKey;
      int i = IntByteArrayTrans.byteArrayToInt(eprvKey.getKeyId());
      int[] OutLen = new int[1];
      // The output buffer is 32 bytes and OutLen[0] starts at that capacity; the device writes the
      // actual length back, and getResult receives it with the buffer.
      Out = new byte[32];
      OutLen[0] = Out.length;

      // A device-held key is addressed by its index with no key bytes and first argument 3; the
      // software path below passes 5, the fixed value 0x02FFFFFF and the raw key bytes.
      int rv = api.FM_CPC_ECCDecrypt(3, i, dataT, null, Out, OutLen);
      if (rv != 0) {
        throw ErrorCode.KM_EM_PriDec_ERROR.toEmException();
      }

      return getResult(Out, OutLen[0]);
    }

    // 明文
    byte[] Sm2Private = NakedFishManSm2KeyPair.getNakedBytes((KoalEcPrivateKey) prvKey);
    int[] OutLen = new int[1];
    Out = new byte[32];
    OutLen[0] = Out.length;

    int rv = api.FM_CPC_ECCDecrypt(5, 0x02FFFFFF, dataT, Sm2Private, Out, OutLen);
    if (rv != 0) {
      throw ErrorCode.KM_EM_PriDec_ERROR.toEmException();
    }

    return getResult(Out, OutLen[0]);



  }

  @Override
  public byte[] pubEnc(byte[] bytesPubKey, byte[] data) throws EMException {
    PublicKey pubKey = EMUtils.getECPubKey(bytesPubKey);
    return pubEnc(pubKey, data);
  }

  @Override
  public byte[] pubEnc(PublicKey pubKey, byte[] data) throws EMException {
    if (pubKey instanceof RSAPublicKey) {
      try {
        return EngineHelper.keyCipher(Cipher.ENCRYPT_MODE, pubKey, data);
      }
      catch (Exception e) {
        throw ErrorCode.EM_PUB_ENC_ERROR.toEmException();
      }
    }
    // Non-RSA public keys must be KoalEcPublicKey; the device writes its 260-byte layout into
    // retT, which is narrowed to 132 bytes and then re-encoded as standard SM2 ciphertext, the
    // reverse of priDec.
    byte[] Sm2Public = NakedFishManSm2KeyPair.getNakedBytes((KoalEcPublicKey) pubKey);
    byte[] retT = new byte[260];

    int rv = api.FM_CPC_ECCEncrypt(3, 0x02FFFFFF, data, data.length, Sm2Public, retT);
    if (rv != 0) {
      throw ErrorCode.KE_EM_ECC_ENC_ERROR.toEmException();
    }

    // 数据重组
    byte[] ret = ConvertCipherFrom260To132(retT);
    return FishManSm2PubEncryptResult.transFishManFormat2Sm2CipherResult(ret);
  }

  @Override
  public byte[] sign(byte[] prvKey, byte[] data) throws EMException {
    return sign(prvKey, data, DEFAULT_SINATURE_ALGO);
  }

  @Override
  public byte[] sign(byte[] bytesPrvKey, byte[] data, String sigAlgName) throws EMException {
    PrivateKey prvKey = EMUtils.getECPrvKey(bytesPrvKey);
    return sign(prvKey, data, sigAlgName);
  }

  @Override
  public byte[] sign(PrivateKey prvKey, byte[] data) throws EMException {
    return sign(prvKey, data, DEFAULT_SINATURE_ALGO);
  }

  /**
   * The SM3 hash needs the signer's public key. A pair found by getKeyPair supplies it; otherwise
   * the key is treated as a software KoalEcPrivateKey and Q = d·G is computed on its own curve
   * parameters.
   */
  protected PublicKey findPubKey(PrivateKey prvKey) {
    KoalEcPublicKey pubKey = null;

    KeyPair keyPair = this.getKeyPair(prvKey);

    if (keyPair != null)
      return keyPair.getPublic();

    // 软件密钥：由私钥计算公钥
    KoalEcPrivateKey koalPrvKey = (KoalEcPrivateKey) prvKey;
    ECParameterSpec params = koalPrvKey.getParams();
    BigInteger d = koalPrvKey.getS();
    Sm2FpMultiplier fm = new Sm2FpMultiplier();
    ECPoint Q = fm.multiply(params.getGenerator(), d, params);
    ECPublicKeySpec pubKeySpec = new ECPublicKeySpec(Q, params);
    pubKey = new KoalEcPublicKey(pubKeySpec, Identifiers.id_cn_gmj_algo_sm2);
    return pubKey;
  }


  @Override
  public byte[] sign(PrivateKey prvKey, byte[] data, String sigAlgName) throws EMException {
    // The algorithm name is resolved once here and picks the branch for both RSA and EC keys.
    HashAlgo hashAlgo = EngineHelper.getDigestMethod(sigAlgName);

    if (prvKey instanceof RSAPrivateKey) {
      switch (hashAlgo) {
      case SHA1:
        return EngineHelper.sha1RSASignature(prvKey, data);
      case SHA256:
        return EngineHelper.sha256RSASignature(prvKey, data);
      default:
        throw new EMException("不支持使用RSA私钥进行SHA1和SHA256之外的签名算法");
      }
    }

    // The device writes r and s as two 32-byte halves into this buffer.
    byte[] Sign = new byte[64];// 签名结果

    switch (hashAlgo) {
    case SM3: {
      // 求哈希
      PublicKey pubKey = findPubKey(prvKey);
      byte[] bytesHashWithId = hash(hashAlgo, data, (KoalEcPublicKey) pubKey);

      // 计算签名
      int rv = 0;
      if (prvKey instanceof EMECPrivateKey) {
        // 密码机内部密钥
        EMECPrivateKey eprvKey = (EMECPrivateKey) prvKey;
        int i = IntByteArrayTrans.byteArrayToInt(eprvKey.getKeyId());
        // Device keys are signed by index with null key bytes; software keys pass 0x02FFFFFF plus
        // their raw bytes. Both paths use the same hash input.
        rv = api.FM_CPC_ECCSign(i, bytesHashWithId, bytesHashWithId.length, null, Sign);
      }
      else {
        // 明文
        byte[] Sm2Private = NakedFishManSm2KeyPair.getNakedBytes((KoalEcPrivateKey) prvKey);
        rv = api.FM_CPC_ECCSign(0x02FFFFFF, bytesHashWithId, bytesHashWithId.length, Sm2Private, Sign);
      }
      // A failed device signature is reported with the KM_EM_PriDec_ERROR code.
      if (rv != 0) {
        throw ErrorCode.KM_EM_PriDec_ERROR.toEmException();
      }


      // 将签名结果转换为ASN1格式
      byte[] resultX = new byte[32];
      byte[] resultY = new byte[32];
      System.arraycopy(Sign, 0, resultX, 0, 32);
      System.arraycopy(Sign, 32, resultY, 0, 32);

      ECDSASignature s = new ECDSASignature("signature", resultX, resultY);
      byte[] sigValue = null;
      try {
        // If encode throws EncodeException, the empty catch leaves sigValue null, so the caller
        // receives null instead of an exception.
        sigValue = s.encode();
      }
      catch (EncodeException e) {

      }
      return sigValue;
    }
    default:
      throw ErrorCode.EM_NO_SUCH_ALGO.toEmException(" fishman only support SM3WithSM2");
    }
  }

  @Override
  public boolean verify(byte[] bytesPubKey, byte[] data, byte[] sigBytes) throws EMException {
    return verify(bytesPubKey, data, sigBytes, DEFAULT_SINATURE_ALGO);
  }

  @Override
  public boolean verify(byte[] bytesPubKey, byte[] data, byte[] sigBytes, String sigAlgName) throws EMException {
    PublicKey pubKey = EMUtils.getECPubKey(bytesPubKey);
    return verify(pubKey, data, sigBytes, sigAlgName);
  }


  @Override
  public boolean verify(PublicKey pubKey, byte[] data, byte[] sigBytes) throws EMException {
    return verify(pubKey, data, sigBytes, DEFAULT_SINATURE_ALGO);
  }

  @Override
  public boolean verify(PublicKey pubKey, byte[] data, byte[] sigBytes, String sigAlgName) throws EMException {
    HashAlgo hashAlgo = EngineHelper.getDigestMethod(sigAlgName);
    if (pubKey instanceof RSAPublicKey) {
      switch (hashAlgo) {
      case SHA1:
        return EngineHelper.sha1RSAVerify(pubKey, data, sigBytes);
      case SHA256:
        return EngineHelper.sha256RSAVerify(pubKey, data, sigBytes);
      default:
        throw new EMException("不支持使用RSA私钥进行SHA1和SHA256之外的签名算法");
      }
    }

    // 签名解码
    byte[] nakedResult = new byte[64];
    ECDSASignature sig = new ECDSASignature();
    try {
      sig.decode(sigBytes);

    }
    catch (DecodeException e1) {
      // A signature that cannot be decoded raises EM_WRONG_SIG_RESULT instead of returning false.
      throw ErrorCode.EM_WRONG_SIG_RESULT.toEmException();
    }

    BigInteger r = (BigInteger) sig.getR().getValue();
    BigInteger s = (BigInteger) sig.getS().getValue();

    byte[] bytesR = X9Converter.integerToBytes(r, 32);
    byte[] bytesS = X9Converter.integerToBytes(s, 32);
    System.arraycopy(bytesR, 0, nakedResult, 0, 32);
    System.arraycopy(bytesS, 0, nakedResult, 32, 32);

    switch (hashAlgo) {
    case SM3: {
      // 求哈希
      KoalEcPublicKey koalPubKey = (KoalEcPublicKey) pubKey;
      // The hash must match the one sign built, so it uses the same algorithm and the same public
      // key.
      byte[] bytesHashWithId = hash(hashAlgo, data, koalPubKey);

      // 转换为渔翁公钥格式
      byte[] Sm2Public = NakedFishManSm2KeyPair.getNakedBytes(koalPubKey);

      // 验证签名
      int rv = 0;

      // 明文
      rv = api.FM_CPC_ECCVerify(0x02FFFFFF, Sm2Public, bytesHashWithId, bytesHashWithId.length, nakedResult);
      return rv == 0 ? true : false;
    }
    default:
      throw ErrorCode.EM_NO_SUCH_ALGO.toEmException(" fishman only support SM3WithSM2");
    }
  }

  public byte[] genPKCS10Req(KeyPair kp, String DN) throws EMException {
    return genPKCS10Req(kp, DN, DEFAULT_SINATURE_ALGO);
  }

  @Override
  public byte[] genPKCS10Req(KeyPair kp, String DN, String sigAlgName) throws EMException {
    // The name check ignores case; EngineHelper then builds the request and signs it through this
    // engine.
    if (DEFAULT_SINATURE_ALGO.equalsIgnoreCase(sigAlgName)) {
      return EngineHelper.genPKCS10Req(this, kp, DN, sigAlgName);
    }
    else {
      throw ErrorCode.EM_NO_SUCH_ALGO.toEmException(" fishman only support SM3WithSM2");
    }
  }

  /**
   * Manual check: it initializes the engine, generates a pair and tests it with SM2FileEngine,
   * then reads the pair at index 1 and counts stored pairs. An initialization failure is only
   * printed, and the later calls still run.
   */
  public static void main(String[] args) {
    SJJ1115ECCEngine engine = SJJ1115ECCEngine.getInstance();

    InitParams params = new InitParams();
    params.setEMPasswd("12345678");
    params.setCbcIV(Engine.iv);
    params.setSm3_UID(Engine.SM3_DEF_UID);
    params.setEMIp(System.getProperty("sjj1115.host", "192.168.40.81"));
    params.setEMPort(8012);
    try {
      engine.initEngine(params);
    }
    catch (EMException e) {
      e.printStackTrace();
    }
    try {
      KeyPair kp3 = engine.genKeyPair(KeyType.ECC_GB256);
      SM2FileEngine sm2FileEngine = SM2FileEngine.getInstance();
      boolean b3 = sm2FileEngine.checkPair(kp3.getPublic(), kp3.getPrivate());
      System.out.println("sign and verify:" + b3);

      KeyPair kp4 = engine.getKeyPair(1);
      System.out.println(" kp4.getPrivate()" + kp4.getPrivate().getClass());
      System.out.println(" kp4.getPublic()" + kp4.getPublic().getClass());
      KeyPair[] kps = engine.getAllKeyPairStoreInEm();
      System.out.println(" getAllKeyPairStoreInEm:" + kps.length);
    }
    catch (EMException e) {
      e.printStackTrace();
    }

    System.exit(0);
  }

  @Override
  public SymmAlgo[] enumSymmAlgo() {
    // This list is fixed and does not depend on the SM2 key type above.
    return new SymmAlgo[] { SymmAlgo.DES, SymmAlgo.DESEDE, SymmAlgo.SM1, SymmAlgo.SM4 };
  }

  /**
   * 将260字节SM2密文转换成132字节SM2密文：
   * 保留前100字节，再取偏移228处的32字节放到偏移100处.
   */
  private byte[] ConvertCipherFrom260To132(byte[] cipher) throws EMException {
    // Bytes 0–99 are kept and bytes 228–259 move to 100–131, so bytes 100–227 of the device buffer
    // are dropped. The input must be at least 260 bytes, or arraycopy throws.
    byte[] ret = new byte[132];

    if (cipher == null) {
      throw new EMException(ErrorCode.KM_EM_PARM_ERROR);
    }
    System.arraycopy(cipher, 0, ret, 0, 100);
    System.arraycopy(cipher, 228, ret, 100, 32);
    return ret;
  }

  /**
   * 将132字节SM2密文转换成260字节SM2密文：
   * 保留前100字节，再把偏移100处的32字节放到偏移228处.
   */
  private byte[] ConvertCipherFrom132To260(byte[] cipher) throws EMException {
    // This is the inverse of the 260-to-132 conversion: bytes 0–99 stay and bytes 100–131 move to
    // 228–259. Bytes 100–227 stay zero, and the input must be at least 132 bytes.
    byte[] ret = new byte[260];

    if (cipher == null) {
      throw new EMException(ErrorCode.KM_EM_PARM_ERROR);
    }
    System.arraycopy(cipher, 0, ret, 0, 100);
    System.arraycopy(cipher, 100, ret, 228, 32);


    return ret;
  }

}
