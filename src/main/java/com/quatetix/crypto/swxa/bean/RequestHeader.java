package com.quatetix.crypto.swxa.bean;

import com.quatetix.grUtil.ByteUtil;

/**
 * 请求头
 */
public class RequestHeader {
	static final int MAX_COUNT = 65536;
	protected int nTotalLength = 12;
	/**
	 * Each new header takes the current static count as its serial number and advances it,
	 * starting from 1.
	 */
	protected int nTaskSN = count++;
	protected int nCommand;

	/**
	 * Initialized to 1 before any instance exists, so the first instance gets serial number 1.
	 */
	private static int count = 1;

	/**
	 * @return the nTotalLength
	 */
	public int getnTotalLength() {
		return nTotalLength;
	}

	/**
	 * @param nTotalLength the nTotalLength to set
	 */
	public void setTotalLength(int nTotalLength) {
		this.nTotalLength = nTotalLength;
	}

	/**
	 * @return the nTaskSN
	 */
	public int getTaskSN() {
		return nTaskSN;
	}

	/**
	 * @param nTaskSN the nTaskSN to set
	 */
	public void setTaskSN(int nTaskSN) {
		this.nTaskSN = nTaskSN;
	}

	/**
	 * @return the nCommand
	 */
	public int getCommand() {
		return nCommand;
	}

	/**
	 * @param nCommand the nCommand to set
	 */
	public void setCommand(int nCommand) {
		this.nCommand = nCommand;
	}

	/**
	 * 转换成ByteArray()
	 * 
	 * @return
	 */
	public byte[] toByte() {
		// Three 4-byte integers in a fixed order, making 12 bytes: total length at 0, serial
		// number at 4, command at 8.
		byte[] bArray = new byte[12];
		ByteUtil.int2byteCat(nTotalLength, bArray, 0);
		ByteUtil.int2byteCat(nTaskSN, bArray, 4);
		ByteUtil.int2byteCat(nCommand, bArray, 8);

		return bArray;
	}

}
