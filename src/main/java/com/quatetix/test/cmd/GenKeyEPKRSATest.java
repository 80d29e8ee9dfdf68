/*
 * Requests key generation with length argument 16 and the caller's BigInteger values m and e. The
 * reply is parsed into a list of byte arrays; entries 0 and 1 are printed as Handle and
 * ProtectedKey, and the list is kept as the result.
 */
package com.quatetix.test.cmd;

import com.quatetix.crypto.hsm.cmd.Command;
import com.quatetix.crypto.hsm.cmd.ICommand;
import com.quatetix.grUtil.ByteUtil;
import com.quatetix.test.CmdTest;

import java.math.BigInteger;
import java.util.List;

import koal.common.emengine.gb.HsmException;

public class GenKeyEPKRSATest implements CmdTest {
	ICommand cmd = new Command(); 

	private Object result;
	/**
	 * Fixed at 16 with no way to change it, so every request from this class uses that length.
	 */
	private int bytesLength = 16;
	BigInteger m = null;
	BigInteger e = null;
	
	/**
	 * BigInteger is immutable, so the values passed here are exactly what getRequestCmd hands on.
	 */
	public GenKeyEPKRSATest(BigInteger m, BigInteger e) {
		super();
		this.m = m;
		this.e = e;
	}


	@Override
	public byte[] getRequestCmd() {
		return cmd.getGenKeyWithEPKRSARequestCmd(bytesLength, m, e);
	}

	@Override
	public void parseResponse(byte[] response) throws HsmException {
		List<byte[]> obj = cmd.parseGenKeyWithEPKRSAReponse( response);
		System.out.println("产生外部RSA保护的会话密钥：");
		System.out.println("Handle: " + ByteUtil.bytes2hex(obj.get(0)));
		System.out.println("ProtectedKey: " + ByteUtil.bytes2hex(obj.get(1)));
		result = obj;
	}

	@Override 
	public Object getResult() {
		return result;
	}

}
