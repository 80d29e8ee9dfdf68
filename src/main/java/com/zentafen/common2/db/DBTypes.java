/*
 * Lists the supported database kinds, each with a Chinese description and a default port, and
 * finds a kind by its constant name in any letter case.
 */
package com.zentafen.common2.db;

/**
 * 数据库类型枚举
 */
public enum DBTypes {
	/** 支持的数据库类型枚举 */
	FIREBIRD("Firebird数据库", 3050),
	ORACLE("ORACLE数据库", 1521),
	OracleRac("ORACLE数据库(RAC模式)", 1521),
	SYBASE("SYBASE数据库", 6666),
	DB2("IBM DB2数据库", 50000),
	GBASE("南大通用GBase数据库", 0),
	KingbaseES("人大金昌KingbaseES安全数据库", 54321),
	MSSQL("微软SQLServer数据库", 1433),
	DM("达梦数据库", 12345);


	/** 数据库类型的名称描述 */
	private String desc;
	/** 数据库类型的默认端口 */
	private int port;
	private DBTypes(String desc, int port) {
		this.desc = desc;
		this.port = port;
	}

	/**
	 * 获取枚举的描述
	 * @return 数据库类型的名称描述
	 */
	public String desc() {
		return this.desc;
	}
	
	public int defaultPort() {
		return port;
	}
	
	/**
	 * Compares each constant's name() ignoring case, so "oracle" gives ORACLE and "oraclerac"
	 * gives OracleRac; an unknown or null name matches nothing and ends in
	 * IllegalArgumentException.
	 */
	public static DBTypes valueOfWithoutCase(String name) {
		DBTypes[] types = DBTypes.values();
		for (DBTypes type : types) {
			if (type.name().equalsIgnoreCase(name)) {
				return type;
			}
		}
		throw new IllegalArgumentException("不识别的DBTypes类型: " + name);
	}
}
