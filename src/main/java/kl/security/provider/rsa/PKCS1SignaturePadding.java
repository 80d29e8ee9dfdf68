package kl.security.provider.rsa;

import java.security.MessageDigest;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import kl.security.provider.Padding;

/**
 * EMSA-PKCS1-v1_5 (PKCS#1 block type 1) for a hash: 01 || FF..FF || 00 || DigestInfo, filling a
 * block one byte shorter than the modulus; the caller puts the leading 00 in front. The hash type
 * is 1 = SHA-1, 2 = MD5, 4 = SHA-256.
 */
public class PKCS1SignaturePadding implements Padding
{
   // DER of DigestInfo up to the hash value (PKCS#1 v2.2, 9.2 note 1)
   private static final byte[] SHA1_PREFIX = {
      0x30, 0x21, 0x30, 0x09, 0x06, 0x05, 0x2b, 0x0e, 0x03, 0x02, 0x1a, 0x05, 0x00, 0x04, 0x14
   };
   private static final byte[] MD5_PREFIX = {
      0x30, 0x20, 0x30, 0x0c, 0x06, 0x08, 0x2a, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xf7, 0x0d,
      0x02, 0x05, 0x05, 0x00, 0x04, 0x10
   };
   private static final byte[] SHA256_PREFIX = {
      0x30, 0x31, 0x30, 0x0d, 0x06, 0x09, 0x60, (byte) 0x86, 0x48, 0x01, 0x65, 0x03, 0x04, 0x02,
      0x01, 0x05, 0x00, 0x04, 0x20
   };

   // at least eight FF bytes
   private static final int MIN_PADDING_LENGTH = 8;

   private byte[] mPrefix;
   private int mHashLength;

   /**
    * @param hashType 1 = SHA-1, 2 = MD5, 4 = SHA-256
    */
   public PKCS1SignaturePadding(int hashType)
   {
      switch (hashType) {
      case 1:
         mPrefix = SHA1_PREFIX;
         mHashLength = 20;
         break;
      case 2:
         mPrefix = MD5_PREFIX;
         mHashLength = 16;
         break;
      case 4:
         mPrefix = SHA256_PREFIX;
         mHashLength = 32;
         break;
      default:
         throw new IllegalArgumentException("Unsupported hash type " + hashType);
      }
   }

   /**
    * @param hash the message hash
    * @param nBlockSize the modulus length in bytes less one
    */
   public byte[] encode(byte[] hash, int nBlockSize) throws IllegalBlockSizeException
   {
      if (hash.length != mHashLength) {
         throw new IllegalBlockSizeException("Hash must be " + mHashLength + " bytes, not " + hash.length);
      }
      int paddingLength = nBlockSize - 2 - mPrefix.length - hash.length;
      if (paddingLength < MIN_PADDING_LENGTH) {
         throw new IllegalBlockSizeException("Key too short for the DigestInfo");
      }

      byte[] block = new byte[nBlockSize];
      block[0] = 0x01;
      for (int i = 1; i <= paddingLength; i++) {
         block[i] = (byte) 0xFF;
      }
      block[paddingLength + 1] = 0x00;
      System.arraycopy(mPrefix, 0, block, paddingLength + 2, mPrefix.length);
      System.arraycopy(hash, 0, block, paddingLength + 2 + mPrefix.length, hash.length);
      return block;
   }

   /**
    * Checks a block made by encode and returns the hash in it.
    */
   public byte[] decode(byte[] block) throws BadPaddingException
   {
      int digestInfoLength = mPrefix.length + mHashLength;
      int paddingLength = block.length - 2 - digestInfoLength;
      if (paddingLength < MIN_PADDING_LENGTH || block[0] != 0x01) {
         throw new BadPaddingException("Not a PKCS#1 signature block");
      }
      for (int i = 1; i <= paddingLength; i++) {
         if (block[i] != (byte) 0xFF) {
            throw new BadPaddingException("Not a PKCS#1 signature block");
         }
      }
      if (block[paddingLength + 1] != 0x00) {
         throw new BadPaddingException("Not a PKCS#1 signature block");
      }

      byte[] prefix = new byte[mPrefix.length];
      System.arraycopy(block, paddingLength + 2, prefix, 0, prefix.length);
      if (!MessageDigest.isEqual(prefix, mPrefix)) {
         throw new BadPaddingException("DigestInfo does not match the hash algorithm");
      }

      byte[] hash = new byte[mHashLength];
      System.arraycopy(block, block.length - mHashLength, hash, 0, mHashLength);
      return hash;
   }
}
