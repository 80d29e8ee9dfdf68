/*
 * Holds a byte array whose size is set by the constructor or replaced by setValue, which copies
 * its input; valuesWithCopy returns a fresh copy of size bytes, so no caller-held array aliases
 * the stored one.
 */
package koal.common.emengine.impl.pzw353;

class ReturnByteArray {
    private int size;
    private byte[] value;

    public ReturnByteArray(int nLen) {
        value = new byte[nLen];
        size = nLen;
    }

    public byte[] valuesWithCopy() {
        byte[] copyValue = new byte[size];
        System.arraycopy(value, 0, copyValue, 0, size);
        return copyValue;
    }

    public void setValue(byte[] b) {
        this.size = b.length;
        value = new byte[size];
        System.arraycopy(b, 0, value, 0, size);
    }

    public int size() {
        return size;
    }
}
