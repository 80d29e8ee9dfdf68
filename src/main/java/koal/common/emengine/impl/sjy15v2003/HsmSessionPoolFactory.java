/*
 * Holds the single commons-pool pool of HsmSession objects. initialize builds the pool from the
 * settings below and an HsmSessionFactory carrying the given InitParams. Once it has run, it is
 * skipped unless forced. getConnPool returns null before the first initialize and after destroy.
 */
package koal.common.emengine.impl.sjy15v2003;

import koal.common.emengine.InitParams;

import org.apache.commons.pool.ObjectPool;
import org.apache.commons.pool.impl.GenericObjectPoolFactory;

public class HsmSessionPoolFactory {
    private int     _maxIdle = 10; // maxIdle
    private int     _maxActive = 10; // maxActive
    /**
     * A negative wait combined with the blocking action makes borrowers wait without limit while
     * all ten sessions are in use.
     */
    private long    _maxWait = -1; // maxWait
    private byte    _whenExhaustedAction = 1; // WHEN_EXHAUSTED_BLOCK(排他)
    /**
     * Borrow and return both run HsmSessionFactory.validateObject, so closed sessions are
     * discarded instead of handed out.
     */
    private boolean _testOnBorrow = true; //借出来时检查
    private boolean _testOnReturn = true; //借回来时检查
    private boolean _testWhileIdle = false; //空闲时检查(Evictor) 为true需启动定时任务GenericKeyedObjectPool.Evictor
    /**
     * A non-positive interval means no evictor thread runs, so the idle-test and idle-time
     * settings below have no effect.
     */
    private long    _timeBetweenEvictionRunsMillis = -1; //定时任务时间间隔
    private int     _numTestsPerEvictionRun = 3; //每次检查检查的个数
    /**
     * 1000 × 60 × 30 = 1,800,000 ms, that is 30 minutes.
     */
    private long    _minEvictableIdleTimeMillis = 1000L*60L*30L; //对象可空闲时间，超时会被清除


    private ObjectPool connPool = null;
    private boolean bInitialized = false;
    private static final HsmSessionPoolFactory hInst = new HsmSessionPoolFactory();

    private HsmSessionPoolFactory() {

    }
    public static HsmSessionPoolFactory getInstance() {
        return hInst;
    }
    public void initialize(InitParams params, boolean bForce) {
        // A forced call builds a new pool, replaces connPool and closes the previous pool.
        if(bInitialized && !bForce) {
            return;
        }

        HsmSessionFactory hscf = new HsmSessionFactory();
        hscf.setConfigProps(params);
        GenericObjectPoolFactory gopf = new GenericObjectPoolFactory(
                hscf, // Factory
                _maxActive, // max active
                _whenExhaustedAction, // WHEN_EXHAUSTED_BLOCK(排他)
                _maxWait, // max wait
                _maxIdle, // maxIdle
                _testOnBorrow, // test on borrow
                _testOnReturn, // test on return
                _timeBetweenEvictionRunsMillis, // time between eviction runs millis
                _numTestsPerEvictionRun, // 每次检查检查的个数
                _minEvictableIdleTimeMillis,//对象可空闲时间，超时会被清除
                _testWhileIdle); // testWhileIdle
        ObjectPool oldPool = connPool;
        connPool = gopf.createPool();
        if (oldPool != null) {
            try {
                oldPool.close();
            } catch (Exception ignore) {
            }
        }
        
        bInitialized = true;
    }
    public ObjectPool getConnPool() {
        return connPool;
    }
    /**
     * Clears the flag first, so a later initialize builds a new pool; errors while closing are
     * ignored.
     */
    public void destroy() {
        bInitialized = false;
        try {
            if (connPool!=null){
                connPool.close();
                connPool.clear();
                connPool = null;
            }
        }catch (Exception ignore) {
        }
    }
}
