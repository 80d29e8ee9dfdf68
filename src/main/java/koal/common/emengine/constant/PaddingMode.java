/*
 * Finds the padding mode in a Java cipher name such as "SM4/CBC/PKCS5Padding" by matching, without
 * regard to case, each constant's name against the text after the last slash.
 */
package koal.common.emengine.constant;

import koal.common.emengine.EMException;
import koal.common.emengine.ErrorCode;

public enum PaddingMode {
	PKCS5Padding,
	NonePadding,
	NoPadding,
	SHCAPadding;
	public static PaddingMode modeNameOf(String symmAlgo) throws EMException {
		PaddingMode[] modes = PaddingMode.values();
		int position = symmAlgo.lastIndexOf('/');
		if (position == -1) {
			throw ErrorCode.KE_EM_FORMAT_ERROR.toEmException();
		}
		for (int i = 0; i < modes.length; i++) {
			String modeName = modes[i].name();
			modeName = modeName.toLowerCase();
			// Example: in "SM4/CBC/PKCS5Padding" the last slash is at index 7 and "pkcs5padding"
			// is found at index 8, so PKCS5Padding is returned.
			if (symmAlgo.toLowerCase().indexOf(modeName) == position + 1)
				return modes[i];
		}
		throw ErrorCode.EM_NO_SUCH_ALGO.toEmException();
	}
}
