/*
 * Opens, configures and closes a TCP connection to the node named in a ConfItemInfo, and exchanges
 * length-framed messages on it. On the wire each message is a 4-byte big-endian length and then
 * that many payload bytes, at most 65535, and send and recv enforce the same limit. The caller
 * owns the Socket: createSockConn must run on an unconnected socket before send or recv, and send
 * and recv close it themselves when they fail.
 */
package com.abc.ebcar.pool.utils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class SocketConn {

    /**
     * 连接服务器
     *
     * @param socket
     * @param confItem
     * @return
     * @throws Exception
     */
    public static int createSockConn(Socket socket, ConfItemInfo confItem) throws Exception {
        try {
            // 连接socket
            InetSocketAddress sockAddr = new InetSocketAddress(confItem.getSzPhyNodeIP(), confItem.getnPhyNodePort());
            // The same nTimeOut in milliseconds bounds this connect and each later read; zero
            // waits without limit.
            socket.connect(sockAddr, confItem.getnTimeOut());
        } catch (IOException e) {
            throw new Exception("连接服务器：" + confItem.getSzPhyNodeIP() + ":" + confItem.getnPhyNodePort() + "失败," + e.getMessage());
        }

        try
        {
	        // 配置socket
	        socket.setOOBInline(true);    //设置是否在输入流中接收带外数据
	        socket.setTcpNoDelay(true);   //设置是否使用Nagle算法，true表示不使用
	        socket.setReceiveBufferSize(65535);
	        // Linger on with zero makes close reset the connection and discard unsent data.
	        socket.setSoLinger(true, 0);  //=0时表示在执行socket.close后socket立即释放并关闭
	        socket.setSoTimeout(confItem.getnTimeOut());
	        socket.setKeepAlive(true);
        } catch (IOException e) {
            throw new Exception("得到连接写入和读取流失败," + e.getMessage());
        }
        return 0;
    }

    /**
     * 断开服务连接
     *
     * @param socket
     * @param confItem
     * @return
     * @throws Exception
     */
    public static int closeSockConn(Socket socket, ConfItemInfo confItem) throws Exception {
        try {
            // 断开连接
            socket.close();
        } catch (IOException e) {
            throw new Exception("关闭服务器：" + confItem.getSzPhyNodeIP() + ":" + confItem.getnPhyNodePort() + "失败," + e.getMessage());
        }

        return 0;
    }


    /**
     * 发送消息
     *
     * @param buffer
     * @param socket
     * @return
     * @throws Exception
     */
    public static int send(byte[] buffer, Socket socket) throws Exception {
        if (buffer == null || buffer.length == 0) {
            throw new Exception("发送字节不能为空");
        }
        int len = buffer.length;
        if (len > 0xFFFF) {
            throw new Exception("待发送数据的长度超过限制");
        }
        // The prefix counts only the payload: a 10-byte buffer goes out as 00 00 00 0A plus the 10
        // bytes, and the method returns 10.
        byte[] tmp = PublicFunc.convertIntToBytes(len);
        byte[] dataSend = new byte[len + 4];
        System.arraycopy(tmp, 0, dataSend, 0, 4);
        System.arraycopy(buffer, 0, dataSend, 4, len);
        try {
            socket.getOutputStream().write(dataSend);
            socket.getOutputStream().flush();
        } catch (IOException e) {
            // After a failed write the socket is already closed, so the caller needs a new
            // connection.
            socket.close();
            throw new Exception("发送失败," + e.getMessage());
        }
        return len;
    }

    /**
     * 接收消息数据
     *
     * @param socket
     * @return
     * @throws Exception
     */
    public static byte[] recv(Socket socket) throws Exception {
        byte[] data = null;
        byte[] temp = new byte[4];
        int len = 0;
        int offset = 0;
        int nRead = 0;

        try {
            //获取前4字节消息长度
            while (temp.length > offset) {
                nRead = socket.getInputStream().read(temp, offset, temp.length - offset);
                if (nRead <= 0) {
                    throw new Exception("读取socket失败，对方关闭连接");
                }
                offset += nRead;
            }
            len = PublicFunc.convert4BytesToInt(temp, 0);
            // A prefix that converts to zero or a negative, or exceeds send's limit, is refused
            // before allocation.
            if (len <= 0 || len > 0xFFFF) {
                throw new Exception("消息长度不合法: " + len);
            }
            //消息数据
            data = new byte[len];
            offset = 0;
            while (data.length > offset) {
                nRead = socket.getInputStream().read(data, offset, data.length - offset);
                if (nRead <= 0) {
                    throw new Exception("读取socket失败，对方关闭连接");
                }
                offset += nRead;
            }
        } catch (Exception e) {
            // This catch also takes the exceptions thrown inside the try, including a read
            // timeout, so every failure closes the socket.
            socket.close();
            throw new Exception("接收数据失败," + e.getMessage());
        }
        return data;
    }
}
