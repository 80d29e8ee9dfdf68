/*
 * Builds and runs SELECT statements for one table, either from raw where, order and other strings
 * or from a Condition tree. getWhereClause renders the tree, turning each leaf into a ?
 * placeholder. It also fills the shared cols and values lists, which every condition query then
 * binds by index. A condition query must therefore be rendered immediately before it is executed.
 * The group queries temporarily replace the schema with one read from the result metadata so
 * Record rows map the aggregate columns, then restore it. clearRecords resets the condition state
 * so the object can serve another search.
 */
package com.zentafen.common.database;

import com.zentafen.common.util.StringUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TableDataSet extends DataSet
{
    private static Log log = LogFactory.getLog(TableDataSet.class.getName());

    private String optimisticLockingCol;
    /**
     * Raw SQL fragments from the fluent setters. where, order and other are left out of the SQL
     * when null or empty, while group is inserted as given.
     */
    private String where = null;
    private String order = null;
    private String group = null;
    private String other = null;
    private boolean refreshOnSave = false;

    /**
     * Root of the Condition tree; getWhereClause clears cols and values only when rendering this
     * exact instance.
     */
    private Condition cond = null;
    /**
     * Guard for the count and sum queries: they run only while this is -1, and clearRecords sets
     * it back to -1.
     */
    private int count = -1;
    /**
     * Column names and typed Values for each ? placeholder, in the order the placeholders appear
     * in the rendered clause. Entry i is bound as parameter i + 1.
     */
    private List cols = new ArrayList();
    private List values = new ArrayList();

    public TableDataSet() throws SQLException, DataSetException
    {
        super();
    }

    public TableDataSet(Connection conn, String tableName) throws SQLException,
        DataSetException
    {
        super(conn, tableName);
    }

    public TableDataSet(Connection conn, Schema schema, KeyDef keydef) throws
        SQLException, DataSetException
    {
        super(conn, schema, keydef);
    }

    public TableDataSet(Connection conn, String tableName, KeyDef keydef) throws
        SQLException, DataSetException
    {
        super(conn, tableName, keydef);
    }

    public TableDataSet(Connection conn, String tableName, String columns) throws
        SQLException, DataSetException
    {
        super(conn, tableName, columns);
    }

    public TableDataSet(Connection conn, String tableName, String columns,
                        KeyDef keydef) throws SQLException, DataSetException
    {
        super(conn, tableName, columns, keydef);
    }

    /**
     * Fetches all rows: -1 flows through as max with a start of 0.
     */
    public DataSet fetchRecords() throws SQLException, DataSetException
    {
        return fetchRecords(-1);
    }

    public DataSet fetchRecords(int max) throws SQLException, DataSetException
    {
        return fetchRecords(0, max);
    }

    /**
     * Rebuilds selectString from the current where, order and other before the inherited fetch
     * runs it.
     */
    public DataSet fetchRecords(int start, int max) throws SQLException,
        DataSetException
    {
        buildSelectString();
        return super.fetchRecords(start, max);
    }

    public String attributes()
    {
        return super.getColumns();
    }

    public KeyDef keydef()
    {
        return super.keydef();
    }

    public ResultSet resultSet() throws SQLException, DataSetException
    {
        return super.resultSet();
    }

    public Schema schema()
    {
        return super.schema();
    }

    public int save() throws SQLException, DataSetException
    {
        return save(connection(), false);
    }

    public int save(boolean intransaction) throws SQLException, DataSetException
    {
        return save(connection(), intransaction);
    }

    /**
     * Saves each record in list order, then drops records marked as zombies. The return value
     * counts every record visited, so a set of 3 returns 3 even if one is removed afterwards.
     */
    public int save(Connection conn, boolean intransaction) throws SQLException,
        DataSetException
    {
        int j = 0;
        Enumeration e = records.elements();
        while (e.hasMoreElements())
        {
            Record rec = (Record) e.nextElement();
            rec.save(conn);
            j++;
        }
        // Removal happens only after every record has been saved, so the enumeration over records
        // is not disturbed.
        removeDeletedRecords();

        return j;
    }

    public int saveWithoutStatusUpdate(Connection conn) throws SQLException,
        DataSetException
    {
        throw new DataSetException("Not yet implemented!");
    }

    public String debugInfo()
    {
        return "Not yet implemented!";
    }

    public void removeDeletedRecords() throws DataSetException
    {
        // Enumerates a clone because removeRecord changes records; enumerating the live Vector
        // while removing could skip elements.
        Enumeration e = ((Vector) records.clone()).elements();
        Record rec;
        while (e.hasMoreElements())
        {
            rec = (Record) e.nextElement();
            if (rec.isAZombie())
            {
                removeRecord(rec);
            }
        }
    }

    public void setOptimisticLockingColumn(String olc)
    {
        optimisticLockingCol = olc;
    }

    public String optimisticLockingCol()
    {
        return optimisticLockingCol;
    }

    /**
     * Null is rejected, but an empty string is accepted and simply leaves out the WHERE clause.
     */
    public TableDataSet where(String where) throws DataSetException
    {
        if (where == null)
        {
            throw new DataSetException("null not allowed for where clause");
        }
        this.where = where;
        return this;
    }

    /**
     * Unlike the string setters, null is allowed here and means no condition. The tree is rendered
     * only when a condition query is built.
     */
    public TableDataSet conditionWhere(Condition cond) throws DataSetException
    {
        this.cond = cond;
        return this;
    }

    String getWhere()
    {
        return where;
    }

    /**
     * Same rule as where: null throws, and an empty string omits ORDER BY.
     */
    public TableDataSet order(String order) throws DataSetException
    {
        if (order == null)
        {
            throw new DataSetException("null not allowed for order clause");
        }
        this.order = order;
        return this;
    }

    /**
     * Null throws. The text is used both in the select list and after GROUP BY in the group
     * queries.
     */
    public TableDataSet group(String group) throws DataSetException
    {
        if (group == null)
        {
            throw new DataSetException("null not allowed for group clause");
        }
        this.group = group;
        return this;
    }

    String getOrder()
    {
        return order;
    }

    /**
     * Appended verbatim after the ORDER BY part, preceded by one space.
     */
    public TableDataSet other(String other) throws DataSetException
    {
        if (other == null)
        {
            throw new DataSetException("null not allowed for other clause");
        }
        this.other = other;
        return this;
    }

    String getOther()
    {
        return other;
    }

    public void refresh(Connection conn) throws SQLException, DataSetException
    {
        Enumeration e = records.elements();
        Record rec;
        while (e.hasMoreElements())
        {
            rec = (Record) e.nextElement();
            rec.refresh(conn);
        }
    }

    public void setRefreshOnSave(boolean val)
    {
        refreshOnSave = val;
    }

    public boolean refreshOnSave()
    {
        return refreshOnSave;
    }

    public TableDataSet tableQualifier(String tq)
    {
        schema().appendTableName(tq);
        return this;
    }

    public String tableName() throws DataSetException
    {
        return super.tableName();
    }

    public void updateStatus() throws SQLException, DataSetException
    {
        throw new DataSetException("Not yet implemented!");
    }

    /**
     * Returns the plain string query built from where, order and other, not the Condition-based
     * one, and overwrites the shared selectString buffer.
     */
    public String getSelectString() throws
        DataSetException
    {
        buildSelectString();
        return selectString.toString();
    }

    /**
     * Reuses the inherited selectString buffer, truncating it rather than allocating a new one.
     * Example: where("a = 1") and order("b") give SELECT <attributes> FROM <table> WHERE a = 1
     * ORDER BY b.
     */
    private void buildSelectString() throws
        DataSetException
    {
        if (selectString == null)
        {
            selectString = new StringBuffer(256);
        }
        else
        {
            selectString.setLength(0);
        }
        selectString.append("SELECT ");
        selectString.append(schema().attributes());
        selectString.append(" FROM ");
        selectString.append(tableName());
        if (where != null && where.length() > 0)
        {
            selectString.append(" WHERE " + where);
        }
        if (order != null && order.length() > 0)
        {
            selectString.append(" ORDER BY " + order);
        }
        if (other != null && other.length() > 0)
        {
            selectString.append(" " + other);
        }
    }

    /**
     * Same layout as buildSelectString, but the WHERE part comes from the Condition tree. Calling
     * it also refills cols and values, so its SQL must be bound with those values before anything
     * else is rendered.
     */
    private String buildConditionSelectString() throws
        com.zentafen.common.database.DataSetException
    {
        StringBuffer result = new StringBuffer(256);
        result.append("SELECT ");
        result.append(schema().attributes());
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
        return result.toString();
    }

    /**
     * Counts rows per group. With group "dept", the query reads SELECT COUNT(*) AS
     * COUNT_RESULT,dept FROM <table> [WHERE ...] GROUP BY dept, so the group text must work both
     * as a select list and as a GROUP BY list.
     */
    private String buildConditionGroupString() throws
        com.zentafen.common.database.DataSetException
    {
        StringBuffer result = new StringBuffer(256);
        result.append("SELECT COUNT(*) AS COUNT_RESULT,");
        result.append(group);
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
        result.append(" GROUP BY ").append(group);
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
     * Like buildConditionGroupString, but also selects SUM(sumCol) AS SUM_RESULT. sumCol goes into
     * the SQL as text, not as a bound parameter.
     */
    private String buildConditionGroupSumString(String sumCol) throws
        com.zentafen.common.database.DataSetException
    {
        StringBuffer result = new StringBuffer(256);
        result.append("SELECT COUNT(*) AS COUNT_RESULT, SUM(" + sumCol +
                      ") AS SUM_RESULT, ");
        result.append(group);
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
        result.append(" GROUP BY ").append(group);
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
     * 生成查询条件SQL语句
     * @param cond Condition
     * @return String
     * @throws DataSetException
     */
    private String getWhereClause(Condition cond) throws DataSetException
    {
        // Only the root call resets the placeholder lists; recursive calls for sub conditions
        // append to them, so values keep the same depth-first order as the ? marks. A null root
        // also clears them and yields an empty clause.
        if (cond == this.cond)
        {
            values.clear();
            cols.clear();
        }
        if (cond == null)
        {
            return "";
        }

        StringBuffer result = new StringBuffer();

        // A node with sub conditions is a compound whose non-empty child clauses are joined by
        // getSubOperator. Example: children ( a = ? ) and ( b > ? ) with sub operator AND render
        // as " (( a = ? ) AND ( b > ? )) " with two values queued.
        List subCondition = cond.getSubCondition();
        if (subCondition != null && subCondition.size() != 0)
        {
            StringBuffer sb = new StringBuffer();
            Condition[] subConds = (Condition[])subCondition.toArray(new
                Condition[0]);
            for (int i = 0; i < subConds.length; i++)
            {
                String subClause = getWhereClause(subConds[i]);

                if (!subClause.equals(""))
                {
                    if (sb.length() != 0)
                    {
                        sb.append(" ");
                        sb.append(cond.getSubOperator());
                        sb.append(" ");
                    }
                    sb.append(subClause);
                }
            }

            // Children that render empty are dropped. If all are empty the compound renders
            // nothing, and NOT is added only around a non-empty group.
            if (sb.length() > 0)
            {
                sb.insert(0, " (");
                sb.append(") ");

                if (cond.isReverse())
                {
                    sb.insert(0, " NOT ");
                }
            }
            result.append(sb.toString());
        }
        else
        {
            // A leaf whose column the schema does not know (isColumn returns 0) yields only its
            // concrete condition text, or nothing, and adds no placeholder.
            if (schema().isColumn(cond.getColumn()) == 0)
            {
                if (cond.hasConcreteCondition())
                {
                    result.append(cond.getConcreteCondition());
                    return result.toString();
                }
                else
                {
                    return "";
                }
            }

            // A known column becomes ( column operator ? ). The value is never inlined; it is
            // queued in values with the column's type from the schema for later binding.
            if (cond.isReverse())
            {
                result.append(" NOT ");
            }

            result.append("( ");
            result.append(cond.getColumn());
            result.append(" ");
            result.append(cond.getOperator());
            result.append(" ");
            result.append("?");
            result.append(" )");
            cols.add(cond.getColumn());

            values.add(new Value(schema().isColumn(cond.getColumn()),
                                 schema().getColumn(cond.getColumn()).typeEnum(),
                                 cond.getValue()));
        }

        // Concrete condition text is appended verbatim after the generated part, for leaves and
        // compounds alike, with no separator.
        if (cond.hasConcreteCondition())
        {
            result.append(cond.getConcreteCondition());
        }

        return result.toString();
    }

    public DataSet fetchRecordsByCondition() throws SQLException,
        DataSetException
    {
        return fetchRecordsByCondition( -1);
    }

    public DataSet fetchRecordsByCondition(int max) throws SQLException,
        DataSetException
    {
        return fetchRecordsByCondition(0, max);
    }

    /**
     * Reads rows from the condition query, discarding rows before start on the client side.
     * Example: start 10 and max 5 skip 10 rows and keep the next 5. A max of -1 keeps every
     * remaining row, since fetchCount never equals -1.
     */
    public DataSet fetchRecordsByCondition(int start, int max) throws
        SQLException, DataSetException
    {
        // A max of 0 is refused because the loop test fetchCount != max would stop before reading
        // any row.
        if (max == 0)
        {
            throw new DataSetException(
                "Max is 1 based and must be greater than 0!");
        }
        // Refuses a second fetch while records from an earlier one remain; clearRecords must run
        // first.
        if (lastFetchSize() > 0 && records != null)
        {
            throw new DataSetException(
                "You must call DataSet.clearRecords() before executing DataSet.fetchRecords() again!");
        }

        // Builds the SQL first, because rendering the condition fills values, which the loop below
        // binds as parameters 1 to n.
        String selectString = buildConditionSelectString();
        log.debug("search sql is: [" + selectString + "]");
        PreparedStatement pstmt = null;
        try
        {
            pstmt = connection().prepareStatement(selectString);
            for (int i = 0; i < values.size(); i++)
            {
                ( (Value) values.get(i)).setPreparedStatementValue(pstmt,
                    i + 1);
            }

            // Stored in the inherited resultSet field before Record objects are created from this
            // data set.
            resultSet = pstmt.executeQuery();

            // Pre-sizes the Vector to max only when no list existed yet; otherwise a fresh empty
            // Vector replaces any earlier records.
            if (records == null && max > 0)
            {
                records = new Vector(max);
            }
            else
            {
                records = new Vector();
            }
            int startCounter = 0;
            int fetchCount = 0;

            while (!allRecordsRetrieved() && fetchCount != max)
            {

                if (resultSet.next())
                {
                    if (startCounter >= start)
                    {
                        Record rec = new Record(this);
                        records.addElement(rec);
                        fetchCount++;
                    }
                    else
                    {
                        startCounter++;
                    }
                }
                else
                {
                    setAllRecordsRetrieved(true);
                    break;
                }
            }

            // Recorded so that a later call while records are still present is refused by the
            // guard above.
            lastFetchSize = fetchCount;

            return this;
        }
        catch (Exception e)
        {
            log.error("error.searchbycondition", e);
            throw new DataSetException("error.searchbycondition", e);

        }
        finally
        {
            if (pstmt != null)
            {
                try
                {
                    pstmt.close();
                }
                catch (Exception ex)
                {
                }
            }
        }
    }

    /**
     * Returns one HashMap per group row, keyed by result column name, such as COUNT_RESULT and the
     * group columns, and holding that row's values.
     */
    public ArrayList fetchGroupRecordsByCondition() throws SQLException,
        DataSetException
    {
        // Built before the schema swap, so condition columns are checked against the table's own
        // schema.
        String selectString = buildConditionGroupString();
        Schema savedSchema = schema;
        log.debug("search sql is: [" + selectString + "]");

        ArrayList searchResult = new ArrayList();

        PreparedStatement pstmt = null;
        try
        {
            pstmt = connection().prepareStatement(selectString);
            for (int i = 0; i < values.size(); i++)
            {
                ( (Value) values.get(i)).setPreparedStatementValue(pstmt,
                    i + 1);
            }

            resultSet = pstmt.executeQuery();
            // Replaces schema with one read from the result metadata, so Record(this) and
            // rec.schema() describe the aggregate columns instead of the table's.
            Schema tableSchema = new Schema();
            tableSchema.populate(resultSet.getMetaData(), null);
            schema = tableSchema;

            StringUtils.split(group, ",");
            HashMap form;
            while (resultSet.next())
            {
                form = new HashMap();
                Record rec = new Record(this);
                for (int j = 1; j <= rec.size(); j++)
                {
                    form.put(rec.schema().column(j).name(),
                             rec.getValue(j).getValueObj()
                             );
                }
                searchResult.add(form);
            }
        }
        catch (Exception e)
        {
            log.error("error.searchbycondition", e);
            throw new DataSetException("error.searchbycondition", e);

        }
        finally
        {
            if (null != resultSet)
            {
                try
                {
                    resultSet.close();
                }
                catch (Exception ex)
                {
                }
            }
            if (pstmt != null)
            {
                try
                {
                    pstmt.close();
                }
                catch (Exception ex)
                {
                }
            }
            // Restored in finally so the table schema comes back even when the query fails.
            schema = savedSchema;
        }
        return searchResult;
    }

    /**
     * Same flow as fetchGroupRecordsByCondition, except that each map also holds SUM_RESULT.
     */
    public ArrayList fetchGroupSumRecordsByCondition(String sumCol) throws
        SQLException, DataSetException
    {
        String selectString = buildConditionGroupSumString(sumCol);
        Schema savedSchema = schema;
        log.debug("search sql is: [" + selectString + "]");

        ArrayList searchResult = new ArrayList();

        PreparedStatement pstmt = null;
        try
        {
            pstmt = connection().prepareStatement(selectString);
            for (int i = 0; i < values.size(); i++)
            {
                ( (Value) values.get(i)).setPreparedStatementValue(pstmt,
                    i + 1);
            }

            resultSet = pstmt.executeQuery();
            Schema tableSchema = new Schema();
            tableSchema.populate(resultSet.getMetaData(), null);
            schema = tableSchema;

            StringUtils.split(group, ",");
            HashMap form;
            while (resultSet.next())
            {
                form = new HashMap();
                Record rec = new Record(this);
                for (int j = 1; j <= rec.size(); j++)
                {
                    form.put(rec.schema().column(j).name(),
                             rec.getValue(j).getValueObj()
                             );
                }
                searchResult.add(form);
            }
        }
        catch (Exception e)
        {
            log.error("error.searchbycondition", e);
            throw new DataSetException("error.searchbycondition", e);

        }
        finally
        {
            if (null != resultSet)
            {
                try
                {
                    resultSet.close();
                }
                catch (Exception ex)
                {
                }
            }
            if (pstmt != null)
            {
                try
                {
                    pstmt.close();
                }
                catch (Exception ex)
                {
                }
            }
            schema = savedSchema;
        }
        return searchResult;
    }

    /**
     * Counts rows matching cond; a null cond renders as an empty clause, so the count covers the
     * whole table. Each call re-renders cond and rebinds values, and it returns 0 if no row comes
     * back.
     */
    public int fetchRecordsCountByCondition() throws DataSetException
    {
        // Allowed only while count is -1; clearRecords restores that value.
        if (count != -1)
        {
            throw new DataSetException(
                "You must call TableDataSet.clearRecords() before executing DataSet.fetchRecordsCountByCondition() again!");
        }
        StringBuffer selectCountString = new StringBuffer(256);
        selectCountString.append("SELECT COUNT(*) FROM ");
        selectCountString.append(tableName());
        String whereClause = getWhereClause(cond);
        if (!"".equals(whereClause))
        {
            selectCountString.append(" WHERE ");
            selectCountString.append(whereClause);
        }
        PreparedStatement pstmt = null;
        try
        {
            pstmt = connection().prepareStatement(selectCountString.toString());
            for (int i = 0; i < values.size(); i++)
            {
                ( (Value) values.get(i)).setPreparedStatementValue(pstmt,
                    i + 1);
            }

            ResultSet resultSet = pstmt.executeQuery();
            if (resultSet.next())
            {
                return resultSet.getInt(1);
            }

            return 0;
        }
        catch (Exception e)
        {
            log.error("error.db.searchcount", e);
            throw new DataSetException("error.search", e);
        }
        finally
        {
            if (pstmt != null)
            {
                try
                {
                    pstmt.close();
                }
                catch (Exception ex)
                {
                }
            }
        }
    }

    /**
     * Returns SUM(sumCol) over the matching rows read through getInt. A SQL NULL sum, as with no
     * matching rows, therefore comes back as 0.
     */
    public int fetchRecordsSumByCondition(String sumCol) throws DataSetException
    {
        if (count != -1)
        {
            throw new DataSetException(
                "You must call TableDataSet.clearRecords() before executing DataSet.fetchRecordsCountByCondition() again!");
        }
        StringBuffer selectCountString = new StringBuffer(256);
        selectCountString.append("SELECT SUM(" + sumCol + ") FROM ");
        selectCountString.append(tableName());
        String whereClause = getWhereClause(cond);
        if (!"".equals(whereClause))
        {
            selectCountString.append(" WHERE ");
            selectCountString.append(whereClause);
        }
        PreparedStatement pstmt = null;
        try
        {
            pstmt = connection().prepareStatement(selectCountString.toString());
            for (int i = 0; i < values.size(); i++)
            {
                ( (Value) values.get(i)).setPreparedStatementValue(pstmt,
                    i + 1);
            }

            ResultSet resultSet = pstmt.executeQuery();
            if (resultSet.next())
            {
                return resultSet.getInt(1);
            }

            return 0;
        }
        catch (Exception e)
        {
            log.error("error.db.searchcount", e);
            throw new DataSetException("error.search", e);
        }
        finally
        {
            if (pstmt != null)
            {
                try
                {
                    pstmt.close();
                }
                catch (Exception ex)
                {
                }
            }
        }
    }


    /**
     * Besides the inherited reset, drops the condition and its placeholder lists and resets count.
     * conditionWhere must be called again before the next condition query.
     */
    public DataSet clearRecords()
    {
        super.clearRecords();

        count = -1;
        values = new ArrayList();
        cols = new ArrayList();
        cond = null;
        return this;
    }

    /**
     * Returns a newly constructed Schema, not the one held by schema().
     */
    public Schema getSchema() throws DataSetException
    {
        return new Schema();
    }
}
