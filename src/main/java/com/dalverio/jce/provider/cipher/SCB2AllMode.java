/*
 * Fills BlockCipher's coreInit and coreCrypt hooks for a 16-byte block cipher whose mode and
 * padding names are given to the constructor. coreInit stores the encoded key, the direction and
 * the IV, and it must run before coreCrypt, which reads them. coreCrypt sends the data to
 * CipherService in 1392-byte chunks, choosing the ECB or CBC calls from the Mode string.
 */
package com.dalverio.jce.provider.cipher;

import com.dalverio.jce.provider.hsmcsp.CipherService;

import java.security.InvalidKeyException;
import java.security.Key;

public final class SCB2AllMode extends BlockCipher 
{
	private static final int BLOCK_SIZE = 16;
	
    private String algorithm = "SCB2";
    
    private byte[] SCB2Key;
    
	boolean scb2decrypt;
	
	/**
	 * Mode is compared case-sensitively with "ECB" and "CBC" in coreCrypt.
	 */
	String Mode,Padding;
	
	private byte[] SCB2IV;

	private static final int STATE_UNINITIALIZED = 0;

    private static final int STATE_DECRYPT = 2;

    private static final int STATE_ENCRYPT = 1;

    
	public SCB2AllMode(String Mode, String Padding) 
	{
		super("SCB2AllMode", BLOCK_SIZE, Mode, Padding);
		this.Mode = Mode;
		this.Padding = Padding;
	}
	
	/**
	 * Delegates key and direction to the two-argument form, then records the IV (null for ECB).
	 */
	protected void coreInit(Key key, boolean decrypt, byte[] iv) 
	{		
		coreInit(key, decrypt);
		
		this.SCB2IV = iv;
	}
	
	protected void coreInit(Key key, boolean decrypt) 
	{		
		this.SCB2Key = key.getEncoded();

		this.scb2decrypt = decrypt;
	}
	
	/**
	 * The length comes from input.length, so the whole input array is processed; a length that is
	 * not a whole number of blocks writes nothing. A null result from CipherService returns
	 * silently in both directions, and other exceptions are rewrapped with only their message.
	 */
	protected void coreCrypt(byte[] input, int inputOffset, byte[] output, int outputOffset) 
	{
        int inputLen = input.length;
		if(inputLen%BLOCK_SIZE != 0)
		{
			return;
		}
                
		int totallen = 0;
		
		// the IV given at init (none in ECB), which BlockCipher makes random for an encryption without one
		byte[] IV = this.SCB2IV;
                
		// the data is sent to the crypto service in chunks of 1392 bytes
		int loop = 0;
		// Example: 3000 bytes give 2 full chunks (2784 bytes) and a 216-byte remainder; exactly
		// 1392 bytes go as a single remainder call.
		if (inputLen > 1392) {
			loop = inputLen / 1392;
		}
                
		for (int i = 0; i < loop; i++) {
			byte[] indata = new byte[1392];
			System.arraycopy(input, inputOffset + i * 1392, indata, 0, 1392);

			byte[] outdata = new byte[1396];
			try {
				if (scb2decrypt) 
				{
					if("ECB".equals(Mode))
					{
						outdata = CipherService.SCB2ECBDec(SCB2Key, indata, 0);
					}
					else if("CBC".equals(Mode))
					{
						outdata = CipherService.SCB2CBCDec(SCB2Key, indata, 0, IV.length, IV);
					}
					if(outdata == null)
					{		
						return;
					}
				} 
				else {
					if("ECB".equals(Mode))
					{
						outdata = CipherService.SCB2ECBEnc(SCB2Key, indata, 0);
					}
					else if("CBC".equals(Mode))
					{
						outdata = CipherService.SCB2CBCEnc(SCB2Key, indata, 0, IV.length, IV);
					}
					if(outdata == null)
					{
						return;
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
		}

		// process the remaining bytes after the full chunks
		if (inputLen - loop * 1392 ==0) 
		{
			return;
		}
		// The remainder is whole blocks, because input.length and 1392 are multiples of 16.
		byte[] indata = new byte[inputLen - loop * 1392];
		System.arraycopy(input, inputOffset + loop * 1392, indata, 0,
				inputLen - loop * 1392);

		byte[] outdata = new byte[inputLen - loop * 1392 + 4];
		
		try {
			
			if (scb2decrypt) 
			{
				if("ECB".equals(Mode))
				{
					outdata = CipherService.SCB2ECBDec(SCB2Key, indata, 0);
				}
				else if("CBC".equals(Mode))
				{
					outdata = CipherService.SCB2CBCDec(SCB2Key, indata, 0, IV.length, IV);
				}
				if(outdata == null)
				{		
					return;
				}
			} 
			else {
				if("ECB".equals(Mode))
				{
					outdata = CipherService.SCB2ECBEnc(SCB2Key, indata, 0);
				}
				else if("CBC".equals(Mode))
				{
					outdata = CipherService.SCB2CBCEnc(SCB2Key, indata, 0, IV.length, IV);
				}
				if(outdata == null)
				{
					return;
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

		return;
	}

	/**
	 * Reports 128 for any key.
	 */
	protected int engineGetKeySize(Key key) throws InvalidKeyException {
		return 128;
	}

}
