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

/**
 * <p>
 * 增加了动态生成查询语句的功能和可以根据条件进行查询的功能，并支持分组及分组求和查询。
 * <p>
 * A TableDataSet is a collection of Records that are retrieved for a
 * particular table. TableDataSet is the class that actually constructs the SQL
 * statements for interacting with the database.
 * </p>
 */
public abstract class AbstractTableDataSet extends DataSet {

    private static Log log = LogFactory.getLog(AbstractTableDataSet.class
            .getName());

    /**
     * the name of the column to be used to avoid concurrent updates
     */
    protected String optimisticLockingCol;

    /**
     * Additional where clause
     */
    protected String where = null;
    /**
     * Additional order by clause
     */
    protected String order = null;

    /**
     * Additional group by clause
     */
    protected String group = null;

    /**
     * Additional other clause
     */
    protected String other = null;

    /**
     * should be refresh the record on save.
     */
    protected boolean refreshOnSave = false;

    /**
     * 查询的条件
     */
    protected Condition cond = null;

    /**
     * 取得查询结果的总数
     */
    protected int count = -1;

    /**
     * 构造动态查询时的列数组
     */
    protected List<String> cols = new ArrayList<String>();

    /**
     * 构造动态查询时的值数组
     */
    protected List<Value> values = new ArrayList<Value>();

    protected RecordListener recordListener;

    /**
     * Creates a new AbstractTableDataSet.
     */
    public AbstractTableDataSet() throws SQLException, DataSetException {
        super();
    }


    public AbstractTableDataSet(Connection conn, String tableName)
            throws SQLException, DataSetException {
        super(conn, tableName);
    }


    public AbstractTableDataSet(Connection conn, Schema schema, KeyDef keydef)
            throws SQLException, DataSetException {
        super(conn, schema, keydef);
    }

    public AbstractTableDataSet(Connection conn, String tableName, KeyDef keydef)
            throws SQLException, DataSetException {
        super(conn, tableName, keydef);
    }

    public AbstractTableDataSet(Connection conn, String tableName,
                                String columns) throws SQLException, DataSetException {
        super(conn, tableName, columns);
    }

    public AbstractTableDataSet(Connection conn, String tableName,
                                String columns, KeyDef keydef) throws SQLException,
            DataSetException {
        super(conn, tableName, columns, keydef);
    }

    /**
     * @see DataSet#fetchRecords()
     */
    public DataSet fetchRecords() throws SQLException, DataSetException {
        return fetchRecords(-1);
    }

    /**
     * @see DataSet#fetchRecords(int)
     */
    public DataSet fetchRecords(int max) throws SQLException, DataSetException {
        return fetchRecords(0, max);
    }

    /**
     * Builds the select string and fetches the records.
     *
     * @param start
     * @param max
     * @return
     * @exception SQLException
     * @exception DataSetException
     */
    public DataSet fetchRecords(int start, int max) throws SQLException,
            DataSetException {
        buildSelectString();
        return super.fetchRecords(start, max);
    }

    /**
     * returns the columns that are in this TableDataSet
     */
    public String attributes() {
        return super.getColumns();
    }

    /**
     * returns the primary key attributes for this TableDataSet
     *
     * @return The key definition
     */
    public KeyDef keydef() {
        return super.keydef();
    }


    /**
     * Can be used to retrieve the java.sql.ResultSet that is the basis for this
     * TableDataSet.
     *
     * @return the result set
     */
    public ResultSet resultSet() throws SQLException, DataSetException {
        return super.resultSet();
    }


    public Schema schema() {
        return super.schema();
    }


    /**
     * saves the Record's within the TableDataSet
     *
     * @throws SQLException if an error occurs during a databse access
     * @throws DataSetException if a Record cannot be saved
     */
    public int save() throws SQLException, DataSetException {
        return save(connection(), false);
    }

    /**
     * saves the Record's within the TableDataSet using the current connection.
     *
     * @param intransaction
     *            passed on to save(Connection, boolean)
     * @return the number of saved records
     * @throws SQLException
     *             if an error occurs during a databse access
     * @throws DataSetException
     *             if a Record cannot be saved
     */
    public int save(boolean intransaction) throws SQLException, DataSetException {
        return save(connection(), intransaction);
    }

    /**
     * saves the Record's within the TableDataSet
     *
     * @throws SQLException if an error occurs during a databse access
     * @throws DataSetException if a Record cannot be saved
     */
    public int save(Connection conn, boolean intransaction) throws SQLException,
            DataSetException {
        int j = 0;
        Enumeration e = records.elements();

        while (e.hasMoreElements()) {
            Record rec = (Record) e.nextElement();
            rec.save(conn);
            j++;
        }
        removeDeletedRecords();

        return j;
    }

    public int saveWithoutStatusUpdate(Connection conn) throws SQLException, DataSetException {
        throw new DataSetException("Not yet implemented!");
    }

    /**
     * Return a debug string
     *
     * @return The debugInfo
     */
    public String debugInfo() {
        return "Not yet implemented!";
    }

    /**
     * Removes all Records marked for deletion from the Vector of Records.
     */
    public void removeDeletedRecords() throws DataSetException {
        Enumeration e = ((Vector) records.clone()).elements();

        while (e.hasMoreElements()) {
            Record rec = (Record) e.nextElement();

            if (rec.isAZombie()) {
                removeRecord(rec);
            }
        }
    }

    /**
     * sets the optimistic locking column. The optimistic locking column is used
     * to avoid concurrent modifications to records
     *
     * @param olc a string which is the name of the column in the table to be used for
     *            optimistic locking
     */
    public void setOptimisticLockingColumn(String olc) {
        optimisticLockingCol = olc;
    }

    /**
     * returns the optimistic locking column.
     *
     * @return The optimisticLockingVal value
     */
    public String optimisticLockingCol() {
        return optimisticLockingCol;
    }

    /**
     * sets the where clause
     *
     * @param where
     *            The where clause
     */
    public AbstractTableDataSet where(String where) throws DataSetException {
        if (where != null) {
            this.where = where;
        } else {
            throw new DataSetException("null not allowed for where clause");
        }
        return this;
    }

    /**
     * 支持动态条件查询
     *
     * @param cond
     * @return
     */
    public AbstractTableDataSet conditionWhere(Condition cond) throws DataSetException {
        this.cond = cond;
        return this;
    }

    /**
     * get's where clause
     *
     * @return The where value
     */
    String getWhere() {
        return where;
    }


    /**
     * sets the order by clause
     *
     * @param order
     *            The order by clause
     */
    public AbstractTableDataSet order(String order) throws DataSetException {
        if (order != null) {
            this.order = order;
        } else {
            throw new DataSetException("null not allowed for order clause");
        }
        return this;
    }

    /**
     * sets the group by clause
     *
     * @param group
     *            The group by clause
     */
    public AbstractTableDataSet group(String group) throws DataSetException {
        if (group != null) {
            this.group = group;
        } else {
            throw new DataSetException("null not allowed for group clause");
        }
        return this;
    }

    /**
     * Get's order by clause
     *
     * @return The order value
     */
    String getOrder() {
        return order;
    }


    /**
     * sets the other clause
     *
     * @param other
     * @return
     * @exception DataSetException
     */
    public AbstractTableDataSet other(String other) throws DataSetException {
        if (other != null) {
            this.other = other;
        } else {
            throw new DataSetException("null not allowed for other clause");
        }
        return this;
    }

    /**
     * Get's other clause
     *
     * @return The other value
     */
    String getOther() {
        return other;
    }

    /**
     * Refreshes every Record of this TableDataSet from the database.
     *
     * @throws SQLException if an error occurs during a databse access
     * @throws DataSetException if a Record cannot be refreshed
     */
    public void refresh(Connection conn) throws SQLException, DataSetException {
        Enumeration e = records.elements();

        while (e.hasMoreElements()) {
            Record rec = (Record) e.nextElement();
            rec.refresh(conn);
        }
    }

    /**
     * sets whether or not the save() methods generates a refresh by
     * re-selecting all of the data.
     *
     * @param val the new refreshOnSave value
     */
    public void setRefreshOnSave(boolean val) {
        refreshOnSave = val;
    }

    /**
     * returns whether or not the save() methods generates a refresh by
     * re-selecting all of the data.
     *
     * @return The refreshOnSave value
     */
    public boolean refreshOnSave() {
        return refreshOnSave;
    }

    /**
     * used for specifying table name and owner name.
     *
     * @param tq The new tableQualifier value
     */
    public AbstractTableDataSet tableQualifier(String tq) {
        schema().appendTableName(tq);
        return this;
    }


    /**
     * Get's the table name.
     *
     * @return The table name
     */
    public String tableName() throws DataSetException {
        return super.tableName();
    }


    public void updateStatus() throws SQLException, DataSetException {
        throw new DataSetException("Not yet implemented!");
    }

    public String getSelectString() throws DataSetException {
        buildSelectString();
        return selectString.toString();
    }

    /**
     * builds the select string for this TableDataSet
     */
    protected void buildSelectString() throws DataSetException {
        if (selectString == null) {
            selectString = new StringBuffer(256);
        } else {
            selectString.setLength(0);
        }
        selectString.append("SELECT ");
        selectString.append(schema().attributes());
        selectString.append(" FROM ");
        selectString.append(tableName());
        if ((where != null) && (where.length() > 0)) {
            selectString.append(" WHERE " + where);
        }
        if ((order != null) && (order.length() > 0)) {
            selectString.append(" ORDER BY " + order);
        }
        if ((other != null) && (other.length() > 0)) {
            selectString.append(" " + other);
        }
    }

    /**
     * 根据查询条件进行分组查询
     *
     * @return String
     * @throws DataSetException
     */
    protected String buildConditionGroupString()
            throws DataSetException {

        StringBuffer result = new StringBuffer(256);
        result.append("SELECT COUNT(*) AS COUNT_RESULT,");
        result.append(group);
        result.append(" FROM ");
        result.append(this.tableName());
        this.values.clear();
        this.cols.clear();

        if (cond != null) {
            String whereClause = getWhereClause(cond);
            if (!"".equals(whereClause)) {
                result.append(" WHERE ");
                result.append(whereClause);
            }
        }

        result.append(" GROUP BY ").append(group);
        if ((order != null) && (order.length() > 0)) {
            result.append(" ORDER BY " + order);
        }
        if ((other != null) && (other.length() > 0)) {
            result.append(" " + other);
        }
        return result.toString();
    }

    /**
     * 根据查询条件进行分组查询，同时求某一列的和
     *
     * @return String
     * @throws DataSetException
     */
    protected String buildConditionGroupSumString(String sumCol)
            throws DataSetException {

        StringBuffer result = new StringBuffer(256);
        result.append("SELECT COUNT(*) AS COUNT_RESULT, SUM(" + sumCol + ") AS SUM_RESULT, ");
        result.append(group);
        result.append(" FROM ");
        result.append(this.tableName());
        this.values.clear();
        this.cols.clear();

        if (cond != null) {
            String whereClause = getWhereClause(cond);
            if (!"".equals(whereClause)) {
                result.append(" WHERE ");
                result.append(whereClause);
            }
        }

        result.append(" GROUP BY ").append(group);
        if ((order != null) && (order.length() > 0)) {
            result.append(" ORDER BY " + order);
        }
        if ((other != null) && (other.length() > 0)) {
            result.append(" " + other);
        }
        return result.toString();
    }


    /**
     * 根据查询条件构造动态查询语句的条件部分
     *
     * @param cond Condition
     * @throws DataSetException
     * @return String
     */
    protected String getWhereClause(Condition cond) throws DataSetException {
        if (cond == null) {
            return "";
        }
        StringBuffer result = new StringBuffer();
        List subCondition = cond.getSubCondition();

        if ((subCondition == null) || (subCondition.size() == 0)) {
            /* 判断列名是否事表的字段 */
            if (schema().isColumn(cond.getColumn()) != 0) {
                /* 判定查询条件是否按照正确的格式组织 */
                String colName = cond.getColumn();
                String operName = cond.getOperator();
                Object value = cond.getValue();
                if (StringUtils.isEmptyStringWithTrim(colName) ||
                        StringUtils.isEmptyStringWithTrim(operName) ||
                        value == null) {
                }
                else {
                    if (cond.isReverse()) {
                        result.append(" NOT ");
                    }
                    result.append("( ");
                    result.append(cond.getColumn());
                    result.append(" ");
                    result.append(cond.getOperator());
                    result.append(" ");
                    result.append("?");
                    result.append(" )");
                    this.cols.add(cond.getColumn());
                    this.values.add(new Value(schema().isColumn(cond.getColumn()),
                    this.schema().getColumn(cond.getColumn()).typeEnum(),
                    cond.getValue()));
                }
            } else {
                if (cond.hasConcreteCondition()) {
                    result.append(cond.getConcreteCondition());
                    return result.toString();
                } else {
                    return "";
                }
            }
        } else {

            String colName = cond.getColumn();
            String operName = cond.getOperator();
            Object value = cond.getValue();

            /* 当前条件本身有效时，先拼装当前条件，再与子条件组合 */
            if (StringUtils.isEmptyStringWithTrim(colName) ||
                    StringUtils.isEmptyStringWithTrim(operName) ||
                    value == null) {
            }
            else {
                result.append("( ");
                result.append(cond.getColumn());
                result.append(" ");
                result.append(cond.getOperator());
                result.append(" ");
                result.append("?");
                result.append(" )");
                result.append(" ");
                result.append(cond.getSubOperator() + " (");
                this.cols.add(cond.getColumn());
                this.values.add(new Value(schema().isColumn(cond.getColumn()),
                this.schema().getColumn(cond.getColumn()).typeEnum(),
                cond.getValue()));
            }

            StringBuffer sb = new StringBuffer();

            Condition[] subConds = (Condition[]) subCondition.
                    toArray(new Condition[0]);

            for (int i = 0; i < subConds.length; i++) {
                /* 循环调用getWhereClause生成子条件语句 */
                String subClause = getWhereClause(subConds[i]);
                if (!subClause.equals("")) {
                    if (sb.length() != 0) {
                        sb.append(" ");
                        sb.append(cond.getSubOperator());
                        sb.append(" ");
                    }
                    sb.append(subClause);
                }
            }

            if (sb.length() > 0) {
                sb.insert(0, " (");
                sb.append(") ");
                if (cond.isReverse()) {
                    sb.insert(0, " NOT ");
                }
            }

            /* 拼装当前条件语句  */
            result.append(sb.toString());

            if (StringUtils.isEmptyStringWithTrim(colName) ||
                    StringUtils.isEmptyStringWithTrim(operName) ||
                    value == null) {
            }
            else {
                result.append(")");
            }
        }

        if (cond.hasConcreteCondition()) {
            result.append(cond.getConcreteCondition());
        }

        return result.toString();
    }

    /**
     * 抽象方法
     *
     * @throws DataSetException
     * @return String
     */
    protected abstract String buildConditionSelectString(int start, int max)
            throws DataSetException;


    /**
     * 根据条件查询
     *
     * @return DataSet
     * @throws DataSetException
     * @throws SQLException
     */
    public DataSet fetchRecordsByCondition() throws SQLException,
            DataSetException {
        return fetchRecordsByCondition( -1);
    }

    public DataSet fetchRecordsByCondition(int max) throws SQLException,
            DataSetException {
        return fetchRecordsByCondition(0, max);
    }

    public DataSet fetchRecordsByCondition(int start, int max) throws SQLException,
            DataSetException {
        if (max == 0) {
            throw new DataSetException(
                    "Max is 1 based and must be greater than 0!");
        }
        if ((lastFetchSize() > 0) && (records != null)) {
            throw new DataSetException(
                    "You must call DataSet.clearRecords() before executing DataSet.fetchRecords() again!");
        }

        /* 构造动态查询语句 */
        this.values.clear();
        this.cols.clear();
        String selectString = buildConditionSelectString(start, max);

        log.debug("search sql is: [" + selectString + "]");
        PreparedStatement pstmt = connection().prepareStatement(selectString);

        try {
            for (int i = 0; i < this.values.size(); i++) {
                this.values.get(i).setPreparedStatementValue(pstmt, i + 1);
            }

            this.resultSet = pstmt.executeQuery();

            if ((records == null) && (max > 0)) {
                records = new Vector(max);
            } else {
                records = new Vector();
            }
            lastFetchSize = fetchRecord(resultSet, start, max);
        }
        catch (Exception e) {
            log.error("error.searchbycondition", e);
            throw new DataSetException("error.searchbycondition", e);
        }
        finally {
            if (pstmt != null) {
                try {
                    pstmt.close();
                }
                catch (Exception e) {
                }
            }
        }
        return this;
    }

    /**
     * 根据查询条件进行分组查询
     *
     * @throws DataSetException
     * @throws SQLException
     * @return 每行一个以列名为键的HashMap
     */
    public ArrayList<HashMap<String, Object>> fetchGroupRecordsByCondition() throws SQLException,
            DataSetException {
        /* 根据查询条件 构造分组查询语句 */
        String selectString = buildConditionGroupString();

        log.debug("search sql is: [" + selectString + "]");
        ArrayList<HashMap<String, Object>> searchResult = new ArrayList<HashMap<String, Object>>();
        PreparedStatement pstmt = null;
        Schema oldSchema = this.schema;
        try {
            pstmt = connection().prepareStatement(selectString);

            for (int i = 0; i < this.values.size(); i++) {
                this.values.get(i).setPreparedStatementValue(pstmt, i + 1);
            }

            this.resultSet = pstmt.executeQuery();

            /* 按结果集的元数据重建Schema，以包含未在TableDataSet中定义的列 */
            Schema tableSchema = new Schema();
            tableSchema.populate(resultSet.getMetaData(), null);
            this.schema = tableSchema;

            while (resultSet.next()) {
                HashMap<String, Object> form = new HashMap<String, Object> ();
                Record rec = new Record(this);
                for (int i = 1; i <= rec.size(); i++) {
                    form.put(rec.schema().column(i).name(), rec.getValue(i).getValueObj());
                }
                searchResult.add(form);
            }
        }
        catch (Exception e)

        {
            log.error("error.searchbycondition", e);
            throw new DataSetException("error.searchbycondition", e);
        }

        finally {
            if (null != resultSet) {
                try {
                    resultSet.close();
                }
                catch (Exception e) {
                }
            }
            if (pstmt != null) {
                try {
                    pstmt.close();
                }
                catch (Exception e) {}
            }
            this.schema = oldSchema;
        }

        return searchResult;
    }

    /**
     * 根据查询条件进行分组查询，同时求出另外一列的和
     *
     * @throws DataSetException
     * @throws SQLException
     * @return 每行一个以列名为键的HashMap
     */
    public ArrayList<HashMap<String, Object>> fetchGroupSumRecordsByCondition(String sumCol) throws SQLException,
            DataSetException {
        /* 根据查询条件 构造分组查询语句 */
        String selectString = buildConditionGroupSumString(sumCol);

        log.debug("search sql is: [" + selectString + "]");
        ArrayList<HashMap<String, Object>> searchResult = new ArrayList<HashMap<String, Object>>();
        PreparedStatement pstmt = null;
        Schema oldSchema = this.schema;
        try {
            pstmt = connection().prepareStatement(selectString);

            for (int i = 0; i < this.values.size(); i++) {
                this.values.get(i).setPreparedStatementValue(pstmt, i + 1);
            }

            this.resultSet = pstmt.executeQuery();

            /* 按结果集的元数据重建Schema，以包含未在TableDataSet中定义的列 */
            Schema tableSchema = new Schema();
            tableSchema.populate(resultSet.getMetaData(), null);
            this.schema = tableSchema;

            while (resultSet.next()) {
                HashMap<String, Object> form = new HashMap<String, Object> ();
                Record rec = new Record(this);
                for (int i = 1; i <= rec.size(); i++) {
                    form.put(rec.schema().column(i).name(), rec.getValue(i).getValueObj());
                }
                searchResult.add(form);
            }
        }
        catch (Exception e)

        {
            log.error("error.searchbycondition", e);
            throw new DataSetException("error.searchbycondition", e);
        }

        finally {
            if (null != resultSet) {
                try {
                    resultSet.close();
                }
                catch (Exception e) {
                }
            }
            if (pstmt != null) {
                try {
                    pstmt.close();
                }
                catch (Exception e) {}
            }
            this.schema = oldSchema;
        }

        return searchResult;
    }

    /**
     * 根据条件查询记录总数
     *
     * @throws DataSetException
     * @return int
     */
    public int fetchRecordsCountByCondition()
            throws DataSetException {

        int count = 0;
        if (this.count != -1) {
            throw new DataSetException(
                    "You must call TableDataSet.clearRecords() before executing DataSet.fetchRecordsCountByCondition() again!");
        }
        StringBuffer selectCountString = new StringBuffer(256);
        selectCountString.append("SELECT COUNT(*) FROM ");
        selectCountString.append(this.tableName());
        this.values.clear();
        this.cols.clear();
        String whereClause = getWhereClause(cond);
            if (!"".equals(whereClause)) {
              selectCountString.append(" WHERE ");
              selectCountString.append(whereClause);
            }
        if ( (where != null) && (where.length() > 0)) {
         if (!"".equals(whereClause)) {
           selectCountString.append(" AND ( ");
           selectCountString.append(where);
           selectCountString.append(" ) ");
         }
         else {
           selectCountString.append(" WHERE ");
           selectCountString.append(where);
         }
       }

        PreparedStatement pstmt = null;

        try {
            pstmt = connection().prepareStatement(selectCountString.toString());

            for (int i = 0; i < this.values.size(); i++) {
                this.values.get(i).setPreparedStatementValue(pstmt, i + 1);
            }

            ResultSet resultSet = pstmt.executeQuery();

            if (resultSet.next()) {
                count = resultSet.getInt(1);
            }

            return count;
        }
        catch (Exception e) {
            log.error("error.db.searchcount", e);
            throw new DataSetException("error.search", e);
        }
        finally {
            if (pstmt != null) {
                try {
                    pstmt.close();
                }
                catch (Exception e) {
                }
            }
        }
    }

    /**
     * 根据条件求某一列的和
     *
     * @throws DataSetException
     * @return int
     */
    public int fetchRecordsSumByCondition(String sumCol)
                throws DataSetException {

            int count = 0;
            if (this.count != -1) {
                throw new DataSetException(
                        "You must call TableDataSet.clearRecords() before executing DataSet.fetchRecordsCountByCondition() again!");
            }
            StringBuffer selectCountString = new StringBuffer(256);
            selectCountString.append("SELECT SUM(" + sumCol + ") FROM ");
            selectCountString.append(this.tableName());
            this.values.clear();
            this.cols.clear();
            String whereClause = getWhereClause(cond);
            if (!"".equals(whereClause)) {
                selectCountString.append(" WHERE ");
                selectCountString.append(whereClause);
            }

            PreparedStatement pstmt = null;

            try {
                pstmt = connection().prepareStatement(selectCountString.toString());

                for (int i = 0; i < this.values.size(); i++) {
                    this.values.get(i).setPreparedStatementValue(pstmt, i + 1);
                }

                ResultSet resultSet = pstmt.executeQuery();

                if (resultSet.next()) {
                    count = resultSet.getInt(1);
                }

                return count;
            }
            catch (Exception e) {
                log.error("error.db.searchcount", e);
                throw new DataSetException("error.search", e);
            }
            finally {
                if (pstmt != null) {
                    try {
                        pstmt.close();
                    }
                    catch (Exception e) {
                    }
                }
            }
    }

    protected abstract int fetchRecord(ResultSet rs, int start, int max) throws
            DataSetException;

    /**
     * @see DataSet#clearRecords()
     */
    public DataSet clearRecords() {
        super.clearRecords();
        this.count = -1;
        this.values = new ArrayList<Value>();
        this.cols = new ArrayList<String>();
        this.cond = null;

        return this;
    }

    /**
     * Factory method for creating new Records
     *
     * @throws DataSetException
     * @return Record
     */
    protected abstract Record newRecord() throws DataSetException, SQLException;

    /**
     * @return the record listener
     */
    public RecordListener getRecordListener() {
        return recordListener;
    }

    /**
     * @param listener the new record listener
     */
    public void setRecordListener(RecordListener listener) {
        recordListener = listener;
    }

}
