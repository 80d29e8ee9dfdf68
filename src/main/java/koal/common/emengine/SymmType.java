package koal.common.emengine;

/**
 * 对称算法已生成密钥句柄的方式
 *
 */
public enum SymmType {

	/**	通过句柄的方式引用密钥*/
	SYM_HANDLE, 
	
	/**	直接传递密钥内容*/
	SYM_DISTINCT
	
}
