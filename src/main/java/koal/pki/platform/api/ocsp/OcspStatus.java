/*
 * Outcome of an OCSP query, each carrying an integer code (1, -1, 0) and a Chinese label;
 * SimpleOCSPApiClient returns the code.
 */
package koal.pki.platform.api.ocsp;

public enum OcspStatus {
	GOOD(1, "正常"), 
	REVOKED(-1, "已撤销"), 
	UNKOWN(0, "未知(该序列号不在已签发的证书之列)");

	private String name;
	private int status;

	OcspStatus(int status, String name) {
		this.status = status;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public int getStatus() {
		return this.status;
	}
}
