/*
 * Makes connections through GenericDbConnectionFactory and wraps each in SybaseConnection, whose
 * isClosed enforces the CONN_TIMEOUT age limit of 1,800,000 ms.
 */
package com.zentafen.common2.pool.db;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

public class SybaseDbConnectionFactory extends GenericDbConnectionFactory {

	static final long CONN_TIMEOUT		= 1800000;	// 30 minutes.
	
	public SybaseDbConnectionFactory(String connectUri, String uname,
			String passwd) {
		super(connectUri, uname, passwd);
	}

	public SybaseDbConnectionFactory(String connectUri, Properties props) {
		super(connectUri, props);
	}

	/**
	 * The result is double-wrapped: SybaseConnection around ProxyGenDbConnection around the
	 * driver's connection.
	 */
	public Connection createConnection() throws SQLException {
		return new SybaseConnection(super.createConnection());
	}
}
