package kl.crypto.ec.Digest;

/**
 * Byte-oriented hash contract: feed input with either update overload, then collect the hash with
 * doFinal.
 */
public interface Digest
{
    public String getAlgorithmName();

    public int getDigestSize();

    public void update(byte in);

    public void update(byte[] in, int inOff, int len);

    public int doFinal(byte[] out, int outOff);

    /**
     * Reset the digest back to it's initial state.
     */
    public void reset();
}
