/*
 * Closes input and output streams while ignoring null and swallowing IOException, so callers need
 * not catch it.
 */
package koal.common.emengine.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 静默关闭输入、输出流，流为 null 时不做任何事。
 */
public class IOStreamUtils {

	public static void iStreamClose(InputStream is) {
		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
	}

	public static void oStreamClose(OutputStream os) {
		if (os != null) {
			try {
				os.close();
			} catch (IOException e) {
			}
		}
	}
}
