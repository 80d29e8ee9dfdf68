/*
 * Keeps state machines by name, in the order they were added. load opens the file at path and
 * passes it with this object to XmlConfigParser.parseConfig. addFSM resolves each machine's
 * transition references before storing it.
 */
package com.zentafen.common.fsm.base.config;

import com.zentafen.common.config.ConfigException;
import com.zentafen.common.config.XmlConfig;
import com.zentafen.common.config.XmlConfigParser;
import com.zentafen.common.file.FileTools;
import com.zentafen.common.fsm.FSM;
import com.zentafen.common.fsm.base.BaseFSM;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BaseFSMConfig implements XmlConfig {

	private Log log = LogFactory.getLog(BaseFSMConfig.class.getName());

	/**
	 * getRule resolves this against the class's own package, because the path does not start with
	 * "/".
	 */
	private static String rule = "rule/fsm_config_rule.xml";

	private String path;

	private String defaultFsm = null;

	private HashMap fsmMap = new LinkedHashMap();

	public String[] getRegistrations() {
		return null;
	}

	public URL getRule() {
		return getClass().getResource(rule);
	}

	/**
	 * Only BaseFSM instances can be added, since the cast fails for any other FSM. A name already
	 * present replaces the earlier machine.
	 */
	public void addFSM(FSM f) {
		BaseFSM fsm = (BaseFSM) f;
		fsm.makeRef();
		fsmMap.put(f.getName(), f);
	}

	public FSM getFSM(String fn) {
		return (FSM) fsmMap.get(fn);
	}

	public FSM[] getFSMs() {
		Collection c = fsmMap.values();
		return (FSM[]) c.toArray(new FSM[0]);
	}

	public FSM getDefaultFSM() {
		return (FSM) fsmMap.get(defaultFsm);
	}

	public String getDefaultFsm() {
		return defaultFsm;
	}

	public void setDefaultFsm(String defaultFsm) {
		this.defaultFsm = defaultFsm;
	}

	/**
	 * setPath must be called first. A missing file is logged and rethrown as ConfigException. The
	 * stream is passed to FileTools.iStreamClose whether or not parsing succeeds.
	 */
	public void load() throws ConfigException {
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(path);
			XmlConfigParser.parseConfig(this, fis);
		} catch (FileNotFoundException e) {
			log.error("error.file.not.find", e);
			throw new ConfigException("error.file.not.find", e);
		} finally {
			FileTools.iStreamClose(fis);
		}
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

}
