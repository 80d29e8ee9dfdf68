/*
 * Reads one line from standard input through a single shared reader and returns a caller-given
 * default when the stream has ended or the line is empty; readInt parses that text as an int.
 */
package koal.common.emengine.jni.sjk1219;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * 控制台输入输出帮助类
 */
public class ConsoleUtil {
        
        /**
         * One reader wraps System.in for the whole class, so text it has buffered stays available
         * to later calls.
         */
        private static final BufferedReader READER = new BufferedReader(new InputStreamReader(System.in));
        
        /**
         * 从控制台获取一段字符串
         * @param defaultValue 无效输入的默认值
         * @return
         */
        public static String readString(String defaultValue) {
                try {
                        String line = "";
                        line = READER.readLine();
                        // A null line means end of stream; both it and an empty line give the
                        // default.
                        if (line == null || line.length() == 0) {
                                return defaultValue;
                        } else {
                                return line;
                        }
                } catch (Exception e) {
                        // A read failure returns null, not the default.
                        return null;
                }
        }
        
        /**
         * 从控制台获取一段数字
         * @param defaultValue 无效输入的默认值
         * @return
         */
        public static int readInt(int defaultValue) {
                // Parses either the typed line or the default's text, so "abc" makes parseInt
                // throw NumberFormatException, as does a null from readString.
                return Integer.parseInt(ConsoleUtil.readString(String.valueOf(defaultValue)));
        }
}
