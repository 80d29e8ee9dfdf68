/*
 * Tells a commons-pool object pool how to handle HemConnection objects. makeObject opens a
 * connection to the configured server and port, validateObject accepts only HemConnection
 * instances that are not closed, and destroyObject disconnects. Activation and passivation do
 * nothing. setConfig must run before the pool creates any object.
 */
package koal.common.emengine.impl.sjy42socket.connpool;

import org.apache.commons.pool.BasePoolableObjectFactory;

public class HemConnectionFactory extends BasePoolableObjectFactory {
    /**
     * 配置实体
     */
    private HemConfigEntity hce;
    
    @Override
    public Object makeObject() throws Exception {
        // 用配置实体来创建一个连接
        HemConnection conn = new HemConnection(hce.getServer(), hce.getPort());
        conn.connect();
        return conn;
    }

    public boolean validateObject(Object obj) {
        // 校验连接是否可用
        if (obj instanceof HemConnection) {
            boolean isClosed = ((HemConnection) obj).isClosed();
            return !isClosed;
        } else {
            return false;
        }
    }

    public void passivateObject(Object obj) {

    }

    public void activateObject(Object obj) {

    }

    public void destoryObject(Object obj) {
        // 关闭连接

        HemConnection conn = (HemConnection) obj;
        try {
            if (conn != null) {
                conn.disconnect();
            }
        } catch (Exception e) {
            // disconnect catches its own errors, so this branch mainly covers a non-HemConnection
            // argument failing the cast.
            System.out.println("error.hempool.free fail:" + e.getLocalizedMessage());
        }

    }

    @Override
    public void destroyObject(Object obj) {
        // The pool calls this method, which forwards to destoryObject.
        destoryObject(obj);
    }

    public void setConfig(HemConfigEntity config) {
        hce = config;
    }
}
