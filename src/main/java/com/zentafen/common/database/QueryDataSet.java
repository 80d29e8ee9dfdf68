package com.zentafen.common.database;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Data set over a given SELECT statement; its schema comes from the result. Its records are read
 * only: they cannot be added or saved.
 */
public class QueryDataSet extends DataSet {

    public QueryDataSet(Connection conn, String selectStmt) throws SQLException, DataSetException {
        super(conn, (Schema) null, null);
        selectString = new StringBuffer(selectStmt);
    }

    public String getSelectString() throws DataSetException {
        return selectString.toString();
    }

    public Schema getSchema() throws DataSetException {
        return new Schema();
    }
}
