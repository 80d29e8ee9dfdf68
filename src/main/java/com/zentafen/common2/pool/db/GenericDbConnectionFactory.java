/*
 * Extends DBCP's DriverManager connection factory so that each new physical connection comes back
 * wrapped in ProxyGenDbConnection, which records its creation time.
 */
package com.zentafen.common2.pool.db;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import org.apache.commons.dbcp.DriverManagerConnectionFactory;

public class GenericDbConnectionFactory extends DriverManagerConnectionFactory {

	public GenericDbConnectionFactory(String connectUri, String uname,
			String passwd) {
		super(connectUri, uname, passwd);
	}

	public GenericDbConnectionFactory(String connectUri, Properties props) {
		super(connectUri, props);
	}

	/**
	 * SybaseDbConnectionFactory wraps this result once more, in SybaseConnection.
	 */
	public Connection createConnection() throws SQLException {
		return new ProxyGenDbConnection(super.createConnection());
	}
}
