/*
 * Builds a close-device request with argument 0 through this instance's own Command, checks the
 * reply in parseResponse and then records true; getResult stays null until parseResponse finishes
 * without an HsmException.
 */
package com.quatetix.test.cmd;

import com.quatetix.crypto.hsm.cmd.Command;
import com.quatetix.test.CmdTest;

import koal.common.emengine.gb.HsmException;

public class CloseDeviceTest implements CmdTest {
	Command cmd = new Command(); 

	private Object result;
	
	@Override
	public byte[] getRequestCmd() {
		return cmd.getCloseDeviceRequestCmd(0);
	}

	@Override
	public void parseResponse(byte[] response) throws HsmException {
		cmd.parseCloseDeviceResponse(response);
		System.out.println("关闭设备：Ok");
		result = true;
	}

	@Override
	public Object getResult() {
		return result;
	}

}
