package com.zentafen.common.database;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

/**
 * A set of Records read from the database by a SELECT, with the schema of their columns and the
 * key columns that locate each record's row. Subclasses give the SELECT statement and the kind of
 * schema.
 */
public abstract class DataSet {

    /** The records read or added, in order. */
    protected Vector<Record> records = null;
    /** The result being read. */
    protected ResultSet resultSet = null;
    protected Schema schema = null;
    protected StringBuffer selectString = null;
    /** How many records the last fetch read. */
    protected int lastFetchSize = 0;

    private Connection conn = null;
    private KeyDef keyDefValue = null;
    private String columns = "*";
    private boolean allRecordsRetrieved = false;
    private Statement stmt = null;

    public DataSet() {
    }

    public DataSet(Connection conn, String tableName) throws SQLException, DataSetException {
        this(conn, tableName, "*", null);
    }

    public DataSet(Connection conn, Schema schema, KeyDef keydef) throws SQLException, DataSetException {
        this.conn = conn;
        this.schema = schema;
        this.keyDefValue = keydef;
        if (schema != null && schema.attributes() != null) {
            this.columns = schema.attributes();
        }
    }

    public DataSet(Connection conn, String tableName, KeyDef keydef) throws SQLException, DataSetException {
        this(conn, tableName, "*", keydef);
    }

    public DataSet(Connection conn, String tableName, String columns) throws SQLException, DataSetException {
        this(conn, tableName, columns, null);
    }

    public DataSet(Connection conn, String tableName, String columns, KeyDef keydef)
        throws SQLException, DataSetException
    {
        this.conn = conn;
        this.columns = (columns == null) ? "*" : columns;
        this.keyDefValue = keydef;
        this.schema = getSchema().schema(conn, tableName, this.columns);
    }

    /**
     * The SELECT statement this data set reads.
     */
    public abstract String getSelectString() throws DataSetException;

    /**
     * A new, empty schema of the kind this data set's database needs.
     */
    public abstract Schema getSchema() throws DataSetException;

    public DataSet fetchRecords() throws SQLException, DataSetException {
        return fetchRecords(0, -1);
    }

    public DataSet fetchRecords(int max) throws SQLException, DataSetException {
        return fetchRecords(0, max);
    }

    /**
     * Runs the SELECT, skips the first start rows and reads up to max records (all when max is
     * negative). Call clearRecords before fetching again.
     */
    public DataSet fetchRecords(int start, int max) throws SQLException, DataSetException {
        if (max == 0) {
            throw new DataSetException("Max is 1 based and must be greater than 0!");
        }
        if ((lastFetchSize() > 0) && (records != null)) {
            throw new DataSetException(
                "You must call DataSet.clearRecords() before executing DataSet.fetchRecords() again!");
        }
        releaseStatement();
        stmt = connection().createStatement();
        resultSet = stmt.executeQuery(getSelectString());
        if (schema == null) {
            // a data set without a table schema takes its columns from the result
            Schema resultSchema = getSchema();
            resultSchema.populate(resultSet.getMetaData(), null);
            schema = resultSchema;
        }
        if (records == null) {
            records = (max > 0) ? new Vector<Record>(max) : new Vector<Record>();
        }
        int startCounter = 0;
        int fetchCount = 0;
        while (!allRecordsRetrieved() && fetchCount != max) {
            if (resultSet.next()) {
                if (startCounter >= start) {
                    records.addElement(newRecord());
                    fetchCount++;
                } else {
                    startCounter++;
                }
            } else {
                setAllRecordsRetrieved(true);
                break;
            }
        }
        lastFetchSize = fetchCount;
        return this;
    }

    /**
     * Creates the record for the current row of the result.
     */
    protected Record newRecord() throws DataSetException, SQLException {
        return new Record(this);
    }

    /**
     * Drops the records and the open result, so that the data set can fetch again.
     */
    public DataSet clearRecords() {
        records = null;
        lastFetchSize = 0;
        allRecordsRetrieved = false;
        releaseStatement();
        return this;
    }

    /**
     * Releases the open result; the connection stays open, it belongs to the caller.
     */
    public void close() throws SQLException, DataSetException {
        clearRecords();
    }

    /**
     * The column list given when the data set was made, "*" by default.
     */
    public String getColumns() {
        return columns;
    }

    public KeyDef keydef() {
        return keyDefValue;
    }

    public ResultSet resultSet() throws SQLException, DataSetException {
        if (resultSet == null) {
            throw new DataSetException("ResultSet is null.");
        }
        return resultSet;
    }

    public Schema schema() {
        return schema;
    }

    public String tableName() throws DataSetException {
        if (schema == null || schema.tableName() == null) {
            throw new DataSetException("This data set has no table.");
        }
        return schema.tableName();
    }

    public Connection connection() throws SQLException {
        if (conn == null) {
            throw new SQLException("This data set has no connection.");
        }
        return conn;
    }

    public boolean allRecordsRetrieved() {
        return allRecordsRetrieved;
    }

    public void setAllRecordsRetrieved(boolean set) {
        allRecordsRetrieved = set;
    }

    public int lastFetchSize() {
        return lastFetchSize;
    }

    /**
     * Adds a new, empty record marked for insert.
     */
    public Record addRecord() throws DataSetException, SQLException {
        return addRecord(this);
    }

    public Record addRecord(DataSet ds) throws DataSetException, SQLException {
        if (ds instanceof QueryDataSet) {
            throw new DataSetException("You cannot add records to a QueryDataSet.");
        }
        if (records == null) {
            records = new Vector<Record>(10);
        }
        Record rec = new Record(ds, true);
        rec.markForInsert();
        records.addElement(rec);
        return rec;
    }

    public Record removeRecord(Record rec) throws DataSetException {
        if (records == null || !records.removeElement(rec)) {
            throw new DataSetException("The record is not in this data set.");
        }
        return rec;
    }

    public int size() {
        return (records == null) ? 0 : records.size();
    }

    /**
     * The record at pos, from 0.
     */
    public Record getRecord(int pos) throws DataSetException {
        if (pos < 0 || pos >= size()) {
            throw new DataSetException("record " + pos + " out of range 0.." + (size() - 1));
        }
        return records.elementAt(pos);
    }

    private void releaseStatement() {
        if (resultSet != null) {
            try {
                resultSet.close();
            } catch (SQLException e) {
            }
            resultSet = null;
        }
        if (stmt != null) {
            try {
                stmt.close();
            } catch (SQLException e) {
            }
            stmt = null;
        }
    }
}
