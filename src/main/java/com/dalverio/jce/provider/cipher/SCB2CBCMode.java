/*
 * Fills BlockCipher's coreInit and coreCrypt hooks for a 16-byte block cipher in CBC mode only.
 * coreInit stores the encoded key, the direction and the IV, which coreCrypt reads. coreCrypt
 * passes whole blocks to CipherService in 1504-byte chunks and carries the CBC chain across
 * chunks. A null result from the service returns silently when decrypting and throws when
 * encrypting.
 */
package com.dalverio.jce.provider.cipher;

import com.dalverio.jce.provider.hsmcsp.CipherService;

import java.security.InvalidKeyException;
import java.security.Key;

public class SCB2CBCMode extends BlockCipher 
{
	private static final int BLOCK_SIZE = 16;
	
    private String algorithm = "SCB2";
    
    private byte[] SCB2Key;
    
	boolean scb2decrypt;
	
	private byte[] SCB2IV;

	private static final int STATE_UNINITIALIZED = 0;

    private static final int STATE_DECRYPT = 2;

    private static final int STATE_ENCRYPT = 1;

	public SCB2CBCMode() 
	{
		// Registers a 16-byte block size with BlockCipher.
		super("SCB2CBCMode", 16);
	}
	
	protected void coreInit(Key key, boolean decrypt, byte[] iv) 
	{		
		this.SCB2Key = key.getEncoded();

		this.scb2decrypt = decrypt;
		
		this.SCB2IV = iv;
	}
	
	protected void coreInit(Key key, boolean decrypt) 
	{		
		this.SCB2Key = key.getEncoded();

		this.scb2decrypt = decrypt;
	}
	
	protected void coreCrypt(byte[] input, int inputOffset, byte[] output, int outputOffset) 
	{
        // The length comes from input.length; a length that is not a multiple of 16 makes the call
        // write nothing.
        int inputLen = input.length;
		if(inputLen%BLOCK_SIZE != 0)
		{
			return;
		}
                
		int totallen = 0;
		// A local copy, so chaining moves only this variable and this.SCB2IV stays the init IV.
		byte[] SCB2IV = this.SCB2IV;
                
		// the data is sent to the crypto service in chunks of 1504 bytes
		int loop = 0;
		// Chunks are split off only above 1504 bytes (94 blocks): 4000 bytes give 2 chunks (3008
		// bytes) and a 992-byte remainder, while 1504 bytes go as one remainder call.
		if (inputLen > 1504) {
			loop = inputLen / 1504;
		}
                
		for (int i = 0; i < loop; i++) {
			byte[] indata = new byte[1504];
			System.arraycopy(input, inputOffset + i * 1504, indata, 0, 1504);

			byte[] outdata = new byte[1508];
			try {
				if (scb2decrypt) 
				{
					outdata = CipherService.SCB2CBCDec(SCB2Key, indata, 0, SCB2IV.length, SCB2IV);
					if(outdata == null)
					{		
						return;
					}
				} 
				else {
					outdata = CipherService.SCB2CBCEnc(SCB2Key, indata, 0, SCB2IV.length, SCB2IV);
					if(outdata == null)
					{
						// This exception is caught just below and rewrapped with the same message.
						throw new RuntimeException("Encrypt Error!");
					}
				}
			} 
			catch (Exception e) 
			{
				throw new RuntimeException(e.getMessage());
			}
		
			int outdatalen = outdata.length;
			
			System.arraycopy(outdata, 0, output, outputOffset + i * 1504,
					outdatalen);
			totallen += outdatalen;
			// the next chunk continues the chain from the last cipher block
			SCB2IV = new byte[BLOCK_SIZE];
			// The last ciphertext block, at offset 1488, becomes the next chunk's IV; it is the
			// input when decrypting and the output when encrypting.
			System.arraycopy(scb2decrypt ? indata : outdata, indata.length - BLOCK_SIZE, SCB2IV, 0, BLOCK_SIZE);
		}

		// process the remaining bytes after the full chunks
		if (inputLen - loop * 1504 ==0) 
		{
			return;
		}
		// The remainder is whole blocks, because input.length and 1504 are multiples of 16.
		byte[] indata = new byte[inputLen - loop * 1504];
		System.arraycopy(input, inputOffset + loop * 1504, indata, 0,
				inputLen - loop * 1504);

		byte[] outdata = new byte[inputLen - loop * 1504 + 4];
		
		try {
			if (scb2decrypt) 
			{
				outdata = CipherService.SCB2CBCDec(SCB2Key, indata, 0, SCB2IV.length, SCB2IV);
				if(outdata == null)
				{		
					return;
				}
			} 
			else {
				outdata = CipherService.SCB2CBCEnc(SCB2Key, indata, 0, SCB2IV.length, SCB2IV);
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
		
		System.arraycopy(outdata, 0, output, outputOffset + loop * 1504,
				outdatalen);
		totallen += outdatalen;

		return;
	}

	/**
	 * Reports 128 for any key.
	 */
	protected int engineGetKeySize(Key key) throws InvalidKeyException {
		return 128;
	}

}
