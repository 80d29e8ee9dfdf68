/*
 * Exception for this bridge package that passes a numeric error code, with an optional message and
 * cause, straight to the KoalSecurityException constructors.
 */
package com.zentafen.common.bridge.kmc;

import kl.security.KoalSecurityException;

public class KMCException extends KoalSecurityException {

	private static final long serialVersionUID = 1L;

	public KMCException(int errcode) {
		super(errcode);
	}
	
	public KMCException(String msg, int errcode){
		super(msg, errcode);
	}
	
	public KMCException(String msg, Throwable e, int errcode){
		super(msg, e, errcode);
	}
}
