package com.zentafen.common2.pool.db;

import java.sql.Connection;

/**
 * Stamps the creation time so that age is measured from the moment the raw connection was wrapped.
 */
public class ProxyGenDbConnection extends ProxyDbConnection {
	
	protected long createTime = 0;

	public ProxyGenDbConnection(Connection conn) {
		super(conn);
		this.createTime = System.currentTimeMillis();
	}
	
	/**
	 *  Get the connection's alive time.
	 *  
	 *  @return	The connection's alive time, in milliseconds.
	 */
	public long getAliveTime() {
		return System.currentTimeMillis() - this.createTime;
	}
}
