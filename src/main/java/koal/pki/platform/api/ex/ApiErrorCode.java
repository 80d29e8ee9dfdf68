/*
 * Defines the fixed set of error codes raised by the OCSP and timestamp client code. Each code
 * pairs a negative integer with a Chinese message that is passed to BasicErrorCode. Callers such
 * as OcspHandler throw ApiException carrying one of these constants and compare them by reference,
 * as its CONNECT_FAIL check does.
 */
package koal.pki.platform.api.ex;

import koal.common.exception.BasicErrorCode;

public class ApiErrorCode extends BasicErrorCode{
	
	/**
	 * Every code is this base minus a distinct offset, so the codes run downward from -9001
	 * (UNSUPPORT_CONTENT_TYPE) to -9019 (ERROR_TO_VERIFY_TSA).
	 */
	private static final int codeBase = -9000;
	

	/**
	 * Protected, so new codes come only from this package or a subclass; the constants below are
	 * the shared instances.
	 */
	protected ApiErrorCode(int code, String msg) {
		super(code, msg);
	}
	public final static ApiErrorCode UNSUPPORT_CONTENT_TYPE = new ApiErrorCode(codeBase - 1, "HTTP响应中包含的是目前不支持的ContentType");
	
	public final static ApiErrorCode ZERO_CONTENT_LENGTH = new ApiErrorCode(codeBase - 2, "HTTP响应中包含的响应内容长度为0");
	
	public final static ApiErrorCode DECODE_CONTENT_FAIL = new ApiErrorCode(codeBase - 3, "解码HTTP响应中包含的响应内容失败");
	
	public final static ApiErrorCode CONNECT_FAIL = new ApiErrorCode(codeBase - 4, "无法连接指定的服务端");
	
	public final static ApiErrorCode ISSURE_IS_NULL = new ApiErrorCode(codeBase - 5, "签发者证书没有被初始化");
	
	public final static ApiErrorCode OCSP_SERVER_ERROR = new ApiErrorCode(codeBase - 6, "未得到OCSP服务响应");
	
	public final static ApiErrorCode OCSP_SERVER_REPONSE_ERROR = new ApiErrorCode(codeBase - 7, "得到了错误的OCSP服务响应");

	public final static ApiErrorCode OCSP_SERVER_INTERNAL_ERROR = new ApiErrorCode(codeBase - 8, "OCSP服务返回内部错误");

	public final static ApiErrorCode MALFORM_REQUEST = new ApiErrorCode(codeBase - 9, "请求格式异常");

	public final static ApiErrorCode LOAD_ISSUER_FAIL = new ApiErrorCode(codeBase - 10, "加载发行者错误");

	public final static ApiErrorCode SAVE_ISSUER_FAIL = new ApiErrorCode(codeBase - 11, "存储发行者错误");
	
	public final static ApiErrorCode SAVE_ISSUER_FIND_HAS_EXISTED = new ApiErrorCode(codeBase - 12, "数据库中已存储过该发行者");
	
	public final static ApiErrorCode CERT_ENCODE_FAIL = new ApiErrorCode(codeBase - 13, "证书编码或状态异常");
	
	/**
	 * Raised when a query runs before initUri has stored a service address.
	 */
	public final static ApiErrorCode URI_IS_NULL = new ApiErrorCode(codeBase - 14, "无法定位OCSP服务地址");

	public final static ApiErrorCode DECODE_CERT_FAIL = new ApiErrorCode(codeBase - 15, "证书解码失败");
	
	public final static ApiErrorCode DIGEST_ALGO_NOT_SUPPORT = new ApiErrorCode(codeBase - 16, "不支持摘要算法");
	//TSA部分
	public final static ApiErrorCode SIMPLE_SERVER_ERROR = new ApiErrorCode(codeBase - 17, "未得到服务响应");
	
	public final static ApiErrorCode ERROR_TO_APPLY_TSA = new ApiErrorCode(codeBase - 18, "申请时间戳失败");
	
	public final static ApiErrorCode ERROR_TO_VERIFY_TSA = new ApiErrorCode(codeBase - 19, "验证时间戳失败");

	
}
