/*
 * Opens LDAP connections for the commons-pool object pool. It also closes them and checks them on
 * the pool's request.
 */
package com.zentafen.common.ldap;

import java.net.InetSocketAddress;
import java.net.Socket;

import netscape.ldap.LDAPConnection;
import netscape.ldap.LDAPException;
import netscape.ldap.LDAPSocketFactory;

import org.apache.commons.pool.BasePoolableObjectFactory;

public class LdapConnFactory extends BasePoolableObjectFactory{
	private LdapConfig ldapConfig = null;
	
	public LdapConnFactory(LdapConfig ldapConfig) {
		this.ldapConfig = ldapConfig;
	}
	
	/**
	 * Each connection uses a socket factory whose connect is bounded by the configured timeout, so
	 * an unreachable host fails within that time. That failure is rethrown as an LDAPException.
	 * The connection is then bound with the configured DN and password before the pool receives
	 * it.
	 */
	public Object makeObject() throws Exception {
		final int timeoutMills = ldapConfig.getTimeoutMills();
		
		LDAPConnection ld = new LDAPConnection(
				new LDAPSocketFactory() {
					public Socket makeSocket(String host, int port) 
						throws LDAPException {
						Socket sock = new Socket();
						try {
							sock.connect(new InetSocketAddress(host, port), timeoutMills);
						} catch (Exception e) {
							throw new LDAPException("LDAP connect failed: "
									+ e.getMessage());
						}
						
						return sock;
					}
			});
		
		// 设置超时时间		
		ld.setOption(4, new Integer(ldapConfig.getTimeoutMills()));
		
		// 设置LDAP连接
		ld.connect(3, ldapConfig.getHost(),
				ldapConfig.getPort(), ldapConfig.getBindDN(), ldapConfig.getBindPwd());
		
		ld.setOption(20, new Integer(0));
		
		return ld;
	}
	
	/**
	 * @see org.apache.commons.pool.PoolableObjectFactory#activateObject(Object)
	 */
  public void activateObject(Object obj) throws Exception {
  }

  /**
   * @see org.apache.commons.pool.PoolableObjectFactory#destroyObject(Object)
   */
  public void destroyObject(Object obj) throws Exception {
      if (obj instanceof LDAPConnection) {
          ((LDAPConnection)obj).disconnect();
      }
  }

  /**
   * @see org.apache.commons.pool.PoolableObjectFactory#passivateObject(Object)
   */
  public void passivateObject(Object obj) throws Exception {

  }

  /**
   * @see org.apache.commons.pool.impl.GenericObjectPool#validateObject
   *
   * Check that the LDAP connection is still connected
   *
   * @param obj is the LDAP connection to check for validity
   */
  public boolean validateObject(Object obj){
      // LdapConnPoolFactory turns on testOnReturn, so a connection that is no longer connected is
      // destroyed on return instead of going back to the pool. Any object that is not an
      // LDAPConnection also fails the check.
      if (obj instanceof LDAPConnection) {
          return ((LDAPConnection)obj).isConnected();
      }
      return false;
  }
}
