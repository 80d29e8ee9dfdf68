/*
 * Holds the connection settings given to SimpleEngine.initEMC. Each field starts with a default
 * value and keeps it until its setter is called.
 */
package com.zentafen.engine.data;

public class InitParams {
	String EMCType = "SJL15";
	/**
	 * Port and slot are kept as strings, so a setter accepts any text and nothing here checks that
	 * it is a valid number.
	 */
	String EMCIp = "192.168.101.5";
	String EMCPort = "6666";
	String EMCUser = "operator";
	String EMCPasswd = "PASSWORD_PLACEHOLDER";
	String EMCSlot = "0";
	/**
	 * testID has no getter or setter here, so it keeps 100 unless it is read or set from within
	 * this package.
	 */
	int testID = 100;
	public void setEMCIp(String emcIp) {
		EMCIp = emcIp;
	}
	public void setEMCPasswd(String emcPasswd) {
		EMCPasswd = emcPasswd;
	}
	public void setEMCPort(String emcPort) {
		EMCPort = emcPort;
	}
	public void setEMCSlot(String emcSlot) {
		EMCSlot = emcSlot;
	}
	public void setEMCType(String emcType) {
		EMCType = emcType;
	}
	public void setEMCUser(String emcUser) {
		EMCUser = emcUser;
	}
	public String getEMCIp() {
		return EMCIp;
	}
	public String getEMCPasswd() {
		return EMCPasswd;
	}
	public String getEMCPort() {
		return EMCPort;
	}
	public String getEMCSlot() {
		return EMCSlot;
	}
	public String getEMCType() {
		return EMCType;
	}
	public String getEMCUser() {
		return EMCUser;
	}
	
	
}
