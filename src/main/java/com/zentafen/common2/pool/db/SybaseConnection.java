/*
 * Wraps each connection from SybaseDbConnectionFactory and logs its creation to standard output.
 * Its isClosed reports the connection closed once it has lived CONN_TIMEOUT, closing it then.
 */
package com.zentafen.common2.pool.db;

import com.zentafen.common.util.ExceptionHelper;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;

class SybaseConnection extends ProxyGenDbConnection {
	
	public SybaseConnection(Connection conn) {
		super(conn);
		
		System.out.println(new Timestamp(this.createTime).toString() +
			" ==> create a new sybase connection: " + conn.toString() +
			"\r\n" + ExceptionHelper.extractInvokeFlow(10)
		);
	}
	
	public boolean isClosed() throws SQLException {

		// Age is checked only when isClosed is called; errors from close are ignored and the real
		// state is returned.
		if (getAliveTime() >= SybaseDbConnectionFactory.CONN_TIMEOUT) {
			try {
				proxyObj.close();
			} catch (Exception e) {}
			
			System.out.println(new Timestamp(System.currentTimeMillis()).toString() +
					" ==> " + proxyObj.toString() + " is closed forcelly."
				);
		}
		
		return proxyObj.isClosed();
	}
}
