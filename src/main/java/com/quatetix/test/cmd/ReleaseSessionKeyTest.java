/*
 * Destroys the session key identified by the handle bytes given at construction. getRequestCmd
 * wraps the handle in a destroy request, and parseResponse records true once Command accepts the
 * reply; result stays null if parsing throws HsmException.
 */
package com.quatetix.test.cmd;

import com.quatetix.crypto.hsm.cmd.Command;
import com.quatetix.test.CmdTest;

import koal.common.emengine.gb.HsmException;

/** 
* TUnit: 销毁会话密钥接口 测试类
*/
public class ReleaseSessionKeyTest implements CmdTest {
	Command cmd = new Command();
	private Object result;
	
	private byte[] handle = null; //会话密钥句柄
	
	public ReleaseSessionKeyTest(byte[] handle){
		this.handle = handle;
	}
	
	@Override
	public byte[] getRequestCmd() {
		return this.cmd.getDestoryKeyRequestCmd(handle);
	}

	@Override
	public void parseResponse(byte[] response) throws HsmException {
		cmd.parseDestoryKeyReponse(response);
		System.out.println("销毁会话密钥 ");
		this.result = true;
	}

	@Override
	public Object getResult() {
		return this.result;
	}
	

}
