/*
 * Runs one symmetric decryption on the device. The algorithm, session key handle, ciphertext and
 * IV given to the constructor are packed into a request by Command; parseResponse decodes the
 * plaintext, prints it as hex and then stores it for getResult, which returns null before that.
 */
package com.quatetix.test.cmd;

import com.quatetix.crypto.hsm.cmd.Command;
import com.quatetix.crypto.hsm.cmd.ICommand;
import com.quatetix.grUtil.ByteUtil;
import com.quatetix.test.CmdTest;

import koal.common.emengine.SymmAlgo;
import koal.common.emengine.gb.HsmException;

/** 
* TUnit: 对称解密算法 测试类
*/
public class SymmetryDecryptTest implements CmdTest {
	//命令接口，用于获取命令、解析返回
	ICommand cmd = new Command();
	
	private Object result;
	
	private SymmAlgo algo;	//对称算法
	private byte[] handle; //会话密钥句柄
	private byte[] data = null; //密文
	private byte[] IV = null; //IV
	
	public SymmetryDecryptTest(SymmAlgo algo, byte[] handle, byte[] data, byte[] IV){
		this.algo = algo;
		this.handle = handle;
		this.data = data;
		this.IV = IV;
	}
	
	//获取请求命令
	public byte[] getRequestCmd(){
		// Arguments go to Command in the order algo, handle, data, IV; the same handle must name a
		// key the device still holds.
		return this.cmd.getDecryptRequestCmd(algo, handle, data, IV);
	}
	
	//解析返回命令
	public void parseResponse(byte[] response) throws HsmException{
		byte[] obj = cmd.parseDecryptReponse(response);
		System.out.println("对称解密运算："); 
		System.out.println("Result: " + ByteUtil.bytes2hex(obj));
		// Stored after printing, so a parser failure leaves result at its previous value.
		this.result = obj;
	}
	
	//获取解析命令的结果
	public Object getResult(){
		return this.result;
	}
	
	
	
	
}
