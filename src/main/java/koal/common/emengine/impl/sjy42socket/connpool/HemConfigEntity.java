package koal.common.emengine.impl.sjy42socket.connpool;

/**
 * The connection factory reads server and port on every new connection, so setters affect later
 * connections. maxConnections is read only when the pool is created.
 */
public class HemConfigEntity {
        /**
         * 密码机服务器
         */
    private String server;
    
    /**
     * 密码机端口
     */
    private int port;
    
    /**
     * 连接池最大连接数
     */
    private int maxConnections;

    public HemConfigEntity(String server, int port, int maxConn) {
        this.server = server;
        this.port = port;
        this.maxConnections = maxConn;
    }



    /**
     * @return Returns the maxConnections.
     */
    public int getMaxConnections() {
        return maxConnections;
    }
    /**
     * @return Returns the port.
     */
    public int getPort() {
        return port;
    }
    /**
     * @return Returns the server.
     */
    public String getServer() {
        return server;
    }
    /**
     * @param i The maxConnections to set.
     */
    public void setMaxConnections(int i) {
        maxConnections = i;
    }
    /**
     * @param i The port to set.
     */
    public void setPort(int i) {
        port = i;
    }
    /**
     * @param server The server to set.
     */
    public void setServer(String server) {
        this.server = server;
    }
}
