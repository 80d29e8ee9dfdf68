/*
 * Turns a stack trace into a compact call chain: the trace is printed to a string and scanned
 * frame by frame, taking from the last dot before each '(' through its ')', which is the method
 * name with its source location. Frames are inserted at the front, so the chain reads outermost
 * first and innermost last, framed by THE BEGIN with the thread name and THE END. A positive
 * nLevel keeps only that many frames, innermost first; zero or negative keeps all.
 */
package com.zentafen.common.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 功能描述：异常帮助类
 */
public class ExceptionHelper {
	
	/**
	 * 捕捉异常的执行线索，返回线索所在的类。执行的先后顺序，不仅仅在异常的方法之中，也包括之前的方法的有限级。
	 */
	public static String getExceptionFlow(Exception e, final int nLevel) {
		// nLevel：只取前N个层次的调用堆栈。
		final int MAX_LEVEL = (nLevel>0)?nLevel:Integer.MAX_VALUE;

        StringWriter sw = new StringWriter();
    	PrintWriter pw = new PrintWriter(sw);
    	e.printStackTrace(pw);
    	String trace = sw.toString();
    	
		// The first trace item is the exception of itself, so the search starts at its first frame.
        // 获取异常抛出处的类
        int theLeftBrace = trace.indexOf('(', trace.indexOf("\tat "));
        int theRightBrace = 0;
		int theDotPos = trace.indexOf('.');
		int theNextDotPos = trace.indexOf('.');

        StringBuffer sb = new StringBuffer();
		sb.insert(0, "\r\nTHE END");
		
		int nLevelCount = 0;
		while (theLeftBrace >= 0 && nLevelCount < MAX_LEVEL) {
			theNextDotPos = trace.indexOf('.', theNextDotPos + 1);

			// theDotPos trails the last dot before the current '(', so for "at a.B.run(B.java:7)"
			// the slice is "run(B.java:7)".
			if (theNextDotPos > theLeftBrace) {
				theRightBrace = trace.indexOf(')', theLeftBrace);
				
				// Inserting at index 0 reverses scan order, so the frame found first, where the
				// exception arose, sits just before THE END.
				sb.insert(0, trace.substring(theDotPos + 1, theRightBrace+ 1));
				sb.insert(0, "\r\n         -> ");
				
				nLevelCount++;

				theLeftBrace = trace.indexOf('(', theRightBrace);
			} else {
				theDotPos = theNextDotPos;
			}
		}

		sb.insert(0, "\r\n         [" + Thread.currentThread().getName() + "]");
		sb.insert(0, "THE BEGIN");

		return sb.toString();
	}
		
	/**
	 * 捕捉异常或日志抛出处的执行线索。执行的先后顺序，不仅仅在异常的方法之中，也包括之前的方法的有限级。和ExceptionHelper的getExceptionFlow功能类似
	 */
	public static String extractInvokeFlow(int nLevel) {
		// nLevel：只取前N个层次的调用堆栈。
		final int MAX_LEVEL = (nLevel>0)?nLevel:Integer.MAX_VALUE;

        StringWriter sw = new StringWriter();
    	PrintWriter pw = new PrintWriter(sw);
    	new Throwable().printStackTrace(pw);
    	String trace = sw.toString();
    	
		// The first trace item is the exception of itself.
        int theLeftBrace = trace.indexOf('(');
        // 获取异常抛出处的类
        theLeftBrace = trace.indexOf('(', theLeftBrace + 1);
        int theRightBrace = 0;
		int theDotPos = trace.indexOf('.');
		int theNextDotPos = trace.indexOf('.');

        StringBuffer sb = new StringBuffer();
		sb.insert(0, "\r\nTHE END");
		
		int nLevelCount = 0;
		while (theLeftBrace >= 0 && nLevelCount < MAX_LEVEL) {
			theNextDotPos = trace.indexOf('.', theNextDotPos + 1);

			if (theNextDotPos > theLeftBrace) {
				theRightBrace = trace.indexOf(')', theLeftBrace);
				
				sb.insert(0, trace.substring(theDotPos + 1, theRightBrace+ 1));
				sb.insert(0, "\r\n         -> ");
				
				nLevelCount++;

				theLeftBrace = trace.indexOf('(', theRightBrace);
			} else {
				theDotPos = theNextDotPos;
			}
		}

		sb.insert(0, "\r\n         [" + Thread.currentThread().getName() + "]");
		sb.insert(0, "THE BEGIN");

		return sb.toString();
	}
}
