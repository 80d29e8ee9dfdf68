/*
 * Sends an access-right request with the caller's key index, a fixed byte array and the flag true.
 * It accepts the reply only through the parser and then records true as the result.
 */
package com.quatetix.test.cmd;

import com.quatetix.crypto.hsm.cmd.Command;
import com.quatetix.crypto.hsm.cmd.ICommand;
import com.quatetix.test.CmdTest;

import koal.common.emengine.gb.HsmException;

public class GetPriKeyAccessRightTest implements CmdTest {
	ICommand cmd = new Command(); 

	private Object result;
	private int keyIndex;
	/**
	 * String.getBytes() uses the platform default charset; this array is built once per instance
	 * and reused by every request.
	 */
	byte[] pwd = "12345678".getBytes();
	
	public GetPriKeyAccessRightTest(int keyIndex) {
		super();
		this.keyIndex = keyIndex;
	}

	@Override
	public byte[] getRequestCmd() {
		return cmd.getGetPrivateKeyAccessRightRequestCmd(keyIndex, pwd, true);
	}

	@Override
	public void parseResponse(byte[] response) throws HsmException {
		// The parser's return value is ignored; success shows only as the absence of HsmException,
		// after which result becomes true.
		cmd.parseGetPrivateKeyAccessRightReponse(response);
		System.out.println("获取私钥访问控制权：Ok");
		result = true;
	}

	@Override 
	public Object getResult() {
		return result;
	}

}
