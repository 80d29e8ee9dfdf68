/*
 * Writes an ldap-config.xml with two named pools, one with the real password and one with a wrong
 * one, loads it, and registers it with AppContext so LdapConnectionPoolFactory can find the pools.
 * An anonymous AbstractPublisher borrows and returns pool connections and reuses the tree helpers
 * of DefaultPublisherServerTest to write entries. The test then reads the entries through a
 * borrowed LdapConnection, whose search and count take DNs relative to c=CN below basedn.
 * Registration must come before getPool, and each borrowed connection must be returned for the
 * active count to fall back to zero.
 */
package com.zentafen.common.pool.ldap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zentafen.common.TestServers;
import com.zentafen.common.core.AppContext;
import com.zentafen.common.ldap.AbstractPublisher;
import com.zentafen.common.ldap.DefaultPublisherServerTest;
import com.zentafen.common.ldap.LdapScope;
import com.zentafen.common.pool.ldap.config.LdapConfig;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import netscape.ldap.LDAPAttribute;
import netscape.ldap.LDAPConnection;
import netscape.ldap.LDAPException;
import netscape.ldap.LDAPModification;
import netscape.ldap.LDAPModificationSet;
import netscape.ldap.LDAPSearchResults;

import org.apache.commons.pool.ObjectPool;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The named pools of an ldap-config.xml against the LDAP server in the test.servers settings: the
 * pools come from the config registered with AppContext, and entries are published through a pool
 * and read through its connections' base-relative search and count (the base is c=CN below basedn).
 */
public class LdapConnectionPoolServerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void namedPoolsFromConfig() throws Exception {
		Properties s = TestServers.settings();
		// Shared attribute text, so both pool entries point at the same server and differ only in
		// name and pwd.
		String entry = " server=\"" + s.getProperty("LDAP_HOST") + "\" port=\"" + s.getProperty("LDAP_PORT")
				+ "\" basedn=\"" + s.getProperty("LDAP_BASE") + "\" userdn=\"" + s.getProperty("LDAP_BINDDN") + "\"";
		File xml = tmp.newFile("ldap-config.xml");
		Files.write(xml.toPath(), ("<ldap-config>\n<ldap name=\"main\"" + entry + " pwd=\"" + s.getProperty("LDAP_PASSWORD")
				+ "\"/>\n<ldap name=\"badpwd\"" + entry + " pwd=\"wrong\"/>\n</ldap-config>\n").getBytes(StandardCharsets.UTF_8));
		LdapConfig config = new LdapConfig();
		config.setPath(xml.getPath());
		config.load();
		// The factory reads its pools from the config registered here, so this has to happen
		// before getPool is called.
		AppContext.forceregister(config);

		LdapConnectionPoolFactory factory = LdapConnectionPoolFactory.getInstance();
		// Both accessors must hand back the same factory instance.
		assertSame(factory, LdapConnectionPoolFactory.getInstanceEx());
		final ObjectPool pool = factory.getPool("main");
		AbstractPublisher p = new AbstractPublisher() {
			// The two hooks AbstractPublisher calls around its operations; each borrowed
			// connection goes back through releaseConnection.
			protected LDAPConnection getConnection() throws Exception {
				return (LDAPConnection) pool.borrowObject();
			}

			protected void releaseConnection(LDAPConnection conn) {
				try {
					pool.returnObject(conn);
				} catch (Exception e) {
					// returnObject may throw a checked exception, which is rethrown unchecked
					// because the override declares none.
					throw new IllegalStateException(e);
				}
			}
		};
		String ou = DefaultPublisherServerTest.loadTree(p, s.getProperty("LDAP_BASE"), "pool");
		DefaultPublisherServerTest.addPerson(p, "cn=carol," + ou, "carol", "carol@example.com");
		DefaultPublisherServerTest.addPerson(p, "cn=dave," + ou, "dave", "dave@example.com");
		p.addNode("ou=sub," + ou, DefaultPublisherServerTest.attrs("objectClass", "organizationalUnit", "ou", "sub"));
		LDAPModificationSet mods = new LDAPModificationSet();
		mods.add(LDAPModification.REPLACE, new LDAPAttribute("mail", "c@example.com"));
		p.updateNode("cn=carol," + ou, mods);
		// After the copy and the move, ou=sub holds two persons, and ou=pool keeps one person plus
		// ou=sub.
		p.copyNode("cn=carol," + ou, "cn=carol,ou=sub," + ou);
		p.moveNode("cn=dave," + ou, "cn=dave,ou=sub," + ou);
		assertTrue(p.isExists("cn=dave,ou=sub," + ou));
		assertFalse(p.isExists("cn=dave," + ou));

		LdapConnection conn = (LdapConnection) pool.borrowObject();
		// Only this borrow is active, so the publisher's operations above returned every
		// connection they took.
		assertEquals(1, pool.getNumActive());
		// "ou=pool" is resolved under c=CN below basedn; at ONE scope it holds one person and
		// ou=sub, which gives 2.
		assertEquals(2, conn.count("ou=pool", LDAPConnection.SCOPE_ONE, "(objectClass=*)", null));
		assertEquals(2, conn.count("ou=sub,ou=pool", LDAPConnection.SCOPE_ONE, "(objectClass=inetOrgPerson)", null));
		LDAPSearchResults found = conn.search("ou=sub,ou=pool", LDAPConnection.SCOPE_ONE, "(cn=carol)",
				new String[] {"mail"});
		// The mail was replaced before the copy, so the copy carries the new value.
		assertEquals("c@example.com", found.next().getAttribute("mail").getStringValueArray()[0]);
		pool.returnObject(conn);

		p.delTree(ou, LdapScope.ALL);
		assertFalse(p.isExists(ou));
		// Returned connections stay idle in the pool instead of being closed.
		assertEquals(0, pool.getNumActive());
		assertTrue(pool.getNumIdle() > 0);

		try {
			// The wrong password fails at borrow time, and the pool rethrows the LDAPException
			// itself with its result code intact.
			factory.getPool("badpwd").borrowObject();
			fail();
		} catch (LDAPException e) {
			assertEquals(LDAPException.INVALID_CREDENTIALS, e.getLDAPResultCode());
		}
		try {
			// An unknown pool name throws IllegalArgumentException rather than returning null.
			factory.getPool("none");
			fail();
		} catch (IllegalArgumentException e) {
		}
	}
}
