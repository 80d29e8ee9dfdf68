/*
 * Exercises DefaultPublisher against a live LDAP server whose host, port, bind DN and password
 * come from TestServers. Each test gets a fresh subtree: loadEntries rebuilds ou=pub below c=CN
 * with two organizational units and two person entries, and deleteEntries removes all of it
 * afterwards. The static helpers config, attrs, loadTree and addPerson are public and reused by
 * the pool test, so their signatures and the layout they build are shared.
 */
package com.zentafen.common.ldap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zentafen.common.TestServers;

import java.util.Properties;

import netscape.ldap.LDAPAttribute;
import netscape.ldap.LDAPAttributeSet;
import netscape.ldap.LDAPEntry;
import netscape.ldap.LDAPModification;
import netscape.ldap.LDAPModificationSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * DefaultPublisher against the LDAP server in the test.servers settings. The test loads the base
 * tree (base, c=CN) when it is missing and works below ou=pub.
 */
public class DefaultPublisherServerTest {

	/**
	 * The password is a separate argument so a test can pass a wrong one while keeping the other
	 * settings.
	 */
	public static LdapConfig config(Properties s, String password) {
		LdapConfig c = new LdapConfig();
		c.setHost(s.getProperty("LDAP_HOST"));
		c.setPort(Integer.parseInt(s.getProperty("LDAP_PORT")));
		c.setBindDN(s.getProperty("LDAP_BINDDN"));
		c.setBindPwd(password);
		return c;
	}

	/**
	 * Takes alternating names and values; a repeated name adds its value to the existing
	 * attribute, so objectClass given twice yields one attribute with two values. An odd-length
	 * array throws on the last name.
	 */
	public static LDAPAttributeSet attrs(String... nameValues) {
		LDAPAttributeSet set = new LDAPAttributeSet();
		for (int i = 0; i < nameValues.length; i += 2) {
			LDAPAttribute a = set.getAttribute(nameValues[i]);
			if (a == null) {
				set.add(new LDAPAttribute(nameValues[i], nameValues[i + 1]));
			} else {
				a.addValue(nameValues[i + 1]);
			}
		}
		return set;
	}

	/**
	 * Adds the base entry and c=CN below it where they are missing, and an empty ou below c=CN.
	 */
	public static String loadTree(IPublisher p, String base, String ou) throws Exception {
		if (!p.isExists(base)) {
			// The dc value is the base DN between its first three characters and its first comma,
			// so for dc=test,dc=org it is "test".
			p.addNode(base, attrs("objectClass", "dcObject", "objectClass", "organization",
					"dc", base.substring(3, base.indexOf(',')), "o", "test"));
		}
		String cn = "c=CN," + base;
		if (!p.isExists(cn)) {
			p.addNode(cn, attrs("objectClass", "country", "c", "CN"));
		}
		String dn = "ou=" + ou + "," + cn;
		// An ou left from an earlier run is deleted with its whole subtree, so the method always
		// returns an empty ou.
		if (p.isExists(dn)) {
			p.delTree(dn, LdapScope.ALL);
		}
		p.addNode(dn, attrs("objectClass", "organizationalUnit", "ou", ou));
		return dn;
	}

	public static void addPerson(IPublisher p, String dn, String cn, String mail) throws Exception {
		// The cn value is reused for sn because inetOrgPerson requires sn.
		p.addNode(dn, attrs("objectClass", "inetOrgPerson", "cn", cn, "sn", cn, "mail", mail));
	}

	private DefaultPublisher p;
	private String pub;
	private String src;
	private String dst;

	/** ou=pub holding ou=src (cn=alice, cn=bob) and an empty ou=dst. */
	@Before
	public void loadEntries() throws Exception {
		Properties s = TestServers.settings();
		p = new DefaultPublisher(config(s, s.getProperty("LDAP_PASSWORD")));
		pub = loadTree(p, s.getProperty("LDAP_BASE"), "pub");
		src = "ou=src," + pub;
		dst = "ou=dst," + pub;
		p.addNode(src, attrs("objectClass", "organizationalUnit", "ou", "src"));
		p.addNode(dst, attrs("objectClass", "organizationalUnit", "ou", "dst"));
		addPerson(p, "cn=alice," + src, "alice", "alice@example.com");
		addPerson(p, "cn=bob," + src, "bob", "bob@example.com");
	}

	@After
	public void deleteEntries() throws Exception {
		// The guard keeps cleanup from failing when setup died before pub existed or a test
		// already deleted it.
		if (p != null && p.isExists(pub)) {
			p.delTree(pub, LdapScope.ALL);
		}
	}

	@Test
	public void searchAndGetEntry() throws Exception {
		// Under pub, SUB with the person filter finds the two persons, ONE finds the direct
		// children src and dst, and ALL counts pub itself plus four entries, giving 5.
		assertEquals(2, p.search(pub, "(objectClass=inetOrgPerson)", LdapScope.SUB, 0).size());
		assertEquals(2, p.search(pub, null, LdapScope.ONE, 0).size());
		assertEquals(5, p.search(pub, null, LdapScope.ALL, 0).size());
		assertEquals(1, p.search(pub, "(mail=bob@*)", LdapScope.SUB, 0).size());
		assertEquals("bob", p.getNodeEntry("cn=bob," + src, null).getAttribute("sn").getStringValueArray()[0]);
		// A missing entry throws, and the message must name the requested DN.
		try {
			p.getNodeEntry("cn=carl," + src, null);
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().contains("cn=carl"));
		}
	}

	@Test
	public void updateAndDeleteAttributes() throws Exception {
		LDAPModificationSet mods = new LDAPModificationSet();
		mods.add(LDAPModification.REPLACE, new LDAPAttribute("mail", "a@example.com"));
		mods.add(LDAPModification.ADD, new LDAPAttribute("description", "first"));
		p.updateNode("cn=alice," + src, mods);
		// Asking for an attribute list returns just those attributes; REPLACE swapped the mail
		// value and ADD created description.
		LDAPEntry alice = p.getNodeEntry("cn=alice," + src, new String[] {"mail", "description"});
		assertArrayEquals(new String[] {"a@example.com"}, alice.getAttribute("mail").getStringValueArray());
		assertEquals("first", alice.getAttribute("description").getStringValueArray()[0]);
		// deleteAttrs drops the whole attribute, not one value of it.
		p.deleteAttrs("cn=alice," + src, new String[] {"description"});
		assertNull(p.getNodeEntry("cn=alice," + src, null).getAttribute("description"));
	}

	@Test
	public void copyAndMove() throws Exception {
		p.copyNode(src, "ou=src," + dst);
		// Copying src copies its subtree, so the copy plus two persons gives 3 under ALL, and the
		// source stays in place.
		assertEquals(3, p.search("ou=src," + dst, null, LdapScope.ALL, 0).size());
		assertTrue(p.isExists("cn=bob," + src));
		p.moveNode("cn=bob," + src, "cn=bob," + pub);
		assertFalse(p.isExists("cn=bob," + src));
		assertTrue(p.isExists("cn=bob," + pub));
		assertEquals("bob@example.com", p.getNodeEntry("cn=bob," + pub, null).getAttribute("mail")
				.getStringValueArray()[0]);
	}

	@Test
	public void deleteByScope() throws Exception {
		// delTree scopes: ONE removes only children, BASE only the entry itself, SUB everything
		// below but keeps pub, and ALL removes pub as well.
		p.delTree(src, LdapScope.ONE);
		assertTrue(p.isExists(src));
		assertEquals(0, p.search(src, null, LdapScope.ONE, 0).size());
		p.delTree(dst, LdapScope.BASE);
		assertFalse(p.isExists(dst));
		// A person is added so that SUB has a nested entry below src to delete.
		p.addNode("cn=carl," + src, attrs("objectClass", "inetOrgPerson", "cn", "carl", "sn", "carl"));
		p.delTree(pub, LdapScope.SUB);
		assertTrue(p.isExists(pub));
		assertEquals(0, p.search(pub, null, LdapScope.SUB, 0).size());
		p.delTree(pub, LdapScope.ALL);
		assertFalse(p.isExists(pub));
	}

	@Test
	public void wrongPasswordIsThePublishersException() throws Exception {
		Properties s = TestServers.settings();
		// The prefix yields a password that differs from the real one; the constructor does not
		// fail, and the error shows on the first operation.
		DefaultPublisher p = new DefaultPublisher(config(s, "wrong-" + s.getProperty("LDAP_PASSWORD")));
		try {
			p.isExists(s.getProperty("LDAP_BASE"));
			fail();
		} catch (Exception e) {
			// The publisher wraps the failure with its fixed message prefix, and the message still
			// carries the server's result code 49.
			assertTrue(e.getMessage(), e.getMessage().startsWith("获取LDAP连接时出现错误"));
			assertTrue(e.getMessage(), e.getMessage().contains("49"));
		}
	}
}
