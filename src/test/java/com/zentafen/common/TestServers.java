package com.zentafen.common;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.junit.Assume;

/**
 * The settings of the database and LDAP servers the server tests run against, read from the file
 * named by the system property test.servers (.ci/servers.sh starts servers that fit
 * .ci/servers.properties). Without that property the calling test is skipped.
 */
public final class TestServers {

	private TestServers() {
	}

	public static Properties settings() throws IOException {
		String file = System.getProperty("test.servers");
		Assume.assumeTrue("test.servers not set: no test servers", file != null && file.length() > 0);
		Properties p = new Properties();
		InputStream in = new FileInputStream(file);
		try {
			p.load(in);
		} finally {
			in.close();
		}
		return p;
	}
}
