/*
 * Builds the open-device request, which needs no input, and on a reply that Command's parser
 * accepts prints Ok and records true. The int returned by parseOpenDeviceResponse is discarded, so
 * getResult only reports success.
 */
package com.quatetix.test.cmd;

import com.quatetix.crypto.hsm.cmd.Command;
import com.quatetix.test.CmdTest;

import koal.common.emengine.gb.HsmException;

/** 
* TUnit: 打开设备 测试类
*/
public class OpenDeviceTest implements CmdTest{
	//命令接口，用于获取命令、解析返回
	Command cmd = new Command();
	
	private Object result;
	
	//获取请求命令
	public byte[] getRequestCmd(){
		return this.cmd.getOpenDeviceRequestCmd();
	}
	
	//解析返回命令
	public void parseResponse(byte[] response) throws HsmException{
		cmd.parseOpenDeviceResponse(response);
		
		System.out.println("打开设备：Ok");
		this.result = true;
	}
	
	//获取解析命令的结果
	public Object getResult(){
		return this.result;
	}
	
	
	
	
}
