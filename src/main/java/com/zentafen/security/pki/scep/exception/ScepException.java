/*
 * Checked exception that carries a fail-info string alongside the usual message and cause. Each
 * constructor stores that string, and getFailInfo returns it unchanged, possibly null.
 */
package com.zentafen.security.pki.scep.exception;

public class ScepException  extends Exception{

	private static final long serialVersionUID = 1L;
	private String failInfo;

	public ScepException(String failInfo,String msg, Throwable e) {
		super(msg, e);
		this.failInfo=failInfo;
	}
	
	public ScepException(String failInfo,Throwable e) {
		super(e);
		this.failInfo=failInfo;
	}
	
	public ScepException(String failInfo,String msg) {
		super(msg);
		this.failInfo=failInfo;
	}
	
	public ScepException(String failInfo) {
		this.failInfo=failInfo;
	}
	
	public String getFailInfo(){
		return this.failInfo;
	}
	
 
}
