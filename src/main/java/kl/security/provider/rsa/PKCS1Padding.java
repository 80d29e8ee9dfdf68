package kl.security.provider.rsa;

import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import kl.security.provider.Padding;

/**
 * RSAES-PKCS1-v1_5 encryption padding (PKCS#1 block type 2): 02 || PS || 00 || data, PS being
 * at least eight random non-zero bytes, filling a block one byte shorter than the modulus; the
 * caller puts the leading 00 in front and strips it before decode.
 */
public class PKCS1Padding implements Padding
{
   private static final int MIN_PADDING_LENGTH = 8;

   private SecureRandom mRandom = new SecureRandom();

   /**
    * @param data the message
    * @param nBlockSize the modulus length in bytes less one
    */
   public byte[] encode(byte[] data, int nBlockSize) throws IllegalBlockSizeException
   {
      int paddingLength = nBlockSize - 2 - data.length;
      if (paddingLength < MIN_PADDING_LENGTH) {
         throw new IllegalBlockSizeException("Data too long for the key: at most " + (nBlockSize - 2 - MIN_PADDING_LENGTH) + " bytes");
      }

      byte[] block = new byte[nBlockSize];
      block[0] = 0x02;
      byte[] one = new byte[1];
      for (int i = 1; i <= paddingLength; i++) {
         do {
            mRandom.nextBytes(one);
         } while (one[0] == 0);
         block[i] = one[0];
      }
      block[paddingLength + 1] = 0x00;
      System.arraycopy(data, 0, block, paddingLength + 2, data.length);
      return block;
   }

   /**
    * Returns the data after the first zero byte that ends the padding.
    */
   public byte[] decode(byte[] block) throws BadPaddingException
   {
      if (block.length < 2 + MIN_PADDING_LENGTH || block[0] != 0x02) {
         throw new BadPaddingException("Not a PKCS#1 type 2 block");
      }

      int separator = 1;
      while (separator < block.length && block[separator] != 0x00) {
         separator++;
      }
      if (separator == block.length || separator - 1 < MIN_PADDING_LENGTH) {
         throw new BadPaddingException("Not a PKCS#1 type 2 block");
      }

      byte[] data = new byte[block.length - separator - 1];
      System.arraycopy(block, separator + 1, data, 0, data.length);
      return data;
   }
}
