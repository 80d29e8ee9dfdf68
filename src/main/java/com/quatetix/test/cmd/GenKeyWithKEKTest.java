/*
 * Requests key generation with a SymmAlgo, a length and a key index supplied by the caller. The
 * reply is parsed into a list of byte arrays, entries 0 and 1 are printed as Handle and
 * ProtectedKey with no header line, and the list becomes the result.
 */
package com.quatetix.test.cmd;

import com.quatetix.crypto.hsm.cmd.Command;
import com.quatetix.crypto.hsm.cmd.ICommand;
import com.quatetix.grUtil.ByteUtil;
import com.quatetix.test.CmdTest;

import java.util.List;

import koal.common.emengine.SymmAlgo;
import koal.common.emengine.gb.HsmException;

public class GenKeyWithKEKTest implements CmdTest {
	ICommand cmd = new Command(); 

	private Object result;
	private SymmAlgo algo;
	private int bytesLength;
	private int keyIndex;
	
	/**
	 * The third argument, keyBits, is copied unchanged into bytesLength; nothing converts between
	 * bits and bytes here, so a caller's 16 is sent as 16.
	 */
	public GenKeyWithKEKTest(SymmAlgo algo, int keyIndex, int keyBits) {
		super();
		this.algo = algo;
		this.bytesLength = keyBits;
		this.keyIndex = keyIndex;
	}

	@Override
	public byte[] getRequestCmd() {
		// The builder's argument order (algo, length, keyIndex) differs from the constructor's
		// (algo, keyIndex, keyBits). Both ints swap places, so a mix-up compiles silently.
		return cmd.getGenKeyWithKEKRequestCmd( algo, bytesLength,  keyIndex);
	}

	@Override
	public void parseResponse(byte[] response) throws HsmException {
		List<byte[]> obj = cmd.parseGenKeyWithKEKReponse( response);
		System.out.println("Handle: " + ByteUtil.bytes2hex(obj.get(0)));
		System.out.println("ProtectedKey: " + ByteUtil.bytes2hex(obj.get(1)));
		result = obj;
	}

	@Override 
	public Object getResult() {
		return result;
	}

}
