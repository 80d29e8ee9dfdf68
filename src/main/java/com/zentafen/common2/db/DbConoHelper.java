/*
 * Static helpers that run row searches, counts, sums and grouped queries on one table through a
 * table data set built by TableDataSetFactory. Every query path checks the table name and key
 * string, builds a KeyDef from the key string, and opens a data set on the given connection. It
 * then applies either a Condition or a raw where clause, plus optional grouping and ordering,
 * fetches, and closes the data set in a finally block. Row results are copied into DataValues
 * maps, each tagged with the key string. The many search overloads only fill in defaults and
 * delegate to searchByCondition or to the where-based search.
 */
package com.zentafen.common2.db;

import com.zentafen.common.database.AbstractTableDataSet;
import com.zentafen.common.database.Condition;
import com.zentafen.common.database.DataSetException;
import com.zentafen.common.database.KeyDef;
import com.zentafen.common.database.Record;
import com.zentafen.common.database.RecordListener;
import com.zentafen.common.database.TableDataSetFactory;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 数据库表查询、统计辅助类
 */
public class DbConoHelper {
    /**
     * Row offset used when a caller gives none, meaning the first matching row.
     */
    public static final int DEFAULT_START = 0;
    /**
     * A max of -1 asks the fetch for every matching row instead of a limited page.
     */
    public static final int DEFAULT_MAX = -1;

    /**
     * Shared logger; each failure path logs the exception here before rethrowing it wrapped.
     */
    private static Log log = LogFactory.getLog(DbConoHelper.class.getName());

    /**
     * Closes the data set if one was created and swallows any close exception, so a close failure
     * cannot replace the returned value or the exception already leaving the try block; every
     * finally block in this class calls it.
     */
    private static void closeTds(AbstractTableDataSet tds){
        if(tds != null){ try{tds.close();}catch(Exception e){} }
    }

    /**
     * 根据传入的条件，查询数据库中的某个数据表,可以不从第一条开始
     * 
     * @param conn
     *            数据库连接
     * @param tableName
     *            表名
     * @param primaryKey
     *            主关键字，用逗号隔开
     * @param start
     *            开始的位置
     * @param max
     *            最多查询返回行数
     * @param condition
     *            查询条件
     * @param orderby
     *            排序字段
     * @param orderDirection
     *            排序方式，“desc”则降序，其他情况默认为升序
     * @param recCallback
     *            记录监听器
     * @return List<DataValues> 搜索结果行的ArrayList队列
     * @throws DataSetException
     */
    public static List<DataValues> searchByCondition(Connection conn,
            String tableName, String primaryKey, int start, int max,
            Condition condition, String orderby,String orderDirection,
            RecordListener recCallback)
            throws DataSetException {

        // These checks run before the try block, so a null table or key surfaces as a plain
        // NullPointerException and a negative start as IllegalArgumentException, not wrapped in
        // DataSetException.
        if (tableName == null) { throw new NullPointerException(
                "error.param.tableName"); }
        if (primaryKey == null) { throw new NullPointerException(
                "error.param.primaryKey"); }
        if (start < 0) { throw new IllegalArgumentException(
                "error.param.start"); }

        AbstractTableDataSet tds = null;
        List<DataValues> searchResult = null;
        try {
            // 设置关键字段
            KeyDef kd = new KeyDef().addAttrib(primaryKey);
            tds = TableDataSetFactory
                    .createTableDataSet(conn, tableName, kd);
            
            // Listener, filter and ordering are all set on the data set before
            // fetchRecordsByCondition runs; recCallback is null whenever this method is reached
            // through a search overload.
            tds.setRecordListener(recCallback);
            tds.conditionWhere(condition);
            // Only an orderDirection equal to "desc" in any letter case appends DESC. For example,
            // orderby "id" with "DESC" becomes "id DESC", while "asc", null or any other text
            // leaves plain "id". A null orderby sets no ordering at all.
            if (orderby != null) {
                if (orderDirection != null
                        && "desc".equalsIgnoreCase(orderDirection)) {
                    tds.order(orderby + " DESC");
                } else {
                    tds.order(orderby);
                }
            }
            // 从start开始获取,注意：这里的fetch是fetch into cache
            tds.fetchRecordsByCondition(start, max); // -1表示获取所有符合条件的记录

            // Rows are copied out inside the try, so the copy finishes before the finally block
            // closes the data set; the list stays empty when nothing matched.
            searchResult = new ArrayList<DataValues>();
            for (int i = 0; i < tds.size(); i++) {
                Record record = tds.getRecord(i);
                DataValues item = new DataValues();
                // Column positions in a Record run from 1 to size(), so this loop is 1-based; each
                // column's schema name becomes the map key and its raw value object becomes the
                // map value.
                for (int j = 1; j <= record.size(); j++) {
                    item.put(record.schema().column(j).name(),
                            record.getValue(j).getValueObj());
                }
                // Put after the columns, so it overwrites any column that has the same name; every
                // row carries the caller's key string, for example "ID,VER".
                item.put("com.zentafen.ra.backend.database.util.primarykey", primaryKey);
                searchResult.add(item);
            }

        } catch (Exception ex) {
            // Any failure inside the try, including a DataSetException raised by the data set
            // itself, is logged and rethrown as a new DataSetException whose message names the
            // table, with the original exception kept as the cause.
            log.error("db search error[tableName=" + tableName + "]:"
                    + ex.getMessage(), ex);
            throw new DataSetException("error.database.search[tableName=" + tableName + "]:"
                    + ex.getMessage(), ex);
        } finally {
            closeTds(tds);
        }
        // Reached only on success, so callers never receive the null this variable starts with.
        return searchResult;
    }

    /**
     * 根据传入的条件，查询数据库中的某个数据表,可以不从第一条开始
     * 
     * @param conn
     *            数据库连接
     * @param tableName
     *            表名
     * @param primaryKey
     *            主关键字，用逗号隔开
     * @param start
     *            开始的位置
     * @param max
     *            最多查询返回行数
     * @param condition
     *            查询条件
     * @param orderby
     *            排序字段
     * @param orderDirection
     *            排序方式，“desc”则降序，其他情况默认为升序
     * @return List<DataValues> 搜索结果行的ArrayList队列
     * @throws DataSetException
     */
    public static List<DataValues> search(Connection conn,
            String tableName, String primaryKey, int start, int max,
            Condition condition, String orderby,String orderDirection)
            throws DataSetException {
        // Same as searchByCondition, with no record listener.
        return searchByCondition(conn, tableName, primaryKey, start, max,
                condition, orderby, orderDirection, null);
    }

    /**
     * 根据传入的条件，查询数据库中的某个数据表
     * 
     * @param conn
     *            数据库连接
     * @param tableName
     *            表名
     * @param primaryKey
     *            主关键字，用逗号隔开
     * @param condition
     *            查询条件
     * @param orderby
     *            排序字段
     * @param orderDirection
     *            排序方式，“desc”则降序，其他情况默认为升序
     * @return List<DataValues> 搜索结果行的ArrayList队列
     * @throws DataSetException
     */
    public static List<DataValues> search(Connection conn,
            String tableName, String primaryKey, Condition condition,
            String orderby, String orderDirection) throws DataSetException {
        // Start 0 and max -1 equal DEFAULT_START and DEFAULT_MAX, so every matching row is
        // returned in the requested order.
        return searchByCondition(conn, tableName, primaryKey, 0, -1,
                condition, orderby, orderDirection, null);
    }
    
    /**
     * 根据传入的条件，查询数据库中的某个数据表
     * 
     * @param conn
     *            数据库连接
     * @param tableName
     *            表名
     * @param primaryKey
     *            主关键字，用逗号隔开
     * @param orderby
     *            排序字段
     * @param orderDirection
     *            排序方式，“desc”则降序，其他情况默认为升序
     * @return List<DataValues> 搜索结果行的ArrayList队列
     * @throws DataSetException
     */
    public static List<DataValues> search(Connection conn,
            String tableName, String primaryKey,
            String orderby, String orderDirection) throws DataSetException {
        // Passes a null Condition straight to conditionWhere, with full range and the requested
        // ordering.
        return searchByCondition(conn, tableName, primaryKey, 0, -1,
                null, orderby, orderDirection, null);
    }

    /**
     * 根据传入的条件，查询数据库中的某个数据表
     * 
     * @param conn
     *            数据库连接
     * @param tableName
     *            表名
     * @param primaryKey
     *            主关键字，用逗号隔开
     * @param condition
     *            查询条件
     * @return List<DataValues> 搜索结果行的ArrayList队列
     * @throws DataSetException
     */
    public static List<DataValues> search(Connection conn,
            String tableName, String primaryKey, Condition condition)
            throws DataSetException {
        // Full range, with no ordering and no listener.
        return searchByCondition(conn, tableName, primaryKey, 0, -1,
                condition, null, null, null);
    }

    /**
     * 根据传入的条件，查询数据库中的某个数据表
     * 
     * @param conn
     *            数据库连接
     * @param tableName
     *            表名
     * @param primaryKey
     *            主关键字，用逗号隔开
     * @param start
     *            开始的位置
     * @param max
     *            最多查询返回行数
     * @param condition
     *            查询条件
     * @return List<DataValues> 搜索结果行的ArrayList队列
     * @throws DataSetException
     */
    public static List<DataValues> search(Connection conn,
            String tableName, String primaryKey, int start, int max,
            Condition condition) throws DataSetException {
        // Paged search by Condition, with no ORDER BY set on the data set.
        return searchByCondition(conn, tableName, primaryKey, start, max,
                condition, null, null, null);
    }

    /**
     * 根据传入的条件(where字句)，查询数据库中的某个数据表,可以不从第一条开始
     * 
     * @param conn
     *            数据库连接
     * @param tableName
     *            表名
     * @param primaryKey
     *            主关键字，用逗号隔开
     * @param start
     *            开始的位置
     * @param max
     *            最多查询返回行数
     * @param where
     *            查询条件(where字句)
     * @param orderby
     *            排序字段
     * @param orderDirection
     *            排序方式，“desc”则降序，其他情况默认为升序
     * @return List<DataValues> 搜索结果行的ArrayList队列
     * @throws DataSetException
     */
    public static List<DataValues> search(Connection conn,
            String tableName, String primaryKey, int start, int max,
            String where, String orderby, String orderDirection)
            throws DataSetException {
        // Same checks as searchByCondition, also thrown before the try, but with the message keys
        // error.tableName.null and error.primaryKey.null.
        if (tableName == null) { throw new NullPointerException(
                "error.tableName.null"); }
        if (primaryKey == null) { throw new NullPointerException(
                "error.primaryKey.null"); }
        if (start < 0) { throw new IllegalArgumentException(
                "error.param.start"); }

        AbstractTableDataSet tds = null;
        List<DataValues> searchResult = null;
        try {
            // 设置关键字段
            KeyDef kd = new KeyDef().addAttrib(primaryKey);
            tds = TableDataSetFactory
                    .createTableDataSet(conn, tableName, kd);
            // Unlike the Condition path, a null where clause is skipped and never handed to the
            // data set; a non-null clause is passed as given.
            if (where != null) {
                tds.where(where);
            }
            if (orderby != null) {
                if (orderDirection != null
                        && "desc".equalsIgnoreCase(orderDirection)) {
                    tds.order(orderby + " DESC");
                } else {
                    tds.order(orderby);
                }
            }
            // 从start开始获取,注意：这里的fetch是fetch into cache
            tds.fetchRecords(start, max); // -1表示获取所有符合条件的记录

            // Same row copy as searchByCondition: 1-based columns into a DataValues, then the
            // key-string entry, all before the data set is closed.
            searchResult = new ArrayList<DataValues>();
            for (int i = 0; i < tds.size(); i++) {
                Record record = tds.getRecord(i);
                DataValues item = new DataValues();
                for (int j = 1; j <= record.size(); j++) {
                    item.put(record.schema().column(j).name(),
                            record.getValue(j).getValueObj());
                }
                item.put("com.zentafen.ra.backend.database.util.primarykey", primaryKey);
                searchResult.add(item);
            }

        } catch (Exception ex) {
            // Unlike searchByCondition, the wrapped message here leaves out the table name.
            log.error("db search error", ex);
            throw new DataSetException("error.database.search: "
                    + ex.getMessage(), ex);
        } finally {
            closeTds(tds);
        }
        return searchResult;
    }

    /**
     * 
     * 根据传入的条件(where字句)，查询数据库中的某个数据表
     * 
     * @param conn
     *            数据库连接
     * @param tableName
     *            表名
     * @param primaryKey
     *            主关键字，用逗号隔开
     * @param where
     *            查询条件(where字句)
     * @param orderby
     *            排序字段
     * @param orderDirection
     *            排序方式，“desc”则降序，其他情况默认为升序
     * @return List<DataValues> 搜索结果行的ArrayList队列
     * @throws DataSetException
     */
    public static List<DataValues> search(Connection conn,
			String tableName, String primaryKey, String where,
			String orderby, String orderDirection)
			throws DataSetException {
		// Where-clause search over every matching row, with ordering.
		return search(conn, tableName, primaryKey, DEFAULT_START, DEFAULT_MAX,
				where, orderby, orderDirection);
	}

    /**
     * 
     * 根据传入的条件(where字句)，查询数据库中的某个数据表
     * 
     * @param conn
     *            数据库连接
     * @param tableName
     *            表名
     * @param primaryKey
     *            主关键字，用逗号隔开
     * @param where
     *            查询条件(where字句)
     * @return List<DataValues> 搜索结果行的ArrayList队列
     * @throws DataSetException
     */
    public static List<DataValues> search(Connection conn, String tableName,
            String primaryKey, String where) throws DataSetException {
        // Where-clause search over every matching row, with no ordering.
        return search(conn, tableName, primaryKey, DEFAULT_START,
                DEFAULT_MAX, where, null, null);
    }

    /**
    * 
    * 根据传入的条件(where字句)，查询数据库中的某个数据表,可以不从第一条开始
    * 
    * @param conn
    *            数据库连接
    * @param tableName
    *            表名
    * @param primaryKey
    *            主关键字，用逗号隔开
    * @param start
    *            开始的位置
    * @param max
    *            最多查询返回行数
    * @param where
    *            查询条件(where字句)
    * @return List<DataValues> 搜索结果行的ArrayList队列
    * @throws DataSetException
    */
    public static List<DataValues> search(Connection conn,
            String tableName, String primaryKey, int start, int max,
            String where) throws DataSetException {
        // Paged where-clause search with no ordering.
        return search(conn, tableName, primaryKey, start, max, where, null,
                null);
    }

    /**
     * 根据条件查询某个数据表的总的记录数
     * 
     * @param conn
     *            数据库连接
     * @param tableName
     *            表名
     * @param primaryKey
     *            主关键字，用逗号隔开
     * @param condition
     *            查询条件
     * @return 根据条件查询到的总记录数
     * @throws DataSetException
     */
    public static int count(Connection conn, String tableName,
            String primaryKey, Condition condition) throws DataSetException {
        // Counting takes no paging, so only the table and key are checked; the Condition, even
        // when null, goes straight to conditionWhere.
        if ( tableName == null){ throw new NullPointerException(
                "error.tableName.null"); }
        if (primaryKey == null) { throw new NullPointerException(
                "error.primaryKey.null"); }

        AbstractTableDataSet tds = null;
        try {
            // 设置关键字段
            KeyDef kd = new KeyDef().addAttrib(primaryKey);
            tds = TableDataSetFactory
                    .createTableDataSet(conn, tableName, kd);
            
            tds.conditionWhere(condition);
            // Returning from inside the try still runs the finally close before the caller gets
            // the count.
            return tds.fetchRecordsCountByCondition();
        } catch (Exception ex) {
            log.error("db count error", ex);
            throw new DataSetException("count: " + ex.getMessage(), ex);
        } finally {
            closeTds(tds);
        }
    }
    
    /**
     * 根据条件对某个数据表符合条件的记录的某列求和
     * 
     * @param conn
     *            数据库连接
     * @param tableName
     *            表名
     * @param primaryKey
     *            主关键字，用逗号隔开
     * @param sumCol
     *            要sum的列名
     * @param condition
     *            查询条件
     * @return 符合条件的记录在sumCol列上的和
     * @throws DataSetException
     */
    public static int sum(Connection conn, String tableName,
            String primaryKey, String sumCol, Condition condition) throws DataSetException {
        // Same checks as count; sumCol is passed on without being checked.
        if ( tableName == null){ throw new NullPointerException(
                "error.tableName.null"); }
        if (primaryKey == null) { throw new NullPointerException(
                "error.primaryKey.null"); }

        AbstractTableDataSet tds = null;
        try {
            // 设置关键字段
            KeyDef kd = new KeyDef().addAttrib(primaryKey);
            tds = TableDataSetFactory
                    .createTableDataSet(conn, tableName, kd);
            
            tds.conditionWhere(condition);
            // The data set computes the sum over the rows matched by the condition and returns it
            // as an int; for example, rows holding 2, 3 and 5 in sumCol give 10.
            return tds.fetchRecordsSumByCondition(sumCol);
        } catch (Exception ex) {
            // Logs under the same text as count, but the wrapped message starts with "sum: ".
            log.error("db count error", ex);
            throw new DataSetException("sum: " + ex.getMessage(), ex);
        } finally {
            closeTds(tds);
        }
    }

    /**
     * 根据条件查询某个数据表的总的记录数
     * 
     * @param conn
     *            数据库连接
     * @param tableName
     *            表名
     * @param primaryKey
     *            主关键字，用逗号隔开
     * @param where
     *            查询条件(where字句)
     * @return 根据条件查询到的总记录数
     * @throws DataSetException
     */
    public static int count(Connection conn, String tableName,
            String primaryKey, String where) throws DataSetException {

        // Where-clause form of count; these checks use the error.param.* message keys, unlike the
        // Condition form.
        if ( tableName == null){ throw new NullPointerException(
                "error.param.tableName"); }
        if (primaryKey == null) { throw new NullPointerException(
                "error.param.primaryKey"); }

        AbstractTableDataSet tds = null;
        try {
            // 设置关键字段
            KeyDef kd = new KeyDef().addAttrib(primaryKey);
            tds = TableDataSetFactory
                    .createTableDataSet(conn, tableName, kd);
            // As in the where-based search, a null clause is simply not applied.
            if (where != null) {
                tds.where(where);
            }
            // Uses the same count call as the Condition form, after where() instead of
            // conditionWhere().
            return tds.fetchRecordsCountByCondition();
        } catch (Exception ex) {
            log.error("db count error", ex);
            throw new DataSetException("count: " + ex.getMessage(), ex);
        } finally {
            closeTds(tds);
        }
    }
    /**
     * 根据传入的条件/分组字段/排序字段，分组查询数据库中的某个数据表
     * 
     * @param conn
     *            数据库连接
     * @param tableName
     *            表名
     * @param primaryKey
     *            主关键字，用逗号隔开
     * @param condition
     *            查询条件
     * @param groupby
     *            分组字段
     * @param orderby
     *            排序字段
     * @param orderDirection
     *            排序方式，“desc”则降序，其他情况默认为升序
     * @return List<DataValues> 搜索结果行的ArrayList队列
     * @throws DataSetException
     */
    public static List<DataValues> groupByCondition(Connection conn,
            String tableName, String primaryKey,
            Condition condition, String groupby, String orderby,String orderDirection) 
            throws DataSetException {

        // Grouping is mandatory here, so a null groupby fails with IllegalArgumentException before
        // any data set is opened.
        if (tableName == null) { throw new NullPointerException(
                "error.param.tableName"); }
        if (primaryKey == null) { throw new NullPointerException(
                "error.param.primaryKey"); }
        if (null == groupby){throw new IllegalArgumentException("error.param.groupby");}
       

        AbstractTableDataSet tds = null;
        // Created before the try, so a successful call with no groups returns an empty list, never
        // null.
        List<DataValues> searchResult = new ArrayList<DataValues>();
        try {
            // 设置关键字段
            KeyDef kd = new KeyDef().addAttrib(primaryKey);
            tds = TableDataSetFactory
                    .createTableDataSet(conn, tableName, kd);
            tds.conditionWhere(condition);
            // Grouping is applied after the filter and before the ordering.
            tds.group(groupby);
            if (orderby != null) {
                if (orderDirection != null
                        && "desc".equalsIgnoreCase(orderDirection)) {
                    tds.order(orderby + " DESC");
                } else {
                    tds.order(orderby);
                }
            }
            // Grouped rows arrive already as maps, so there is no Record-to-column copy; each map
            // is copied into a new DataValues with putAll and then tagged with the key string,
            // which replaces any entry with the same name.
            ArrayList<HashMap<String, Object>> result = tds.fetchGroupRecordsByCondition();
            
            for(int i = 0; i < result.size(); i++){
            	DataValues values = new DataValues();
            	values.putAll(result.get(i));
            	values.put("com.zentafen.ra.backend.database.util.primarykey", primaryKey);
            	searchResult.add(values);
            } 
        } catch (Exception ex) {
            log.error("db search error", ex);
            throw new DataSetException("error.database.search: "
                    + ex.getMessage(), ex);
        } finally {
            closeTds(tds);
        }
        return searchResult;
    } 
    
    
    /**
     * 根据传入的条件/分组字段/统计字段/排序字段，分组统计数据库中的某个数据表
     * 
     * @param conn
     *            数据库连接
     * @param tableName
     *            表名
     * @param primaryKey
     *            主关键字，用逗号隔开
     * @param condition
     *            查询条件
     * @param groupby
     *            分组字段
     * @param sumby
     *            统计字段
     * @param orderby
     *            排序字段
     * @param orderDirection
     *            排序方式，“desc”则降序，其他情况默认为升序
     * @return List<DataValues> 搜索结果行的ArrayList队列
     * @throws DataSetException
     */
    public static List<DataValues> groupSumByCondition(Connection conn,
            String tableName, String primaryKey,Condition condition, 
            String groupby,String sumby, String orderby,String orderDirection) 
    		 throws DataSetException {

    	// Same checks as groupByCondition; sumby is passed on without being checked.
    	if (tableName == null) { throw new NullPointerException(
    			"error.param.tableName"); }
    	if (primaryKey == null) { throw new NullPointerException(
    			"error.param.primaryKey"); }
    	if (null == groupby){throw new IllegalArgumentException("error.param.groupby");}


    	AbstractTableDataSet tds = null;
    	List<DataValues> searchResult = new ArrayList<DataValues>();
    	try {
    		// 设置关键字段
    		KeyDef kd = new KeyDef().addAttrib(primaryKey);
    		tds = TableDataSetFactory
    		.createTableDataSet(conn, tableName, kd);
    		tds.conditionWhere(condition);
    		tds.group(groupby);
    		if (orderby != null) {
    			if (orderDirection != null
    					&& "desc".equalsIgnoreCase(orderDirection)) {
    				tds.order(orderby + " DESC");
    			} else {
    				tds.order(orderby);
    			}
    		}
    		// Apart from this fetch receiving sumby, the steps match groupByCondition, including
    		// the copy into DataValues and the key-string entry.
    		ArrayList<HashMap<String, Object>> result = tds.fetchGroupSumRecordsByCondition(sumby);

    		for(int i = 0; i < result.size(); i++){
    			DataValues values = new DataValues();
    			values.putAll(result.get(i));
    			values.put("com.zentafen.ra.backend.database.util.primarykey", primaryKey);
    			searchResult.add(values);
    		} 
    	} catch (Exception ex) {
    		// Logs and wraps failures in the same way as groupByCondition.
    		log.error("db search error", ex);
    		throw new DataSetException("error.database.search: "
    				+ ex.getMessage(), ex);
    	} finally {
    		closeTds(tds);
    	}
    	return searchResult;
    } 

}
