/*
 * Implements java.sql.Connection by forwarding each interface call unchanged to one wrapped
 * connection. On top of that it adds only equality and hashing based on the wrapped connection,
 * and a reallyClose that bypasses pooling. ProxyGenDbConnection and SybaseConnection build on it
 * to wrap physical connections made by the connection factories. ProxyUsedDbConnection wraps the
 * pooled object that DbcpManager.getConnection borrows. Statements, transactions and close
 * therefore behave exactly as on the wrapped connection.
 */
package com.zentafen.common2.pool.db;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

import org.apache.commons.dbcp.PoolableConnection;

public class ProxyDbConnection implements Connection {

	/**
	 * The wrapped connection. Every delegating method dereferences it, so a null given to the
	 * constructor makes those methods throw NullPointerException, while equals and hashCode treat
	 * null as no connection.
	 */
	protected Connection proxyObj = null;

	public ProxyDbConnection(Connection conn) {
		this.proxyObj = conn;
	}

	/**
	 * Statements come from the wrapped connection, so their getConnection returns that connection,
	 * not this proxy.
	 */
	@Override
	public Statement createStatement() throws SQLException {
		return proxyObj.createStatement();
	}

	@Override
	public PreparedStatement prepareStatement(String sql) throws SQLException {
		return proxyObj.prepareStatement(sql);
	}

	@Override
	public CallableStatement prepareCall(String sql) throws SQLException {
		return proxyObj.prepareCall(sql);
	}

	@Override
	public String nativeSQL(String sql) throws SQLException {
		return proxyObj.nativeSQL(sql);
	}

	@Override
	public void setAutoCommit(boolean autoCommit) throws SQLException {
		proxyObj.setAutoCommit(autoCommit);
	}

	@Override
	public boolean getAutoCommit() throws SQLException {
		return proxyObj.getAutoCommit();
	}

	@Override
	public void commit() throws SQLException {
		proxyObj.commit();
	}

	@Override
	public void rollback() throws SQLException {
		proxyObj.rollback();
	}

	/**
	 * When the wrapped object is a DBCP PoolableConnection, as inside ProxyUsedDbConnection, close
	 * hands it back to its pool instead of ending the physical connection. reallyClose is the path
	 * that ends it.
	 */
	@Override
	public void close() throws SQLException {
		proxyObj.close();
	}

	/**
	 * SybaseConnection overrides this to force-close connections past their age limit before
	 * answering.
	 */
	@Override
	public boolean isClosed() throws SQLException {
		return proxyObj.isClosed();
	}

	@Override
	public DatabaseMetaData getMetaData() throws SQLException {
		return proxyObj.getMetaData();
	}

	@Override
	public void setReadOnly(boolean readOnly) throws SQLException {
		proxyObj.setReadOnly(readOnly);
	}

	@Override
	public boolean isReadOnly() throws SQLException {
		return proxyObj.isReadOnly();
	}

	@Override
	public void setCatalog(String catalog) throws SQLException {
		proxyObj.setCatalog(catalog);
	}

	@Override
	public String getCatalog() throws SQLException {
		return proxyObj.getCatalog();
	}

	@Override
	public void setTransactionIsolation(int level) throws SQLException {
		proxyObj.setTransactionIsolation(level);
	}

	@Override
	public int getTransactionIsolation() throws SQLException {
		return proxyObj.getTransactionIsolation();
	}

	@Override
	public SQLWarning getWarnings() throws SQLException {
		return proxyObj.getWarnings();
	}

	@Override
	public void clearWarnings() throws SQLException {
		proxyObj.clearWarnings();
	}

	@Override
	public Statement createStatement(int resultSetType, int resultSetConcurrency)
			throws SQLException {
		return proxyObj.createStatement(resultSetType, resultSetConcurrency);
	}

	@Override
	public PreparedStatement prepareStatement(String sql, int resultSetType,
			int resultSetConcurrency) throws SQLException {
		return proxyObj.prepareStatement(sql, resultSetType,
				resultSetConcurrency);
	}

	@Override
	public CallableStatement prepareCall(String sql, int resultSetType,
			int resultSetConcurrency) throws SQLException {
		return proxyObj.prepareCall(sql, resultSetType, resultSetConcurrency);
	}

	@Override
	public Map getTypeMap() throws SQLException {
		return proxyObj.getTypeMap();
	}

	@Override
	public void setTypeMap(Map map) throws SQLException {
		proxyObj.setTypeMap(map);
	}

	@Override
	public void setHoldability(int holdability) throws SQLException {
		proxyObj.setHoldability(holdability);
	}

	@Override
	public int getHoldability() throws SQLException {
		return proxyObj.getHoldability();
	}

	@Override
	public Savepoint setSavepoint() throws SQLException {
		return proxyObj.setSavepoint();
	}

	@Override
	public Savepoint setSavepoint(String name) throws SQLException {
		return proxyObj.setSavepoint(name);
	}

	@Override
	public void rollback(Savepoint savepoint) throws SQLException {
		proxyObj.rollback(savepoint);
	}

	@Override
	public void releaseSavepoint(Savepoint savepoint) throws SQLException {
		proxyObj.releaseSavepoint(savepoint);
	}

	@Override
	public Statement createStatement(int resultSetType,
			int resultSetConcurrency, int resultSetHoldability)
			throws SQLException {
		return proxyObj.createStatement(resultSetType, resultSetConcurrency,
				resultSetHoldability);
	}

	@Override
	public PreparedStatement prepareStatement(String sql, int resultSetType,
			int resultSetConcurrency, int resultSetHoldability)
			throws SQLException {
		return proxyObj.prepareStatement(sql, resultSetType,
				resultSetConcurrency, resultSetHoldability);
	}

	@Override
	public CallableStatement prepareCall(String sql, int resultSetType,
			int resultSetConcurrency, int resultSetHoldability)
			throws SQLException {
		return proxyObj.prepareCall(sql, resultSetType, resultSetConcurrency,
				resultSetHoldability);
	}

	@Override
	public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys)
			throws SQLException {
		return proxyObj.prepareStatement(sql, autoGeneratedKeys);
	}

	@Override
	public PreparedStatement prepareStatement(String sql, int[] columnIndexes)
			throws SQLException {
		return proxyObj.prepareStatement(sql, columnIndexes);
	}

	@Override
	public PreparedStatement prepareStatement(String sql, String[] columnNames)
			throws SQLException {
		return proxyObj.prepareStatement(sql, columnNames);
	}

	@Override
	public Clob createClob() throws SQLException {
		return proxyObj.createClob();
	}

	@Override
	public Blob createBlob() throws SQLException {
		return proxyObj.createBlob();
	}

	@Override
	public NClob createNClob() throws SQLException {
		return proxyObj.createNClob();
	}

	@Override
	public SQLXML createSQLXML() throws SQLException {
		return proxyObj.createSQLXML();
	}

	/**
	 * Answered by the wrapped connection alone. SybaseConnection overrides only isClosed, so no
	 * age limit applies here.
	 */
	@Override
	public boolean isValid(int timeout) throws SQLException {
		return proxyObj.isValid(timeout);
	}

	@Override
	public void setClientInfo(String name, String value)
			throws SQLClientInfoException {
		proxyObj.setClientInfo(name, value);
	}

	@Override
	public void setClientInfo(Properties properties)
			throws SQLClientInfoException {
		proxyObj.setClientInfo(properties);
	}

	@Override
	public String getClientInfo(String name) throws SQLException {
		return proxyObj.getClientInfo(name);
	}

	@Override
	public Properties getClientInfo() throws SQLException {
		return proxyObj.getClientInfo();
	}

	@Override
	public Array createArrayOf(String typeName, Object[] elements)
			throws SQLException {
		return proxyObj.createArrayOf(typeName, elements);
	}

	@Override
	public Struct createStruct(String typeName, Object[] attributes)
			throws SQLException {
		return proxyObj.createStruct(typeName, attributes);
	}

	@Override
	public void setSchema(String schema) throws SQLException {
		proxyObj.setSchema(schema);
	}

	@Override
	public String getSchema() throws SQLException {
		return proxyObj.getSchema();
	}

	@Override
	public void abort(Executor executor) throws SQLException {
		proxyObj.abort(executor);
	}

	@Override
	public void setNetworkTimeout(Executor executor, int milliseconds)
			throws SQLException {
		proxyObj.setNetworkTimeout(executor, milliseconds);
	}

	@Override
	public int getNetworkTimeout() throws SQLException {
		return proxyObj.getNetworkTimeout();
	}

	/**
	 * Both unwrap and isWrapperFor ask the wrapped connection, so this proxy's own class is
	 * neither reported nor returned unless that connection does so.
	 */
	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		return proxyObj.unwrap(iface);
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return proxyObj.isWrapperFor(iface);
	}

	/**
	 * Returns the wrapped connection itself, not this proxy. equals, hashCode and reallyClose all
	 * read it through this method, so a subclass overriding it changes all three.
	 */
	public Connection getProxyConnection() {
		return proxyObj;
	}

	/**
	 * Two proxies are equal when their wrapped connections are equal, whatever their subclasses.
	 * For example, a ProxyUsedDbConnection and a ProxyGenDbConnection around the same connection
	 * compare equal. A proxy whose wrapped connection is null equals only itself.
	 */
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		} else if (obj == this) {
			return true;
		} else {
			Connection conn = getProxyConnection();
			if (conn == null) {
				return false;
			} else {
				// Rejects non-proxies before the cast below, so comparing with a bare Connection,
				// even the wrapped one, returns false rather than throwing ClassCastException.
				if (obj instanceof ProxyDbConnection == false)
					return false;
				
				ProxyDbConnection c = (ProxyDbConnection)obj;
				return conn.equals(c.getProxyConnection());
			}
		}
	}

	/**
	 * Uses the wrapped connection's hash, or 0 when it is null, so proxies that are equal hash
	 * alike. A proxy and the bare connection it wraps share a hash but are not equal.
	 */
	public int hashCode() {
		Connection conn = getProxyConnection();
		if (conn == null) {
			return 0;
		} else {
			return conn.hashCode();
		}
	}

	/**
	 * Ends the underlying connection instead of returning it to a pool. A PoolableConnection gets
	 * its own reallyClose; any other connection gets a plain close. Failures, including the
	 * NullPointerException from a null wrapped connection, go to standard error and are not
	 * rethrown, so a caller gets no signal of whether closing worked.
	 */
	public void reallyClose() {
		try {
			Connection conn = getProxyConnection();
			if (conn instanceof PoolableConnection)
				((PoolableConnection)conn).reallyClose();
			else
				conn.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
