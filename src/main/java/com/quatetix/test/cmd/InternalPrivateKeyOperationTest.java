/*
 * Sends an RSA operation request for the caller's key index and data bytes. The reply is parsed
 * into one byte array, printed in hex under the label Result and stored for getResult.
 */
package com.quatetix.test.cmd;

import com.quatetix.crypto.hsm.cmd.Command;
import com.quatetix.crypto.hsm.cmd.ICommand;
import com.quatetix.grUtil.ByteUtil;
import com.quatetix.test.CmdTest;

import koal.common.emengine.gb.HsmException;

public class InternalPrivateKeyOperationTest implements CmdTest {
	ICommand cmd = new Command(); 

	private Object result;
	private int keyIndex;
	/**
	 * The array is stored by reference and read only when getRequestCmd runs, so caller changes
	 * made before then are sent.
	 */
	byte[] data = null;


	public InternalPrivateKeyOperationTest(int keyIndex, byte[] data) {
		super();
		this.keyIndex = keyIndex;
		this.data = data;
	}

	@Override
	public byte[] getRequestCmd() {
		return cmd.getInternalPrivateKeyOperationRSARequestCmd(keyIndex, data);
	}

	@Override
	public void parseResponse(byte[] response) throws HsmException {
		// If the parser throws HsmException, the printing and assignment are skipped and result
		// keeps its earlier value, null on a fresh instance.
		byte[] obj = cmd.parseInternalPrivateKeyOperationRSAReponse( response);
		System.out.println("内部RSA私钥运算：");
		System.out.println("Result: " + ByteUtil.bytes2hex(obj));
		result = obj;
	}

	@Override 
	public Object getResult() {
		return result;
	}

}
