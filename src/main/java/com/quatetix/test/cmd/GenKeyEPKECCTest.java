/*
 * Requests key generation with length argument 16 and the caller's x and y arrays. The reply is
 * parsed into a list whose entries 0 and 1 are printed in hex as Handle and ProtectedKey, and the
 * list becomes the result.
 */
package com.quatetix.test.cmd;

import com.quatetix.crypto.hsm.cmd.Command;
import com.quatetix.crypto.hsm.cmd.ICommand;
import com.quatetix.grUtil.ByteUtil;
import com.quatetix.test.CmdTest;

import java.util.List;

import koal.common.emengine.gb.HsmException;

public class GenKeyEPKECCTest implements CmdTest {
	ICommand cmd = new Command(); 

	private Object result;
	/**
	 * Fixed at 16 and passed as the first request argument; nothing in the class changes it.
	 */
	private int bytesLength = 16;
	byte[] x = null;
	byte[] y = null;
	
	/**
	 * x and y are kept by reference and read only when getRequestCmd runs.
	 */
	public GenKeyEPKECCTest(byte[] x, byte[] y) {
		super();
		this.x = x;
		this.y = y;
	}


	@Override
	public byte[] getRequestCmd() {
		return cmd.getGenKeyWithEPKECCRequestCmd(bytesLength, x, y);
	}

	@Override
	public void parseResponse(byte[] response) throws HsmException {
		List<byte[]> obj = cmd.parseGenKeyWithEPKECCReponse( response);
		System.out.println("产生外部ECC保护的会话密钥：");
		System.out.println("Handle: " + ByteUtil.bytes2hex(obj.get(0)));
		System.out.println("ProtectedKey: " + ByteUtil.bytes2hex(obj.get(1)));
		result = obj;
	}

	@Override 
	public Object getResult() {
		return result;
	}

}
