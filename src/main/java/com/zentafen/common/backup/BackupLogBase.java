/*
 * Holds the in-memory record list that subclasses fill; the base parse hook changes nothing and
 * returns zero.
 */
package com.zentafen.common.backup;

import com.zentafen.common.backup.struct.LogItem;

import java.util.List;
import java.util.Vector;

public class BackupLogBase {

	//备份日志
	protected List<LogItem> m_lstRecord = new Vector<LogItem>();
	
	/**
	 * 解析日志
	 */
	protected int parse(String sz) {
		
		return 0;
	}
}
