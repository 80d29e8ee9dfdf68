/*
 * Creates, validates and ends HsmSession objects for a commons-pool object pool. setConfigProps
 * must be called before the first makeObject, which reads the stored InitParams.
 */
package koal.common.emengine.impl.sjy15v2003;

import koal.common.emengine.InitParams;

import org.apache.commons.pool.BasePoolableObjectFactory;

public class HsmSessionFactory extends BasePoolableObjectFactory {

	private InitParams params = null;

	public HsmSessionFactory() {
		super();
	}

	public void setConfigProps(InitParams params){
		this.params = params;
	}
	
	@Override
	public Object makeObject() throws Exception {
		// The same EM address serves as both main and backup, so a failed connect is retried once
		// against the same host.
		return new HsmSession( params.getEMIp(),params.getEMIp(),params.getEMPort());
	}

	@Override
	public void activateObject(Object obj) throws Exception {
	}

	@Override
	public void destroyObject(Object obj) throws Exception {
		if (obj instanceof HsmSession) {
			((HsmSession)obj).hsmSessionEnd();
		}
	}

	@Override
	public void passivateObject(Object obj) throws Exception {
	}

	@Override
	public boolean validateObject(Object obj) {
		if (obj instanceof HsmSession) {
			boolean isClosed = ((HsmSession)obj).isClosed();
			return !isClosed;
		}
		return false;
	}

}
