/*
 * Reads pool definitions through LdapConfig. readsPoolEntries appends a second, minimal ldap
 * element to the bundled sample and checks that given values are read and missing ones get
 * defaults. The other test overrides getRule to return null, showing that load needs that rule and
 * fails with ConfigException without it.
 */
package com.zentafen.common.pool.ldap.config;

import static org.junit.Assert.assertEquals;

import com.zentafen.common.config.ConfigException;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LdapConfigTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void readsPoolEntries() throws Exception {
		File f = tmp.newFile("ldap-config.xml");
		InputStream in = getClass().getResourceAsStream("/com/zentafen/common/sample/ldap-config.xml");
		Files.copy(in, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
		in.close();
		// The extra entry sets only name, server and port, so any other value it reports, like the
		// 5000 timeout below, comes from a default.
		String extra = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).replace("</ldap-config>",
				"<ldap name=\"second\" server=\"localhost\" port=\"3389\"/></ldap-config>");
		Files.write(f.toPath(), extra.getBytes(StandardCharsets.UTF_8));

		LdapConfig cfg = new LdapConfig();
		cfg.setPath(f.getPath());
		cfg.load();
		// The sample's default entry plus the appended one gives 2.
		assertEquals(2, cfg.getLdapConfigEntitys().length);
		LdapConfigEntity e = cfg.getLdapConfigEntity("default");
		assertEquals(389, e.getPort());
		assertEquals("cn=admin,dc=example,dc=com", e.getUserdn());
		assertEquals(8, e.getMaxConnections());
		assertEquals(5000, cfg.getLdapConfigEntity("second").getTimeoutMills());
	}

	@Test(expected = ConfigException.class)
	public void missingRuleIsConfigException() throws Exception {
		LdapConfig cfg = new LdapConfig() {
			public URL getRule() {
				return null;
			}
		};
		cfg.setPath(tmp.newFile("x.xml").getPath());
		cfg.load();
	}
}
