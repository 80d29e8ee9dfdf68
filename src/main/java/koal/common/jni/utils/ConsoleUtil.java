/*
 * Reads console lines through one shared stdin reader, using a caller default when a line is empty
 * or input has ended.
 */
package koal.common.jni.utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class ConsoleUtil {

	private static final BufferedReader READER = new BufferedReader(new InputStreamReader(System.in));

	public static String readString(String defaultValue) {
		try {
			String sz = "";
			sz = READER.readLine();
			if (sz == null || sz.length() == 0)
				return defaultValue;
			return sz;
		} catch (Exception e) {
			return null;
		}
	}
	
	public static int readInt(int n)
	{
		// The default goes in as text, so an empty line parses back to n; non-numeric input throws
		// NumberFormatException.
		return Integer.parseInt(readString(String.valueOf(n)));
	}
}
