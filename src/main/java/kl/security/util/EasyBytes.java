package kl.security.util;

/**
 * Debug output of byte arrays as a hex dump on standard output.
 */
public class EasyBytes
{
  public static void hexDump(String title, byte[] bytes)
  {
    hexDump(title, bytes, 0, (bytes == null) ? 0 : bytes.length);
  }

  /**
   * Print a title line, then 16 bytes a line: offset, hex and printable text.
   * @param title text printed first
   * @param bytes data
   * @param offset first byte to print
   * @param length number of bytes to print
   */
  public static void hexDump(String title, byte[] bytes, int offset, int length)
  {
    StringBuffer sb = new StringBuffer();
    sb.append(title).append(" (").append(length).append(" bytes)\n");
    for (int line = 0; line < length; line += 16) {
      sb.append(String.format("%04X: ", line));
      StringBuffer text = new StringBuffer();
      for (int i = line; i < line + 16; i++) {
        if (i < length) {
          int b = bytes[offset + i] & 0xff;
          sb.append(String.format("%02X ", b));
          text.append((b >= 0x20 && b < 0x7f) ? (char) b : '.');
        } else {
          sb.append("   ");
        }
      }
      sb.append(' ').append(text).append('\n');
    }
    System.out.print(sb);
  }
}
