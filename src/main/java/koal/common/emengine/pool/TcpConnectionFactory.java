/*
 * Creates, checks and closes pooled connections for the commons-pool object pool, spreading new
 * connections over the configured servers. Validation delegates to the connection's own liveness
 * check.
 */
package koal.common.emengine.pool;

import org.apache.commons.pool.BasePoolableObjectFactory;

public class TcpConnectionFactory extends BasePoolableObjectFactory<TcpConnection> {
	private TcpConfig hce;
	private IIntergrityChecker checker = null;
	int ipIndex = 0;
	int ipListSize = 0;

	public TcpConnectionFactory(TcpConfig config, IIntergrityChecker checker) {
		this.hce = config;
		this.ipListSize = config.getServers().length;
		this.checker = checker;
	}

	@Override
	public TcpConnection makeObject() throws Exception {
		// A single server is tried once and its connect failure propagates unchanged.
		if (this.ipListSize == 1) {
			String ip = this.hce.getServers()[0];
			TcpConnection conn = new TcpConnection(ip, this.hce.getPort(),this.checker);
			conn.connect();
			return conn;
		} else {
			Exception exChain = null;
			/**
			 * 轮询各个ip，从上次的位置起依次尝试连接，连接上即返回；
			 * 全部连接失败时抛出串起所有错误的异常
			 */
			for (int n = 0; n < this.ipListSize; ++n) {
					// ipIndex persists across calls, so each new connection starts after the last
					// server tried: with three servers and ipIndex 4, tries go to index 1, 2, then
					// 0.
					int nextIndex = Math.abs(ipIndex++) % this.ipListSize;
					String ip = this.hce.getServers()[nextIndex];
					TcpConnection conn = new TcpConnection(ip,this.hce.getPort(),this.checker);
					try {
						conn.connect();
						return conn;
					} catch (Exception e) {
						// Each failure wraps the previous one, so the thrown exception carries the
						// last failure outermost.
						exChain = new Exception(e.getMessage(), exChain);
					}
				}
			throw exChain;
		}
	}

	@Override
	public boolean validateObject(TcpConnection obj) {
		return (obj != null && obj.isValidConnected());
	}

	@Override
	public void passivateObject(TcpConnection obj) {
	}

	@Override
	public void activateObject(TcpConnection obj) {
	}

	@Override
	public void destroyObject(TcpConnection obj) throws Exception {
		try {
			if (obj != null) {
				obj.disconnect();
			}
		} catch (Exception e) {
			System.out.println("error.tcppool.free fail:" + e.getLocalizedMessage());
			throw e;
		}
	}
}
