/*
 * Builds named DBCP connection pools and registers them with the DBCP PoolingDriver. It later
 * finds a pool by that name to lend a connection or report its settings, so initDbcpPool must run
 * for a name before getConnection or getPoolParams use it. Setup picks a connection factory by
 * database type and configures a GenericObjectPoolEx from DbPoolParams. It then joins that pool to
 * a PoolableConnectionFactoryEx, which creates, checks and destroys the pool's connections.
 */
package com.zentafen.common2.pool.db;

import com.zentafen.common2.db.DbJdbcParams;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;

import org.apache.commons.dbcp.DriverManagerConnectionFactory;
import org.apache.commons.dbcp.PoolingDriver;
import org.apache.commons.pool.impl.GenericObjectPool;

public class DbcpManager {
	final static String DBCP_POLLING_DRIVER_NAME = "jdbc:apache:commons:dbcp:";
	
	public synchronized static void initDbcpPool(String poolName,
			DbJdbcParams jdbcParams, DbPoolParams poolParams) throws Exception {
		
		// Register Polling Driver
		Class.forName(PoolingDriver.class.getName());
		// Class.forName above runs PoolingDriver's static registration, so DriverManager can find
		// the driver by this URL prefix.
		PoolingDriver poolingDriver = (PoolingDriver)DriverManager.getDriver(DBCP_POLLING_DRIVER_NAME);		
		
		// Setup DataBase Driver
		Class.forName(jdbcParams.getDbDriver());
		
		// Setup Connection Factory
		DriverManagerConnectionFactory nativeConnFactory = null;
		// SYBASE gets SybaseDbConnectionFactory with a Properties set; every other type gets
		// GenericDbConnectionFactory with only URL, user and password.
		switch (jdbcParams.getDbType()) {
		
		case SYBASE:
			Properties connProps = new Properties();
			// Copied first, so the four settings below replace any configured entries with the
			// same names.
			connProps.putAll(jdbcParams.getDbConnProps());
			connProps.setProperty("user", jdbcParams.getDbUser());
			connProps.setProperty("password", jdbcParams.getDbPass());
			connProps.setProperty("DYNAMIC_PREPARE", "true");
			connProps.setProperty("charset", jdbcParams.getDbCharset());
			
			nativeConnFactory = new SybaseDbConnectionFactory(
					jdbcParams.getDbUrl(), connProps);
			break;
		default:
			nativeConnFactory = new GenericDbConnectionFactory(
					jdbcParams.getDbUrl(), jdbcParams.getDbUser(), jdbcParams.getDbPass());
		}
		
		// Setup Connection Pool
		GenericObjectPoolEx<Connection> connObjPool = new GenericObjectPoolEx<Connection>(null);
		// The pool has no factory until attach below.
		connObjPool.setMaxActive(poolParams.maxActiveNum);
		connObjPool.setMaxIdle(poolParams.maxIdleNum);
		connObjPool.setMinIdle(poolParams.minIdleNum);
		connObjPool.setMaxWait(poolParams.maxConnWaitMills);
		// Number of idle objects examined per eviction run; the defaults give 32 - 8 = 24.
		connObjPool.setNumTestsPerEvictionRun(poolParams.maxActiveNum - poolParams.maxIdleNum);
		// With the defaults, idle connections older than 3,600,000 ms become evictable, checked
		// every 300,000 ms.
		connObjPool.setMinEvictableIdleTimeMillis(poolParams.maxIdleDurationMills);
		connObjPool.setTimeBetweenEvictionRunsMillis(poolParams.checkIntervalMills);
		connObjPool.setTestOnBorrow(poolParams.testOnBorrow);
		connObjPool.setTestOnReturn(poolParams.testOnReturn);
		connObjPool.setTestWhileIdle(poolParams.testWhileIdle);
		
		PoolableConnectionFactoryEx<Connection> poolableConnFactory =
			new PoolableConnectionFactoryEx<Connection>(nativeConnFactory,
					poolParams.validationQuery, poolParams.readOnly, poolParams.autoCommit);
		// Done before registerPool, so the pool is not reachable by name before it has a factory.
		poolableConnFactory.attach(connObjPool);
		poolingDriver.registerPool(poolName, connObjPool);
	}
	
	
	public static Connection getConnection(String poolName) throws Exception {
		
		PoolingDriver driver = (PoolingDriver)DriverManager.getDriver(DBCP_POLLING_DRIVER_NAME);
		
		GenericObjectPoolEx<Connection> connObjPool =
			(GenericObjectPoolEx<Connection>)driver.getConnectionPool(poolName);
		
		// Each borrow gets a fresh ProxyUsedDbConnection, whose close forwards to the pooled
		// connection.
		return new ProxyUsedDbConnection(connObjPool.borrowObject());
	}
	
	public static DbPoolParams getPoolParams(String poolName) throws Exception {

		PoolingDriver driver = (PoolingDriver)DriverManager.getDriver(DBCP_POLLING_DRIVER_NAME);
		
		GenericObjectPool<Connection> connObjPool =
			(GenericObjectPool<Connection>)driver.getConnectionPool(poolName);
		
		// Fields not copied below, such as checkIntervalMills, validationQuery and the test flags,
		// keep DbPoolParams defaults rather than the pool's settings.
		DbPoolParams poolParams = new DbPoolParams();
		poolParams.maxActiveNum = connObjPool.getMaxActive();
		poolParams.maxIdleNum = connObjPool.getMaxIdle();
		poolParams.minIdleNum = connObjPool.getMinIdle();
		poolParams.activeNum = connObjPool.getNumActive();
		poolParams.idleNum = connObjPool.getNumIdle();
		poolParams.maxConnWaitMills = connObjPool.getMaxWait();
		poolParams.maxIdleDurationMills = connObjPool.getMinEvictableIdleTimeMillis();
		
		return poolParams;
	}
}
