/*
 * Every sign and verify overload chains down to the PrivateKey or PublicKey version with an
 * explicit algorithm name. Encoded keys are parsed first with EMUtils, and SHA1WithRSA fills in a
 * missing algorithm name. Only sign and priDec branch on the key type; verify and pubEnc always
 * take the software path. Symmetric key storage is reported as empty, main-key transport uses the
 * inherited internal-key helpers, and session-key generation is refused.
 */
package koal.common.emengine.impl;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

import koal.common.emengine.EMException;
import koal.common.emengine.EMRSAPrivateKey;
import koal.common.emengine.EMSecretKey;
import koal.common.emengine.EMUtils;
import koal.common.emengine.EncryptSecretKey;
import koal.common.emengine.ErrorCode;
import koal.common.emengine.SymmAlgo;
import koal.common.emengine.util.EngineHelper;
import koal.common.emengine.util.RSAUtil;

/**
 * RSA 加密机引擎的公共基类：加密机内部私钥（EMRSAPrivateKey）的签名与解密交给子类的 internalSign /
 * internalPrvKeyDecrypt 在设备上完成，其它私钥及所有公钥运算以软件方式完成。
 */
public abstract class RSADefaultEngine extends BaseEngineImpl {

	/**
	 * This default applies to every sign, verify and genPKCS10Req overload that takes no algorithm
	 * name.
	 */
	public static final String SIG_ALG_NAME = "SHA1WithRSA";

	/**
	 * 使用加密机内部私钥对原文签名。
	 */
	protected abstract byte[] internalSign(EMRSAPrivateKey prvKey, byte[] toBeSigned, String sigAlgName)
			throws EMException;

	/**
	 * 使用加密机内部私钥解密。
	 */
	protected abstract byte[] internalPrvKeyDecrypt(EMRSAPrivateKey prvKey, byte[] cipherValue)
			throws EMException;

	// ------------------------------- 签名验签 -------------------------------
	public byte[] sign(byte[] prvKey, byte[] data) throws EMException {
		return sign(prvKey, data, SIG_ALG_NAME);
	}

	/**
	 * Parses the encoded key with EMUtils and delegates, so in this class all four sign overloads
	 * end in the PrivateKey version below.
	 */
	public byte[] sign(byte[] prvKey, byte[] data, String sigAlgName) throws EMException {
		return sign(EMUtils.getRSAPrvKey(prvKey), data, sigAlgName);
	}

	public byte[] sign(PrivateKey prvKey, byte[] data) throws EMException {
		return sign(prvKey, data, SIG_ALG_NAME);
	}

	public byte[] sign(PrivateKey prvKey, byte[] data, String sigAlgName) throws EMException {
		if (prvKey instanceof EMRSAPrivateKey) {
			return internalSign((EMRSAPrivateKey) prvKey, data, sigAlgName);
		}
		// Any key that is not a device key is checked as RSAPrivateKey before the cast.
		paramTypeCheck("私钥", prvKey, RSAPrivateKey.class);
		return RSAUtil.sign((RSAPrivateKey) prvKey, sigAlgName, data);
	}

	public boolean verify(byte[] pubKey, byte[] data, byte[] sigBytes) throws EMException {
		return verify(pubKey, data, sigBytes, SIG_ALG_NAME);
	}

	public boolean verify(byte[] pubKey, byte[] data, byte[] sigBytes, String sigAlgName) throws EMException {
		return verify(EMUtils.getRSAPubKey(pubKey), data, sigBytes, sigAlgName);
	}

	public boolean verify(PublicKey pubKey, byte[] data, byte[] sigBytes) throws EMException {
		return verify(pubKey, data, sigBytes, SIG_ALG_NAME);
	}

	public boolean verify(PublicKey pubKey, byte[] data, byte[] sigBytes, String sigAlgName) throws EMException {
		// Verification never touches the device: every public key is checked as RSAPublicKey and
		// verified in software by RSAUtil.
		paramTypeCheck("公钥", pubKey, RSAPublicKey.class);
		return RSAUtil.verify((RSAPublicKey) pubKey, sigAlgName, data, sigBytes);
	}

	// ------------------------------- 公钥加密、私钥解密 -------------------------------
	public byte[] pubEnc(byte[] pubKey, byte[] data) throws EMException {
		return pubEnc(EMUtils.getRSAPubKey(pubKey), data);
	}

	/**
	 * Public-key encryption is always done by EngineHelper in software, whichever engine produced
	 * the key.
	 */
	public byte[] pubEnc(PublicKey pubKey, byte[] data) throws EMException {
		return EngineHelper.keyCipher(Cipher.ENCRYPT_MODE, pubKey, data);
	}

	public byte[] priDec(byte[] prvKey, byte[] data) throws EMException {
		return priDec(EMUtils.getRSAPrvKey(prvKey), data);
	}

	/**
	 * Mirrors sign: device private keys decrypt through the subclass, and any other key goes to
	 * EngineHelper in decrypt mode.
	 */
	public byte[] priDec(PrivateKey prvKey, byte[] data) throws EMException {
		if (prvKey instanceof EMRSAPrivateKey) {
			return internalPrvKeyDecrypt((EMRSAPrivateKey) prvKey, data);
		}
		return EngineHelper.keyCipher(Cipher.DECRYPT_MODE, prvKey, data);
	}

	// ------------------------------- 对称密钥 -------------------------------
	/**
	 * 对称密钥不在加密机中保存，列表为空。
	 */
	public SecretKey[] getAllSymmetricKeyStoreInEm() throws EMException {
		// Returns an empty array rather than null, so callers can loop over it without a check;
		// the delete below is a matching no-op.
		return new SecretKey[0];
	}

	public void delAllSymmetricKeyStoreInEm() throws EMException {
	}

	// ------------------------------- 主密钥护送与证书请求 -------------------------------
	public EncryptSecretKey exportMainKey() throws EMException {
		// Both main-key methods delegate to the internal-key helpers inherited from
		// BaseEngineImpl.
		return exportMainKeyWithInternalKey();
	}

	public SecretKey importMainKey(String keydata, String algo, String refValue, String pubkeyAlias)
			throws EMException {
		return importMainKeyWithInternalKey(keydata, algo, refValue, pubkeyAlias);
	}

	public byte[] genPKCS10Req(KeyPair keyPair, String subjectDN) throws EMException {
		return genPKCS10Req(keyPair, subjectDN, SIG_ALG_NAME);
	}

	public byte[] genPKCS10Req(KeyPair keyPair, String subjectDN, String sigAlgName) throws EMException {
		return EngineHelper.genPKCS10Req(this, keyPair, subjectDN, sigAlgName);
	}

	// ------------------------------- 会话密钥（加密机不支持） -------------------------------
	public EMSecretKey GenerateKeyWithIPK(int keyIndex, int bytesLen) throws EMException {
		// All five session-key methods here throw EM_NOT_SUPPORTED_FUNCTION without reading their
		// arguments, so a subclass that supports session keys must override each one.
		throw ErrorCode.EM_NOT_SUPPORTED_FUNCTION.toEmException();
	}

	public EMSecretKey ImportKeyWithISK(int keyIndex, byte[] encrypted) throws EMException {
		throw ErrorCode.EM_NOT_SUPPORTED_FUNCTION.toEmException();
	}

	public EMSecretKey GenerateKeyWithEPK(PublicKey pubKey, int bytesLen) throws EMException {
		throw ErrorCode.EM_NOT_SUPPORTED_FUNCTION.toEmException();
	}

	public EMSecretKey GenerateKeyWithKEK(SymmAlgo algo, int kekIndex, int bytesLen) throws EMException {
		throw ErrorCode.EM_NOT_SUPPORTED_FUNCTION.toEmException();
	}

	public EMSecretKey ImportKeyWithKEK(SymmAlgo algo, int kekIndex, byte[] encrypted) throws EMException {
		throw ErrorCode.EM_NOT_SUPPORTED_FUNCTION.toEmException();
	}
}
