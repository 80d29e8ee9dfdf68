/*
 * Interactive demo that reads a TSA address, a digest algorithm and a message from the console,
 * each with a default. It requests a time stamp through SimpleTSAApiClient, prints the returned
 * string and then passes that same string back to verify.
 */
package test.pki.platform.api.tsa.demo;

import com.zentafen.common.util.ConsoleUtil;
import kl.security.asn1.DecodeException;

import koal.pki.platform.api.ex.ApiException;
import koal.pki.platform.api.tsa.SimpleTSAApiClient;

public class TSAApiDemo {

	/**
	 * Default offered at the prompt; replaced by whatever inputParam returns.
	 */
	private static String tsaUri = "http://127.0.0.1:3028";

	public static void main(String[] args) throws ApiException, DecodeException{

		tsaUri = ConsoleUtil.inputParam("请输入时间戳请求地址", tsaUri);
		
		SimpleTSAApiClient tsaClient = new SimpleTSAApiClient(tsaUri);
		
		String algo = ConsoleUtil.inputParam("请输入时间戳摘要算法:SHA1,SHA-256,SM3","SHA1");
		
		String msg = ConsoleUtil.inputParam("请输入时间戳请求","this is tsa request");
		
		//申请时间戳
		System.out.println("申请时间戳开始。。。");
		String response = tsaClient.applyExt(algo,msg);
		System.out.println("响应。。。\r\n");
		System.out.println(response);
		System.out.println("申请时间戳结束。。。\r\n");
		
		//验证时间戳
		System.out.println("验证时间戳开始。。。");
		boolean verify = tsaClient.verify(response);
		System.out.println("时间戳验证结果："+ (verify ? "success" : "failed"));
	}
}
