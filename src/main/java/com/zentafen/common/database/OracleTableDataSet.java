/*
 * Pages condition queries on Oracle by wrapping them in ROWNUM subqueries, so the database skips
 * the first start rows instead of the client. buildConditionSelectString picks one of two forms.
 * When a key column and an order are set, it uses a primary-key IN form; otherwise it numbers
 * whole rows. Single-row requests fall back to the inherited SQL and reading. fetchRecord reads
 * the already offset result without skipping and hands each row either to recordListener or to
 * records. The WHERE text comes from the inherited getWhereClause and the inherited cond, order
 * and other fields.
 */
package com.zentafen.common.database;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

public class OracleTableDataSet extends DefaultTableDataSet
{
    /**
     * Every constructor passes its arguments unchanged to DefaultTableDataSet.
     */
    public OracleTableDataSet() throws SQLException, DataSetException
    {
        super();
    }

    public OracleTableDataSet(Connection conn, String tableName)
        throws SQLException, DataSetException
    {
        super(conn, tableName);
    }

    public OracleTableDataSet(Connection conn, Schema schema, KeyDef keydef)
        throws SQLException, DataSetException
    {
        super(conn, schema, keydef);
    }

    public OracleTableDataSet(Connection conn, String tableName, KeyDef keydef)
        throws SQLException, DataSetException
    {
        super(conn, tableName, keydef);
    }

    public OracleTableDataSet(Connection conn, String tableName, String columns)
        throws SQLException, DataSetException
    {
        super(conn, tableName, columns);
    }

    public OracleTableDataSet(Connection conn, String tableName, String columns,
        KeyDef keydef)
        throws SQLException, DataSetException
    {
        super(conn, tableName, columns, keydef);
    }

    /**
     * Selects the page's primary keys in an inner query, then loads the full rows whose key is IN
     * that set. Example: start 20 and max 10 keep rownum <= 30 in t1 and rn > 20 in t2, which is
     * rows 21 to 30 of the ordered key list.
     */
    private String buildSelectStringWithOrderCondition(String primaryKey,
        int start, int max) throws com.zentafen.common.database.DataSetException
    {
        StringBuffer result = new StringBuffer(512);
        result.append("SELECT ");
        result.append(
            schema().attributes().equalsIgnoreCase("*") ?
            tableName() + ".*" : schema().attributes());
        result.append(" FROM ");
        result.append(tableName());
        result.append(" WHERE " + primaryKey);
        result.append(" IN (SELECT t2." + primaryKey + " FROM");
        result.append(" (SELECT t1." + primaryKey + ", rownum as rn FROM (SELECT " +
                      primaryKey + " FROM " +
                      tableName());
        if (cond != null)
        {
            String whereClause = getWhereClause(cond);
            if (!"".equals(whereClause))
            {
                result.append(" WHERE ");
                result.append(whereClause);
            }
        }
        if (order != null && order.length() > 0)
        {
            result.append(" ORDER BY " + order);
        }
        if (other != null && other.length() > 0)
        {
            result.append(" " + other);
        }
        result.append(" ) t1");
        if (max > 0)
        {
            // ROWNUM is applied to rows coming out of the ordered subquery t1, so the cap follows
            // the ORDER BY. A max of 0 or less leaves the upper bound off.
            result.append(" WHERE rownum <= " + (start + max));
        }
        result.append(") t2");
        result.append(" WHERE rn > " + start);
        result.append(")");
        // The outer query repeats ORDER BY because rows picked through IN come back in no defined
        // order.
        if (order != null && order.length() > 0)
        {
            result.append(" ORDER BY " + order);
        }
        if (other != null && other.length() > 0)
        {
            result.append(" " + other);
        }
        return result.toString();
    }

    /**
     * Numbers full rows directly: t1 is the filtered, ordered table query, t2 adds rn, and the
     * outer query keeps rn > start and also selects rn.
     */
    private String buildConditionSelectStringNoOrder(int start, int max) throws
        com.zentafen.common.database.DataSetException
    {
        StringBuffer result = new StringBuffer(512);
        result.append("SELECT ");
        result.append( (schema().attributes().equalsIgnoreCase("*") ?
                        "t2.*" : schema().attributes()) + ", rn");
        result.append(" FROM ");
        result.append(" (");
        result.append("SELECT ");
        result.append("t1.*, rownum as rn");
        result.append(" FROM ");
        result.append(" (");
        result.append("SELECT ");
        result.append(tableName() + ".*");
        result.append(" FROM ");
        result.append(tableName());
        if (cond != null)
        {
            String whereClause = getWhereClause(cond);
            if (!"".equals(whereClause))
            {
                result.append(" WHERE ");
                result.append(whereClause);
            }
        }
        if (order != null && order.length() > 0)
        {
            result.append(" ORDER BY " + order);
        }
        if (other != null && other.length() > 0)
        {
            result.append(" " + other);
        }
        result.append(") t1");
        if (max > 0)
        {
            result.append(" WHERE rownum <= " + (start + max));
        }
        result.append(") t2");
        result.append(" WHERE rn > " + start);

        return result.toString();
    }

    protected String buildConditionSelectString(int start, int max) throws
        DataSetException
    {
        // A single-row request uses the inherited query and, in fetchRecord, the inherited
        // reading, so both overrides must keep the same max == 1 check.
        if (max == 1)
        {
            return super.buildConditionSelectString(start, max);
        }
        // Only the first key attribute is used, and the key form applies only when it is non-null
        // and an order is set.
        String primaryKey = keydef().getAttrib(0);
        if (primaryKey != null && order != null && order.length() > 0)
        {
            return buildSelectStringWithOrderCondition(primaryKey, start, max);
        }
        return buildConditionSelectStringNoOrder(start, max);
    }

    protected int fetchRecord(ResultSet rs, int start, int max) throws
        DataSetException
    {
        if (max == 1)
        {
            return super.fetchRecord(rs, start, max);
        }
        // No rows are skipped here because the SQL already starts after start. A negative max
        // reads until the result ends, since fetchCount never equals it.
        int fetchCount = 0;
        while (!allRecordsRetrieved() && fetchCount != max)
        {
            try
            {
                if (rs.next())
                {
                    Record rec = new Record(this);
                    // With a listener set, rows go to it and are not kept in records.
                    if (recordListener != null)
                    {
                        recordListener.handle(rec);
                    }
                    else
                    {
                        records.addElement(rec);
                    }
                    fetchCount++;
                }
                else
                {
                    setAllRecordsRetrieved(true);
                    break;
                }
            }
            catch (Exception e)
            {
                // Any failure, including one thrown by the listener, is wrapped in a
                // DataSetException.
                throw new DataSetException("error.searchbycondition", e);
            }
        }
        return fetchCount;
    }

    /**
     * Returns a newly constructed Schema rather than this data set's schema().
     */
    public Schema getSchema() throws DataSetException
    {
        return new Schema();
    }
}
