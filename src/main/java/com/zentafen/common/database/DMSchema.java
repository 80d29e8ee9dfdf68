/*
 * Reads and caches column metadata for a table or view by running a SELECT that can return no
 * rows, then building a DMSchema from the result's metadata. schema() checks a shared cache first
 * and takes a lock on it before querying, so only one thread fills each entry. populate() turns
 * the metadata into a 1-based column array plus a by-name column cache. When the columns come from
 * more than one table, it also builds a nested map from table name to that table's columns.
 */
package com.zentafen.common.database;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;

public class DMSchema extends Schema {

	/**
	 * Asks the driver's metadata for objects named like tableName, upper-cased, whose type is any
	 * of three spellings of TABLE, and reports whether at least one row came back.
	 */
	private boolean isTable(Connection conn, String tableName) throws SQLException{
		boolean isTable = false;
		ResultSet rs = conn.getMetaData().getTables(null, null, tableName.toUpperCase(), new String[] {"Table", "TABLE", "table"});
        if(rs.next()) {
        	isTable = true;
        }
        rs.close();
        return isTable;
	}

    public Schema schema(Connection conn, String tableName,
                         String columnsAttribute) throws SQLException, DataSetException {
        if (columnsAttribute == null)
            columnsAttribute = "*";

        Statement stmt = null;
        try {
	        // The cache key is the connection URL plus the table name, so the same table in two
	        // databases gets separate entries. columnsAttribute is also part of the key, so each
	        // column list gets its own cached schema.
	        String keyValue = conn.getMetaData().getURL() + tableName + "|" + columnsAttribute;
	        Schema tableSchema = schemaCache.get(keyValue);
	
	        // The second lookup inside the lock means a thread that waited while another filled
	        // this key reuses that schema instead of querying again.
	        if (tableSchema == null) {
	            synchronized (schemaCache) {
	                tableSchema = schemaCache.get(keyValue);
	                if (tableSchema == null) {
	                    String sql = null;
	                    // Both queries use WHERE 1 = -1, which matches no row, so only the
	                    // result's column metadata is used; the FOR UPDATE form is sent only when
	                    // isTable finds a real table.
	                    if(this.isTable(conn, tableName)){
	                    	sql = "SELECT " + columnsAttribute + " FROM " + tableName + " WHERE 1 = -1 For Update";
	                    }else{
	                    	sql = "SELECT " + columnsAttribute + " FROM " + tableName + " WHERE 1 = -1";
	                    }
						stmt = conn.createStatement();
						ResultSet rs = stmt.executeQuery(sql);
	                    // This should never happen.
	                    if (rs == null) {
	                        throw new DataSetException("Couldn't retrieve schema for " + tableName);
	                    }
	
	                    // A fresh DMSchema is populated and cached rather than this instance, so
	                    // the caller receives the cached object.
	                    tableSchema = new DMSchema();
	                    tableSchema.setTableName(tableName);
	                    tableSchema.setAttributes(columnsAttribute);
	
	                    tableSchema.populate(rs.getMetaData(), tableName);
	
	                    schemaCache.put(keyValue, tableSchema);
	                }
	            }
	        }
	        return tableSchema;
        }finally{
        	// Closing in finally releases the statement even when the query or populate throws; on
        	// a cache hit no statement was opened and stmt stays null.
        	if(stmt != null){
        		stmt.close();
        	}
        }
    }
    protected void populate(ResultSetMetaData meta, String tableName)
                                                       throws SQLException, DataSetException {
        numberOfColumns = meta.getColumnCount();
        // Slot 0 stays empty so that column i matches JDBC column i; for example, 3 columns give
        // an array of length 4 filled at indexes 1 to 3.
        columns = new DMColumn[numberOfColumns() + 1];
        for (int i = 1; i <= numberOfColumns(); i++) {
            Column col = (Column) new DMColumn();
            col.populate(meta, i, tableName);
            columns[i] = col;
            columnCache.put(columns[i].name(), columns[i]);
            // Each column's table name is compared, ignoring case, with the previous column's, and
            // any mismatch clears singleTable.
            if (i > 1 && !col.getTableName().equalsIgnoreCase(columns[i-1].getTableName()))
            	singleTable = false;
        }
        
		if (singleTable) {
			if (tableName != null && tableName.length() > 0) {
				this.setTableName(tableName.toUpperCase());
			} else {
				// Without a table name argument, the first column's table is used; any failure
				// there leaves the name empty.
				try {
					this.setTableName(meta.getTableName(1).toUpperCase());
				} catch (Exception e) {
					this.setTableName("");
				}
			}
		} else {
			// Capacity is 1.25 times the column count plus one; for example, 8 columns give 11.
			tableHash = new Hashtable((int) (1.25 * numberOfColumns + 1));
			for(int i = 1; i <= numberOfColumns(); i++){
				// Columns are grouped per table name into a map of column name to column, and the
				// first column seen for a table creates that table's inner map.
				if(tableHash.containsKey(columns[i].getTableName())){
					((Hashtable) tableHash.get(columns[i].getTableName())).put(columns[i].name(), columns[i]);
				}else{
					Hashtable columnHash = new Hashtable((int) (1.25 * numberOfColumns + 1));
					columnHash.put(columns[i].name(), columns[i]);
					tableHash.put(columns[i].getTableName(), columnHash);
				}
			}
		}
    }
}
