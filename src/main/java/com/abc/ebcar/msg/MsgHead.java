/*
 * Holds the ten header fields that Msg writes, which together fill headLen bytes: nine 4-byte ints
 * and a 20-byte seqNo (9×4 + 20 = 56). Both constructors zero msgSn, reserve and retCode. The
 * no-argument constructor leaves seqNo null, and encodeMsg reads it, so it must be set before
 * encoding. headLen is a public, non-final static that Msg uses for both the total length and the
 * body offset, so it must keep matching these field widths.
 */
package com.abc.ebcar.msg;

/**
 * 报文头
 * 
 *
 */
public class MsgHead{

	//报文头长度
	public static int headLen = 56;

	//主扫类型
	private int processType;

	//业务组编号
	private int grpID;
	
	//消息版本号
	private int msgVer;
	
	//消息号
	private int msgID;
	
	//消息递送类型
	private int msgType;

	//交易流水
	private String seqNo;

	//分段号0
	private int msgSn;

	//应用号
	private int appNo;

	//预留字段
	private int reserve;

	//返回码
	private int retCode;

	//构造函数
	public MsgHead() {
		// 默认
		msgSn = 0;
		reserve = 0;
		retCode = 0;
	}
	
	//构造函数
	public MsgHead(int processType, int grpID,int msgVer, int msgID, int msgType, String seqNo,int appNo) {
		// Sets every field except the three that are fixed at zero.
		this.processType = processType;
		this.grpID = grpID;
		this.msgVer = msgVer;
		this.msgID = msgID;
		this.msgType = msgType;
		this.seqNo = seqNo;
		this.msgSn = 0;
		this.appNo = appNo;
		this.reserve = 0;
		this.retCode = 0;
	}

	public int getProcessType() {
		return processType;
	}

	public void setProcessType(int processType) {
		this.processType = processType;
	}

	public int getGrpID() {
		return grpID;
	}

	public void setGrpID(int grpID) {
		this.grpID = grpID;
	}

	public int getMsgVer() {
		return msgVer;
	}

	public void setMsgVer(int msgVer) {
		this.msgVer = msgVer;
	}

	public int getMsgID() {
		return msgID;
	}

	public void setMsgID(int msgID) {
		this.msgID = msgID;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public String getSeqNo() {
		return seqNo;
	}

	/**
	 * encodeMsg copies this value into a 20-byte slot, so its encoded bytes must fit in 20.
	 */
	public void setSeqNo(String seqNo) {
		this.seqNo = seqNo;
	}

	public int getMsgSn() {
		return msgSn;
	}

	public void setMsgSn(int msgSn) {
		this.msgSn = msgSn;
	}

	public int getAppNo() {
		return appNo;
	}

	public void setAppNo(int appNo) {
		this.appNo = appNo;
	}

	public int getReserve() {
		return reserve;
	}

	public void setReserve(int reserve) {
		this.reserve = reserve;
	}

	public int getRetCode() {
		return retCode;
	}

	public void setRetCode(int retCode) {
		this.retCode = retCode;
	}

	/**
	 * Lists all ten fields, which makes a decoded or built header readable in logs.
	 */
	@Override
	public String toString() {
		return "MsgHead [processType=" + processType + ", grpID="
				+ grpID + ", " + "msgVer=" + msgVer + ", msgID="
				+ msgID + ", msgType=" + msgType + ", seqNo=" + seqNo
				+ ", msgSn=" + msgSn + ", appNo=" + appNo
				+ ", reserve=" + reserve + ", retCode=" + retCode + "]";
	}

}
