/*
 * Wraps one TCP socket to the device and offers blocking send and read helpers. The streams are
 * set only in connect, so connect must run before any send or receive. disconnect closes the
 * streams and the socket, ignores errors, and marks the object closed. Each I/O failure is
 * rethrown as EMException with code -1.
 */
package koal.common.emengine.impl.sjy42socket.connpool;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import koal.common.emengine.EMException;
import koal.common.emengine.util.IntByteArrayTrans;

public class HemConnection {
    private Socket socket;
    private InputStream in;
    private OutputStream out;
    private String ip;
    private int port;
    private boolean isClosed = false;
    /**
     * 30000 ms is a 30-second limit on opening the connection.
     */
    private static final int CONNECT_TIMEOUT = 30000;
    /**
     * A read that stays blocked for 30 seconds throws SocketTimeoutException, which callers see
     * wrapped in EMException.
     */
    private static final int SO_TIMEOUT = 30000;
    public HemConnection(String ip, int port) {
        this.ip = ip;
        this.port = port;
    }

    public void connect() throws EMException {
        try {
            this.socket = new Socket();
            this.socket.connect(new InetSocketAddress(ip, port), CONNECT_TIMEOUT);
            this.socket.setSoTimeout(SO_TIMEOUT);
            this.in = this.socket.getInputStream();
            this.out = this.socket.getOutputStream();
        } catch (Exception e) {
            throw new EMException("连接解密机失败", e, -1);
        }
    }

    /**
     * If connect never ran, closing the null socket throws, the exception is caught, and the
     * connection is still marked closed.
     */
    public void disconnect() {
        try {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.flush();
                out.close();
            }
            socket.close();
        } catch (Exception e) {

        }
        isClosed = true;
    }

    public boolean isClosed() {
        if(isClosed){
            return isClosed;
        }
        // This falls back to the socket's own state, which needs connect to have set the socket.
        return socket.isClosed();
    }

    /**
     * Reads repeatedly into b, moving off forward and asking each time for len - off bytes. It
     * returns the final offset when a read gives 0 or -1. For example, with off 0 and len 10, a
     * read of 6 bytes and then one of 4 bring off to 10. The next request is for 0 bytes, it
     * returns 0, and the method returns 10.
     */
    public int receive(byte[] b,int off,int len) throws EMException {
        int retLen = 0;
        try {
            do {
                retLen = in.read(b, off, len - off);
                if (retLen == 0 || retLen == -1) {
                    return off;
                } else {
                    off += retLen;
                }
            } while (true);
        } catch (Exception e) {
            throw new EMException("从加密机读取响应失败: "+e.getMessage(), e, -1);
        }
    }
    
    public int receiveInt() throws EMException {
        try {
            byte[] intBytes = new byte[4];
            // A single read is used, so if fewer than 4 bytes are ready the method fails even when
            // the rest would arrive later.
            int ret = in.read(intBytes, 0, 4);
            if (ret != 4) {
                throw new Exception("无法读取int字节数据，返回长度为 '" + ret + "'");
            }
            return IntByteArrayTrans.byteArrayToInt(intBytes);
        } catch (Exception e) {
            throw new EMException("从加密机读取响应失败: "+e.getMessage(), e, -1);
        }
    }

    public void receiveHandle(byte[] handleBytes) throws EMException {
        try {
            // Fills handleBytes[0..3] with one read, so the array must hold at least 4 bytes.
            int ret = in.read(handleBytes, 0, 4);
            if (ret != 4) {
                throw new Exception("无法读取加密机句柄，返回长度为 '" + ret + "'");
            }
        } catch (Exception e) {
            throw new EMException("从加密机读取响应失败: "+e.getMessage(), e, -1);
        }
    }

    public void send(byte[] b) throws EMException {
        try {
            out.write(b);
            // Flushing pushes the whole command out before the caller waits for the reply.
            out.flush();
        } catch (Exception e) {
            throw new EMException("向加密机发送命令失败: "+e.getMessage(), e, -1);
        }
    }
}
