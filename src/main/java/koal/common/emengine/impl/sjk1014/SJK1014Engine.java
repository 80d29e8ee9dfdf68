/*
 * Base for the card engines: initEngine takes the shared manager, opens a session and scans key
 * slots 1 to 50 into two caches, one keyed by public-key alias and one by slot index. Subclasses
 * supply the per-slot public keys and the asymmetric operations. The byte-array overloads here
 * decode the keys and hand off to those methods. Symmetric encryption and decryption are sent to
 * the card one block at a time, with the CBC chaining done on the host. A random 16-byte main key
 * can be wrapped under a randomly chosen cached key pair and later unwrapped inside the slot named
 * by its alias.
 */
package koal.common.emengine.impl.sjk1014;

import java.io.Serializable;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Random;

import javax.crypto.SecretKey;

import koal.common.emengine.EMException;
import koal.common.emengine.EMSecretKey;
import koal.common.emengine.EMUtils;
import koal.common.emengine.EncryptSecretKey;
import koal.common.emengine.Engine;
import koal.common.emengine.HashAlgo;
import koal.common.emengine.InitParams;
import koal.common.emengine.KeyType;
import koal.common.emengine.SymmAlgo;
import koal.common.emengine.util.Base64;
import koal.common.emengine.util.EngineHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class SJK1014Engine implements Engine, Serializable {

	private static final long serialVersionUID = -8843881909747368132L;
	protected InitParams initParams;
	protected SJK1014Manager engineMgr;
	/**
	 * Fallback CBC IV; it is cloned before each use because the chaining loops overwrite the IV
	 * array they are given.
	 */
	public static final byte[] iv = { 0x0a, 0x01, 0x02, 0x03, 0x04, 0x0b, 0x0c,
			0x0d, 0x08, 0x07, 0x06, 0x05, 0x00, 0x09, 0x0e, 0x0f };
	/**
	 * Inclusive bounds of the slot scan.
	 */
	protected int minIndex = 1;
	protected int maxIndex = 50;
	/**
	 * Cached slot key pairs, keyed by the lowercase key id of each slot's signing public key.
	 */
	protected LinkedHashMap<String, KeyPair> kpsInEm;
	/**
	 * Same pairs keyed by slot number, in ascending slot order because the scan inserts them that
	 * way.
	 */
	protected LinkedHashMap<Integer, KeyPair> kpsInEmByIndex;
	private static final Logger logger = LoggerFactory
			.getLogger(SJK1014Engine.class);

	@Override
	public void initEngine(InitParams params) throws EMException {
		this.initParams = params;
		try {
			this.engineMgr = SJK1014Manager.getInstance();
			// A session must be open before the slot scan below can read keys from the card.
			this.engineMgr.openSession();
		} catch (Exception e) {
			throw new EMException(e);
		}

		// Fresh maps on every init, so a re-init rescans from empty instead of keeping pairs from
		// earlier slots.
		kpsInEm = new LinkedHashMap<String, KeyPair>();
		kpsInEmByIndex = new LinkedHashMap<Integer, KeyPair>();
		getAllKeyPairStoreInEm();
	}

	@Override
	public void reinitEngine(InitParams params) throws EMException {
		initEngine(params);
	}

	@Override
	public void reinitEngine(String ip, int port) throws EMException {
		// Re-runs initialisation with the params stored by the last initEngine; ip and port take
		// no part.
		reinitEngine(this.initParams);
	}

	@Override
	public KeyPair genKeyPair(KeyType type) throws EMException {
		try {
			return this.engineMgr.genKeyPair(type);
		} catch (Exception e) {
			throw new EMException(e);
		}
	}

	@Override
	public KeyPair genKeyPair(int length) throws EMException {

		KeyType type = null;
		// Maps 256 to SM2 and 1024/2048 to RSA; any other length leaves type null, which is passed
		// on as is.
		switch (length) {
		case 256:
			type = KeyType.SM2;
			break;
		case 1024:
			type = KeyType.RSA_1024;
			break;
		case 2048:
			type = KeyType.RSA_2048;
			break;
		}

		return genKeyPair(type);
	}

	public boolean checkIndexValid(int index) {
		PublicKey pubk = this.getSigPublicKey(index);
		if (pubk == null)
			return false;
		else
			return true;
	}

	@Override
	public KeyPair[] getAllKeyPairStoreInEm() throws EMException {
		// Each occupied slot is re-put under the same keys, so repeated scans replace entries
		// rather than duplicate them. For example, with slots 3 and 7 occupied the result is two
		// pairs, slot 3 first.
		for (int i = minIndex; i <= maxIndex; i++) {
			if (checkIndexValid(i)) {
				PublicKey sigPubKey = getSigPublicKey(i);
				String sigAlias = EMUtils.makeKeyId(sigPubKey).toLowerCase();
				KeyPair kp = getKeyPairInEm(i);
				kpsInEm.put(sigAlias, kp);
				kpsInEmByIndex.put(i, kp);
			}
		}
		return kpsInEmByIndex.values().toArray(new KeyPair[0]);
	}

	@Override
	public KeyPair[] getAllKeyPairStoreInEm(KeyType type) throws EMException {
		// Returns the pairs cached by the last scan; the type argument does not filter them.
		return kpsInEmByIndex.values().toArray(new KeyPair[0]);
	}

	public KeyPair getKeyPairInEm(int index) throws EMException {
		if (checkIndexValid(index)) {
			PublicKey pubk = this.getSigPublicKey(index);
			// The private half is only a slot reference; no private key material is read from the
			// card.
			SPrivateKey prvk = new SPrivateKey(index);
			return new KeyPair(pubk, prvk);
		}
		return null;
	}

	@Override
	public KeyPair getKeyPair(int index) throws EMException {
		// The index is a position in cache order, not a slot number: with slots 3 and 7 occupied,
		// getKeyPair(1) returns the slot 7 pair.
		KeyPair[] kps = kpsInEmByIndex.values().toArray(new KeyPair[0]);

		return kps[index];
	}

	@Override
	public KeyPair getKeyPair(PublicKey pubKey) throws EMException {
		String alias = EMUtils.makeKeyId(pubKey).toLowerCase();
		return kpsInEm.get(alias);
	}

	@Override
	public KeyPair getKeyPair(byte[] pubKeyId) throws EMException {
		// The id bytes are read as the text of a key id and lowercased to match the alias keys.
		String alias = new String(pubKeyId).toLowerCase();
		return kpsInEm.get(alias);
	}

	@Override
	public byte[] pubEnc(byte[] pubKeyBytes, byte[] data) throws EMException {
		PublicKey pubKey = EMUtils.getPubKey(pubKeyBytes);
		return pubEnc(pubKey, data);
	}

	@Override
	public byte[] priDec(byte[] prvKeyBytes, byte[] data) throws EMException {
		PrivateKey prvKey = EMUtils.getPrvKey(prvKeyBytes);
		return priDec(prvKey, data);
	}

	@Override
	public byte[] sign(byte[] prvKeyBytes, byte[] data) throws EMException {
		PrivateKey prvKey = EMUtils.getPrvKey(prvKeyBytes);
		return sign(prvKey, data);
	}

	@Override
	public byte[] sign(byte[] prvKeyBytes, byte[] data, String sigAlgName)
			throws EMException {
		PrivateKey prvKey = EMUtils.getPrvKey(prvKeyBytes);
		return sign(prvKey, data, sigAlgName);
	}

	@Override
	public boolean verify(byte[] pubKeyBytes, byte[] data, byte[] sigBytes)
			throws EMException {
		PublicKey pubKey = EMUtils.getPubKey(pubKeyBytes);
		return verify(pubKey, data, sigBytes);
	}

	@Override
	public boolean verify(byte[] pubKeyBytes, byte[] data, byte[] sigBytes,
			String sigAlgName) throws EMException {
		PublicKey pubKey = EMUtils.getPubKey(pubKeyBytes);
		return verify(pubKey, data, sigBytes, sigAlgName);
	}

	@Override
	public byte[] getRandom(int nRndLength) throws EMException {
		try {
			return this.engineMgr.genRandom(nRndLength);
		} catch (Exception e) {
			throw new EMException(e);
		}
	}

	@Override
	public void getRandom(byte[] buffer) throws EMException {
		// The number of random bytes requested equals the buffer length, and at most that many are
		// copied back.
		int nRndLength = buffer.length;
		byte[] random = getRandom(nRndLength);
		// fill the caller's buffer in place
		System.arraycopy(random, 0, buffer, 0, Math.min(random.length, nRndLength));
	}

	@Override
	public SecretKey genSymmetricKey(String symmAlgName) throws EMException {
		// Key length by algorithm: DES 8, SM1/SSF33/AES/SM4 16, TRIPLEDES 24, others 8. The bytes
		// are drawn on the host and imported, so the caller gets a card handle.
		SymmAlgo algo = SymmAlgo.algoNameOf(symmAlgName);
		int bytesLen = 0;
		switch (algo) {
		case DES:
			bytesLen = 8;
			break;
		case SM1:
		case SSF33:
		case AES:
		case SM4:
			bytesLen = 16;
			break;
		case TRIPLEDES:
			bytesLen = 24;
			break;
		default:
			bytesLen = 8;
			break;
		}

		byte[] key = new byte[bytesLen];
		Random random = new SecureRandom();
		random.nextBytes(key);
		return importSymmetricKeyStoreInEm(key, symmAlgName);
	}

	@Override
	public SecretKey[] getAllSymmetricKeyStoreInEm() throws EMException {
		return null;
	}

	@Override
	public void delAllSymmetricKeyStoreInEm() throws EMException {

	}

	@Override
	public void delSymmetricKeyStoreInEm(SecretKey key) throws EMException {

	}

	@Override
	public SecretKey importSymmetricKeyStoreInEm(byte[] mainKeyValue,
			String symmAlgName) throws EMException {
		try {
			// The plain key value goes into the card, and only the returned handle is kept.
			byte[] handle = this.engineMgr.importKey(mainKeyValue);
			return new EMSecretKey(handle);
		} catch (Exception e) {
			throw new EMException(e);
		}
	}

	abstract PublicKey getEncPublicKey(int index);

	abstract PublicKey getSigPublicKey(int index);

	@Override
	public EncryptSecretKey exportMainKey() throws EMException {
		byte[] m_mainKeyValue = new byte[16];
		new SecureRandom().nextBytes(m_mainKeyValue);

		// The slots are rescanned so the choice below sees the current card contents.
		KeyPair[] kps = getAllKeyPairStoreInEm();

		Random rnd = new Random();
		// At least one occupied slot is needed, since nextInt(0) throws IllegalArgumentException.
		int iRndnum = rnd.nextInt(kps.length);
		KeyPair kp = kps[iRndnum];

		PublicKey pk = kp.getPublic();
		String alias = EMUtils.makeKeyId(pk).toLowerCase();
		byte[] encryptedMainKey = this.pubEnc(pk, m_mainKeyValue);

		byte[] refPrvKey = null;
		PrivateKey prvk = kp.getPrivate();
		if (prvk instanceof SPrivateKey) {
			refPrvKey = prvk.getEncoded();
		}
		String refValue = new String(Base64.encode(refPrvKey));

		// The result carries the Base64 wrapped key, the alias that importMainKey needs to find
		// the unwrapping slot, and a Base64 reference value.
		return new EncryptSecretKey(
				new String(Base64.encode(encryptedMainKey)), alias, refValue);
	}

	@Override
	public SecretKey importMainKey(String mainKeyValue, String symmAlgName,
			String refValue, String pubkeyAlias) throws EMException {
		// Reverses exportMainKey: the alias must be in the cache filled by the last slot scan, and
		// the wrapped bytes are unwrapped inside that slot by ImportKeyWithISK.
		byte[] encryptKeyValue = Base64.decode(mainKeyValue.getBytes());

		String realalias = pubkeyAlias;

		KeyPair kp = getKeyPair(realalias.getBytes());
		PrivateKey prvk = kp.getPrivate();
		int index = 0;
		// Only a slot-backed key yields a slot index; any other key leaves it 0.
		if (prvk instanceof SPrivateKey) {
			index = ((SPrivateKey) prvk).getIndex();
		}

		return this.ImportKeyWithISK(index, encryptKeyValue);
	}

	@Override
	public byte[] symmetricEnc(SecretKey key, byte[] data, String symmAlgName)
			throws EMException {

		try {
			SymmAlgo algo = SymmAlgo.algoNameOf(symmAlgName);

			int blockSize = 0;
			// Block size by algorithm: 16 for SM1, AES and SM4, otherwise 8, so TRIPLEDES and
			// SSF33 use 8.
			switch (algo) {
			case DES:
				blockSize = 8;
				break;
			case SM1:
			case AES:
			case SM4:
				blockSize = 16;
				break;
			default:
				blockSize = 8;
				break;
			}

			int identifier = getIdentifier(algo);
			byte[] handle = null;
			if (key instanceof EMSecretKey) {
				handle = ((EMSecretKey) key).getKeyId();
			}
			// Init params may supply the IV; otherwise a copy of the default is used, since the
			// loop overwrites ivParam.
			byte[] ivParam = initParams.getCbcIV();
			if (ivParam == null) {
				ivParam = SJK1014Engine.iv.clone();
			}

			// The loop copies whole blocks, so the padded data must be a multiple of blockSize.
			data = engineMgr.doPadding(blockSize, data);

			// Ceiling division: 32 padded bytes with blockSize 16 give 2 rounds.
			int round = (data.length + blockSize - 1) / blockSize;
			byte[] ret = new byte[round * blockSize];
			for (int i = 0; i < round; i++) {
				int len = blockSize;
				byte[] blockData = new byte[len];
				System.arraycopy(data, i * blockSize, blockData, 0, len);
				// Each block is a separate card call with the current IV.
				byte[] enc = this.engineMgr.symmEnc(handle, identifier, ivParam,
						blockData);
				System.arraycopy(enc, 0, ret, i * blockSize, blockSize);
				// Copying the ciphertext into the IV chains the next block, which gives CBC over
				// single-block calls.
				System.arraycopy(enc, 0, ivParam, 0, Math.min(blockSize, ivParam.length));
			}

			return ret;
		} catch (Exception e) {
			throw new EMException(e);
		}
	}

	@Override
	public byte[] symmetricEnc(byte[] keyValue, byte[] data,
			String symmAlgName) throws EMException {
		// The raw key is imported into the card on every call, and the resulting handle is used
		// for this encryption.
		SecretKey secKey = importSymmetricKeyStoreInEm(keyValue, symmAlgName);
		return symmetricEnc(secKey, data, symmAlgName);
	}

	@Override
	public byte[] symmetricDec(SecretKey key, byte[] data, String symmAlgName)
			throws EMException {
		try {
			SymmAlgo algo = SymmAlgo.algoNameOf(symmAlgName);
			int blockSize = 0;
			switch (algo) {
			case DES:
				blockSize = 8;
				break;
			case SM1:
			case AES:
			case SM4:
				blockSize = 16;
				break;
			default:
				blockSize = 8;
				break;
			}
			int identifier = getIdentifier(algo);
			byte[] handle = null;
			if (key instanceof EMSecretKey) {
				handle = ((EMSecretKey) key).getKeyId();
			}
			byte[] ivParam = initParams.getCbcIV();
			if (ivParam == null) {
				ivParam = SJK1014Engine.iv.clone();
			}

			// The input must be whole blocks; a trailing partial block makes the copy below throw,
			// and the exception is wrapped in EMException.
			int round = (data.length + blockSize - 1) / blockSize;
			byte[] ret = new byte[round * blockSize];
			for (int i = 0; i < round; i++) {
				int len = blockSize;
				byte[] blockData = new byte[len];
				System.arraycopy(data, i * blockSize, blockData, 0, len);
				byte[] dec = this.engineMgr.symmDec(handle, identifier, ivParam,
						blockData);
				System.arraycopy(dec, 0, ret, i * blockSize, blockSize);
				// The next IV is the ciphertext block just decrypted, which mirrors the encryption
				// loop.
				System.arraycopy(blockData, 0, ivParam, 0, Math.min(blockSize, ivParam.length));
			}

			// Padding is removed only once every block has been decrypted.
			ret = engineMgr.deletePadding(ret);
			return ret;
		} catch (Exception e) {
			throw new EMException(e);
		}
	}

	@Override
	public byte[] symmetricDec(byte[] keyValue, byte[] data,
			String symmAlgName) throws EMException {
		SecretKey secKey = importSymmetricKeyStoreInEm(keyValue, symmAlgName);
		return symmetricDec(secKey, data, symmAlgName);
	}

	@Override
	public byte[] genPKCS10Req(KeyPair keyPair, String subjectDN,
			String sigAlgName) throws EMException {
		return EngineHelper.genPKCS10Req(this, keyPair, subjectDN, sigAlgName);
	}

	@Override
	public boolean checkPair(PublicKey pubKey, PrivateKey prvKey) {
		boolean ret = false;
		try {
			// Signs a fixed probe and verifies it with pubKey; any EMException along the way
			// yields false.
			byte[] sig = this.sign(prvKey, "pairprobe".getBytes());
			ret = verify(pubKey, "pairprobe".getBytes(), sig);
		} catch (EMException e) {
		}

		return ret;
	}

	@Override
	public String getVersionDesc() {
		return this.engineMgr.getVersion();
	}

	@Override
	public SymmAlgo[] enumSymmAlgo() {
		return new SymmAlgo[] { SymmAlgo.SM1, SymmAlgo.SSF33, SymmAlgo.SM4,
				SymmAlgo.AES, SymmAlgo.TRIPLEDES, SymmAlgo.DES };
	}

	/**
	 * Maps the algorithm name to the card's cipher identifier; names not listed, such as SSF33,
	 * give 0.
	 */
	public int getIdentifier(SymmAlgo algo) {
		if (algo.name().equals("SM1")) {
			return 0x0101;
		} else if (algo.name().equals("SM4")) {
			return 0x2001;
		} else if (algo.name().equals("AES")) {
			return 0x0402;
		} else if (algo.name().equals("TRIPLEDES")) {
			return 0x0801;
		} else if (algo.name().equals("DES")) {
			return 0x4001;
		} else {
			return 0;
		}
	}

	/**
	 * Maps the digest name to the card's hash identifier, with 0 for names not listed.
	 */
	public int getIdentifier(HashAlgo algo) {
		if (algo.algoName().equals("SHA-1")) {
			return 0x00000002;
		} else if (algo.algoName().equals("SHA-256")) {
			return 0x00000004;
		} else if (algo.algoName().equals("SHA-512")) {
			return 0x00000008;
		} else if (algo.algoName().equals("SHA-384")) {
			return 0x00000010;
		} else if (algo.algoName().equals("SHA-224")) {
			return 0x00000020;
		} else if (algo.algoName().equals("MD5")) {
			return 0x00000080;
		} else if (algo.algoName().equals("SM3")) {
			return 0x00000001;
		} else {
			return 0;
		}
	}

	@Override
	public EMSecretKey GenerateKeyWithKEK(SymmAlgo algo, int keyIndex,
			int bytesLen) throws EMException {
		try {
			int identifier = getIdentifier(algo);
			// The card generates the key under the key-encryption key at keyIndex and returns only
			// a handle.
			byte[] handle = this.engineMgr.generateKeyWithKEK(identifier,
					keyIndex, bytesLen);
			return new EMSecretKey(handle);
		} catch (Exception e) {
			throw new EMException(e);
		}
	}

	@Override
	public EMSecretKey ImportKeyWithKEK(SymmAlgo algo, int keyIndex,
			byte[] encryptedContent) throws EMException {
		try {
			int identifier = getIdentifier(algo);
			byte[] handle = this.engineMgr.importKeyWithKEK(identifier,
					keyIndex, encryptedContent);
			return new EMSecretKey(handle);
		} catch (Exception e) {
			throw new EMException(e);
		}
	}

	public void close() throws EMException {
		try {
			// The session is closed before the device.
			this.engineMgr.closeSession();
			this.engineMgr.closeDevice();
		} catch (Exception e) {
			throw new EMException(e);
		}
	}

}
