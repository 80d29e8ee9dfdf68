package com.zentafen.common.pool.ldap;

import com.zentafen.common.core.AppContext;
import com.zentafen.common.pool.ldap.config.LdapConfig;
import com.zentafen.common.pool.ldap.config.LdapConfigEntity;

import java.util.HashMap;

import org.apache.commons.pool.ObjectPool;
import org.apache.commons.pool.impl.GenericObjectPool;
import org.apache.commons.pool.impl.GenericObjectPoolFactory;

public class LdapConnectionPoolFactory {
	protected int _maxIdle = 8;

    /**
     * The maximum number of active connections that can be allocated from 
     * the pool at the same time, or a negative value for no limit.
     * The default value is 8.
     */
    protected int _maxActive = 8;

    /**
     * The maximum number of milliseconds that the pool will wait (when there
     * are no available connections) for a connection to be returned before
     * throwing an exception, or -1 to wait indefinitely.  The default value
     * is -1.
     */
    protected long _maxWait = -1L;

    /**
     * What the pool does when it is exhausted; by default it blocks.
     */
    protected byte _whenExhaustedAction = GenericObjectPool.WHEN_EXHAUSTED_BLOCK;

    /**
     * Whether to validate a connection when borrowing it.
     * The default value is true.
     */
    protected boolean _testOnBorrow = true;

    /**
     * Whether to validate a connection when returning it.
     * The default value is false.
     */
    protected boolean _testOnReturn = false;

    /**
     * The number of milliseconds to sleep between runs of the idle connection 
     * validation/cleaner thread. When non-positive, no idle object evictor thread will 
     * be run. The default value is -1.
     */
    protected long _timeBetweenEvictionRunsMillis = -1L;

    /**
     * The number of connections to test per run of the idle connection 
     * validation/cleaner thread.  The default value is 3.
     */
    protected int _numTestsPerEvictionRun = 3;

    /**
     * The minumum amount of time a connection may sit idle in the pool 
     * before it is eligible for eviction by the idle connection validation/cleaner 
     * thread, with zero meaning no connections are ever evicted.
     * The default value is 30 minutes.
     */
    protected long _minEvictableIdleTimeMillis = 1000L * 60L * 30L;

    protected boolean _testWhileIdle = false;

	private HashMap connectionPools = new HashMap();
	private static LdapConnectionPoolFactory lcpf = null;
	
	public static synchronized LdapConnectionPoolFactory getInstance(){
		if(null==lcpf){
			lcpf = new LdapConnectionPoolFactory();
			LdapConfig lc = (LdapConfig)AppContext.find(LdapConfig.class);		
			if(lc!=null){
				for(int n=0;n<lc.getLdapConfigEntitys().length;n++){
					lcpf.createPool(lc.getLdapConfigEntitys()[n]);
				}
			}
			if(lcpf.connectionPools.isEmpty())
				lcpf = null;
		}
		return lcpf;
	}
	
	public static LdapConnectionPoolFactory getInstanceEx(){
		return lcpf;		
	}
	
	public void initialize(LdapConfigEntity ldapConfigEntity){
		if(ldapConfigEntity!=null){
			ObjectPool pool = (ObjectPool)this.connectionPools.get(ldapConfigEntity.getName());
			if(pool==null){
				createPool(ldapConfigEntity);
			}
		}
	}
	
	public ObjectPool getPool(String name){
		ObjectPool pool = (ObjectPool)this.connectionPools.get(name);
		if(pool==null){
			throw new IllegalArgumentException("名称为'" + name + "'的连接池没有初始化"); 
		}else
			return pool;
	}
	
	public ObjectPool getPool(){
		throw new UnsupportedOperationException("The method not supported, use 'getPool(String name)'");
	}
	
	public synchronized void createPool(LdapConfigEntity ldapConfigEntity){
		ObjectPool pool = (ObjectPool)this.connectionPools.get(ldapConfigEntity.getName());
		if(pool==null){
			LdapConnectionFactory lcf =  new LdapConnectionFactory();
			lcf.setLc(ldapConfigEntity);
			 GenericObjectPoolFactory opf = new GenericObjectPoolFactory(lcf,_maxActive,_whenExhaustedAction,_maxWait,_maxIdle,_testOnBorrow,_testOnReturn,_timeBetweenEvictionRunsMillis,_numTestsPerEvictionRun,_minEvictableIdleTimeMillis,_testWhileIdle);
			 this.connectionPools.put(ldapConfigEntity.getName(),opf.createPool());
		}
	}
	
	public void destoryPool(String name){
		ObjectPool pool = (ObjectPool)this.connectionPools.get(name);
		if(pool!=null){
			try{pool.close();}catch(Exception e){}
			pool = null;
			this.connectionPools.remove(name);
		}
	}

}
