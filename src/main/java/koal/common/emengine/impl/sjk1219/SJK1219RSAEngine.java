/*
 * Performs RSA key generation, encryption, signing and verification, where a private key lives
 * either in software or on the SJK1219 card. A card key is an EMRSAPrivateKey that carries only a
 * slot index. priDec and sign turn that index back into the container name "0"+index and hand the
 * work to the inherited engineMgr. Every other key, and every public-key operation, goes through
 * Java cipher and signature classes. getKeyPair exports a card public key, pairs it with such an
 * index key and caches the pair in the inherited kpsInEmByIndex and kpsInEm maps, so later calls
 * reuse it.
 */
package koal.common.emengine.impl.sjk1219;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.LinkedHashMap;

import javax.crypto.Cipher;

import koal.common.emengine.EMException;
import koal.common.emengine.EMRSAPrivateKey;
import koal.common.emengine.EMUtils;
import koal.common.emengine.EngineType;
import koal.common.emengine.ErrorCode;
import koal.common.emengine.HashAlgo;
import koal.common.emengine.KeyType;
import koal.common.emengine.SigAlgo;
import koal.common.emengine.jni.sjk1219.KeyIdType;
import koal.common.emengine.jni.sjk1219.SJK1219Exception;
import koal.common.emengine.rsa.MD5WithRSASignature;
import koal.common.emengine.rsa.RSASignature;
import koal.common.emengine.rsa.SHA1WithRSASignature;
import koal.common.emengine.rsa.SHA256WithRSASignature;
import koal.common.emengine.util.EngineHelper;
import koal.common.emengine.util.IntByteArrayTrans;
import koal.common.emengine.util.RSAUtil;

public class SJK1219RSAEngine extends SJK1219Engine {
    private static final long serialVersionUID = 4100711021642931890L;
    /**
     * 缺省的签名算法
     */
    public final static String DEFAULT_SINATURE_ALGO = "SHA1WITHRSA";
    /**
     * SJK1219RSAEngine实例
     */
    private static SJK1219RSAEngine instance;
    /**
     * 得到SJK1219RSAEngine实例
     * 
     * @return SJK1219RSAEngine实例
     */
    public static synchronized SJK1219RSAEngine getInstance() {
        // The method is synchronized on the class, so callers racing on the first call still get a
        // single shared instance.
        if (instance == null)
            instance = new SJK1219RSAEngine();

        return instance;
    }
    public KeyPair genKeyPair(KeyType type) throws EMException {
        // 密钥对由Java引擎生成
        switch(type.getId()){
        case KeyType.KT_RSA_1024:
            return RSAUtil.genKeyPair(KeyType.RSA_1024.bitLength());
        case KeyType.KT_RSA_2048:
            return RSAUtil.genKeyPair(KeyType.RSA_2048.bitLength());
        }

        // Reached for every key type other than RSA 1024 and RSA 2048.
        throw ErrorCode.EM_NO_SUCH_KEYTYPE.toEmException();
    }

    /**
     * A null type means no filter, and of the named types only RSA 1024 is accepted, matching
     * enumKeyType. Both of these paths return the same full list from the card. Any other type,
     * RSA 2048 included, ends in the exception naming its description.
     */
    public KeyPair[] getAllKeyPairStoreInEm(KeyType type) throws EMException {
        if (type == null) {
            return this.getAllKeyPairStoreInEm();
        } else {
            switch(type.getId()){
            case KeyType.KT_RSA_1024:
                return this.getAllKeyPairStoreInEm();
            }
        }

        throw new EMException("不支持类型："+type.getDesc());
    }
    /**
     * 导出SJK1219密码设备的指定序号的密钥对
     * @param index - 密钥索引
     * @return KeyPair对象
     * @throws EMException
     */
    public KeyPair getKeyPair(int index) throws EMException {
        // 判断索引号是否在范围内
        if (index<0 || index>10) 
            throw  ErrorCode.KM_EM_ARGUES_ILLEGAL.toEmException();

        // 检查是否已经导出过
        if (kpsInEmByIndex!=null && kpsInEmByIndex.get(index)!=null) {
            // Valid indexes are 0 to 10 inclusive, eleven slots. A pair exported earlier for this
            // index is returned here without calling the card again.
            return kpsInEmByIndex.get(index);
        } else {
            // 否则, 导出密钥对
            if (kpsInEmByIndex == null) {
                // The map is an inherited field and stays null until the first export.
                kpsInEmByIndex = new LinkedHashMap<Integer, KeyPair>();
            }

            // For example, index 3 gives "03" and index 10 gives "010". priDec and sign build the
            // same name from the key id.
            String containerName = "0"+index;   // 容器名由 "0" 加索引组成
            PublicKey pubKey = null;
			// The export is tried a second time after a first failure. If the second try also
			// fails, the error thrown wraps the first exception.
			try {
				pubKey = engineMgr.getPublicKey(containerName, KeyIdType.KEY_ID_SIGNATURE);
			} catch (SJK1219Exception e) {
				try {
					pubKey = engineMgr.getPublicKey(containerName, KeyIdType.KEY_ID_SIGNATURE);
				}catch(SJK1219Exception e1) {
					throw new EMException("导出公钥失败：", e);
				}				
			}
            
            // The private key holds only the index encoded as bytes, not key material. priDec and
            // sign decode it with byteArrayToInt to reach the same container.
            PrivateKey prvKey = new EMRSAPrivateKey(IntByteArrayTrans.intToByteArray(index));
            KeyPair kp = new KeyPair(pubKey, prvKey);

            kpsInEmByIndex.put(index, kp);
            if (kpsInEm == null) 
                kpsInEm = new LinkedHashMap<String, KeyPair>();

            // The pair is also cached under a lower-case key id computed from its public key, so
            // kpsInEm and kpsInEmByIndex hold the same KeyPair object.
            String alias = EMUtils.makeKeyId(kp.getPublic()).toLowerCase();
            kpsInEm.put(alias, kp);

            return kp;  
        }
    }

    /**
     * Parses the encoded public key, then encrypts through the PublicKey overload.
     */
    public byte[] pubEnc(byte[] pubKeyBytes, byte[] data) throws EMException {
        PublicKey pubKey = EMUtils.getPubKey(pubKeyBytes);
        return pubEnc(pubKey, data);
    }

    public byte[] pubEnc(PublicKey pubKey, byte[] data) throws EMException {
        try {
            //  使用Java引擎提供的方法进行公钥加密
            return EngineHelper.keyCipher(Cipher.ENCRYPT_MODE, pubKey, data);
        } catch (Exception e) {
            // Any failure from the Java cipher is reported as EM_PUB_ENC_ERROR.
            throw  ErrorCode.EM_PUB_ENC_ERROR.toEmException();
        }
    }

    public byte[] priDec(byte[] prvKeyBytes, byte[] data) throws EMException {
        PrivateKey prvKey = EMUtils.getPrvKey(prvKeyBytes);
        return priDec(prvKey, data);
    }

    /**
     * Card keys are decrypted on the card in their signature container. Any other private key goes
     * to the Java cipher, and its failures become EM_PRV_DEC_ERROR with the cause attached.
     */
    public byte[] priDec(PrivateKey prvKey, byte[] data) throws EMException {
        if (prvKey instanceof EMRSAPrivateKey) {
            EMRSAPrivateKey eprvKey = (EMRSAPrivateKey) prvKey;
            int i = IntByteArrayTrans.byteArrayToInt(
                    eprvKey.getKeyId());

            try {
                return engineMgr.priDecrypt("0"+i, KeyIdType.KEY_ID_SIGNATURE, data);
            } catch (SJK1219Exception e) {
                throw new EMException("私钥解密失败：", e);
            }
        } else {
            try {
                return EngineHelper.keyCipher(Cipher.DECRYPT_MODE, prvKey, data); 
            } catch (Exception e) {
                throw ErrorCode.EM_PRV_DEC_ERROR.toEmException(e);
            }
        }
    }

    /**
     * Uses SHA1WITHRSA when no algorithm name is given.
     */
    public byte[] sign(byte[] prvKeyBytes, byte[] data) throws EMException {
        return sign(prvKeyBytes, data, DEFAULT_SINATURE_ALGO);
    }

    public byte[] sign(byte[] prvKeyBytes, byte[] data, String sigAlgName) 
            throws EMException {
        PrivateKey prvKey = EMUtils.getPrvKey(prvKeyBytes);
        return sign(prvKey, data, sigAlgName);
    }

    public byte[] sign(PrivateKey prvKey, byte[] data) throws EMException {
        return sign(prvKey, data, DEFAULT_SINATURE_ALGO);
    }

    public byte [] sign(PrivateKey prvKey, byte[] data, String sigAlgName) 
            throws EMException{

        // The name must contain "RSA" in any letter case, so "sha256withrsa" passes, while a name
        // without RSA is refused before any hashing.
        if (sigAlgName.toUpperCase().indexOf("RSA") == -1)
            throw ErrorCode.EM_NO_SUCH_ALGO.toEmException();

        HashAlgo hashAlgo = EngineHelper.getDigestMethod(sigAlgName);
        byte [] result = null;

        if (prvKey instanceof EMRSAPrivateKey) {
            // Every hash algorithm other than MD5 and SHA256 takes the default branch and is
            // signed on the card.
            switch(hashAlgo) {
            // 密码机内的私钥不支持 MD5/SHA256 签名
            case SHA256:
            case MD5:
                throw ErrorCode.EM_NO_SUCH_ALGO.toEmException(hashAlgo.toString());
            default:
                EMRSAPrivateKey eprvKey = (EMRSAPrivateKey) prvKey;
                int keyIndex = IntByteArrayTrans.byteArrayToInt(
                        eprvKey.getKeyId());

                // The digest is computed locally, and only the hash value goes to the card, which
                // signs it in container "0"+keyIndex.
                byte[] bytesHash = digestHash(hashAlgo, data, null);

                try {
                    for (int i=0; i<3; i++){  // 签名失败时重试，最多3次
                        try {
                            result = engineMgr.sign("0" + keyIndex, KeyIdType.KEY_ID_SIGNATURE, null, bytesHash);
                            break;
                        } catch (Exception e) {
                            // An earlier success leaves the loop through break. On the third
                            // failure the exception is rethrown to the outer catch, which wraps it
                            // in an EMException.
                            if (i==2)
                                throw e;
                        }
                    }
                } catch (Exception e) {
                    throw new EMException("签名失败：", e);
                }
            }
        } else {
            try {
                RSASignature signer;
                // Software keys support MD5, SHA256 and SHA1 only.
                switch(hashAlgo) {
                case MD5:
                    signer = new MD5WithRSASignature();
                    break;
                case SHA256:
                    signer = new SHA256WithRSASignature();
                    break;
                case SHA1:
                    signer = new SHA1WithRSASignature();
                    break;
                default:
                    // This EMException is caught at the end of the enclosing try and rethrown as a
                    // new EMException carrying only its message.
                    throw ErrorCode.EM_NO_SUCH_ALGO.toEmException();
                }

                signer.engineInitSign(prvKey);
                signer.engineUpdate(data, 0, data.length);
                result = signer.engineSign();
            } catch (Exception ex) {
                throw new EMException(ex.getMessage());
            }
        }

        return result;
    }

    public boolean verify(byte[] pubKeyBytes, byte[] data, byte[] sigBytes) 
            throws EMException {
        return verify(pubKeyBytes, data, sigBytes, DEFAULT_SINATURE_ALGO);
    }

    public boolean verify(byte[] pubKeyBytes, byte[] data, byte[] sigBytes, 
            String sigAlgName) throws EMException {
        PublicKey pubKey = EMUtils.getPubKey(pubKeyBytes);
        return verify(pubKey, data, sigBytes, sigAlgName);
    }

    public boolean verify(PublicKey pubKey, byte[] data, byte[] sigBytes) 
            throws EMException {
        return verify(pubKey, data, sigBytes, DEFAULT_SINATURE_ALGO);
    }

    /**
     * Verification runs in software for every key. Unlike sign, the name is not checked for RSA,
     * and any hash other than MD5 or SHA256 is verified as SHA1.
     */
    public boolean verify(PublicKey pubKey, byte[] data, byte[] sigBytes, 
            String sigAlgName) throws EMException {

        HashAlgo hashAlgo = EngineHelper.getDigestMethod(sigAlgName);

        RSASignature verifyer = null;
        switch (hashAlgo) {
        case MD5:
            verifyer = new MD5WithRSASignature();
            break;
        case SHA256:
            verifyer = new SHA256WithRSASignature();
            break;
        default:
            verifyer = new SHA1WithRSASignature();
        }

        try {
            verifyer.engineInitVerify(pubKey);
            verifyer.engineUpdate(data, 0, data.length);
            return verifyer.engineVerify(sigBytes);
        } catch (Exception ex) {
            throw new EMException("签名验证失败: "+ex.getMessage(), ex);
        }
    }
 
    public byte[] genPKCS10Req(KeyPair keyPair, 
            String subjectDN, String sigAlgName) throws EMException {
        SigAlgo sigAlgo = SigAlgo.valueOfName(sigAlgName);

        // Only the three RSA signature algorithms are passed on, and EngineHelper receives this
        // engine together with the key pair. Every other SigAlgo value falls through to the
        // exception below.
        switch (sigAlgo) {
        case MD5WithRSA:
        case SHA1WithRSA:
        case SHA256WithRSA:
            return EngineHelper.genPKCS10Req(this, keyPair, subjectDN, sigAlgName);
        }

        throw ErrorCode.EM_NO_SUCH_ALGO.toEmException("不支持的签名算法: "+sigAlgName);
    }

    public EngineType getType() {
        return EngineType.SJK1219RSA;
    }

    public String getEngineDesc() {
        return "中安网脉SJK1219加密卡(RSA)";
    }

    public String getVersionDesc() {
        return "SJK1219 RSA Engine " + super.getVersionDesc();
    }

    public KeyType[] enumKeyType() {
        // Lists only RSA 1024, the one type getAllKeyPairStoreInEm accepts, although genKeyPair
        // also generates RSA 2048.
        KeyType[] kts = new KeyType[1];
        kts[0] = KeyType.RSA_1024;
        return kts;
    }
}
