/*
 * Computes an HMAC with SM3 over a 64-byte block. The zero-padded key XOR 0x36 is put before the
 * data and hashed; then the padded key XOR 0x5c is put before that inner digest and hashed again.
 */
package kl.crypto.utils;

import java.util.Arrays;

import kl.crypto.gb.sm3.Sm3DigestHS;

public class HMacWithSM3 {
	
	Sm3DigestHS sm3 = new Sm3DigestHS();
	
	int blockLength = 64;
	
	public byte[] hmac(byte[] key, byte[] data){
		// 0. 密钥扩展
		byte[] keyExtend = new byte[blockLength];
		Arrays.fill(keyExtend, (byte)0x00);
		// Keys up to 64 bytes are zero-padded; a longer key is hashed first.
		if(key.length > blockLength){
			// One digest field serves the long-key hash and both HMAC passes, so init resets it
			// before each use.
			sm3.init();
			sm3.update(key);
			key = sm3.dofinal();
		}
		System.arraycopy(key, 0, keyExtend, 0, key.length);
		
		// 1. ipad
		byte[] ipad = new byte[blockLength];
		Arrays.fill(ipad, (byte)0x36);
		
		// 2. opad
		byte[] opad = new byte[blockLength];
		Arrays.fill(opad, (byte)0x5c);

		// 3. 第一次散列
		byte[] dataForFirstHash = new byte[blockLength + data.length];
		
		for(int i=0; i<blockLength; i++){
			dataForFirstHash[i] = (byte)(keyExtend[i]^ipad[i]);
		}
		
		System.arraycopy(data, 0, dataForFirstHash, blockLength, data.length);
		
		sm3.init();
		sm3.update(dataForFirstHash);
		byte[] firstHash=sm3.dofinal();
		
		// 4. 第二次散列
		byte[] dataForSecondHash = new byte[blockLength + firstHash.length];
		
		for(int i=0; i<blockLength; i++){
			dataForSecondHash[i] = (byte)(keyExtend[i]^opad[i]);
		}
		
		System.arraycopy(firstHash, 0, dataForSecondHash, blockLength, firstHash.length);
		
		sm3.init();
		sm3.update(dataForSecondHash);
		return sm3.dofinal();
	}
}
