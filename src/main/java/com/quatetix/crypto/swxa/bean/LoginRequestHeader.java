/*
 * Builds the fixed login request header: toByte writes three ints and then three 16-byte arrays.
 * Only the connection password can be set after construction; the other two arrays stay all zero.
 */
package com.quatetix.crypto.swxa.bean;

import com.quatetix.grUtil.ByteUtil;

import java.io.ByteArrayOutputStream;

public class LoginRequestHeader
{
  private int totalLength;
  private int protocalVersion;
  private int sessionID;
  private byte[] connectionPassword = new byte[16];
  private byte[] privateKeyAutehenCode = new byte[16];
  private byte[] reserved = new byte[16];

  public LoginRequestHeader(int nTotalLength, int nProtocalVersion, int nSessionID)
  {
    this.totalLength = nTotalLength;
    this.protocalVersion = nProtocalVersion;
    this.sessionID = nSessionID;
  }

  public LoginRequestHeader() {
    // The default total length of 60 matches three 4-byte ints plus 48 array bytes. The protocol
    // version is GlobalData.SDR_BASE and the session ID is 123.
    this(60, GlobalData.SDR_BASE, 123);
  }

  public int getTotalLength() {
    return this.totalLength;
  }

  public int getProtocalVersion() {
    return this.protocalVersion;
  }

  public int getSessionID() {
    return this.sessionID;
  }

  public byte[] getConnectPwd() {
    return this.connectionPassword;
  }

  /**
   * A longer password is cut to 16 bytes; a shorter one fills only the front of the array, and the
   * later bytes keep their earlier values.
   */
  public void setConnectPwd(byte[] connectPwd) {
    if (connectPwd.length > this.connectionPassword.length)
      System.arraycopy(connectPwd, 0, this.connectionPassword, 0, this.connectionPassword.length);
    else
      System.arraycopy(connectPwd, 0, this.connectionPassword, 0, connectPwd.length);
  }

  public byte[] toByte()
  {
    ByteArrayOutputStream baos = new ByteArrayOutputStream(60);
    try {
      baos.write(ByteUtil.int2bytes(this.totalLength));
      baos.write(ByteUtil.int2bytes(this.protocalVersion));
      baos.write(ByteUtil.int2bytes(this.sessionID));
      baos.write(this.connectionPassword);
      baos.write(this.privateKeyAutehenCode);
      baos.write(this.reserved);
    } catch (Exception e) {
      // Any write exception is turned into an unchecked RuntimeException.
      throw new RuntimeException("不可能的异常");
    }
    return baos.toByteArray();
  }
}
