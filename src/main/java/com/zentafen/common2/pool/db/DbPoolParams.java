/*
 * Holds pool settings that DbcpManager.initDbcpPool applies, plus the current active and idle
 * counts that getPoolParams copies back from a live pool. maxConnWaitMills has no initializer, so
 * it stays 0 unless set.
 */
package com.zentafen.common2.pool.db;

public class DbPoolParams {
	public int		maxActiveNum = 32;
	public int		maxIdleNum = 8;
	public int		minIdleNum = 8;
	public int		initNum = 8;
	
	public int			usedNum;
	public int			activeNum;
	public int			idleNum;
	public long			maxConnWaitMills;
	public long			maxIdleDurationMills = 3600000L;
	public long			checkIntervalMills = 300000L;
	
	public String		validationQuery = null;
	public boolean		testOnBorrow = false;
	public boolean		testOnReturn = false;
	public boolean		testWhileIdle = false;
	public boolean		readOnly = false;
	public boolean		autoCommit = true;
	
	/**
	 * A fresh object prints [MaxActive: 32; MaxIdle: 8; MinIdle: 8; NowActive: 0; NowIdle: 0; ].
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();

		sb.append("[");		
		
		sb.append("MaxActive: " + maxActiveNum + "; ");
		sb.append("MaxIdle: " + maxIdleNum + "; ");
		sb.append("MinIdle: " + minIdleNum + "; ");
		sb.append("NowActive: " + activeNum + "; ");
		sb.append("NowIdle: " + idleNum + "; ");
		
		sb.append("]");
		return sb.toString();
	}
}
