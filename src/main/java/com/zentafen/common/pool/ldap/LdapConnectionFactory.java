/*
 * Pool object factory for commons-pool, and setLc must be called before the pool creates anything.
 * makeObject opens and binds one LdapConnection from that LdapConfigEntity, validateObject accepts
 * a connection only while it is still connected, and destroyObject disconnects it through
 * destoryObject.
 */
package com.zentafen.common.pool.ldap;

import com.zentafen.common.pool.ldap.config.LdapConfigEntity;

import netscape.ldap.LDAPException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.pool.BasePoolableObjectFactory;

public class LdapConnectionFactory extends BasePoolableObjectFactory {

	private Log log = LogFactory.getLog(LdapConnectionFactory.class.getName());
	
	private LdapConfigEntity lce;

	public Object makeObject() throws Exception {
		LdapConnection conn = new LdapConnection();
		 conn.connect(3, lce.getServer(), lce.getPort(),lce.getUserdn() ,lce.getPwd()
				 );
		 conn.setOption(20,new Integer(0));
		 // The entity's timeoutMills, 5000 unless configured, is passed as option 4.
		 conn.setOption(4,new Integer(lce.getTimeoutMills()));
		 // setBaseDn prefixes the configured base with C=CN, so relative searches on this
		 // connection resolve against it.
		 conn.setBaseDn(lce.getBasedn());
		 return conn;
	}
	
	public boolean validateObject(Object obj){
		LdapConnection conn = (LdapConnection)obj;
		if(conn.isConnected()){
			return true;
		}else
			return false;
	}
	
	public void passivateObject(Object obj){
		
	}
	
	public void activateObject(Object obj){
		
	}
	
	public void destoryObject(Object obj){
		LdapConnection conn = (LdapConnection)obj;
		try{
			if(conn!=null){
				conn.disconnect();
			}
		}catch(LDAPException le){
			log.error("error.ldappool.freefail:" + le.getLocalizedMessage());
		}
	}

	// called by the pool when it discards a connection
	public void destroyObject(Object obj){
		destoryObject(obj);
	}

	/**
	 * @param lc the lc to set
	 */
	public void setLc(LdapConfigEntity lc) {
		this.lce = lc;
	}
	
}
