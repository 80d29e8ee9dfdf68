package com.zentafen.common.database;

import java.sql.SQLException;

/**
 * Record of a GBase table; column names in the SQL it writes are quoted with backticks, since some
 * (such as USER_STATE) are GBase keywords.
 */
public class GBaseRecord extends Record {

    public GBaseRecord(DataSet ds) throws DataSetException, SQLException {
        super(ds);
    }

    public GBaseRecord(DataSet ds, boolean addRecord) throws DataSetException, SQLException {
        super(ds, addRecord);
    }

    protected String quote(String columnName) {
        return "`" + columnName + "`";
    }
}
