/*
 * Keeps one commons-pool GenericObjectPool of HemConnection objects per SJY42HemType in a static
 * synchronized map. getInstance builds a type's pool on its first request, so a config passed on
 * later calls for that type is ignored. getInitedInstance only looks up a pool and may return
 * null. reset closes and removes a type's pool, so the next getInstance builds it again from the
 * config then given.
 */
package koal.common.emengine.impl.sjy42socket.connpool;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.pool.ObjectPool;
import org.apache.commons.pool.impl.GenericObjectPoolFactory;

public class HemConnectionPoolFactory{
    protected int _maxIdle = 8;

    protected int _maxActive = 8;

    protected long _maxWait = -1;

    /**
     * 1 matches GenericObjectPool.WHEN_EXHAUSTED_BLOCK. With _maxWait at -1, a borrow waits
     * without limit when every connection is out.
     */
    protected byte _whenExhaustedAction = 1;

    /**
     * Each borrow and each return runs validateObject, so closed connections are dropped instead
     * of handed out.
     */
    protected boolean _testOnBorrow = true;

    protected boolean _testOnReturn = true;

    protected boolean _testWhileIdle = false;

    /**
     * -1 disables the idle evictor, so _numTestsPerEvictionRun and the 30-minute (1,800,000 ms)
     * idle limit never take effect.
     */
    protected long _timeBetweenEvictionRunsMillis = -1;

    protected int _numTestsPerEvictionRun = 3;

    protected long _minEvictableIdleTimeMillis = 1000 * 60 * 30;

    /**
     * 对象池
     */
    private ObjectPool connectionPool = null;
    
    private static Map<SJY42HemType,HemConnectionPoolFactory> hcpfs = Collections.synchronizedMap(new HashMap<SJY42HemType,HemConnectionPoolFactory>());
    private static final Object syncObj = new Object();
    public static HemConnectionPoolFactory getInstance(HemConfigEntity hce, SJY42HemType hemType) {
        HemConnectionPoolFactory hcpf = hcpfs.get(hemType);
        if (hcpf == null) {
            synchronized (syncObj) {
                // The second lookup under the lock stops two threads that both missed the first
                // lookup from each creating a pool for the same type.
                hcpf = hcpfs.get(hemType);
                if (hcpf == null) {
                    hcpf = new HemConnectionPoolFactory();
                    hcpf.createPool(hce);
                    hcpfs.put(hemType,hcpf);
                }
            }
        }
        return hcpf;
    }
    
    public static HemConnectionPoolFactory getInitedInstance(SJY42HemType hemType) {
        return hcpfs.get(hemType);
    }
    
    

    /**
     * Acts on the shared static map for the given type, not on this instance. Exceptions from
     * closing the pool are ignored.
     */
    public void reset(SJY42HemType hemType) {
        synchronized (syncObj) {
            try {
                HemConnectionPoolFactory hcpf = hcpfs.get(hemType);
                if (hcpf != null) {
                    hcpf.destoryPool();
                    hcpfs.remove(hemType);
                }
            } catch (Exception e) {
            }
        }
    }
    
    private HemConnectionPoolFactory() {
        
    }
    
    public ObjectPool getPool() {
        return this.connectionPool;
    }
    
    private void createPool(HemConfigEntity hce) {
        HemConnectionFactory hcf = new HemConnectionFactory();
        hcf.setConfig(hce);
        // maxConnections sets both the active limit and the idle limit. The field defaults of 8
        // are not passed here.
        GenericObjectPoolFactory opf = new GenericObjectPoolFactory(hcf, hce.getMaxConnections(), _whenExhaustedAction,
            _maxWait, hce.getMaxConnections(), _testOnBorrow, _testOnReturn, _timeBetweenEvictionRunsMillis,
            _numTestsPerEvictionRun, _minEvictableIdleTimeMillis, _testWhileIdle);

        this.connectionPool = opf.createPool();
    }
    
    public void destoryPool() throws Exception {
        if (this.connectionPool != null) {
            this.connectionPool.close();
            this.connectionPool = null;
        }
    }
}
