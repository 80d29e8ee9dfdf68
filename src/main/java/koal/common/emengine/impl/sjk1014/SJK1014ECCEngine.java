/*
 * Implements the SM2 flavour of the card engine as a lazily created singleton whose crypto calls
 * all go to the shared manager that the base class opens in initEngine, so getInstance must be
 * followed by initEngine before any other call. Private keys of type SPrivateKey name a key slot
 * on the card and go to the internal, index-based manager calls. Any other private key goes to the
 * external calls that take the key itself.
 */
package koal.common.emengine.impl.sjk1014;

import java.security.PrivateKey;
import java.security.PublicKey;

import koal.common.emengine.EMException;
import koal.common.emengine.EMSecretKey;
import koal.common.emengine.EngineType;
import koal.common.emengine.HashAlgo;
import koal.common.emengine.KeyType;
import koal.common.emengine.util.EngineHelper;

public class SJK1014ECCEngine extends SJK1014Engine {
	/**
	 * User ID fed to the SM3 hash that precedes signing with a slot-held key.
	 */
	public static final byte[] SM3_DEF_UID = "1234567812345678".getBytes();
	private static final long serialVersionUID = -4182991679701657040L;

	public final static String DEFAULT_SINATURE_ALGO = "SM3WITHSM2";

	private static SJK1014ECCEngine instance;

	/**
	 * Synchronized so concurrent first calls still build a single instance; the instance returned
	 * is not yet initialised.
	 */
	public static synchronized SJK1014ECCEngine getInstance() {
		if (instance == null)
			instance = new SJK1014ECCEngine();
		return instance;
	}

	private SJK1014ECCEngine() {
		super();
	}

	@Override
	PublicKey getEncPublicKey(int index) {
		// Reads the ECC encryption public key held in the given card slot.
		return engineMgr.getEncPublicKeyECC(index);
	}

	@Override
	PublicKey getSigPublicKey(int index) {
		// A non-null result here is what the base class treats as an occupied slot.
		return engineMgr.getSigPublicKeyECC(index);
	}

	@Override
	public byte[] pubEnc(PublicKey pubKey, byte[] data) throws EMException {
		try {
			return engineMgr.externalEncryptECC(pubKey, data);
		} catch (Exception e) {
			throw new EMException(e);
		}
	}

	@Override
	public byte[] priDec(PrivateKey prvKey, byte[] data) throws EMException {
		try {
			// A slot-held key is referenced by its index, so the card decrypts without the key
			// leaving it.
			if (prvKey instanceof SPrivateKey)
				return engineMgr.internalDecryptECC(
						((SPrivateKey) prvKey).getIndex(), data);
			else
				return engineMgr.externalDecryptECC(prvKey, data);
		} catch (Exception e) {
			throw new EMException(e);
		}
	}

	@Override
	public byte[] sign(PrivateKey prvKey, byte[] data) throws EMException {
		return sign(prvKey, data, DEFAULT_SINATURE_ALGO);
	}

	@Override
	public byte[] sign(PrivateKey prvKey, byte[] data, String sigAlgName) throws EMException {
		try {
			// The digest named by sigAlgName is mapped to the card's hash identifier; names
			// getIdentifier does not list give 0.
			HashAlgo hashAlgo = EngineHelper.getDigestMethod(sigAlgName);
			int identifier = getIdentifier(hashAlgo);
			byte[] ret = null;
			if (prvKey instanceof SPrivateKey) {
				// Slot-held keys need the digest computed first: SM3 over the data, the default
				// user ID and that slot's signing public key, and only the digest is sent for
				// signing. External keys pass the raw data instead.
				byte[] hash = engineMgr.SM3(data, SM3_DEF_UID, getSigPublicKey(((SPrivateKey) prvKey).getIndex()));
				ret = engineMgr.internalSignECC(((SPrivateKey) prvKey).getIndex(), hash, identifier);
			} else {
				ret = engineMgr.externalSignECCex(prvKey, data);
			}
			return ret;
		} catch (Exception e) {
			throw new EMException(e);
		}
	}

	@Override
	public boolean verify(PublicKey pubKey, byte[] data, byte[] sigBytes) throws EMException {
		return verify(pubKey, data, sigBytes, DEFAULT_SINATURE_ALGO);
	}

	@Override
	public boolean verify(PublicKey pubKey, byte[] data, byte[] sigBytes, String sigAlgName) throws EMException {
		try {
			HashAlgo hashAlgo = EngineHelper.getDigestMethod(sigAlgName);
			getIdentifier(hashAlgo);

			// Verification goes through the external call with the raw data and the given public
			// key.
			return engineMgr.externalVerifyECCex(pubKey, data, sigBytes);
		} catch (Exception e) {
			throw new EMException(e);
		}
	}

	@Override
	public EMSecretKey GenerateKeyWithIPK(int keyIndex, int bytesLen) throws EMException {
		try {
			// The card returns a key handle, which EMSecretKey wraps in place of key bytes.
			byte[] handle = engineMgr.generateKeyWithIPKECC(keyIndex, bytesLen);
			return new EMSecretKey(handle);
		} catch (Exception e) {
			throw new EMException(e);
		}
	}

	@Override
	public EMSecretKey ImportKeyWithISK(int keyIndex, byte[] encryptedContent) throws EMException {
		try {
			byte[] handle = engineMgr.importKeyWithISKECC(keyIndex, encryptedContent);
			return new EMSecretKey(handle);
		} catch (Exception e) {
			throw new EMException(e);
		}
	}

	@Override
	public EMSecretKey GenerateKeyWithEPK(PublicKey pubKey, int bytesLen) throws EMException {
		try {
			byte[] handle = engineMgr.generateKeyWithEPKECC(pubKey, bytesLen);
			return new EMSecretKey(handle);

		} catch (Exception e) {
			throw new EMException(e);
		}
	}

	@Override
	public EngineType getType() {
		return EngineType.SJK1014ECC;
	}

	@Override
	public String getEngineDesc() {
		return "三未SJK1014加密卡(SM2)";
	}

	@Override
	public KeyType[] enumKeyType() {
		// Only one asymmetric key type is offered by this engine.
		return new KeyType[] { KeyType.ECC_GB256 };
	}

}
