/*
 * Holds the validated settings for one named connection pool: the candidate server addresses, one
 * shared port, and the connection limits read by the connection factory and the pool builder.
 */
package koal.common.emengine.pool;

/**
 * TCP链接配置
 */
public class TcpConfig {
	private String poolName;
	private String[] servers;
	private int port;
	private int maxConnections;
	private int miniConnections;

	/**
	 * Rejects an empty server list, a port outside 1 to 65534 and a maximum outside 1 to 100; the
	 * minimum is stored as given.
	 */
	public TcpConfig(String poolName, int port, int maxConn, int miniConn, String... s) {
		if (s == null || s.length < 1) {
			throw new RuntimeException("至少应该有一个IP地址");
		}
		if (port < 1 || port > 65534) {
			throw new RuntimeException("端口号范围应该在1至65534，目前为" + port);
		}
		if (maxConn < 1 || maxConn > 100) {
			throw new RuntimeException("连接数范围应该在1至100之间，目前为" + maxConn);
		}

		this.servers = s;
		this.port = port;
		this.maxConnections = maxConn;
		this.miniConnections = miniConn;
		this.poolName = poolName;
	}

	public int getMaxConnections() {
		return maxConnections;
	}

	public int getPort() {
		return port;
	}

	public String[] getServers() {
		return servers;
	}

	public String getPoolName() {
		return poolName;
	}
	
	public int getMiniConnections(){
		return this.miniConnections;
	}
}
