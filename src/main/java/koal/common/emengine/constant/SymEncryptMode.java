/*
 * Finds the block cipher mode in a Java cipher name of the form xxx/MODE/xxx by matching, without
 * regard to case, each constant's name against the text right after the first slash.
 */
package koal.common.emengine.constant;

import koal.common.emengine.EMException;
import koal.common.emengine.ErrorCode;

public enum SymEncryptMode {
	/**
	 * Cipher Block Chaining 密码分组链接模式
	 */
	CBC, // Cipher Block Chaining
	/**
	 * Electronic codebook 电子密码本模式
	 */
	ECB; // Electronic codebook

	/**
	 * JAVA 算法名称中，模式名称的获取方法，格式为xxxxx/MODE/xxxx
	 */
	public static SymEncryptMode modeNameOf(String symmAlgo) throws EMException{
		SymEncryptMode[] modes = SymEncryptMode.values();
		// A name with no slash fails with a format error, while a name with a slash but no known
		// mode fails with no-such-algorithm; e.g. in "SM4/ECB/NoPadding" the slash is at 3 and
		// "ecb" is found at 4, giving ECB.
		int position = symmAlgo.indexOf('/');
		if (position == -1) {
			throw ErrorCode.KE_EM_FORMAT_ERROR.toEmException();
		}
		for (int i = 0; i < modes.length; i++) {
			String modeName = modes[i].name();
			modeName = modeName.toLowerCase();
			if (symmAlgo.toLowerCase().indexOf(modeName) == position + 1)
				return modes[i];
		}
		throw ErrorCode.EM_NO_SUCH_ALGO.toEmException();
	}
}
