package koal.pki.platform.api.scsq;

import java.math.BigInteger;
import java.net.URI;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kl.pki.platform.ocsp.asn.custom.KoalCustomRequest;
import kl.pki.platform.ocsp.asn.custom.KoalCustomResponse;

import koal.pki.platform.api.ex.ApiErrorCode;
import koal.pki.platform.api.ex.ApiException;
import koal.pki.platform.api.share.RequestContentType;
import koal.pki.platform.api.share.http.HttpMessage;

/**
 * 提供一个实现单证书状态查询请求发送过程及查询结果解析的类,由此类负责完成单证书状态的查询
 */
public class SimpleCertStatusQueryHandler
{
	/**
	 * 证书状态正常
	 */
	public static final int STATUS_OK = -255;
	/**
	 * 发送请求的URI,<b>这个地址必须先行初始化,构造函数不提供初始化这个信息.</b>
	 */
	private URI uri = null;
	/**
	 * host.
	 */
	private String host;
	/**
	 * port.
	 */
	private int port;

	/**
	 * 初始化发送请求的URI及对应的host和port.
	 */
	public void initUri(URI uri) {
		this.uri = uri;
		this.host = uri.getHost();
		// URI.getPort returns -1 when the URI has no explicit port; HTTP's port 80 is used then.
		this.port = uri.getPort() == -1 ? 80 : uri.getPort();
	}

	
	/**
	 * 根据证书的SN同步查询证书状态.
	 * 
	 * @param serialNum 证书序列号
	 * @return 证书状态
	 * @throws ApiException 未初始化URI或查询失败
	 */
	public int queryBySN(BigInteger serialNum) throws ApiException{

		// The URI is set only through initUri, so a handler that was never initialised fails here
		// before any network work.
		if (uri == null) {
			throw new ApiException(ApiErrorCode.URI_IS_NULL);
		}

		KoalCustomRequest request = new KoalCustomRequest();
		request.getSerialNumber().setValue(serialNum);

		try {
			// Each query opens its own short connection (canRepeatSend false), so the channel is
			// closed once the single reply arrives.
			HttpMessage hm = new HttpMessage(uri,host,port, false,RequestContentType.KOALCERTSTATUSQUERY);
			Object object = hm.query(request.encode());
			hm.releaseExternalResources();
			if (!(object instanceof KoalCustomResponse)) {
				ApiException ex = (ApiException) object;
				throw ex;
			}
			KoalCustomResponse res = (KoalCustomResponse) object;
			return getCertStatus(res);
		} catch (ApiException e) {
			// the reply's own error is kept; a server that can't be reached stays a server error
			throw e.getErrorCode() == ApiErrorCode.CONNECT_FAIL ? new ApiException(ApiErrorCode.SIMPLE_SERVER_ERROR) : e;
		} catch (Exception e) {
			throw new ApiException(ApiErrorCode.SIMPLE_SERVER_ERROR);
		}
	}
	
	/**
	 * 判断证书状态是否正常.
	 * @param response 返回报文，为了方便处理多个报文
	 * @return 证书状态
	 * @throws ApiException 
	 */
	public int getCertStatus(KoalCustomResponse response)  throws ApiException
	{
		// A good status maps to STATUS_OK (-255); any other status returns the revoked field's
		// integer value.
		if (response.getActual().equals(response.getGood())) {
			return STATUS_OK;
		}
		return response.getRevoked().getIntValue();
	}

	/**
	 * 根据证书的SN来查询证书的状态.
	 * @param hexStringSerialNum 16进制字符串的bigInteger值
	 * @return Status
	 * @throws ApiException 当SN值错误
	 */
	public int queryBySN(String hexStringSerialNum) throws ApiException
	{
		hexStringSerialNum = replaceBlank(hexStringSerialNum);
		
		// Parsed as hex, so "0a 1b\n" becomes "0a1b" and then 2587; an empty or non-hex string
		// throws NumberFormatException.
		BigInteger serialNum = new BigInteger(hexStringSerialNum, 16);
		return queryBySN(serialNum);
	}
	
	/**
	 * 剔除字符串中所有的空格、制表符、换行、回车.
	 * @param str
	 * @return 返回一个新的字符串
	 */
	private static String replaceBlank(String str)
	{
		String after  =  null;
		// Strips every whitespace character, including those inside the string, not only at the
		// ends.
		Pattern p = Pattern.compile("\\s*|\t|\r|\n");  
        Matcher m = p.matcher(str);  
        after = m.replaceAll("");
        return after;
    }
	
}
