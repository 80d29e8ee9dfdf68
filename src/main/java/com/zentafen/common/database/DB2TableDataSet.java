package com.zentafen.common.database;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Table data set for DB2; the default SQL, with paging done while reading, serves it unchanged.
 */
public class DB2TableDataSet extends DefaultTableDataSet {

    public DB2TableDataSet(Connection conn, String tableName) throws SQLException, DataSetException {
        super(conn, tableName);
    }

    public DB2TableDataSet(Connection conn, String tableName, KeyDef keydef) throws SQLException, DataSetException {
        super(conn, tableName, keydef);
    }
}
