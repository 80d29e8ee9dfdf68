/*
 * Operations of a backup log: load records from a file, add, delete and look them up by id in
 * memory, and save them back.
 */
package com.zentafen.common.backup;

import com.zentafen.common.backup.struct.LogItem;

import java.util.List;

public interface BackupLogInterface {

	public void save() throws Exception;
	
	public void load(String szFile) throws Exception;
	
	public void add(LogItem item) throws Exception;
	
	public void delete(int id) throws Exception;
	
	public List<LogItem> listAll() throws Exception;
	
	public LogItem get(int id) throws Exception;
}
