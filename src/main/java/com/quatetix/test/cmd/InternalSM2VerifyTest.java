/*
 * Verifies an ECC signature against a public key given as x and y, sent with the hash and
 * signature instead of a stored key index. parseResponse decodes the reply to a boolean, stores it
 * autoboxed as a Boolean and prints it.
 */
package com.quatetix.test.cmd;

import com.quatetix.crypto.hsm.cmd.Command;
import com.quatetix.crypto.hsm.cmd.ICommand;
import com.quatetix.test.CmdTest;

import koal.common.emengine.gb.HsmException;

public class InternalSM2VerifyTest implements CmdTest {
	//命令接口，用于获取命令、解析返回
	ICommand cmd = new Command();
	
	/**
	 * Null until parseResponse runs, then a Boolean; callers cast getResult accordingly.
	 */
	private Object result;
	private byte[] x;
	private byte[] y;
	private byte[] hash = null; //原文
	private byte[] signature = null;
	
	public InternalSM2VerifyTest(byte[] x, byte[] y, byte[] hash, byte[] signature){
		this.x = x;
		this.y = y;
		this.hash = hash;
		this.signature = signature;
	}
	
	@Override
	//获取请求命令
	public byte[] getRequestCmd(){
		return this.cmd.getExternalVerifyECCRequestCmd(x, y, hash, signature);
	}
	
	@Override
	//解析返回命令
	public void parseResponse(byte[] response) throws HsmException{
		boolean obj = cmd.parseExternalVerifyECCReponse(response);
		
		this.result = obj; //设置执行结果
		
		System.out.println("外部SM2验证签名运算：");
		System.out.println("VerifyFlag: " + obj);
	}
	
	@Override
	//获取解析命令的结果
	public Object getResult(){
		return this.result;
	}
}
