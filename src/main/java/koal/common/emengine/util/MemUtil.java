/*
 * Small helpers: zero a byte range, round a bit count up to whole bytes, and left-pad a decimal
 * number with zeros.
 */
package koal.common.emengine.util;

public class MemUtil  {
    public static void ZeroMemory (byte[] block, int off, int size) {
        for (int n=off; n<off+size; n++) {
            block[n] = 0;
        }
    }

    public static int GetByteNum (int bitnum) {
	// For example, 9 bits gives 2 bytes and 16 bits also gives 2.
	return ((bitnum % 8)==0)?(bitnum / 8) : (bitnum / 8 + 1);
    }
    
    public static String int2strWithZeroPrefix (int num, int size) {
	StringBuffer sb = new StringBuffer ();
	String szNum = String.valueOf (num);
	int prefixSize = size - szNum.length ();
	// No zeros are added when the number already has size digits or more.
	while (prefixSize --> 0) {
	    sb.append('0');
	}
	sb.append(szNum);
	return sb.toString();
    }
}
