/*
 * Requests the ECC public key at an index chosen by the caller. parseResponse turns the reply into
 * a list of byte arrays, prints entries 0 and 1 as hex x and y, and stores the whole list as the
 * result.
 */
package com.quatetix.test.cmd;

import com.quatetix.crypto.hsm.cmd.Command;
import com.quatetix.grUtil.ByteUtil;
import com.quatetix.test.CmdTest;

import java.util.List;

import koal.common.emengine.gb.HsmException;

public class ExportSm2PublicKeyTest implements CmdTest {
	Command cmd = new Command(); 

	private Object result;
	/**
	 * Set only by the constructor and read each time getRequestCmd runs, so one instance always
	 * asks for the same index.
	 */
	private int keyIndex ;
	
	public ExportSm2PublicKeyTest(int keyIndex) {
		super();
		this.keyIndex = keyIndex;
	}

	@Override
	public byte[] getRequestCmd() {
		return cmd.getExportSignPublicKeyECCRequestCmd(keyIndex);
	}

	@Override
	public void parseResponse(byte[] response) throws HsmException {
		// obj.get(1) needs the parsed list to hold at least two entries; otherwise
		// IndexOutOfBoundsException escapes and result is left unset.
		List<byte[]> obj = cmd.parseExportSignPublicKeyECCReponse(response);
		System.out.println("导出ECC签名公钥:");
		System.out.println("x: " + ByteUtil.bytes2hex(obj.get(0)));
		System.out.println("y: " + ByteUtil.bytes2hex(obj.get(1)));
		result = obj;
	}

	@Override
	public Object getResult() {
		return result;
	}

}
