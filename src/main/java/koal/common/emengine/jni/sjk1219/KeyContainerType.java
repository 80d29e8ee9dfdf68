package koal.common.emengine.jni.sjk1219;

/**
 * 密钥容器类型: the card's key containers by algorithm. The engines name the RSA container of key
 * index i "0"+i and the SM2 one i+10, for the indexes 0 to 9 they read.
 */
public enum KeyContainerType {
	/**
	 * RSA1024密钥对容器 "00" ... "09"
	 */
	RSA1024("00", "01", "02", "03", "04", "05", "06", "07", "08", "09"),
	/**
	 * SM2密钥对容器 "10" ... "19"
	 */
	SM2("10", "11", "12", "13", "14", "15", "16", "17", "18", "19");

	private String[] containerNames;

	private KeyContainerType(String... containerNames) {

		this.containerNames = containerNames;
	}

	public String[] getContainerNames() {

		return containerNames.clone();
	}

}
