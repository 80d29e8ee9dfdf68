package com.dalverio.jce.provider.rsa;

import com.dalverio.jce.provider.util.Util;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactorySpi;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
 *Description:  RSA KeyFactory SPI implementation <br>
                a private key decoded from PKCS8 is a CRT key, that is, it has the public
              exponent, the modulus, the private exponent and the CRT
              parameters (PRIME_P, PRIME_Q, PRIME_DP, PRIME_DQ, CRT_COEFF).
 */
public final class RSAKeyFactory extends KeyFactorySpi {

      //Generates a private key object from the provided key specification (key material).
      //@param keySpec the specification (key material) of the private key
      //@return the private key
      //@exception InvalidKeySpecException if the given key specification is inappropriate for this key factory to produce a private key.
      protected PrivateKey engineGeneratePrivate(KeySpec keySpec) throws InvalidKeySpecException {
            if (keySpec instanceof RSAPrivateKeySpec) {
                RSAPrivateKeySpec s=(RSAPrivateKeySpec)keySpec;
                RawRSAPrivateKey key=new RawRSAPrivateKey(s.getModulus(),s.getPrivateExponent());
                return(key);
            }
            else if (keySpec instanceof RSAPrivateCrtKeySpec) {
                RSAPrivateCrtKeySpec s=(RSAPrivateCrtKeySpec)keySpec;
                PrivateKey pk=new RawRSAPrivateCrtKey(s.getModulus(),s.getPublicExponent(),
                    s.getPrivateExponent(),s.getPrimeP(),s.getPrimeQ(),s.getPrimeExponentP(),
                    s.getPrimeExponentQ(),s.getCrtCoefficient());
                return(pk);
            }
            else if (keySpec instanceof PKCS8EncodedKeySpec) {
                 return(decodePrivateKey((PKCS8EncodedKeySpec)keySpec));
            }
            else {
               // A null keySpec matches no branch, and keySpec.getClass() then throws
               // NullPointerException.
               throw new InvalidKeySpecException(getClass().getName()+".engineGeneratePrivate: "+
                    "KeySpec of type "+keySpec.getClass()+" not supported.");
            }
      }

      //Generates a public key object from the provided key specification (key material).
      //@param keySpec the specification (key material) of the public key
      //@return the public key
      //@exception InvalidKeySpecException if the given key specification is inappropriate for this key factory to produce a public key.
      protected PublicKey engineGeneratePublic(KeySpec keySpec) throws InvalidKeySpecException {
            if (keySpec instanceof RSAPublicKeySpec) {
                RSAPublicKeySpec s=(RSAPublicKeySpec)keySpec;
                RawRSAPublicKey pubkey=new RawRSAPublicKey(s.getModulus(), s.getPublicExponent());
                return(pubkey);
            } else if (keySpec instanceof X509EncodedKeySpec) {
                // The key is decoded, re-encoded through getEncoded, and decoded again; only the
                // second result is returned.
                PublicKey tmp=decodePublicKey((X509EncodedKeySpec)keySpec);
                X509EncodedKeySpec ks=new X509EncodedKeySpec(tmp.getEncoded());
                return decodePublicKey(ks);
            }
            else {
                throw new InvalidKeySpecException(getClass().getName()+".engineGeneratePublic: "+
                    "KeySpec type "+keySpec.getClass()+" not supported.");
            }
      }

      //Not implemented; always throws.
      protected KeySpec engineGetKeySpec(Key key, Class keySpec) throws InvalidKeySpecException {
            throw new RuntimeException("NYI");
      }

      //Not implemented; always throws.
      protected Key engineTranslateKey(Key key) throws InvalidKeyException {
            throw new RuntimeException("NYI");
      }


      //Generates a private key object from PKCS8 private key byte array (PKCS#1: 1.2.840.113549.1.1)
      //ASN.1 of a RSA PrivateKey
      //the result is a CRT key, that is, it has the public exponent, the modulus, 
      //the private exponent and the CRT parameters (PRIME_P, PRIME_Q, PRIME_DP, PRIME_DQ, CRT_COEFF)
/*
     RSAPrivateKey ::= SEQUENCE {
	 Version,      --Version ::= INTEGER { two-prime(0), multi(1) }
	                Version ::= INTEGER
         modulus              INTEGER,  -- n 	 1
         publicExponent       INTEGER,  -- e 	 2
         privateExponent      INTEGER,  -- d 	 3
         prime1               INTEGER,  -- p 	 4
         prime2               INTEGER,  -- q 	 5
         exponent1            INTEGER,  -- d mod (p-1) 	 6
         exponent2            INTEGER,  -- d mod (q-1) 	 7
         coefficient          INTEGER,  -- (inverse of q) mod p      8
         otherPrimeInfos      -- 1 暂时不考虑
     }
*/
     private PrivateKey decodePrivateKey(PKCS8EncodedKeySpec keySpec) throws InvalidKeySpecException {
            byte[] code=keySpec.getEncoded();
            // A missing leading SEQUENCE tag (0x30) raises RuntimeException, while a field that
            // runs past the end raises InvalidKeySpecException from readField.
            if(code == null || code.length < 1 || code[0] != (byte) 0x30)
                throw new RuntimeException("InvalidKeySpecException in decodePrivateKey");
            int pos=1;
            int lenl=Util.lenofLen(code, pos);
            // The offsets assume a fixed PKCS#8 layout: the version 02 01 00 (3 bytes), the
            // rsaEncryption AlgorithmIdentifier with NULL parameters (15 bytes), and the OCTET
            // STRING tag (1 byte), 16+3 in all, so pos lands on the OCTET STRING length.
            pos=pos+lenl+16+3;
            lenl=Util.lenofLen(code, pos);
            // Skips the OCTET STRING length and the inner SEQUENCE tag, landing on the inner
            // SEQUENCE length.
            pos=pos+lenl+1;
            //n
            lenl=Util.lenofLen(code, pos);
            // Skips the inner length, the RSAPrivateKey version 02 01 00 (3) and the INTEGER tag
            // (1), landing on the modulus length.
            pos=pos+lenl+3+1;
            lenl=Util.lenofLen(code, pos);
            byte[] lenbuf=Util.getLenbuf(code, pos, lenl);
            pos+=lenl;
            int bufl=Util.lenofBuf(lenbuf);
            byte[] nbuf=readField(code, pos, bufl);
            // The extra 1 skips the next INTEGER tag, so each field below starts on its length
            // bytes; the fields must appear in exactly this order.
            pos=pos+bufl+1;
            //e
            lenl=Util.lenofLen(code, pos);
            lenbuf=Util.getLenbuf(code, pos, lenl);
            pos+=lenl;
            bufl=Util.lenofBuf(lenbuf);
            byte[] ebuf=readField(code, pos, bufl);
            pos=pos+bufl+1;
            //d
            lenl=Util.lenofLen(code, pos);
            lenbuf=Util.getLenbuf(code, pos, lenl);
            pos+=lenl;
            bufl=Util.lenofBuf(lenbuf);
            byte[] dbuf=readField(code, pos, bufl);
            pos=pos+bufl+1;
            //p
            lenl=Util.lenofLen(code, pos);
            lenbuf=Util.getLenbuf(code, pos, lenl);
            pos+=lenl;
            bufl=Util.lenofBuf(lenbuf);
            byte[] pbuf=readField(code, pos, bufl);
            pos=pos+bufl+1;
            //q
            lenl=Util.lenofLen(code, pos);
            lenbuf=Util.getLenbuf(code, pos, lenl);
            pos+=lenl;
            bufl=Util.lenofBuf(lenbuf);
            byte[] qbuf=readField(code, pos, bufl);
            pos=pos+bufl+1;
            //d mod (p-1)
            lenl=Util.lenofLen(code, pos);
            lenbuf=Util.getLenbuf(code, pos, lenl);
            pos+=lenl;
            bufl=Util.lenofBuf(lenbuf);
            byte[] epbuf=readField(code, pos, bufl);
            pos=pos+bufl+1;
            //d mod (q-1)
            lenl=Util.lenofLen(code, pos);
            lenbuf=Util.getLenbuf(code, pos, lenl);
            pos+=lenl;
            bufl=Util.lenofBuf(lenbuf);
            byte[] eqbuf=readField(code, pos, bufl);
            pos=pos+bufl+1;
            //c=(inverse of q) mod p
            lenl=Util.lenofLen(code, pos);
            lenbuf=Util.getLenbuf(code, pos, lenl);
            pos+=lenl;
            bufl=Util.lenofBuf(lenbuf);
            byte[] ccbuf=readField(code, pos, bufl);

            // Signum 1 keeps a value positive even with its high bit set, and a DER leading 00 pad
            // byte does not change it; an empty field gives zero.
            BigInteger n=new BigInteger(1,nbuf);
            BigInteger e=new BigInteger(1,ebuf);
            BigInteger d=new BigInteger(1,dbuf);
            BigInteger p=new BigInteger(1,pbuf);
            BigInteger q=new BigInteger(1,qbuf);
            BigInteger ep=new BigInteger(1,epbuf);
            BigInteger eq=new BigInteger(1,eqbuf);
            BigInteger cc=new BigInteger(1,ccbuf);
            RawRSAPrivateCrtKey prikey=new RawRSAPrivateCrtKey(n,e,d,p,q,ep,eq,cc);
            return(prikey);
     }


    /**
    Generates a public key object from PublicKey byte array ASN.1
    ASN.1 structure:
    SubjectPublicKeyInfo ::= SEQUENCE {
         algorithm        AlgorithmIdentifier,
         subjectPublicKey BIT STRING }

    AlgorithmIdentifier  ::=  SEQUENCE { 
           algorithm 	    id-rsaEncryption, 
     	   parameters 	    ANY DEFINED BY algorithm OPTIONAL 
    }
    id-rsaEncryption OBJECT IDENTIFIER ::= { iso(1) member-body(2) us(840) rsadsi(113549) pkcs(1) pkcs-1(1) 1 }
    id-rsaEncryption OBJECT IDENTIFIER ::= { !PKCS-1 !11 OBJECT IDENTIFIER maIdentifierSyntax rsaEncryption(1) }   
    
    example of a 1024 bits public key:
  30 81 9F 30 0D 06 09 2A 86 48 86 F7 0D 01 01 01 05 00 03 81 8D 00 30 81 89 02 81 81 00
  A4 BD 88 71 87 84 CF C4 B7 3A 30 54 61 D5 FF -----SubjectPublicKeyInfo
  C7 9D 81 18 72 17 C7 66 44 F3 73 81 F0 D8 04 4C 69
  03 B1 5D 6B 8C E8 7E 3F D9 59 A2 73 20 9A 05 94 5B 88 5C DF F8
  9A 82 9E A7 DA 59 9E 98 59 D8 9D 6F D3 A6 C2 2D 86 3A B2 
  -------------------------------------------------
  E0 8F 44 A5 8D 3F CF 52 A6 63 D4 BD F7FC FE 76 28 C0 27
  FF 9F 4C DA 19 FA BA 57 0D B5 33 8F 7B 31 18 0A 7F 09
  61 29 A6 7A 8A A3 97 B4 18 71 7E 65 E1 18 DE 91 8B 19 25
  02 03 01 00 01    -----------------------------------------------modulus
*/

    private PublicKey decodePublicKey(X509EncodedKeySpec keySpec) throws InvalidKeySpecException {
            byte[] code=keySpec.getEncoded();
            if(code == null || code.length < 1 || code[0] != (byte) 0x30)
                throw new RuntimeException("InvalidKeySpecException in decodePublicKey");
            int pos=1;
            int lenl=Util.lenofLen(code, pos);
            // Assumes the 15-byte rsaEncryption AlgorithmIdentifier plus the BIT STRING tag. In
            // the 1024-bit example, 30 81 9F gives lenl 2, so pos = 1+2+16 = 19, the 81 8D length
            // of the BIT STRING.
            pos=pos+lenl+16;
            lenl=Util.lenofLen(code, pos);
            // Skips the BIT STRING length, its unused-bits byte 00, and the SEQUENCE tag 30; in
            // the example pos = 19+2+2 = 23.
            pos=pos+lenl+2;
            lenl=Util.lenofLen(code, pos);
            // Skips the SEQUENCE length and the INTEGER tag; in the example pos = 23+2+1 = 26, the
            // 81 81 modulus length.
            pos=pos+lenl+1;
            //n
            lenl=Util.lenofLen(code, pos);
            byte[] lenbuf=Util.getLenbuf(code, pos, lenl);
            pos+=lenl;
            // In the example nl is 0x81 = 129, so nbuf holds the 00 pad plus 128 modulus bytes,
            // and pos becomes 28+129+1 = 158.
            int nl=Util.lenofBuf(lenbuf);
            byte[] nbuf=readField(code, pos, nl);
            pos=pos+nl+1;
            //e
            lenl=Util.lenofLen(code, pos);
            lenbuf=Util.getLenbuf(code, pos, lenl);
            pos+=lenl;
            int el=Util.lenofBuf(lenbuf);
            // In the example the exponent length is 03, so ebuf is 01 00 01, the value 65537.
            byte[] ebuf=readField(code, pos, el);

            BigInteger n=new BigInteger(1,nbuf);
            BigInteger e=new BigInteger(1,ebuf);
            RawRSAPublicKey pubkey=new RawRSAPublicKey(n,e);
            return(pubkey);
     }

    //Copies len bytes starting at pos, checking that they lie inside the encoding.
    private static byte[] readField(byte[] code, int pos, int len) throws InvalidKeySpecException {
            // Writing the test as len > code.length - pos instead of pos + len > code.length keeps
            // a huge len from overflowing int and passing the check.
            if (len < 0 || pos < 0 || pos > code.length || len > code.length - pos)
                throw new InvalidKeySpecException("Invalid key encoding");
            byte[] buf=new byte[len];
            System.arraycopy(code, pos, buf, 0, len);
            return buf;
     }
}


/**
SubjectPublicKeyInfo ::= SEQUENCE { 
    algorithm        AlgorithmIdentifier,
    subjectPublicKey BIT STRING }

AlgorithmIdentifier  ::=  SEQUENCE { 
    algorithm 	    id-Algorithm, 
    parameters 	    ANY DEFINED BY algorithm OPTIONAL 
}
id-rsaEncryption OBJECT IDENTIFIER ::= { iso(1) member-body(2) us(840) rsadsi(113549) pkcs(1) pkcs-1(1) 1 }
*/
