package com.zentafen.common.database;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * Metadata of one result column: its number, name, SQL type and the table it comes from.
 */
public class Column {

    protected int columnNumber;
    protected String name;
    protected String columnTypeName;
    protected int columnType;
    protected String tableName;
    protected boolean nullAllowed;
    protected boolean autoIncrement;
    protected boolean readOnly;
    protected boolean searchable;
    protected int scale;
    protected int precision;
    protected int length;

    public Column() {
    }

    /**
     * Reads column colNum of the metadata. The table name is the driver's; when it gives none,
     * tableName is used instead.
     */
    protected void populate(ResultSetMetaData rsmd, int colNum, String tableName)
        throws SQLException
    {
        columnNumber = colNum;
        name = rsmd.getColumnLabel(columnNumber);
        if (name == null || name.length() == 0) {
            name = rsmd.getColumnName(columnNumber);
        }
        try {
            this.tableName = rsmd.getTableName(columnNumber);
        } catch (Exception e) {
            this.tableName = null;
        }
        if (this.tableName == null || this.tableName.length() == 0) {
            this.tableName = (tableName == null) ? "" : tableName;
        }
        columnTypeName = rsmd.getColumnTypeName(columnNumber);
        columnType = rsmd.getColumnType(columnNumber);
        nullAllowed = (rsmd.isNullable(columnNumber) == ResultSetMetaData.columnNullable);
        autoIncrement = rsmd.isAutoIncrement(columnNumber);
        readOnly = rsmd.isReadOnly(columnNumber);
        searchable = rsmd.isSearchable(columnNumber);
        scale = rsmd.getScale(columnNumber);
        try {
            precision = rsmd.getPrecision(columnNumber);
        } catch (NumberFormatException assumedTooLarge) {
            precision = Integer.MAX_VALUE;
        }
        length = rsmd.getColumnDisplaySize(columnNumber);
    }

    public String name() {
        return name;
    }

    /**
     * The java.sql.Types code of the column.
     */
    public int typeEnum() {
        return columnType;
    }

    public String getTableName() {
        return tableName;
    }
}
