/*
 * Follows the same pattern as the 2048-bit variant but is fixed at 4096 bits. It overrides the key
 * size, the two store file names, the engine type FILE4096 and the single key type RSA_4096, and
 * one instance, created when the class loads, is shared through getInstance.
 */
package koal.common.emengine.impl;

import koal.common.emengine.Engine;
import koal.common.emengine.EngineType;
import koal.common.emengine.KeyType;

/**
 * 文件密钥库引擎（RSA-4096）：与 FileEngine 相同的存储格式，密钥库文件为
 * FileEngine4096Store.jks / FileEngine4096Store.pub。生成 4096 位密钥较慢，
 * 可用 InitParams 的密钥索引范围减少首次生成的密钥对数。
 */
public class FileEngine4096 extends FileEngine {

	public static final String KOAL_JKS_STORE_FILE = "FileEngine4096Store.jks";
	public static final String KOAL_PUBLICKEY_STORE_FILE = "FileEngine4096Store.pub";

	private static final FileEngine4096 engine = new FileEngine4096();

	protected FileEngine4096() {
	}

	public static Engine getInstance() {
		return engine;
	}

	@Override
	protected int getKeySize() {
		// A 4096-bit modulus gives 512-byte RSA signatures and ciphertexts.
		return 4096;
	}

	@Override
	protected String getJksStoreFile() {
		return KOAL_JKS_STORE_FILE;
	}

	@Override
	protected String getPubKeyStoreFile() {
		return KOAL_PUBLICKEY_STORE_FILE;
	}

	@Override
	public EngineType getType() {
		return EngineType.FILE4096;
	}

	@Override
	public KeyType[] enumKeyType() {
		return new KeyType[] { KeyType.RSA_4096 };
	}
}
