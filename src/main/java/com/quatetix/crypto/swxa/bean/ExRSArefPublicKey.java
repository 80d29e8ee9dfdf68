/*
 * Holds an RSA public key as a bit count plus two right-aligned 512-byte buffers, one for the
 * modulus and one for the exponent. parse reads a 1028-byte record and toByte writes the same
 * layout. setN is the only setter that updates bits.
 */
package com.quatetix.crypto.swxa.bean;

import com.quatetix.crypto.swxa.IRSAPublicKey;
import com.quatetix.grUtil.ByteUtil;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;

public class ExRSArefPublicKey
  implements IRSAPublicKey
{
  public int bits;
  private byte[] n = new byte[512];

  public byte[] getN() {
    return this.n; }

  private byte[] e = new byte[512];

  public byte[] getE() {
    return this.e;
  }

  public int getBits()
  {
    return this.bits;
  }

  public boolean setN(byte[] n)
  {
    if (n.length > 513) return false;

    // Unlike the private key, any leading zero byte is dropped whatever the length; for example
    // 257 bytes with 0 first give 2048 bits. An empty array throws on n[0].
    if (n[0] == 0)
    {
      this.bits = ((n.length - 1 << 3));
      System.arraycopy(n, 1, this.n, 512 - (n.length - 1), n.length - 1);
    }
    else
    {
      this.bits = (n.length << 3);
      System.arraycopy(n, 0, this.n, 512 - n.length, n.length);
    }
    return true;
  }

  public boolean setE(byte[] e)
  {
    // The exponent is copied whole, leading zeros included, and its limit is 512, one less than
    // setN's.
    if (e.length > 512) {
      return false;
    }
    System.arraycopy(e, 0, this.e, 512 - e.length, e.length);
    return true;
  }

  public void parse(byte[] bytes) {
    byte[] temp = new byte[4];
    int index = 0;
    for (int i = 0; i < temp.length; temp[i] = bytes[(index++)], i++);
    this.bits = ByteUtil.bytes2int(temp);

    // The modulus takes bytes 4 to 515 and the exponent 516 to 1027, matching sizeof = 4 + 512 +
    // 512.
    System.arraycopy(bytes, 4, this.n, 0, 512);

    System.arraycopy(bytes, 516, this.e, 0, 512);
  }

  public String toString()
  {
    StringBuffer buf = new StringBuffer();
    String nl = System.getProperty("line.separator");
    buf.append(nl);
    buf.append("bits: ").append(this.bits).append(nl);
    buf.append("   n: ").append(new BigInteger(1, this.n).toString(16)).append(nl);
    buf.append("   e: ").append(new BigInteger(1, this.e).toString(16)).append(nl);
    return buf.toString();
  }

  public byte[] toByte()
  {
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    try {
      buf.write(ByteUtil.int2bytes(this.bits));
      buf.write(this.n);
      buf.write(this.e);
    } catch (Exception e) {
    }
    return buf.toByteArray();
  }

  public int sizeof() {
    return 4 + this.n.length + this.e.length;
  }
}
