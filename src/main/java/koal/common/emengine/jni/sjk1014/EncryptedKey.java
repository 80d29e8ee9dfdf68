/*
 * Serializable pair of a reported key length and exported key bytes, stored in backup files.
 */
package koal.common.emengine.jni.sjk1014;

import java.io.Serializable;

class EncryptedKey implements Serializable {
	
	private static final long serialVersionUID = 8256778819335939311L;
	int keyLen;
	byte[] key = null;
	public EncryptedKey(int keyLen, byte[] key) {
		this.key = key;
		this.keyLen = keyLen;
	}
	
}
