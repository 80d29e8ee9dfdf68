/*
 * Runs the search, count, sum and grouping helpers of DbConoHelper, and the record save path of
 * the table data sets, against a real database reached through the TestServers settings.
 * createTable builds and fills one table once for the class through a static Connection. Every
 * test reads or writes that table through the same connection, and dropTable removes it at the
 * end. The tests share the nine seeded rows, so recordInsertUpdateDelete deletes the row it adds,
 * which keeps the whole-table counts of the other tests at nine in whatever order they run.
 */
package com.zentafen.common.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zentafen.common.TestServers;
import com.zentafen.common2.db.DataValues;
import com.zentafen.common2.db.DbConoHelper;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The data-set jobs (DbConoHelper and the table data sets) against the database server in the
 * test.servers settings, on a table made here: rows 1..9, state REV for 3, 6, 9 and VALID else,
 * ok for the even ones, amount = 10 * id.
 */
public class TableDataSetServerTest {

	/**
	 * Table name concatenated into every SQL string, so it must stay a plain identifier.
	 */
	private static final String T = "ds_cert";
	/**
	 * Shared by both class hooks and all tests; it is opened in createTable and closed only in
	 * dropTable.
	 */
	private static Connection conn;

	@BeforeClass
	public static void createTable() throws Exception {
		Properties s = TestServers.settings();
		conn = DriverManager.getConnection(s.getProperty("DB_URL"), s.getProperty("DB_USER"),
				s.getProperty("DB_PASSWORD"));
		// Dropping first replaces a table left behind by an aborted run instead of making the
		// CREATE fail.
		conn.createStatement().execute("DROP TABLE IF EXISTS " + T);
		conn.createStatement().execute("CREATE TABLE " + T + " (id INTEGER PRIMARY KEY, name VARCHAR(40),"
				+ " state VARCHAR(10), amount INTEGER, created TIMESTAMP, ok BOOLEAN)");
		PreparedStatement ps = conn.prepareStatement("INSERT INTO " + T + " VALUES (?, ?, ?, ?, ?, ?)");
		for (int i = 1; i <= 9; i++) {
			ps.setInt(1, i);
			ps.setString(2, "n" + i);
			// Row 6 gets REV (6 % 3 == 0), ok true and amount 60; row 5 gets VALID, ok false and
			// amount 50.
			ps.setString(3, i % 3 == 0 ? "REV" : "VALID");
			ps.setInt(4, 10 * i);
			// The day is made by appending i to a fixed prefix, which gives a valid timestamp only
			// while i is one digit, so the loop bound of 9 matters.
			ps.setTimestamp(5, Timestamp.valueOf("2024-01-0" + i + " 10:00:00"));
			ps.setBoolean(6, i % 2 == 0);
			ps.executeUpdate();
		}
		ps.close();
	}

	@AfterClass
	public static void dropTable() throws Exception {
		// conn stays null when connecting failed, and the guard keeps that first failure from
		// being hidden by a NullPointerException.
		if (conn != null) {
			conn.createStatement().execute("DROP TABLE IF EXISTS " + T);
			conn.close();
		}
	}

	@Test
	public void searchByNestedConditionOrderedAndPaged() throws Exception {
		// VALID AND (id < 3 OR (id > 4 AND NOT ok)) matches 1, 2, 5, 7
		Condition late = new Condition().addSubCondition(new Condition("id", ">", "4"))
				.addSubCondition(new Condition("ok", "=", "false"));
		Condition either = new Condition().addSubCondition(new Condition("id", "<", 3)).addSubCondition(late);
		either.setSubOperator("OR");
		Condition c = new Condition().addSubCondition(new Condition("state", "=", "VALID")).addSubCondition(either);

		List<DataValues> all = DbConoHelper.search(conn, T, "id", c, "id", null);
		// Trace: the VALID rows are 1, 2, 4, 5, 7 and 8; id < 3 keeps 1 and 2, and id > 4 with ok
		// false (odd ids) keeps 5 and 7, so 4 and 8 drop out.
		assertEquals("[1, 2, 5, 7]", ids(all));
		// In descending order the matches are 7, 5, 2, 1, so expecting [5, 2] means this call
		// skips one row and returns two.
		List<DataValues> page = DbConoHelper.search(conn, T, "id", 1, 2, c, "id", "desc");
		assertEquals("[5, 2]", ids(page));
		assertEquals("n5", value(page.get(0), "name"));
	}

	@Test
	public void countAndSum() throws Exception {
		// NOT (state = REV OR ok) leaves the odd VALID rows 1, 5, 7
		Condition c = new Condition().addSubCondition(new Condition("state", "=", "REV"))
				.addSubCondition(new Condition("ok", "=", Boolean.TRUE));
		c.setSubOperator("OR");
		c.setReverse(true);
		// Trace: the OR matches REV rows 3, 6, 9 and ok rows 2, 4, 6, 8, and reversing it leaves
		// 1, 5 and 7, three rows.
		assertEquals(3, DbConoHelper.count(conn, T, "id", c));
		// The cast picks the Condition overload, and a null condition counts the whole table.
		assertEquals(9, DbConoHelper.count(conn, T, "id", (Condition) null));
		// REV amounts are 30 + 60 + 90 = 180.
		assertEquals(180, DbConoHelper.sum(conn, T, "id", "amount", new Condition("state", "=", "REV")));
	}

	@Test
	public void groupAndGroupSum() throws Exception {
		// Rows 1 to 6 grouped by state: REV has 3 and 6, VALID has 1, 2, 4 and 5. With a null
		// direction the asserts expect REV first.
		List<DataValues> g = DbConoHelper.groupByCondition(conn, T, "id", new Condition("id", "<=", 6), "state",
				"state", null);
		assertEquals(2, g.size());
		assertEquals("REV", value(g.get(0), "state"));
		assertEquals(2, ((Number) value(g.get(0), "count_result")).intValue());
		assertEquals(4, ((Number) value(g.get(1), "count_result")).intValue());

		// Over all rows VALID sums 10 + 20 + 40 + 50 + 70 + 80 = 270 and REV sums 180; ordering by
		// state descending puts VALID first.
		List<DataValues> s = DbConoHelper.groupSumByCondition(conn, T, "id", null, "state", "amount", "state",
				"desc");
		assertEquals("VALID", value(s.get(0), "state"));
		assertEquals(270, ((Number) value(s.get(0), "sum_result")).intValue());
		assertEquals(180, ((Number) value(s.get(1), "sum_result")).intValue());
	}

	@Test
	public void recordInsertUpdateDelete() throws Exception {
		KeyDef key = new KeyDef().addAttrib("id");
		AbstractTableDataSet tds = TableDataSetFactory.createTableDataSet(conn, T, key);
		// Every value is passed as text, and reading back Boolean.TRUE below shows that "1" is
		// stored as true in the boolean column.
		tds.addRecord().setValue("id", "100").setValue("name", "hundred").setValue("state", "NEW")
				.setValue("created", "2024-02-02 00:00:00").setValue("ok", "1");
		assertEquals(1, tds.save());
		Condition c100 = new Condition("id", "=", 100);
		assertEquals(1, DbConoHelper.count(conn, T, "id", c100));

		AbstractTableDataSet read = TableDataSetFactory.createTableDataSet(conn, T, key);
		// A fresh data set reads the row back so the asserts see what the database holds, not the
		// record in memory.
		read.conditionWhere(c100).fetchRecordsByCondition();
		Record r = read.getRecord(0);
		assertEquals(Boolean.TRUE, r.getValue("ok").getValueObj());
		// setValue returns the record, so the chained save(conn) writes the change to the row
		// found through the id key.
		assertEquals(1, r.setValue("name", "changed").save(conn));
		assertEquals("changed", value(DbConoHelper.search(conn, T, "id", c100).get(0), "name"));

		r.markToBeDeleted();
		assertEquals(1, r.save(conn));
		// Once the delete is saved the record reports itself a zombie, and the count shows the row
		// is gone, which brings the table back to nine rows.
		assertTrue(r.isAZombie());
		assertEquals(0, DbConoHelper.count(conn, T, "id", c100));
	}

	@Test
	public void unknownTableIsDataSetException() throws Exception {
		try {
			// The cast selects the overload; the failure must come back as DataSetException whose
			// message names the table.
			DbConoHelper.search(conn, "no_such_table", "id", (Condition) null);
			fail();
		} catch (DataSetException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("no_such_table"));
		}
	}

	/**
	 * The first id opens with "[" and each later one with ", ", so ids 1, 2 and 5 give "[1, 2,
	 * 5]", comparable as one string.
	 */
	private static String ids(List<DataValues> rows) {
		StringBuffer sb = new StringBuffer();
		for (DataValues row : rows) {
			sb.append(sb.length() == 0 ? "[" : ", ").append(value(row, "id"));
		}
		return sb.append("]").toString();
	}

	/** The column as the driver names it, in whatever case. */
	private static Object value(DataValues row, String column) {
		// Linear scan in which the first key equal to the column ignoring case wins; if none
		// matches, the test fails and the message shows the row.
		for (Map.Entry<String, Object> e : row.entrySet()) {
			if (e.getKey().equalsIgnoreCase(column)) {
				return e.getValue();
			}
		}
		throw new AssertionError("no column " + column + " in " + row);
	}

	@Test
	public void countThenFetchOnOneDataSet() throws Exception {
		AbstractTableDataSet tds = TableDataSetFactory.createTableDataSet(conn, T, new KeyDef().addAttrib("id"));
		tds.conditionWhere(new Condition("state", "=", "REV"));
		// The count and the fetch both give 3, so counting leaves the condition set for the fetch
		// that follows.
		assertEquals(3, tds.fetchRecordsCountByCondition());
		tds.fetchRecordsByCondition();
		assertEquals(3, tds.size());
	}
}
