/*
 * Turns the numeric SDF status codes from SDFConstants.Err into enum constants with Chinese
 * descriptions, so a native int return value can be shown as a readable error.
 */
package com.zentafen.common2.jna.sdf;

public enum SDFError {
  SDR_OK(SDFConstants.Err.SDR_OK, "成功"),
  SDR_UNKNOWERR(SDFConstants.Err.SDR_UNKNOWERR, "未知错误"),
  SDR_NOTSUPPORT(SDFConstants.Err.SDR_NOTSUPPORT, "不支持的接口调用"),
  SDR_COMMFAIL(SDFConstants.Err.SDR_COMMFAIL, "与设备通信失败"),
  SDR_HARDFAIL(SDFConstants.Err.SDR_HARDFAIL, "运算模块无响应"),
  SDR_OPENDEVICE(SDFConstants.Err.SDR_OPENDEVICE, "打开设备失败"),
  SDR_OPENSESSION(SDFConstants.Err.SDR_OPENSESSION, "创建会话失败"),
  SDR_PARDENY(SDFConstants.Err.SDR_PARDENY, "无私钥使用权限"),
  SDR_KEYNOTEXIST(SDFConstants.Err.SDR_KEYNOTEXIST, "不存在的密钥调用"),
  SDR_ALGNOTSUPPORT(SDFConstants.Err.SDR_ALGNOTSUPPORT, "不支持的算法调用"),
  SDR_ALGMODNOTSUPPORT(SDFConstants.Err.SDR_ALGMODNOTSUPPORT, "不支持的算法模式调用"),
  SDR_PKOPERR(SDFConstants.Err.SDR_PKOPERR, "公钥运算失败"),
  SDR_SKOPERR(SDFConstants.Err.SDR_SKOPERR, "私钥运算失败"),
  SDR_SIGNERR(SDFConstants.Err.SDR_SIGNERR, "签名运算失败"),
  SDR_VERIFYERR(SDFConstants.Err.SDR_VERIFYERR, "验证签名失败"),
  SDR_SYMOPERR(SDFConstants.Err.SDR_SYMOPERR, "对称算法运算失败"),
  SDR_STEPERR(SDFConstants.Err.SDR_STEPERR, "多步运算步骤错误"),
  SDR_FILESIZEERR(SDFConstants.Err.SDR_FILESIZEERR, "文件长度超出限制"),
  SDR_FILENOEXIST(SDFConstants.Err.SDR_FILENOEXIST, "指定的文件不存在"),
  SDR_FILEOFSERR(SDFConstants.Err.SDR_FILEOFSERR, "文件起始位置错误"),
  SDR_KEYTYPEERR(SDFConstants.Err.SDR_KEYTYPEERR, "密钥类型错误"),
  SDR_KEYERR(SDFConstants.Err.SDR_KEYERR, "密钥错误"),
  /**
   * Fallback that valueOf returns for any code with no matching constant; -1 lies outside the
   * 0x01000000-based error range.
   */
  SDR_UNKNOWN(-1, "未知错误");

  int code;
  String desc;

  SDFError(int code, String desc) {
    this.code = code;
    this.desc = desc;
  }

  @Override
  public String toString() {
    // SDR_COMMFAIL prints as its description followed by (0x1000003), because toHexString drops
    // leading zeros; SDR_UNKNOWN's -1 prints as 0xffffffff.
    return desc + "(0x" + Integer.toHexString(code) + ")";
  }

  /**
   * Scans the constants in declaration order and returns the first whose code matches. An
   * unmatched code such as 0x01000099 yields SDR_UNKNOWN. This int overload sits beside Enum's
   * by-name valueOf(String).
   */
  public static SDFError valueOf(int code) {
    SDFError[] values = SDFError.values();
    for (SDFError err : values) {
      if (err.code == code) {
        return err;
      }
    }
    return SDR_UNKNOWN;
  }
}
