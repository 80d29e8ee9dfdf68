/*
 * Table data set that only changes which schema getSchema returns, a DMSchema; every constructor
 * passes its arguments unchanged to DefaultTableDataSet.
 */
package com.zentafen.common.database;

import java.sql.Connection;
import java.sql.SQLException;

public class DMTableDataSet extends DefaultTableDataSet {

    public DMTableDataSet() throws SQLException, DataSetException {
        super();
    }

    public DMTableDataSet(Connection conn, String tableName) throws SQLException, DataSetException {
        super(conn, tableName);
    }

    public DMTableDataSet(Connection conn, Schema schema, KeyDef keydef) throws SQLException, DataSetException {
        super(conn, schema, keydef);
    }

    public DMTableDataSet(Connection conn, String tableName, KeyDef keydef) throws SQLException, DataSetException {
        super(conn, tableName, keydef);
    }

    public DMTableDataSet(Connection conn, String tableName, String columns) throws SQLException, DataSetException {
        super(conn, tableName, columns);
    }

    public DMTableDataSet(Connection conn, String tableName, String columns, KeyDef keydef) throws SQLException, DataSetException {
        super(conn, tableName, columns, keydef);
    }

    /**
     * Each call builds a new DMSchema; no columns are read here.
     */
    public Schema getSchema() throws DataSetException {
        return (Schema)new DMSchema();
    }
}
