/*
 * Sends an import request with the caller's key index, protected-key bytes and a fixed third
 * argument 0. The reply is parsed into one byte array, which is printed in hex as Handle and
 * stored as the result.
 */
package com.quatetix.test.cmd;

import com.quatetix.crypto.hsm.cmd.Command;
import com.quatetix.crypto.hsm.cmd.ICommand;
import com.quatetix.grUtil.ByteUtil;
import com.quatetix.test.CmdTest;

import koal.common.emengine.gb.HsmException;

public class ImportKeyIPKECCTest implements CmdTest {
	ICommand cmd = new Command(); 

	private Object result;
	/**
	 * The initialiser value 1 is always overwritten by the class's only constructor.
	 */
	private int keyIndex = 1;
	byte[] protectedKey = null;
	
	/**
	 * protectedKey is kept by reference and read only when getRequestCmd runs, so later caller
	 * changes to the array reach the request.
	 */
	public ImportKeyIPKECCTest(int keyIndex, byte[] protectedKey) {
		super();
		this.keyIndex = keyIndex;
		this.protectedKey = protectedKey;
	}

	@Override
	public byte[] getRequestCmd() {
		return cmd.getImportWithISKECCRequestCmd( keyIndex,  protectedKey, 0);
	}

	@Override
	public void parseResponse(byte[] response) throws HsmException {
		byte[] obj = cmd.parseImportKeyWithISKECCReponse( response);
		System.out.println("导入外部ECC保护的会话密钥：");
		System.out.println("Handle: " + ByteUtil.bytes2hex(obj));
		result = obj;
	}

	@Override 
	public Object getResult() {
		return result;
	}

}
