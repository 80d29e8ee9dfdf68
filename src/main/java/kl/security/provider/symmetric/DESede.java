package kl.security.provider.symmetric;

import java.security.InvalidKeyException;

import javax.crypto.IllegalBlockSizeException;

/**
 * Triple DES as encrypt-decrypt-encrypt over three DES instances, on 8-byte blocks.
 */
public class DESede implements BlockCipherAlgorithm
{
    /** Constructs an empty DESede */
    public DESede()
    {
    }

    /**
     * Constructs a DESede object and initializes it with the
     * key contained in keyBytes.
     *
     * @param keyBytes The key bytes to initialize the DESede object.
     *
     * @exception InvalidKeyException Thrown if an invalid key for the DESede
     * algorithm is specified.
     */
    public DESede(byte[] keyBytes) throws InvalidKeyException
    {
        setKey(keyBytes);
    }

	public String getAlgorithm()
	{
		return "DESede";
	}

    public void setKey(byte[] keyBytes) throws InvalidKeyException
    {
        // 24 bytes split into three 8-byte DES keys; the 192 bits include 24 parity bits, leaving
        // 168.
        if (keyBytes.length != 24)
            throw new InvalidKeyException ("DESede needs a 192 bit key, which it converts to 168 bits");

				// One buffer is reused for all three subkeys.
				byte[] subkey = new byte[8];

        System.arraycopy(keyBytes,0,subkey,0,subkey.length);
        mDES1.setKey(subkey);

        System.arraycopy(keyBytes,8,subkey,0,subkey.length);
        mDES2.setKey(subkey);

        System.arraycopy(keyBytes,16,subkey,0,subkey.length);
        mDES3.setKey(subkey);
    }


    public byte[] encrypt(byte[] plaintextBytes) throws IllegalBlockSizeException
    {
        if (plaintextBytes.length != BLOCK_SIZE)
            throw new IllegalBlockSizeException("DESede operates on 64 bit blocks");

				// encrypt then decrypt then encrypt
        byte[] working = mDES1.encrypt(plaintextBytes); 
        // With three equal subkeys, the first two steps cancel and the result equals single DES.
        working = mDES2.decrypt(working);
        return mDES3.encrypt(working);
    }

    public byte[] decrypt(byte[] ciphertextBytes) throws IllegalBlockSizeException
    {
        if (ciphertextBytes.length != BLOCK_SIZE)
            throw new IllegalBlockSizeException("DESede operates on 64 bit blocks");

				// decrypt then encrypt then decrypt
        byte[] working = mDES3.decrypt(ciphertextBytes); 
        // The inverse runs the stages in reverse order, with each operation inverted.
        working = mDES2.encrypt(working);
        return mDES1.decrypt(working);
    }

	public int getBlockSize()
	{
		return BLOCK_SIZE;
	}

    private DES mDES1 = new DES();
    private DES mDES2 = new DES();
    private DES mDES3 = new DES();

    private final static int BLOCK_SIZE = 8;
}
