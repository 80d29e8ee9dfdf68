/*
 * Collects command-line arguments into a Properties map keyed by the option name with its tag
 * prefix removed, then serves each value as a string, int or boolean with a fallback default.
 * parse must run first, or every getter finds nothing and returns its default.
 */
package com.zentafen.common.util;

import java.io.PrintStream;

/**
 * 功能描述：命令行参数剖析器
 */
public class  CmdLineParser {
	private String optionTag = null;
	private java.util.Properties options = new java.util.Properties();
	
	public CmdLineParser() { this("-"); }
	public CmdLineParser(String optionTag) {
		this.optionTag = (optionTag==null)?"-":optionTag;
	}
	
	public String getOptionTag() { return optionTag; }
	
	public int parse(String[] args) {
		if (args==null || args.length==0) { return 0; }
		
		try {
	      for (int i=0; i<args.length; i++) {
	        final String argName = args[i];
	        
	        if (argName.startsWith(optionTag)) {
	          final String argKey = argName.substring(optionTag.length());
	          final String argValue = (i+1 < args.length)? args[i+1]: null;
			  // A flag that is last or followed by another tagged option is stored as "TRUE"; e.g.
			  // {"-v","-n","5"} gives v=TRUE and n=5, and the bare "5" is then skipped because it
			  // lacks the tag.
			  if (argValue==null || argValue.startsWith(optionTag)) {  //Do not has option value.
				options.setProperty(argKey, "TRUE");
			  } else {
				options.setProperty(argKey, argValue);
			  }
	        }
	      }
		} catch (Exception ex) {
			
		}
		
		// Counts distinct keys, since a repeated option overwrites its earlier value.
		return options.size();
	}

  	public String getArgueStringValue(String argueName) {
		return options.getProperty(argueName);
	}
	
	public int getArgueIntValue(String argueName) {
		return getArgueIntValue(argueName, 0);
	}
	public int getArgueIntValue(String argueName, int defaultValue) {
		final String value = getArgueStringValue(argueName);
		// A stored value that is not an integer, including "TRUE" from a bare flag, makes parseInt
		// throw NumberFormatException.
		return (value==null)?defaultValue:Integer.parseInt(value);
	}
	
	public boolean getArgueBoolValue(String argueName) {
		return getArgueBoolValue(argueName, false);
	}
	public boolean getArgueBoolValue(String argueName, boolean defaultValue) {
		final String value = getArgueStringValue(argueName);
		// Boolean.valueOf is true only for "true" in any case, so any other stored value gives
		// false rather than the default.
		return (value==null)? defaultValue : (Boolean.valueOf(value)).booleanValue();
	}
		
	public void list(PrintStream ps) {
		options.list(ps);
	}
}
