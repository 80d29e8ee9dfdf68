/*
 * Implements a JCE CipherSpi for a 16-byte block cipher in ECB or CBC mode with PKCS5-style
 * padding, passing the block work to CipherService. engineSetMode picks the mode and must run
 * before init, because initWithIv reads SCB2Mode. engineInit records the opmode, the raw key bytes
 * and the IV, generating a random IV for CBC encryption when none is given. The update and doFinal
 * methods all go through internalUpdate, which sends whole blocks to CipherService in 1392-byte
 * chunks. doFinal adds padding before encrypting and checks and strips it after decrypting, using
 * checkPadding.
 */
package com.dalverio.jce.provider.cipher;

import com.dalverio.jce.provider.hsmcsp.CipherService;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;

/**
 * Holds per-init state (opmode, key bytes, IV, mode) in plain fields, and refuses cloning, so each
 * Cipher needs its own instance.
 */
public final class SCB2 extends CipherSpi 
{
	private static final int BLOCK_SIZE = 16;
	
    private Key key;
    
    /**
     * Encoded key bytes, set by initWithIv and passed to CipherService on every chunk.
     */
    private byte[] SCB2Key;
    
	private Padding padding;
	
	private Mode mode;
	
	public int SCB2_ECB = 0x1001;
	public int SCB2_CBC = 0x1002;
	
	/**
	 * Starts as ECB, so a transformation that names no mode runs in ECB.
	 */
	private int SCB2Mode = SCB2_ECB;

	/**
	 * These values match Cipher.ENCRYPT_MODE (1) and DECRYPT_MODE (2), so the opmode handed to
	 * engineInit is stored unchanged; doFinal treats any value other than 2 as encryption.
	 */
	private static final int STATE_UNINITIALIZED = 0;

    private static final int STATE_DECRYPT = 2;

    private static final int STATE_ENCRYPT = 1;

    private int opmode = STATE_UNINITIALIZED;
    
    /**
     * CBC IV; it is filled from an IvParameterSpec or generated for encryption, and stays null for
     * ECB encryption.
     */
    private byte[] iv = null;

	public SCB2() 
	{
		super();
	}

	public final Object clone() throws CloneNotSupportedException 
	{
		throw new CloneNotSupportedException();
	}

	protected final void engineSetMode(String mode)
			throws NoSuchAlgorithmException 
	{
		if (mode.equalsIgnoreCase("ECB")) {
			SCB2Mode = SCB2_ECB;
		} else if (mode.equalsIgnoreCase("CBC")) {
			SCB2Mode = SCB2_CBC;
		} else 
		{
			throw new NoSuchAlgorithmException();
		}
	}

	/**
	 * Only "PKCS5Padding" (in any case) is accepted; accepting it changes nothing, because doFinal
	 * always pads.
	 */
	protected final void engineSetPadding(String padding)
			throws NoSuchPaddingException {
		if (padding.equalsIgnoreCase("PKCS5padding")) {
			// only PKCS5 padding is supported
		} else {
			throw new NoSuchPaddingException();
		}
	}

	public int engineGetBlockSize() {
		return BLOCK_SIZE;
	}

	/**
	 * When encrypting, the size rounds up to the next multiple of 16 and always adds at least one
	 * byte, e.g. 20 gives (36/16)*16=32 and 32 gives 48. When decrypting, padding only removes
	 * bytes, so the input length is an upper bound.
	 */
	protected final int engineGetOutputSize(int inputLen) {
		int blocksize = BLOCK_SIZE;

        if (opmode == STATE_DECRYPT)
        {
        	return inputLen;
        }
        return ((inputLen + blocksize) / blocksize) * blocksize;
	}

	/**
	 * Returns the stored array itself, which is null until an IV is set or generated.
	 */
	protected final byte[] engineGetIV() {
		return iv;
	}

	protected final AlgorithmParameters engineGetParameters() {
		return null;
	}

	/**
	 * Clearing iv before encryption makes CBC generate a fresh IV. When decrypting, an IV left by
	 * an earlier init is kept. The random argument is not used for the IV.
	 */
	protected final void engineInit(int opmode, Key key, SecureRandom random)
			throws InvalidKeyException 
	{
		if(opmode == STATE_ENCRYPT)
		{
			this.iv = null;
		}
		initWithIv(opmode, key, random);
	}

	private void initWithIv(int opmode, Key key, SecureRandom random)
			throws InvalidKeyException 
	{
		// CBC decryption cannot start without the IV used for encryption.
		if(opmode == STATE_DECRYPT && SCB2Mode != SCB2_ECB && iv == null)
		{
			throw new InvalidKeyException("Parameters missing!");
		}
		
		if(opmode == STATE_ENCRYPT && SCB2Mode == SCB2_CBC && iv == null)
		{
			// A new SecureRandom fills the 16 IV bytes; the caller must read them through getIV to
			// decrypt later.
			iv = new byte[BLOCK_SIZE];
			SecureRandom sr;
			try {
				sr = new SecureRandom();
				sr.nextBytes(iv);
			} catch (Exception e) {
				e.printStackTrace();
				throw new RuntimeException("Create IV Error!");
			}
		}
		
		this.opmode = opmode;
		
		this.SCB2Key = key.getEncoded();
	}

	protected final void engineInit(int opmode, Key key,
			AlgorithmParameterSpec params, SecureRandom random)
			throws InvalidKeyException, InvalidAlgorithmParameterException 
	{
		if(params !=null)
		{
			// Any spec that is not an IvParameterSpec fails the cast. Setting iv before initWithIv
			// makes encryption use the supplied IV instead of generating one.
			this.iv = ((IvParameterSpec)params).getIV();
			initWithIv(opmode, key, random);
		}
		else
		{
			engineInit(opmode, key, random);
		}
	}

	protected final void engineInit(int opmode, Key key,
			AlgorithmParameters params, SecureRandom random)
			throws InvalidKeyException, InvalidAlgorithmParameterException {
		// The AlgorithmParameters form is always rejected.
		throw new InvalidKeyException("Parameters missing!");
	}

	protected final int engineUpdate(byte[] input, int inputOffset,
			int inputLen, byte[] output, int outputOffset)
			throws ShortBufferException 
	{
        // Only room for inputLen bytes is checked. internalUpdate writes nothing and returns 0
        // when inputLen is not a multiple of 16, and nothing is buffered across calls.
        if (output.length - outputOffset < inputLen) 
        {
            throw new ShortBufferException();
        }
            
        return internalUpdate(input, inputOffset, inputLen, output, outputOffset);
	}

	protected final byte[] engineUpdate(byte[] input, int inputOffset,
			int inputLen)
	{
        // The array is always inputLen long; it stays all zero if internalUpdate skips input that
        // is not a whole number of blocks.
        byte[] tmp = new byte[inputLen];
        internalUpdate(input, inputOffset, inputLen, tmp, 0);
        return tmp;
	}

	protected final int engineDoFinal(byte[] input, int inputOffset,
			int inputLen, byte[] output, int outputOffset)
			throws ShortBufferException, IllegalBlockSizeException,
			BadPaddingException {

        int outputLen = 0;

        if (opmode != STATE_DECRYPT) 
        {
        	// Example: 20 input bytes become 32, padlen is 12, and bytes 20..31 are set to 0x0C.
        	// Empty input encrypts to one block of 0x10 bytes.
        	byte[] indata = new byte[engineGetOutputSize(inputLen)];
        	if (inputLen > 0)
        	{
        		System.arraycopy(input, inputOffset, indata, 0, inputLen);
        	}
        	int padlen = engineGetOutputSize(inputLen) - inputLen;
        	
        	for(int i=0;i<padlen;i++)
        	{
        		indata[inputLen+i] = (byte)padlen;
        	}
        	
        	internalUpdate(indata, 0, indata.length, output, outputOffset);

            outputLen = indata.length;
        }
        else
        {
        	// Ciphertext must be one or more whole blocks. It is decrypted straight into output,
        	// and the pad length read from its end is subtracted from the returned count.
        	if (inputLen <= 0 || inputLen % BLOCK_SIZE != 0)
        	{
        		throw new IllegalBlockSizeException();
        	}
        	internalUpdate(input, inputOffset, inputLen, output, outputOffset);
        
        	int padlen = checkPadding(output, outputOffset, inputLen);
        	
        	outputLen = inputLen - padlen;
        }

        return outputLen;
	}

	/**
	 * Same padding rules as the buffer form, but allocates the result; decryption goes through a
	 * temporary array so the returned copy excludes the pad bytes.
	 */
	protected final byte[] engineDoFinal(byte[] input, int inputOffset,
			int inputLen) throws IllegalBlockSizeException,
			BadPaddingException {
        
        int outputLen = 0;

        if (opmode == STATE_DECRYPT) 
        {
        	if (inputLen <= 0 || inputLen % BLOCK_SIZE != 0)
        	{
        		throw new IllegalBlockSizeException();
        	}
        	byte[] outdata = new byte[inputLen];
        	internalUpdate(input, inputOffset, inputLen, outdata, 0);
        	int padlen = checkPadding(outdata, 0, inputLen);
        	
        	byte[] output = new byte[inputLen-padlen];
        	System.arraycopy(outdata, 0, output, 0, output.length);

        	return output;
        }
        else
        {
        	byte[] indata = new byte[engineGetOutputSize(inputLen)];
        	if (inputLen > 0)
        	{
        		System.arraycopy(input, inputOffset, indata, 0, inputLen);
        	}
        	int padlen = engineGetOutputSize(inputLen) - inputLen;
        	
        	for(int i=0;i<padlen;i++)
        	{
        		indata[inputLen+i] = (byte)padlen;
        	}
        	
        	byte[] output = new byte[engineGetOutputSize(inputLen)];
        	
        	internalUpdate(indata, 0, indata.length, output, 0);

            return output;
        }
	}
	
    /**
     * Takes the last byte as the pad length and rejects 0, more than 16, or more than len. It then
     * requires each of the last padlen bytes to equal padlen, e.g. ...03 03 03 gives 3. The loop
     * always runs min(16, len) times, whatever padlen is.
     */
    private static int checkPadding(byte[] data, int offset, int len)
			throws BadPaddingException {
		int padlen = data[offset + len - 1] & 0xff;
		int bad = (padlen < 1 || padlen > BLOCK_SIZE || padlen > len) ? 1 : 0;
		int count = Math.min(BLOCK_SIZE, len);
		for (int i = 0; i < count; i++) {
			if (i < padlen && (data[offset + len - 1 - i] & 0xff) != padlen) {
				bad = 1;
			}
		}
		if (bad != 0) {
			throw new BadPaddingException();
		}
		return padlen;
	}

    /**
     * Works only on whole blocks and returns 0 without writing otherwise. Returns the sum of the
     * lengths CipherService returns. A null result ends decryption with 0, while a null result in
     * encryption throws. The catch rewraps every exception, including that one, in a
     * RuntimeException that keeps only the message.
     */
    private final int internalUpdate(byte[] input, int inputOffset,
			int inputLen, byte[] output, int outputOffset) {
		
		if(inputLen%BLOCK_SIZE != 0)
		{
			return 0;
		}
                
		int totallen = 0;
		// A local copy, so chaining between chunks leaves this.iv as the init IV for the next
		// call.
		byte[] iv = this.iv;
		
		// the data is sent to the crypto service in chunks of 1392 bytes
		int loop = 0;
		// Chunks are split off only above 1392 bytes (87 blocks): 1392 bytes go as one remainder
		// call, while 3000 gives 2 chunks (2784 bytes) and a 216-byte remainder.
		if (inputLen > 1392) {
			loop = inputLen / 1392;
		}
                
		for (int i = 0; i < loop; i++) {
			byte[] indata = new byte[1392];
			System.arraycopy(input, inputOffset + i * 1392, indata, 0, 1392);

			byte[] outdata = null;
			try {
				if (opmode == STATE_DECRYPT) 
				{
					if (SCB2Mode == SCB2_ECB) 
					{
						outdata = CipherService.SCB2ECBDec(SCB2Key, indata, 0);
					} 
					else if (SCB2Mode == SCB2_CBC) 
					{
						outdata = CipherService.SCB2CBCDec(SCB2Key, indata, 0,
								iv.length, iv);
					}
					if(outdata == null)
					{		
						return 0;
					}
				} 
				else {
					if (SCB2Mode == SCB2_ECB) 
					{
						outdata = CipherService.SCB2ECBEnc(SCB2Key, indata, 0);
					} 
					else if (SCB2Mode == SCB2_CBC) 
					{
						outdata = CipherService.SCB2CBCEnc(SCB2Key, indata, 0,
								iv.length, iv);
					}
					if(outdata == null)
					{
						throw new RuntimeException("Encrypt Error!");
					}
				}
			} 
			catch (Exception e) 
			{
				throw new RuntimeException(e.getMessage());
			}
		
			int outdatalen = outdata.length;
			
			System.arraycopy(outdata, 0, output, outputOffset + i * 1392,
					outdatalen);
			totallen += outdatalen;
			if (SCB2Mode == SCB2_CBC)
			{
				// the next chunk continues the chain from the last cipher block
				iv = new byte[BLOCK_SIZE];
				// The last ciphertext block, at offset 1376 of the chunk, becomes the next IV; it
				// is the input when decrypting and the output when encrypting.
				System.arraycopy(opmode == STATE_DECRYPT ? indata : outdata, indata.length - BLOCK_SIZE, iv, 0, BLOCK_SIZE);
			}
		}

		// process the remaining bytes after the full chunks
		if (inputLen - loop * 1392 ==0) 
		{
			return totallen;
		}
		// The remainder is whole blocks, because inputLen and 1392 are both multiples of 16.
		byte[] indata = new byte[inputLen - loop * 1392];
		System.arraycopy(input, inputOffset + loop * 1392, indata, 0,
				inputLen - loop * 1392);

		byte[] outdata = null;
		
		try {
			if (opmode == STATE_DECRYPT) 
			{
				if (SCB2Mode == SCB2_ECB) 
				{
					outdata = CipherService.SCB2ECBDec(SCB2Key, indata, 0);
				} 
				else if (SCB2Mode == SCB2_CBC) 
				{
					outdata = CipherService.SCB2CBCDec(SCB2Key, indata, 0,
							iv.length, iv);
				}
				if(outdata == null)
				{		
					return 0;
				}
			} 
			else
			{
				if (SCB2Mode == SCB2_ECB) 
				{
					outdata = CipherService.SCB2ECBEnc(SCB2Key, indata, 0);
				} 
				else if (SCB2Mode == SCB2_CBC) 
				{
					outdata = CipherService.SCB2CBCEnc(SCB2Key, indata, 0,
							iv.length, iv);
				}
				if(outdata == null)
				{
					throw new RuntimeException("Encrypt Error!");
				}
			}
		} 
		catch (Exception e) 
		{
			throw new RuntimeException(e.getMessage());
		}
		
		int outdatalen = outdata.length;
		
		System.arraycopy(outdata, 0, output, outputOffset + loop * 1392,
				outdatalen);
		totallen += outdatalen;

		return totallen;
	}

	/**
	 * Reports 128 for any key, without inspecting it.
	 */
	protected int engineGetKeySize(Key key) throws InvalidKeyException {
		return 128;
	}

}
