/*
 * Requests random data with length argument 16, prints the parsed bytes in hex and keeps them as
 * the result.
 */
package com.quatetix.test.cmd;

import com.quatetix.crypto.hsm.cmd.Command;
import com.quatetix.grUtil.ByteUtil;
import com.quatetix.test.CmdTest;

import koal.common.emengine.gb.HsmException;

public class GenerateRandomTest implements CmdTest {

	Command cmd = new Command(); 

	private Object result;
	/**
	 * Fixed at 16. parseResponse never compares the reply's length with this field, so the
	 * result's size comes only from the device reply.
	 */
	private int length = 16;
	
	@Override
	public byte[] getRequestCmd() {
		return cmd.getGenerateRandomRequestCmd(length);
	}

	@Override
	public void parseResponse(byte[] response) throws HsmException {
		byte[] obj = cmd.parseGenerateRandomResponse(response);
		System.out.println("产生随机数:");
		System.out.println("随机数: " + ByteUtil.bytes2hex(obj));
		result = obj;
		
	}

	@Override
	public Object getResult() {
		return result;
	}

}
