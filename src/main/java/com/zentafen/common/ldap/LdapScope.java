/*
 * Defines a fixed set of four search and delete scopes, one instance each. The private constructor
 * allows no others, and getValue gives the matching SCOPE_ int for switch statements.
 */
package com.zentafen.common.ldap;

public class LdapScope {
	public static final int SCOPE_BASE = 1;
	public static final int SCOPE_ONE = 2;
	public static final int SCOPE_SUB = 3;
	public static final int SCOPE_ALL = 4;
	
	public int getValue() {
		return value;
	}
	
	public static final LdapScope BASE = new LdapScope(1);
	public static final LdapScope ONE = new LdapScope(2);
	public static final LdapScope SUB = new LdapScope(3);
	public static final LdapScope ALL = new LdapScope(4);
	
	private int value = 0;
	
	private LdapScope(int value) {
		this.value = value;
	}
}
