/*
 * Carries out add, update, delete, read, search, tree-delete, move and copy on an LDAP directory,
 * using two abstract hooks that borrow and return a connection. Each public method borrows one
 * connection, passes it to a protected variant and returns it in a finally block, so recursive
 * tree work runs on that one connection. Failures are rethrown as plain Exceptions whose message
 * names the DN and keeps the LDAP error text. Tree deletion, move and copy are built from search,
 * which lists child DNs, and from the single-node methods.
 */
package com.zentafen.common.ldap;

import com.zentafen.common.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import netscape.ldap.LDAPAttribute;
import netscape.ldap.LDAPAttributeSet;
import netscape.ldap.LDAPConnection;
import netscape.ldap.LDAPEntry;
import netscape.ldap.LDAPException;
import netscape.ldap.LDAPModification;
import netscape.ldap.LDAPModificationSet;
import netscape.ldap.LDAPSearchConstraints;
import netscape.ldap.LDAPSearchResults;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class AbstractPublisher implements IPublisher {
	private static final Log mLog = LogFactory.getLog(AbstractPublisher.class);
	
	protected abstract LDAPConnection getConnection() throws Exception;

	protected abstract void releaseConnection(LDAPConnection conn);
	
	/**
	 * Any failure from the subclass hook is rethrown with a fixed prefix; for an LDAPException the
	 * toString text is used instead of getMessage so its LDAP details stay in the message.
	 */
	private final LDAPConnection getConnectionEx() throws Exception {
		try {
			return getConnection();
		} catch (Exception e) {
			String errMsg = (e instanceof LDAPException) ? e.toString() : e.getMessage();
		
			throw new Exception("获取LDAP连接时出现错误: " + errMsg);
		}
	}
	
	/**
	 * A null connection is skipped, so the subclass hook only ever receives a non-null connection.
	 */
	private final void releaseConnectionEx(LDAPConnection conn) {
		if (conn != null) {
			releaseConnection(conn);
		}
	}
	
	protected void addNode(
			LDAPConnection conn,
			String dn,
			LDAPAttributeSet attrSet) throws Exception {
		try {
			LDAPEntry entry = new LDAPEntry(dn, attrSet);
			conn.add(entry);
		} catch (Exception e) {
			String errMsg = (e instanceof LDAPException) ? e.toString() : e.getMessage();
		
			throw new Exception("增加节点'" + dn +"'时出现错误: " + errMsg);
		}
	}
	
	public void addNode(
			String dn,
			LDAPAttributeSet attrSet) throws Exception {
		LDAPConnection conn = getConnectionEx();
		try {
			addNode(conn, dn, attrSet);
		} finally {
			releaseConnectionEx(conn);
		}
	}
	
	protected void updateNode(
			LDAPConnection conn,
			String dn,
			LDAPModificationSet attrSet) throws Exception {
		try {
			conn.modify(dn, attrSet);
		} catch (Exception e) {
			String errMsg = (e instanceof LDAPException) ? e.toString() : e.getMessage();
		
			throw new Exception("更新节点 '" + dn + "'时出现错误: " + errMsg);
		}
	}
	
	public void updateNode(
			String dn,
			LDAPModificationSet attrSet) throws Exception {
		LDAPConnection conn = getConnectionEx();
		try {
			updateNode(conn, dn, attrSet);
		} finally {
			releaseConnectionEx(conn);
		}
	}

	
	
	/**
	 * Deletes the children of dn, but not dn itself. With isRecursion set, each child's own
	 * subtree is removed before the child, working from the bottom up.
	 */
	protected void delTree(
			LDAPConnection conn,
			String dn,
			boolean isRecursion) throws Exception {
		// A limit of 0 is passed so that every direct child is listed, not a capped number.
		List allSubEntries = this.search(conn, dn, null, LdapScope.ONE, 0);
		for (int n=0; n<allSubEntries.size(); n++) {
			if (isRecursion) {
				this.delTree(conn, (String)allSubEntries.get(n), isRecursion);
			}
			this.deleteNode(conn, (String)allSubEntries.get(n));
		}
	}
	
	public void delTree(
			String dn,
			LdapScope scope) throws Exception {
		LDAPConnection conn = getConnectionEx();
		try {
			// BASE deletes only dn, ONE deletes its direct children, SUB deletes all descendants
			// but keeps dn, and ALL also deletes dn after its descendants. A failure deep in the
			// tree gets a second message prefix for dn on top of the child's message.
			switch (scope.getValue()) {
			case LdapScope.SCOPE_BASE:
				deleteNode(conn, dn);
				break;
			case LdapScope.SCOPE_ONE:
				this.delTree(conn, dn, false);
				break;
			case LdapScope.SCOPE_SUB:
				this.delTree(conn, dn, true);
				break;
			case LdapScope.SCOPE_ALL:
				this.delTree(conn, dn, true);
				this.deleteNode(conn, dn);
				break;
			}
		} catch (Exception e) {
			String errMsg = (e instanceof LDAPException) ? e.toString() : e.getMessage();
		
			throw new Exception("删除节点'" + dn +"'时出现错误: " + errMsg);
		} finally {
			releaseConnectionEx(conn);
		}
	}
	
	public void deleteAttrs(
			String dn,
			String attrNames[]) throws Exception {
		// Each DELETE carries only an attribute name with no values, so all values of that
		// attribute are removed. The set is built before a connection is borrowed, so a null
		// attrNames fails without holding one.
		LDAPModificationSet attrSet = new LDAPModificationSet();
		for (int n=0; n<attrNames.length; n++) {
			attrSet.add(LDAPModification.DELETE, new LDAPAttribute(attrNames[n]));
		}
		
		LDAPConnection conn = getConnectionEx();
		try {
			conn.modify(dn, attrSet);
		} catch (Exception e) {
			String errMsg = (e instanceof LDAPException) ? e.toString() : e.getMessage();
		
			throw new Exception("删除节点'" + dn +"'的属性时出现错误: " + errMsg);
		} finally {
			releaseConnectionEx(conn);
		}
		
	}
	
	protected void deleteNode(LDAPConnection conn, String dn) throws Exception {
		try {
			conn.delete(dn);
		} catch (Exception e) {
			String errMsg = (e instanceof LDAPException) ? e.toString() : e.getMessage();
		
			throw new Exception("删除节点'" + dn +"'时出现错误: " + errMsg);
		}
	}
	
	public void deleteNode(String dn) throws Exception {
		LDAPConnection conn = getConnectionEx();
		try {
			deleteNode(conn, dn);
		} finally {
			releaseConnectionEx(conn);
		}
	}
	
	/**
	 * A base-scope search returns at most dn itself; an empty result is turned into an exception
	 * rather than a null return. A null attrNames, as moveOrCopyNode passes, asks for all
	 * attributes.
	 */
	protected LDAPEntry getNodeEntry(
			LDAPConnection conn,
			String dn,
			String attrNames[]) throws Exception {
		try {
			LDAPSearchResults results = conn.search(
							dn,
							LDAPConnection.SCOPE_BASE, null, attrNames, false);
			if (!results.hasMoreElements()) {
				throw new Exception("无法搜索到该节点");
			}

			return results.next();				
		} catch (Exception e) {
			String errMsg = (e instanceof LDAPException) ? e.toString() : e.getMessage();
		
			throw new Exception("获取节点'" + dn +"'时出现错误: " + errMsg);
		}
	}
	
	public LDAPEntry getNodeEntry(
			String dn,
			String attrNames[]) throws Exception {
		LDAPConnection conn = getConnectionEx();
		try {
			return getNodeEntry(conn, dn, attrNames);
		} finally {
			releaseConnectionEx(conn);
		}
	}
	
	/**
	 * Any failure of the search, not only a missing entry, yields false. Only the entry's presence
	 * is checked, so attribute names alone are requested.
	 */
	protected boolean isExists(
			LDAPConnection conn,
			String dn) throws Exception {
		try {
			LDAPSearchResults results = 
				conn.search(dn, LDAPConnection.SCOPE_BASE, null, null, true);
			return (results.getCount() != 0);
		} catch (Exception e) {
			return false;
		}
	}
	
	public boolean isExists(
			String dn) throws Exception {
		LDAPConnection conn = getConnectionEx();
		try {
			return isExists(conn, dn);
		} finally {
			releaseConnectionEx(conn);
		}
	}
	
	
	/**
	 * Copies srcDN to dstDN, then does the same for each child under a DN derived with
	 * StringUtils.replaceAllNoCase. The parent is written before its children, so each child's
	 * destination parent already exists.
	 */
	protected void moveOrCopyNode(
			LDAPConnection conn,
			String srcDN,
			String dstDN, 
			boolean isMove) throws Exception {
		LDAPEntry entry = this.getNodeEntry(conn, srcDN, null);
		// A missing destination is created with the source attributes. An existing one gets a
		// REPLACE for each source attribute, so destination attributes that the source lacks are
		// kept.
		if (! this.isExists(conn, dstDN)) {
			this.addNode(conn, dstDN, entry.getAttributeSet());
		} else {
			LDAPAttributeSet attrSet = entry.getAttributeSet();
			LDAPModificationSet modifySet = new LDAPModificationSet();
			for (int n=0; n<attrSet.size(); n++) {
				modifySet.add(LDAPModification.REPLACE, attrSet.elementAt(n));
			}
			this.updateNode(conn, dstDN, modifySet);
		}
		
		// 移动或复制所有的子节点
		List allSubEntries = this.search(conn, srcDN, null, LdapScope.ONE, 0);
		for (int n=0; n<allSubEntries.size(); n++) {
			String subSrcDN = (String)allSubEntries.get(n);
			String subDstDN = StringUtils.replaceAllNoCase(subSrcDN, srcDN, dstDN);
			
			this.moveOrCopyNode(conn, subSrcDN, subDstDN, isMove);
		}
		
		// By now every child has been moved and deleted in its own recursive call, so the source
		// has no children left when it is deleted.
		if (isMove) {
			this.deleteNode(srcDN);
		}
		
	}
	
	public void moveNode(String srcDN, String dstDN) throws Exception {
		LDAPConnection conn = getConnectionEx();
		try {
			moveOrCopyNode(conn, srcDN, dstDN, true);
		} catch (Exception e) {
			String errMsg = (e instanceof LDAPException) ? e.toString() : e.getMessage();
		
			throw new Exception("移动节点'" + srcDN + "'到节点'" + dstDN +"'时出现错误: " + errMsg);
		} finally {
			releaseConnectionEx(conn);
		}
	}
	
	public void copyNode(String srcDN, String dstDN) throws Exception {
		LDAPConnection conn = getConnectionEx();
		try {
			moveOrCopyNode(conn, srcDN, dstDN, false);
		} catch (Exception e) {
			String errMsg = (e instanceof LDAPException) ? e.toString() : e.getMessage();
		
			throw new Exception("复制节点'" + srcDN + "'到节点'" + dstDN +"'时出现错误: " + errMsg);
		} finally {
			releaseConnectionEx(conn);
		}
	}
	
	/**
	 * Returns the DNs of the found entries as strings. A failed search is logged and its
	 * exception is thrown on, so it is never mistaken for an empty result.
	 */
	protected List search(
			LDAPConnection conn,
			String dn,
			String filter,
			LdapScope scope,
			int maxResultSize) throws Exception {
		// ALL uses the same subtree search as SUB; the two differ only in whether the base entry
		// is kept in the result.
		int ldapScope = 0;
		switch (scope.getValue()) {
		case LdapScope.SCOPE_BASE:
			ldapScope = LDAPConnection.SCOPE_BASE;
			break;
		case LdapScope.SCOPE_ONE:
			ldapScope = LDAPConnection.SCOPE_ONE;
			break;
		case LdapScope.SCOPE_SUB:
		case LdapScope.SCOPE_ALL:
			ldapScope = LDAPConnection.SCOPE_SUB;
			break;
		}
		
		List lstAllEntries = new ArrayList();
		LDAPSearchResults searchResults = null;
		try {
			// 设置最大返回数量
			LDAPSearchConstraints constraints = conn.getSearchConstraints();
			// These limits are set on the connection itself. A maxResultSize of 0, as the tree
			// methods pass, means no limit in the Netscape SDK.
			constraints.setMaxResults(maxResultSize);
			conn.setSearchConstraints(constraints);
			
			// 搜索
			searchResults = conn.search(dn, ldapScope, filter, null, true);
		} catch (Exception e) {
			mLog.warn("Failed to search the entry '" + dn + "', reason: " + 
					e.getMessage());
			throw e;
		}
		
		if (searchResults != null) {
			while (searchResults.hasMoreElements()) {
				try {
					LDAPEntry entry = searchResults.next();
					if (entry == null) {
						// 不会发生，此处仅用于防此不测
						mLog.warn("null entry??? why???");
						continue;
					}
					
					// For BASE the only result is dn itself, and for ALL it is kept on purpose, so
					// both take every DN.
					if (scope.getValue() == LdapScope.SCOPE_ALL
							|| scope.getValue() == LdapScope.SCOPE_BASE) {
						// 如果是“子树包含自己”或者只获取自身，则dn直接加入搜索结果
						lstAllEntries.add(entry.getDN());
					} else {
						// The match ignores case, so the base entry is dropped from SUB results
						// even when the server returns it with a different case.
						if (! dn.equalsIgnoreCase(entry.getDN())) {
							// 搜索节点本身不加入搜索结果
							lstAllEntries.add(entry.getDN());
						}
					}
				} catch (LDAPException e) {
					// An entry that cannot be fetched is logged and skipped, so the list can be
					// partial without any exception.
					mLog.warn("Failed to fetch the search result: " + e.toString());
				}
			}
		}
		
		return lstAllEntries;
	}
	
	public List search(
			String dn,
			String filter,
			LdapScope scope,
			int maxResultSize) throws Exception {
		LDAPConnection conn = getConnectionEx();
		try {
			return search(conn, dn, filter, scope, maxResultSize);
		} finally {
			releaseConnectionEx(conn);
		}
	}

}
