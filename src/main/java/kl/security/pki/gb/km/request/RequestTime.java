/*
 * A GeneralizedTime type used as the requestTime field of CARequest's inner request.
 */
package kl.security.pki.gb.km.request;

import kl.security.asn1.GeneralizedTime;

public class RequestTime extends GeneralizedTime {

	public RequestTime() {
	}

	public RequestTime(String identifier) {
		this();
		setIdentifier(identifier);
	}
}
