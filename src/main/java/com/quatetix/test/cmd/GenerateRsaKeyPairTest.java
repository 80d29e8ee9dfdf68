/*
 * Requests an RSA key pair with bit length 1024. The reply is parsed into a BigInteger array of
 * which eight entries are printed in hex, labelled m, e, d, p, q, dp, dq and coef, and the array
 * is stored as the result.
 */
package com.quatetix.test.cmd;

import com.quatetix.crypto.hsm.cmd.Command;
import com.quatetix.test.CmdTest;

import java.math.BigInteger;

import koal.common.emengine.gb.HsmException;

public class GenerateRsaKeyPairTest implements CmdTest {
	Command cmd = new Command(); 

	private Object result;
	private int bitLength = 1024;
	
	@Override
	public byte[] getRequestCmd() {
		return cmd.getGenerateKeyPairRSARequestCmd(bitLength);
	}

	@Override
	public void parseResponse(byte[] response) throws HsmException {
		// Indexes 0 through 7 are read, so the array needs at least eight elements, or
		// ArrayIndexOutOfBoundsException escapes before result is set. A null element would throw
		// NullPointerException at its toString(16) call.
		BigInteger[] obj = cmd.parseGenerateKeyPairRSAReponse(response);
		System.out.println("产生RSA密钥对:");
		System.out.println("   m: " + obj[0].toString(16));
		System.out.println("   e: " + obj[1].toString(16));
		System.out.println("   d: " + obj[2].toString(16));
		System.out.println("   p: " + obj[3].toString(16));
		System.out.println("   q: " + obj[4].toString(16));
		System.out.println("  dp: " + obj[5].toString(16));
		System.out.println("  dq: " + obj[6].toString(16));
		System.out.println("coef: " + obj[7].toString(16));
		result = obj;
		
	}

	@Override
	public Object getResult() {
		return result;
	}

}
