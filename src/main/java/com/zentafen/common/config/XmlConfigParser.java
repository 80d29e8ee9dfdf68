package com.zentafen.common.config;

import java.io.InputStream;
import java.net.URL;

import org.apache.commons.digester.Digester;
import org.apache.commons.digester.xmlrules.DigesterLoader;

/**
 * Fills an XmlConfig from an XML stream with commons-digester, driven by the config's rule file.
 * The config itself is the root object, so the rules call its setters and add methods.
 */
public class XmlConfigParser {

	public static void parseConfig(XmlConfig cfg, InputStream in) throws ConfigException {
		URL rule = cfg.getRule();
		if (rule == null) {
			throw new ConfigException("error.config.rule.not.find: " + cfg.getClass().getName());
		}
		try {
			Digester digester = DigesterLoader.createDigester(rule);
			// do not resolve external entities
			digester.setFeature("http://xml.org/sax/features/external-general-entities", false);
			digester.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			String[] registrations = cfg.getRegistrations();
			if (registrations != null) {
				for (int i = 0; i + 1 < registrations.length; i += 2) {
					digester.register(registrations[i], registrations[i + 1]);
				}
			}
			digester.push(cfg);
			digester.parse(in);
		} catch (Exception e) {
			throw new ConfigException("error.config.parse: " + e.getMessage(), e);
		}
	}
}
