/*
 * Fills one column's fields from JDBC result metadata, normalising its name and finding its table
 * name when the driver gives none.
 */
package com.zentafen.common.database;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class GBaseColumn extends Column {

    protected void populate(
        ResultSetMetaData rsmd,
        int colNum,
        String tableName)
        throws SQLException
    {
        columnNumber = colNum;
	  name= rsmd.getColumnName(columnNumber);

        name = name.toUpperCase();

        // Backticks and '#' are removed after upper-casing; for example, `ab#c` becomes ABC.
        name = name.replaceAll("\\`", "");
        name = name.replaceAll("\\#", "");
        
        try {
            // A null table name from the driver throws on toUpperCase and lands in the catch, so
            // null and empty both fall back to the tableName argument, which is not upper-cased,
            // or else to an empty string.
            this.tableName = rsmd.getTableName(columnNumber).toUpperCase();
            if (this.tableName == null || this.tableName.equals("")) {
            	if (tableName != null) {
            		this.tableName = tableName;
            	} else
            		this.tableName = "";
            }
        } catch (Exception e) {
        	if (tableName != null) {
        		this.tableName = tableName;
        	} else
        		this.tableName = "";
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
            precision = Integer.MAX_VALUE; // precision assumed to be out of the int range
        }
        length = rsmd.getColumnDisplaySize(columnNumber);
    }

}
