package koal.pki.platform.api.ocsp;

import java.math.BigInteger;
import java.net.URI;
import java.security.cert.Certificate;

import koal.pki.platform.api.ex.ApiException;

public interface IOcspApi {
	/**
	 * 初始化OCSP服务URL
	 * @param uri
	 */
	void initUri(URI uri)throws ApiException;
	/**
	 * 签发者
	 * @param cert java证书 
	 */
	void setIssuer(Certificate cert)throws ApiException;
	
	/**
	 * 签发者
	 * @param b64Cert base64编码的证书，编码后以字符串表示
	 */
	void setIssuer(String b64Cert)throws ApiException;
	
	/**
	 * 签发者
	 * @param derCert DER编码后的证书比特串
	 */
	void setIssuer(byte[] derCert)throws ApiException;
	
	/**
	 * 查询证书状态
	 * @param b64Cert
	 */
	OcspStatus query(String b64Cert)throws ApiException;
	
	OcspStatus query(byte[] derCert)throws ApiException;
	/**
	 * 查询证书状态
	 * @param cert
	 */
	OcspStatus query(Certificate cert)throws ApiException;
	
	/**
	 * 查询证书状态
	 * @param serialNum
	 */
	OcspStatus queryBySN(BigInteger serialNum)throws ApiException;
	
	/**
	 * 查询证书状态
	 * @param hexSerialNum
	 */
	OcspStatus queryBySN(String hexSerialNum)throws ApiException;

}
