/*
 * Requests the RSA public key at index 1, parses the reply into a BigInteger array, prints entries
 * 0 and 1 in hex as m and e, and keeps the whole array as the result.
 */
package com.quatetix.test.cmd;

import com.quatetix.crypto.hsm.cmd.Command;
import com.quatetix.test.CmdTest;

import java.math.BigInteger;

import koal.common.emengine.gb.HsmException;

public class ExportRsaPublicKeyTest implements CmdTest {
	Command cmd = new Command(); 

	private Object result;
	/**
	 * Fixed at 1; the class has no constructor or setter, so every request targets the same index.
	 */
	private int keyIndex = 1;

	@Override
	public byte[] getRequestCmd() {
		return cmd.getExportSignPublicKeyRSARequestCmd(keyIndex);
	}

	@Override
	public void parseResponse(byte[] response) throws HsmException {
		// If the parser throws HsmException, nothing is printed and result stays null on a fresh
		// instance.
		BigInteger[] obj = cmd.parseExportSignPublicKeyRSAReponse(response);
		System.out.println("导出RSA签名公钥:");
		System.out.println("m: " + obj[0].toString(16));
		System.out.println("e: " + obj[1].toString(16));
		result = obj;
	}

	@Override
	public Object getResult() {
		return result;
	}

}
