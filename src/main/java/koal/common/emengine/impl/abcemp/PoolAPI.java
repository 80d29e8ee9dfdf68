/*
 * Client for a remote central signing service. A singleton first loads host, port, timeout and
 * message-header values from a properties file with initPoolAPI. Each later request is encoded
 * with Msg, sent and answered over its own socket through SocketConn, and decoded into a signature
 * or RSA public key. useCASign and useGetCAPubKey throw until initPoolAPI has returned 0, and
 * every request shares the one confItem.
 */
package koal.common.emengine.impl.abcemp;

import com.abc.ebcar.msg.Msg;
import com.abc.ebcar.pool.utils.ConfItemInfo;
import com.abc.ebcar.pool.utils.RSAPublicKey;
import com.abc.ebcar.pool.utils.SocketConn;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.Properties;

public class PoolAPI {
	
	private static final PoolAPI INST = new PoolAPI();

	/**
	 * Set only by a successful initPoolAPI and never cleared; both use methods check it first.
	 */
	private boolean bInitialized = false;
	
	/**
	 * Filled in place by initConfItem and read by every request's encoding and connection.
	 */
	private ConfItemInfo confItem = null;
	
	// constructor
	private PoolAPI() {
		confItem = new ConfItemInfo();
	} // PoolAPI()

	// get the unique instance
	public static PoolAPI getInstance() {
		return INST;
	}

	/**
	 * Returns 0 on success and -1 if the file is missing or cannot be read. A missing or
	 * non-numeric numeric key makes Integer.parseInt throw NumberFormatException, which is not
	 * caught and leaves earlier fields already set.
	 */
	public static int initConfItem(ConfItemInfo confItem, String confFilePath) {
		int ret = 0;
		InputStream is = null;
		try {
			is = new FileInputStream(confFilePath);
			Properties p = new Properties();
			try {
				p.load(is);
				// Properties.getProperty returns null for an absent key, so the ip is stored as
				// null rather than failing here.
				confItem.setSzPhyNodeIP(p.getProperty("ip"));
				// For example, port=16189 parses to 16189.
				confItem.setnPhyNodePort(Integer.parseInt(p.getProperty("port")));
				confItem.setnTimeOut(Integer.parseInt(p.getProperty("timeOut")));
				confItem.setNComm_Msg_ver(Integer.parseInt(p.getProperty("msg_ver")));
				confItem.setNComm_Msg_reserve(Integer.parseInt(p.getProperty("msg_reserve")));
				confItem.setNComm_Msg_ProcType(Integer.parseInt(p.getProperty("msg_ProcType")));
				confItem.setNComm_Msg_GroupId(Integer.parseInt(p.getProperty("msg_GroupId")));
				confItem.setNComm_Msg_AppNode(Integer.parseInt(p.getProperty("msg_AppNode")));
				confItem.setnRSACASign_MsgId(Integer.parseInt(p.getProperty("RSACASign_MsgId")));
				confItem.setnRSACAGetPubKey_MsgId(Integer.parseInt(p.getProperty("RSACAGetPubKey_MsgId")));
			} catch (IOException e) {
				e.printStackTrace();
				return -1;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return -1;
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				// A failure to close the stream is ignored and the result stays 0.
				ret = 0;
			}
		}
		return ret;
	}
	
	/**
	 * 初始化连接池
	 * @param confFilePath 配置文件 格式如下：
	 * ip=192.168.0.65
	 * port=16189
	 * timeOut=4000
	 * msg_ver=1000
	 * msg_reserve=0
	 * msg_ProcType=8192
	 * msg_GroupId=54
	 * msg_AppNode=8193
	 * RSACASign_MsgId=2
	 * RSACAGetPubKey_MsgId=3
	 * @return 0-init succ, 9901-error
	 */
	public synchronized int initPoolAPI(String confFilePath)
	{
		// Only initConfItem's -1 maps to 9901; a parse exception propagates instead and leaves
		// bInitialized unchanged.
		if (initConfItem(confItem, confFilePath) != 0) 
		{
			return 9901;
		}

		bInitialized = true;
		return 0;	
	}

	/**
	 * Each call opens a fresh connection, so concurrent requests share no socket. Any exception in
	 * the first connect, send or receive closes that socket and repeats the whole exchange once on
	 * a new one. An exception from the retry reaches the caller.
	 */
	private byte[] sendAndRecv(byte[] sendData) throws Exception
	{
		if (sendData == null) {
			throw new Exception("待发送的消息为空");
		}

		byte[] kp = null;
		Socket socket = new Socket(); //新建套接字对象

		//发送异常后，重发一次
		try{
			// connect
			SocketConn.createSockConn(socket, confItem);

			// send
			SocketConn.send(sendData, socket);

			// recv
			kp = SocketConn.recv(socket);

			// close
			socket.close();
		} catch(Exception err) {
			// The failed socket is closed before the retry so it is not left open.
			socket.close();

			// re-send
			socket = new Socket(); //新建套接字对象
			try {

			// re-connect
			SocketConn.createSockConn(socket, confItem);
			
			// re-send
			SocketConn.send(sendData, socket);
			
			// re-recv
			kp = SocketConn.recv(socket);
			
			} finally {
				// Closes the retry socket whether the second attempt succeeded or threw.
				socket.close();
			}
		}

		return kp ;
	} //sendAndRecv

	/**
	 * 用中心服务的私钥对数据进行签名
	 * @param seqNo 会话序列号
	 * @param data 待签数据
	 * @return 签名结果
	 * @throws Exception
	 */
	public byte[] useCASign(String seqNo, byte[] data) throws Exception
	{
		// Checked before encoding, so nothing is sent until initPoolAPI has succeeded.
		if (!bInitialized){
			throw new Exception("未初始化连接池");
		}

		//拼装消息
		byte[] bySendData = Msg.encodeRSACASign(confItem, seqNo, data);
		//发送消息，并同步接收响应
		byte[] byRecvData = sendAndRecv(bySendData); 
		//解析响应消息
		if (byRecvData == null) {
			throw new Exception("接收消息为空");
		}
		return Msg.decodeRSACASign(byRecvData);
	}

	/**
	 * 查询中心服务公钥
	 * @param seqNo 会话序列号
	 * @return 公钥
	 * @throws Exception
	 */
	public RSAPublicKey useGetCAPubKey(String seqNo)
			throws Exception
	{
		if(!bInitialized){
			throw new Exception("未初始化连接池");
		}

		//拼装消息
		byte[] bySendData = Msg.encodeGetRSACAPubKey(confItem, seqNo);
		//发送消息，并同步接收响应
		byte[] byRecvData = sendAndRecv(bySendData);
		//解析响应消息
		if (byRecvData == null) {
			throw new Exception("接收消息为空");
		}
		return Msg.decodeGetRSACAPubKey(byRecvData);
	}

}
