/*
 * Interactive console loop that reads an OCSP service URL and an issuer certificate once. It then
 * repeatedly asks for a query method and a certificate identifier, calls SimpleOCSPApiClient, and
 * prints the mapped status. The loop has no exit condition and ends only when an exception escapes
 * it.
 */
package test.pki.platform.api.ocsp.demo;

import java.net.URI;
import java.net.URISyntaxException;

import com.zentafen.common.util.ConsoleUtil;
import kl.security.util.Base64;

import koal.common.emengine.util.PEMFormatter;
import koal.pki.platform.api.ex.ApiException;
import koal.pki.platform.api.ocsp.SimpleOCSPApiClient;

/**
 * OCSP查询示例
 * 
 */
public class OcspApiDemo {

	public static void main(String[] args) {
		try {
			String ocspUrl = ConsoleUtil.inputParam("请输入OCSP服务地址",
					"http://127.0.0.1:3018");

			// A malformed URL raises URISyntaxException here, ending main before any query runs.
			SimpleOCSPApiClient client = new SimpleOCSPApiClient(new URI(ocspUrl));

			// Only the serial-number queries, methods 1 and 2, use this issuer certificate.
			String base64IssuerCert = ConsoleUtil.inputParam("请输入待查询证书的签发者证书(Bas64格式)", "");

			String statuDesc = "未知";
			while (true) {

				System.out.println("---------------------------------");
				System.out.println("通过10进制证书序列号查询   --1");
				System.out.println("通过16进制证书序列号查询   --2");
				System.out.println("base64证书编码接口查询     --3");
				System.out.println("DER接口查询               --4");
				// Non-numeric input throws NumberFormatException, which neither catch handles.
				int queryWay = Integer.parseInt(ConsoleUtil.inputParam(
						"请输入待查询证方式", "1"));

				// Reset every round, so an unlisted method number leaves 0 and the result prints
				// as unknown.
				int status = 0;
				switch (queryWay) {
				case 1:
					String sn = ConsoleUtil.inputParam("请输入待查询证书的证书序列号(10进制)", "");
					status = client.queryBySn(base64IssuerCert,sn);
					break;
				case 2:
					String hexSn = ConsoleUtil.inputParam("请输入待查询证书的证书序列号(16进制)", "56e5000000000029f4d8e4e5");
					status = client.queryByHexSn(base64IssuerCert,hexSn);
					break;
				case 3:
					String base64Cert = ConsoleUtil.inputParam(
							"请输入待查询证书的证书值", "");
					status = client.queryByBase64CertValue(base64Cert);
					break;
				case 4:
					base64Cert = ConsoleUtil.inputParam(
							"请输入待查询证书的证书值", "");
					// PEM header and footer lines are removed so that only the Base64 body is
					// decoded into DER bytes.
					base64Cert = PEMFormatter.trimPEMTag(base64Cert);
					status = client.queryByDerCertBytes(Base64
							.decode(base64Cert.getBytes()));
					break;
				}

				// 1 means good and -1 means revoked. Every other code, including 0, prints as
				// unknown.
				switch (status) {
				case 1:
					statuDesc = "正常";
					break;
				case -1:
					statuDesc = "已废除";
					break;
				default:
					statuDesc = "未知";
					break;
				}
				System.out.println(">>>" + statuDesc);

				System.out.println("---------------------------------");
			}
		} catch (ApiException e) {
			System.out.println("查询错误：" + e.getMessage());
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
	}

}
