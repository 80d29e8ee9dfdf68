package com.zentafen.common.pool.ldap.config;

public class LdapConfigEntity {
	private String server;
	private int port;
	private String basedn;
	private String userdn;
	private String pwd;
	private String name;
	private int maxConnections;
	private String policy=null;
	private int timeoutMills=5000;
	
	/**
	 * @return Returns the basedn.
	 */
	public String getBasedn() {
		return basedn;
	}
	/**
	 * @return Returns the maxConnections.
	 */
	public int getMaxConnections() {
		return maxConnections;
	}
	/**
	 * @return Returns the name.
	 */
	public String getName() {
		return name;
	}
	/**
	 * @return Returns the port.
	 */
	public int getPort() {
		return port;
	}
	/**
	 * @return Returns the pwd.
	 */
	public String getPwd() {
		return pwd;
	}
	/**
	 * @return Returns the server.
	 */
	public String getServer() {
		return server;
	}
	/**
	 * @return Returns the userdn.
	 */
	public String getUserdn() {
		return userdn;
	}
	public void setBasedn(String value) {
		this.basedn = value;
	}
	public void setMaxConnections(int value) {
		this.maxConnections = value;
	}
	public void setName(String value) {
		this.name = value;
	}
	public void setPort(int value) {
		this.port = value;
	}
	public void setPwd(String value) {
		this.pwd = value;
	}
	public void setServer(String value) {
		this.server = value;
	}
	public void setUserdn(String value) {
		this.userdn = value;
	}
	/**
	 * @return Returns the policy.
	 */
	public String getPolicy() {
		return policy;
	}
	public void setPolicy(String value) {
		this.policy = value;
	}
	/**
	 * @return Returns the timeoutMills.
	 */
	public int getTimeoutMills() {
		return timeoutMills;
	}
	/**
	 * @param timeoutMills The timeoutMills to set.
	 */
	public void setTimeoutMills(int timeoutMills) {
		this.timeoutMills = timeoutMills;
	}
}
