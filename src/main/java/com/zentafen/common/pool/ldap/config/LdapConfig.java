/*
 * Holds named LDAP settings read from an XML file. setPath must come before load, which resets the
 * map and hands the stream to XmlConfigParser together with the rule resource from getRule.
 * Entries are keyed by name, so a later entry with the same name replaces an earlier one, and
 * getLdapConfigEntitys returns them in no set order.
 */
package com.zentafen.common.pool.ldap.config;

import com.zentafen.common.config.ConfigException;
import com.zentafen.common.config.XmlConfig;
import com.zentafen.common.config.XmlConfigParser;
import com.zentafen.common.file.FileTools;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.net.URL;
import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LdapConfig implements XmlConfig {

	private Log log = LogFactory.getLog(LdapConfig.class.getName());
	private String path;
	private HashMap configs;
	private static String rule ="rule/ldap_config_rule.xml";

	public URL getRule() {
		return getClass().getResource(rule);
	}

	public String[] getRegistrations() {		
		return null;
	}

	public void load() throws ConfigException {
		FileInputStream fis = null;
		try{
			// Reset before the file is opened, so a reload never keeps entries from an earlier
			// load, even when the file is missing.
			configs = new HashMap();
			fis = new FileInputStream(path);
			XmlConfigParser.parseConfig(this,fis);
		}catch(FileNotFoundException e){
			
			log.error("error.file.not.find",e);
			// A missing file is logged and rethrown as ConfigException, and the finally block
			// closes the stream in every case.
			throw new ConfigException("error.file.not.find",e);
		}finally{
			FileTools.iStreamClose(fis);
		}
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
	
	public void addConfig(LdapConfigEntity lce){
		if(configs==null){
			configs = new HashMap();
		}
		configs.put(lce.getName(),lce);
	}
	
	public void addConfig() {
		System.out.println("");
	}
	
	public LdapConfigEntity getLdapConfigEntity(String name){
		// Returns null for an unknown name, and throws NullPointerException if neither load nor
		// addConfig has run.
		return (LdapConfigEntity)this.configs.get(name);
	}
	
	public LdapConfigEntity[] getLdapConfigEntitys(){
		return (LdapConfigEntity[])this.configs.values().toArray(new LdapConfigEntity[0]);
	}
	public static void main(String[] args){
		LdapConfig lc = new LdapConfig();
		
		   lc.setPath("H:\\jakarta-tomcat-4.1.12\\webapps\\sampleapp\\WEB-INF\\config\\ldap-config.xml");
		   try{
		   lc.load();
		   }catch(Exception e){
		   	e.printStackTrace();
		   }
		   System.out.println("ok");
		
	}

}
