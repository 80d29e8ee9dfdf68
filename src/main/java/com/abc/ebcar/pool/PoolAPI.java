/*
 * Process-wide entry point that sends signing and public-key requests to a remote service over a
 * fresh socket for each call. initPoolAPI loads settings into the shared confItem and sets
 * bInitialized. Both use methods throw until that flag is true. Each use method encodes with Msg,
 * exchanges bytes through sendAndRecv and decodes the reply with the matching Msg method.
 */
package com.abc.ebcar.pool;

import com.abc.ebcar.msg.Msg;
import com.abc.ebcar.pool.utils.ConfItemInfo;
import com.abc.ebcar.pool.utils.PublicFunc;
import com.abc.ebcar.pool.utils.RSAPublicKey;
import com.abc.ebcar.pool.utils.SocketConn;

import java.net.Socket;

/**
 * 连接池API
 * 
 *
 */
public class PoolAPI {
	
	private  static final PoolAPI INST = new PoolAPI();
	/**
	 * volatile, so a successful initPoolAPI on one thread is seen by callers on other threads
	 * without locking the use methods.
	 */
	private  volatile boolean    bInitialized  = false;
    private  ConfItemInfo confItem  ;
    private PoolAPI() 
    {
    	confItem  = new ConfItemInfo();
    	
    }
    public static PoolAPI getInstance()
    {
          return INST;
    }

	/**
	 * 功能:连接池初使化
	 *
	 * @return	0.成功,9901初使化失败
	 *
	 */
	public synchronized int initPoolAPI()
	{
		// A nonzero result returns 9901 and leaves the flag as it was, so a failed
		// re-initialization after an earlier success keeps the API usable.
		if (0 != PublicFunc.initConfItem(confItem))
		{
			return 9901;
		}
		bInitialized = true;
		return 0;
	}

	/**
	 * 发送数据并接收数据
	 * @param sendData 待发送消息
	 * @return 接收消息
	 * @throws Exception
	 */
	private  byte[] sendAndRecv(byte[] sendData) throws Exception
	{
		if (sendData == null)
		{
			throw new Exception("待发送的消息为空");
		}

		 byte[] recvData = null;
		// A new socket is opened for each request, and none is reused across calls here.
		Socket  socket = new Socket();

		try
		{			
			SocketConn.createSockConn(socket, confItem );						
			SocketConn.send(sendData,socket);

			recvData = SocketConn.recv(socket);	
			
			//发送成功后关闭连接
			socket.close();
			
		} catch (Exception e) {
			// Any exception in the first attempt, whether from connect, send or receive, triggers
			// one retry on a new socket, and a failure there propagates to the caller.
			socket.close();
			socket = new Socket();
			SocketConn.createSockConn(socket, confItem );			
			SocketConn.send(sendData,socket);
			recvData = SocketConn.recv(socket);
			
			//发送成功后关闭连接
			socket.close();			
		}
		return recvData;
	}

	/**
	 * 功能:获取CA签名
	 * 
	 * @param seqNo
	 * @param data
	 * @return
	 * @throws Exception 
	 */
	public byte[] useCASign(String seqNo,byte[] data) throws Exception
	{
		if ( !bInitialized ) 
		{
			throw new Exception("未初始化连接池");
		}
		byte[] byRecvData = null;
		byte[] szRet = null;
		byte[] bySendData = Msg.encodeRSACASign(confItem, seqNo, data);
		byRecvData = sendAndRecv(bySendData);
		// A null reply is rejected before decoding, which would otherwise read from it.
		if( null == byRecvData)
		{
			throw new Exception("接收消息为空");
		}
		szRet = Msg.decodeRSACASign(byRecvData);
		
		
		return szRet;
	}
	
	/**
	 * 功能:获取CA公钥
	 * 
	 * @param seqNo
	 * @return
	 * @throws Exception
	 */
	public RSAPublicKey useGetCAPubKey(String seqNo) throws Exception
	{
		if ( !bInitialized ) 
		{
			throw new Exception("未初始化连接池");
		}
		byte[] byRecvData = null;
		RSAPublicKey szRet =null;
		byte[] bySendData = Msg.encodeGetRSACAPubKey(confItem,seqNo);
		byRecvData = sendAndRecv(bySendData);
		if( null == byRecvData)
		{
			throw new Exception("接收消息为空");
		}

		szRet = Msg.decodeGetRSACAPubKey(byRecvData);
		return szRet;
	}

}
