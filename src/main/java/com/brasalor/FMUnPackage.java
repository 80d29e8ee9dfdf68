/*
 * Decodes reply buffers from the device into return codes, key blobs, hash contexts and key
 * handles. Every method first reads the 4-byte order word at offset 0, and the value 0x08000000
 * marks an error reply. The methods hold no state. Each one walks a fixed field layout by
 * advancing an offset in 4-byte steps. Lengths taken from the reply itself are checked with
 * inBounds before anything is allocated or copied, while fixed blob sizes come from GloabObject.
 */
package com.brasalor;

public class FMUnPackage {
	/**
	 * True only when the range [offset, offset+len) lies inside data. The check compares len with
	 * data.length - offset, which cannot overflow once offset <= data.length has passed. Example:
	 * with length 20 and offset 12, a len of 8 passes and a len of 9 fails. Negative values are
	 * rejected.
	 */
	private static boolean inBounds(byte[] data, int offset, int len) {
		return offset >= 0 && len >= 0 && offset <= data.length && len <= data.length - offset;
	}

	/**
	 * The layout is order(4) then rv(4). Only an error reply yields its rv code, so any other
	 * reply returns 0.
	 */
	public int UnPackageType0(byte[] indata){
		int rv=0;
		int order=0,error=0x08000000;
		byte[] tmp =new byte[4];
		int offset=0;

		System.arraycopy(indata,0,tmp,0,4);
		order=Convert.ByteArrayToint(tmp);
		offset+=4;

		if(order==error){
			System.arraycopy(indata,offset,tmp,0,4);
			rv=Convert.ByteArrayToint(tmp);
		}else{
			return 0;
		}

		return rv;
	}

	/**
	 * The layout is order, rv, len, then len payload bytes. It returns null on an error reply or
	 * when len does not fit. Example: with len 16 in a 28-byte buffer, the payload starts at
	 * offset 12 and ends at byte 27.
	 */
	public byte[] UnPackageTypt1(byte[] indata)
	{
		byte[] res=null;
		int offset=0;
		int order=0,error=0x08000000;
		byte[] tmp=new byte[4];
		int len=0;
	
		System.arraycopy(indata, 0, tmp, 0, 4);
		order=Convert.ByteArrayToint(tmp);
		offset +=4;
	
		if(order == error)
		{
			return null;
		}else{
			/*skip rv*/
			offset +=4;
	
			System.arraycopy(indata, offset, tmp, 0, 4);
			len=Convert.ByteArrayToint(tmp);
			offset +=4;		
			
			// len is read from the reply, so it is checked before allocating, which also rejects
			// negative values.
			if(!inBounds(indata, offset, len))
			{
				return null;
			}
			res= new byte[len];
			System.arraycopy(indata, offset, res, 0,len);
		}

		return res;
	}

	/**
	 * Unlike UnPackageTypt1 there is no rv word, so the length sits at offset 4 and the payload
	 * starts at offset 8.
	 */
	public byte[] UnPackageReadData(byte[] indata)
	{
		byte[] res=null;
		int offset=0;
		int order=0,error=0x08000000;
		byte[] tmp=new byte[4];
		int len=0;
	
		/*check order is good or bad*/
		System.arraycopy(indata, 0, tmp, 0, 4);
		order=Convert.ByteArrayToint(tmp);
		offset +=4;
	
		if(order == error)
		{
			return null;
		}else{
			System.arraycopy(indata, offset, tmp, 0, 4);
			len=Convert.ByteArrayToint(tmp);
			offset +=4;

			if(!inBounds(indata, offset, len))
			{
				return null;
			}
			res= new byte[len];
			System.arraycopy(indata,offset,res,0,len);
		}	
		return res;
	}
	
	/**
	 * The copy size is fixed at PUBKEYLEN (516) from offset 12, so a success reply must hold at
	 * least 528 bytes or arraycopy throws.
	 */
	public byte[] UnPackageGetPubkey(byte[] indata)
	{
		byte[] res=null;
		int offset=0;
		int order=0,error=0x08000000;
		byte[] tmp=new byte[4];
		
		/*check order is good or bad*/
		System.arraycopy(indata, 0, tmp, 0, 4);
		order=Convert.ByteArrayToint(tmp);
		offset +=4;
	
		if(order == error)
		{
			return null;
		}else
		{
			/*skip rv and publen*/
			offset +=8;
		
			res= new byte[GloabObject.PUBKEYLEN];
			System.arraycopy(indata,offset,res,0,GloabObject.PUBKEYLEN);
		}	
		return res;
	}

	
	/**
	 * The layout is order, a word read into totallen, the public key length, the public key, one
	 * 4-byte word, then the private key.
	 */
	public byte[] UnPackageGetPrikey(byte[] indata)
	{
		byte[] res=null;
		int offset=0;
		int order=0,error=0x08000000;
		int totallen=0,pubkeylen=0;
		byte[] tmp=new byte[4];
		int publen=GloabObject.PUBKEYLEN;
		
		/*check order is good or bad*/
		System.arraycopy(indata, 0, tmp, 0, 4);
		order=Convert.ByteArrayToint(tmp);
		offset +=4;
	
		if(order == error)
		{
			return null;
		}
		else
		{
			System.arraycopy(indata,offset,tmp,0,4);
			totallen=Convert.ByteArrayToint(tmp);
			offset +=4;	

			System.arraycopy(indata,offset,tmp,0,4);
			pubkeylen=Convert.ByteArrayToint(tmp);
			offset +=4;
			
			if(pubkeylen==0)
			{
				offset+=4;
			}else
			{
				// With pubkeylen 0 this matches the branch above, which skips only the 4-byte
				// word. Example: pubkeylen 516 gives offset 532, so the private key spans bytes
				// 532 to 1943.
				offset +=pubkeylen+4;
			}
			
			if(!inBounds(indata, offset, GloabObject.PRIKEYLEN))
			{
				return null;
			}
			res= new byte[GloabObject.PRIKEYLEN];
			System.arraycopy(indata,offset ,res,0,GloabObject.PRIKEYLEN);
		}
		
		return res;
	}
	
	public byte[] UnPackageGetECCPubkey(byte[] indata)  /*UnPackageFM_GetSM2PubKey*/
	{
		byte[] res=null;
		int offset=0;
		int order=0,error=0x08000000;
		byte[] tmp=new byte[4];
		
		/*check order is good or bad*/
		System.arraycopy(indata, 0, tmp, 0, 4);
		order=Convert.ByteArrayToint(tmp);
		offset +=4;
	
		if(order == error)
		{
			return null;
		}else
		{
			/*skip rv and publen*/
			offset +=8;		
			// ECCPUBKEYLEN is 68, taken from offset 12.
			res= new byte[GloabObject.ECCPUBKEYLEN];
			System.arraycopy(indata,offset,res,0,GloabObject.ECCPUBKEYLEN);
		}
		
		return res;
	}
	
	public byte[] UnPackageGetECCPrikey(byte[] indata)/*UnPackageFM_SM2GetPrikey*/
	{
		byte[] res=null;
		int offset=0;
		int order=0,error=0x08000000;
		byte[] tmp=new byte[4];
		int publen=0;
		
		/*check order is good or bad*/
		System.arraycopy(indata, 0, tmp, 0, 4);
		order=Convert.ByteArrayToint(tmp);
		offset +=4;
	
		if(order == error)
		{
			return null;
		}else
		{
			/*get publen*/
			System.arraycopy(indata,8,tmp,0,4);
			publen=Convert.ByteArrayToint(tmp);		
			
			// The offset is already 4, so the key starts at 16+publen, after one more word
			// following the public key. Example: publen 68 puts the 36-byte key at bytes 84 to
			// 119.
			offset +=12+publen;
			if(!inBounds(indata, offset, GloabObject.ECCPRIKEYLEN))
			{
				return null;
			}
			res= new byte[GloabObject.ECCPRIKEYLEN];
			System.arraycopy(indata,offset ,res,0,GloabObject.ECCPRIKEYLEN);
		}		
		return res;
	}

	/**
	 * An error reply returns its rv. On success the method skips rv, copies 512 bytes of context
	 * into sm3Ctx and returns 0, so sm3Ctx must hold 512 bytes.
	 */
	public int UnPackageSM3Init(byte[] indata,byte[] sm3Ctx) /*UnPackageFM_SM3Init*/
	{
		int rv=0;
		int order=0,error=0x08000000;
		byte[] tmp =new byte[4];
		int offset=0;

		System.arraycopy(indata,0,tmp,0,4);
		order=Convert.ByteArrayToint(tmp);
		offset+=4;

		if(order==error){
			System.arraycopy(indata,offset,tmp,0,4);
			rv=Convert.ByteArrayToint(tmp);
			return rv;
		}else{
			offset+=4;
			System.arraycopy(indata, offset, sm3Ctx, 0, 512);
		}

		return 0;
	}

	/**
	 * Uses the same layout and return rules as UnPackageSM3Init.
	 */
	public int UnPackageSM3Update(byte[] indata,byte[] sm3Ctx)
	{
		int rv=0;
		int order=0,error=0x08000000;
		byte[] tmp =new byte[4];
		int offset=0;

		System.arraycopy(indata,0,tmp,0,4);
		order=Convert.ByteArrayToint(tmp);
		offset+=4;

		if(order==error){
			System.arraycopy(indata,offset,tmp,0,4);
			rv=Convert.ByteArrayToint(tmp);
			return rv;
		}else{
			offset+=4;
			System.arraycopy(indata, offset, sm3Ctx, 0,512);
		}

		return 0;
	}
	
	/**
	 * On success the layout after the skipped word at 4 is a 68-byte sponsor public key, a 68-byte
	 * temporary public key, then a 4-byte key handle at offset 144. A reply therefore needs 148
	 * bytes. ret stays 0 on this path.
	 */
	public int UnPackageGenerateAgreementDataAndKeyWithECC(byte[] Recv, byte[] puSponsorPub, byte[] puSponsorTmpPub, byte[] keyhandle)  
	{
		int ret=0,ord=0;
		byte[] bord=new byte[4];
		byte[] bret=new byte[4];
	
		System.arraycopy(Recv, 0, bord, 0, 4);
		ord=Convert.ByteArrayToint(bord);
		if(ord==0x08000000)
		{
			System.arraycopy(Recv, 4, bret, 0, 4);
			ret = Convert.ByteArrayToint(bret);
			return ret;
		}
	
		System.arraycopy(Recv, 8, puSponsorPub, 0, 68);
		System.arraycopy(Recv, 8+68, puSponsorTmpPub, 0, 68);
		System.arraycopy(Recv, 8+68+68, keyhandle, 0, 4);
	
		return ret;
	}
	
	/**
	 * On success the key handle is the 4 bytes at offset 8. An error reply returns its rv instead.
	 */
	public int UnPackageKeyWithECC(byte[] Recv, byte[] keyhandle)  
	{
		int ret=0,ord=0;
		byte[] bord=new byte[4];
		byte[] bret=new byte[4];
	
		System.arraycopy(Recv, 0, bord, 0, 4);
		ord=Convert.ByteArrayToint(bord);
		if(ord==0x08000000)
		{
			System.arraycopy(Recv, 4, bret, 0, 4);
			ret = Convert.ByteArrayToint(bret);
			return ret;
		}
	
		System.arraycopy(Recv, 8, keyhandle, 0, 4);
	
		return ret;
	}
	
	
}
