package com.zentafen.common.ldap;

/**
 * Where and how the publisher's connection pool reaches its LDAP server: host, port, bind DN and
 * password, and the connect and operation time limit in milliseconds.
 */
public class LdapConfig {
	private String host;
	private int port = 389;
	private String bindDN;
	private String bindPwd;
	private int timeoutMills = 5000;

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getBindDN() {
		return bindDN;
	}

	public void setBindDN(String bindDN) {
		this.bindDN = bindDN;
	}

	public String getBindPwd() {
		return bindPwd;
	}

	public void setBindPwd(String bindPwd) {
		this.bindPwd = bindPwd;
	}

	public int getTimeoutMills() {
		return timeoutMills;
	}

	public void setTimeoutMills(int timeoutMills) {
		this.timeoutMills = timeoutMills;
	}
}
