/*
 * Wraps one OcspHandler bound to a fixed responder URI and exposes queries that return OcspStatus
 * integer codes. The issuer-based methods reload the issuer on the shared handler on every call,
 * so the handler keeps whichever issuer was set last.
 */
package koal.pki.platform.api.ocsp;

import com.zentafen.common2.util.PEMFormatter;

import java.math.BigInteger;
import java.net.URI;

import koal.pki.platform.api.ex.ApiException;

public class SimpleOCSPApiClient {
	
	private OcspHandler ocspHandler = null;
	private URI uri = null;
	
	public SimpleOCSPApiClient(URI uri){
		this.uri = uri;
		init();
	}
	
	private void init(){
		this.ocspHandler = new OcspHandler();
		this.ocspHandler.initUri(uri);
	}
	
	/**
	 * 按签发者证书和十进制序列号查询证书状态，序列号为空时返回0
	 * @param base64IssuerCert
	 * @param sn
	 * @return int
	 * @throws ApiException
	 */
	public int queryBySn(String base64IssuerCert, String sn) throws ApiException{
		base64IssuerCert = PEMFormatter.trimPEMTag(base64IssuerCert);
		this.ocspHandler.setIssuer(base64IssuerCert);
		OcspStatus result = null;
		// An empty serial returns 0 without contacting the server, but only after setIssuer has
		// run, so a bad issuer certificate still throws. A non-empty serial is parsed as decimal,
		// so "255" is the serial written "FF" in hex.
		if(!"".equalsIgnoreCase(sn)){
			 result = this.ocspHandler.queryBySN(new BigInteger(sn));
		} else{
			return OcspStatus.UNKOWN.getStatus();
		}
		return result.getStatus();
	}
	
	/**
	 * 按签发者证书和十六进制序列号查询证书状态
	 * @param base64IssuerCert
	 * @param hexSn
	 * @return int
	 * @throws ApiException
	 */
	public int queryByHexSn(String base64IssuerCert, String hexSn) throws ApiException{
		base64IssuerCert = PEMFormatter.trimPEMTag(base64IssuerCert);
		this.ocspHandler.setIssuer(base64IssuerCert);
		OcspStatus result = null;
		result = ocspHandler.queryBySN(hexSn);
		return result.getStatus();
	}
	
	/**
	 * 按base64编码的证书查询证书状态
	 * @param base64CertValue
	 * @return int
	 * @throws ApiException
	 */
	public int queryByBase64CertValue(String base64CertValue) throws ApiException{
		OcspStatus result = null;
		base64CertValue = PEMFormatter.trimPEMTag(base64CertValue);
		// No issuer is set here; the request is built from the certificate itself.
		result = ocspHandler.query(base64CertValue);
		return result.getStatus();
	}
	
	/**
	 * 按DER编码的证书查询证书状态
	 * @param derCertBytes
	 * @return int
	 * @throws ApiException
	 */
	public int queryByDerCertBytes(byte[] derCertBytes) throws ApiException{
		OcspStatus result = null;
		result = ocspHandler.query(derCertBytes);
		return result.getStatus();
	}

}
