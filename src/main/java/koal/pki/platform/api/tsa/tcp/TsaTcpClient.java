/*
 * Exchanges DER time-stamp requests with a TSA over a raw TCP socket using a length-prefixed
 * frame. init must succeed before sendMsg, which writes one framed request and blocks while
 * reading one framed reply. release closes the streams and socket and clears the flag, so sendMsg
 * refuses to run until init is called again. The socket, streams and flag are state shared across
 * calls.
 */
package koal.pki.platform.api.tsa.tcp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.nio.ByteBuffer;

import kl.pki.platform.tsa.asn.TimeStampResp;

public class TsaTcpClient {

	private Socket socket;
	private InputStream in;
	private OutputStream out;

	private boolean init = false;

	public void init(String ip, int port) throws Exception {
		init(ip, port, 30 * 1000);
	}

	public void init(String ip, int port, int timeOut) throws Exception {
		try {
			socket = new Socket(ip, port);
		} catch (Exception e) {
			throw new Exception("连接时间戳服务器失败，网络通讯故障！");
		}
		// The timeout bounds each blocking read, so a silent server makes sendMsg fail rather than
		// wait forever; the two-argument overload uses 30 seconds.
		socket.setSoTimeout(timeOut);
		in = socket.getInputStream();
		out = socket.getOutputStream();
		this.init = true;

	}

	public TimeStampResp sendMsg(byte[] msg) throws Exception {
		if (init == false) {
			throw new Exception("还未初始化连接或连接已经释放!");
		}

		if (msg == null) {
			throw new Exception("发送数据不能为空！");
		}

		try {
			// 报文格式：4字节长度 + 1字节标识 + 请求数据
			int dataSize = msg.length;
			// Frame layout: a big-endian int holding payload length plus one, a zero flag byte,
			// then the payload; e.g. a 100-byte request is sent as 105 bytes with 101 in the
			// length field.
			ByteBuffer sendTsq = ByteBuffer.allocate(dataSize + 5);
			sendTsq.putInt(dataSize + 1);
			sendTsq.put((byte) 0x00);
			sendTsq.put(msg, 0, msg.length);
			out.write(sendTsq.array());
			out.flush();
		} catch (Exception e) {
			throw new SocketException("发送TSA请求失败: " + e.getMessage());
		}

		byte[] recvBuffer = new byte[4];
		int recvLen = 0;
		// A read may return fewer bytes than asked, so this loops until the 4-byte length header
		// is complete; -1 means the peer closed the connection.
		while (recvLen < 4) {
			int len = socketRead(recvBuffer, recvLen, 4 - recvLen);
			if (len < 0) {
				throw new SocketException("读取TSA响应失败，连接已关闭");
			}
			recvLen += len;
		}
		int respSize = ByteBuffer.wrap(recvBuffer, 0, 4).getInt();
		// The new buffer keeps the 4-byte header offset, so recvLen carries on from 4 and the flag
		// lands at index 4; e.g. respSize 101 fills indexes 4 to 104, and the 100 bytes from index
		// 5 are the response.
		recvBuffer = new byte[respSize + 4];
		while (recvLen < respSize + 4) {
			int len = 0;
			len = socketRead(recvBuffer, recvLen, respSize + 4 - recvLen);
			if (len < 0) {
				throw new SocketException("读取TSA响应失败，连接已关闭");
			}
			recvLen += len;
		}
		// A nonzero flag byte is rejected before any decoding is attempted.
		if (recvBuffer[4] != 0) {
			throw new Exception("返回的数据标识位不对：" + recvBuffer[4]);
		}
		byte[] resp = new byte[respSize - 1];
		System.arraycopy(recvBuffer, 5, resp, 0, resp.length);
		TimeStampResp tsr = new TimeStampResp();
		tsr.decode(resp);

		return tsr;
	}

	int socketRead(byte[] buffer, int offset, int size) throws IOException {
		return this.in.read(buffer, offset, size);
	}

	public void release() {
		if (in != null) {
			try {
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (out != null) {
			try {
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (socket != null) {
			try {
				socket.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		init = false;
	}
}
