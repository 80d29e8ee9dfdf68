package com.zentafen.common2.db;

import java.util.HashMap;
import java.util.Map;

/**
 * JDBC settings of one pooled database: driver class, URL, user, password, charset, database type
 * and extra connection properties.
 */
public class DbJdbcParams {
	private DBTypes dbType;
	private String dbDriver;
	private String dbUrl;
	private String dbUser;
	private String dbPass;
	private String dbCharset;
	private Map<String, String> dbConnProps = new HashMap<String, String>();

	public DBTypes getDbType() {
		return dbType;
	}

	public void setDbType(DBTypes dbType) {
		this.dbType = dbType;
	}

	public String getDbDriver() {
		return dbDriver;
	}

	public void setDbDriver(String dbDriver) {
		this.dbDriver = dbDriver;
	}

	public String getDbUrl() {
		return dbUrl;
	}

	public void setDbUrl(String dbUrl) {
		this.dbUrl = dbUrl;
	}

	public String getDbUser() {
		return dbUser;
	}

	public void setDbUser(String dbUser) {
		this.dbUser = dbUser;
	}

	public String getDbPass() {
		return dbPass;
	}

	public void setDbPass(String dbPass) {
		this.dbPass = dbPass;
	}

	public String getDbCharset() {
		return dbCharset;
	}

	public void setDbCharset(String dbCharset) {
		this.dbCharset = dbCharset;
	}

	/**
	 * The live map; put extra driver properties into it.
	 */
	public Map<String, String> getDbConnProps() {
		return dbConnProps;
	}
}
