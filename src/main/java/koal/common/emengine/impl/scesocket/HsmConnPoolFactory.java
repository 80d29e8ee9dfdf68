/*
 * Keeps one shared pool of socket connections made by HsmSockConnFactory, built on commons-pool
 * with fixed settings. It allows up to 10 active and 10 idle connections, blocks borrowers with no
 * time limit when all are in use, and validates each connection on borrow and return. initialize
 * builds the pool, getConnPool hands it out, and destroy closes it.
 */
package koal.common.emengine.impl.scesocket;

import koal.common.emengine.InitParams;

import org.apache.commons.pool.ObjectPool;
import org.apache.commons.pool.impl.GenericObjectPool;
import org.apache.commons.pool.impl.GenericObjectPoolFactory;

/**
 * 加密机连接池工厂
 * 
 */
public class HsmConnPoolFactory {
	private int _maxIdle = 10;
	private int _maxActive = 10;
	private long _maxWait = -1L;
	private byte _whenExhaustedAction = GenericObjectPool.WHEN_EXHAUSTED_BLOCK;
	private boolean _testOnBorrow = true;
	private boolean _testOnReturn = true;
	private boolean _testWhileIdle = false;
	/**
	 * A non-positive interval means no idle evictor runs, so the two eviction settings below have
	 * no effect while this stays -1.
	 */
	private long _timeBetweenEvictionRunsMillis = -1L;
	private int _numTestsPerEvictionRun = 3;
	private long _minEvictableIdleTimeMillis = 1800000L;
	private ObjectPool connPool = null;
	private boolean bInitialized = false;
	private static final HsmConnPoolFactory hInst = new HsmConnPoolFactory();

	public static HsmConnPoolFactory getInstance() {
		return hInst;
	}

	/**
	 * Synchronized so two callers cannot build pools at the same time; bForce true builds a new
	 * pool even when one already exists.
	 */
	public synchronized void initialize(InitParams params, boolean bForce) {
		// 已初始化且未强制时直接返回
		if (bInitialized && !bForce) {
			return;
		}
		// 创建连接池
		HsmSockConnFactory hscf = new HsmSockConnFactory();
		hscf.setConfigProps(params);
		GenericObjectPoolFactory gopf = new GenericObjectPoolFactory(hscf,
				_maxActive, _whenExhaustedAction, _maxWait, _maxIdle,
				_testOnBorrow, _testOnReturn, _timeBetweenEvictionRunsMillis,
				_numTestsPerEvictionRun, _minEvictableIdleTimeMillis,
				_testWhileIdle);
		// The new pool is installed before the old one is closed, and any error from that close is
		// ignored.
		ObjectPool oldPool = connPool;
		connPool = gopf.createPool();
		bInitialized = true;
		// 关闭被替换的旧连接池
		if (oldPool != null) {
			try {
				oldPool.close();
			} catch (Exception e) {
			}
		}
	}

	public ObjectPool getConnPool() {
		return connPool;
	}

	/**
	 * After this, getConnPool returns null until initialize is called again.
	 */
	public void destroy() {
		bInitialized = false;
		try {
			// 关闭连接池
			if (connPool != null) {
				connPool.close();
				connPool.clear();
				connPool = null;
			}
		} catch (Exception e) {
		}
	}

	private HsmConnPoolFactory() {
	}
}
