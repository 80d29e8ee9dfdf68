/*
 * Computes SHA-1 incrementally. update feeds bytes into a 64-byte buffer, and processBlock folds
 * each full buffer into the five state words. doFinal pads the message, writes the 20-byte result
 * and calls reset, so the instance can be reused. byteCount tracks the whole message length for
 * the padding, and W is scratch space refilled for each block.
 */
package kl.crypto.ec.Digest;

/**
 * SHA-1 as specified in FIPS 180-4: 160-bit hash over 64-byte blocks.
 */
public class SHA1Digest implements Digest
{
    private static final int DIGEST_LENGTH = 20;

    private int H1, H2, H3, H4, H5;

    private final byte[] block = new byte[64];
    private int blockOff;
    /**
     * Counts every byte passed to update, including the padding bytes that doFinal feeds in.
     */
    private long byteCount;

    private final int[] W = new int[80];

    public SHA1Digest()
    {
        reset();
    }

    public String getAlgorithmName()
    {
        return "SHA-1";
    }

    public int getDigestSize()
    {
        return DIGEST_LENGTH;
    }

    public void update(byte in)
    {
        block[blockOff++] = in;
        byteCount++;
        if (blockOff == block.length)
        {
            processBlock();
        }
    }

    public void update(byte[] in, int inOff, int len)
    {
        for (int i = 0; i < len; i++)
        {
            update(in[inOff + i]);
        }
    }

    /**
     * Writes the 20-byte hash at out[outOff] and resets the digest.
     */
    public int doFinal(byte[] out, int outOff)
    {
        // Taken before padding, because the padding updates below also increment byteCount. For
        // example, a 3-byte message gives 24.
        long bitLength = byteCount << 3;

        // padding: a single 1 bit, zeros up to 56 mod 64, then the message length in bits
        update((byte) 0x80);
        // If 0x80 lands past offset 56, the zeros wrap through processBlock into a second block
        // before reaching 56.
        while (blockOff != 56)
        {
            update((byte) 0);
        }
        for (int i = 7; i >= 0; i--)
        {
            // The eighth length byte fills offset 63, so this last update triggers processBlock
            // before the state words are read.
            update((byte) (bitLength >>> (i * 8)));
        }

        intToBigEndian(H1, out, outOff);
        intToBigEndian(H2, out, outOff + 4);
        intToBigEndian(H3, out, outOff + 8);
        intToBigEndian(H4, out, outOff + 12);
        intToBigEndian(H5, out, outOff + 16);

        reset();

        return DIGEST_LENGTH;
    }

    public void reset()
    {
        H1 = 0x67452301;
        H2 = 0xefcdab89;
        H3 = 0x98badcfe;
        H4 = 0x10325476;
        H5 = 0xc3d2e1f0;

        blockOff = 0;
        byteCount = 0;
    }

    private void processBlock()
    {
        for (int t = 0; t < 16; t++)
        {
            W[t] = ((block[t * 4] & 0xff) << 24) | ((block[t * 4 + 1] & 0xff) << 16)
                    | ((block[t * 4 + 2] & 0xff) << 8) | (block[t * 4 + 3] & 0xff);
        }
        // Each later word of the message schedule is the XOR of four earlier words, rotated left
        // by one.
        for (int t = 16; t < 80; t++)
        {
            W[t] = Integer.rotateLeft(W[t - 3] ^ W[t - 8] ^ W[t - 14] ^ W[t - 16], 1);
        }

        int a = H1, b = H2, c = H3, d = H4, e = H5;

        for (int t = 0; t < 80; t++)
        {
            int f, k;
            if (t < 20)
            {
                f = (b & c) | (~b & d);
                k = 0x5a827999;
            }
            else if (t < 40)
            {
                f = b ^ c ^ d;
                k = 0x6ed9eba1;
            }
            else if (t < 60)
            {
                f = (b & c) | (b & d) | (c & d);
                k = 0x8f1bbcdc;
            }
            else
            {
                f = b ^ c ^ d;
                k = 0xca62c1d6;
            }

            // The additions wrap mod 2^32 through Java int overflow, as SHA-1 requires.
            int temp = Integer.rotateLeft(a, 5) + f + e + k + W[t];
            e = d;
            d = c;
            c = Integer.rotateLeft(b, 30);
            b = a;
            a = temp;
        }

        H1 += a;
        H2 += b;
        H3 += c;
        H4 += d;
        H5 += e;

        blockOff = 0;
    }

    private static void intToBigEndian(int n, byte[] out, int off)
    {
        out[off] = (byte) (n >>> 24);
        out[off + 1] = (byte) (n >>> 16);
        out[off + 2] = (byte) (n >>> 8);
        out[off + 3] = (byte) n;
    }
}
