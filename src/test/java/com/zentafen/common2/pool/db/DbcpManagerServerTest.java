/*
 * Runs named DBCP pools against a live database described by the test.servers settings. Each test
 * registers a pool under its own name with initDbcpPool, borrows connections by that name, and
 * reads the active and idle counts through getPoolParams. The tests cover pool limits and reuse, a
 * failed login, and the passing of driver properties for the SYBASE type.
 */
package com.zentafen.common2.pool.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.zentafen.common.TestServers;
import com.zentafen.common2.db.DBTypes;
import com.zentafen.common2.db.DbJdbcParams;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.NoSuchElementException;
import java.util.Properties;

import org.junit.Test;

/**
 * Named DBCP pools against the database server in the test.servers settings.
 */
public class DbcpManagerServerTest {

	/**
	 * The password is passed in separately so one test can swap in a wrong one while keeping the
	 * other settings.
	 */
	private static DbJdbcParams jdbcParams(Properties s, String password) {
		DbJdbcParams p = new DbJdbcParams();
		p.setDbType(DBTypes.valueOfWithoutCase(s.getProperty("DB_TYPE")));
		p.setDbDriver(s.getProperty("DB_DRIVER"));
		p.setDbUrl(s.getProperty("DB_URL"));
		p.setDbUser(s.getProperty("DB_USER"));
		p.setDbPass(password);
		return p;
	}

	@Test
	public void poolHandsOutAndTakesBackConnections() throws Exception {
		Properties s = TestServers.settings();
		DbPoolParams pp = new DbPoolParams();
		// The cap of two active connections and a 300 ms wait let the third borrow fail quickly.
		pp.maxActiveNum = 2;
		pp.maxIdleNum = 2;
		pp.minIdleNum = 0;
		pp.maxConnWaitMills = 300;
		pp.validationQuery = "SELECT 1";
		// Borrowed connections are checked with the validation query before they are handed out.
		pp.testOnBorrow = true;
		DbcpManager.initDbcpPool("dbldap", jdbcParams(s, s.getProperty("DB_PASSWORD")), pp);

		Connection a = DbcpManager.getConnection("dbldap");
		Connection b = DbcpManager.getConnection("dbldap");
		ResultSet rs = a.createStatement().executeQuery("SELECT current_user");
		rs.next();
		// The session user must equal the configured user, which shows the pool logged in with
		// these credentials.
		assertEquals(s.getProperty("DB_USER"), rs.getString(1));
		assertEquals(2, DbcpManager.getPoolParams("dbldap").activeNum);
		try {
			// With both slots in use, the borrow gives up after the wait with
			// NoSuchElementException.
			DbcpManager.getConnection("dbldap");
			fail("a third connection past maxActive 2");
		} catch (NoSuchElementException e) {
		}

		// Closing a pooled connection returns it to the pool, so one stays active and one becomes
		// idle.
		a.close();
		DbPoolParams now = DbcpManager.getPoolParams("dbldap");
		assertEquals(1, now.activeNum);
		assertEquals(1, now.idleNum);
		// The new borrow takes the idle connection, so the idle count drops to 0 and no new one is
		// opened.
		Connection c = DbcpManager.getConnection("dbldap");
		assertEquals(0, DbcpManager.getPoolParams("dbldap").idleNum);
		b.close();
		c.close();
		now = DbcpManager.getPoolParams("dbldap");
		assertEquals(0, now.activeNum);
		// maxIdleNum of 2 lets both returned connections stay idle.
		assertEquals(2, now.idleNum);
	}

	@Test
	public void wrongPasswordFailsTheBorrowAndLeavesNoneActive() throws Exception {
		Properties s = TestServers.settings();
		DbcpManager.initDbcpPool("dbldap-bad", jdbcParams(s, "wrong-" + s.getProperty("DB_PASSWORD")),
				new DbPoolParams());
		try {
			DbcpManager.getConnection("dbldap-bad");
			fail();
		} catch (SQLException e) {
		}
		// A borrow that fails on login is not counted as active.
		assertEquals(0, DbcpManager.getPoolParams("dbldap-bad").activeNum);
	}

	/** A Sybase pool opens its connections with the charset and the extra driver properties. */
	@Test
	public void sybasePoolPassesTheConnectionProperties() throws Exception {
		Properties s = TestServers.settings();
		DbJdbcParams p = jdbcParams(s, s.getProperty("DB_PASSWORD"));
		// Only the type, charset and extra properties change, and the same server is used.
		p.setDbType(DBTypes.SYBASE);
		p.setDbCharset("UTF8");
		p.getDbConnProps().put("ApplicationName", "sybase-pool");
		DbcpManager.initDbcpPool("dbldap-sybase", p, new DbPoolParams());
		Connection c = DbcpManager.getConnection("dbldap-sybase");
		// The server reports the application name given as a driver property, which proves the
		// properties reached the connection.
		ResultSet rs = c.createStatement().executeQuery("SELECT current_setting('application_name')");
		rs.next();
		assertEquals("sybase-pool", rs.getString(1));
		c.close();
	}
}
