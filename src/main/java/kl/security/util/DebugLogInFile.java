/*
 * Appends diagnostic text to ExampleSecurity.log in a log directory derived from java.ext.dirs.
 * getInstance lazily creates the shared instance and, only if that directory already exists,
 * enables writing by setting the static ifwrite and filepath. log and logGB2312 silently do
 * nothing otherwise, and they swallow I/O errors.
 */
package kl.security.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Properties;

public class DebugLogInFile {

	public static final String LOGFILENAME = "ExampleSecurity.log";

	private final static String path = java.lang.System.getProperty("java.ext.dirs");

	private static boolean ifwrite = false;

	private static String filepath;

	private static DebugLogInFile me = null;

	public static DebugLogInFile getInstance() {
		if (me==null) {
			me = new DebugLogInFile();
			try {
				String logdirpath = path + File.separatorChar
						+ "log";
				// A path containing "bin/.." is cut there, and jre/lib/ext/log is appended in place of
				// the rest. For example, /opt/jdk/bin/../jre/lib/ext/log becomes
				// /opt/jdk/jre/lib/ext/log.
				if (logdirpath.indexOf("bin/..")>0) {
					logdirpath = logdirpath.substring(0,
							logdirpath.indexOf("bin/..")) + "jre/lib/ext/log";
				}
				File logdir = new File(logdirpath);
				// The directory is never created here; when it is missing, writing stays off,
				// since later getInstance calls skip this block.
				if (logdir.isDirectory()) {
					ifwrite = true;
					genFilePath(logdirpath);
				}
			} catch (Exception e) {
			}

		}
		return me;		
	}
	
	DebugLogInFile() {

}	
	/**
	 * The filename argument is ignored; an instance created here writes only if getInstance
	 * already enabled the static state.
	 */
	public DebugLogInFile(String filename) {

	}
	public void log(String message) {
		if (ifwrite&&filepath!=null) {
			try {
				File mylogfile = new File(filepath);
				// The file is created if missing and opened in append mode, and println adds a
				// line separator after each message.
				if (!mylogfile.exists()) {
					mylogfile.createNewFile();
				}
				FileWriter resultFile = new FileWriter(mylogfile
						.getAbsolutePath(), true);
				PrintWriter myFile = new PrintWriter(resultFile);
				myFile.println(message);
				resultFile.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * 拼接日志文件的完整路径.
	 * 
	 * @param logdirpath
	 */
	private static void genFilePath(String logdirpath) {
		filepath = logdirpath + File.separatorChar + LOGFILENAME;
	}

	/**
	 * Unlike log, this method encodes the message as GB2312 and adds no line separator.
	 */
	public void logGB2312(String message) {
		if (ifwrite&&filepath!=null) {
			try {
				FileOutputStream out = new FileOutputStream(filepath,
						true);
				OutputStreamWriter writer = null;
				try {
					writer = new OutputStreamWriter(out, "GB2312");
					writer.write(message);
				} finally {
					try {
						writer.close();
					} catch (Exception e) {
					}
				}
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Writes each system property as a name:value line, which reaches the file only if the log
	 * directory was found.
	 */
	public static void main(String[] args) {
		Properties props = java.lang.System.getProperties();
		Enumeration keys = props.keys();
		DebugLogInFile log = DebugLogInFile.getInstance();
		while (keys.hasMoreElements()) {
			String propname = (String) keys.nextElement();
			log.log(propname + ":" + props.getProperty(propname));
		}
	}
}
