/*
 * Prompts on standard output and reads replies line by line from one shared reader over standard
 * input, so prompts and reads must alternate on a single console. The read methods with a tip
 * print the name and default, then parse the reply; the inputParam overloads wrap them and return
 * the default on any exception. An empty reply selects the default.
 */
package com.zentafen.common.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 *  读取标准输入设备
 */
public class ConsoleUtil {
	
	/** 共享的标准输入读取器 */
	private static final BufferedReader READER = new BufferedReader(new InputStreamReader(System.in));
	
	/** 暂停，等待用户按下回车 */
	public static void pause() {
		try {
			READER.readLine();
		} catch (Exception ex) { }
	}
	
	public static int inputParam(String tip, int defaultValue) {
		try {
			return readInt(tip, defaultValue);
		} catch (Exception ex) {}
		return defaultValue;
	}
	
	public static String inputParam(String tip, String defaultValue) {
		try {
			return readString(tip, defaultValue);
		} catch (Exception ex) {}
		return defaultValue;
	}
	
	public static boolean inputParam(String tip, boolean defaultValue) {
		try {
			return readBoolean(tip, defaultValue);
		} catch (Exception ex) {}
		return defaultValue;
	}
	
	// --------------------------------------------------
	
	public static int readInt(String tip, int defaultValue) throws Exception {
		writeInt(tip, defaultValue); return readInt(defaultValue);
	}
	
	public static String readString(String tip, String defaultValue) throws Exception {
		writeString(tip, defaultValue); return readString(defaultValue);
	}
	
	public static boolean readBoolean(String tip, boolean defaultValue) {
		writeString(tip, (defaultValue)?"Y":"N");
		return readBoolean(defaultValue);
	}
	
	//--------------------------------------------------
	
	/** 从标准输入设备中读取串 */
  public static String readString(String defaultValue) {
		try {
		    String line = "";
		    line = READER.readLine();
		    // An empty line or end of input yields defaultValue; a read error returns null
		    // instead.
		    return (line==null || line.length()==0)?defaultValue:line;
	    } catch (java.lang.Exception ex) { }
      return null;
  }
  /** 从标准输入设备中读取数字 */
  public static int readInt(int n) {
  	// The default goes in as its string form, so an empty reply parses back to n; non-numeric text
  	// throws NumberFormatException.
  	return Integer.parseInt(readString(String.valueOf(n)));
  }
  /** 从标准输入设备中读取开关选项 */
  public static boolean readBoolean() {
  	return readBoolean(false);
  }
  /** 从标准输入设备中读取开关选项 */
  public static boolean readBoolean(boolean defaultValue) {
  	boolean result = defaultValue;
  	try {
  		String input = readString(String.valueOf(defaultValue));  		
		// Only Y, YES or TRUE in any case give true, and an empty reply turns into "true" or
		// "false" to match the default; a null reply after a read error throws into the catch and
		// keeps defaultValue.
		if (input.equalsIgnoreCase("Y") || input.equalsIgnoreCase("YES") || input.equalsIgnoreCase("TRUE")) {
			result = true;
		} else {
			result = false;
		}
  	} catch (Exception ex) {}
  	return result;
  }
  
	//--------------------------------------------------
  
  /** 向标准输出设备写入提示串 */
  public static void writeString(String name, String value) {
    System.out.print(name + ": ");
    
    // A null or empty default prints only the name and colon, without the trailing question mark.
    if (value!=null && value.length()>0) {
        System.out.print(value); //Default value
        System.out.print("? ");
    }
  }
  
  /** 向标准输出设备写入提示串 */
  public static void writeInt(String name, int value) {
  	System.out.print(name + ": ");
    System.out.print(value);
    System.out.print("? ");
  }
}
