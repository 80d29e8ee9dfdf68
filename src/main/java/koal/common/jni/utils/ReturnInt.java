/*
 * Wraps a single int value that can only be read, through its getter.
 */
package koal.common.jni.utils;

public class ReturnInt {
	private int value;

	public int getValue() {
		return value;
	}
}
