/*
 * Extends DBCP's PoolableConnectionFactory, which the pool calls to make, activate, validate,
 * passivate and destroy pooled connections. The setters and lifecycle methods here forward to the
 * superclass, and the lifecycle methods first print their own names when DEBUG_MODE is on.
 * DbcpManager builds the pool first, then this factory, and attach joins the two.
 */
package com.zentafen.common2.pool.db;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;

import org.apache.commons.dbcp.ConnectionFactory;
import org.apache.commons.dbcp.PoolableConnectionFactory;
import org.apache.commons.pool.ObjectPool;
import org.apache.commons.pool.impl.GenericObjectPool;

class PoolableConnectionFactoryEx<T> extends PoolableConnectionFactory {
	
	public PoolableConnectionFactoryEx(ConnectionFactory connFactory, String validationQuery,
			boolean defaultReadOnly, boolean defaultAutoCommit) {
		// The new GenericObjectPool only satisfies the superclass constructor until attach
		// supplies the real pool. The null argument means no prepared-statement pool factory.
		super(connFactory, new GenericObjectPool(), null,
				validationQuery, defaultReadOnly, defaultAutoCommit);
	}
	

	public void setConnectionFactory(ConnectionFactory connFactory) {
		super.setConnectionFactory(connFactory);
	}
	
	public void setValidationQuery(String validationQuery) {
		super.setValidationQuery(validationQuery);
	}
	public void setValidationQueryTimeout(int timeout) {
		super.setValidationQueryTimeout(timeout);
	}
	public synchronized void setConnectionInitSql(Collection connectionInitSqls) {
		super.setConnectionInitSql(connectionInitSqls);
	}
	public synchronized void setPool(ObjectPool pool) {
		super.setPool(pool);
	}
	public synchronized ObjectPool getPool() {
		return super.getPool();
	}
	// The pool is created before this factory, so the factory is
	// attached to the pool afterwards:
	public void attach(ObjectPool pool) {
		// setPool runs first because each connection that makeObject builds records the factory's
		// current pool as the one its close returns to.
		setPool(pool);
		pool.setFactory(this);
	}

	public void setDefaultReadOnly(boolean defaultReadOnly) {
		super.setDefaultReadOnly(defaultReadOnly);
	}
	public void setDefaultAutoCommit(boolean defaultAutoCommit) {
		super.setDefaultAutoCommit(defaultAutoCommit);
	}
	public void setDefaultTransactionIsolation(int defaultTransactionIsolation) {
		super.setDefaultTransactionIsolation(defaultTransactionIsolation);
	}
	public void setDefaultCatalog(String defaultCatalog) {
		super.setDefaultCatalog(defaultCatalog);
	}

	
	/**
	 * Shared by all instances; when true, trace prints each lifecycle call's name to standard
	 * output.
	 */
	static public boolean DEBUG_MODE = false;

	protected void trace(String funcName) {
		if (DEBUG_MODE) {
			System.out.println(funcName);
		}
	}
	
	/**
	 * Each call yields a new connection from the ConnectionFactory given to the constructor,
	 * wrapped for the pool. DbcpManager supplies a generic or a Sybase factory here.
	 */
	public Object makeObject() throws Exception {
		trace("makeObject");
		
		return super.makeObject();
	}

	protected void initializeConnection(Connection conn) throws SQLException {
		super.initializeConnection(conn);
	}

	public void destroyObject(Object obj) throws Exception {
		trace("destroyObject");
		super.destroyObject(obj);
	}

	public boolean validateObject(Object obj) {
		trace("validateObject");
		return super.validateObject(obj);
	}

	public void validateConnection(Connection conn) throws SQLException {
		trace("validateConnection");
		super.validateConnection(conn);
	}

	public void passivateObject(Object obj) throws Exception {
		trace("passivateObject");
		super.passivateObject(obj);
	}

	public void activateObject(Object obj) throws Exception {
		trace("activateObject");
		super.activateObject(obj);
	}
}
