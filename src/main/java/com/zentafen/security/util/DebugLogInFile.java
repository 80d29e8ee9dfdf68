/*
 * Appends debug messages to a log file in a "log" directory under the Java extension directories,
 * and only when that directory already exists. getInstance creates the shared instance on first
 * use and fixes the file path once; the two log methods then open, write and close the file for
 * each message, and quietly drop output when logging is off or I/O fails.
 */
package com.zentafen.security.util;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Enumeration;

public class DebugLogInFile {
	public static final String LOGFILENAME = "KoalSecurity.log";

	private static final String path = System.getProperty("java.ext.dirs");

	/**
	 * Set only once the log directory is found; while false, both log methods return at once.
	 */
	private static boolean ifwrite = false;

	private static String filepath;

	private static DebugLogInFile me = null;

	public static DebugLogInFile getInstance() {

		if (me == null) {
			me = new DebugLogInFile();
			try {
				String logdirpath = path + File.separatorChar + "log";
				// a path running through "bin/.." is replaced by the jre/lib/ext/log directory
				if (logdirpath.indexOf("bin/..") > 0) {
					// For example, /opt/app/bin/../lib/ext/log becomes /opt/app/jre/lib/ext/log; a
					// match at index 0 is left as it is.
					logdirpath = logdirpath.substring(0, logdirpath.indexOf("bin/..")) + "jre/lib/ext/log";
				}
				File logdir = new File(logdirpath);
				if (logdir.isDirectory()) {
					ifwrite = true;
					genFilePath(logdirpath);
				}
			} catch (Exception ex) {
			}
		}
		return me;
	}

	DebugLogInFile() {

	}


	/**
	 * no use constructor
	 * @param filename filename of the log file.
	 */
	public DebugLogInFile(String filename) {
	}


	public void log(String message) {
		if (!ifwrite || filepath == null) {
			return;
		}

		try {
			File mylogfile = new File(filepath);
			if (!mylogfile.exists()) {
				mylogfile.createNewFile();
			}
			// Opens in append mode so earlier messages stay; closing the FileWriter flushes what
			// the PrintWriter wrote.
			FileWriter resultFile = new java.io.FileWriter(mylogfile
					.getAbsolutePath(), true);
			PrintWriter myFile = new PrintWriter(resultFile);
			myFile.println(message);
			resultFile.close();
		} catch (java.io.IOException ex) {
		}
	}


	private static void genFilePath(String logdirpath) {
		filepath = logdirpath + File.separatorChar + LOGFILENAME;
	}

	/**
	 * 输出GB2312编码的信息
	 * 
	 * @param message
	 */
	public void logGB2312(String message) {
		if (!ifwrite || filepath == null) {
			return;
		}

		try {
			java.io.FileOutputStream out = new java.io.FileOutputStream(
					filepath, true);
			java.io.OutputStreamWriter writer = null;

			try {
				writer = new java.io.OutputStreamWriter(out, "GB2312");
				// Unlike log, no line separator is added, so successive messages run together.
				writer.write(message);
			} finally {
				try {
					writer.close();
				} catch (Exception ex) {
				}
			}
		} catch (java.io.IOException ex) {
		}
	}


	/**
	 * Writes each system property as a name:value line, if the log directory exists.
	 */
	public static void main(String[] args) {
		java.util.Properties props = System.getProperties();

		Enumeration keys = props.keys();

		DebugLogInFile log = DebugLogInFile.getInstance();

		while (keys.hasMoreElements()) {
			String propname = (String) keys.nextElement();
			log.log(propname + ":" + props.getProperty(propname));
		}
	}
}
