/*
 * Base for reply parsing: decode checks the two-character response code against getRespCode, then
 * requires the error code "00". Only after both checks does it let the subclass read the rest
 * through encodeData.
 */
package koal.common.emengine.impl.SJL22;

public abstract class BaseResp {
    public static final int MAX_RESP_DATA_SIZE = 4096;

    private byte[] respData = new byte[MAX_RESP_DATA_SIZE];

    protected abstract void encodeData(byte[] respData, int offset, int len);

    public abstract String getRespCode();

    public abstract String getFunction();

    /**
     * len must not exceed MAX_RESP_DATA_SIZE (4096) or the copy throws. A mismatch in either code
     * throws before encodeData runs.
     */
    public void decode(byte[] resp, int offset, int len) throws Exception {
        System.arraycopy(resp, offset, respData, 0, len);
        String retCode = new String(respData, 0, 2);
        if (!retCode.equalsIgnoreCase(getRespCode())) {
            throw new Exception(getFunction() + "\u63a5\u6536\u5230\u7684\u54cd\u5e94\u7801\u9519\u8bef");
        }
        String errCode = new String(respData, 2, 2);
        //正常返回错误码为'00'
        if (!"00".equalsIgnoreCase(errCode)) {
            throw new Exception("\u63a5\u6536\u8fd4\u56de\u4fe1\u606f\u5931\u8d25\uff0c\u9519\u8bef\u7801\u4e3a\uff1a" + errCode);
        }
        // 跳过 2 字节响应码和 2 字节错误码
        encodeData(resp, 4, len - 4);

    }
}
