/*
 * Keeps one TCP connection to a cryptographic device, opened to the main address or, if that
 * fails, to the backup address on the same port. SendData writes raw request bytes, and RecvData
 * reads one reply framed by a two-byte length. Each call stores its status in nLastErr and returns
 * it, with 0 meaning success. hsmSessionEnd closes the socket, clears the configuration and marks
 * the session closed, after which isClosed stays true.
 */
package koal.common.emengine.impl.sjy15v2003;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;

public class HsmSession 
{
	public HsmSession(String sMainIp,String sBackIp, int nPort)
	{       
		this.sMainIp = sMainIp;
		this.sBackIp = sBackIp;
		this.nPort = nPort;
		// A null address or port 0 records ERR_CONFIG_FILE and leaves no socket, so later sends
		// and receives return ERR_SESSION_NOT_INIT.
		if(sMainIp == null || sBackIp == null || nPort == 0)
		{
			this.nLastErr = this.ERR_CONFIG_FILE;
			return;
		}
        
        try {
            skSession = new Socket(sMainIp, nPort);
        }
        catch (IOException e) {
            // The backup address is tried only after the main one throws. If both fail, the
            // session has no socket and the error is ERR_CONNECT_HSM.
            try {
                skSession = new Socket(sBackIp, nPort);
            } catch (IOException ee) {
                nLastErr = this.ERR_CONNECT_HSM;
                return ;
            }
        }
        
	}
	public boolean isClosed() {
        // After hsmSessionEnd the socket is null, so the flag answers without touching it. A
        // session that never connected has no socket and counts as closed.
        if(isClosed)
            return isClosed;
	    return skSession == null || skSession.isClosed();
	}
	
	public String GetMainIpConf()
	{
		return this.sMainIp;
	}
	
	public String GetBackIpConf()
	{
		return this.sBackIp;
	}
	
	public int GetPortConf()
	{
		return this.nPort;
	}
	
	public int GetLastError()
	{
		return this.nLastErr ;
	}
	
	public void SetErrCode(int nErrCode)
	{
		this.nLastErr = nErrCode;
		return;
	}
	
	/**
	 * Builds the text from the code in hex without leading zeros; for example ERR_RECVFORM_HSM
	 * (13) gives "0xd:接收密码机数据失败". Unknown codes get the generic message.
	 */
	public String ParseErrCode(int nErrCode)
	{
		String sMeaning;
        switch(nErrCode)
		{
		case 0:
			sMeaning = "0x" + ( Integer.toHexString(nErrCode) )
			+ ":操作正确" + ",状态正常";
			break;
		case ERR_CONFIG_FILE:
			sMeaning = "0x" + ( Integer.toHexString(nErrCode) )
			+ ":配置文件"  + "异常";
			break;
		case ERR_CONNECT_HSM :
			sMeaning = "0x" + ( Integer.toHexString(nErrCode) )
			+ ":连接密码机失败" + "";
			break;
		case ERR_SENDTO_HSM :
			sMeaning = "0x" + ( Integer.toHexString(nErrCode) )
			+ ":发送数据至密码机失败"  + "";
			break;
		case ERR_RECVFORM_HSM :
			sMeaning = "0x" + ( Integer.toHexString(nErrCode) )
			+ ":接收密码机数据失败"  + "";
			break;
		default:
			sMeaning = "0x" + ( Integer.toHexString(nErrCode) )
			+ ":异常操作" + ",检查密码机日志" + "";
			break;        
		}
        return sMeaning;
	}
	
	/**
	 * Writes the first nLength bytes of byteOut. Returns 0 on success, ERR_SENDTO_HSM on an I/O
	 * error, or ERR_SESSION_NOT_INIT when no socket exists.
	 */
	public int SendData(byte[] byteOut,int nLength)
	{
		if (skSession == null)
			return ERR_SESSION_NOT_INIT;
		
		try {
            if (skSession.getOutputStream()==null)
                skSession = new Socket(sMainIp, nPort);
            skSession.getOutputStream().write(byteOut, 0, nLength);
            this.nLastErr=0;
        } catch (IOException e) {
        	this.nLastErr=ERR_SENDTO_HSM;
        }
        
        return this.nLastErr;
	}
	
	/**
	 * byteIn must hold at least the announced length, up to 65535 bytes, because the reply is
	 * copied in from index 0. The length read is not returned to the caller.
	 */
	public int RecvData(byte[] byteIn)
	{
		if(skSession == null)
			return ERR_SESSION_NOT_INIT;
		int nCount=0;
		int nRecvLen=0;
		int nTotalLen = 0;
		byte[] byteLen = new byte[2];
		try{
			// the end of the stream before a length: the device closed without answering
			new DataInputStream(skSession.getInputStream()).readFully(byteLen, 0, 2);
			this.nLastErr=0;
		}
		catch(IOException e)
		{
			this.nLastErr=this.ERR_RECVFORM_HSM;
			return this.nLastErr;
		}
		// 前两个字节为大端序的数据长度
		nTotalLen = ((byteLen[0]<<8)&0xff00)|(byteLen[1] & 0xff);
        try
		{
		    // read may return fewer bytes than asked for, so this loops until nTotalLen bytes have
		    // arrived. A return of -1 means the stream ended early.
		    for(nRecvLen=0;nRecvLen<nTotalLen;)
		    {
		        nCount = skSession.getInputStream().read(byteIn,nRecvLen,nTotalLen-nRecvLen);
		        if (nCount < 0) {
		            this.nLastErr=this.ERR_RECVFORM_HSM;
		            return this.nLastErr;
		        }
		        nRecvLen += nCount ;
		    }
		    this.nLastErr=0;
        }
		catch(IOException e)
		{
			this.nLastErr=this.ERR_RECVFORM_HSM;
		}

		return this.nLastErr;
	}
	
	public int hsmSessionEnd()
	{
		try
		{
			if(skSession != null)
				skSession.close();
		    // The configuration is cleared as well, so this session cannot reconnect and has to be
		    // replaced.
		    skSession=null;
		    this.sMainIp=null;
		    this.sBackIp=null;
		    this.nPort=-1;
		    this.nLastErr=0;
		}
		catch(IOException e)
		{
			this.nLastErr=this.ERR_SESSION_END;
		}
		// Set even when close throws, so HsmSessionFactory.validateObject treats the session as
		// closed either way.
		isClosed = true;
		return this.nLastErr;
	}
	
	

	private boolean isClosed = false;
    private Socket skSession;
	private String sMainIp;
	private String sBackIp;
	private int nPort ;
	private int nLastErr;
	
	public final int ERR_CONFIG_FILE = 0x0008 ;
	public final int ERR_CONNECT_HSM = 0x000A ;
	public final int ERR_SENDTO_HSM = 0x000C ;
	public final int ERR_RECVFORM_HSM = 0x000D ;
	public final int ERR_SESSION_END = 0x0020 ;
	
	/**
	 * Negative, so it cannot clash with the positive device error codes above.
	 */
	public final int ERR_SESSION_NOT_INIT = -1 ;
	
}
