/*
 * Decodes the E4 reply to an SSF33 cipher command: the body starts with a three-character
 * hexadecimal length followed by that many result bytes, which are kept for getDataByte.
 */
package koal.common.emengine.impl.SJL22;

/**
 * decode SF33Cipher's response
 * 
 */

public class SSF33CipherResp extends BaseResp{
    private byte data[] = null;
    @Override
    protected void encodeData(byte[] respData, int offset, int size) {
    	byte[] dataLen = new byte[3];
    	System.arraycopy(respData, offset, dataLen, 0, 3);
    	// Parsed as hex, so "010" gives 16 bytes copied from offset+3; non-hex text throws
    	// NumberFormatException.
    	int dataLength = Integer.parseInt(new String(dataLen),16);
    	data = new byte[dataLength];
        System.arraycopy(respData, offset+3, data, 0, dataLength);
    }
    /**
     * get decoded data
     */
    public byte[] getDataByte() {
        return data;
    }
	@Override
	public String getFunction() {
		return "33算法加解密";
	}
	@Override
	public String getRespCode() {
		return "E4";
	}
}
