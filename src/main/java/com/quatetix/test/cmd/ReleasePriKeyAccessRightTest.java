/*
 * Asks the device to release access to the private key at the stored index, and records true once
 * Command's parser accepts the reply; getResult stays null until then.
 */
package com.quatetix.test.cmd;

import com.quatetix.crypto.hsm.cmd.Command;
import com.quatetix.crypto.hsm.cmd.ICommand;
import com.quatetix.test.CmdTest;

import koal.common.emengine.gb.HsmException;

/** 
* TUnit: 释放私钥访问权限
*/
public class ReleasePriKeyAccessRightTest implements CmdTest {
	//命令接口，用于获取命令、解析返回
	ICommand cmd = new Command();
	
	private Object result;
	
	private int keyIndex;
	byte[] pwd = "12345678".getBytes();
	
	public ReleasePriKeyAccessRightTest(int keyIndex){
		this.keyIndex = keyIndex;
	}
	
	
	
	//获取请求命令
	public byte[] getRequestCmd(){
		// The second argument is the isRsa flag, fixed to true, so this request always targets the
		// RSA key at keyIndex.
		return this.cmd.getReleasePrivateKeyAccessRightRequestCmd(keyIndex, true);
	}
	
	//解析返回命令
	public void parseResponse(byte[] response) throws HsmException{
		cmd.parseReleasePrivateKeyAccessRightReponse(response);
		System.out.println("释放私钥访问控制权：Ok");
		this.result = true;
	}
	
	//获取解析命令的结果
	public Object getResult(){
		return this.result;
	}
	
}
