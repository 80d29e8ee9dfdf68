/*
 * Holds descriptive fields for a crypto device, exposed through plain getters and setters that do
 * no checking.
 */
package koal.common.emengine.gb;

/**
 * Fields have package access, so other classes in this package can read or write them without the
 * accessors; strings stay null and ints stay 0 until set.
 */
public class DeviceInfo {

	/**
	 * 设置生产厂商商信息
	 */
	String IssuerName;
	/**
	 * 设置设备名称信息
	 */
	String DeviceName;
	/**
	 * 设置设备序列号信息
	 */
	String DeviceSerial;
	/**
	 * 设置设备硬件版本信息
	 */
	String DeviceVersion;
	/**
	 * 设置设备固件版本信息
	 */
	String StandardVersion;

	/**
	 * 设置设备支持的非对称算法能力
	 */
	int AsymAlgAbility;
	/**
	 * 设置设备支持的对称算法能力
	 */
	int SymAlgAbility;
	/**
	 * 设置设备支持的HASH算法能力
	 */
	int HashAlgAbility;
	/**
	 * 设置单个命令传输的最大数据量
	 */
	int BufferSize;

	/**
	 * Each getter returns the stored value as is, which is null when the matching setter was never
	 * called.
	 */
	public String getIssuerName() {
		return IssuerName;
	}

	public void setIssuerName(String issuerName) {
		IssuerName = issuerName;
	}

	public String getDeviceName() {
		return DeviceName;
	}

	public void setDeviceName(String deviceName) {
		DeviceName = deviceName;
	}

	public String getDeviceSerial() {
		return DeviceSerial;
	}

	public void setDeviceSerial(String deviceSerial) {
		DeviceSerial = deviceSerial;
	}

	public String getDeviceVersion() {
		return DeviceVersion;
	}

	public void setDeviceVersion(String deviceVersion) {
		DeviceVersion = deviceVersion;
	}

	public String getStandardVersion() {
		return StandardVersion;
	}

	public void setStandardVersion(String standardVersion) {
		StandardVersion = standardVersion;
	}

	/**
	 * The three ability values are kept as raw ints; this class neither decodes nor checks them.
	 */
	public int getAsymAlgAbility() {
		return AsymAlgAbility;
	}

	public void setAsymAlgAbility(int asymAlgAbility) {
		AsymAlgAbility = asymAlgAbility;
	}

	public int getSymAlgAbility() {
		return SymAlgAbility;
	}

	public void setSymAlgAbility(int symAlgAbility) {
		SymAlgAbility = symAlgAbility;
	}

	public int getHashAlgAbility() {
		return HashAlgAbility;
	}

	public void setHashAlgAbility(int hashAlgAbility) {
		HashAlgAbility = hashAlgAbility;
	}

	public int getBufferSize() {
		return BufferSize;
	}

	/**
	 * No range check is done here, so zero or negative sizes are stored unchanged.
	 */
	public void setBufferSize(int bufferSize) {
		BufferSize = bufferSize;
	}

}
