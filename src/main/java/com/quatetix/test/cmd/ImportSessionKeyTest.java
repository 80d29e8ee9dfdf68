/*
 * Draws 16 bytes from RndUtil.getRandom when the object is created and passes them to the
 * import-key request builder. The reply is parsed into a byte array that is printed in hex as
 * Handle and kept as the result.
 */
package com.quatetix.test.cmd;

import com.quatetix.crypto.hsm.cmd.Command;
import com.quatetix.grUtil.ByteUtil;
import com.quatetix.grUtil.RndUtil;
import com.quatetix.test.CmdTest;

import koal.common.emengine.gb.HsmException;

public class ImportSessionKeyTest implements CmdTest {
	Command cmd = new Command(); 

	private Object result;
	/**
	 * The key is drawn once at construction, so repeated getRequestCmd calls on one instance send
	 * the same bytes, while each new instance calls getRandom again.
	 */
	private byte[] byteKey = RndUtil.getRandom(16);
	
	@Override
	public byte[] getRequestCmd() {
		return cmd.getImportKeyRequestCmd(byteKey);
	}

	@Override
	public void parseResponse(byte[] response) throws HsmException {
		byte[] obj = cmd.parseImportKeyReponse( response);
		System.out.println("导入明文会话密钥：");
		System.out.println("Handle: " + ByteUtil.bytes2hex(obj));
		result = obj;
	}

	@Override 
	public Object getResult() {
		return result;
	}

}
