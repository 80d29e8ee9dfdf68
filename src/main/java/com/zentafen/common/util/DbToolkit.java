/*
 * Maps a database type name to its JDBC driver class and connection URL, and closes JDBC resources
 * quietly. getDriver and getDbUrl compare the type case-insensitively against the TYPE_DB_
 * constants and throw IllegalArgumentException for anything else; getDbUrl fills placeholder
 * tokens in a per-type template through createDbUrl. Firebird relative paths are resolved against
 * a prefix held in static state shared by all callers, so setDefaultGdbPathPreFix must run before
 * such URLs are built.
 */
package com.zentafen.common.util;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * 功能描述：数据库操作工具
 */
public class DbToolkit {
	
	/**
	 * Null until setDefaultGdbPathPreFix is called; read only by the Firebird branch of getDbUrl.
	 */
	static String DEFAULT_GDB_PATH_PREFIX;
	
	public static final String TYPE_DB_FIREBIRD = "firebird";
	public static final String TYPE_DB_SYBASE = "sybase";
	public static final String TYPE_DB_MSSQL = "mssql";
	public static final String TYPE_DB_DB2 = "db2";
	public static final String TYPE_DB_ORACLE = "oracle";
	public static final String TYPE_DB_ORACLE_RAC = "oracleRac";
	public static final String TYPE_DB_KINGBASE = "KingbaseES";
	public static final String TYPE_DB_DERBY = "derby";
	public static final String TYPE_DB_GBASE = "gbase";
	public static final String TYPE_DB_DM = "DM";
	public static final String TYPE_DB_MYSQL = "mysql";
	
	public static void setDefaultGdbPathPreFix(String path) {
		DEFAULT_GDB_PATH_PREFIX = path;
	}

	/**
	 * Null-safe close that swallows any failure, so cleanup code calling it cannot throw.
	 */
	public static void releaseConnection(Connection conn) {
    if (null != conn) {
      try {
        conn.close();
        conn = null;
      } catch (Exception ex) {
      }
    }
	}
	public static void releaseStatement(Statement stmt) {
    if (null != stmt) {
      try {
        stmt.close();
        stmt = null;
      } catch (Exception ex) {
      }
    }
	}
	public static void releasePreparedStatement(PreparedStatement pstmt) {
    if (null != pstmt) {
      try {
        pstmt.close();
        pstmt = null;
      } catch (Exception ex) {
      }
    }
	}
	public static void releaseResultset(ResultSet rs) {
    if (null != rs) {
        try {
          rs.close();
          rs = null;
        } catch (Exception ex) {
        }
	  }
	}
	
	/**
	 * 获取jdbc连接时的类名。
	 * @param dbType string 数据库类型
	 * @return string 
	 * @throws IllegalArgumentException
	 */
	public static String getDriver(String dbType) {
		// Matching ignores case, so "MySQL" also matches, and a null dbType matches nothing and
		// reaches the exception; oracle and oracleRac share one driver class.
		if (TYPE_DB_FIREBIRD.equalsIgnoreCase(dbType)) {
			return "org.firebirdsql.jdbc.FBDriver";
		} else if (TYPE_DB_SYBASE.equalsIgnoreCase(dbType)) {
			return "com.sybase.jdbc3.jdbc.SybDriver";
		} else if (TYPE_DB_MSSQL.equalsIgnoreCase(dbType)) {
			return "com.microsoft.sqlserver.jdbc.SQLServerDriver";
		} else if (TYPE_DB_DB2.equalsIgnoreCase(dbType)) {
			return "com.ibm.db2.jcc.DB2Driver";
		} else if (TYPE_DB_ORACLE.equalsIgnoreCase(dbType)) {
			return "oracle.jdbc.driver.OracleDriver";
		} else if (TYPE_DB_ORACLE_RAC.equalsIgnoreCase(dbType)) {
			return "oracle.jdbc.driver.OracleDriver";
		} else if (TYPE_DB_GBASE.equalsIgnoreCase(dbType)) {
			return "com.gbase.jdbc.Driver";
		} else if (TYPE_DB_DERBY.equalsIgnoreCase(dbType)) {
			return "org.apache.derby.jdbc.EmbeddedDriver";
		} else if (TYPE_DB_KINGBASE.equalsIgnoreCase(dbType)) {
			return "com.kingbase.Driver";
		} else if (TYPE_DB_DM.equalsIgnoreCase(dbType)){
			return "dm.jdbc.driver.DmDriver";
		} else if (TYPE_DB_MYSQL.equalsIgnoreCase(dbType)){
			return "com.mysql.jdbc.Driver";
		} else {
			throw new IllegalArgumentException("不支持的数据库类型'" + dbType + "'");	
		}	
	}
	
	/**
	 * 获取jdbc连接时的url
	 * @param dbType string 数据库类型
	 * @return string 
	 * @throws IllegalArgumentException
	 */
	public static String getDbUrl(String dbType, String host, int port, String dbName) {
        // Passes no RAC host and port 0, which only the oracleRac template uses.
        return getDbUrl(dbType, host, port, dbName, null, 0);
	}
	public static String getDbUrl(String dbType, String host, int port, String dbName, String host_rac, int port_rac) {
		if (TYPE_DB_FIREBIRD.equalsIgnoreCase(dbType)) {
			String actualPath = null;
			// A name starting with "." counts as relative: with a prefix set it becomes the
			// canonical path of prefix plus name, e.g. "/data" and "./a.gdb" give "/data/a.gdb";
			// with no prefix, or if canonicalisation fails, it is resolved against the working
			// directory.
			if (dbName.startsWith(".")) { //相对路径
				if (DEFAULT_GDB_PATH_PREFIX != null) {
					final String filePath = DEFAULT_GDB_PATH_PREFIX +File.separatorChar+ dbName;				
					try {
						actualPath = new File(filePath).getCanonicalPath();
					} catch (IOException ex) {
					}
				}
				
				if (actualPath==null) {
					actualPath = new File(dbName).getAbsolutePath();
				}
			} else {
				actualPath = dbName;
			}
			return createDbUrl("jdbc:firebirdsql:%host%/%port%:%dbname%", host, port, actualPath);
			
		} else if (TYPE_DB_SYBASE.equalsIgnoreCase(dbType)) {
			return createDbUrl("jdbc:sybase:Tds:%host%:%port%/%dbname%", host, port, dbName);
			
		} else if (TYPE_DB_MSSQL.equalsIgnoreCase(dbType)) {
			return createDbUrl("jdbc:sqlserver://%host%:%port%;databaseName=%dbname%", host, port, dbName);
			
		} else if (TYPE_DB_DB2.equalsIgnoreCase(dbType)) {
			return createDbUrl("jdbc:db2://%host%:%port%/%dbname%", host, port, dbName);
			
		} else if (TYPE_DB_ORACLE.equalsIgnoreCase(dbType)) {
			return createDbUrl("jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS_LIST=(ADDRESS=(PROTOCOL=TCP)(HOST=%host%)(PORT=%port%)))(CONNECT_DATA=(SERVICE_NAME=%dbname%)(SERVER=DEDICATED)))", 
					host, port, dbName);
					
		} else if (TYPE_DB_ORACLE_RAC.equalsIgnoreCase(dbType)) {
			// Needs both hosts; SERVICE_NAME uses the %path% token, which createDbUrl also fills
			// with dbName.
			return createDbUrl("jdbc:oracle:thin:@(DESCRIPTION =(ADDRESS = (PROTOCOL = TCP)(HOST = %host%)(PORT = %port%))(ADDRESS = (PROTOCOL = TCP)(HOST = %host_rac%)(PORT = %port_rac%))(LOAD_BALANCE = yes)(FAILOVER = ON)(CONNECT_DATA =(SERVER = DEDICATED)(SERVICE_NAME = %path%)(FAILOVER_MODE=(TYPE = SELECT)(METHOD = BASIC)(RETIRES = 20)(DELAY = 15))))", 
					host, port, dbName, host_rac, port_rac);
		} else if (TYPE_DB_GBASE.equalsIgnoreCase(dbType)) {
			return createDbUrl("jdbc:gbase://%host%:%port%/%dbname%", host, port, dbName);
		} else if (TYPE_DB_DERBY.equalsIgnoreCase(dbType)) {
			String actualPath = new File(dbName).getAbsolutePath();
			// The URL has no host or port, so only the absolute path of dbName is inserted.
			return createDbUrl("jdbc:derby:%dbname%", null, 0, actualPath);
		} else if (TYPE_DB_KINGBASE.equalsIgnoreCase(dbType)) {
			return createDbUrl("jdbc:kingbase://%host%:%port%/%dbname%", host, port, dbName);
		} else if (TYPE_DB_DM.equalsIgnoreCase(dbType)) {
			return createDbUrl("jdbc:dm://%host%:%port%/%dbname%", host, port, dbName);
		} else if (TYPE_DB_MYSQL.equalsIgnoreCase(dbType)){
			return createDbUrl("jdbc:mysql://%host%:%port%/%dbname%?useUnicode=true&characterEncoding=UTF-8", host, port, dbName);
		} else {
			throw new IllegalArgumentException("不支持的数据库类型'" + dbType + "'");	
		}		
	}
	
    private static String createDbUrl(final String urlTempl, final String host, final int port, final String dbName) {
        return createDbUrl(urlTempl, host, port, dbName, null, 0);
    }
    
	/**
	 * Tokens are replaced in a fixed order; %host_rac% stays in place when host_rac is null, while
	 * %port_rac% is always filled, with "0" on the four-argument path.
	 */
	private static String createDbUrl(final String urlTempl, final String host, final int port, final String dbName, final String host_rac, final int port_rac) {
		String url = urlTempl;
		url = StringUtils.replaceAll(url, "%host%", host);
		url = StringUtils.replaceAll(url, "%port%", String.valueOf(port));
		url = StringUtils.replaceAll(url, "%dbname%", dbName);
        if (host_rac != null) {url = StringUtils.replaceAll(url, "%host_rac%", host_rac);}
		url = StringUtils.replaceAll(url, "%port_rac%", String.valueOf(port_rac));
		url = StringUtils.replaceAll(url, "%path%", dbName);
		return url;
	}
	
	/**
	 * Long is narrowed by intValue, so 4294967297L becomes 1; a String must hold a decimal int or
	 * parseInt throws; a null argument throws NullPointerException from o.getClass() instead of
	 * the RuntimeException.
	 */
	public final static int numberValue(Object o) throws RuntimeException {
		if (o instanceof Long) {
			return ((Long)o).intValue(); 
		} else if (o instanceof Integer) {
			return ((Integer)o).intValue(); 
		} else if (o instanceof String) {
			return Integer.parseInt((String)o); 
		} else {
			throw new RuntimeException("numberValue function error: the object '"+ o.getClass() +"' is not supported.");
		} 
	}
}
