/*
 * Wraps one blocking socket to a server and runs request/response exchanges on it: connect first,
 * then sendAndReceive repeatedly, then disconnect. The injected checker sets how many header bytes
 * hold the length, reads the total length from them, and decides whether the liveness probe is
 * sent.
 */
package koal.common.emengine.pool;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;

/**
 * TcpConnection TCP链接，封装了加密机指令相关的链接操作
 */
public class TcpConnection {
	/**
	 * Connecting times out after 5 seconds, and each read blocks at most 30 seconds before failing
	 * with a timeout.
	 */
	private static final int CONNECT_TIMEOUT = 5000;
	private static final int SO_TIMEOUT = 30 * 1000;
	// 链接
	private Socket socket;
	// 输入流
	private InputStream in;
	// 输出流
	private OutputStream out;
	// 服务器IP
	private String ip;
	// 服务器端口
	private int port;
	// 链接验证时间
	private long validTime = 0;
	// 验证间隔时长，默认3秒
	private long validSpan = 3000;
	// 接收响应数据时判断校验包接收是否完整是否符合的类
	private IIntergrityChecker checker;
	// 接收返回的相应的数据
	private byte[] buffer = new byte[64 * 1024 - 2];
	

	/**
	 * TcpConnection 构造 SDSE TCP链接
	 * 
	 * @param ip
	 *            服务器IP
	 * @param port
	 *            服务器端口
	 * @param checker
	 *            接收数据校验器
	 */
	public TcpConnection(String ip, int port, IIntergrityChecker checker) {
		this.ip = ip;
		this.port = port;
		this.checker = checker;
		if (checker == null) {
			throw new RuntimeException("IIntergrityChecker must not be null");
		}
	}

	/**
	 * connect 连接加密机
	 * 
	 * @throws Exception
	 */
	public void connect() throws Exception {
		try {
			this.socket = new Socket();
			socket.connect(new InetSocketAddress(this.ip, this.port),
					CONNECT_TIMEOUT);
			// 设置读取等待时间
			socket.setSoTimeout(SO_TIMEOUT);
			this.in = socket.getInputStream();
			this.out = socket.getOutputStream();
		} catch (Exception e) {
			throw new Exception(String.format("连接解密机(%s:%d)失败: %s", this.ip, this.port,
					e.getMessage()), e);
		}
	}

	/**
	 * 断开连接
	 */
	public void disconnect() {
		try {
			if (null != this.in) {
				this.in.close();
			}
			if (null != this.out) {
				this.out.flush();
				this.out.close();
			}
			this.socket.close();
		} catch (Exception e) {
			// 忽略关闭时的异常
		}
	}

	/**
	 * isValidConnected 是否有效连接,验证间隔内直接返回连接状态，超过间隔则重新验证是否有效连接
	 * 
	 * @return 有效返回true
	 */
	public boolean isValidConnected() {
		long now = System.currentTimeMillis();
		// Within validSpan (3000 ms) of the last successful check, the socket state is returned
		// without a probe; a check at t=10000 covers calls up to t=13000.
		if (now - this.validTime > this.validSpan) {
			if (this.socket.isClosed()) {
				return false;
			} else {
				try {
					// When the checker asks for a probe, one urgent byte 0xff is sent and a send
					// failure marks the connection invalid; only a successful check refreshes
					// validTime.
					if (!this.checker.validConnPattern()) {
						// 发送紧急数据探测连接
						socket.sendUrgentData(0xff);
					}
				} catch (Exception ex) {
					return false;
				}
				if (this.socket.isConnected()) {
					this.validTime = System.currentTimeMillis();
					return true;
				} else {
					return false;
				}
			}
		}
		// 间隔内验证过直接用
		return this.socket.isConnected() && !this.socket.isClosed();
	}

	/**
	 * sendAndReceive 发送指令并接收返回的信息
	 * 
	 * @param command
	 *            指令
	 * @throws SocketException
	 * @return 返回值
	 */
	public byte[] sendAndReceive(byte[] command) throws SocketException {
		try {
			// 发送命令
			this.out.write(command);
			this.out.flush();
		} catch (Exception e) {
			throw new SocketException("发送命令失败: " + e.getMessage());
		}
		// Reads in three phases into the reused buffer: the fixed-size header, then the total
		// length from the checker, then the remaining body.
		int off = 0, nread = 0;
		try {
			// 读取块
			int iHead = this.checker.getResponseLenBytesLength();

			nread = this.in.read(this.buffer, 0, iHead);

			if (0 == nread || -1 == nread) {
				// 通道已经关闭
				throw new SocketException("读取响应失败");
			}
			off = nread;
			while (off < iHead) {
				nread = this.in.read(this.buffer, off, iHead - off);
				if (-1 == nread) {
					// 通道已经关闭
					throw new SocketException("读取响应失败");
				}
				off += nread;
			}
			// The length must lie between the header size and the 65534-byte buffer; for a 2-byte
			// header announcing 10, eight more bytes are read and 10 are returned.
			int iTotalLen = this.checker.getResponseLength(this.buffer);
			if (iTotalLen < iHead || iTotalLen > this.buffer.length) {
				throw new SocketException("响应长度无效: " + iTotalLen);
			}
			int iLeftLen = iTotalLen - iHead;
			off = iHead;
			// Loops because read may return fewer bytes than asked; if the total equals the header
			// size, it runs once with a zero-length read.
			do {
				nread = this.in.read(this.buffer, off, iLeftLen);
				if (-1 == nread) {
					// 通道已经关闭
					throw new SocketException("读取响应失败");
				}
				off += nread;
				iLeftLen -= nread;
			} while (iLeftLen >= 1);

		} catch (Exception e) {
			throw new SocketException("读取响应失败: " + e.getMessage());
		}

		// Copies out exactly the bytes received, header included, since the buffer is overwritten
		// by the next call.
		byte[] ret = new byte[off];
		System.arraycopy(this.buffer, 0, ret, 0, off);
		return ret;
	}

	/**
	 * getIP 返回服务器IP
	 * 
	 * @return 服务器IP
	 */
	public String getIP() {
		return this.ip;
	}

	/**
	 * Hash and equality follow the socket object, so a wrapper not yet connected matches any other
	 * unconnected one.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((this.socket == null) ? 0 : this.socket.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		TcpConnection other = (TcpConnection) obj;
		if (this.socket == null) {
			if (other.socket != null)
				return false;
		} else if (!this.socket.equals(other.socket))
			return false;
		return true;
	}

}
