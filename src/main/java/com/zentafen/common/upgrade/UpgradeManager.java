/*
 * Applies an upgrade package given as a plain tar archive. loadTarFile extracts the package's
 * config into tmpDir, and load reads from it the product name, the allowed and new versions, path
 * variables, patterns and copy items. verify checks those versions against the installed Product,
 * then upgrade extracts the whole archive and copies each item from tmpDir to its destination
 * after expanding {name} variables. upgradeExt additionally records the new version on the product
 * and saves it. The three lists are shared state, filled by load or the add methods and read by
 * upgrade, so load must run before upgrade or nothing is copied.
 */
package com.zentafen.common.upgrade;

import com.zentafen.common.Product;
import com.zentafen.common.file.FileTools;
import com.zentafen.common.upgrade.struct.UpgradeItem;
import com.zentafen.common.upgrade.struct.UpgradePattern;
import com.zentafen.common.upgrade.struct.UpgradeVar;
import com.zentafen.common.util.MiscUtil;
import com.zentafen.common.util.StringUtils;
import com.zentafen.common.xml.SimpleXPath;

import java.io.File;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.List;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Node;

/**
 * 
 * 简单的程序升级管理.
 *
 */
public class UpgradeManager {
	/**
	 * Relative, so it resolves against the process working directory.
	 */
	private final static String TMP_DIR = "./tmp";
	private final static String CONFIG_FILE_LABEL = "sysUpgradeConfigFile";
	
	private String tmpDir = TMP_DIR;
	
	//允许升级的版本
	private String allowedversion = null;
	
	//产品名称
	private String productName = null;
	//产品版本
	private String version = "1.0.0";
	//产品描述
	private String desc = "";
	//生成时间
	private java.sql.Timestamp time = new java.sql.Timestamp(System.currentTimeMillis());
	
	private String m_szConfigFile = null;
	private java.util.List<UpgradeVar> m_lstUpgradeVar = new Vector<>();			//变量定义
	private java.util.List<UpgradePattern> m_lstUpgradePattern = new Vector<>(); 		//匹配模式
	private java.util.List<UpgradeItem> m_lstUpgradeItem = new Vector<>();			//单个升级文件
	
	private Log mLog = LogFactory.getLog(UpgradeManager.class);
	/**
	 * 从升级包中加载升级数据包
	 * @param szTarFile 升级包,其中的格式需要是tar格式,注意是tar而不是tar.gz格式
	 * @return 是否成功加载
	 */
	public boolean loadTarFile(String szTarFile){
		// Extracts using CONFIG_FILE_LABEL, then loads the config file of that name under tmpDir;
		// a failure in either step returns false.
		if(!FileTools.untar(szTarFile,FileTools.formatFilePath(tmpDir),CONFIG_FILE_LABEL)){
			return false;	
		}else if(!load(FileTools.formatFilePath(tmpDir + "/" + CONFIG_FILE_LABEL))){
			return false;
		}else
			return true;
	}
	
	/**
	 * 检验合法性,无法升级时抛出异常
	 */
	public void verify(Product product)throws Exception{
		if(!product.getName().equals(productName)){
			throw new Exception("升级包类型不匹配");
		}else{
			String[] oldVersions = StringUtils.split(product.getVersion(),".");
			String[] allowedVersions = StringUtils.split(this.allowedversion,".");
			String[] newVersions = StringUtils.split(this.version,".");
			// Walks the parts left to right and stops at the first x or at the first part where
			// the installed version is higher; a lower part rejects. E.g. with allowed 2.1.x,
			// installed 2.3.0 passes at 3>1, 2.0.5 fails at 0<1, and 2.1.9 reaches x and passes.
			for(int i=0; i<allowedVersions.length; i++){
				if("x".equals(allowedVersions[i]))//如果是x，表示可以忽略
					break;
				int old =  Integer.parseInt(oldVersions[i]);
				int allow =  Integer.parseInt(allowedVersions[i]);
				if(old>allow)
					break;
				if(old<allow){
					throw new Exception("当前系统的版本太低，不能用该升级包来升级，该升级包支持的版本为"+this.allowedversion);
				}
			}
			
			// Same walk against the package version: the first higher package part passes, the
			// first lower one rejects, and equal versions pass. E.g. installed 2.3.0 passes with
			// package 2.4.0 at 3<4 and is rejected with 2.2.0 at 3>2.
			for(int i=0; i<newVersions.length; i++){
				int old =  Integer.parseInt(oldVersions[i]);
				int nv =  Integer.parseInt(newVersions[i]);
				if(old<nv)
					break;
				if(old>nv){
					throw new Exception("当前系统的版本比升级包的版本还高，不能用该升级包来升级，当前系统的版本为"+product.getVersion());
				}
			}
			
		}
	}
	
	/**
	 * 加载配置文件
	 * @param szFile 配置文件,XML格式
	 * @return 是否正确加载
	 */
	public boolean load(String szFile){
		// Clearing the lists first makes a reload replace earlier items rather than append to
		// them.
		this.m_szConfigFile = FileTools.formatFilePath(szFile);
		
		this.m_lstUpgradeVar.clear();
		this.m_lstUpgradePattern.clear();
		this.m_lstUpgradeItem.clear();
	
		boolean bRet = false;
		try{
			SimpleXPath sx = new SimpleXPath(this.m_szConfigFile);
			
			productName = sx.getValue("/xconf/product",0);
			allowedversion = sx.getValue("/xconf/allowedversion",0);
			version = sx.getValue("/xconf/version",0);
			desc = sx.getValue("/xconf/upgradedesc",0);
			// Timestamp.valueOf needs the yyyy-mm-dd hh:mm:ss form, so a missing or malformed
			// makedate falls back to the current time instead of failing the load.
			try{
				String tmp = sx.getValue("/xconf/makedate",0);
				time = java.sql.Timestamp.valueOf(tmp);
			}catch(Exception e){
				time = new Timestamp(System.currentTimeMillis());
			}

			//读取变量定义
			List lstVarTmp = sx.getNodeList("/xconf/upgradevars/var");
			if(lstVarTmp!=null){
				for(int n=0;n<lstVarTmp.size();n++){
					Node node = (Node) lstVarTmp.get(n);
					SimpleXPath tmp = new SimpleXPath(node);
					UpgradeVar var = new UpgradeVar();
					var.setName(tmp.getValue("./name"));
					var.setValue(tmp.getValue("./value"));
					this.m_lstUpgradeVar.add(var);
				}
			}
			
			//读取匹配模式
			List lstPatternTmp = sx.getNodeList("/xconf/upgradepatterns/pattern");
			if(lstPatternTmp!=null){
				for(int n=0;n<lstPatternTmp.size();n++){
					Node node = (Node) lstPatternTmp.get(n);
					SimpleXPath tmp = new SimpleXPath(node);
					UpgradePattern pattern = new UpgradePattern();
					pattern.setPattern(tmp.getValue("./pattern"));
					pattern.setRemark(tmp.getValue("./remark"));
					// Boolean.valueOf is true only for "true" in any case, and anything else,
					// including null, gives false.
					pattern.setRecursion(Boolean.valueOf(tmp.getValue("./recursion")));
					pattern.setOp(tmp.getValue("./op"));
					this.m_lstUpgradePattern.add(pattern);
				}
			}
			
			//读取每个项
			List lstItemTmp = sx.getNodeList("/xconf/upgradeitems/item");
			if(lstItemTmp!=null){
				for(int n=0;n<lstItemTmp.size();n++){
					Node node = (Node) lstItemTmp.get(n);
					SimpleXPath tmp = new SimpleXPath(node);
					UpgradeItem item = new UpgradeItem();
					item.setSrc(tmp.getValue("./src"));
					item.setDst(tmp.getValue("./dst"));
					item.setRemark(tmp.getValue("./remark"));
					this.m_lstUpgradeItem.add(item);
				}
			}
			
			bRet = true;
		}catch(Exception e){
			mLog.error(e.toString());
			if(mLog.isDebugEnabled()){
				e.printStackTrace();
			}
		}

		return bRet;
	}
	
	/**
	 * 获得系统详细描述
	 */
	public String getDesc(){
		return desc;
	}
	
	/**
	 * 获得系统版本
	 */	
	public String getVersion(){
		return version;
	}
	
	/**
	 * 设置系统详细描述
	 */
	public void setDesc(String value){
		desc = value;
	}
	
	/**
	 * 设置系统版本
	 */
	public void setVersion(String value){
		version = value;
	}
	
	/**
	 * 获得生成时间 
	 */
	public java.sql.Timestamp getTime(){
		return time;
	}
	
	/**
	 * 设置生成时间
	 */
	public void setTime(java.sql.Timestamp	timestamp){
		this.time = timestamp;
	}
	
	/**
	 * 获得变量定义列表 
	 * @return 列表,每个项是一个UpgradeVar
	 */
	public java.util.List<UpgradeVar> getUpgradeVar(){
		return m_lstUpgradeVar;
	}
		
	/**
	 * 添加变量定义
	 * @param szName 变量名称
	 * @param szValue 变量值
	 */
	public void addUpgradeVar(String szName, String szValue){
		UpgradeVar var = new UpgradeVar();
		var.setName(szName);
		var.setValue(szValue);
		this.m_lstUpgradeVar.add(var);
	}
	
	/**
	 * 清除所有变量定义项
	 */
	public void clearupUpgradeVar(){
		this.m_lstUpgradeVar.clear();
	}
	

	/**
	 * 获取需要升级的文件的匹配模式
	 * @return 匹配器列表
	 */
	public java.util.List<UpgradePattern> getUpgradePattern(){
		return m_lstUpgradePattern;
	}
	/**
	 * 设置 需要升级的文件的匹配模式
	 */
	public void setUpgradePattern(Vector<UpgradePattern> patterns){
		// Stores the given vector itself, so later changes by the caller show up here and the
		// reverse.
		m_lstUpgradePattern=patterns;
	}
	
	
	/**
	 * 添加一种匹配模式
	 * @param szPattern 匹配模式,文件名称属于这个模式的文件将被升级
	 * @param szRemark 备注
	 * @param bRecursion 是否递归
	 */
	public void addUpgradePattern(String szPattern, String szRemark, boolean bRecursion){
		UpgradePattern pattern = new UpgradePattern();
		pattern.setPattern(szPattern);
		pattern.setRemark(szRemark);
		pattern.setRecursion(bRecursion);
		this.m_lstUpgradePattern.add(pattern);
	}
	
	/**
	 * 删除匹配模式
	 * @param szPattern 需要删除的模式
	 */
	public void deleteUpgradePattern(String szPattern){
		if (szPattern != null){
			int nCount = this.m_lstUpgradePattern.size();
			// 从后往前遍历,删除元素时不影响尚未检查的下标
			for (int n = nCount - 1; n >= 0; n --){
				UpgradePattern pattern = this.m_lstUpgradePattern.get(n);
				if (pattern != null){
					// The match ignores case, and every matching pattern is removed, not just the
					// first.
					if (pattern.getPattern().equalsIgnoreCase(szPattern)){
						m_lstUpgradePattern.remove(n);
					}
				}
			}
		}
	}
	
	/**
	 * 清除所有匹配模式
	 */
	public void clearupUpgradePattern(){
		this.m_lstUpgradePattern.clear();
	}
	
	/**
	 * 将虚拟路径转换为真实路径
	 * @param szVar 虚拟路径
	 * @return 真实路径 
	 */
	private String var2real(String szVar){
		// Variables are applied one after another in list order, each replacing its {name} token
		// in the result so far. E.g. home=/opt/app turns {home}/lib/a.jar into /opt/app/lib/a.jar,
		// and a null path gives null.
		if (szVar != null && this.m_lstUpgradeVar != null){
			String szReal = szVar;
			for (int n = 0; n < this.m_lstUpgradeVar.size(); n ++){
				UpgradeVar var = this.m_lstUpgradeVar.get(n);
				if (var != null){
					szReal = MiscUtil.replace(szReal, "{" + var.getName() + "}", var.getValue());
				}
			}
			
			return szReal;
		}else{
			return null;
		}
	}
	
	/**
	 * 进行升级
	 * @param szTarFile 升级包
	 * @param product 产品
	 * @return 升级是否成功
	 */
	public boolean upgradeExt(String szTarFile,Product product){
		// The version is only written and saved after every item was copied, so a save failure
		// returns false with the files already in place.
		boolean bRet = this.upgrade(szTarFile);	
		if(!bRet)
			return false;
		product.setVersion(this.version);
		try{product.save();}catch(Exception e){bRet=false;}
		return bRet;
	}
	
	/**
	 * 进行升级
	 * @param szTarFile 升级包
	 * @return 升级是否成功
	 */
	public boolean upgrade(String szTarFile){
		boolean bRet = false;
		try{
			// Extracts the whole archive, while the items to copy come from an earlier loadTarFile
			// or load.
			FileTools.untar(szTarFile, FileTools.formatFilePath(tmpDir));
		
			//逐一升级独立文件
			int nUpgradeItemCount = this.m_lstUpgradeItem.size();
			for (int n = 0; n < nUpgradeItemCount; n ++){
				UpgradeItem item = this.m_lstUpgradeItem.get(n);
				if (item != null){
					// src is relative to tmpDir and is checked before its copy. The first failure
					// stops the loop, leaving the items already handled copied and returning
					// false.
					String szSrc = FileTools.formatFilePath(tmpDir + "/") + item.getSrc();
					if (!isWithinDir(tmpDir, szSrc)){
						throw new Exception("升级文件不在升级临时目录中: " + item.getSrc());
					}
					FileTools.copyFile(szSrc, var2real(item.getDst()));
				}
			}
			
			bRet = true;
		}catch(Exception e){
			mLog.error(e.toString());
		}
		return bRet;
	}
	
	/**
	 * 判断路径是否位于指定目录之内
	 */
	private static boolean isWithinDir(String szDir, String szPath) throws IOException{
		String szBase = new File(szDir).getCanonicalPath();
		String szTarget = new File(szPath).getCanonicalPath();
		// The separator is appended so a sibling such as tmp2 does not count as inside tmp, and
		// the canonical form resolves .. so a src of ../x is rejected.
		String szPrefix = szBase.endsWith(File.separator) ? szBase : szBase + File.separator;
		return szTarget.startsWith(szPrefix);
	}
	
	/**
	 * 获得JRE根目录
	 * @return 目录地址,如果不能正确获得JRE根目录,则返回空字符串
	 */
	public static String getJavaHome(){
		// Cutting java.home at its last separator gives its parent, e.g. /usr/java/jre becomes
		// /usr/java; a path with no separator gives an empty string.
		String szJre = FileTools.formatFilePath(System.getProperty("java.home"));
		if (szJre == null){
			return "";
		}
		int nEnd = szJre.lastIndexOf(File.separator);
		if (nEnd == -1){
			return "";
		}
		return szJre.substring(0, nEnd);
	}
	
	/**
	 * 获取升级临时目录
	 */
	public String getUpgradeTmpDir(){
		return this.tmpDir;
	}
	
	/**
	 * 设置升级临时目录
	 */
	public void setUpgradeTmpDir(String value){
		// Affects later loadTarFile and upgrade calls, which both resolve their paths under this
		// directory.
		this.tmpDir = value;
	}
	
	/**
	 * 获取允许升级的版本
	 */
	public String getAllowedversion(){
		return this.allowedversion;
	}
}
