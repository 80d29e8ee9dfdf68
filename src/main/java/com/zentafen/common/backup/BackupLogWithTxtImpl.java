/*
 * Keeps backup log records in memory and stores them as a text file with one record per
 * CRLF-terminated line, made of quoted fields separated by commas. load remembers the file name,
 * reads the whole file and hands the text to parse, which replaces the list with the records
 * parseItem can recover. save later rewrites that same file, so load must run before save. add and
 * delete change only the list, and add takes ids from a counter that load resets. Errors while
 * reading or writing the file are logged rather than thrown.
 */
package com.zentafen.common.backup;

import com.zentafen.common.backup.struct.LogItem;
import com.zentafen.common.file.FileTools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.sql.Timestamp;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 用纯文本格式保存的备份日志类
 *
 */
public class BackupLogWithTxtImpl extends BackupLogBase implements BackupLogInterface {

	private Log mLog = LogFactory.getLog(BackupLogWithTxtImpl.class);
	
	private String m_szFileName = null;
	/**
	 * The next id add assigns; after load it is the record count plus one, so loading 5 records
	 * makes the next added item id 6.
	 */
	private int m_nIdIndex = 0;
	
	/**
	 * 手动添加到内存中
	 */
	public void add(LogItem item) throws Exception {
		
		// A null item is ignored and uses up no id.
		if(item == null)
			return;
		item.setId(m_nIdIndex++);
		m_lstRecord.add(item);
	}

	/**
	 * 从记录中删除
	 */
	public void delete(int id) throws Exception {
		
		// Removes only the first record with a matching id and skips null entries; an unknown id
		// leaves the list unchanged.
		int nCount = m_lstRecord.size();
		
		for(int i = 0; i < nCount; i++) {
			
			LogItem item = m_lstRecord.get(i);
			
			if(item == null)
				continue;
			
			if(item.getId() == id) {
				
				m_lstRecord.remove(item);
				// Stopping is required: after remove the list is one shorter, so going on to the
				// old nCount would read past its end.
				break;
			}
		}
	}

	/**
	 * 只删除对应的文件，在日志里保留
	 */
	public void deleteTarFile(int id) throws Exception {
		
		//删除对应的文件
		LogItem item = get(id);

		// The log entry stays in the list; only the file at its location is deleted, and an
		// unknown id does nothing.
		if(item != null) {
			
			FileTools.deleteFile(item.getLocation());
		}
	}
	
	/**
	 * Linear scan returning the first record with this id, or null if none matches.
	 */
	public LogItem get(int id) throws Exception {
		
		LogItem item = null;
		int nCount = m_lstRecord.size();
		
		for(int i = 0; i < nCount; i++) {
			
			LogItem current = m_lstRecord.get(i);
			
			if(current == null)
				continue;
			
			if(current.getId() == id) {
				
				item = current;
				break;
			}
		}
		
		return item;
	}
	
	public java.util.List<LogItem> listAll() throws Exception {
		
		// The live list is returned, so a caller's changes alter what save writes.
		return m_lstRecord;
	}

	/**
	 * Overwrites the file named by the last load; the first field written is the list position
	 * plus one, not the stored id, so ids are renumbered from 1 after the next load.
	 */
	public void save() throws Exception {
		
		File file = new File(m_szFileName);
		FileOutputStream fos = null;
		
		try {
			
			file.createNewFile();
			// Opening the stream truncates the file, so a failure part-way leaves only the records
			// written so far.
			fos = new FileOutputStream(file);			//清空
			
			int nCount = m_lstRecord.size();
			
			//
			// 每行格式: "序号", "时间", "位置", "描述", "操作员"
			//
			
			for(int i = 0; i < nCount; i++) {
				
				LogItem item = m_lstRecord.get(i);
				
				if(item == null)
					continue;
				
				fos.write("\"".getBytes());
				fos.write(Integer.toString(i + 1).getBytes());
				fos.write("\"".getBytes());
				fos.write(", ".getBytes());
				
				fos.write("\"".getBytes());
				// Keeps the first 19 characters of Timestamp.toString, the date and time to the
				// second, dropping the fraction; this is a form Timestamp.valueOf accepts in
				// parseItem.
				fos.write(item.getTime().toString().substring(0, 19).getBytes());
				fos.write("\"".getBytes());
				fos.write(", ".getBytes());
				
				fos.write("\"".getBytes());
				// A quote inside a field is written twice, so a location a"b is stored as "a""b".
				fos.write(item.getLocation().replace("\"", "\"\"").getBytes());
				fos.write("\"".getBytes());
				fos.write(", ".getBytes());
				
				fos.write("\"".getBytes());
				fos.write(item.getDesc().replace("\"", "\"\"").getBytes());
				fos.write("\"".getBytes());
				fos.write(", ".getBytes());
				
				fos.write("\"".getBytes());
				fos.write(item.getOperator().replace("\"", "\"\"").getBytes());
				fos.write("\"".getBytes());
				fos.write("\r\n".getBytes());
			}
			
			fos.flush();
			fos.close();
		}
		catch(Exception e) {
			
			mLog.error(e.toString());
			
			if(mLog.isDebugEnabled())
				e.printStackTrace();
		}
		finally {
			
			if(fos != null) {
				try {
					fos.close();
				}
				catch(Exception e2) {
					mLog.error(e2.toString());
				}
			}
		}
	}

	public void load(String szFile) throws Exception {
		
		// The name is stored before reading, so save targets this file even when it cannot be
		// read.
		m_szFileName = szFile;
		
		File file = new File(m_szFileName);
		
		try {
			
			FileInputStream fis = new FileInputStream(file);
			ByteArrayOutputStream sb = new ByteArrayOutputStream();
			byte buff[] = new byte[1024];
			
			while(true) {
				
				int len = fis.read(buff);
				
				if(len == 0 || len == -1)
					break;
				
				// Bytes are collected whole and decoded later with the platform default charset, the same one save encodes with.
				sb.write(buff, 0, len);
			}
			
			fis.close();
			
			// parse clears the current records first, so load replaces rather than appends.
			parse(sb.toString());
		}
		catch(Exception e) {
			
			mLog.error(e.toString());
			
			if(mLog.isDebugEnabled())
				e.printStackTrace();
		}
		
		//重新计算ID
		m_nIdIndex = m_lstRecord.size() + 1;
	}
	
	@Override
	protected int parse(String sz) {
		
		m_lstRecord.clear();
		
		if(sz == null)
			return 0;
		
		try {
			
			int nBegin = 0;
			int nEnd = 0;
			
			while(true) {
				
				nEnd = sz.indexOf("\r\n", nBegin);
				// A line break inside a quoted field is part of the record: the record ends at the
				// first line break after an even number of quotes.
				while(nEnd != -1 && (nEnd - nBegin - sz.substring(nBegin, nEnd).replace("\"", "").length()) % 2 != 0)
					nEnd = sz.indexOf("\r\n", nEnd + 2);
				
				// The last record may lack a trailing CRLF; it is parsed from nBegin to the end,
				// and an empty remainder is skipped.
				if(nEnd == -1) {
					
					if(nBegin < sz.length()) {
						
						LogItem item = parseItem(sz.substring(nBegin));
						if(item != null)
							m_lstRecord.add(item);
					}
					break;
				}
				
				LogItem item = parseItem(sz.substring(nBegin, nEnd));
				if(item != null)
					m_lstRecord.add(item);
				// Skips the two characters of the CRLF.
				nBegin = nEnd + 2;
			}
		}
		catch(Exception e) {
			
			// If the splitting throws, the list is emptied rather than left half filled.
			m_lstRecord.clear();
		}
		
		return m_lstRecord.size();
	}
	
	/**
	 * Each field is the text between the next pair of double quotes, where a quote written twice
	 * is one quote of the field; separators are skipped, not checked. Returns null if a field is
	 * missing or does not parse.
	 */
	private LogItem parseItem(String sz) {
		
		if(sz == null)
			return null;
		
		LogItem item = new LogItem();
		
		try {
			
			int nBegin = 0;
			int nEnd = 0;
			
			//id
			nBegin = sz.indexOf("\"", nBegin) + 1;
			nEnd = sz.indexOf("\"", nBegin);
			// Id and time are read up to the next quote with no unescaping, as save writes them
			// without quotes inside.
			item.setId(Integer.parseInt(sz.substring(nBegin, nEnd)));
			nBegin = nEnd + 1;
			
			//time
			nBegin = sz.indexOf("\"", nBegin) + 1;
			nEnd = sz.indexOf("\"", nBegin);
			item.setTime(Timestamp.valueOf(sz.substring(nBegin, nEnd)));
			nBegin = nEnd + 1;
			
			//location
			nBegin = sz.indexOf("\"", nBegin) + 1;
			nEnd = closingQuote(sz, nBegin);
			// Doubled quotes collapse back to one, reversing the escaping done in save.
			item.setLocation(sz.substring(nBegin, nEnd).replace("\"\"", "\""));
			nBegin = nEnd + 1;
			
			//desc
			nBegin = sz.indexOf("\"", nBegin) + 1;
			nEnd = closingQuote(sz, nBegin);
			item.setDesc(sz.substring(nBegin, nEnd).replace("\"\"", "\""));
			nBegin = nEnd + 1;
			
			//operator
			nBegin = sz.indexOf("\"", nBegin) + 1;
			nEnd = closingQuote(sz, nBegin);
			item.setOperator(sz.substring(nBegin, nEnd).replace("\"\"", "\""));
		}
		catch(Exception e) {
			
			e.printStackTrace();
			item = null;
		}
		
		return item;
	}
	
	/**
	 * Index of the quote that ends the field starting at nBegin; a quote written twice is part of
	 * the field.
	 */
	private static int closingQuote(String sz, int nBegin) {
		
		// For the text a""b", starting at nBegin, the quote at 1 begins a pair and is skipped, so
		// 4 is returned; -1 means no closing quote, and the caller's substring then throws.
		int nEnd = sz.indexOf("\"", nBegin);
		
		while(nEnd != -1 && sz.startsWith("\"\"", nEnd))
			nEnd = sz.indexOf("\"", nEnd + 2);
		
		return nEnd;
	}
	
	@Override
	public String toString() {
		
		// Uses each item's own toString, one per line, not the quoted file format.
		StringBuffer sb = new StringBuffer();
		int nCount = m_lstRecord.size();
		
		for(int i = 0; i < nCount; i++) {
			
			LogItem item = m_lstRecord.get(i);
			
			if(item == null)
				continue;
			
			sb.append(item.toString());
			sb.append("\r\n");
		}
		
		return sb.toString();
	}
	
	public static void main(String args[]) {
		
		// Sample run: load a log, delete ids 3 and 8, add a new item and save it back to the same
		// file.
		BackupLogWithTxtImpl obj = new BackupLogWithTxtImpl();
		
		try {
			
			obj.load("D:/jakarta-tomcat-4.1.12/webapps/CAAdmin/WEB-INF/conf/backup.log");
			System.out.println(obj.toString());
			
			obj.delete(3);
			obj.delete(8);
			
			LogItem item = new LogItem();
			item.setTime(new Timestamp(System.currentTimeMillis()));
			item.setLocation("C:/xxxx.jar");
			item.setDesc("中华人民共和国");
			item.setOperator("jdoe");
			obj.add(item);
			
			obj.save();
		}
		catch(Exception e) {
			
			e.printStackTrace();
		}
	}
}
