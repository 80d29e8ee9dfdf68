/*
 * Tells the pool how to create, check and destroy connections. Each new object is an
 * HsmSockConnection opened to the address and port held in the stored params, and an object counts
 * as valid only while it is an open HsmSockConnection.
 */
package koal.common.emengine.impl.scesocket;

import koal.common.emengine.InitParams;

import org.apache.commons.pool.BasePoolableObjectFactory;

/**
 * Hsm连接池工厂
 * 
 */
public class HsmSockConnFactory extends BasePoolableObjectFactory<Object> {
	private InitParams params = null;
    public void setConfigProps(InitParams params)
    {
        this.params = params;
    } 
    
    
    @Override
	public Object makeObject() throws Exception {
		// setConfigProps must be called first, or params is null here and this throws.
		return new HsmSockConnection(params.getEMIp(),params.getEMPort());
	}
    
    public void activateObject(Object obj) throws Exception {
    }
    
    public void destroyObject(Object obj) throws Exception {
  	  if (obj instanceof HsmSockConnection) {
			((HsmSockConnection)obj).close();
		}
    }

	public void passivateObject(Object obj) throws Exception {
	}

	
	public boolean validateObject(Object obj) {
		if (obj instanceof HsmSockConnection) {
			boolean isClosed = ((HsmSockConnection)obj).isClosed();
			return !isClosed;
		}
		return false;
	}
}
