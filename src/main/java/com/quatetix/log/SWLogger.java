/*
 * Singleton file logger: log() drops messages below defaultLevel, then appends a timestamped line
 * with level label and caller frame to swlog/<filename> beside the jar, and echoes it to the
 * console. Nothing is logged unless that swlog directory already exists. The Exception overloads
 * pass the message through log() and then append the stack trace via getOutputStream, which opens
 * filename relative to the working directory, whatever the level or directory check. The first
 * getSingleInstance call fixes the static filename for all later logging.
 */
package com.quatetix.log;

import com.quatetix.grUtil.JarUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日志的级别可以设置，代码中默认为 DEBUG级别<br>
 * Logger
 */

public class SWLogger {

	/**
	 * Severity with a numeric value where smaller means more severe, from ERROR 1 up to DEBUG 4.
	 */
	public static class Level {
		private String name;

		private int value;

		private Level(String info, int value) {
			this.name = info.toUpperCase();
			this.value = value;
		}

		public static Level DEBUG = new Level("debug", 4);

		public static Level INFO = new Level("info", 3);

		public static Level WARNING = new Level("warning", 2);

		public static Level ERROR = new Level("error", 1);

		/**
		 * Any value outside 1 to 4, e.g. 0 or 7, falls back to ERROR.
		 */
		public static Level valueOf(int value) {
			if (value == 4)
				return DEBUG;
			else if (value == 3)
				return INFO;
			else if (value == 2)
				return WARNING;
			else if (value == 1)
				return ERROR;
			else
				return ERROR;
		}

		public int getValue() {
			return this.value;
		}

		public String toString() {
			return this.name;
		}

		/**
		 * Two Level objects are equal when their numeric values match; names are not compared.
		 */
		public boolean equals(Object obj) {
			if (!(obj instanceof Level)) {
				return false;
			}
			if (((Level) obj).getValue() != this.value) {
				return false;
			}
			return true;
		}
	}

	/**
	 * 日志文件名
	 */
	private static String filename = "swsds.log";

	/**
	 * 默认的日志级别控制
	 */
	private static Level defaultLevel = Level.DEBUG;

	public static final boolean CONSOLE_PRINT_FLAG = true;

	/**
	 * 设置日志文件名
	 * 
	 * @param filename
	 *            log文件的名字
	 */
	private SWLogger(String filename) {
		// Assigns the static field, so the first caller's name replaces the default for all
		// logging and for getFileName.
		this.filename = filename;
	}

	private static SWLogger logger = null;

	public static SWLogger getSingleInstance(String filename) {
		if (logger == null) {
			synchronized (SWLogger.class) {
				if (logger == null) {
					logger = new SWLogger(filename);
				}
			}
		}
		return logger;
	}

	/**
	 * 获取日志记录器单件
	 * 
	 * @return Logger
	 */
	public static SWLogger getInstance() {
		// Uses the current static filename, swsds.log until the first instance is built.
		return getSingleInstance(filename);
	}

	/**
	 * 得到日志文件流
	 * 
	 * @return OutputStream 输出流
	 */
	private OutputStream getOutputStream() {
		try {
			// Opens in append mode; a failure is printed and rethrown unchecked with only the
			// exception text.
			return new FileOutputStream(filename,true);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw new RuntimeException(e.toString());
		}
	}

	/**
	 * 日志记录的DEBUG信息的入口,会捕获记录日志的位置
	 */
	public void debug(String msg) {
		log(Level.DEBUG, msg);
	}

	/**
	 * 日志记录的INFO信息的入口,会捕获记录日志的位置
	 */
	public void info(String msg) {
		log(Level.INFO, msg);
	}

	/**
	 * 日志记录的WARNING字符串信息的入口,会捕获记录日志的位置
	 */
	public void warning(String msg) {
		log(Level.WARNING, msg);
	}

	/**
	 * 日志记录的WARNING异常堆栈信息的入口,会捕获记录日志的位置
	 */
	public void warning(Exception e) {
		log(Level.WARNING, e.getMessage());
		// Written even when log() skipped the message because of the level or a missing swlog
		// directory.
		PrintStream ps = new PrintStream(getOutputStream());
		e.printStackTrace(ps);
		ps.close();
	}

	/**
	 * 日志记录的ERROR字符串信息的入口,会捕获记录日志的位置
	 */
	public void error(String msg) {
		log(Level.ERROR, msg);
	}

	/**
	 * 日志记录的ERROR异常堆栈信息的入口,会捕获记录日志的位置
	 */
	public void error(Exception e) {
		log(Level.ERROR, e.getMessage());
		PrintStream ps = new PrintStream(getOutputStream());
		e.printStackTrace(ps);
		ps.close();
	}

	
	
	/**
	 * True only when the path exists and is a directory.
	 */
	private boolean isExsitsDir(String filename){
		File file = new File(filename);
		return file.isDirectory();
	}
	/**
	 * 日志记录的核心方法
	 * 
	 * @param msg
	 *            输出内容
	 */
	private void log(Level level, String msg) {
	    //如果这个目录都没有把创建，则说明没有创建日志目录，不需要记录日志
		if(!isExsitsDir(new JarUtil(JarUtil.class).getJarPath()+"/swlog"))return;
		// A higher value is less severe, so with defaultLevel WARNING (2) an INFO call (3) returns
		// here; the default DEBUG (4) lets all four levels through.
		if(level.value>defaultLevel.value)return;
		BufferedWriter bw = null;
		try {
			FileOutputStream fos = new FileOutputStream(new JarUtil(JarUtil.class).getJarPath()+"/swlog/"+filename, true);
			OutputStreamWriter osw = new OutputStreamWriter(fos);
			bw = new BufferedWriter(osw);
			String time = DateUtil.covert(new Date());
			bw.write(time);
			String levelStr = null;
			if (Level.DEBUG.equals(level)) {
				levelStr = " [DEBUG] ";
			} else if (Level.INFO.equals(level)) {
				levelStr = " [INFO] ";
			} else if (Level.WARNING.equals(level)) {
				levelStr = " [WARMING] ";
			} else if (Level.ERROR.equals(level)) {
				levelStr = " [ERROR] ";
			}
			bw.write(levelStr);
			// 这个属性获得了调用者的类名和方法名
			StackTraceElement[] stack = new Throwable().getStackTrace();
			// Index 0 is log, 1 the public entry such as debug, 2 that entry's caller; this holds
			// only when log is reached through exactly one wrapper.
			bw.write(stack[2].toString());
			bw.write(" : ");
			bw.write(String.valueOf(msg));
			bw.newLine();
			
			// DEBUG and INFO (4 and 3) go to stdout, WARNING and ERROR to stderr, and only after
			// the file line was written.
			if(level.value>=Level.INFO.value){
				System.out.println(time + levelStr + stack[2].toString()
						+ " : " + msg);				
			}else{
				System.err.println(time + levelStr + stack[2].toString()
						+ " : " + msg);				
			}

			bw.close();
			osw.close();
			fos.close();
		} catch (Exception e) {
			// Any failure is swallowed: the line is lost without notice and only the writer is
			// closed.
			if (bw != null) {
				try { bw.close(); } catch (Exception ignored) { }
			}

		}
	}

	private static class DateUtil {

		/**
		 * Millisecond timestamps with a comma before the milliseconds, one formatter shared by all
		 * log calls.
		 */
		static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS");

		public static String covert(Date time) {
			return sdf.format(time);
		}

	}

	 public static void main(String[] args) {
	        SWLogger logger=getInstance();
	        logger.log(Level.DEBUG,"123");
	        logger.debug("This is debug message");
	        logger.info("This is info message");
	        logger.warning("This is warning message");
	        logger.error("This is error message");
	        System.out.println(Level.DEBUG);

	    }

	public static String getFileName() {
		return filename;
	}

	public static Level getDefaultLevel() {
		return defaultLevel;
	}
}
