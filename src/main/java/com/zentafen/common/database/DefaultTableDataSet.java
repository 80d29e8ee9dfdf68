/*
 * Concrete table data set that builds its SELECT text from the schema's column list, the table
 * name, an optional condition, an ORDER BY and a trailing clause. fetchRecord reads that query's
 * ResultSet, skipping start rows and then taking up to max rows. Each row taken becomes a Record
 * from newRecord, which goes either to a listener or to the records vector. getSchema and
 * newRecord are the hooks that subclasses override.
 */
package com.zentafen.common.database;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

public class DefaultTableDataSet extends AbstractTableDataSet {

    public DefaultTableDataSet() throws SQLException, DataSetException {
        super();
    }

    public DefaultTableDataSet(Connection conn, String tableName) throws SQLException, DataSetException {
        super(conn, tableName);
    }

    public DefaultTableDataSet(Connection conn, Schema schema, KeyDef keydef) throws SQLException, DataSetException {
        super(conn, schema, keydef);
    }

    public DefaultTableDataSet(Connection conn, String tableName, KeyDef keydef) throws SQLException, DataSetException {
        super(conn, tableName, keydef);
    }

    public DefaultTableDataSet(Connection conn, String tableName, String columns) throws SQLException, DataSetException {
        super(conn, tableName, columns);
    }

    public DefaultTableDataSet(Connection conn, String tableName, String columns, KeyDef keydef) throws SQLException, DataSetException {
        super(conn, tableName, columns, keydef);
    }

    /**
     * start and max are not written into the SQL; paging is done afterwards by fetchRecord.
     */
    protected String buildConditionSelectString(int start, int max) throws DataSetException {
        StringBuffer result = new StringBuffer(256);
        result.append("SELECT ");
        result.append(schema().attributes());
        result.append(" FROM ");
        result.append(tableName());
        if (cond != null) {
            String whereClause = getWhereClause(cond);
            // A condition that renders to an empty string adds no WHERE keyword at all.
            if (!"".equals(whereClause)) {
                result.append(" WHERE ");
                result.append(whereClause);
            }
        }
        if (order != null && order.length() > 0)
            result.append(" ORDER BY "+order);

        // The extra clause is appended verbatim after one space.
        if (other != null && other.length() > 0)
            result.append(" " + other);

        return result.toString();
    }


    /**
     * For example, with start=2 and max=3, rows 1 and 2 are skipped, rows 3 to 5 become records,
     * and 3 is returned. With max=0 it returns 0 without reading, and a negative max never equals
     * the count, so rows are read until the end.
     */
    protected int fetchRecord(ResultSet rs, int start, int max) throws DataSetException {
        int startCount = 0;
        int fetchCount = 0;
        while (true) {
            // Once the result set runs out, allRecordsRetrieved stays set, so later calls stop at
            // once.
            if (allRecordsRetrieved() || fetchCount == max) {
                break;
            }
            try {
                if (rs.next()) {
                    if (startCount >= start) {
                        Record rec = newRecord();
                        // With a listener set, records go only to the listener and are not kept in
                        // records.
                        if ( (recordListener != null) ){
                              recordListener.handle(rec);
                        }
                        else
                            records.addElement(rec);
                        fetchCount++;
                    } else {
                        startCount++;
                    }
                    continue;
                } else {
                    setAllRecordsRetrieved(true);
                    break;
                }
            } catch (Exception e) {
                // Any failure, including one thrown by the listener, is wrapped in a
                // DataSetException.
                throw new DataSetException("error.searchbycondition", e);
            }
        }
        return fetchCount;
    }

    public Schema getSchema() throws DataSetException {
        return new com.zentafen.common.database.Schema();
    }

    protected Record newRecord() throws DataSetException, SQLException {
        return new Record(this);
    }
}
