/*
 * Tells the commons pool how to create, check and dispose of device socket connections. Each
 * makeObject opens a new HsmSockConnection to the host and port taken from the InitParams given
 * through setConfigProps, so that setter has to run before the pool creates its first object.
 * Activation and passivation do nothing.
 */
package koal.common.emengine.impl.SJL22;

import koal.common.emengine.InitParams;

import org.apache.commons.pool.BasePoolableObjectFactory;

public class HsmSockConnFactory extends BasePoolableObjectFactory {
	private InitParams params = null;
	public void setConfigProps(InitParams props){
		this.params = props; 
	}
	/* (non-Javadoc)
	 * @see org.apache.commons.pool.BasePoolableObjectFactory#makeObject()
	 */
	@Override
	public Object makeObject() throws Exception {
		// Without a prior setConfigProps this throws NullPointerException; a connect failure
		// propagates, so the pool's borrow fails.
		return new HsmSockConnection(params.getEMIp(),params.getEMPort());
	}
	/* (non-Javadoc)
	 * @see org.apache.commons.pool.BasePoolableObjectFactory#activateObject(java.lang.Object)
	 */
	public void activateObject(Object obj)throws Exception{};
	/* (non-Javadoc)
	 * @see org.apache.commons.pool.BasePoolableObjectFactory#destroyObject(java.lang.Object)
	 */
	public void destroyObject(Object obj) throws Exception {
		if(obj instanceof HsmSockConnection){
			((HsmSockConnection) obj).close();
		}
	}
	/* (non-Javadoc)
	 * @see org.apache.commons.pool.BasePoolableObjectFactory#passivateObject(java.lang.Object)
	 */
	public void passivateObject(Object obj)throws Exception{};
	
	/* (non-Javadoc)
	 * @see org.apache.commons.pool.BasePoolableObjectFactory#validateObject(java.lang.Object)
	 */
	public boolean validateObject(Object obj){
		// The pool calls this for test-on-borrow and test-on-return, and a false result makes it
		// destroy the object, so a connection closed after a failed send or recv is dropped rather
		// than reused.
		if(obj instanceof HsmSockConnection ){
			final boolean isClosed=((HsmSockConnection)obj).isClosed();
			return !isClosed;
		}
		return false;
	}
}
