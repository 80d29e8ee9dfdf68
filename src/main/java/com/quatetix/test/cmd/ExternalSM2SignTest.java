/*
 * Sends an ECC signing request built from the caller's arrays d and hash. The reply is parsed into
 * one byte array, which is stored as the result and then printed in hex.
 */
package com.quatetix.test.cmd;

import com.quatetix.crypto.hsm.cmd.Command;
import com.quatetix.crypto.hsm.cmd.ICommand;
import com.quatetix.grUtil.ByteUtil;
import com.quatetix.test.CmdTest;

import koal.common.emengine.gb.HsmException;

public class ExternalSM2SignTest implements CmdTest {
	ICommand cmd = new Command(); 

	private Object result;
	private byte[] d;
	private byte[] hash = null;
	

	/**
	 * Both arrays are stored by reference, so changes the caller makes before getRequestCmd runs
	 * reach the request.
	 */
	public ExternalSM2SignTest( byte[] d, byte[] hash) {
		super();
		this.d = d;
		this.hash = hash;
	}

	@Override
	public byte[] getRequestCmd() {
		return cmd.getExternalSignECCRequestCmd(d, hash);
	}

	@Override
	public void parseResponse(byte[] response) throws HsmException {
		byte[] obj = cmd.parseExternalSignECCReponse( response);
		// result is assigned before the output lines, so a failure while printing still leaves the
		// parsed bytes recorded.
		result = obj;
		System.out.println("外部SM2签名运算：");
		System.out.println("Signture: " + ByteUtil.bytes2hex(obj));
	}

	@Override
	public Object getResult() {
		return result;
	}

}
