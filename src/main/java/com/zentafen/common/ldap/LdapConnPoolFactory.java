package com.zentafen.common.ldap;

import netscape.ldap.LDAPConnection;

import org.apache.commons.pool.ObjectPool;
import org.apache.commons.pool.impl.GenericObjectPoolFactory;

/**
 * Wraps one GenericObjectPool of LDAP connections. Its settings are fixed in the constructor.
 */
public class LdapConnPoolFactory {
	/**
     * The cap on the number of idle instances in the pool.
     */
    private int _maxIdle;

    /**
     * The cap on the number of active instances in the pool.
     */
    private int _maxActive;

    /**
     * The maximum number of milliseconds that borrowObject() will block
     * when the pool is exhausted (if WHEN_EXHAUSTED_BLOCK has been set)
     */
    private long _maxWait;

    /**
     * Controls the behavior when the pool is exhausted, which occurs when
     * borrowObject() is invoked when the pool is already at the maximum size
     * and can't grow. <code>WHEN_EXHAUSTED_FAIL</code> means that an exception
     * will immediately be thrown, <code>WHEN_EXHAUSTED_BLOCK</code> means
     * that the pool will block waiting for an object to be returned, and will
     * throw an exception if none becomes available after
     * <code>maxWait</code> milliseconds or less, and
     * <code>WHEN_EXHAUSTED_GROW</code> means that a new object will
     * be created and trigger an exception only if the underlying
     * factory throws one.
     */
    private byte _whenExhaustedAction;
    /**
     * Indicates whether or not objects will be validated before being borrowed
     * from the pool.
     */
    private boolean _testOnBorrow;

    /**
     * Indicates whether or not objects will be validated before being returned
     * to the pool.
     */
    private boolean _testOnReturn;

    /**
     * Indicates whether or not idle objects will be validated by the
     * idle object evictor.
     */
    private boolean _testWhileIdle;

    /**
     * The number of milliseconds to sleep between runs of the
     * idle object evictor thread.
     * When non-positive, no idle object evictor thread will be
     * run.
     */
    private long _timeBetweenEvictionRunsMillis;

    /**
     * The number of idle objects to examine per run within the
     * idle object evictor thread
     */
    private int _numTestsPerEvictionRun;

    /**
     * The minimum time an object may sit idle in the pool before it is
     * eligible for eviction.
     */
    private long _minEvictableIdleTimeMillis;
    
    private ObjectPool connPool = null;
    private boolean bInitialized = false;
    
	public LdapConnPoolFactory() {
		// At most 32 connections are in use and at most 32 are kept idle.
		_maxIdle = 32;
		_maxActive = 32;
		_maxWait = -1;
		_whenExhaustedAction = (byte)1;
		_testOnBorrow = false;
		// Validation happens only when a connection is returned; borrowed connections are not
		// checked.
		_testOnReturn = true;
		_testWhileIdle = false;
		// A non-positive value means no evictor thread runs, so the two eviction settings below
		// have no effect.
		_timeBetweenEvictionRunsMillis = -1;
		_numTestsPerEvictionRun = 3;
		// 1000 * 60 * 30 = 1,800,000 ms, which is thirty minutes.
		_minEvictableIdleTimeMillis = 1000L * 60L * 30L;
	}
	
	/**
	 * Repeat calls are ignored until destroy clears the flag, so a later config has no effect
	 * before that.
	 */
	public void initialize(LdapConfig ldapConfig) {
		if (bInitialized) {
			return;
		}
		
		LdapConnFactory hscf = new LdapConnFactory(ldapConfig);
		GenericObjectPoolFactory gopf = new GenericObjectPoolFactory(hscf, _maxActive, _whenExhaustedAction,
	            _maxWait, _maxIdle, _testOnBorrow, _testOnReturn,
	            _timeBetweenEvictionRunsMillis, _numTestsPerEvictionRun,
	            _minEvictableIdleTimeMillis, _testWhileIdle);
		connPool = gopf.createPool();
		bInitialized = true;
	}
	
	public LDAPConnection getConnection() throws Exception {
		// The cast holds because the pool's only factory makes LDAPConnection objects.
		return (LDAPConnection)connPool.borrowObject();
	}
	
	/**
	 * Null is ignored, and any error from the pool on return is swallowed.
	 */
	public void releaseConnection(LDAPConnection conn) {
		try {
			if (conn != null)
				connPool.returnObject(conn);
		} catch (Exception e) {
		}
	}
	
	public ObjectPool getConnPool() {
		return connPool;
	}
	
	/**
	 * Clears the flag first so initialize can build a new pool; errors while closing are
	 * swallowed.
	 */
	public void destroy() {
		bInitialized = false;
		try {
			if (connPool != null) {
				connPool.close();
				connPool.clear();
				connPool = null;
			}
		} catch (Exception e) {			
		}
	}
}
