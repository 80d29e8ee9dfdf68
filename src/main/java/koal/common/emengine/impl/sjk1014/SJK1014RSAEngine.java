/*
 * Gives the engine layer RSA encryption, decryption, signing, verification and session-key
 * operations, each passed to the shared engineMgr. A private key of type SPrivateKey names a key
 * held on the card by index; the card performs that private-key operation. Any other private key
 * is passed to engineMgr's external-key methods. For card-held keys, sign hashes the data,
 * prefixes it with the DigestInfo template for that hash, pads it and then asks the card for the
 * raw private-key operation. Verification never touches the card; it runs in RSAUtil.
 */
package koal.common.emengine.impl.sjk1014;

import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;

import koal.common.emengine.EMException;
import koal.common.emengine.EMSecretKey;
import koal.common.emengine.EngineType;
import koal.common.emengine.HashAlgo;
import koal.common.emengine.KeyType;
import koal.common.emengine.util.EngineHelper;
import koal.common.emengine.util.RSAUtil;

/**
 * 三未信安的加密机系列
 *
 */
public class SJK1014RSAEngine extends SJK1014Engine {

	private static final long serialVersionUID = -9090837494449797467L;

	public static final String DEFAULT_SINATURE_ALGO = "SHA1WITHRSA";

	/**
	 * Lazily created singleton; getInstance is synchronized so that concurrent first calls build
	 * only one engine.
	 */
	private static SJK1014RSAEngine instance;

	public static synchronized SJK1014RSAEngine getInstance() {
		if (instance == null) {
			instance = new SJK1014RSAEngine();
		}
		return instance;
	}
	
	/**
	 * Operation codes passed to internalPrivateKeyOperationRSA; priDec and the card path of sign
	 * both pass sign.
	 */
	final public static int enc = 0x10200;
	final public static int sign = 0x10100;

	@Override
	PublicKey getEncPublicKey(int index) {
		return engineMgr.getEncPublicKeyRSA(index);
	}

	@Override
	PublicKey getSigPublicKey(int index) {
		return engineMgr.getSigPublicKeyRSA(index);
	}

	@Override
	public byte[] pubEnc(PublicKey pubKey, byte[] data) throws EMException {
		try {
			byte[] ret = null;
			ret = engineMgr.externalPublicKeyEncRSA(pubKey, data);
			return ret;
		} catch (Exception e) {
			throw new EMException(e);
		}
	}

	@Override
	public byte[] priDec(PrivateKey prvKey, byte[] data) throws EMException {
		try {
			byte[] ret = null;
			// A card-held key returns the raw RSA result, so the padding is stripped by a separate
			// deletePaddingRSA call; the external path gets plaintext straight back.
			if (prvKey instanceof SPrivateKey) {
				ret = engineMgr.internalPrivateKeyOperationRSA(
						((SPrivateKey) prvKey).getIndex(), sign, data);
				ret = engineMgr.deletePaddingRSA(ret);
			} else {
				ret = engineMgr.externalPrivateKeyDecRSA(prvKey, data);
			}
			return ret;
		} catch (Exception e) {
			throw new EMException(e);
		}
	}

	@Override
	public byte[] sign(PrivateKey prvKey, byte[] data) throws EMException {
		// Defaults to SHA1WITHRSA, the same algorithm as DEFAULT_SINATURE_ALGO.
		return sign(prvKey, data, "SHA1WITHRSA");
	}

	/**
	 * 30 21 │ Sequence of 33 byte │ 30 09 │ Algorithm Identifier
	 * │ 06 05 2B 0E 03 02 1A │ SHA1 Object Identifier 05 00
	 * │ Null Object 04 14 │ Octet string of 20 bytes 20-byte SHA1 hash value
	 */

	// 摘要密文中的签名算法描述符号和键值
	public static final byte[] SHA1_DIGEST_INFO = { 0x30, 0x21, 0x30, 0x09,
			0x06, 0x05, 0x2B, 0x0E, 0x03, 0x02, 0x1A, 0x05, 0x00, 0x04, 0x14,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };

	/**
	 * 30 20 │ Sequence of 32 bytes │ 30 0C │ Algorithm Identifier
	 * │ 06 08 2A 86 48 86 F7 0D │ MD5
	 * 02 05 05 00 │ Null Object 04 10 │ Octet string of 16 bytes 16-byte MD5
	 * hash value
	 */
	public static final byte[] MD5_DIGEST_INFO = { 0x30, 0x20, 0x30, 0x0C,
			0x06, 0x08, 0x2A, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xF7,
			0x0D, 0x02, 0x05, 0x05, 0x00, 0x04, 0x10, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };

	/**
	 * 
	 * 30 31 │ Sequence of 49 bytes │ 30 0D │ Algorithm Identifier
	 * │ 06 09 60 86 48 01 65 03 04 02 01 │ SHA-256 Object
	 * Identifier 05 00 │ Null Object
	 * 04 20 │ Octet string of 32 bytes 32-byte SHA-256 hash value
	 */

	public static final byte[] SHA256_DIGEST_INFO = { 0x30, 0x31, 0x30, 0x0D,
			0x06, 0x09, 0x60, (byte) 0x86, 0x48, 0x01, 0x65, 0x03, 0x04, 0x02,
			0x01, 0x05, 0x00, 0x04, 0x20, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00 };

	/**
	 * Returns a fresh copy of the template, so the shared static arrays are never changed; any
	 * HashAlgo other than MD5 or SHA256 gets the SHA-1 template.
	 */
	public byte[] addHeader(byte[] in, HashAlgo hashAlgo) {
		byte[] ret = null;

		switch (hashAlgo) {
		case MD5:
			ret = MD5_DIGEST_INFO.clone();
			// The digest overwrites the template's last in.length bytes, so a 16-byte MD5 digest
			// fills the 16 bytes before the end; a digest longer than the template gives a
			// negative offset and arraycopy throws.
			System.arraycopy(in, 0, ret, (ret.length - in.length), in.length);
		    break;
		case SHA256:
			ret = SHA256_DIGEST_INFO.clone();
			System.arraycopy(in, 0, ret, (ret.length - in.length), in.length);
		    break;
		default:
			//把摘要中的信息计算出来增加到SHA1_DIGEST_INFO变量中
			ret = SHA1_DIGEST_INFO.clone();
			System.arraycopy(in, 0, ret, (ret.length - in.length), in.length);
		}

		return ret;
	}

	@Override
	public byte[] sign(PrivateKey prvKey, byte[] data, String sigAlgName)
			throws EMException {
		try {
			byte[] ret = null;
			if (prvKey instanceof SPrivateKey) {
				HashAlgo hashAlgo = EngineHelper.getDigestMethod(sigAlgName); // 根据签名算法得到签名所用hash算法
				MessageDigest md = null;

				// The digest chosen here must match the template addHeader picks for the same
				// hashAlgo, or the signed DigestInfo would name the wrong algorithm.
				try {
					switch (hashAlgo) {
					case MD5:
						md = MessageDigest.getInstance("MD5");
						break;
					case SHA256:
						md = MessageDigest.getInstance("SHA-256");
					    break;
					default: // SHA1
						md = MessageDigest.getInstance("SHA-1");
						break;
					}
						
				} catch (Exception e) {
				}

				md.update(data);
				byte[] hash = md.digest(); // 此处已经去掉加密机具体内部消息摘要描述部分之后的最终将被签名的信息

				// Order matters: the DigestInfo header is added before padding, because the card's
				// private-key operation is raw and applies no padding itself.
				hash = addHeader(hash, hashAlgo); // 把摘要信息加上分组等标识符
				hash = engineMgr.doPadding(prvKey, hash);

				ret = engineMgr.internalPrivateKeyOperationRSA(
						((SPrivateKey) prvKey).getIndex(), sign, hash);
			} else {
				// Keys not on the card are signed by engineMgr, which receives the unhashed data
				// and the algorithm name.
				ret = engineMgr.RSASign(prvKey, data, sigAlgName);
			}
			return ret;
		} catch (Exception e) {
			throw new EMException(e);
		}
	}

	@Override
	public boolean verify(PublicKey pubKey, byte[] data, byte[] sigBytes)
			throws EMException {
		return verify(pubKey, data, sigBytes, DEFAULT_SINATURE_ALGO);
	}

	@Override
	public boolean verify(PublicKey pubKey, byte[] data, byte[] sigBytes,
			String sigAlgName) throws EMException {
		// The key is cast to RSAPublicKey and checked in software by RSAUtil.
		return RSAUtil.verify((RSAPublicKey) pubKey, sigAlgName, data, sigBytes);
	}

	@Override
	public EMSecretKey GenerateKeyWithIPK(int keyIndex, int bytesLen)
			throws EMException {
		try {
			// The card returns an opaque handle, which is wrapped as the EMSecretKey; the
			// ImportKeyWithISK and GenerateKeyWithEPK methods follow the same pattern.
			byte[] handle = engineMgr.generateKeyWithIPKRSA(keyIndex, bytesLen);
			return new EMSecretKey(handle);
		} catch (Exception e) {
			throw new EMException(e);
		}
	}

	@Override
	public EMSecretKey ImportKeyWithISK(int keyIndex, byte[] encryptedContent)
			throws EMException {
		try {
			byte[] handle = engineMgr.importKeyWithISKRSA(keyIndex,	encryptedContent);
			return new EMSecretKey(handle);
		} catch (Exception e) {
			throw new EMException(e);
		}
	}

	@Override
	public EMSecretKey GenerateKeyWithEPK(PublicKey pubKey, int bytesLen)
			throws EMException {

		try {
			byte[] handle = engineMgr.generateKeyWithEPKRSA(pubKey, bytesLen);
			return new EMSecretKey(handle);
		} catch (Exception e) {
			throw new EMException(e);
		}
	}

	@Override
	public EngineType getType() {
		return EngineType.SJK1014RSA;
	}

	@Override
	public String getEngineDesc() {
		return "三未SJK1014加密卡(RSA)";
	}

	@Override
	public KeyType[] enumKeyType() {
		// RSA key sizes this engine offers, 1024 and 2048 bits.
		return new KeyType[] { KeyType.RSA_1024, KeyType.RSA_2048 };

	}
}
