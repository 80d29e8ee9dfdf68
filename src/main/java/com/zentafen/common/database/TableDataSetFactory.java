/*
 * Chooses the table data set subclass by matching the upper-cased JDBC driver name against ORACLE,
 * DB2, DM and .GBASE. in that order, falling back to DefaultTableDataSet.
 */
package com.zentafen.common.database;

import java.sql.Connection;
import java.sql.SQLException;

public class TableDataSetFactory
{
    public TableDataSetFactory()
    {
    }

    public static AbstractTableDataSet createTableDataSet(Connection conn,
        String tableName,
        KeyDef keydef) throws SQLException, DataSetException
    {
        // Checks are substring matches and the first match wins. Any name that contains the
        // letters DM anywhere, but neither ORACLE nor DB2, selects DMTableDataSet.
        String driver = conn.getMetaData().getDriverName().toUpperCase();
        if (driver.indexOf("ORACLE") != -1)
        {
            // A null keydef selects each class's two-argument constructor.
            return keydef == null ? new OracleTableDataSet(conn, tableName) :
                new OracleTableDataSet(
                conn, tableName, keydef);
        }
        else if (driver.indexOf("DB2") != -1)
        {
            return keydef == null ? new DB2TableDataSet(conn, tableName) :
                new DB2TableDataSet(
                conn, tableName, keydef);
        }
        else if (driver.indexOf("DM") != -1)
        {
            return keydef == null ? new DMTableDataSet(conn, tableName) : new
                DMTableDataSet(conn, tableName, keydef);
        }
        else if (driver.indexOf(".GBASE.") != -1)
        {
            return keydef == null ? new GBaseTableDataSet(conn, tableName) : new
                GBaseTableDataSet(conn, tableName, keydef);
        }
        else
        {
            // create the default tableDataSet
            return keydef == null ? new DefaultTableDataSet(conn, tableName) :
                new
                DefaultTableDataSet(conn, tableName, keydef);
        }
    }

    public static AbstractTableDataSet createTableDataSet(Connection conn,
        String tableName) throws SQLException, DataSetException
    {
        // Delegates with a null keydef, so the two-argument constructors are used.
        return createTableDataSet(conn, tableName, null);
    }
}
