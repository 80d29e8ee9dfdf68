/*
 * Like its ECC sibling, this sends a generation request with length 16 and key index 1, both
 * fixed, through the RSA builder. It parses the reply into a list and prints entries 0 and 1 as
 * Handle and ProtectedKey before storing the list.
 */
package com.quatetix.test.cmd;

import com.quatetix.crypto.hsm.cmd.Command;
import com.quatetix.crypto.hsm.cmd.ICommand;
import com.quatetix.grUtil.ByteUtil;
import com.quatetix.test.CmdTest;

import java.util.List;

import koal.common.emengine.gb.HsmException;

public class GenKeyIPKRSATest implements CmdTest {
	ICommand cmd = new Command(); 

	private Object result;
	/**
	 * Both this field and keyIndex are constant for the object's life; there is no constructor or
	 * setter.
	 */
	private int bytesLength = 16;
	private int keyIndex = 1;
	
	@Override
	public byte[] getRequestCmd() {
		return cmd.getGenKeyWithIPKRSARequestCmd( bytesLength,  keyIndex);
	}

	@Override
	public void parseResponse(byte[] response) throws HsmException {
		// A reply the parser rejects raises HsmException here, leaving result null.
		List<byte[]> obj = cmd.parseGenKeyWithIPKRSAReponse( response);
		System.out.println("产生内部RSA保护的会话密钥：");
		System.out.println("Handle: " + ByteUtil.bytes2hex(obj.get(0)));
		System.out.println("ProtectedKey: " + ByteUtil.bytes2hex(obj.get(1)));
		result = obj;
	}

	@Override 
	public Object getResult() {
		return result;
	}

}
