/*
 * Turns the arguments for each device command into a new byte array and returns it. The class has
 * no fields, so no call here depends on an earlier one and no buffer is reused. Nearly every
 * method first works out the body length, allocates header plus body, and then writes fields at a
 * running offset. Ints go through Convert.intToByteArray, or Util.intToByteArray in the three
 * agreement builders at the end, and caller arrays go through System.arraycopy with explicit
 * counts. A null optional key, IV or ID adds a zero length field, eight filler bytes or nothing,
 * depending on the command. Several copy sizes come from GloabObject constants instead of the
 * arrays passed in, and a few builders return null instead of a frame.
 */
package com.brasalor;

/**
 * Builds request frames for the device: a 4-byte command word, a 4-byte length that counts only
 * the body, then the body fields in a fixed order. Buffers are sized as 8 plus that length, and
 * nothing is sent or read here.
 */
public class FMPackage {
	/**
	 * The class holds no state, so one instance can build any number of frames, from any thread,
	 * in any order.
	 */
	public FMPackage() {		
	}
	
	//序:01 00 00 01 长:00 00 00 08 数据:8字节口令
	public byte[] PackageOpenDevice(byte[] pass) {
		byte[] res = new byte[16];
		byte[] tmp = null;
		int order = 0x01000001;
		int totallen = 0;
		int offset = 0;
		
		// Every field copy in this class takes exactly 4 bytes from the converted array. The
		// helper must return at least 4 bytes, and any bytes past the fourth are dropped.
		tmp = Convert.intToByteArray(order);
		offset = 0;
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		totallen = 8;
		tmp = Convert.intToByteArray(totallen);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		System.arraycopy(pass, 0, res, offset, 8);
		
		offset += 8;
		return res;
	}
	
	//序:01 00 00 10 长:00 00 00 0C+len
	//参数:alg keynum len keydata
	public byte[] PackageImportKey(byte[] keydata, int len, int alg, int keynum) {
		byte[] res = null;
		byte[] tmp = null;
		int order = 0x01000010;
		int totallen = 0;
		int offset = 0;
		
		// The 20 is the 8-byte header plus the three 12 bytes of alg, keynum and len. A 16-byte
		// key gives totallen 28 and a 36-byte buffer. A negative len throws
		// NegativeArraySizeException here.
		res = new byte[len + 20];
		tmp = Convert.intToByteArray(order);
		offset = 0;
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		totallen = 12 + len;
		tmp = Convert.intToByteArray(totallen);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		tmp = Convert.intToByteArray(alg);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		tmp = Convert.intToByteArray(keynum);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		tmp = Convert.intToByteArray(len);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		System.arraycopy(keydata, 0, res, offset, len);		
		
		offset += len;
		
		return res;
		
	}

	//序:01 00 00 11 长:00 00 00 0C
	//参数:alg keynum keybits
	public byte[] PackageGenKey(int alg, int len, int keynum) {
		byte[] res = null;
		byte[] tmp = null;
		int order = 0x01000011;
		int totallen = 0;
		int offset = 0;
		
		res = new byte[20];
		tmp = Convert.intToByteArray(order);
		offset = 0;
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		totallen = 12;
		tmp = Convert.intToByteArray(totallen);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		tmp = Convert.intToByteArray(alg);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		tmp = Convert.intToByteArray(keynum);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		tmp = Convert.intToByteArray(len);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		
		return res;
	}
	
	//序:01 00 00 12 长:00 00 00 04 参数:keynum
	public byte[] PackageDelKey(int keynum) {
		byte[] res = null;
		byte[] tmp = null;
		int order = 0x01000012;
		int totallen = 0;
		int offset = 0;
		
		res = new byte[12];
		tmp = Convert.intToByteArray(order);
		offset = 0;
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		totallen = 4;
		tmp = Convert.intToByteArray(totallen);
		System.arraycopy(tmp, 0, res, offset, 4);

		offset += 4;
		tmp = Convert.intToByteArray(keynum);
		System.arraycopy(tmp, 0, res, offset, 4);

		offset += 4;
		
		return res;
		
	}
	
	//序:01 00 00 13 长:00 00 00 08 参数:keynum keylen
	public byte[] PackageExportKey(int keynum) {
		byte[] res = null;
		byte[] tmp = null;
		int order = 0x01000013;
		int totallen = 0;
		int offset = 0;
		// This value is hard-coded, so every export-key frame sends 32 in its second field.
		// Changing it means editing this line, because no argument reaches it.
		int inlen = 32;
		
		res = new byte[16];
		tmp = Convert.intToByteArray(order);
		offset = 0;
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		totallen = 8;
		tmp = Convert.intToByteArray(totallen);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		tmp = Convert.intToByteArray(keynum);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		tmp = Convert.intToByteArray(inlen);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		
		return res;		
	}
	
	//序:01 00 00 14
	//参数:keynum algtype modtype keylen keydata ivlen iv
	//keydata或iv为空时填充8字节"12345678"
	public byte[] PackageEncryptInit(int keynum, int alg, int mod, 
			byte[] keydata, int keylen, byte[] iv, int ivlen) {
		byte[] res = null;
		byte[] tmp = null;
		int order = 0x01000014;
		int totallen = 0;
		int offset = 0;
		int reslen = 0;
		int len = 0;
		// This fixed 8-byte filler stands in for a null keydata or iv. Any change here changes
		// what the device receives in that case.
		byte[] tmpdata = {0x31, 0x32, 0x33, 0x34, 0x35, 0x36, 0x37, 0x38};
		
		
		// The base 20 covers keynum, alg, mod and the two block length fields. With a 16-byte key
		// and no iv: 20 + 16 + 8 = 44, so the buffer is 52.
		totallen += 20;
		if (keydata == null) {
			totallen += 8;
		}
		else {
			// keylen and ivlen must not exceed their arrays, or the copies below throw
			// IndexOutOfBoundsException.
			totallen += keylen;
		}
		// The IV side uses the same rule as the key side: a null iv costs 8 bytes for the filler,
		// otherwise ivlen bytes.
		if (iv == null) {
			totallen += 8;
		}
		else {
			totallen += ivlen;
		}
		
		
		// The length field written below is totallen, which leaves out these 8 header bytes.
		reslen = totallen + 8;
		res = new byte[reslen];
		tmp = Convert.intToByteArray(order);
		offset = 0;
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		tmp = Convert.intToByteArray(totallen);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		tmp = Convert.intToByteArray(keynum);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		tmp = Convert.intToByteArray(alg);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		tmp = Convert.intToByteArray(mod);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		
		// Each key or IV block is a 4-byte length and then its bytes. A null array writes length 8
		// and then tmpdata, so the frame for a null key is the same as for a caller who passes
		// those same 8 bytes with keylen 8.
		if (keydata == null) {
			len = 8;
			tmp = Convert.intToByteArray(len);
			System.arraycopy(tmp, 0, res, offset, 4);
			
			offset += 4;
			System.arraycopy(tmpdata, 0, res, offset, len);
			
			offset += len;		
		}
		else {
			len = keylen;
			tmp = Convert.intToByteArray(len);
			System.arraycopy(tmp, 0, res, offset, 4);
			
			offset += 4;
			System.arraycopy(keydata, 0, res, offset, len);
			
			offset += len;			
		}
		
		// The IV block starts right after the key block, so its position moves with keylen. With a
		// 16-byte key, the IV length field sits at 8 + 12 + 4 + 16 = 40.
		if (iv == null) {
			len = 8;
			tmp = Convert.intToByteArray(len);
			System.arraycopy(tmp, 0, res, offset, 4);
			
			offset += 4;
			System.arraycopy(tmpdata, 0, res, offset, len);
			
			offset += len;			
		}
		else {
			len = ivlen;
			tmp = Convert.intToByteArray(len);
			System.arraycopy(tmp, 0, res, offset, 4);
			
			offset += 4;
			System.arraycopy(iv, 0, res, offset, len);
			
			offset += len;			
		}		
		
		return res;		
	}

	//序:01 00 00 15 长:00 00 00 08+inlen
	//参数:type indatalen indata
	public byte[] PackageEncryptUpdate(int alg, 
			byte[] indata, int inlen) {
		byte[] res = null;
		byte[] tmp = null;
		int order = 0x01000015;
		int totallen = 0;
		int offset = 0;
		
		// 16 is the 8-byte header plus the alg and inlen fields. With inlen 32, totallen is 40 and
		// the buffer is 48.
		res = new byte[16 + inlen];
		tmp = Convert.intToByteArray(order);
		offset = 0;
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		totallen = 8 + inlen;
		tmp = Convert.intToByteArray(totallen);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		tmp = Convert.intToByteArray(alg);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		tmp = Convert.intToByteArray(inlen);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		System.arraycopy(indata, 0, res, offset, inlen);
		
		offset += inlen;
				
		return res;
	}

	//序:01 00 00 16 长:00 00 00 04 
	//参数:type
	public byte[] PackageEncryptFinal(int alg) {
		byte[] res = null;
		byte[] tmp = null;
		int order = 0x01000016;
		int totallen = 0;
		int offset = 0;
		
		res = new byte[12];
		tmp = Convert.intToByteArray(order);
		offset = 0;
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		totallen = 4;
		tmp = Convert.intToByteArray(totallen);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		tmp = Convert.intToByteArray(alg);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		
		return res;
	}

	//序:01 00 00 18
	//参数:keynum algtype modtype keylen keydata ivlen iv
	//keydata或iv为空时填充8字节"12345678"
	public byte[] PackageDecryptInit(int keynum, int alg, int mod, 
			byte[] keydata, int keylen, byte[] iv, int ivlen) {
		byte[] res = null;
		byte[] tmp = null;
		int order = 0x01000018;
		int totallen = 0;
		int offset = 0;
		int reslen = 0;
		int len = 0;
		byte[] tmpdata = {0x31, 0x32, 0x33, 0x34, 0x35, 0x36, 0x37, 0x38};
		
		
		// The sizing matches PackageEncryptInit. With a null key and a 16-byte iv: 20 + 8 + 16 =
		// 44, so the buffer is 52.
		totallen += 20;
		if (keydata == null) {
			totallen += 8;
		}
		else {
			totallen += keylen;
		}
		if (iv == null) {
			totallen += 8;
		}
		else {
			totallen += ivlen;
		}
		
		
		reslen = totallen + 8;
		res = new byte[reslen];
		tmp = Convert.intToByteArray(order);
		offset = 0;
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		tmp = Convert.intToByteArray(totallen);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		tmp = Convert.intToByteArray(keynum);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		tmp = Convert.intToByteArray(alg);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		tmp = Convert.intToByteArray(mod);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		
		// A null key again becomes length 8 plus tmpdata. A non-null key with keylen 0 writes
		// length 0 and no bytes.
		if (keydata == null) {
			len = 8;
			tmp = Convert.intToByteArray(len);
			System.arraycopy(tmp, 0, res, offset, 4);
			
			offset += 4;
			System.arraycopy(tmpdata, 0, res, offset, len);
			
			offset += len;		
		}
		else {
			len = keylen;
			tmp = Convert.intToByteArray(len);
			System.arraycopy(tmp, 0, res, offset, 4);
			
			offset += 4;
			System.arraycopy(keydata, 0, res, offset, len);
			
			offset += len;			
		}
		
		if (iv == null) {
			len = 8;
			tmp = Convert.intToByteArray(len);
			System.arraycopy(tmp, 0, res, offset, 4);
			
			offset += 4;
			System.arraycopy(tmpdata, 0, res, offset, len);
			
			offset += len;			
		}
		else {
			len = ivlen;
			tmp = Convert.intToByteArray(len);
			System.arraycopy(tmp, 0, res, offset, 4);
			
			offset += 4;
			System.arraycopy(iv, 0, res, offset, len);
			
			offset += len;			
		}		
		
		return res;		
	}
	
	//序:01 00 00 19 长:00 00 00 08+inlen
	//参数:type indatalen indata
	public byte[] PackageDecryptUpdate(int alg, 
			byte[] indata, int inlen) {
		byte[] res = null;
		byte[] tmp = null;
		int order = 0x01000019;
		int totallen = 0;
		int offset = 0;
		
		// 16 is the header plus the alg and inlen fields. inlen 0 gives 16 bytes, and inlen 64
		// gives totallen 72 and an 80-byte buffer.
		res = new byte[16 + inlen];
		tmp = Convert.intToByteArray(order);
		offset = 0;
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		totallen = 8 + inlen;
		tmp = Convert.intToByteArray(totallen);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		tmp = Convert.intToByteArray(alg);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		tmp = Convert.intToByteArray(inlen);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		System.arraycopy(indata, 0, res, offset, inlen);
		
		offset += inlen;
				
		return res;
	}
	
	//序:01 00 00 20 长:00 00 00 04
	//参数:type
	public byte[] PackageDecryptFinal(int alg) {
		byte[] res = null;
		byte[] tmp = null;
		int order = 0x01000020;
		int totallen = 0;
		int offset = 0;
		
		res = new byte[12];
		tmp = Convert.intToByteArray(order);
		offset = 0;
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		totallen = 4;
		tmp = Convert.intToByteArray(totallen);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		tmp = Convert.intToByteArray(alg);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		
		return res;	
	}
	
	//命令字:01 00 00 17
	//数据, keynumber:4byte+alg:4byte+mod:4byte+datalength:4byte+data+
	//      keyvaluelen:4byte+data+ivlen:4byte+data
	public byte[] PackageEncrypt(int keynum, int alg, int mod,
			byte[] indata, int inlen, byte[] keydata, int keylen, byte[] iv, int ivlen) {
		byte[] res = null;
		byte[] tmp = null;
		int order = 0x01000017;
		int totallen = 0;
		int offset = 0;
		int len = 0;
		
		// The base 24 covers keynum, alg, mod and the data, key and iv length fields. With 16
		// bytes each of data, key and iv: 24 + 48 = 72, so the buffer is 80.
		totallen = 24 + inlen;
		// These zero additions keep the branch shape of the init builders. A null array adds
		// nothing beyond its length field, which the base 24 already counts.
		if (keydata == null) {
			totallen += 0;
		}
		else {
			totallen += keylen;
		}
		if (iv == null) {
			totallen += 0;
		}
		else {
			totallen += ivlen;
		}
		
		res = new byte[8 + totallen];
		tmp = Convert.intToByteArray(order);
		offset = 0;
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		tmp = Convert.intToByteArray(totallen);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		tmp = Convert.intToByteArray(keynum);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		tmp = Convert.intToByteArray(alg);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		tmp = Convert.intToByteArray(mod);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		tmp = Convert.intToByteArray(inlen);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		// indata must hold at least inlen bytes. A null indata throws NullPointerException even
		// when inlen is 0.
		System.arraycopy(indata, 0, res, offset, inlen);
		
		offset += inlen;
		
		//入参keyvalue
		if (keydata == null) {
			// A null key still takes its 4-byte length field, now 0. That is why the base totallen
			// counts six fields, 24 bytes, and not five.
			len = 0;
			tmp = Convert.intToByteArray(len);
			System.arraycopy(tmp, 0, res, offset, 4);
			
			offset += 4;
		}
		else {
			len = keylen;
			tmp = Convert.intToByteArray(len);
			System.arraycopy(tmp, 0, res, offset, 4);
			
			offset += 4;
			System.arraycopy(keydata, 0, res, offset, keylen);
			
			offset += keylen;
		}

		//入参iv值
		if (iv == null) {
			// A null iv likewise writes only a zero length, so the frame ends right after that
			// field.
			len = 0;
			tmp = Convert.intToByteArray(len);
			System.arraycopy(tmp, 0, res, offset, 4);
			
			offset += 4;
		}
		else {
			len = ivlen;
			tmp = Convert.intToByteArray(len);
			System.arraycopy(tmp, 0, res, offset, 4);
			
			offset += 4;
			System.arraycopy(iv, 0, res, offset, ivlen);
			
			offset += ivlen;			
		}
		
		return res;
	}	
	
	//命令字:01 00 00 21
	//数据, keynumber:4byte+alg:4byte+mod:4byte+datalength:4byte+data+
	//      keyvaluelen:4byte+data+ivlen:4byte+data
	public byte[] PackageDecrypt(int keynum, int alg, int mod,
			byte[] indata, int inlen, byte[] keydata, int keylen, byte[] iv, int ivlen) {
		byte[] res = null;
		byte[] tmp = null;
		int order = 0x01000021;
		int totallen = 0;
		int offset = 0;
		int len = 0;
		
		// With 32 data bytes, a 16-byte key and no iv: 24 + 32 + 16 = 72, so the buffer is 80.
		totallen = 24 + inlen;
		if (keydata == null) {
			totallen += 0;
		}
		else {
			totallen += keylen;
		}
		if (iv == null) {
			totallen += 0;
		}
		else {
			totallen += ivlen;
		}
		
		res = new byte[8 + totallen];
		tmp = Convert.intToByteArray(order);
		offset = 0;
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		tmp = Convert.intToByteArray(totallen);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		tmp = Convert.intToByteArray(keynum);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		tmp = Convert.intToByteArray(alg);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		tmp = Convert.intToByteArray(mod);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		tmp = Convert.intToByteArray(inlen);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		System.arraycopy(indata, 0, res, offset, inlen);
		
		offset += inlen;
		
		//入参keyvalue
		if (keydata == null) {
			len = 0;
			tmp = Convert.intToByteArray(len);
			System.arraycopy(tmp, 0, res, offset, 4);
			
			offset += 4;
		}
		else {
			len = keylen;
			tmp = Convert.intToByteArray(len);
			System.arraycopy(tmp, 0, res, offset, 4);
			
			offset += 4;
			System.arraycopy(keydata, 0, res, offset, keylen);
			
			offset += keylen;
		}

		//入参iv值
		if (iv == null) {
			len = 0;
			tmp = Convert.intToByteArray(len);
			System.arraycopy(tmp, 0, res, offset, 4);
			
			offset += 4;
		}
		else {
			len = ivlen;
			tmp = Convert.intToByteArray(len);
			System.arraycopy(tmp, 0, res, offset, 4);
			
			offset += 4;
			System.arraycopy(iv, 0, res, offset, ivlen);
			
			offset += ivlen;			
		}
		
		return res;
	}	
		
	
	//命令字:01 00 00 04
	//长度: 00 00 00 0c 
	//数据, bits keynum e
	public byte[] PackageGenRSAKeypair(int keynum, int bits, int e) {
		byte[] res = null;
		byte[] tmp = null;
		int order = 0x01000004;
		int totallen = 12;
		int offset = 0;
		
		res = new byte[20];
		tmp = Convert.intToByteArray(order);
		offset = 0;
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		tmp = Convert.intToByteArray(totallen);
		System.arraycopy(tmp, 0, res, offset, 4);		
		
		offset += 4;
		tmp = Convert.intToByteArray(bits);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		tmp = Convert.intToByteArray(keynum);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		tmp = Convert.intToByteArray(e);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		return res;
	}
	
	//命令字:01 00 00 05
	//长度: 00 00 00 04
	//数据, index
	public byte[] PackageDelRSAKeypair(int keynum) {
		byte[] res = null;
		byte[] tmp = null;
		int order = 0x01000005;
		int totallen = 4;
		int offset = 0;
		
		res = new byte[12];
		tmp = Convert.intToByteArray(order);
		offset = 0;
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		tmp = Convert.intToByteArray(totallen);
		System.arraycopy(tmp, 0, res, offset, 4);		
		
		offset += 4;
		tmp = Convert.intToByteArray(keynum);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		return res;				
	}
	
	//命令字:01 00 00 07
	//长度: 00 00 00 08
	//数据, index flag(1:公钥 2:私钥)
	public byte[] PackageExportRSAKeypair(int keynum, byte[] pubkey, byte[] prikey) {
		byte[] res = null;
		int flag = 0;
		int ord = 0x01000007;
		int offset = 0;
		byte[] tmp = null;
		int totallen = 0;
		
		// This range check returns null before allocating anything, so callers must handle a null
		// frame. No other keynum in this class is checked.
		if (keynum < 0 || keynum > 63) {
			return null;
		}
		
		// The two tests add, so passing both keys yields flag 3 rather than either single value.
		if (pubkey != null) flag ++;
		if (prikey != null) flag += 2;
		
		// The size is fixed: header, keynum and flag make 16 bytes.
		res = new byte[16];
		
		totallen = 8;
		
		tmp = Convert.intToByteArray(ord);
		// Offsets advance by tmp.length here, but the buffer is a fixed 16 bytes, so each
		// converted int must be exactly 4 bytes.
		System.arraycopy(tmp, 0, res, offset, tmp.length);
		offset += tmp.length;
		
		tmp = Convert.intToByteArray(totallen);
		System.arraycopy(tmp, 0, res, offset, tmp.length);		
		offset += tmp.length;

		tmp = Convert.intToByteArray(keynum);
		System.arraycopy(tmp, 0, res, offset, tmp.length);		
		offset += tmp.length;
		
		tmp = Convert.intToByteArray(flag);
		System.arraycopy(tmp, 0, res, offset, tmp.length);		
		offset += tmp.length;
		
		return res;
	}
	
	//命令字:01 00 00 06
	//数据, index pubkeyvaluelen pubkeyvalue prikeyvaluelen prikeyvalue
	public byte[] PackageImportRSAKeypair(int keynum, byte[] pubkey, byte[] prikey) {
		byte[] res = null;
		byte[] tmp = null;
		int order = 0x01000006;
		int totallen = 0;
		int offset = 0;
		// The copy sizes come from these constants, not from the arrays. A non-null pubkey or
		// prikey must hold at least that many bytes, and any extra bytes are not sent.
		int pubkeylen = GloabObject.PUBKEYLEN;
		int prikeylen = GloabObject.PRIKEYLEN;
		int len = 0;
		
		// The sizes added below must equal PUBKEYLEN and PRIKEYLEN used for the copies. Otherwise
		// the copies run past the buffer or leave unwritten bytes. The base 12 covers keynum and
		// the two length fields.
		totallen = 12;
		if (pubkey == null) {
			;
		}
		else {
			totallen += 516;
		}
		if (prikey == null) {
			;
		}
		else {
			totallen += 1412;
		}
		
		// With only a public key, totallen is 12 + 516 = 528 and the buffer is 536.
		res = new byte[8 + totallen];
		tmp = Convert.intToByteArray(order);
		offset = 0;
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		tmp = Convert.intToByteArray(totallen);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		tmp = Convert.intToByteArray(keynum);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		// A null pubkey writes length 0 and no bytes, so the private-key block then starts at
		// offset 16.
		if (pubkey == null) {
			len = 0;
			tmp = Convert.intToByteArray(len);
			System.arraycopy(tmp, 0, res, offset, 4);
		
			offset += 4;
		}
		else {
			len = pubkeylen;
			tmp = Convert.intToByteArray(len);
			System.arraycopy(tmp, 0, res, offset, 4);

			offset += 4;
			System.arraycopy(pubkey, 0, res, offset, pubkeylen);
			
			offset += pubkeylen;		
		}		
		
		if (prikey == null) {
			len = 0;
			tmp = Convert.intToByteArray(len);
			System.arraycopy(tmp, 0, res, offset, 4);
		
			offset += 4;
		}
		else {
			len = prikeylen;
			tmp = Convert.intToByteArray(len);
			System.arraycopy(tmp, 0, res, offset, 4);

			offset += 4;
			System.arraycopy(prikey, 0, res, offset, prikeylen);
			
			offset += prikeylen;		
		}		
		
		return res;	
	}
	
	//命令字:01 00 00 07
	//长度: 00 00 00 08
	//数据, index flag(1:公钥)
	public byte[] PackageGetPubkey(int keynum) {
		byte[] res = null;
		byte[] tmp = null;
		int order = 0x01000007;
		int totallen = 8;
		int offset = 0;
		int flag = 0x1;
		
		
		res = new byte[16];
		tmp = Convert.intToByteArray(order);
		offset = 0;
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		tmp = Convert.intToByteArray(totallen);
		System.arraycopy(tmp, 0, res, offset, 4);		
		
		offset += 4;
		tmp = Convert.intToByteArray(keynum);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		tmp = Convert.intToByteArray(flag);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		
		return res;		
	}
	
	//命令字:01 00 00 07
	//长度: 00 00 00 08
	//数据, index flag(2:私钥)
	public byte[] PackageGetPrikey(int keynum) {
		byte[] res = null;
		byte[] tmp = null;
		int order = 0x01000007;
		int totallen = 8;
		int offset = 0;
		int flag = 0x2;
		
		res = new byte[16];
		tmp = Convert.intToByteArray(order);
		offset = 0;
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		tmp = Convert.intToByteArray(totallen);
		System.arraycopy(tmp, 0, res, offset, 4);		
		
		offset += 4;
		tmp = Convert.intToByteArray(keynum);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		tmp = Convert.intToByteArray(flag);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		
		return res;		
	}

	//命令字:01 00 00 61
	//长度: 00 00 00 08
	//数据, index flag(1:公钥)
	public byte[] PackageGetECCPubkey(int keynum) {
		byte[] res = null;
		byte[] tmp = null;
		int order = 0x01000061;
		int totallen = 8;
		int offset = 0;
		int flag = 0x1;
		
		
		res = new byte[16];
		tmp = Convert.intToByteArray(order);
		offset = 0;
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		tmp = Convert.intToByteArray(totallen);
		System.arraycopy(tmp, 0, res, offset, 4);		
		
		offset += 4;
		tmp = Convert.intToByteArray(keynum);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		tmp = Convert.intToByteArray(flag);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		
		return res;		
	}
	
	//命令字:01 00 00 61
	//长度: 00 00 00 08
	//数据, index flag(2:私钥)
	public byte[] PackageGetECCPrikey(int keynum) {
		byte[] res = null;
		byte[] tmp = null;
		int order = 0x01000061;
		int totallen = 8;
		int offset = 0;
		int flag = 0x2;
		
		res = new byte[16];
		tmp = Convert.intToByteArray(order);
		offset = 0;
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		tmp = Convert.intToByteArray(totallen);
		System.arraycopy(tmp, 0, res, offset, 4);		
		
		offset += 4;
		tmp = Convert.intToByteArray(keynum);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		tmp = Convert.intToByteArray(flag);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		
		return res;		
	}

	//命令字:01 00 00 08
	//数据, keynumber:4+inlen:4+indata+pubkeylen:4byte+pubkey
	public byte[] PackageRSAEncrypt(int keynum, byte[] indata, int inlen, byte[] pubkey) {
		byte[] res = null;
		byte[] tmp = null;
		int order = 0x01000008;
		int totallen = 0;
		int offset = 0;
		int len = 0;
		
		// The base 12 covers keynum, inlen and the pubkey length field. With inlen 128 and no key,
		// totallen is 140 and the buffer is 148.
		totallen = 12+inlen;
		// A non-null pubkey must hold at least PUBKEYLEN bytes, or the copy further down throws
		// IndexOutOfBoundsException.
		if (pubkey != null) totallen += GloabObject.PUBKEYLEN;
		
		res = new byte[8+totallen];
		tmp = Convert.intToByteArray(order);
		offset = 0;
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		tmp = Convert.intToByteArray(totallen);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		tmp = Convert.intToByteArray(keynum);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		tmp = Convert.intToByteArray(inlen);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		System.arraycopy(indata, 0, res, offset, inlen);
		
		offset += inlen;
		
		// The key block comes after the data block, so its length field sits at 16 + inlen.
		if (pubkey != null) {
			len = GloabObject.PUBKEYLEN;
			
			tmp = Convert.intToByteArray(len);
			System.arraycopy(tmp, 0, res, offset, 4);
			
			offset += 4;
			System.arraycopy(pubkey, 0, res, offset, len);
			
			offset += len;
		}
		else {
			len = 0;
			tmp = Convert.intToByteArray(len);
			System.arraycopy(tmp, 0, res, offset, 4);
			
			offset += 4;
		}
		
		return res;		
		
	}
	
	//命令字:01 00 00 09
	//数据, keynumber:4byte+datalength:4byte+data+prikeylen:4byte+prikey
	public byte[] PackageRSADecrypt(int keynum, byte[] indata, int inlen, byte[] prikey) {
		byte[] res = null;
		byte[] tmp = null;
		int order = 0x01000009;
		int totallen = 0;
		int offset = 0;
		int len = 0;
		
		// With 128 data bytes and a private key, totallen is 140 + PRIKEYLEN and the buffer is 8
		// more.
		totallen = 12+inlen;
		if (prikey != null) totallen += GloabObject.PRIKEYLEN;
		
		res = new byte[8+totallen];
		tmp = Convert.intToByteArray(order);
		offset = 0;
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		tmp = Convert.intToByteArray(totallen);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		tmp = Convert.intToByteArray(keynum);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		tmp = Convert.intToByteArray(inlen);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		System.arraycopy(indata, 0, res, offset, inlen);
		
		offset += inlen;
		
		if (prikey != null) {
			len = GloabObject.PRIKEYLEN;
			
			tmp = Convert.intToByteArray(len);
			System.arraycopy(tmp, 0, res, offset, 4);
			
			offset += 4;
			System.arraycopy(prikey, 0, res, offset, len);
			
			offset += len;
		}
		else {
			len = 0;
			tmp = Convert.intToByteArray(len);
			System.arraycopy(tmp, 0, res, offset, 4);
			
			offset += 4;
		}
		
		return res;		
	}
	
	//序:01 00 00 22 长:00 00 00 08
	//参数:type len(0)
	public byte[] PackageHashInit(int alg) {
		byte[] res = null;
		byte[] tmp = null;
		int order = 0x01000022;
		int totallen = 8;
		int offset = 0;
		int len = 0;
		
		res = new byte[16];
		tmp = Convert.intToByteArray(order);
		offset = 0;
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		tmp = Convert.intToByteArray(totallen);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		tmp = Convert.intToByteArray(alg);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		tmp = Convert.intToByteArray(len);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		
		return res;	
	}
	
	//序:01 00 00 23 长:00 00 00 08 + data
	//参数:type indatalen indata
	public byte[] PackageHashUpdate(int alg, byte[] indata, int inlen) {
		byte[] res = null;
		byte[] tmp = null;
		int order = 0x01000023;
		// With 20 bytes of data, totallen is 28 and the buffer is 36. indata must hold at least
		// inlen bytes.
		int totallen = (8 + inlen);
		int offset = 0;
		
		res = new byte[8 + totallen];
		tmp = Convert.intToByteArray(order);
		offset = 0;
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		tmp = Convert.intToByteArray(totallen);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		tmp = Convert.intToByteArray(alg);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		tmp = Convert.intToByteArray(inlen);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		System.arraycopy(indata, 0, res, offset, inlen);
		
		offset += inlen;
		
		return res;	
	}
	
	
	//序:01 00 00 24 长:00 00 00 04
	//参数:type
	public byte[] PackageHashFinal(int alg) {
		byte[] res = null;
		byte[] tmp = null;
		int order = 0x01000024;
		int totallen = 4;
		int offset = 0;
		
		res = new byte[12];
		tmp = Convert.intToByteArray(order);
		offset = 0;
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		tmp = Convert.intToByteArray(totallen);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		tmp = Convert.intToByteArray(alg);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		
		return res;	
	}
	
	//序:01 00 00 53 
	//长度:00 00 00 08 + len
	//参数:len ofs data
	public byte[] PackageWriteData(int ofs, byte[] indata, int len) {
		byte[] res = null;
		byte[] tmp = null;
		int order = 0x01000053;
		int totallen = 8 + len;
		int offset = 0;
		
		res = new byte[16+len];
		tmp = Convert.intToByteArray(order);
		offset = 0;
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		tmp = Convert.intToByteArray(totallen);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		tmp = Convert.intToByteArray(len);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		tmp = Convert.intToByteArray(ofs);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		
		System.arraycopy(indata, 0, res, offset, len);
		offset += len;
		
		return res;	
	}
	
	
	//序:01 00 00 52 
	//长度:00 00 00 08
	//参数:len ofs
	public byte[] PackageReadData(int ofs, int len) {
		// As in PackageWriteData, len is written before ofs. The device sees them in that order
		// regardless of the parameter order.
		byte[] res = null;
		byte[] tmp = null;
		int order = 0x01000052;
		int totallen = 8;
		int offset = 0;
		
		// This frame has no data block. len is only a count sent to the device, so the frame stays
		// 16 bytes for any len.
		res = new byte[16];
		tmp = Convert.intToByteArray(order);
		offset = 0;
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		tmp = Convert.intToByteArray(totallen);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		tmp = Convert.intToByteArray(len);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		tmp = Convert.intToByteArray(ofs);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		
		return res;	
	}
	
	//序:01 00 00 51 
	//长度:00 00 00 00
	public byte[] PackageInitData() {
		byte[] res = null;
		byte[] tmp = null;
		int order = 0x01000051;
		int totallen = 0;
		int offset = 0;
		
		res = new byte[8];
		tmp = Convert.intToByteArray(order);
		offset = 0;
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		tmp = Convert.intToByteArray(totallen);
		System.arraycopy(tmp, 0, res, offset, 4);
				
		offset += 4;
		
		return res;	
	}
	
	
	//命令字:01 00 00 03
	//长度: 00 00 00 04
	//数据, len
	public byte[] PackageGenRandom(int len) {
		byte[] res = null;
		byte[] tmp = null;
		int order = 0x01000003;
		int totallen = 4;
		int offset = 0;
		
		res = new byte[12];
		tmp = Convert.intToByteArray(order);
		offset = 0;
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		tmp = Convert.intToByteArray(totallen);
		System.arraycopy(tmp, 0, res, offset, 4);		
		
		offset += 4;
		tmp = Convert.intToByteArray(len);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		return res;				
	}

	//序:01 00 00 31 
	//长度:00 00 00 00
	public byte[] PackageFileInit() {
		byte[] res = null;
		byte[] tmp = null;
		int order = 0x01000031;
		int totallen = 0;
		int offset = 0;
		
		res = new byte[8];
		tmp = Convert.intToByteArray(order);
		offset = 0;
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		tmp = Convert.intToByteArray(totallen);
		System.arraycopy(tmp, 0, res, offset, 4);
				
		offset += 4;
		
		return res;	
	}
	
	//序:01 00 00 32 
	//长度:00 00 00 08+dirlen
	public byte[] PackageCreateDir(byte[] dir, int dirlen, int acccond) {
		byte[] res = null;
		byte[] tmp = null;
		int order = 0x01000032;
		int totallen = 8 + dirlen;
		int offset = 0;
		
		res = new byte[16 + dirlen];
		tmp = Convert.intToByteArray(order);
		offset = 0;
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		tmp = Convert.intToByteArray(totallen);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		tmp = Convert.intToByteArray(dirlen);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		// Only the first dirlen bytes of dir are sent, and dir must be at least that long.
		System.arraycopy(dir, 0, res, offset, dirlen);		
		
		offset += dirlen;
		tmp = Convert.intToByteArray(acccond);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		
		return res;	
	}
	
	//序:01 00 00 33 
	//长度:00 00 00 04+dirlen
	public byte[] PackageDeleteDir(byte[] dir, int dirlen) {
		byte[] res = null;
		byte[] tmp = null;
		int order = 0x01000033;
		int totallen = 4 + dirlen;
		int offset = 0;
		
		res = new byte[12 + dirlen];
		tmp = Convert.intToByteArray(order);
		offset = 0;
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		tmp = Convert.intToByteArray(totallen);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		tmp = Convert.intToByteArray(dirlen);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		System.arraycopy(dir, 0, res, offset, dirlen);		
		
		offset += dirlen;
		return res;			
	}
	
	//序:01 00 00 34 
	//长度:00 00 00 10+dirlen+filelen
	public byte[] PackageCreateFile(byte[] dir, int dirlen, byte[] file, int filelen,
			int size, int acccomd) {
		byte[] res = null;
		byte[] tmp = null;
		int order = 0x01000034;
		int totallen = 16 + dirlen + filelen;
		int offset = 0;
		
		res = new byte[24 + dirlen + filelen];
		tmp = Convert.intToByteArray(order);
		offset = 0;
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		tmp = Convert.intToByteArray(totallen);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		tmp = Convert.intToByteArray(dirlen);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		System.arraycopy(dir, 0, res, offset, dirlen);		
		
		// Every field after dir moves with dirlen, and every field after file moves with filelen.
		// The running offset keeps that right as long as the sizing line above counts the same
		// fields.
		offset += dirlen;
		tmp = Convert.intToByteArray(filelen);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		System.arraycopy(file, 0, res, offset, filelen);		
		
		offset += filelen;
		tmp = Convert.intToByteArray(size);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		tmp = Convert.intToByteArray(acccomd);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;

		
		return res;			
	}
	
	//序:01 00 00 35 
	//长度:00 00 00 10+dirlen+filelen
	public byte[] PackageReadFile(byte[] dir, int dirlen, byte[] file, int filelen,
			int ofs, int size) {
		byte[] res = null;
		byte[] tmp = null;
		int order = 0x01000035;
		int totallen = 16 + dirlen + filelen;
		int offset = 0;
		
		res = new byte[24 + dirlen + filelen];
		tmp = Convert.intToByteArray(order);
		offset = 0;
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		tmp = Convert.intToByteArray(totallen);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		tmp = Convert.intToByteArray(dirlen);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		System.arraycopy(dir, 0, res, offset, dirlen);		
		
		offset += dirlen;
		tmp = Convert.intToByteArray(filelen);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		System.arraycopy(file, 0, res, offset, filelen);		
		
		offset += filelen;
		tmp = Convert.intToByteArray(ofs);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		tmp = Convert.intToByteArray(size);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;

		return res;					
	}
	
	//序:01 00 00 36 
	//长度:00 00 00 10+n
	public byte[] PackageWriteFile(byte[] dir, int dirlen, byte[] file, int filelen,
			int ofs, byte[] indata, int inlen) {
		byte[] res = null;
		byte[] tmp = null;
		int order = 0x01000036;
		int totallen = 16 + dirlen + filelen + inlen;
		int offset = 0;
		
		res = new byte[24 + dirlen + filelen + inlen];
		tmp = Convert.intToByteArray(order);
		offset = 0;
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		tmp = Convert.intToByteArray(totallen);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		tmp = Convert.intToByteArray(dirlen);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		System.arraycopy(dir, 0, res, offset, dirlen);		
		
		offset += dirlen;
		tmp = Convert.intToByteArray(filelen);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		System.arraycopy(file, 0, res, offset, filelen);		
		
		offset += filelen;
		tmp = Convert.intToByteArray(ofs);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		tmp = Convert.intToByteArray(inlen);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		System.arraycopy(indata, 0, res, offset, inlen);		
		
		offset += inlen;
		
		return res;					
	}
	
	//序:01 00 00 37 
	//长度:00 00 00 08+dirlen+filelen
	public byte[] PackageDeleteFile(byte[] dir, int dirlen, byte[] file, int filelen) {
		byte[] res = null;
		byte[] tmp = null;
		int order = 0x01000037;
		int totallen = 8 + dirlen + filelen;
		int offset = 0;
		
		res = new byte[16 + dirlen + filelen];
		tmp = Convert.intToByteArray(order);
		offset = 0;
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		tmp = Convert.intToByteArray(totallen);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		tmp = Convert.intToByteArray(dirlen);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		System.arraycopy(dir, 0, res, offset, dirlen);		
		
		offset += dirlen;
		tmp = Convert.intToByteArray(filelen);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		System.arraycopy(file, 0, res, offset, filelen);		
		
		offset += filelen;

		return res;					
	}
	
	//序:01 00 00 38 
	//长度:00 00 00 08+dirlen
	public byte[] PackageEnmuDir(byte[] dir, int dirlen, int buflen) {
		byte[] res = null;
		byte[] tmp = null;
		int order = 0x01000038;
		int totallen = 8 + dirlen;
		int offset = 0;
		
		res = new byte[16 + dirlen];
		tmp = Convert.intToByteArray(order);
		offset = 0;
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		tmp = Convert.intToByteArray(totallen);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		tmp = Convert.intToByteArray(dirlen);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		System.arraycopy(dir, 0, res, offset, dirlen);		
		
		offset += dirlen;
		tmp = Convert.intToByteArray(buflen);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		return res;						
	}
	
	//序:01 00 00 39 
	//长度:00 00 00 08+dirlen
	public byte[] PackageEnmuFile(byte[] dir, int dirlen, int buflen) {
		byte[] res = null;
		byte[] tmp = null;
		int order = 0x01000039;
		int totallen = 8 + dirlen;
		int offset = 0;
		
		res = new byte[16 + dirlen];
		tmp = Convert.intToByteArray(order);
		offset = 0;
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		tmp = Convert.intToByteArray(totallen);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		tmp = Convert.intToByteArray(dirlen);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		System.arraycopy(dir, 0, res, offset, dirlen);		
		
		offset += dirlen;
		tmp = Convert.intToByteArray(buflen);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		return res;						
	}
		
	//序:01 00 00 58 
	//长度:00 00 00 04
	public byte[] PackageGenECCKeypair(int keynum) {
		byte[] res = null;
		byte[] tmp = null;
		int order = 0x01000058;
		int totallen = 4;
		int offset = 0;
		
		res = new byte[12];
		tmp = Convert.intToByteArray(order);
		offset = 0;
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		tmp = Convert.intToByteArray(totallen);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		tmp = Convert.intToByteArray(keynum);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		
		return res;		
	}

	//序:01 00 00 59 
	//长度:00 00 00 04
	public byte[] PackageDelECCKeypair(int keynum) {
		byte[] res = null;
		byte[] tmp = null;
		int order = 0x01000059;
		int totallen = 4;
		int offset = 0;
		
		res = new byte[12];
		tmp = Convert.intToByteArray(order);
		offset = 0;
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		tmp = Convert.intToByteArray(totallen);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		tmp = Convert.intToByteArray(keynum);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		
		return res;			
	}

	//序:01 00 00 60 
	//参数:keynum pubkeylen pubkey prikeylen prikey
	public byte[] PackageImportECCKeypair(int keynum, byte[] pubkey, byte[] prikey) {
		byte[] res = null;
		byte[] tmp = null;
		int order = 0x01000060;
		int totallen = 0;
		int offset = 0;
		int len = 0;
		
		// The base 12 covers keynum and the two length fields. A missing key still gets its 4-byte
		// length field, written as 0.
		if (pubkey != null && prikey == null) {
			// With only a public key, the buffer is 20 + ECCPUBKEYLEN: header 8, keynum 4, two
			// length fields 8, and the key.
			res = new byte[20+GloabObject.ECCPUBKEYLEN];
			totallen = 12+GloabObject.ECCPUBKEYLEN;
		}
		
		if (pubkey == null && prikey != null) {
			res = new byte[20+GloabObject.ECCPRIKEYLEN];
			totallen = 12+GloabObject.ECCPRIKEYLEN;
		}
		
		// These three tests cover different null patterns, so at most one of them sets res and
		// totallen.
		if (pubkey != null && prikey != null) {
			res = new byte[20+GloabObject.ECCPRIKEYLEN+GloabObject.ECCPUBKEYLEN];
			totallen = 12+GloabObject.ECCPRIKEYLEN+GloabObject.ECCPUBKEYLEN;
		}
		
		tmp = Convert.intToByteArray(order);
		offset = 0;
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		tmp = Convert.intToByteArray(totallen);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		tmp = Convert.intToByteArray(keynum);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		// The public-key block always comes before the private-key block, whichever of them is
		// present.
		if (pubkey != null) {
			len = GloabObject.ECCPUBKEYLEN;
			tmp = Convert.intToByteArray(len);
			System.arraycopy(tmp, 0, res, offset, 4);
			
			offset += 4;
			System.arraycopy(pubkey, 0, res, offset, len);
			
			offset += len;
		}
		else {
			len = 0;
			tmp = Convert.intToByteArray(len);
			System.arraycopy(tmp, 0, res, offset, 4);
			
			offset += 4;
		}
		
		if (prikey != null) {
			len = GloabObject.ECCPRIKEYLEN;
			tmp = Convert.intToByteArray(len);
			System.arraycopy(tmp, 0, res, offset, 4);
			
			offset += 4;
			System.arraycopy(prikey, 0, res, offset, len);
			
			offset += len;
		}
		else {
			len = 0;
			tmp = Convert.intToByteArray(len);
			System.arraycopy(tmp, 0, res, offset, 4);
			
			offset += 4;
		}
		return res;		
	}

	
	//序:01 00 00 61 
	//长度:00 00 00 08
	//参数:keynum flag
	public byte[] PackageExportECCKeypair(int keynum, int flag) {
		byte[] res = null;
		byte[] tmp = null;
		int order = 0x01000061;
		int totallen = 0;
		int offset = 0;
		
		totallen = 8;
		
		res = new byte[totallen+8];
		tmp = Convert.intToByteArray(order);
		offset = 0;
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		tmp = Convert.intToByteArray(totallen);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		tmp = Convert.intToByteArray(keynum);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		tmp = Convert.intToByteArray(flag);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		
		return res;				
	}
	
	//序:01 00 00 62 	
	//参数:keynum algid inlen indata pubkeylen pubkey
	public byte[] PackageECCEncrypt(int algid, int keynum, byte[] inData, int inDataLen,
			byte[] pubkey) {
		byte[] res = null;
		byte[] tmp = null;
		int order = 0x01000062;
		int totallen = 0;
		int offset = 0;
		int len = 0;
		
		if (pubkey != null) {
			// With 32 input bytes and a public key, totallen is 48 + ECCPUBKEYLEN and the buffer
			// is 8 more.
			res = new byte[24+inDataLen+GloabObject.ECCPUBKEYLEN];
			totallen = 16 + inDataLen + GloabObject.ECCPUBKEYLEN;
		}
		else {
			// Without a key, the 16 still counts the key length field, so 32 input bytes give
			// totallen 48 and a 56-byte buffer.
			res = new byte[24+inDataLen];
			totallen = 16 + inDataLen;
		}
		
		tmp = Convert.intToByteArray(order);
		offset = 0;
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		tmp = Convert.intToByteArray(totallen);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		tmp = Convert.intToByteArray(keynum);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		tmp = Convert.intToByteArray(algid);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		tmp = Convert.intToByteArray(inDataLen);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		System.arraycopy(inData, 0, res, offset, inDataLen);
		
		offset += inDataLen;
		
		if (pubkey != null) {
			len = GloabObject.ECCPUBKEYLEN;
			tmp = Convert.intToByteArray(len);
			System.arraycopy(tmp, 0, res, offset, 4);
			
			offset += 4;
			System.arraycopy(pubkey, 0, res, offset, len);
			
			offset += len;
		}
		else {
			len = 0;
			tmp = Convert.intToByteArray(len);
			System.arraycopy(tmp, 0, res, offset, 4);
			
			offset += 4;
		}
		
		return res;						
	}

	//序:01 00 00 63 
	//参数:keynum algid inlen indata prikeylen prikey
	public byte[] PackageECCDecrypt(int algid, int keynum, byte[] inData, byte[] prikey) {
		byte[] res = null;
		byte[] tmp = null;
		int order = 0x01000063;
		int totallen = 0;
		int offset = 0;
		int len = 0;
		// inData must hold at least this many bytes, and only that many are sent whatever its real
		// length.
		int inDataLen = GloabObject.ECCCIPHEREN;
		
		if (prikey != null) {
			res = new byte[24+inDataLen+GloabObject.ECCPRIKEYLEN];
			totallen = 16 + inDataLen + GloabObject.ECCPRIKEYLEN;
		}
		else {
			res = new byte[24+inDataLen];
			totallen = 16 + inDataLen;
		}
		
		tmp = Convert.intToByteArray(order);
		offset = 0;
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		tmp = Convert.intToByteArray(totallen);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		tmp = Convert.intToByteArray(keynum);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		tmp = Convert.intToByteArray(algid);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		tmp = Convert.intToByteArray(inDataLen);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		System.arraycopy(inData, 0, res, offset, inDataLen);
		
		offset += inDataLen;
		
		if (prikey != null) {
			len = GloabObject.ECCPRIKEYLEN;
			tmp = Convert.intToByteArray(len);
			System.arraycopy(tmp, 0, res, offset, 4);
			
			offset += 4;
			System.arraycopy(prikey, 0, res, offset, len);
			
			offset += len;
		}
		else {
			len = 0;
			tmp = Convert.intToByteArray(len);
			System.arraycopy(tmp, 0, res, offset, 4);
			
			offset += 4;
		}
		
		return res;						

	}
	
	//序:01 00 00 64 
	//获取SIGNDATA
	public byte[] PackageECCSign(int keynum, byte[] inData, int inDataLen,
			byte[] prikey) {
		byte[] res = null;
		byte[] tmp = null;
		int order = 0x01000064;
		int totallen = 0;
		int offset = 0;
		int len = 0;
		// The algorithm field is not a parameter here. Every sign frame carries 5 in it, while
		// PackageECCEncrypt takes the value from the caller.
		int algid = 0x5;
		
		if (prikey != null) {
			res = new byte[24+inDataLen+GloabObject.ECCPRIKEYLEN];
			// With 32 input bytes and a private key, totallen is 48 + ECCPRIKEYLEN.
			totallen = 16+inDataLen+GloabObject.ECCPRIKEYLEN;
		}
		else {
			res = new byte[24+inDataLen];
			totallen = 16+inDataLen;
		}
		
		tmp = Convert.intToByteArray(order);
		offset = 0;
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		tmp = Convert.intToByteArray(totallen);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		tmp = Convert.intToByteArray(keynum);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		tmp = Convert.intToByteArray(algid);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		tmp = Convert.intToByteArray(inDataLen);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		System.arraycopy(inData, 0, res, offset, inDataLen);
		
		offset += inDataLen;
		
		if (prikey != null) {
			len = GloabObject.ECCPRIKEYLEN;
			tmp = Convert.intToByteArray(len);
			System.arraycopy(tmp, 0, res, offset, 4);
			
			offset += 4;
			System.arraycopy(prikey, 0, res, offset, len);
			
			offset += len;
		}
		else {
			len = 0;
			tmp = Convert.intToByteArray(len);
			System.arraycopy(tmp, 0, res, offset, 4);
			
			offset += 4;
		}
		
		return res;						
		
	}

	//序:01 00 00 65 
	//参数:keynum algid inlen indata signlen signdata pubkeylen pubkey
	public byte[] PackageECCVerify(int algid, int keynum, byte[] inData, int inDataLen,
			byte[] pubkey, byte[] signData) {
		byte[] res = null;
		byte[] tmp = null;
		int order = 0x01000065;
		int totallen = 0;
		int offset = 0;
		int len = 0;
		
		if (pubkey != null) {
			res = new byte[28+inDataLen+GloabObject.ECCPUBKEYLEN+GloabObject.ECCSIGNLEN];
			totallen = 20+inDataLen+GloabObject.ECCPUBKEYLEN+GloabObject.ECCSIGNLEN;
		}
		else {
			res = new byte[28+inDataLen+GloabObject.ECCSIGNLEN];
			totallen = 20+inDataLen+GloabObject.ECCSIGNLEN;
		}
		
		tmp = Convert.intToByteArray(order);
		offset = 0;
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		tmp = Convert.intToByteArray(totallen);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		tmp = Convert.intToByteArray(keynum);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		tmp = Convert.intToByteArray(algid);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		tmp = Convert.intToByteArray(inDataLen);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		System.arraycopy(inData, 0, res, offset, inDataLen);
		
		offset += inDataLen;
		
		// Unlike the key, the signature block has no null branch. signData must be non-null and
		// hold at least ECCSIGNLEN bytes.
		len = GloabObject.ECCSIGNLEN;
		tmp = Convert.intToByteArray(len);
		System.arraycopy(tmp, 0, res, offset, 4);
			
		offset += 4;
		System.arraycopy(signData, 0, res, offset, len);
			
		offset += len;
		
		// The public-key block comes after the signature, so its length field sits at 24 +
		// inDataLen + ECCSIGNLEN.
		if (pubkey != null) {
			len = GloabObject.ECCPUBKEYLEN;
			tmp = Convert.intToByteArray(len);
			System.arraycopy(tmp, 0, res, offset, 4);
			
			offset += 4;
			System.arraycopy(pubkey, 0, res, offset, len);
			
			offset += len;
		}
		else {
			len = 0;
			tmp = Convert.intToByteArray(len);
			System.arraycopy(tmp, 0, res, offset, 4);
			
			offset += 4;
		}
		
		return res;						
		

	}

	//序:01 00 00 66 
	//参数:pubkeylen pubkey idlen id
	public byte[] PackageSM3Init(byte[] id, int idlen, byte[] pubkey) {
		byte[] res = null;
		byte[] tmp = null;
		int order = 0x01000066;
		int totallen = 8;
		int offset = 0;
		int len = 0;
		
		// The base 8 is the two length fields. A 16-byte id with no pubkey gives totallen 24 and a
		// 32-byte buffer.
		if (id != null) totallen += idlen;
		if (pubkey != null) totallen += GloabObject.ECCPUBKEYLEN;
		
		res = new byte[totallen+8];
		tmp = Convert.intToByteArray(order);
		offset = 0;
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		tmp = Convert.intToByteArray(totallen);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		
		if (pubkey != null) {
			len = GloabObject.ECCPUBKEYLEN;
			tmp = Convert.intToByteArray(len);
			System.arraycopy(tmp, 0, res, offset, 4);
			
			offset += 4;
			System.arraycopy(pubkey, 0, res, offset, len);
			
			offset += len;
		}
		else {
			len = 0;
			tmp = Convert.intToByteArray(len);
			System.arraycopy(tmp, 0, res, offset, 4);
			
			offset += 4;
		}
		
		// The ID length comes from idlen, not id.length. A null id writes 0, and the sizing above
		// then added nothing for it.
		if (id != null) {
			tmp = Convert.intToByteArray(idlen);
			System.arraycopy(tmp, 0, res, offset, 4);
			
			offset += 4;
			System.arraycopy(id, 0, res, offset, idlen);
			
			offset += idlen;
		}
		else {
			len = 0;
			tmp = Convert.intToByteArray(len);
			System.arraycopy(tmp, 0, res, offset, 4);
			
			offset += 4;
		}

		return res;
		
	}

	//序:01 00 00 67 
	//参数:inlen indata sm3ctx(512字节)
	public byte[] PackageSM3Update(byte[] inData, int inDataLen, byte[] sm3Ctx) {
		byte[] res = null;
		byte[] tmp = null;
		int order = 0x01000067;
		int totallen = 0;
		int offset = 0;
		
		totallen = 4 + inDataLen + 512;
		
		// 12 is the header plus the inDataLen field. With 64 data bytes, totallen is 580 and the
		// buffer is 588.
		res = new byte[inDataLen+12+512];
		tmp = Convert.intToByteArray(order);
		offset = 0;
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		tmp = Convert.intToByteArray(totallen);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		tmp = Convert.intToByteArray(inDataLen);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		System.arraycopy(inData, 0, res, offset, inDataLen);
			
		offset += inDataLen;
		// sm3Ctx must hold at least 512 bytes, and only the first 512 are sent.
		System.arraycopy(sm3Ctx, 0, res, offset, 512);

		offset += 512;
		
		return res;						
		
	}

	//序:01 00 00 68 
	//长度:00 00 02 00
	//参数:sm3ctx(512字节)
	public byte[] PackageSM3Final(byte [] sm3Ctx) {
		byte[] res = new byte[520];
		byte[] tmp = null;
		int order = 0x01000068;
		int totallen = 512;
		int offset = 0;
				
		tmp = Convert.intToByteArray(order);
		offset = 0;
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		tmp = Convert.intToByteArray(totallen);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		System.arraycopy(sm3Ctx, 0, res, offset, 512);
			
		offset += 4;
		
		return res;						
		

	}
	
	//序:01 00 00 67 
	//参数:inlen indata
	public byte[] PackageSM3Update(byte[] inData, int inDataLen) {
		byte[] res = null;
		byte[] tmp = null;
		int order = 0x01000067;
		int totallen = 0;
		int offset = 0;
		
		// With 64 data bytes, totallen is 68 and the buffer is 76.
		totallen = 4 + inDataLen;
		
		res = new byte[inDataLen+12];
		tmp = Convert.intToByteArray(order);
		offset = 0;
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		tmp = Convert.intToByteArray(totallen);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		tmp = Convert.intToByteArray(inDataLen);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		System.arraycopy(inData, 0, res, offset, inDataLen);
			
		offset += inDataLen;
		
		return res;						
		
	}
	
	//序:01 00 00 68 
	//长度:00 00 00 00
	public byte[] PackageSM3Final() {
		byte[] res = new byte[8];
		byte[] tmp = null;
		int order = 0x01000068;
		int totallen = 0;
		int offset = 0;
				
		tmp = Convert.intToByteArray(order);
		offset = 0;
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		tmp = Convert.intToByteArray(totallen);
		System.arraycopy(tmp, 0, res, offset, 4);
		
		offset += 4;
		
		return res;						
		
	}
	
	
	//序:01 00 00 56 
	//长度:00 00 00 04+inlen
	public byte[] PackageMasterEncrypt(byte[] in, int inlen) {
		byte[] res = null;
		int order = 0x01000056, totallen = 0;
		int offset = 0;
		byte[] tmp = null;
		
		res = new byte[inlen+12];
		
		tmp = Convert.intToByteArray(order);
		System.arraycopy(tmp, 0, res, 0, tmp.length);
		offset = tmp.length;
		
		totallen = 4 + inlen;
		tmp = Convert.intToByteArray(totallen);
		System.arraycopy(tmp, 0, res, offset, tmp.length);
		offset += tmp.length;
		
		tmp = Convert.intToByteArray(inlen);
		System.arraycopy(tmp, 0, res, offset, tmp.length);
		offset += tmp.length;
		
		System.arraycopy(in, 0, res, offset, inlen);
		offset += inlen;
		
		return res;
	}
	
	//序:01 00 00 57 
	//长度:00 00 00 04+inlen
	public byte[] PackageMasterDecrypt(byte[] in, int inlen) {
		byte[] res = null;
		int order = 0x01000057, totallen = 0;
		int offset = 0;
		byte[] tmp = null;
		
		res = new byte[inlen+12];
		
		tmp = Convert.intToByteArray(order);
		System.arraycopy(tmp, 0, res, 0, tmp.length);
		offset = tmp.length;
		
		totallen = 4 + inlen;
		tmp = Convert.intToByteArray(totallen);
		System.arraycopy(tmp, 0, res, offset, tmp.length);
		offset += tmp.length;
		
		tmp = Convert.intToByteArray(inlen);
		System.arraycopy(tmp, 0, res, offset, tmp.length);
		offset += tmp.length;
		
		System.arraycopy(in, 0, res, offset, inlen);
		offset += inlen;
		
		return res;
	}
	
	//序:01 11 11 58
	//只返回命令字本身
	public byte[] PackageMasterGen() {
		byte[] res = new byte[8];
		
		int order = 0x01111158;
				
		for (int i = 0; i < res.length; i++) {
			res[i] = 0;
		}
		
		// The array returned is the one from Convert.intToByteArray, so the frame holds just the
		// command word, with no length field.
		res = Convert.intToByteArray(order);
		return res;
	}	
	
	//序:01 00 00 73 
	//长度:00 00 00 10+idlen
	public byte[] PackageGenerateAgreementDataWithECC(int alg, int hkey, int keybits, byte[] pSponsorID, int uiSponsorIDLen) {
		byte[] res = null;
		int ord = 0x01000073, totallen = 16;
		
		// The length limit is checked even when pSponsorID is null. A longer ID makes the method
		// return null.
		if (uiSponsorIDLen > 64) return null;
		
		// The base 16 covers hkey, alg, keybits and the ID length. A 16-byte ID gives totallen 32
		// and a 40-byte buffer.
		if (pSponsorID != null)
			totallen += uiSponsorIDLen;
		
		res = new byte[totallen+8];
		
		// These builders convert every int up front and copy each to a fixed offset, instead of
		// using a running offset.
		byte[] bord = Util.intToByteArray(ord);
		byte[] blen = Util.intToByteArray(totallen);
		byte[] balg = Util.intToByteArray(alg);
		byte[] bkey = Util.intToByteArray(hkey);
		byte[] bbits = Util.intToByteArray(keybits);
		byte[] vIDlen = Util.intToByteArray(uiSponsorIDLen);
		
		System.arraycopy(bord, 0, res, 0, 4);
		System.arraycopy(blen, 0, res, 4, 4);
		// On the wire hkey comes before alg, the reverse of the parameter order.
		System.arraycopy(bkey, 0, res, 8, 4);
		System.arraycopy(balg, 0, res, 12, 4);
		System.arraycopy(bbits, 0, res, 16, 4);
		System.arraycopy(vIDlen, 0, res, 20, 4);
		
		// The ID is copied from offset 24, right after its length field. With 16 bytes it fills
		// offsets 24 to 39 of the 40-byte buffer.
		if (pSponsorID != null) 
			System.arraycopy(pSponsorID, 0, res, 24, uiSponsorIDLen);
		
		return res;
		
	}
	
	//序:01 00 00 74 
	public byte[] PackageGenerateAgreementDataAndKeyWithECC(int alg, int hkey, int u32keybits, byte[]pu8ResponsorID,
			int ResponsorIDLen, byte[] pu8SponsorID, int SponsorIDLen, byte[]pSponsorPubkey, byte[]pSponsorTmpPubKey) {
		byte[] res = null;
		// The base counts hkey, alg, keybits and the two ID length fields as 20, plus two blocks
		// of 68. With two 16-byte IDs, totallen is 188 and the buffer is 196.
		int totallen = 20 + (64+4) + (64+4), ord = 0x01000074;
		
		// Only ResponsorIDLen is limited here, and SponsorIDLen is not checked.
		if (ResponsorIDLen > 64) return null;
		
		// Both public-key arrays are required, and each must hold at least 68 bytes for the copies
		// below.
		if (pSponsorPubkey == null || pSponsorTmpPubKey == null) return null;
		
		if (pu8SponsorID != null) totallen += SponsorIDLen;
		if (pu8ResponsorID != null) totallen += ResponsorIDLen;
		
		byte[] bord = Util.intToByteArray(ord);
		byte[] btotallen = Util.intToByteArray(totallen);
		byte[] balg = Util.intToByteArray(alg);
		byte[] bhkey = Util.intToByteArray(hkey);
		byte[] bu32keybits = Util.intToByteArray(u32keybits);
		byte[] bResponsorIDLen = Util.intToByteArray(ResponsorIDLen);
		byte[] bSponsorIDLen = Util.intToByteArray(SponsorIDLen);
		
		res = new byte[totallen+8];
		
		System.arraycopy(bord, 0, res, 0, 4);
		System.arraycopy(btotallen, 0, res, 4, 4);
		System.arraycopy(bhkey, 0, res, 8, 4);
		System.arraycopy(balg, 0, res, 12, 4);
		System.arraycopy(bu32keybits, 0, res, 16, 4);
		System.arraycopy(bResponsorIDLen, 0, res, 20, 4);
		if (pu8ResponsorID != null)
			System.arraycopy(pu8ResponsorID, 0, res, 24, ResponsorIDLen);
		// The sponsor ID length field starts right after the responder ID, at 24 + ResponsorIDLen.
		// With a 16-byte responder ID that is offset 40.
		System.arraycopy(bSponsorIDLen, 0, res, 24+ResponsorIDLen, 4);
		if (pu8SponsorID != null)
			System.arraycopy(pu8SponsorID, 0, res, 28+ResponsorIDLen, SponsorIDLen);
		// The two 68-byte key blocks come last: the first at 28 + R + S, the second 68 bytes after
		// it, ending at 164 + R + S.
		System.arraycopy(pSponsorPubkey, 0, res, 28+ResponsorIDLen+SponsorIDLen, 64+4);
		System.arraycopy(pSponsorTmpPubKey, 0, res, 28+64+4+ResponsorIDLen+SponsorIDLen, 64+4);
		
		return res;
	}
	
	//序:01 00 00 75 
	public byte[] PackageGenerateKeyWithECC
		(int alg, byte[] pResponsorID, int uiResponsorIDLen, 
				byte[] pResponsorPub, byte[]pResponsorTmpPub, int pAgreeHandle) {
		byte[] res = null;
		
		// The base 148 is alg 4 + ID length 4 + two keys of 68 + handle 4. With a 16-byte ID the
		// total is 164 and the buffer is 172.
		int ord = 0x01000075, total = 148;
		
		if (pResponsorID != null) total+= uiResponsorIDLen;
		
		// Checked after the total is computed but before allocation, so a missing key returns null
		// without building anything.
		if (pResponsorPub == null || pResponsorTmpPub == null) return null;
		
		res = new byte[total+8];
		
		byte[] bord = Util.intToByteArray(ord);
		byte[] btotal = Util.intToByteArray(total);
		byte[] balg = Util.intToByteArray(alg);
		byte[] buiResponsorIDLen = Util.intToByteArray(uiResponsorIDLen);
		byte[] bAgreeHandle = Util.intToByteArray(pAgreeHandle);
		
		System.arraycopy(bord, 0, res, 0, 4);
		System.arraycopy(btotal, 0, res, 4, 4);
		System.arraycopy(balg, 0, res, 8, 4);
		// The ID length field is written from uiResponsorIDLen as given, and the ID itself follows
		// at offset 16.
		System.arraycopy(buiResponsorIDLen, 0, res, 12, 4);
		// Every field after the ID is placed at a hand-computed offset shifted by
		// uiResponsorIDLen. Changing one key size means updating every later offset and the base
		// total.
		if (pResponsorID != null)
			System.arraycopy(pResponsorID, 0, res, 16, uiResponsorIDLen);
		System.arraycopy(pResponsorPub, 0, res, 16+uiResponsorIDLen, 64+4);
		System.arraycopy(pResponsorTmpPub, 0, res, 16+64+4+uiResponsorIDLen, 64+4);
		// The handle is the last field. With a 16-byte ID it sits at 168, filling the 172-byte
		// buffer exactly.
		System.arraycopy(bAgreeHandle, 0, res, 16+64+4+64+4+uiResponsorIDLen, 4);

		return res;
	}
}
