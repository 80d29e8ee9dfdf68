/*
 * Wraps one blocking TCP socket to the encryption device and exchanges length-prefixed frames over
 * it. send writes a command's encoded bytes behind a two-byte big-endian length. recv reads the
 * two-byte length, then that many bytes, and hands them to the response's decode. Any I/O error
 * closes the connection and rethrows, so the pool's validateObject sees it as closed and discards
 * it. Both frames are staged in fixed 4096-byte buffers owned by the instance, so one connection
 * must not be used by two threads at once.
 */
package koal.common.emengine.impl.SJL22;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HsmSockConnection {
	private static final Logger log = LoggerFactory.getLogger(HsmSockConnection.class);
	public static final int DEFAULT_SOCKET_TIMEOUT = 150000000;
    public static final int MAX_SOCK_SEND_SIZE = 4096;
    public static final int MAX_SOCK_RECV_SIZE = 4096;
    private byte sendBuffer[] = new byte[MAX_SOCK_SEND_SIZE];
    private byte recvBuffer[] = new byte[MAX_SOCK_RECV_SIZE];    
    private Socket socket = null;
    private String host = null;
    private int port = 0;
    private int timeout = HsmSockConnection.DEFAULT_SOCKET_TIMEOUT;
    private InputStream is = null;
    private OutputStream os = null;
    private boolean isClosed = false;
	public HsmSockConnection(String host, int port) throws Exception{
		super();
		this.host = host;
		this.port = port;
		this.socket = new Socket(this.host, this.port);
		// setSoTimeout takes milliseconds; a read that waits longer throws, and recv turns that
		// into a closed connection.
		this.socket.setSoTimeout(timeout);
        this.is = socket.getInputStream();
        this.os = socket.getOutputStream();
	}
	/**
	 * close connection
	 */
	public void close(){
		try{
			if(is!=null)
				is.close();
			if(os!=null){
				os.flush();
				os.close();
			}
			socket.close();
		}catch(Exception e){
		}
		// Set even when a close step throws, so isClosed reports true from then on.
		this.isClosed = true;
	}
	/**
	 * checkout sock connection is closed
	 */
	public boolean isClosed(){
		if(this.isClosed) return this.isClosed;
		return this.socket.isClosed();
	}
	/**
	 * send data to native device
	 * @param cmd, post to native device
	 * @throws Exception 
	 */
	public void send(BaseCmd cmd) throws Exception{
        byte data[] = cmd.encode();
        short cmdSize = (short) data.length;
        // Example: a 300-byte command gives header bytes 0x01 0x2C followed by the 300 data bytes,
        // 302 bytes written in total.
        sendBuffer[0] = (byte) ((cmdSize >> 8) & 0xff);
        sendBuffer[1] = (byte) (cmdSize & 0xff);
        System.arraycopy(data, 0, sendBuffer, 2, cmdSize);
		this.send(sendBuffer, 0, 2+cmdSize);
	}
	
	private void send(byte[] data, int off, int len) throws Exception{
		try{
			os.write(data, off, len);
		}catch(Exception e){
			this.close();
			throw new Exception("与加密机通讯失败: "+e.getMessage());
		}
	}
	/**
	 * recv data from native device
	 * @param rsp, return from native device
	 * @throws Exception 
	 */
	public void recv(BaseResp rsp) throws Exception{
		//read cmd's length
		int len = recv(recvBuffer, 0, 2);
		// A read may return only the first header byte; the second is then read into position 1 so
		// both length bytes are present.
		if(len == 1){
			len = recv(recvBuffer, 1, 1);
		}
		// ByteBuffer reads big-endian, matching send: bytes 0x00 0x1A give 26. A size above the
		// 4096-byte buffer closes the connection instead of being read.
		final short respSize = ByteBuffer.wrap(recvBuffer, 0, 2).getShort();
		if(respSize < 0 || respSize > recvBuffer.length){
			this.close();
			log.error("Invalid response length from remote peer: "+respSize);
			throw new Exception("与加密机通讯失败: 响应数据长度无效: "+respSize);
		}
		int offset = 0;
		// Loops because one read may return fewer bytes than asked; the body overwrites the header
		// from index 0, so decode sees only the body.
		while(offset < respSize){
			len = recv(recvBuffer, offset, respSize-offset);
			offset += len;
		}
		rsp.decode(recvBuffer, 0, respSize);
	}
	/*
	 * @return data length received
	 */
	private int recv(byte buffer[], int off,int size) throws Exception{
		int len = 0;
		try{
			len = is.read(buffer, off, size);
			// read returns -1 at end of stream; both -1 and 0 are treated as a broken connection
			// instead of being retried.
			if(len == 0 || len == -1){
				throw new Exception("SOCKET通讯异常中断，对端返回数据长度: "+len);
			}
		}catch(Exception e){
			this.close();
    		log.error("Failed to read data from remote peer. reason: "+e.getMessage());
			throw new Exception("与加密机通讯失败: "+e.getMessage());
		}
		return len;
	}
}
