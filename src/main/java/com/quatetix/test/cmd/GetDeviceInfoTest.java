/*
 * Sends a device-info request that takes no arguments and parses the reply into a String with
 * parseDeviceInfoResponsToJson. That String is printed and kept, so getResult yields a String
 * rather than bytes.
 */
package com.quatetix.test.cmd;

import com.quatetix.crypto.hsm.cmd.Command;
import com.quatetix.test.CmdTest;

import koal.common.emengine.gb.HsmException;

public class GetDeviceInfoTest implements CmdTest {
	Command cmd = new Command(); 

	private Object result;
	
	@Override
	public byte[] getRequestCmd() {
		return cmd.getDeviceInfoRequestCmd();
	}

	@Override
	public void parseResponse(byte[] response) throws HsmException {
		String deviceInfo = cmd.parseDeviceInfoResponsToJson(response);
		System.out.println("设备信息：");
		System.out.println("DeviceInfo：" + deviceInfo);
		result = deviceInfo;
	}

	@Override
	public Object getResult() {
		return result;
	}

}
