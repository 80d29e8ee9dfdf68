package com.quatetix.crypto.swxa.bean;

/**
 * 请求结构
 */
public class Request extends RequestHeader {

	private byte[] reqParams;

	/**
	 * With no parameters, the request is the bare header and the total length stays 12.
	 */
	public Request() {
		this(null);
	}

	public Request(byte[] reqParams) {
		if (null != reqParams) {
			// 12字节请求头加参数长度
			this.setTotalLength(12 + reqParams.length);
		}

		this.reqParams = reqParams;
	}

	public void setReqParams(byte[] reqParams) {
		if (null != reqParams) {
			// 12字节请求头加参数长度
			this.setTotalLength(12 + reqParams.length);
		}
		this.reqParams = reqParams;
	}

	/**
	 * Header followed by the parameters. For example, 20 parameter bytes give 32 bytes. The length
	 * field comes from nTotalLength as set in the constructor or setReqParams.
	 */
	public byte[] toByte() {

		if (null == reqParams)
			return super.toByte();

		byte bytes[] = null;
		byte bs[] = super.toByte();
		int len = bs.length + reqParams.length;

		bytes = new byte[len];

		System.arraycopy(bs, 0, bytes, 0, bs.length);

		System.arraycopy(reqParams, 0, bytes, bs.length, reqParams.length);

		return bytes;
	}

}
