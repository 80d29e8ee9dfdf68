/*
 * Decodes the EX reply to a sign-by-index command: a four-digit decimal signature length followed
 * by the signature bytes, which are kept for getSign.
 */
package koal.common.emengine.impl.SJL22;

/**
 * decode SignByIndex's response
 *
 */

public class SignByIndexResp extends BaseResp {
    private byte sign[] = null;

    @Override
    protected void encodeData(byte[] respData, int offset, int size) {
    	byte[] bSignatureLen = new byte[4];
    	System.arraycopy(respData, offset, bSignatureLen, 0, 4);
    	// Read as decimal, so "0128" gives 128 bytes copied from offset+4; non-digit text throws
    	// NumberFormatException.
    	int signLen = Integer.parseInt(new String(bSignatureLen));
    	sign = new byte[signLen];
        System.arraycopy(respData, offset+4, sign, 0, signLen);
    }

	@Override
	public String getRespCode() {
		return "EX";
	}

	@Override
	public String getFunction() {
		return "接收签名返回值";
	}
	public byte[] getSign() {
		return sign;
	}

}
