/*
 * Pairs a device handle with a session handle; the device handle is fixed at construction, while
 * the session handle can be replaced later through updateSessionHandle.
 */
package koal.common.emengine.gb;

public class HandlePair {
	
	int deviceHandle = -1;
	int sessionHandle = -1;

	public HandlePair(int deviceHandle,
			int sessionHandle) {
		
		this.deviceHandle = deviceHandle;
		this.sessionHandle = sessionHandle;
	}

	public int getDeviceHandle() {
		return deviceHandle;
	}

	public int getSessionHandle() {
		return sessionHandle;
	}
	
	
	
	public void updateSessionHandle(int sessionHandle){
		this.sessionHandle = sessionHandle;
	}

}
