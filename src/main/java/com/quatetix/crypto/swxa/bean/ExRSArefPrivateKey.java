/*
 * Holds an RSA private key in a fixed-size layout: a bit count followed by eight big-endian byte
 * buffers, three of 512 bytes and five of 256. Values come in either all at once through parse,
 * which slices a 2820-byte record, or one by one through the setters, which right-align a shorter
 * array in its buffer. toByte writes the same order back, so its output can be passed to parse.
 * Only parse and setN set bits.
 */
package com.quatetix.crypto.swxa.bean;

import com.quatetix.crypto.swxa.IRSAPrivateKey;
import com.quatetix.grUtil.ByteUtil;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;

public class ExRSArefPrivateKey
  implements IRSAPrivateKey
{
  private int bits;

  public int getBits()
  {
    return this.bits;
  }

  /**
   * The 512-byte buffers (n, e, d) hold values of up to 4096 bits; the 256-byte buffers hold half
   * that.
   */
  private byte[] n = new byte[512];

  public byte[] getN() {
    return this.n;
  }

  private byte[] e = new byte[512];

  public byte[] getE() {
    return this.e;
  }

  private byte[] d = new byte[512];

  public byte[] getD() {
    return this.d;
  }

  private byte[] p1 = new byte[256];

  public byte[] getP1() {
    return this.p1;
  }

  private byte[] p2 = new byte[256];

  public byte[] getP2() {
    return this.p2;
  }
  public byte[] q1 = new byte[256];

  public byte[] getQ1() {
    return this.q1;
  }

  private byte[] q2 = new byte[256];

  public byte[] getQ2() {
    return this.q2;
  }

  private byte[] coef = new byte[256];

  public byte[] getCoef() {
    return this.coef;
  }

  /**
   * 2820 = 4 bytes of bits + 3 × 512 + 5 × 256, the same length that parse reads and toByte
   * writes.
   */
  public int getSize() {
    return 2820;
  }

  public void parse(byte[] bytes) {
    byte[] temp = new byte[4];
    int index = 0;
    // Copies the first four bytes, which ByteUtil.bytes2int turns into the bit count.
    for (int i = 0; i < temp.length; temp[i] = bytes[(index++)], i++);
    this.bits = ByteUtil.bytes2int(temp);

    // Each buffer is filled whole from its fixed slice, so bytes must hold at least 2820 bytes or
    // arraycopy throws.
    int pos = 4;
    System.arraycopy(bytes, pos, this.n, 0, 512);
    pos += 512;
    System.arraycopy(bytes, pos, this.e, 0, 512);
    pos += 512;
    System.arraycopy(bytes, pos, this.d, 0, 512);
    pos += 512;
    System.arraycopy(bytes, pos, this.p1, 0, 256);
    pos += 256;
    System.arraycopy(bytes, pos, this.p2, 0, 256);
    pos += 256;
    System.arraycopy(bytes, pos, this.q1, 0, 256);
    pos += 256;
    System.arraycopy(bytes, pos, this.q2, 0, 256);
    pos += 256;
    System.arraycopy(bytes, pos, this.coef, 0, 256);
    pos += 256;
  }

  /**
   * Accepts up to 513 bytes, so an array with a leading sign byte, as BigInteger.toByteArray gives
   * for a value whose top bit is set, still fits. An empty array throws on n[0].
   */
  public boolean setN(byte[] n)
  {
    if (n.length > 513) return false;

    // A leading zero sign byte is dropped; the value is right-aligned in the fixed buffer
    if (n[0] == 0 && n.length % 128 == 1)
    {
      // Example: a 257-byte array starting with 0 gives bits = 256 << 3 = 2048 and fills this.n
      // from index 256 to 511.
      this.bits = ((n.length - 1 << 3));
      System.arraycopy(n, 1, this.n, 512 - (n.length - 1), n.length - 1);
    }
    else
    {
      // Here every byte counts. For example 128 bytes give 1024 bits, copied from index 384. A
      // leading zero on a length that is not 128k + 1 is kept and counted.
      this.bits = (n.length << 3);
      System.arraycopy(n, 0, this.n, 512 - n.length, n.length);
    }
    return true;
  }

  /**
   * Same alignment as setN, but bits is not touched, so the key size comes only from setN or
   * parse.
   */
  public boolean setE(byte[] e)
  {
    if (e.length > 513) {
      return false;
    }
    if (e[0] == 0 && e.length % 128 == 1)
    {
      System.arraycopy(e, 1, this.e, 512 - (e.length - 1), e.length - 1);
    }
    else {
      System.arraycopy(e, 0, this.e, 512 - e.length, e.length);
    }
    return true;
  }

  public boolean setD(byte[] d) {
    if (d.length > 513) {
      return false;
    }
    if (d[0] == 0 && d.length % 128 == 1)
    {
      System.arraycopy(d, 1, this.d, 512 - (d.length - 1), d.length - 1);
    }
    else {
      System.arraycopy(d, 0, this.d, 512 - d.length, d.length);
    }
    return true;
  }

  /**
   * The 256-byte setters have a 257-byte limit and drop a zero first byte only when the length is
   * 64k + 1. For example 129 bytes become 128 bytes stored from index 128.
   */
  public boolean setP1(byte[] p1) {
    if (p1.length > 257) {
      return false;
    }
    if (p1[0] == 0 && p1.length % 64 == 1)
    {
      System.arraycopy(p1, 1, this.p1, 256 - (p1.length - 1), p1.length - 1);
    }
    else {
      System.arraycopy(p1, 0, this.p1, 256 - p1.length, p1.length);
    }
    return true;
  }

  public boolean setP2(byte[] p2) {
    if (p2.length > 257) {
      return false;
    }
    if (p2[0] == 0 && p2.length % 64 == 1)
    {
      System.arraycopy(p2, 1, this.p2, 256 - (p2.length - 1), p2.length - 1);
    }
    else {
      System.arraycopy(p2, 0, this.p2, 256 - p2.length, p2.length);
    }
    return true;
  }

  public boolean setQ1(byte[] q1) {
    if (q1.length > 257) {
      return false;
    }
    if (q1[0] == 0 && q1.length % 64 == 1)
    {
      System.arraycopy(q1, 1, this.q1, 256 - (q1.length - 1), q1.length - 1);
    }
    else {
      System.arraycopy(q1, 0, this.q1, 256 - q1.length, q1.length);
    }
    return true;
  }

  public boolean setQ2(byte[] q2) {
    if (q2.length > 257) {
      return false;
    }
    if (q2[0] == 0 && q2.length % 64 == 1)
    {
      System.arraycopy(q2, 1, this.q2, 256 - (q2.length - 1), q2.length - 1);
    }
    else {
      System.arraycopy(q2, 0, this.q2, 256 - q2.length, q2.length);
    }
    return true;
  }

  public boolean setCoef(byte[] coef) {
    if (coef.length > 257) {
      return false;
    }
    if (coef[0] == 0 && coef.length % 64 == 1)
    {
      System.arraycopy(coef, 1, this.coef, 256 - (coef.length - 1), coef.length - 1);
    }
    else {
      System.arraycopy(coef, 0, this.coef, 256 - coef.length, coef.length);
    }
    return true;
  }

  /**
   * Prints each buffer as unsigned hex; p1, p2, q1 and q2 appear under the labels p, q, dp and dq.
   */
  public String toString() {
    StringBuffer buf = new StringBuffer();
    String nl = System.getProperty("line.separator");
    buf.append(nl);
    buf.append("bits: ").append(this.bits).append(nl);
    buf.append("   n: ").append(new BigInteger(1, this.n).toString(16)).append(nl);
    buf.append("   e: ").append(new BigInteger(1, this.e).toString(16)).append(nl);
    buf.append("   d: ").append(new BigInteger(1, this.d).toString(16)).append(nl);

    buf.append("   p: ").append(new BigInteger(1, this.p1).toString(16)).append(nl);
    buf.append("   q: ").append(new BigInteger(1, this.p2).toString(16)).append(nl);
    buf.append("  dp: ").append(new BigInteger(1, this.q1).toString(16)).append(nl);
    buf.append("  dq: ").append(new BigInteger(1, this.q2).toString(16)).append(nl);
    buf.append("coef: ").append(new BigInteger(1, this.coef).toString(16)).append(nl);
    return buf.toString();
  }

  /**
   * Writes in the same order that parse reads. Any exception from the writes is swallowed, and
   * whatever was written so far is returned.
   */
  public byte[] toByte() {
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    try {
      buf.write(ByteUtil.int2bytes(this.bits));
      buf.write(this.n);
      buf.write(this.e);
      buf.write(this.d);
      buf.write(this.p1);
      buf.write(this.p2);
      buf.write(this.q1);
      buf.write(this.q2);
      buf.write(this.coef);
    } catch (Exception e) {
    }
    return buf.toByteArray();
  }

  /**
   * The same fixed 2820 as getSize.
   */
  public int sizeof() {
    return 2820;
  }
}
