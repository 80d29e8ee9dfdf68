/*
 * Fixes the inherited file keystore at 2048-bit RSA. It overrides the key size, both store file
 * names and the reported engine and key types, and one instance, created when the class loads, is
 * shared through getInstance.
 */
package koal.common.emengine.impl;

import koal.common.emengine.Engine;
import koal.common.emengine.EngineType;
import koal.common.emengine.KeyType;

/**
 * 文件密钥库引擎（RSA-2048）：与 FileEngine 相同的存储格式，密钥库文件为
 * FileEngine2048Store.jks / FileEngine2048Store.pub，与 1024 位密钥库分开。
 */
public class FileEngine2048 extends FileEngine {

	/**
	 * getJksStoreFile returns this name and getPubKeyStoreFile returns the .pub name below.
	 */
	public static final String KOAL_JKS_STORE_FILE = "FileEngine2048Store.jks";
	public static final String KOAL_PUBLICKEY_STORE_FILE = "FileEngine2048Store.pub";

	private static final FileEngine2048 engine = new FileEngine2048();

	protected FileEngine2048() {
	}

	public static Engine getInstance() {
		return engine;
	}

	@Override
	protected int getKeySize() {
		return 2048;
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
		return EngineType.FILE2048;
	}

	@Override
	public KeyType[] enumKeyType() {
		return new KeyType[] { KeyType.RSA_2048 };
	}
}
