/*
 * Names the two key roles, key exchange and signature, and maps each to the int that getId
 * returns, 0 or 1.
 */
package koal.common.emengine.jni.sjk1219;

/**
 * 密钥类型标识
 */
public enum KeyIdType {
	/** 
	 * 密钥交换密钥，用于非对称算法中公钥或私钥部分的保存和读取,用于BP_GenKP、BP_GetPK、BP_GenKPEx调用。
	 */
	KEY_ID_KEYEXCHANGE(0),
	/** 
	 * 签名密钥，用于签名算法中公钥或私钥部分的保存和读取。
	 */
	KEY_ID_SIGNATURE(1);
	private int id;

	private KeyIdType(int id) {

		this.id = id;
	}

	public int getId() {

		return id;
	}

}
