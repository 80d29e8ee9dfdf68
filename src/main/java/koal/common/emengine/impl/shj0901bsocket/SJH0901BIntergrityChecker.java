/*
 * Tells the connection pool how device replies are framed: a two-byte big-endian length prefix,
 * the same framing that Sjh0901bRequest writes.
 */
package koal.common.emengine.impl.shj0901bsocket;

import java.net.SocketException;

import koal.common.emengine.pool.IIntergrityChecker;

public class SJH0901BIntergrityChecker implements IIntergrityChecker {

	@Override
	public int getResponseLenBytesLength() {
		return 2;
	}

	@Override
	public int getResponseLength(byte[] response) throws SocketException {
		// The total includes the prefix: bytes 01 05 give 261 + 2 = 263.
		int len  = response[1]&0xff;
		len+=(response[0]&0xff)*256;
		len += 2;
		return len;
	}

	@Override
	public boolean validConnPattern() {
		return false;
	}
}
