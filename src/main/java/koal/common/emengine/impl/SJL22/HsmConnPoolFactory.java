/*
 * Holds a single shared pool of encryption-device socket connections. initialize builds an
 * HsmSockConnFactory from the given InitParams. It wraps that factory in a commons-pool
 * GenericObjectPool configured from the fields below and publishes the pool through getConnPool.
 * destroy closes the pool and resets the state. getConnPool returns null until initialize has run.
 * The pool's borrow and return checks go through the connection factory's validateObject.
 */
package koal.common.emengine.impl.SJL22;

import koal.common.emengine.InitParams;

import org.apache.commons.pool.ObjectPool;
import org.apache.commons.pool.impl.GenericObjectPool;
import org.apache.commons.pool.impl.GenericObjectPoolFactory;

public class HsmConnPoolFactory {
    private int _maxIdle=10;
    private int _maxActive=10;
    private long _maxWait= -1;
    /**
     * With BLOCK and a negative _maxWait, a borrow on an exhausted pool waits without limit until
     * a connection is returned.
     */
    private byte _whenExhaustedAction= GenericObjectPool.WHEN_EXHAUSTED_BLOCK;
    private boolean _testOnBorrow=true;
    private boolean _testOnReturn=true;
    private boolean _testWhileIdle=false;
    private long _timeBetweenEvictionRunsMillis=-1;
    private int _numTestsPerEvictionRun=3;
    private long _minEvictableIdleTimeMillis=30 * 60 * 1000;
	private ObjectPool connPool = null;
	private boolean bInitialized = false;
	private static final HsmConnPoolFactory hInst = new HsmConnPoolFactory();
	private HsmConnPoolFactory(){
	}
	public static HsmConnPoolFactory getInstance(){
		return hInst;
	}
	/**
	 * initialize sock connection pool; does nothing when already initialized unless bForce is set
	 */
	public void initialize(InitParams params, boolean bForce){
		if(bInitialized && bForce == false){
			return;
		}
		HsmSockConnFactory hscf = new HsmSockConnFactory();
		hscf.setConfigProps(params);
		GenericObjectPoolFactory gopf = new GenericObjectPoolFactory(hscf, _maxActive, _whenExhaustedAction, _maxWait, _maxIdle, _testOnBorrow, _testOnReturn,_timeBetweenEvictionRunsMillis,_numTestsPerEvictionRun,_minEvictableIdleTimeMillis,_testWhileIdle);
		// The new pool is assigned before the old one is closed, so getConnPool hands out the new
		// pool at once; errors while closing the old pool are ignored.
		ObjectPool oldPool = connPool;
		connPool = gopf.createPool();
		bInitialized = true;
		if(oldPool != null){
			try{
				oldPool.close();
			}catch(Exception e){}
		}
	}
	public ObjectPool getConnPool(){
		return connPool;
	}
	public void destroy(){
		// Leaves connPool null, so getConnPool returns null until initialize runs again, and that
		// next initialize rebuilds even without bForce.
		bInitialized = false;
		try{
			if(connPool != null){
				connPool.close();
				connPool.clear();
				connPool=null;
			}
		}catch(Exception e){}
	}
}
