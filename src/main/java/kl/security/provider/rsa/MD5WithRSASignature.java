/*
 * Sets up the inherited RSA signature engine with an MD5 message digest and a PKCS1 signature
 * padding built with argument 2, all inside the constructor.
 */
package kl.security.provider.rsa;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import kl.security.provider.Padding;

public class MD5WithRSASignature extends RSASignature
{
   public MD5WithRSASignature()
   {
      Padding padding = new PKCS1SignaturePadding(2);

      MessageDigest messageDigest = null;

      try {
         messageDigest = MessageDigest.getInstance("MD5");
      } catch (NoSuchAlgorithmException nsae) {
         nsae.printStackTrace();
      }

      // Both objects go to the superclass setters, so this subclass keeps no state of its own.
      super.setMessageDigest(messageDigest);
      super.setPadding(padding);
   }
}
