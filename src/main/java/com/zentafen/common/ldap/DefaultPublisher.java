/*
 * Supplies the pooled connections for the publisher operations through an LdapConnPoolFactory that
 * is built from an LdapConfig.
 */
package com.zentafen.common.ldap;

import netscape.ldap.LDAPConnection;

public class DefaultPublisher extends AbstractPublisher {
	private LdapConnPoolFactory connPool = new LdapConnPoolFactory();
	
	private LdapConfig ldapConfig = null;
	
	public DefaultPublisher(LdapConfig config) {
		ldapConfig = config;
		connPool.initialize(ldapConfig);
	}
	
	/**
	 * The pool is destroyed first because initialize returns at once while it is still marked
	 * initialized.
	 */
	public synchronized void reinitialize(LdapConfig config) {
		connPool.destroy();
		ldapConfig = config;
		connPool.initialize(ldapConfig);
	}
	
	protected LDAPConnection getConnection() throws Exception {
			return connPool.getConnection();
	}

	protected void releaseConnection(LDAPConnection conn) {
		connPool.releaseConnection(conn);
	}
}
