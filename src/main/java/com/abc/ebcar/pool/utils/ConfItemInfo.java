/*
 * Holds the settings for reaching the remote node and building its messages: an IP address, a port
 * and a timeout, plus integer message-header and message-id values. PublicFunc.initConfItem fills
 * every field from conf.properties, and SocketConn reads the address, port and timeout when it
 * connects, closes or reports errors. Fields start as null or zero, so an instance should be
 * filled before it is handed to a connection.
 */
package com.abc.ebcar.pool.utils;

/**
 * 配置项
 */
public class ConfItemInfo {
	private String szPhyNodeIP = null;
	private int nPhyNodePort = 0;
	/**
	 * Milliseconds, passed by SocketConn as both the connect timeout and the read timeout; the
	 * default of zero makes both wait without limit.
	 */
	private int nTimeOut = 0;

	private int nComm_Msg_ver = 0;
    private int nComm_Msg_reserve = 0;
    private int nComm_Msg_ProcType = 0;
    private int nComm_Msg_GroupId = 0;
    private int nComm_Msg_AppNode = 0;
    private int nRSACASign_MsgId = 0;	//签名请求
    private int nRSACAGetPubKey_MsgId = 0;	//获取签名公钥接口
    
    
	public String getSzPhyNodeIP() {
		return szPhyNodeIP;
	}
	public void setSzPhyNodeIP(String szPhyNodeIP) {
		this.szPhyNodeIP = szPhyNodeIP;
	}
	public int getnPhyNodePort() {
		return nPhyNodePort;
	}
	public void setnPhyNodePort(int nPhyNodePort) {
		this.nPhyNodePort = nPhyNodePort;
	}
	public int getnTimeOut() {
		return nTimeOut;
	}
	public void setnTimeOut(int nTimeOut) {
		this.nTimeOut = nTimeOut;
	}
	/**
	 * This pair reads and writes the same field as getnPhyNodePort and setnPhyNodePort, so either
	 * spelling sees the other's writes.
	 */
	public int getNPhyNodePort() {
		return nPhyNodePort;
	}
	public void setNPhyNodePort(int nPhyNodePort) {
		this.nPhyNodePort = nPhyNodePort;
	}
	public int getNComm_Msg_ver() {
		return nComm_Msg_ver;
	}
	public void setNComm_Msg_ver(int nComm_Msg_ver) {
		this.nComm_Msg_ver = nComm_Msg_ver;
	}
	public int getNComm_Msg_reserve() {
		return nComm_Msg_reserve;
	}
	public void setNComm_Msg_reserve(int nComm_Msg_reserve) {
		this.nComm_Msg_reserve = nComm_Msg_reserve;
	}
	public int getNComm_Msg_ProcType() {
		return nComm_Msg_ProcType;
	}
	public void setNComm_Msg_ProcType(int nComm_Msg_ProcType) {
		this.nComm_Msg_ProcType = nComm_Msg_ProcType;
	}
	public int getNComm_Msg_GroupId() {
		return nComm_Msg_GroupId;
	}
	public void setNComm_Msg_GroupId(int nComm_Msg_GroupId) {
		this.nComm_Msg_GroupId = nComm_Msg_GroupId;
	}
	public int getNComm_Msg_AppNode() {
		return nComm_Msg_AppNode;
	}
	public void setNComm_Msg_AppNode(int nComm_Msg_AppNode) {
		this.nComm_Msg_AppNode = nComm_Msg_AppNode;
	}
	public int getnRSACASign_MsgId() {
		return nRSACASign_MsgId;
	}
	public void setnRSACASign_MsgId(int nRSACASign_MsgId) {
		this.nRSACASign_MsgId = nRSACASign_MsgId;
	}
	public int getnRSACAGetPubKey_MsgId() {
		return nRSACAGetPubKey_MsgId;
	}
	public void setnRSACAGetPubKey_MsgId(int nRSACAGetPubKey_MsgId) {
		this.nRSACAGetPubKey_MsgId = nRSACAGetPubKey_MsgId;
	}
	
	/**
	 * Only the address, port and timeout appear in the text; the message-header and message-id
	 * values are left out.
	 */
	@Override
	public String toString() {
		return "ConfItemInfo ["
				+ "szPhyNodeIP=" + szPhyNodeIP 
				+ ", nPhyNodePort="	+ nPhyNodePort 
				+ ", nTimeOut=" + nTimeOut
				+ "]";
	}
	
}
