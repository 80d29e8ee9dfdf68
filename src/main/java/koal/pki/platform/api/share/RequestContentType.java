/*
 * Maps each supported request kind to the Content-Type header value sent with it;
 * HttpResponseHandler reads it through getRealContentType.
 */
package koal.pki.platform.api.share;

public enum RequestContentType {
	TSA("application/timestamp-query"),
	OCSP("application/ocsp-request"),
	KOALCERTSTATUSQUERY("application/koal-cert-status-query-request");
	
	private final String realContentType;

	RequestContentType(String realDescription) {
		this.realContentType = realDescription;
	}
	
	public String getRealContentType(){
		return realContentType;
	}
}
