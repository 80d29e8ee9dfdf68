/*
 * Table data set that passes every SQL string its parent builds, such as SELECT, WHERE, GROUP BY
 * and sum queries, through convert2GbaseString. That method wraps the keyword USER_STATE in
 * backticks. It also supplies GBaseSchema for schemas and GBaseRecord for fetched and added
 * records.
 */
package com.zentafen.common.database;

import com.zentafen.common.util.StringUtils;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Vector;

public class GBaseTableDataSet extends DefaultTableDataSet {

    public GBaseTableDataSet() throws SQLException, DataSetException {
        super();
    }

    public GBaseTableDataSet(Connection conn, String tableName) throws SQLException, DataSetException {
        super(conn, tableName);
    }

    public GBaseTableDataSet(Connection conn, Schema schema, KeyDef keydef) throws SQLException, DataSetException {
        super(conn, schema, keydef);
    }

    public GBaseTableDataSet(Connection conn, String tableName, KeyDef keydef) throws SQLException, DataSetException {
        super(conn, tableName, keydef);
    }

    public GBaseTableDataSet(Connection conn, String tableName, String columns) throws SQLException, DataSetException {
        super(conn, tableName, columns);
    }

    public GBaseTableDataSet(Connection conn, String tableName, String columns, KeyDef keydef) throws SQLException, DataSetException {
        super(conn, tableName, columns, keydef);
    }

    public Schema getSchema() throws DataSetException {
        return (Schema)new GBaseSchema();
    }

    /**
     * Records added here are GBaseRecord objects built from the given data set, not from this one,
     * and are marked for insert. The records vector is created on first use with capacity 10.
     */
    public Record addRecord(DataSet ds) throws DataSetException, SQLException {
         if (ds instanceof QueryDataSet) {
             throw new DataSetException("You cannot add records to a QueryDataSet.");
         }
         if (records == null) {
             records = new Vector<Record>(10);
         }
 	Record rec = new GBaseRecord(ds, true);
 	rec.markForInsert();
         records.addElement(rec);
         return rec;
     }
    
    /**
     * 转换为gbase语句
     */
    String convert2GbaseString(String szSQLString)
    {
    	//针对关键字USER_STATE进行转换
    	{
    		// The search is case-sensitive, though the replacement ignores case. Occurrences that
    		// are already quoted are unquoted first, so converting twice does not
    		// double-quote.
    		if(szSQLString.indexOf("USER_STATE")!=-1)
    		{
    			// For example, "`USER_STATE` = 1" first becomes "USER_STATE = 1" and then
    			// "`USER_STATE` = 1" again.
    			szSQLString = StringUtils.replaceAllNoCase(szSQLString, "`USER_STATE`", "USER_STATE");
    			szSQLString = StringUtils.replaceAllNoCase(szSQLString, "USER_STATE", "`USER_STATE`");
    		}
    	}
    	
    	return szSQLString;
    }

	@Override
	String getWhere() 
	{
		// The WHERE text is converted the same way as the full statements.
		return convert2GbaseString(super.getWhere());
	}

	@Override
	public String getSelectString() throws DataSetException {
		
		return convert2GbaseString(super.getSelectString());
	}

	@Override
	protected String getWhereClause(Condition cond) throws DataSetException {
		
		return convert2GbaseString(super.getWhereClause(cond));
	}
       
	@Override
	protected String buildConditionSelectString(int start,int max) throws DataSetException {
		
		// The parent builds its WHERE part through the overridden getWhereClause, so this string
		// is converted twice; unquoting before quoting keeps that harmless.
		return convert2GbaseString(super.buildConditionSelectString(start,max));
	}
	
	/**
	 * The parent writes into the shared selectString buffer, which is then replaced in place, so
	 * anything that later reads the buffer sees the converted SQL.
	 */
	protected void buildSelectString() throws DataSetException
	{
		super.buildSelectString();
		String newSQL = convert2GbaseString(selectString.toString());
		selectString.setLength(0);
		selectString.append(newSQL);
	}

	/**
	 * The grouping and sum queries are converted too, so USER_STATE is quoted in every query
	 * string built here.
	 */
	@Override
	protected String buildConditionGroupString() throws DataSetException 
	{		
		return convert2GbaseString(super.buildConditionGroupString());
	}

	@Override
	protected String buildConditionGroupSumString(String sumCol) throws DataSetException {
		return  convert2GbaseString(super.buildConditionGroupSumString(sumCol));
	}
	
	/**
	 * Returning GBaseRecord here makes the parent's fetchRecord produce GBase records for each
	 * fetched row.
	 */
	protected Record newRecord() throws DataSetException, SQLException {
		return new GBaseRecord(this);
	}
}
