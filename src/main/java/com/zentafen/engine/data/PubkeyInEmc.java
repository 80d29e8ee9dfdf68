/*
 * Holds one key entry read by SimpleEngine.getALLPubKeyStoreInEmc, which fills the private handle,
 * public handle and public key strings.
 */
package com.zentafen.engine.data;

public class PubkeyInEmc{
	private String prvHandle ;  
	private String pubHandle ;  
	private String pubKey ;  
	
	public String getPrvHandle() {
		return prvHandle;
	}
	public void setPrvHandle(String prvHandle) {
		this.prvHandle = prvHandle;
	}
	public boolean isInUse() {
		return inUse;
	}
	public void setInUse(boolean inUse) {
		this.inUse = inUse;
	}
	public String getPubKey() {
		return pubKey;
	}
	public void setPubKey(String pubKey) {
		this.pubKey = pubKey;
	}
	/**
	 * Defaults to false, and the parser in SimpleEngine never sets it.
	 */
	boolean inUse = false;
	public String getPubHandle() {
		return pubHandle;
	}
	public void setPubHandle(String pubHandle) {
		this.pubHandle = pubHandle;
	}
}
