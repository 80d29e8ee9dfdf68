package com.zentafen.common.database;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * One row of a data set: its column values, numbered from 1 like the schema's columns, and what
 * save must do with it. A fetched record saves an UPDATE of the columns set since, a new one an
 * INSERT of the columns set, and a record marked to be deleted a DELETE, after which it is a
 * zombie. UPDATE, DELETE and refresh find the row by the data set's key columns; all values go in
 * as statement parameters.
 */
public class Record {

    private static final int CLEAN = 0;
    private static final int INSERT = 1;
    private static final int UPDATE = 2;
    private static final int DELETE = 3;
    private static final int ZOMBIE = 4;

    private DataSet dataSet;
    /** The current values; slot 0 stays empty. */
    private Value[] values;
    /** The values as last read from or written to the row; they locate it. */
    private Value[] saved;
    /** Which columns were set since. */
    private boolean[] changed;
    private int saveType = CLEAN;

    /**
     * Reads the current row of the data set's result.
     */
    public Record(DataSet ds) throws DataSetException, SQLException {
        this.dataSet = ds;
        init();
        read(ds.resultSet());
    }

    /**
     * A new record with every value null, to be filled and inserted.
     */
    public Record(DataSet ds, boolean addRecord) throws DataSetException, SQLException {
        this.dataSet = ds;
        init();
        for (int i = 1; i < values.length; i++) {
            values[i] = new Value(i, schema().column(i).typeEnum(), null);
        }
        saved = values.clone();
        if (addRecord) {
            saveType = INSERT;
        }
    }

    private void init() throws DataSetException {
        if (dataSet.schema() == null) {
            throw new DataSetException("The data set has no schema.");
        }
        int n = dataSet.schema().numberOfColumns();
        values = new Value[n + 1];
        changed = new boolean[n + 1];
    }

    private void read(ResultSet rs) throws DataSetException, SQLException {
        for (int i = 1; i < values.length; i++) {
            values[i] = new Value(rs, i, schema().column(i).typeEnum());
        }
        saved = values.clone();
        changed = new boolean[values.length];
    }

    public int size() {
        return values.length - 1;
    }

    public Schema schema() {
        return dataSet.schema();
    }

    public Value getValue(int i) throws DataSetException {
        if (i < 1 || i >= values.length) {
            throw new DataSetException("column number " + i + " out of range 1.." + size());
        }
        return values[i];
    }

    public Value getValue(String columnName) throws DataSetException {
        return getValue(columnNumber(columnName));
    }

    /**
     * Sets column i, to be written by the next save.
     */
    public Record setValue(int i, Object value) throws DataSetException {
        if (saveType == ZOMBIE) {
            throw new DataSetException("The record has been deleted.");
        }
        getValue(i);
        values[i] = new Value(i, schema().column(i).typeEnum(), value);
        changed[i] = true;
        if (saveType == CLEAN) {
            saveType = UPDATE;
        }
        return this;
    }

    public Record setValue(String columnName, Object value) throws DataSetException {
        return setValue(columnNumber(columnName), value);
    }

    public void markForInsert() throws DataSetException {
        if (dataSet instanceof QueryDataSet) {
            throw new DataSetException("You cannot insert records of a QueryDataSet.");
        }
        saveType = INSERT;
    }

    public void markToBeDeleted() throws DataSetException {
        if (dataSet instanceof QueryDataSet) {
            throw new DataSetException("You cannot delete records of a QueryDataSet.");
        }
        saveType = DELETE;
    }

    public boolean isAZombie() {
        return saveType == ZOMBIE;
    }

    /**
     * Writes the record as its state asks and returns the number of rows written; a record with
     * nothing to write gives 0.
     */
    public int save(Connection conn) throws DataSetException, SQLException {
        if (dataSet instanceof QueryDataSet) {
            throw new DataSetException("You cannot save records of a QueryDataSet.");
        }
        int count;
        switch (saveType) {
            case INSERT:
                count = saveWithInsert(conn);
                break;
            case UPDATE:
                count = saveWithUpdate(conn);
                break;
            case DELETE:
                count = saveWithDelete(conn);
                saveType = ZOMBIE;
                return count;
            default:
                return 0;
        }
        saved = values.clone();
        changed = new boolean[values.length];
        saveType = CLEAN;
        return count;
    }

    /**
     * Reads the record's row again by its key, dropping values set since.
     */
    public void refresh(Connection conn) throws DataSetException, SQLException {
        if (saveType == INSERT || saveType == ZOMBIE) {
            throw new DataSetException("Only a record that is in the table can be refreshed.");
        }
        List<Value> params = new ArrayList<Value>();
        StringBuffer cols = new StringBuffer();
        for (int i = 1; i < values.length; i++) {
            if (i > 1) {
                cols.append(", ");
            }
            cols.append(quote(schema().column(i).name()));
        }
        String sql = "SELECT " + cols + " FROM " + schema().tableName()
            + " WHERE " + keyClause(params);
        PreparedStatement stmt = conn.prepareStatement(sql);
        try {
            bind(stmt, params);
            ResultSet rs = stmt.executeQuery();
            if (!rs.next()) {
                throw new DataSetException("The record's row is no longer in " + schema().tableName());
            }
            read(rs);
            saveType = CLEAN;
        } finally {
            stmt.close();
        }
    }

    /**
     * The column name as it goes into SQL; subclasses quote it where the database needs that.
     */
    protected String quote(String columnName) {
        return columnName;
    }

    private int saveWithInsert(Connection conn) throws DataSetException, SQLException {
        StringBuffer cols = new StringBuffer();
        StringBuffer marks = new StringBuffer();
        List<Value> params = new ArrayList<Value>();
        for (int i = 1; i < values.length; i++) {
            if (changed[i]) {
                if (params.size() > 0) {
                    cols.append(", ");
                    marks.append(", ");
                }
                cols.append(quote(schema().column(i).name()));
                marks.append("?");
                params.add(values[i]);
            }
        }
        if (params.isEmpty()) {
            throw new DataSetException("No value was set for the new record.");
        }
        return execute(conn, "INSERT INTO " + schema().tableName() + " ( " + cols + " ) VALUES ( " + marks
            + " )", params);
    }

    private int saveWithUpdate(Connection conn) throws DataSetException, SQLException {
        StringBuffer sets = new StringBuffer();
        List<Value> params = new ArrayList<Value>();
        for (int i = 1; i < values.length; i++) {
            if (changed[i]) {
                if (params.size() > 0) {
                    sets.append(", ");
                }
                sets.append(quote(schema().column(i).name())).append(" = ?");
                params.add(values[i]);
            }
        }
        if (params.isEmpty()) {
            return 0;
        }
        String sql = "UPDATE " + schema().tableName() + " SET " + sets + " WHERE " + keyClause(params);
        return expectRow(execute(conn, sql, params));
    }

    private int saveWithDelete(Connection conn) throws DataSetException, SQLException {
        List<Value> params = new ArrayList<Value>();
        String sql = "DELETE FROM " + schema().tableName() + " WHERE " + keyClause(params);
        return expectRow(execute(conn, sql, params));
    }

    /**
     * "k1 = ? AND k2 = ?" over the key columns, adding their saved values to params.
     */
    private String keyClause(List<Value> params) throws DataSetException {
        KeyDef keydef = dataSet.keydef();
        if (keydef == null || keydef.size() == 0) {
            throw new DataSetException("The data set has no key columns to find the record's row by.");
        }
        StringBuffer sb = new StringBuffer();
        for (int k = 1; k <= keydef.size(); k++) {
            int i = columnNumber(keydef.getAttrib(k));
            if (k > 1) {
                sb.append(" AND ");
            }
            sb.append(quote(schema().column(i).name())).append(" = ?");
            params.add(saved[i]);
        }
        return sb.toString();
    }

    private int columnNumber(String columnName) throws DataSetException {
        int i = schema().isColumn(columnName);
        if (i == 0) {
            throw new DataSetException("no column '" + columnName + "' in " + schema().tableName());
        }
        return i;
    }

    private int expectRow(int count) throws DataSetException {
        if (count == 0) {
            throw new DataSetException("No row of " + schema().tableName() + " has the record's key.");
        }
        return count;
    }

    private static int execute(Connection conn, String sql, List<Value> params)
        throws DataSetException, SQLException
    {
        PreparedStatement stmt = conn.prepareStatement(sql);
        try {
            bind(stmt, params);
            return stmt.executeUpdate();
        } finally {
            stmt.close();
        }
    }

    private static void bind(PreparedStatement stmt, List<Value> params) throws DataSetException, SQLException {
        for (int i = 0; i < params.size(); i++) {
            params.get(i).setPreparedStatementValue(stmt, i + 1);
        }
    }
}
