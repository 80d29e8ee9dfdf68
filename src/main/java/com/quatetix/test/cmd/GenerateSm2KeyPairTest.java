/*
 * Requests an ECC key pair with bit length 256. The reply is parsed into a list of byte arrays
 * whose entries 0, 1 and 2 are printed in hex as x, y and d, and the list is stored as the result.
 */
package com.quatetix.test.cmd;

import com.quatetix.crypto.hsm.cmd.Command;
import com.quatetix.grUtil.ByteUtil;
import com.quatetix.test.CmdTest;

import java.util.List;

import koal.common.emengine.gb.HsmException;

public class GenerateSm2KeyPairTest implements CmdTest {
	Command cmd = new Command(); 

	private Object result;
	private int bitLength = 256;

	
	@Override
	public byte[] getRequestCmd() {
		return cmd.getGenerateKeyPairECCRequestCmd(bitLength);
	}

	@Override
	public void parseResponse(byte[] response) throws HsmException {
		// Reading obj.get(2) requires at least three entries; with fewer,
		// IndexOutOfBoundsException escapes and result stays null.
		List<byte[]> obj = cmd.parseGenerateKeyPairECCReponse(response);
		System.out.println("产生ECC密钥对:");
		System.out.println("x: " + ByteUtil.bytes2hex(obj.get(0)));
		System.out.println("y: " + ByteUtil.bytes2hex(obj.get(1)));
		System.out.println("d: " + ByteUtil.bytes2hex(obj.get(2)));
		result = obj;
		
	}

	@Override
	public Object getResult() {
		return result;
	}

}
