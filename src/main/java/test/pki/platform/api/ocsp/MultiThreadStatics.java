/*
 * Process-wide success and failure counters kept in static AtomicIntegers, so concurrent threads
 * can increment them without locking; nothing here resets them.
 */
package test.pki.platform.api.ocsp;

import java.util.concurrent.atomic.AtomicInteger;

public class MultiThreadStatics {
	
	private static AtomicInteger nSuccessNum = new AtomicInteger(0);
	private static AtomicInteger nFailNum = new AtomicInteger(0);
	
	public static void addSuccess(){
		nSuccessNum.addAndGet(1);
	}
	
	public static void addFail(){
		nFailNum.addAndGet(1);
	}
	
	public static int getSuccessNum(){
		return nSuccessNum.intValue();
	}
	
	public static int getFailNum(){
		return nFailNum.intValue();
	}
}
