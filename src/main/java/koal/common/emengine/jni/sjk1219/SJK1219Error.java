/*
 * Maps native result codes to named errors with text, and turns each into an SJK1219ErrorCode or
 * an SJK1219Exception. Success is 0 and a general failure is -1. Setup and session failures start
 * at -100000, and operation failures are numbered -1001xx. Parse failures are -1002xx with the
 * same last digits as their operation, e.g. GenKPEx -100103 and GenKPEx_Parse -100203.
 */
package koal.common.emengine.jni.sjk1219;

/**
 * 1219异常枚举
 */
public enum SJK1219Error {
	
	KL_OK(0, "操作成功"), 
	KL_ERR_UNKOWN(-1, "未知错误"),
	KL_ERR_DRIVER_NOT_EXISTED(-100000,"硬件驱动尚未加载"),
	/** 初始化环境变量BP_OnLoad失败 */
	KL_ERR_OnLoad(-100001,"初始化环境变量BP_OnLoad失败"),
	/** 释放环境变量BP_UnOnLoad失败 */
	KL_ERR_UnOnLoad(-100002,"释放环境变量BP_UnOnLoad失败"),
	/** 登录用户BP_AMS_ULogon失败 */
	KL_ERR_LOGIN(-100003,"登录用户BP_AMS_ULogon失败"),
	/** 获取加密容器BP_AcquireContext失败 */
	KL_ERR_AcquireContext(-100005,"获取加密容器BP_AcquireContext失败"),
	/** 释放加密容器BP_ReleaseContext失败 */
	KL_ERR_ReleaseContext(-100006,"释放加密容器BP_ReleaseContext失败"),
	/** 获取库版本BP_GetLibVer失败 */
	KL_ERR_GetLibVer(-100101,"获取库版本BP_GetLibVer失败"),
	/** 生成随机数BP_GenRandom失败 */
	KL_ERR_GenRandom(-100102,"生成随机数BP_GenRandom失败"),
	/** 生成非对称密钥并导出BP_GenKPEx失败 */
	KL_ERR_GenKPEx(-100103,"生成非对称密钥并导出BP_GenKPEx失败"),
	/** 在指定容器生成密钥对BP_GenKP失败 */
	KL_ERR_GenKP(-100104,"在指定容器生成密钥对BP_GenKP失败"),
	/** 在指定容器导出公钥BP_GetPK失败 */
	KL_ERR_GetKP(-100105,"在指定容器导出公钥BP_GetPK失败"),
	/** 生成对称密钥BP_GenKey失败 */
	KL_ERR_GenKey(-100106,"生成对称密钥BP_GenKey失败"),
	/**导出对称密钥对BP_BackupKeyEx失败 */
	KL_ERR_BackupKeyEx(-100107,"导出对称密钥对BP_BackupKeyEx失败"),
	/** 导入对称密钥BP_RestoreKeyEx失败 */
	KL_ERR_RestoreKeyEx(-100108,"导入对称密钥BP_RestoreKeyEx失败"),
	/** 对称加密运算BP_Encrypt失败 */
	KL_ERR_Encrypt(-100109,"对称加密运算BP_Encrypt失败"),
	/** 对称解密运算BP_Decrypt失败 */
	KL_ERR_Decrypt(-100110,"对称解密运算BP_Decrypt失败"),
	/** 指定容器进行公钥加密BP_PKE失败 */
	KL_ERR_PKE(-100111,"指定容器进行公钥加密BP_PKE失败"),
	/** 指定容器进行私钥解密BP_SKD失败 */
	KL_ERR_SKD(-100112,"指定容器进行私钥解密BP_SKD失败"),
	/** 指定容器进行私钥签名BP_Sign失败 */
	KL_ERR_Sign(-100113,"指定容器进行私钥签名BP_Sign失败"),
	/** 指定容器进行公钥验签BP_VerifyEx失败 */
	KL_ERR_VerifyEx(-100114,"指定容器进行公钥验签BP_VerifyEx失败"),
	KL_ERR_SetKP(-100115,"指定容器设置密钥对BP_SetKP失败"),
	/**
	 * 生成非对称密钥解析失败
	 */	
	KL_ERR_GenKPEx_Parse(-100203,"生成非对称密钥解析失败"),
	/**
	 * 导出指定容器公钥解析失败
	 */
	KL_ERR_GetKP_Parse(-100205,"导出指定容器公钥解析失败"),
	/**
	 * The lone semicolon closes the constant list after the trailing comma.
	 */
	;
	
	
	/**
	 * The numeric code that valueOf(int) matches against.
	 */
	private int code;
	
	private String description;
	
	private SJK1219Error(int code, String description) {
		this.code = code;
		this.description = description;
	}
	
	/**
	 * 根据错误码返回错误枚举值.<br>
	 * 未找到对应的错误枚举值时，返回未知错误(KL_ERR_UNKOWN)
	 * 
	 * @param code 错误码
	 * @return
	 */
	public static SJK1219Error valueOf(int code) {
		// Scans every constant in turn; all codes in the list differ, so at most one matches. An
		// unlisted code such as -100004 returns KL_ERR_UNKOWN. This overloads, and does not
		// replace, the enum's valueOf(String).
		SJK1219Error[] types = values();
		for (SJK1219Error type : types) {
			if (type.code == code) {
				return type;
			}
		}
		return KL_ERR_UNKOWN;
	}
	
	public SJK1219ErrorCode toSjk1219ErrorCode() {
		// Builds a new error code object on each call.
		return new SJK1219ErrorCode(code, description);
	}
	
	public SJK1219Exception toSjk1219Exception() {
		return new SJK1219Exception(toSjk1219ErrorCode());
	}
	
	/**
	 * Same as the overload above, but the exception also carries the cause.
	 */
	public SJK1219Exception toSjk1219Exception(Throwable e) {
		return new SJK1219Exception(toSjk1219ErrorCode(), e);
	}
	
	public String getDescription() {
		return description;
	}
	
}
