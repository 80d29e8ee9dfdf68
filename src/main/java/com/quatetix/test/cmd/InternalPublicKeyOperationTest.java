/*
 * Drives one internal RSA public-key operation. The constructor stores a key index and data,
 * getRequestCmd packs them into a request through Command, and parseResponse decodes the reply,
 * prints it as hex and keeps it. getResult returns null until parseResponse has run.
 */
package com.quatetix.test.cmd;

import com.quatetix.crypto.hsm.cmd.Command;
import com.quatetix.crypto.hsm.cmd.ICommand;
import com.quatetix.grUtil.ByteUtil;
import com.quatetix.test.CmdTest;

import koal.common.emengine.gb.HsmException;

/** 
* TUnit: 内部rsa公钥运算 测试类
*/
public class InternalPublicKeyOperationTest implements CmdTest{
	//命令接口，用于获取命令、解析返回
	ICommand cmd = new Command();
	
	/**
	 * Set only after the decoded bytes are printed, so if the parser throws HsmException this
	 * keeps its earlier value (null on a fresh instance).
	 */
	private Object result;
	
	private int keyIndex; //密钥索引号
	byte[] data = null; //原文/密文
	
	//请求命令的原始数据：密钥索引号、数据
	public InternalPublicKeyOperationTest(int keyIndex, byte[] data){
		this.keyIndex = keyIndex;
		this.data = data;
	}
	
	//获取请求命令
	public byte[] getRequestCmd(){
		return this.cmd.getInternalPublicKeyOperationRSARequestCmd(keyIndex, data);
	}
	
	//解析返回命令
	public void parseResponse(byte[] response) throws HsmException{
		byte[] obj = cmd.parseInternalPublicKeyOperationRSAReponse(response);
		System.out.println("内部RSA公钥运算："); 
		System.out.println("Result: " + ByteUtil.bytes2hex(obj));
		this.result = obj;
	}
	
	//获取解析命令的结果
	public Object getResult(){
		return this.result;
	}
	
	
	
	
}
