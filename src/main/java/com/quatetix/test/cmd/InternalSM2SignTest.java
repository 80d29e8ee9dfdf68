/*
 * Requests an ECC signature from a key held inside the device, chosen by keyIndex, over the given
 * hash. parseResponse decodes the signature, stores it for getResult and then prints it as hex;
 * before that, getResult returns null.
 */
package com.quatetix.test.cmd;

import com.quatetix.crypto.hsm.cmd.Command;
import com.quatetix.crypto.hsm.cmd.ICommand;
import com.quatetix.grUtil.ByteUtil;
import com.quatetix.test.CmdTest;

import koal.common.emengine.gb.HsmException;

public class InternalSM2SignTest implements CmdTest {
	//命令接口，用于获取命令、解析返回
	ICommand cmd = new Command();
	
	private Object result;
	
	private int keyIndex; //密钥索引号
	private byte[] hash = null; //原文
	
	public InternalSM2SignTest(int keyIndex, byte[] hash){
		this.keyIndex = keyIndex;
		this.hash = hash;
	}
	
	@Override
	//获取请求命令
	public byte[] getRequestCmd(){
		// The hash goes to Command unchanged; no hashing or ID handling happens in this class.
		return this.cmd.getInternalSignECCRequestCmd(keyIndex, hash);
	}
	
	@Override
	//解析返回命令
	public void parseResponse(byte[] response) throws HsmException{
		byte[] obj = cmd.parseInternalSignECCReponse(response);
		
		this.result = obj; //设置执行结果
		
		System.out.println("内部SM2签名运算：");
		System.out.println("Signture: " + ByteUtil.bytes2hex(obj));
	}
	
	@Override
	//获取解析命令的结果
	public Object getResult(){
		return this.result;
	}
}
