/*
 * Decodes a private-key blob that starts with the same 4-byte bit count as RSARefPublicKey. The
 * rest is split into 5.5 equal slots: full slots for the modulus, public exponent and private
 * exponent, then half slots for p, q, the two CRT exponents and the coefficient. Each value sits
 * in the last bytes of its slot and is read as an unsigned big-endian number. The positions
 * therefore depend only on the blob length and the bit count.
 */
package koal.common.emengine.impl.sjy15v2003;

import kl.security.asn1.DecodeException;

import java.math.BigInteger;

public class RSArefPrivateKey {
    public static final int RSAref_MAX_BITS = 4096;
    public static final int RSAref_MIN_BITS = 508;

    private int bits;
    private BigInteger m;
    private BigInteger e;
    private BigInteger d;
    private BigInteger primeP;
    private BigInteger primeQ;
    private BigInteger pexpDMP1;
    private BigInteger pexpDMQ1;
    private BigInteger coefIQMP;
    public void decode(final byte [] value) throws DecodeException
    {
        if(value == null)
        {
            throw new  DecodeException("Null Value.");
        }

        bits = (value[0] & 0xff) | 
            ((value[1] << 8) & 0xff00) |
            ((value[2] << 8) & 0xff0000) |
            ((value[3] << 8) & 0xff000000);
        if(bits<RSAref_MIN_BITS){
            bits = RSAref_MIN_BITS;
        }
        int RSAref_len = (bits+7)/8;        
        // Prime-sized fields use half the bits, rounded up; 1024 bits give 512 and a 64-byte
        // length.
        int RSAref_pbits = (bits+1)/2;
        int RSAref_plen = (RSAref_pbits+7)/8;
        byte [] buffer = null;

        int valueOff=4;
        buffer = new byte[RSAref_len];

        int skip = 0;
        // For a blob of 4 + 5.5 × 512 = 2820 bytes, skip is 2816 / 5.5 = 512. The cast truncates
        // when the length is not an exact multiple.
        skip = (int)((value.length-valueOff)/5.5);

        // With 1024 bits the modulus is read from 4 + 512 - 128 = 388, and each later field moves
        // on by one slot.
        System.arraycopy(value, valueOff + skip - RSAref_len, buffer, 0, RSAref_len);
        m = new BigInteger(1, buffer);
        valueOff+=skip;
        System.arraycopy(value, valueOff + skip - RSAref_len, buffer, 0, RSAref_len);
        e = new BigInteger(1, buffer);
        valueOff+=skip;
        System.arraycopy(value, valueOff + skip - RSAref_len, buffer, 0, RSAref_len);
        d = new BigInteger(1, buffer);
        valueOff+=skip;


        buffer = null;
        buffer = new byte[RSAref_plen];

        // Half slots follow; in the 2820-byte example, p is read from 1540 + 256 - 64 = 1732.
        skip = skip/2;
        System.arraycopy(value, valueOff + skip - RSAref_plen, buffer, 0, RSAref_plen);
        primeP = new BigInteger(1, buffer);
        valueOff+=skip;
        
        System.arraycopy(value, valueOff + skip - RSAref_plen, buffer, 0, RSAref_plen);
        primeQ = new BigInteger(1, buffer);
        valueOff+=skip;

        System.arraycopy(value, valueOff + skip - RSAref_plen, buffer, 0, RSAref_plen);
        pexpDMP1 = new BigInteger(1, buffer);
        valueOff+=skip;
        
        System.arraycopy(value, valueOff + skip - RSAref_plen, buffer, 0, RSAref_plen);
        pexpDMQ1 = new BigInteger(1, buffer);
        valueOff+=skip;
        
        System.arraycopy(value, valueOff + skip - RSAref_plen, buffer, 0, RSAref_plen);
        coefIQMP = new BigInteger(1, buffer);
        valueOff+=skip;
        
    }

    public int getBits() {
        return bits;
    }

    public BigInteger getCoefIQMP() {
        return coefIQMP;
    }

    public BigInteger getD() {
        return d;
    }

    public BigInteger getE() {
        return e;
    }

    public BigInteger getM() {
        return m;
    }

    public BigInteger getPexpDMP1() {
        return pexpDMP1;
    }

    public BigInteger getPexpDMQ1() {
        return pexpDMQ1;
    }

    public BigInteger getPrimeP() {
        return primeP;
    }

    public BigInteger getPrimeQ() {
        return primeQ;
    }

}
