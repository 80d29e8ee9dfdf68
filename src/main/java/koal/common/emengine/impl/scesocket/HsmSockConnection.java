/*
 * Wraps one blocking TCP socket: it writes raw request bytes and reads back one complete response
 * whose first byte must be 0x30 and whose length comes from the bytes after it. Any read or write
 * failure closes the connection before rethrowing, so pool validation then rejects it. The receive
 * buffer belongs to the instance, so one caller should use a connection at a time.
 */
package koal.common.emengine.impl.scesocket;

import kl.security.util.EasyBytes;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HsmSockConnection {
  private static final Logger log = LoggerFactory.getLogger(HsmSockConnection.class);

  public static final int DEFAULT_SOCKET_TIMEOUT = 300000000;


  public static final int MAX_SOCK_SEND_SIZE = 4096;


  public static final int MAX_SOCK_RECV_SIZE = 4096;


  private byte[] sendBuffer = new byte[MAX_SOCK_SEND_SIZE];


  /**
   * Reused for every response; a response longer than 4096 bytes is read into a new array instead.
   */
  private byte[] recvBuffer = new byte[MAX_SOCK_RECV_SIZE];


  private Socket socket = null;


  private String host = null;


  private int port = 0;


  private int timeout = DEFAULT_SOCKET_TIMEOUT;


  private InputStream is = null;


  private OutputStream os = null;


  private boolean isClosed = false;

  public HsmSockConnection(String host, int port) throws Exception {
    this.host = host;
    this.port = port;
    try {
      this.socket = new Socket(this.host, this.port);
      this.socket.setSoTimeout(this.timeout);
      this.is = this.socket.getInputStream();
      this.os = this.socket.getOutputStream();
    } catch (Exception e) {

      throw new Exception("无法连接到 '" + host + "/" + port + "' : " + e.getMessage());
    }
  }



  /**
   * Errors while closing are swallowed and the flag is set anyway, so isClosed reports true even
   * if a close step failed.
   */
  public void close() {
    try {
      if (this.is != null) {
        this.is.close();
      }
      if (this.os != null) {
        this.os.flush();
        this.os.close();
      }
      this.socket.close();
    } catch (Exception ex) {
    }
    this.isClosed = true;
  }


  public boolean isClosed() {
    if (this.isClosed) {
      return this.isClosed;
    }
    return this.socket.isClosed();
  }


  public void send(byte[] data) throws Exception {
    send(data, 0, data.length);
  }

  /**
   * On write failure the connection is closed before the exception is rethrown.
   */
  private void send(byte[] data, int off, int len) throws Exception {
    try {

      this.os.write(data, off, len);

    } catch (Exception e) {
      close();
      throw new Exception("与加密机通讯失败: " + e.getMessage());
    }
  }

  /**
   * Bytes read before decoding the length: 0x30, the type byte and up to two length bytes.
   */
  public static int HEADLENGTH = 4;

  public byte[] recv() throws Exception {
    int totallen = 0;
    int datalen = 0;

    int len = recv(this.recvBuffer, 0, HEADLENGTH);
    while (len < HEADLENGTH) {
      // 报文头未读全时继续读取剩余部分
      len += recv(this.recvBuffer, len, HEADLENGTH - len);
    }

    int firstSign = this.recvBuffer[0];
    // High nibble 8 of the second byte means the length follows in one byte (low nibble 1) or two
    // bytes; any other value is the length itself. Example: head 30 82 01 2C gives datalen 300 and
    // totallen 304, while 30 45 gives 69 + 2 = 71.
    if (firstSign == 48) {
      int typeByte = this.recvBuffer[1];
      int type = (typeByte & 0xF0) >> 4;
      int lenofLength = typeByte & 0xF;

      if (type == 8) {
        if (lenofLength == 1) {
          datalen = this.recvBuffer[2] & 0xFF;
          totallen = datalen + 3;
        } else {
          datalen = this.recvBuffer[2] << 8 & 0xFF00;
          datalen |= this.recvBuffer[3] & 0xFF;
          totallen = datalen + 4;
        }
      } else {
        datalen = typeByte & 0xFF;
        totallen = datalen + 2;
      }
      byte[] buffer = this.recvBuffer;
      if (totallen > buffer.length) {
        buffer = new byte[totallen];
        System.arraycopy(this.recvBuffer, 0, buffer, 0, HEADLENGTH);
      }
      // The head bytes are already in place; each pass advances by however many bytes read
      // returned.
      for (int offset = HEADLENGTH; offset < totallen; offset += len) {

        len = recv(buffer, offset, totallen - offset);
      }
      byte[] result = new byte[totallen];
      System.arraycopy(buffer, 0, result, 0, totallen);
      return result;
    }
    EasyBytes.hexDump("not supported response:", this.recvBuffer, 0, len);
    throw new Exception("无效的SCEMessage报文包: " + firstSign + "!=0x30");
  }

  /**
   * A read result of 0 or -1 (end of stream) counts as failure; any error closes the connection,
   * is logged and is rethrown.
   */
  private int recv(byte[] buffer, int off, int size) throws Exception {
    int len = 0;
    try {
      len = this.is.read(buffer, off, size);
      if (len == 0 || len == -1) {
        throw new Exception("SOCKET通讯异常中断，对端返回数据长度: " + len);
      }

      return len;
    } catch (Exception e) {
      close();
      log.error("Failed to read data from remote peer. reason: " + e.getMessage());
      throw new Exception("与加密机通讯失败: " + e.getMessage());
    }
  }
}
