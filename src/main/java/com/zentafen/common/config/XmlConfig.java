package com.zentafen.common.config;

import java.net.URL;

/**
 * A configuration read from an XML file by XmlConfigParser, following the digester rule file that
 * getRule names.
 */
public interface XmlConfig extends Config {

	/**
	 * The digester xmlrules file that maps the XML onto this object; null when it cannot be found.
	 */
	URL getRule();

	/**
	 * DTD registrations as pairs: public id, then the URL of a local copy. May be null.
	 */
	String[] getRegistrations();

	void load() throws ConfigException;

	String getPath();

	void setPath(String path);
}
