/*
 * Decodes a fixed-layout device information record into fields and renders them as labelled text.
 * parse is the only method that writes the fields: it moves one offset through the input, reading
 * three zero-terminated text fields of fixed width and then six ints in a row. The getters and
 * toString only read what parse stored, so before parse the strings are null and the ints are
 * zero.
 */
package com.quatetix.crypto.swxa.bean;

import com.quatetix.grUtil.ByteUtil;

public class DeviceInfo
{
  private String isssuerName;
  private String deviceName;
  private String deviceSerial;
  private int deviceVersion;
  private int standardVersion;
  /**
   * Two slots, filled by the third and fourth ints of the record.
   */
  private int[] ayslgAbility = new int[2];
  private int symAlgAbility;
  private int bufferSize;

  public String getIssuserName() {
    return this.isssuerName;
  }

  public String getDeviceName() {
    return this.deviceName;
  }

  public String getDeviceSerial() {
    return this.deviceSerial;
  }

  public int getDeviceVersion() {
    return this.deviceVersion;
  }

  public int getStandardVersion() {
    return this.standardVersion;
  }

  /**
   * The input must hold at least 96 bytes: 40 + 16 + 16 for the text fields, then six 4-byte ints.
   */
  public void parse(byte[] deviceData) {
    byte[] buf = null;
    int offset = 0; int n = 0;
    // Counts bytes up to the first zero, capped at the field width. For example "ABC" followed by
    // 0 gives n = 3, while a field with no zero byte takes all 40.
    while (n < 40) {
      if (deviceData[(offset + n)] == 0) {
        break;
      }
      n++;
    }
    buf = new byte[n];
    System.arraycopy(deviceData, offset, buf, 0, buf.length);
    // The offset moves by the full field width, not by n, so the next field always starts at byte
    // 40 however long the text is.
    offset += 40;
    // Decoded with the platform default charset.
    this.isssuerName = new String(buf);

    n = 0;
    while (n < 16) {
      if (deviceData[(offset + n)] == 0) {
        break;
      }
      n++;
    }
    buf = new byte[n];
    System.arraycopy(deviceData, offset, buf, 0, buf.length);
    offset += 16;
    this.deviceName = new String(buf);

    n = 0;
    while (n < 16) {
      if (deviceData[(offset + n)] == 0) {
        break;
      }
      n++;
    }
    buf = new byte[n];
    System.arraycopy(deviceData, offset, buf, 0, buf.length);
    offset += 16;
    this.deviceSerial = new String(buf);

    // The ints start at offset 72. Each read advances 4 bytes, ending at 96.
    this.deviceVersion = ByteUtil.bytes2int(deviceData, offset);
    offset += 4;

    this.standardVersion = ByteUtil.bytes2int(deviceData, offset);
    offset += 4;

    this.ayslgAbility[0] = ByteUtil.bytes2int(deviceData, offset);
    offset += 4;

    this.ayslgAbility[1] = ByteUtil.bytes2int(deviceData, offset);
    offset += 4;

    this.symAlgAbility = ByteUtil.bytes2int(deviceData, offset);
    offset += 4;

    this.bufferSize = ByteUtil.bytes2int(deviceData, offset);
    offset += 4;
  }

  public String toString() {
    StringBuffer buf = new StringBuffer();
    String nl = System.getProperty("line.separator");
    buf.append("DeviceInfo:").append(nl);
    buf.append("    IsssuerName: ").append(this.isssuerName).append(nl);
    buf.append("     DeviceName: ").append(this.deviceName).append(nl);
    buf.append("   DeviceSerial: ").append(this.deviceSerial).append(nl);
    buf.append("  DeviceVersion: ").append(this.deviceVersion).append(nl);
    buf.append("StandardVersion: ").append(this.standardVersion).append(nl);
    buf.append("AyslgAbility[0]: ").append(this.ayslgAbility[0]).append(nl);
    buf.append("AyslgAbility[1]: ").append(this.ayslgAbility[1]).append(nl);
    buf.append("  SymAlgAbility: ").append(this.symAlgAbility).append(nl);
    buf.append("     BufferSize: ").append(this.bufferSize).append(nl);
    return buf.toString();
  }
}
