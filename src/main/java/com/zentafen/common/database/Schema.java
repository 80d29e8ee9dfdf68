package com.zentafen.common.database;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * The columns of a table (or of a query result), numbered from 1, with the table name and the
 * column list used in SELECT. Table schemas are read once per connection URL, table and column
 * list and then kept in a shared cache.
 */
public class Schema {

    /** Table schemas already read, shared by all data sets. */
    protected static Map<String, Schema> schemaCache = new HashMap<String, Schema>();

    protected String tableName = null;
    protected String columnsAttribute = null;
    protected int numberOfColumns = 0;
    /** Columns by number; slot 0 stays empty. */
    protected Column[] columns = null;
    /** Columns by name. */
    protected Map<String, Column> columnCache = new HashMap<String, Column>();
    /** For a result over several tables: table name to a Hashtable of its columns by name. */
    protected Hashtable tableHash = null;
    protected boolean singleTable = true;

    public Schema() {
    }

    /**
     * Returns the schema of tableName for the given column list ("*" when null), reading it from
     * an empty result of "SELECT columns FROM tableName WHERE 1 = -1" the first time. The schema
     * is of this object's own class.
     */
    public Schema schema(Connection conn, String tableName, String columnsAttribute)
        throws SQLException, DataSetException
    {
        if (columnsAttribute == null) {
            columnsAttribute = "*";
        }
        String keyValue = getClass().getName() + ":" + conn.getMetaData().getURL() + ":" + tableName
            + ":" + columnsAttribute;
        synchronized (schemaCache) {
            Schema tableSchema = schemaCache.get(keyValue);
            if (tableSchema != null) {
                return tableSchema;
            }
            Statement stmt = null;
            try {
                try {
                    tableSchema = getClass().getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new DataSetException("cannot create schema " + getClass().getName(), e);
                }
                stmt = conn.createStatement();
                ResultSet rs = stmt.executeQuery("SELECT " + columnsAttribute + " FROM " + tableName
                    + " WHERE 1 = -1");
                tableSchema.setTableName(tableName);
                tableSchema.setAttributes(columnsAttribute);
                tableSchema.populate(rs.getMetaData(), tableName);
                schemaCache.put(keyValue, tableSchema);
                return tableSchema;
            } finally {
                if (stmt != null) {
                    stmt.close();
                }
            }
        }
    }

    /**
     * Reads the columns from result metadata. tableName, when given, names the table; otherwise
     * the first column's table does.
     */
    protected void populate(ResultSetMetaData meta, String tableName)
        throws SQLException, DataSetException
    {
        numberOfColumns = meta.getColumnCount();
        columns = new Column[numberOfColumns() + 1];
        for (int i = 1; i <= numberOfColumns(); i++) {
            Column col = newColumn();
            col.populate(meta, i, tableName);
            columns[i] = col;
            columnCache.put(columns[i].name(), columns[i]);
            if (i > 1 && !col.getTableName().equalsIgnoreCase(columns[i - 1].getTableName())) {
                singleTable = false;
            }
        }

        if (singleTable) {
            if (tableName != null && tableName.length() > 0) {
                setTableName(tableName);
            } else if (numberOfColumns > 0) {
                setTableName(columns[1].getTableName());
            } else {
                setTableName("");
            }
        } else {
            tableHash = new Hashtable((int) (1.25 * numberOfColumns + 1));
            for (int i = 1; i <= numberOfColumns(); i++) {
                Hashtable columnHash = (Hashtable) tableHash.get(columns[i].getTableName());
                if (columnHash == null) {
                    columnHash = new Hashtable((int) (1.25 * numberOfColumns + 1));
                    tableHash.put(columns[i].getTableName(), columnHash);
                }
                columnHash.put(columns[i].name(), columns[i]);
            }
        }
    }

    /**
     * The kind of column populate creates.
     */
    protected Column newColumn() {
        return new Column();
    }

    /**
     * The column list used in SELECT, such as "*".
     */
    public String attributes() {
        return columnsAttribute;
    }

    public void setAttributes(String attributes) {
        this.columnsAttribute = attributes;
    }

    public String tableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    /**
     * Appends text to the table name after a space, such as an alias.
     */
    public void appendTableName(String app) {
        this.tableName = this.tableName + " " + app;
    }

    public int numberOfColumns() {
        return numberOfColumns;
    }

    /**
     * The column numbered i, from 1.
     */
    public Column column(int i) throws DataSetException {
        if (i < 1 || i > numberOfColumns) {
            throw new DataSetException("column number " + i + " out of range 1.." + numberOfColumns);
        }
        return columns[i];
    }

    public Column getColumn(String colName) throws DataSetException {
        int i = isColumn(colName);
        if (i == 0) {
            throw new DataSetException("no column '" + colName + "' in " + tableName);
        }
        return columns[i];
    }

    /**
     * The number of the column named colName, matched ignoring case; a "table.column" name is
     * matched by its column part. 0 when there is no such column.
     */
    public int isColumn(String colName) {
        if (colName == null || columns == null) {
            return 0;
        }
        Column col = columnCache.get(colName);
        if (col != null) {
            return col.columnNumber;
        }
        for (int i = 1; i <= numberOfColumns; i++) {
            if (colName.equalsIgnoreCase(columns[i].name())) {
                return i;
            }
        }
        int dot = colName.lastIndexOf('.');
        if (dot >= 0) {
            return isColumn(colName.substring(dot + 1));
        }
        return 0;
    }
}
