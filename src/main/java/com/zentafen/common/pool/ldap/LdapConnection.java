/*
 * Wraps a netscape LDAPConnection so callers can pass a DN relative to a configured base.
 * setBaseDn stores that base twice, once prefixed with C=CN and once as given, and count and
 * search pick which one to append to the caller's sub-DN.
 */
package com.zentafen.common.pool.ldap;

import java.util.ArrayList;

import netscape.ldap.LDAPConnection;
import netscape.ldap.LDAPException;
import netscape.ldap.LDAPSearchResults;

public class LdapConnection extends LDAPConnection {

	private static final long serialVersionUID = -8370729021209547716L;
	private String baseDn;
	private String baseDn2;
	
	public String getBaseDn(){
		return baseDn;
	}
	
	public void setBaseDn(String dn){
		this.baseDn = "C=CN,"+dn;
		this.baseDn2 = dn;
	}
	
	public int count(String subDn,
			         int searchScope,
			         String searchFilter,
			         String[] attrs) throws LDAPException{
		String dn = null;
		// Any sub-DN containing C= anywhere, case-sensitively and also inside DC=, gets the
		// unprefixed base. E.g. OU=Users with base O=Org becomes OU=Users,C=CN,O=Org, while
		// OU=Users,C=CN becomes OU=Users,C=CN,O=Org.
		if(subDn.indexOf("C=")!=-1){
			dn = subDn+","+this.baseDn2;
		}else{
			dn = subDn+","+this.baseDn;
		}
		super.setOption(20,new Integer(0));
		LDAPSearchResults res = super.search(dn,searchScope,searchFilter,attrs,false);
		return res.getCount();
	}
	
	public LDAPSearchResults search(String subDn,
			int searchScope,
			String searchFilter,
			String[] attrs) throws LDAPException{		
		new ArrayList<>();
		String dn = null;
		if(subDn.indexOf("C=")!=-1){
			dn = subDn+","+this.baseDn2;
		}else{
			dn = subDn+","+this.baseDn;
		}
		
		return super.search(dn,searchScope,searchFilter,attrs,false);
	}

	@Override
	public void disconnect() throws LDAPException {
		super.disconnect();
	}
	
}
