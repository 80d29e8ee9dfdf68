package com.zentafen.common.ldap;

import java.util.List;

import netscape.ldap.LDAPAttributeSet;
import netscape.ldap.LDAPEntry;
import netscape.ldap.LDAPModificationSet;

/**
 * Entries are addressed by DN string. Each call uses its own connection, so a sequence of calls is
 * not atomic. moveNode and copyNode overwrite matching attributes on an existing target. search
 * returns DNs only, not entries; scope ALL includes the base entry, while SUB does not.
 */
public interface IPublisher {
	/**
	 * Add a new node to the specified path;
	 * @param dn	DN
	 * @param attrSet	attributes of the added entry.
	 * @throws Exception
	 */
	void addNode(String dn, LDAPAttributeSet attrSet) throws Exception;
	
	
	/**
	 * update the entry
	 * @param dn
	 */
	void updateNode(String dn, LDAPModificationSet attrSet) throws Exception;
	
	/**
	 * delect the current node.
	 * @throws Exception
	 */
	void deleteNode(String dn) throws Exception;
	
	
	/**
	 * delet the attributes of the specified entry.
	 * @param dn
	 * @param attrNames
	 * @throws Exception
	 */
	void deleteAttrs(String dn, String[] attrNames) throws Exception;
	

	/**
	 * move the entry to the specified path. The subentries will be moved
	 * recursively.
	 * @param dstDN	destination path
	 */
	void moveNode(String srcDN, String dstDN) throws Exception;
	

	/**
	 * copy the entry to the specified path. The subentries will be copied
	 * recursively.
	 * @param dstDN	destination path
	 */
	void copyNode(String srcDN, String dstDN) throws Exception;

	
	/**
	 * delete the entry and/or its subentries according to the scope
	 * @throws Exception
	 */
	void delTree(String dn, LdapScope scope) throws Exception;
	
	
	/**
	 * check whether the entry exists
	 * @return	true/false
	 */
	boolean isExists(String dn) throws Exception;
	
	/**
	 * get the ldap entry
	 * @return
	 * @throws Exception
	 */
	LDAPEntry getNodeEntry(String dn, String[] attrNames) throws Exception;
	
	
	/**
	 * search the ldap entry.
	 * @param dn	the base DN of the search.
	 * @param filter		the search filter.
	 * @param scope		the search scope.
	 * @param maxResultSize	the maximum results.
	 * @return		A list containing all DNs of the found entries.
	 * @throws Exception
	 */
	List search(String dn, 
			String filter,
			LdapScope scope,
			int maxResultSize) throws Exception;
}
