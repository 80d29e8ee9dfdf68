/*
 * Adapts an IEngineSocket to the pool's IIntergrityChecker contract by forwarding each of its
 * three calls unchanged to the wrapped socket. Response framing and connection-pattern checks
 * therefore follow whatever that socket implements.
 */
package koal.common.emengine.socket.biz;

import java.net.SocketException;

import koal.common.emengine.pool.IIntergrityChecker;
import koal.common.emengine.socket.si.IEngineSocket;

public class SocketIntergrityChecker implements IIntergrityChecker{
	protected IEngineSocket socketImpl;

	public SocketIntergrityChecker(IEngineSocket socketImpl){
		this.socketImpl = socketImpl;
	}

	@Override
	public int getResponseLenBytesLength() {
		return socketImpl.getResponseLenBytesLength();
	}

	@Override
	public int getResponseLength(byte[] response) throws SocketException {
		return socketImpl.getResponseLength(response);
	}

	@Override
	public boolean validConnPattern() {
		return socketImpl.validConnPattern();
	}

}
