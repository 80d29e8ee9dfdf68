/*
 * Fixed-size int buffer that native code fills; valuesWithCopy returns a new array holding all
 * size entries.
 */
package koal.common.emengine.jni.sjk1014;

public class ReturnIntArray {
	public ReturnIntArray(int nLen) {
		value = new int[nLen];
		size = nLen;		
	}
	public int[] valuesWithCopy() {
		int[] copyValue = new int[size];
		System.arraycopy(value, 0, copyValue, 0, size);
		return copyValue;
	}
	public int size() {
		return size;
	}
	private int size;
	private int[] value;
}
