package com.dalverio.jce.provider.key;

public class AESKeyGenerator extends RawKeyGenerator {
  public AESKeyGenerator() {
      super("AES", STRENGTH);
  }
  
  protected boolean isWeak(byte[] bytes) {
      return isWeak(bytes, 0);
  }

  /**
   * Reads bytes off to off+7, so the array needs at least off+8 bytes. Each pair ignores its low
   * bits and must read all zero or all 0xFE to count as weak.
   */
  private boolean isWeak(byte[] bytes, int off) {
      int        result1 = ((bytes[0 + off] & 0xfe) << 8) | (bytes[1 + off] & 0xfe);
      int        result2 = ((bytes[2 + off] & 0xfe) << 8) | (bytes[3 + off] & 0xfe);
      int        result3 = ((bytes[4 + off] & 0xfe) << 8) | (bytes[5 + off] & 0xfe);
      int        result4 = ((bytes[6 + off] & 0xfe) << 8) | (bytes[7 + off] & 0xfe);

      if (((result1 == 0) || (result1 == 0x0000fefe)) && ((result2 == 0) || (result2 == 0x0000fefe)) && ((result3 == 0) || (result3 == 0x0000fefe)) && ((result4 == 0) || (result4 == 0x0000fefe)))
      {
        return true;
      }

      return false;
  }

  protected boolean isValidSize(int size) {
      return (size == 128) || (size == 192) || (size == 256);
  }

  // Given a strength value, calculate and return the key size in bits.
  protected int strengthToBits(int strength) {
      // Returns the strength unchanged; anything else throws.
      if ((strength == 128) || (strength == 192) || (strength == 256) ) {
	  if (strength == 192) return 192;
	  else if (strength == 256) return 256;
	  else return 128;
      } else {
	  throw new RuntimeException("Invalid strength value");
      }
  }

  /**
   * AES keys have no parity bits, so every random bit is kept: the array is returned unchanged.
   */
  protected byte[] fixUp(byte[] bytes) {
      return bytes;
  }

  // Preset key strength at 128 bits.
  private static final int STRENGTH = 128;
}
