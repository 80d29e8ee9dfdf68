/*
 * Keeps one connection pool per pool name in a static registry and offers borrow, return and
 * invalidate on it. getInstance builds the pool on first use of a name; later calls with that name
 * return the existing instance and ignore the config and checker passed in. close removes a named
 * pool from the registry and shuts it down.
 */
package koal.common.emengine.pool;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.pool.ObjectPool;
import org.apache.commons.pool.impl.GenericObjectPool;
import org.apache.commons.pool.impl.GenericObjectPoolFactory;

/**
 * TcpConnectionPool 建立TCP链接池
 */
public class TcpConnectionPoolFactory {
	private static Map<String, TcpConnectionPoolFactory> hcpfs = Collections.synchronizedMap(new HashMap<String, TcpConnectionPoolFactory>());
	protected long _maxWait;
	protected byte _whenExhaustedAction = GenericObjectPool.WHEN_EXHAUSTED_BLOCK;
	protected boolean _testOnBorrow;
	protected boolean _testOnReturn;
	// 间隔收回
	protected boolean _testWhileIdle;
	protected long _timeBetweenEvictionRunsMillis;
	protected int _numTestsPerEvictionRun;
	protected long _minEvictableIdleTimeMillis;
	private ObjectPool<TcpConnection> connectionPool;
	private static final Object syncObj = new Object();

	public static TcpConnectionPoolFactory getInstance(TcpConfig hce,
			IIntergrityChecker checker) {
		TcpConnectionPoolFactory hcpf = hcpfs.get(hce.getPoolName());
		if (hcpf == null) {
			// Rechecks under the lock so two threads racing on a new name build only one pool.
			synchronized (syncObj) {
				hcpf = hcpfs.get(hce.getPoolName());
				if (hcpf == null) {
					hcpf = new TcpConnectionPoolFactory();
					hcpf.createPool(hce, checker);
					hcpfs.put(hce.getPoolName(), hcpf);
				}
			}
		}
		return hcpf;
	}

	public static TcpConnectionPoolFactory getInitedInstance(String poolName) {
		return hcpfs.get(poolName);
	}

	/**
	 * 释放链接池
	 */
	public void close(String poolName) {
		// Acts on the registry entry for poolName, which may differ from this instance; errors
		// while closing are swallowed.
		try {
			TcpConnectionPoolFactory hcpf = hcpfs.get(poolName);
			if (hcpf != null) {
				hcpfs.remove(poolName);
				hcpf.destoryPool();
				hcpf = null;
			}
		} catch (Exception e) {
			// 不抛错
		}
	}

	private TcpConnectionPoolFactory() {
		// Defaults: wait up to 60 s when all connections are busy, validate on borrow and return,
		// and every 10 minutes test up to 8 idle connections, evicting those idle for 10 minutes.
		this._maxWait = 60000L;
		this._testOnBorrow = true;
		this._testOnReturn = true;
		this._timeBetweenEvictionRunsMillis = 600000L;
		this._minEvictableIdleTimeMillis = 600000L;
		this._testWhileIdle = true;
		this._numTestsPerEvictionRun = 8;
	}

	public TcpConnection borrowTcpConnection(String poolName) throws Exception {
		return this.connectionPool.borrowObject();
	}

	public void returnTcpConnection(TcpConnection conn) {
		try {
			this.connectionPool.returnObject(conn);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void invalidateTcpConnection(TcpConnection conn) {
		try {
			this.connectionPool.invalidateObject(conn);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 建立连接池
	 * 
	 * @param hce
	 *            TCP链接配置
	 * @param checker
	 *            接收数据校验器
	 */
	private void createPool(TcpConfig hce, IIntergrityChecker checker) {
		TcpConnectionFactory hcf = new TcpConnectionFactory(hce, checker);
		// Passes the configured maximum as both the active and idle limits and the configured
		// minimum as the idle floor; borrowing blocks when the pool is exhausted.
		GenericObjectPoolFactory<TcpConnection> opf = new GenericObjectPoolFactory<TcpConnection>(
				hcf, hce.getMaxConnections(), this._whenExhaustedAction,
				this._maxWait, hce.getMaxConnections(), hce.getMiniConnections(),this._testOnBorrow,
				this._testOnReturn, this._timeBetweenEvictionRunsMillis,
				this._numTestsPerEvictionRun,
				this._minEvictableIdleTimeMillis, this._testWhileIdle);

		this.connectionPool = opf.createPool();
	}

	/**
	 * 销毁连接池
	 * 
	 * @throws Exception
	 */
	public void destoryPool() throws Exception {
		if (this.connectionPool != null) {
			this.connectionPool.close();
			this.connectionPool = null;
		}
	}
}
