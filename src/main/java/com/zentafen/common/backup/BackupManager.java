/*
 * Reads an XML backup configuration, edits it in memory, writes it back, packs the files it lists
 * into a ZipOutputStream archive and extracts them again. The configuration holds version, save
 * directory, description, date, operator, and lists of variables, patterns and items. load, or
 * loadTarFile via load, fills the three lists and sets m_szConfigFile. saveAs expands the patterns
 * into items with parseBackupPattern and rewrites the XML. backup stamps the date and operator
 * into that file before zipping every item, and restore extracts every item and rewrites the
 * variables. backup, restore and save all read m_szConfigFile and the lists, so one of the load
 * methods normally runs first.
 */
package com.zentafen.common.backup;

import com.zentafen.common.backup.struct.BackupItem;
import com.zentafen.common.backup.struct.BackupPattern;
import com.zentafen.common.backup.struct.BackupVar;
import com.zentafen.common.file.FileTools;
import com.zentafen.common.file.KoalFilenameFilter;
import com.zentafen.common.util.MiscUtil;
import com.zentafen.common.xml.SimpleXPath;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * One instance holds the state of one configuration file, and every public operation reads or
 * replaces the shared fields below.
 */
public class BackupManager
{
	/**
	 * A relative path, so it resolves against the process working directory.
	 */
	private static final String TMP_DIR = "./BackupTmp";
	/**
	 * Serves as the archive entry name of the configuration file, as the file name loadTarFile
	 * extracts under tmpDir, and as the marker restore uses to find the configuration item.
	 */
	private static final String CONFIG_FILE_LABEL = "sysBackupConfigFile";
	private static final String CONFIG_FILE_DESC = "System Backup Configure File"; // 配置文件备份时的描述文字

	private String tmpDir = TMP_DIR; // 解析tar文件或加载XML文件时解压至的临时目录
	private String version = "1.0.0"; // 版本号
	/**
	 * Kept normalized by setSaveDir; backup creates this directory and writes the archive into it.
	 */
	private String saveDir = "";           // tar文件存放的目录
	private String desc = "";						 // 描述
	/**
	 * Replaced by load with the parsed backupdate, or with the current time when that value is
	 * missing or malformed.
	 */
	private Timestamp time = new Timestamp(System.currentTimeMillis()); // 备份的时间戳
	private String operator = "";					// 操作员
	/**
	 * Null until load runs; saveAs copies it as a template when it is set, and backup, save and
	 * parseBackupPattern all read it.
	 */
	private String m_szConfigFile = null;
	
	private List<BackupVar> m_lstBackupVar = new Vector<BackupVar>();
	private List<BackupPattern> m_lstBackupPattern = new Vector<BackupPattern>();
	/**
	 * Filled by load from the XML, but rebuilt from scratch by parseBackupPattern each time saveAs
	 * runs.
	 */
	private List<BackupItem> m_lstBackupItem = new Vector<BackupItem>();
	  
	private Log m_log4j = LogFactory.getLog(BackupManager.class);
	
	/**
	 * 从tar包中读取备份配置信息
	 */
	public boolean loadTarFile(String szTarFile)
	{
		// 解包
		if (!FileTools.untar(szTarFile, FileTools.formatFilePath(tmpDir), CONFIG_FILE_LABEL))
		{
			// The configuration entry could not be extracted into tmpDir; no field has changed
			// yet.
			return false;
		}
		// 获取配置属性
		if (!load(FileTools.formatFilePath(tmpDir + "/" + CONFIG_FILE_LABEL)))
		{
			// load has already reset the lists and pointed m_szConfigFile at the extracted temp
			// copy, so a failure here can leave the lists partly filled.
			return false;
		}
		
		return true;
	}
	
	public boolean load(String szFile)
	{
		// Set before parsing starts, so it changes even when parsing fails; save() later writes
		// back to this path.
		m_szConfigFile = FileTools.formatFilePath(szFile);
		
		m_lstBackupVar.clear();
		m_lstBackupPattern.clear();
		m_lstBackupItem.clear();

		// Stays false unless every section below is parsed without an exception.
		boolean bRet = false;
		
	    try
	    {
	    	SimpleXPath sx = new SimpleXPath(m_szConfigFile);
	    	
	    	// 版本号
	    	version = sx.getValue("/xconf/version", 0);
	    	
	    	// TAR文件的保存目录
	    	setSaveDir(sx.getValue("/xconf/savedir", 0));

	    	// 備份描述
	    	desc = sx.getValue("/xconf/backupdesc", 0);
	    	
	    	// 备份时间
	    	try
	    	{
		    	String tmp = sx.getValue("/xconf/backupdate", 0);   	
		    	// Timestamp.valueOf accepts only the "yyyy-mm-dd hh:mm:ss[.f...]" form and throws
		    	// for null or other text, which the catch turns into the current time.
		    	time = Timestamp.valueOf(tmp);
	    	}
	    	catch (Exception e)
	    	{
	    		time = new Timestamp(System.currentTimeMillis());
	    	}
	    	
	    	// 操作员
	    	operator = sx.getValue("/xconf/operator", 0);

	    	// 参数列表 /xconf/backupvars/var
	    	List<?> lstVarTmp = sx.getNodeList("/xconf/backupvars/var");
		  	// A null node list is treated as an empty section.
		  	if (lstVarTmp != null)
		  	{
		  		for (int n = 0; n < lstVarTmp.size(); n++)
		  		{
		  	    	Node node = (Node)lstVarTmp.get(n);
		  	    	SimpleXPath tmp = new SimpleXPath(node);
		  	    	
		  	    	BackupVar var = new BackupVar();
		  	    	// Paths here are relative to the current var node, not the document root.
		  	    	var.setName(tmp.getValue("./name"));
		  	    	var.setValue(tmp.getValue("./value"));
		  	    	
		  	    	m_lstBackupVar.add(var);
		  		}
		  	}
		  	
	    	// 模式列表 /xconf/backuppatterns/pattern
	    	List<?> lstPatternTmp = sx.getNodeList("/xconf/backuppatterns/pattern");
		  	if (lstPatternTmp != null)
		  	{
		  		for (int n = 0; n < lstPatternTmp.size(); n++)
		  		{
		  	    	Node node = (Node)lstPatternTmp.get(n);
		  	    	SimpleXPath tmp = new SimpleXPath(node);    	
		  	    	
		  	    	BackupPattern pattern = new BackupPattern();
		  	    	pattern.setPattern(tmp.getValue("./pattern"));
		  	    	pattern.setRemark(tmp.getValue("./remark"));
		  	    	// Boolean.valueOf yields true only for "true" in any case; a missing or other
		  	    	// value gives false.
		  	    	pattern.setRecursion(Boolean.valueOf(tmp.getValue("./recursion")));
		  	    	
		  	    	m_lstBackupPattern.add(pattern);
		  		}
		  	}
		  	
		  	// 备份信息 /xconf/backupitems/item
	    	List<?> lstItemTmp = sx.getNodeList("/xconf/backupitems/item");
		  	if (lstItemTmp != null)
		  	{
		  		for (int n = 0; n < lstItemTmp.size(); n++)
		  		{
		  	    	Node node = (Node)lstItemTmp.get(n);
		  	    	SimpleXPath tmp = new SimpleXPath(node);    	
		  	    	
		  	    	BackupItem item = new BackupItem();
		  	    	// The src is stored as read, still holding {name} placeholders; var2real
		  	    	// expands them at backup and restore time.
		  	    	item.setSrc(tmp.getValue("./src"));
		  	    	item.setDst(tmp.getValue("./dst"));
		  	    	item.setRemark(tmp.getValue("./remark"));
		  	    	
		  	    	m_lstBackupItem.add(item);
		  		}
		  	}
		  	
		  	bRet = true;
	    }
	    catch (Exception e)
	    {
			// Only the exception text is logged; the stack trace is printed only when debug is
			// enabled.
			m_log4j.error(e.toString());
			if (m_log4j.isDebugEnabled()) {
				e.printStackTrace();
			}
	    }
	    
	    return bRet;
	}
	
	public boolean saveAs(String szConfigFile)
	{
		boolean bRet = false;
		szConfigFile = FileTools.formatFilePath(szConfigFile);
		
		// 创建配置文件，新文件以已加载的配置为底稿
		try
		{
			File fileConfig = new File(szConfigFile);
			fileConfig.getParentFile().mkdirs();
			// createNewFile returns true only for a new file, and only then is the loaded
			// configuration copied over it, so other nodes of the loaded file are kept; an
			// existing target is edited in place, and any error here is ignored.
			if (fileConfig.createNewFile() && m_szConfigFile != null)
				FileTools.copyFile(m_szConfigFile, szConfigFile);
		}
		catch (Exception e)
		{}
		
		// Patterns are expanded first, so the items written below reflect the files currently on
		// disk, not the items read by load.
		try
		{
			// 先解析一下BackupPattern列表
			parseBackupPattern();

			// 接着开始加载配置文件
		    SimpleXPath backupConfig = new SimpleXPath(szConfigFile);
	    	
	    	// 版本号
		    if ((version != null) && (version.length() > 0))
		    {
		    	// An empty version leaves the value already in the file untouched.
		    	backupConfig.setValue("/xconf/version", version);
		    }
		    
	    	// TAR文件的保存目录
	    	if ((saveDir != null) && (saveDir.length() > 0))
	    	{
	    		backupConfig.setValue("/xconf/savedir", saveDir);
	    	}
	    	
	    	// 备份描述
	    	if ((desc != null) && (desc.length() > 0))
	    	{
	    		backupConfig.setValue("/xconf/backupdesc", desc);
	    	}
	    	else
	    	{
	    		// Unlike the other fields, the description is always written, so an empty desc
	    		// clears it in the file.
	    		backupConfig.setValue("/xconf/backupdesc", "");
	    	}
		    
	    	// 参数列表 /xconf/backupvars/var
			Document document = backupConfig.getDocument();
	    	
			// Old var nodes are removed first, and an exception when none exist is ignored; the
			// list is then appended in order, so the file matches memory exactly.
			try{backupConfig.delNodeAll("/xconf/backupvars/var");}catch (Exception e){}
			
	    	for(int n = 0 ; n < m_lstBackupVar.size(); n++)
	    	{
	    		BackupVar var = m_lstBackupVar.get(n);
	    		if (var != null)
	    		{
			    	Element varElement;
			    	
					Element nameElement = document.createElement("name");
					Node nameNode = document.createTextNode(var.getName());
					nameElement.appendChild(nameNode);

					Element valueElement = document.createElement("value");
					Node valueNode = document.createTextNode(var.getValue());
					valueElement.appendChild(valueNode);

					varElement = document.createElement("var");
					varElement.appendChild(nameElement);
					varElement.appendChild(valueElement);
					// addNode appends under the given parent path, keeping list order in the file.
					backupConfig.addNode("/xconf/backupvars", varElement);				
	    		}
	    	}

	    	// 模式列表 /xconf/backuppatterns/pattern
	    	try{backupConfig.delNodeAll("/xconf/backuppatterns/pattern");}catch (Exception e){}
			
	    	for(int n = 0 ; n < m_lstBackupPattern.size(); n++)
	    	{
	    		BackupPattern pattern = m_lstBackupPattern.get(n);
	    		if (pattern != null)
	    		{
			    	Element patternElement;
			    	
					Element srcElement = document.createElement("pattern");
					Node srcNode = document.createTextNode(pattern.getPattern());
					srcElement.appendChild(srcNode);

					Element remarkElement = document.createElement("remark");
					Node remarkNode = document.createTextNode(pattern.getRemark());
					remarkElement.appendChild(remarkNode);
					
					Element recursionElement = document.createElement("recursion");
					// Written as "true" or "false", which the Boolean.valueOf in load reads back.
					Node recursionNode = document.createTextNode(String.valueOf(pattern.isRecursion()));
					recursionElement.appendChild(recursionNode);				
					
					// The outer element and its first child are both named pattern, matching the
					// ./pattern lookup load performs relative to each outer node.
					patternElement = document.createElement("pattern");
					patternElement.appendChild(srcElement);
					patternElement.appendChild(remarkElement);
					patternElement.appendChild(recursionElement);
					backupConfig.addNode("/xconf/backuppatterns", patternElement);				
	    		}
	    	}
	    	
		  	// 备份信息 /xconf/backupitems/item
	    	try{backupConfig.delNodeAll("/xconf/backupitems/item");}catch (Exception e){}
			
	    	for(int n = 0 ; n < m_lstBackupItem.size(); n++)
	    	{
	    		BackupItem item = m_lstBackupItem.get(n);
	    		if (item != null)
	    		{
			    	// Despite the variable name, this builds an item element with src, dst and
			    	// remark.
			    	Element patternElement;
			    	
					Element srcElement = document.createElement("src");
					Node srcNode = document.createTextNode(item.getSrc());
					srcElement.appendChild(srcNode);

					Element dstElement = document.createElement("dst");
					Node dstNode = document.createTextNode(item.getDst());
					dstElement.appendChild(dstNode);
					
					Element remarkElement = document.createElement("remark");
					Node remarkNode = document.createTextNode(item.getRemark());
					remarkElement.appendChild(remarkNode);
					
					patternElement = document.createElement("item");
					patternElement.appendChild(srcElement);
					patternElement.appendChild(dstElement);
					patternElement.appendChild(remarkElement);
					backupConfig.addNode("/xconf/backupitems", patternElement);				
	    		}
	    	}
		    
		    // 保存配置
			backupConfig.save(szConfigFile);
			  
			// Only time and operator are left out here; backup writes those.
			bRet = true;	
		}
		catch (Exception e)
		{
			m_log4j.error(e.toString());
			if (m_log4j.isDebugEnabled()) {
				e.printStackTrace();
			}
		}
		
		return bRet;
	}
	
	public boolean save()
	{
		// Writes back to the path set by the last load, loadTarFile or restore.
		return saveAs(m_szConfigFile);
	}
	
	public String getDesc()
	{
		return desc;
	}

	public String getOperator()
	{
		return operator;
	}

	public String getSaveDir()
	{
		return saveDir;
	}

	public String getVersion()
	{
		return version;
	}

	public void setDesc(String string)
	{
		desc = string;
	}

	public void setOperator(String string)
	{
		operator = string;
	}

	public void setSaveDir(String string)
	{
		// A null argument becomes an empty string rather than being passed to formatFilePath.
		saveDir = (string == null)?"":FileTools.formatFilePath(string);
	}

	public void setVersion(String string)
	{
		version = string;
	}

	public Timestamp getTime()
	{
		return time;
	}

	public void setTime(Timestamp timestamp)
	{
		time = timestamp;
	}

	public List<BackupVar> getVarList()
	{
		// Returns the live list, so caller edits are what saveAs and var2real later use.
		return m_lstBackupVar;
	}

	public void addVarItem(String szName, String szValue)
	{
		for (int n = 0; n < m_lstBackupVar.size(); n++)
		{
			BackupVar var = m_lstBackupVar.get(n);
			// Names match ignoring case; addVarItem("HOME", "/opt") over an existing "Home"
			// updates its value and keeps the name "Home".
			if (var.getName().equalsIgnoreCase(szName))
			{
				var.setValue(szValue);
				return;
			}
		}

		BackupVar var = new BackupVar();
		var.setName(szName);
		var.setValue(szValue);
		m_lstBackupVar.add(var);
	}
	
	public void cleanVarList()
	{
		m_lstBackupVar.clear();
	}
	
	public List<BackupPattern> getPatternList()
	{
		return m_lstBackupPattern;
	}

	public void setPatternList(List<BackupPattern> vector)
	{
		// Stores the caller's list itself, so later changes on either side are shared.
		m_lstBackupPattern = vector;
	}

	public void addPatternItem(String szPattern, String szRemark, boolean bRecursion)
	{
		// 创建pattern
		BackupPattern pattern = new BackupPattern(); 
		pattern.setPattern(szPattern);
		pattern.setRemark(szRemark);
		// No duplicate check is made, unlike addVarItem; deletePatternItem removes every match.
		pattern.setRecursion(bRecursion);
		
		// 加入列表
		m_lstBackupPattern.add(pattern);
	}
	
	public void deletePatternItem(String szPattern)
	{
		if (szPattern != null)
		{
			int nCount = m_lstBackupPattern.size();
			for (int n = 0; n < nCount; n ++)
			{
				BackupPattern pattern = m_lstBackupPattern.get(n);
				if (pattern != null)
				{
					if (pattern.getPattern().equalsIgnoreCase(szPattern))
					{
						m_lstBackupPattern.remove(n);
						// 删除后列表缩短，重新检查当前位置
						n--;
						// For patterns [a, A, b] and "a": index 0 removes a, n steps back to 0 and
						// the count drops to 2; A then matches at index 0 too, leaving [b].
						nCount--;
					}
				}
			}
		}
	}
	
	public void cleanPatternList()
	{
		m_lstBackupPattern.clear();
	}
	
	private void addBackupItem(String src, String dst, String remark)
	{
		BackupItem item = new BackupItem();
		// The source is stored with variable values turned back into {name} placeholders.
		String szVarSrc = real2var(src);
		item.setSrc(szVarSrc);
		item.setDst(dst);
		item.setRemark(remark);
		
		m_lstBackupItem.add(item);
	}
	
	/**
	 * Collects files into a map keyed by path, so a file matched by several patterns appears once;
	 * the return value is the whole map size, not the count found by this call.
	 */
	private int enumBackupItem(String szPath, String filter, boolean bRecursion, HashMap<String, String> mapBackupItems)
	{
		if ((szPath == null) || (mapBackupItems == null))
		{
			return 0;
		}
		
		File file = new File(szPath);
		KoalFilenameFilter fileFilter = new KoalFilenameFilter(filter);
		// The filter is applied to subdirectories too, so recursion only reaches directories the
		// filter accepts.
		File[] files = file.listFiles(fileFilter);
		
		// listFiles returns null when the path is not a directory or cannot be read.
		if (files == null)
		{
			return 0;
		}
		
		if (files.length == 0)
		{
			return 0;
		}
		
		int nFileCount = files.length;
		for (int n = 0; n < nFileCount; n++)
		{
			if (files[n].isDirectory())
			{
				if (bRecursion)
				{
					// The nested call adds to the same map, so its return value is not needed.
					enumBackupItem(files[n].getPath(), filter, bRecursion, mapBackupItems);
				}
			}
			else
			{
				mapBackupItems.put(files[n].getPath(), files[n].getPath());
			}
		}
		
		return mapBackupItems.size();
	}
	
	private String var2real(String szVar)
	{
		if ((szVar == null) || (m_lstBackupVar == null))
		{
			return null;
		}
		
		String szReal = szVar;
		for (int n = 0; n < m_lstBackupVar.size(); n++)
		{
			BackupVar var = m_lstBackupVar.get(n);
			if (var != null)
			{
				// Each {name} is replaced by its value in list order; with root=/opt/app,
				// "{root}/conf" becomes "/opt/app/conf".
				szReal = MiscUtil.replace(szReal, "{" + var.getName() + "}", var.getValue());
			}
		}
		
		return szReal;
	}

	private String real2var(String szReal)
	{
		if ((szReal == null) || (m_lstBackupVar == null))
		{
			return null;
		}
		
		String szVar = szReal;
		for (int n = 0; n < m_lstBackupVar.size(); n++)
		{
			BackupVar var = m_lstBackupVar.get(n);
			if (var != null)
			{
				// The reverse of var2real: with root=/opt/app, "/opt/app/conf" becomes
				// "{root}/conf"; list order decides which variable claims a value first.
				szVar = MiscUtil.replace(szVar, var.getValue(), "{" + var.getName() + "}");
			}
		}
		
		return szVar;
	}
	
	private void parseBackupPattern()
	{
		// 列表清空，准备解析
		m_lstBackupItem.clear();
		
		HashMap<String, String> mapBackupItems = new HashMap<String, String>();
		// Seeding the map with the configuration file makes it part of every backup even when no
		// pattern matches it.
		mapBackupItems.put(m_szConfigFile, m_szConfigFile);	// 备份配置文件本身
		
		// 根据配置列表中的pattern进行枚举
		int nPatternCount = m_lstBackupPattern.size();
		int nFileCount = 0;
		for (int n = 0; n < nPatternCount; n++)
		{
			BackupPattern pattern = m_lstBackupPattern.get(n);
			if (pattern != null)
			{
				// 分割数据
				String szPattern  = pattern.getPattern();
				// Placeholders are expanded before the pattern is split into a directory and a
				// file filter.
				String szRealPattern = var2real(szPattern);
				String szFilter   = null;
				String szPath	    = szRealPattern;
				
				int nSplit = szRealPattern.lastIndexOf(File.separator);
				if ((nSplit >= 0) && (nSplit < szRealPattern.length()))
				{
					szFilter = szRealPattern.substring(nSplit + 1);
					szPath   = szRealPattern.substring(0, nSplit);
				}
				
				// 枚举
				enumBackupItem(szPath, szFilter, pattern.isRecursion(), mapBackupItems);
			}
		}
		
		// 将列表中的条目全部加入到备份信息中
		// 如果条目为backup.log，则跳过；
		// 如果为配置文件本身，则命名为CONFIG_FILE_LABEL；
		Object[] lstTmp = mapBackupItems.values().toArray();
		// Values come in HashMap order, so the fileN numbering below is not tied to pattern order.
		int nBackupItemCount = (lstTmp == null)?0:lstTmp.length;
		for (int v = 0; v < nBackupItemCount; v++)
		{
			String szItemName = (String)lstTmp[v];
			// Any path containing "backup.log" is left out of the backup.
			if (szItemName.indexOf("backup.log") == (-1))
			{
				// The configuration file, matched ignoring case, always gets the fixed entry name
				// and description that restore looks for.
				if (szItemName.equalsIgnoreCase(m_szConfigFile))
				{
					addBackupItem(szItemName, CONFIG_FILE_LABEL, CONFIG_FILE_DESC); // 备份时的描述文字
				}
				else
				{
					// Other files become file0, file1 and so on, and the counter advances only for
					// files actually added.
					addBackupItem(szItemName, "file" + nFileCount++, "");						
				}
			}
		}
	}
	
	public String backup(String szTarFile)
	{ 
		try
		{
			// Save backup info before
		    SimpleXPath backupConfig = new SimpleXPath(m_szConfigFile);

		    // Written to disk before zipping so the archived configuration carries them;
		    // substring(0, 19) keeps "yyyy-mm-dd hh:mm:ss", which Timestamp.valueOf in load parses
		    // back.
		    backupConfig.setValue2("/xconf/backupdate", time.toString().substring(0, 19));
		    backupConfig.setValue2("/xconf/operator", operator);
		    
			// 保存
			backupConfig.save(m_szConfigFile);
		}
		catch (Exception e)
		{
			// A failure here is logged, and the archive is still built.
			m_log4j.error(e.toString());
			if (m_log4j.isDebugEnabled()) {
				e.printStackTrace();
			}
		}
		
		String szTarFileAllPath = null;
		try
		{
			// 建立文件夹
			String szNowTime = new Timestamp(System.currentTimeMillis()).toString();
			String szTarFilePath = szNowTime + "_" + szTarFile;
			szTarFilePath = szTarFilePath.replace('-', '_');
			szTarFilePath = szTarFilePath.replace(' ', '_');
			// The current timestamp is prefixed to szTarFile, and every '-', ' ' and ':' in the
			// whole name becomes '_', so the name has no spaces or colons.
			szTarFilePath = szTarFilePath.replace(':', '_');
			
			File fileSaveDir = new File(saveDir);
			fileSaveDir.mkdirs();
			
			szTarFileAllPath = saveDir + File.separator + szTarFilePath;
			
			// 建立文件
			File fileTar = new File(szTarFileAllPath);
			if (!fileTar.exists())
			{
				fileTar.createNewFile();
			}
			
			// 建立压缩流
			ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(fileTar));
			// DEFLATED compresses each entry and is also the ZipOutputStream default.
			zos.setMethod(ZipOutputStream.DEFLATED); // 采用流方式,压缩工具默认使用DEFLATER算法   
			
			// 将列表中的条目全部加入到备份信息中
			int nBackupItemCount = m_lstBackupItem.size();
			for (int n = 0; n < nBackupItemCount; n++)
			{
				BackupItem item = m_lstBackupItem.get(n);
				if (item != null)
				{
					// An item with no dst or no src is skipped, since there is no entry name or no
					// file to read.
					if ((item.getDst() == null) || (item.getDst().length() == 0))
					{
						continue;
					}
					
					if ((item.getSrc() == null) || (item.getSrc().length() == 0))
					{
						continue;
					}
					
					FileInputStream fis = null;
					try
					{
						// The entry is named after dst, such as file3 or the configuration label;
						// restore extracts by the same name.
						zos.putNextEntry(new ZipEntry(item.getDst()));
						
						// This wrapper only forwards writes, and it is never closed, so zos stays
						// open for the next entry.
						DataOutputStream dos = new DataOutputStream (zos);
		
						File fileBackupItem = new File(var2real(item.getSrc())); // 把变量替换为真实路径
						fis = new FileInputStream(fileBackupItem);					
						
			            byte[] buff = new byte[2048];            
			            int len = 0;    
			            
			            while (true)
			            {
			            	len = fis.read(buff);
			            	// read gives 0 only for a zero-length buffer, so in practice the loop
			            	// ends at end of file (-1).
			            	if ((len == (-1)) || (len == 0))
			            	{
			            		break;
			            	}
			            	dos.write(buff, 0, len);
			            }
			            
			            zos.closeEntry();
			            
			            fis.close();
					}
					catch (Exception e)
					{
						// A failing item is logged and the loop moves on to the next one.
						m_log4j.error(e.toString());
					}
					finally
					{
						FileTools.iStreamClose(fis); // just a very safe operation.
					}
				}
			}
			
			zos.flush();
			zos.close();
		}
		catch (Exception e)
		{
			// Any failure outside a single item returns null instead of a path.
			szTarFileAllPath = null;
			
			m_log4j.error(e.toString());
			if (m_log4j.isDebugEnabled()) {
				e.printStackTrace();
			}
		}
		
		return szTarFileAllPath;
	}
	
	public boolean restore(String szTarFile)
	{
		boolean bRet = false;
		try
		{
			// 从备份文件中把备份内容取出来
			String szTmpConfigFile = "";
			// Uses the items from the last load or loadTarFile; each dst entry is extracted to its
			// src with placeholders expanded.
			int nBackupItemCount = m_lstBackupItem.size();
			for (int n = 0; n < nBackupItemCount; n++)
			{
				BackupItem item = m_lstBackupItem.get(n);
				if (item != null)
				{
					// tar包中的配置文件放于后，其它文件必须更新后，m_szConfigFile才可以真正生效。
					if (item.getDst().equalsIgnoreCase(CONFIG_FILE_LABEL))
					{
						// Keeps the placeholder path of the configuration item so it can be opened
						// after every file is back in place.
						szTmpConfigFile = item.getSrc();
					}					
					
					FileTools.untarItem(szTarFile, var2real(item.getSrc()), item.getDst());
				}
			}

			// 再把配置文件中的配置内容恢复回来
			try
			{
				// 保存正式的配置文件文件名，系统后续正常启动可以使用
				m_szConfigFile = var2real(szTmpConfigFile);
				
			    // From here m_szConfigFile points to the restored configuration at its real path,
			    // not the temp copy.
			    SimpleXPath backupConfig = new SimpleXPath(m_szConfigFile);

			    // 还原所有信息
		    	backupConfig.setValue2("/xconf/backupdesc", desc);
		    	
		    	// The restored file gets the in-memory description and variables, replacing
		    	// whatever came from the archive.
		    	try
		    	{
			    	// 删除所有变量
		    		backupConfig.delNodeAll("/xconf/backupvars/var");
		    	}
		    	catch (Exception e){}
		    	
		    	// 加入新的变量，按原来的顺序
		    	Document document = backupConfig.getDocument();

		    	for (int n = 0; n < m_lstBackupVar.size(); n++)
		    	{
		    		BackupVar var = m_lstBackupVar.get(n);
		    		if (var != null)
		    		{
				    	Element varElement;
				    	
						Element nameElement = document.createElement("name");
						Node nameNode = document.createTextNode(var.getName());
						nameElement.appendChild(nameNode);
	
						Element valueElement = document.createElement("value");
						Node valueNode = document.createTextNode(var.getValue());
						valueElement.appendChild(valueNode);

						varElement = document.createElement("var");
						varElement.appendChild(nameElement);
						varElement.appendChild(valueElement);
						backupConfig.addNode("/xconf/backupvars", varElement);				
		    		}
		    	}
		    	
				// 保存
				backupConfig.save(m_szConfigFile);
			}
			catch (Exception e)
			{
				m_log4j.error(e.toString());
				if (m_log4j.isDebugEnabled()) {
					e.printStackTrace();
				}
			}
			// Set even when rewriting the configuration failed, because that inner catch only
			// logs.
			bRet = true;			
		}
		catch (Exception e)
		{
			// Only an error during extraction gives false, and only its text is logged.
			m_log4j.error(e.toString());
		}
		
		return bRet;
	}

	public String getBackupTmpDir()
	{
		return tmpDir;
	}

	public void setBackupTmpDir(String string)
	{
		// Changes where the next loadTarFile extracts the configuration.
		tmpDir = string;
	}
}
