/*
 * Wraps a connection borrowed from the pool. It timestamps the borrow and each close, and keeps an
 * Exception whose stack trace captures the borrowing call.
 */
package com.zentafen.common2.pool.db;

import java.sql.Connection;
import java.sql.SQLException;

public class ProxyUsedDbConnection extends ProxyDbConnection {
	
	protected long borrowTime = 0;
	protected long returnTime = System.currentTimeMillis();
	protected Exception stackTrace = null;

	public ProxyUsedDbConnection(Connection conn) {
		super(conn);
		this.borrowTime = System.currentTimeMillis();
		this.stackTrace = new Exception();
	}
	
	public long getRunningTime() {
		return System.currentTimeMillis() - borrowTime;
	}
	
	public long getIdleTime() {
		return System.currentTimeMillis() - returnTime;
	}
	
	/**
	 * returnTime moves only if the wrapped close does not throw.
	 */
	public void close() throws SQLException {
		super.close();
		returnTime = System.currentTimeMillis();
	}
}
