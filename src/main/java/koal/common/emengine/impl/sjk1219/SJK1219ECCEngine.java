/*
 * Runs SM2 public-key encryption, decryption, signing and verification on the SJK1219 card. Card
 * keys are addressed through EMECPrivateKey handles whose key id is a small index, mapped to card
 * key number index + 10. Each operation dispatches on key type: RSA keys go to EngineHelper
 * software routines, card-held SM2 keys go to engineMgr, and other EC keys go to the software
 * SM2Engine. getKeyPair(int) fills two shared caches, kpsInEmByIndex keyed by index and kpsInEm
 * keyed by lower-case key id. The card signing path reads the index cache, so a pair must be
 * loaded before signing with its handle.
 */
package koal.common.emengine.impl.sjk1219;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.util.LinkedHashMap;

import javax.crypto.Cipher;

import koal.common.emengine.EMECPrivateKey;
import koal.common.emengine.EMException;
import koal.common.emengine.EMUtils;
import koal.common.emengine.EngineType;
import koal.common.emengine.ErrorCode;
import koal.common.emengine.HashAlgo;
import koal.common.emengine.KeyType;
import koal.common.emengine.jni.sjk1219.KeyIdType;
import koal.common.emengine.jni.sjk1219.SJK1219Exception;
import koal.common.emengine.jni.sjk1219.SignatureConvert;
import koal.common.emengine.util.EngineHelper;
import koal.common.emengine.util.IntByteArrayTrans;
import kl.security.ec.KoalEcPrivateKey;
import kl.security.ec.KoalEcPublicKey;
import kl.security.ec.asn1.ECDSASignature;
import kl.security.gb.Identifiers;
import kl.crypto.gb.SM2Engine;
import kl.crypto.gb.math.Sm2FpMultiplier;

/**
 * 中安网脉 SJK1219扩展 增加采用内部密钥标识号的处理方式， 扩展后补充：
 * 
 * PKCS10请求生成 密钥显示 ECC 公钥直接转化
 */
public class SJK1219ECCEngine extends SJK1219Engine {

	private static final long serialVersionUID = -3877664828431350510L;
	public static final String DEFAULT_SINATURE_ALGO = "SM3WITHSM2";
	/**
	 * Lazily created singleton; the constructor is private, so getInstance is the only way to
	 * obtain this engine.
	 */
	private static SJK1219ECCEngine instance;

	/**
	 * Synchronized so that concurrent first calls create just one instance.
	 */
	public static synchronized SJK1219ECCEngine getInstance() {
		if (instance == null) {
			instance = new SJK1219ECCEngine();
		}
		return instance;
	}
	
	private SJK1219ECCEngine() {
		
	}

	/**
	 * The key type is ignored, and every stored pair is returned regardless of it.
	 */
	@Override
	public KeyPair[] getAllKeyPairStoreInEm(KeyType type) throws EMException {
		return getAllKeyPairStoreInEm();
	}

	/**
	 * Returns the cached pair for index if there is one. Otherwise it exports the signature public
	 * key of card key number index + 10 and pairs it with a 256-bit EMECPrivateKey whose key id is
	 * the index bytes. Indexes outside 0..10 are rejected; for example, index 3 reads card key
	 * "13".
	 */
	@Override
	/**
	 * SJK1219ECC 不支持密钥的串号区分加解密和签名密钥，
	 * 但是KM_EM将它分开处理，所以这部分暂时做填充
	 */
	public KeyPair getKeyPair(int index) throws EMException {
		if (index < 0 || index > 10) {
			throw ErrorCode.KM_EM_ARGUES_ILLEGAL.toEmException();
		} else {
			// 判断kpsInEmByIndex 并根据需要添加数据
			if (kpsInEmByIndex == null || kpsInEmByIndex.get(index) == null) {
				// Both caches are created on first use.
				if (kpsInEmByIndex == null) {
					kpsInEmByIndex = new LinkedHashMap<Integer, KeyPair>();
				}
				 PublicKey pubKey = null;
				 try {
				     pubKey	 = engineMgr.getPublicKey(String.valueOf(index
						+ 10), KeyIdType.KEY_ID_SIGNATURE);
				 } catch (SJK1219Exception e) {
					 // A failed export is retried once with the same arguments; if the retry also
					 // fails, the first exception is kept as the cause.
					 try {
						 pubKey	 = engineMgr.getPublicKey(String.valueOf(index
									+ 10), KeyIdType.KEY_ID_SIGNATURE);
					 } catch (SJK1219Exception e1) {
						 throw new EMException( "导出公钥失败：", e);
					 }
				 }
				
				EMECPrivateKey emPriKey = new EMECPrivateKey(256, IntByteArrayTrans.intToByteArray(index));
				
				KeyPair kp = new KeyPair(pubKey, emPriKey);
				kpsInEmByIndex.put(index, kp);
				
				if(kpsInEm == null){
					kpsInEm = new LinkedHashMap<String,KeyPair>();
				}
				// The same pair is also stored under its lower-cased key id, so both caches hold
				// it.
				String alias = EMUtils.makeKeyId(kp.getPublic()).toLowerCase();
				kpsInEm.put(alias, kp);
				
				return kp;
			}
			return kpsInEmByIndex.get(index);
		}
	}
	
	
	@Override
	public byte[] pubEnc(byte[] pubKeyBytes, byte[] data) throws EMException {
		PublicKey pubKey = EMUtils.getECPubKey(pubKeyBytes);
		return pubEnc(pubKey, data);
	}

	@Override
	public byte[] pubEnc(PublicKey pubKey, byte[] data) throws EMException {
		if (pubKey instanceof RSAPublicKey) {
			try {
				return EngineHelper.keyCipher(Cipher.ENCRYPT_MODE, pubKey, data);
			} catch (Exception e) {
				throw ErrorCode.EM_PUB_ENC_ERROR.toEmException();
			}
		} else {
			// If a pair is found whose private half is an EMECPrivateKey, the key lives on the
			// card and encryption runs there. Any other non-RSA public key falls back to software
			// SM2.
			KeyPair keyPair = this.getKeyPair(pubKey);
			try {
				if (keyPair != null && keyPair.getPrivate() != null
						&& keyPair.getPrivate() instanceof EMECPrivateKey) {
					EMECPrivateKey eprvKey = (EMECPrivateKey) keyPair.getPrivate();
					// The handle's key id converts back to the index, and 10 is added to get the
					// card key number, matching getKeyPair(int).
					int i = IntByteArrayTrans.byteArrayToInt(eprvKey.getKeyId());
					return engineMgr.pubEncrypt(String.valueOf(10 + i),
							KeyIdType.KEY_ID_SIGNATURE, data);
				} else {
					SM2Engine sm2Engine = new SM2Engine();
					return sm2Engine.pubEnc(pubKey, data);
				}
			} catch (Exception e) {
				throw ErrorCode.EM_PUB_ENC_ERROR.toEmException(e);
			}
		}
	}

	@Override
	public byte[] priDec(byte[] prvKeyBytes, byte[] data) throws EMException {
		PrivateKey prvKey = EMUtils.getECPrvKey(prvKeyBytes);
		return priDec(prvKey, data);
	}

	@Override
	public byte[] priDec(PrivateKey prvKey, byte[] data) throws EMException {
		if (prvKey instanceof RSAPrivateKey) {
			try {
				return EngineHelper.keyCipher(Cipher.DECRYPT_MODE, prvKey, data);
			} catch (Exception e) {
				throw ErrorCode.EM_PRV_DEC_ERROR.toEmException(e);
			}
		} else {//EMECPrivateKey目前只支持SM2算法，不支持RSA算法
			
			// Card handles decrypt on the card with key number 10 + index; any other non-RSA key
			// goes to SM2Engine.
			if(prvKey instanceof EMECPrivateKey){
				EMECPrivateKey eprvKey = (EMECPrivateKey)prvKey;
				int i = IntByteArrayTrans.byteArrayToInt(eprvKey.getKeyId());
				try {
					return engineMgr.priDecrypt(String.valueOf(10 + i),
							KeyIdType.KEY_ID_SIGNATURE, data);
				} catch (SJK1219Exception e) {
					throw new EMException( "私钥解密失败："	, e);
				}
			}else{
				try {
					SM2Engine sm2Engine = new SM2Engine();
					return sm2Engine.priDec(prvKey, data);
				} catch (Exception e) {
					throw ErrorCode.KM_EM_PriDec_ERROR.toEmException();
				}
			}
		}
	}

	@Override
	public byte[] sign(byte[] prvKeyBytes, byte[] data) throws EMException {
		return sign(prvKeyBytes, data, DEFAULT_SINATURE_ALGO);
	}

	@Override
	public byte[] sign(byte[] prvKeyBytes, byte[] data, String sigAlgName)
			throws EMException {
		PrivateKey prvKey = EMUtils.getECPrvKey(prvKeyBytes);
		return sign(prvKey, data, sigAlgName);
	}

	@Override
	public byte[] sign(PrivateKey prvKey, byte[] data) throws EMException {
		return sign(prvKey, data, DEFAULT_SINATURE_ALGO);
	}

	@Override
	public byte[] sign(PrivateKey prvKey, byte[] data, String sigAlgName)
			throws EMException {
		// The digest is taken from the algorithm name. Only SHA1 and SHA256 are accepted for RSA
		// keys and only SM3 for EC keys; anything else throws.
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
		} else {
			switch (hashAlgo) {
			case SM3:
				KoalEcPublicKey pubKey = null;
				if (prvKey instanceof EMECPrivateKey) {
					EMECPrivateKey eprvKey = (EMECPrivateKey)prvKey;
					int i = IntByteArrayTrans.byteArrayToInt(eprvKey.getKeyId());					
					// Only the index cache is read, so getKeyPair(int) must have loaded this index
					// first; the stored public key is cast to KoalEcPublicKey for hashing.
					KeyPair kp = kpsInEmByIndex.get(i);
					pubKey = (KoalEcPublicKey) kp.getPublic();
				} else {
					// ec的KeyPair签名，由私钥计算公钥 Q = d * G
					KoalEcPrivateKey koalPrvKey = (KoalEcPrivateKey) prvKey;
					ECParameterSpec params = koalPrvKey.getParams();
					BigInteger d = koalPrvKey.getS();
					Sm2FpMultiplier fm = new Sm2FpMultiplier();
					ECPoint Q = fm.multiply(params.getGenerator(), d, params);
					ECPublicKeySpec pubKeySpec = new ECPublicKeySpec(Q, params);
					pubKey = new KoalEcPublicKey(pubKeySpec,
							Identifiers.id_cn_gmj_algo_sm2);
				}

				byte[] sr = null;
				// 对拿到的数据hash，获得最终的真正签名数据
				try {
					if (prvKey instanceof EMECPrivateKey) {
						// The card signs the digest that digestHash builds from the data and the
						// public key, not the raw data.
						byte[] bytesHashWithId = digestHash(hashAlgo, data, pubKey);
						EMECPrivateKey eprvKey = (EMECPrivateKey)prvKey;
						int i = IntByteArrayTrans.byteArrayToInt(eprvKey.getKeyId());
						//验证一次或者多次签名，如果不正确，签 多几次名
						boolean verify = false;
						// Up to three attempts are made. Each encoded signature from the card is
						// decoded, converted to the card's internal format and verified on the
						// card. The first signature that verifies is returned in the card's
						// original encoding, and three failures throw.
						for(int j = 0; j < 3; j++){
							sr = engineMgr.sign(String.valueOf(i + 10), KeyIdType.KEY_ID_SIGNATURE, null, bytesHashWithId);
							ECDSASignature ecdsaSign = new ECDSASignature();
							ecdsaSign.decode(sr);
							byte[] sigBytes = SignatureConvert.sm2ConvertToJmj(ecdsaSign);
							verify = engineMgr.verify(String.valueOf(i + 10),
									KeyIdType.KEY_ID_SIGNATURE, null, bytesHashWithId,
									sigBytes);
							if(verify){
								break;
							}
						}
						if(!verify){
							throw new Exception("验证签名结果失败!");
						}
					} else {
						SM2Engine sm2Engine = new SM2Engine();
						// Software keys are signed by SM2Engine directly over the raw data.
						sr = sm2Engine.sign(prvKey, data);
					}
					return sr;
				} catch (Exception e) {
					throw new EMException("签名失败：", e);
				}
			default:
				throw ErrorCode.EM_NO_SUCH_ALGO.toEmException("只支持SM3WithSM2签名算法");
			}
		}
	}

	@Override
	public boolean verify(byte[] pubKeyBytes, byte[] data, byte[] sigBytes)
			throws EMException {
		return verify(pubKeyBytes, data, sigBytes, DEFAULT_SINATURE_ALGO);
	}

	@Override
	public boolean verify(byte[] pubKeyBytes, byte[] data, byte[] sigBytes,
			String sigAlgName) throws EMException {
		PublicKey pubKey = EMUtils.getECPubKey(pubKeyBytes);
		return verify(pubKey, data, sigBytes, sigAlgName);
	}

	@Override
	public boolean verify(PublicKey pubKey, byte[] data, byte[] sigBytes)
			throws EMException {
		return verify(pubKey, data, sigBytes, DEFAULT_SINATURE_ALGO);
	}

	@Override
	public boolean verify(PublicKey pubKey, byte[] data, byte[] sigBytes,
			String sigAlgName) throws EMException {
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
		} else {
			switch (hashAlgo) {
			case SM3:
				// A cached pair with a card handle means verification runs on the card; otherwise
				// SM2Engine checks the signature in software.
				KeyPair keyPair = this.getKeyPair(pubKey);
				try {
					if (keyPair != null && keyPair.getPrivate() != null
							&& keyPair.getPrivate() instanceof EMECPrivateKey) {
						//需要把签名值转换成内部签名格式，
						try{
							ECDSASignature ecdsaSign = new ECDSASignature();
							ecdsaSign.decode(sigBytes);
							// Incoming signatures are decoded as ECDSASignature and converted to
							// the card's format before the card checks them; a decode failure is
							// reported with code -1.
							sigBytes = SignatureConvert.sm2ConvertToJmj(ecdsaSign);
						}catch(Exception e){
							throw new EMException("签名值无法转换成加密卡内部签名格式ECCSignature: "
									+ e.getMessage(), -1);
						}
						// The data is hashed here with the public key, giving the same digest the
						// card signing path produces.
						byte[] bytesHashWithId = digestHash(hashAlgo, data,
								(KoalEcPublicKey) pubKey);
						EMECPrivateKey eprvKey = (EMECPrivateKey)keyPair.getPrivate();
						int i = IntByteArrayTrans.byteArrayToInt(eprvKey.getKeyId());
						return engineMgr.verify(String.valueOf(i + 10),
								KeyIdType.KEY_ID_SIGNATURE, null, bytesHashWithId,
								sigBytes);
					} else {//用软件算法引擎验证
						SM2Engine sm2Engine = new SM2Engine();
						return sm2Engine.verify(pubKey, data, sigBytes);
					}
				} catch (Exception e) {
					throw new EMException("验证签名失败：", e);
				}
			default:
				throw ErrorCode.EM_NO_SUCH_ALGO
						.toEmException(" SHJ0901BECC only support SM3WithSM2");
			}
		}
	}

	@Override
	public byte[] genPKCS10Req(KeyPair kp, String DN, String sigAlgName)
			throws EMException {
		// Only SM3WITHSM2 is accepted, in any letter case; EngineHelper builds the request with
		// this engine passed in.
		if ("SM3WITHSM2".equalsIgnoreCase(sigAlgName)) {
			return EngineHelper.genPKCS10Req(this, kp, DN, sigAlgName);
		} else {
			throw ErrorCode.EM_NO_SUCH_ALGO
					.toEmException(" SJK1219(SM2) only support SM3WithSM2");
		}
	}

	@Override
	public String getVersionDesc() {
		return ("SJK1219 SM2 Engine " + super.getVersionDesc());
	}

	@Override
	public EngineType getType() {
		return EngineType.SJK1219ECC;
	}

	@Override
	public String getEngineDesc() {
		return "中安网脉SJK1219加密卡(SM2)";
	}

	@Override
	public KeyType[] enumKeyType() {
		// Only 256-bit GB ECC keys are offered, matching the 256-bit handles made in
		// getKeyPair(int).
		return new KeyType[] { KeyType.ECC_GB256 };
	}

}
