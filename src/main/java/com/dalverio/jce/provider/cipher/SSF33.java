/*
 * Implements a JCE cipher for SSF33 with 16-byte blocks, ECB or CBC mode and PKCS5 padding, and
 * hands the actual block transforms to CipherService's static methods along with the raw key
 * bytes. engineSetMode and engineSetPadding check the names, and engineInit records the direction,
 * the key bytes and the IV. engineUpdate and engineDoFinal then pass block-aligned data through
 * internalUpdate, which splits it into 1392-byte chunks. The fields modeName, opmode, iv and
 * SSF33Key are shared state read by every crypt call. engineSetMode also writes the shared static
 * DAJCE.AllmodeName.
 */
package com.dalverio.jce.provider.cipher;

import com.dalverio.jce.provider.DAJCE;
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

public final class SSF33 extends CipherSpi
{
  private static final int BLOCK_SIZE = 16; // SSF33分组长度
  private String algorithm = "SSF33"; // 算法名称
  /**
   * Filled from key.getEncoded() in engineInit and passed unchanged to CipherService for every
   * chunk.
   */
  private byte[] SSF33Key; // SSF33密钥
  private Key key; // 密钥

  private Padding padding; // 填充模式
  private Mode mode; // 工作模式
  private String modeName = "ECB"; // 工作模式名称

  /**
   * The values match Cipher.ENCRYPT_MODE (1) and Cipher.DECRYPT_MODE (2), so the opmode passed to
   * engineInit is compared against them directly.
   */
  private static final int STATE_UNINITIALIZED = 0;
  private static final int STATE_DECRYPT = 2;
  private static final int STATE_ENCRYPT = 1;
  private int opmode = STATE_UNINITIALIZED;
  /**
   * Stays null in ECB mode unless the caller supplies an IvParameterSpec.
   */
  private byte[] iv = null;
  @Override
  public final Object clone() throws CloneNotSupportedException{
	 throw new CloneNotSupportedException();
  }
  //设置工作模式
  @Override
  protected final void engineSetMode(String mode)
                   throws NoSuchAlgorithmException{
	 // Both the shared static and modeName are written before the check, so a rejected name is
	 // still recorded in both.
	 DAJCE.AllmodeName = mode.toUpperCase();
	 this.modeName = mode.toUpperCase();
	 if(!(mode.equalsIgnoreCase("ECB") || mode.equalsIgnoreCase("CBC"))){
	   throw new NoSuchAlgorithmException();
	 }
  }
  //设置填充模式
  @Override
  protected final void engineSetPadding(String padding)
                   throws NoSuchPaddingException{
	 // Only PKCS5Padding is accepted, in any case, and doFinal applies that padding
	 // unconditionally.
	 if(!padding.equalsIgnoreCase("PKCS5padding")){
	   throw new NoSuchPaddingException();
	 }
  }

  //返回分组长度
  public int engineGetBlockSize(){
	return BLOCK_SIZE;
  }

  //分组输出长度值大小
  @Override
  protected final int engineGetOutputSize(int inputLen){
	int blocksize = BLOCK_SIZE;
	// A decrypt result is never longer than its input, so inputLen is an upper bound before the
	// padding is removed.
	if(opmode == STATE_DECRYPT){
	  return inputLen;
	}else{
	  // This always adds between 1 and 16 bytes: 20 gives (36/16)*16 = 32, and 16 gives 32, so
	  // aligned input gains one full block of padding.
	  return ((inputLen + blocksize)/ blocksize)*blocksize;
	}
  }

  //返回发送到另一方的IV
  @Override
  protected final byte[] engineGetIV(){
	// In CBC encrypt this is the random IV made at init, which the peer needs in order to decrypt.
	return iv;
  }

  @Override
  protected final java.security.AlgorithmParameters engineGetParameters(){
	return null;
  }

  //初始化方法example Cipher cp为SSF33对象，Key sk由用户指定
  //cp.init(Cipher.ENCRYPT_MODE,sk)
  @Override
  protected final void engineInit(int opmode,Key key,SecureRandom random)
                   throws InvalidKeyException{
	// CBC decryption needs the IV already set, which only the AlgorithmParameterSpec overload does
	// before it delegates here.
	if(opmode == STATE_DECRYPT && !(modeName.equals("ECB"))){
	  if(iv == null){
		throw new InvalidKeyException("Parameters missing!");
	  }
	}
	if(opmode == STATE_ENCRYPT && modeName.equals("CBC")){
	  // Each CBC encrypt init draws a fresh random 16-byte IV and replaces any earlier one.
	  iv = new byte[BLOCK_SIZE];
	  try{
		SecureRandom sr = new SecureRandom();
		sr.nextBytes(iv);
	  }catch(Exception e){
		e.printStackTrace();
		throw new RuntimeException("Create IV Error!");
	  }
	}
	// The fields are stored only after the checks pass, so a rejected init leaves the earlier
	// opmode and key in place.
	this.opmode = opmode;
	SSF33Key = key.getEncoded();
  }
  //初始化方法example Cipher cp为SSF33对象，Key sk由用户指定
  //cp.init(Cipher.ENCRYPT_MODE,sk,paramSpec)
  @Override
  protected final void engineInit(int opmode,Key key,
                             AlgorithmParameterSpec params,SecureRandom random)
                       throws InvalidKeyException,
                              InvalidAlgorithmParameterException{
    // The IV is set before delegating so that the CBC decrypt check above finds it.
    if(params != null){
	   iv = ((IvParameterSpec)params).getIV();
	}

	engineInit(opmode,key,random);
	// The IV is set again because the CBC encrypt path has just replaced it with a random one, and
	// the caller's IV must win.
	if(params != null){
	   iv = ((IvParameterSpec)params).getIV();
	}
  }
  //初始化方法example Cipher cp为SSF33对象，Key sk由用户指定
  //cp.init(Cipher.ENCRYPT_MODE,sk,parameters)
  @Override
  protected final void engineInit(int opmode,Key key,
                             AlgorithmParameters params,SecureRandom random)
                       throws InvalidKeyException,
                              InvalidAlgorithmParameterException{
	// Every init that uses AlgorithmParameters is rejected.
	throw new InvalidKeyException("Parameters missing!");
  }

  @Override
  protected final int engineUpdate(byte[] input,int inputOffset,int inputLen,
                                byte[] output,int outputOffset)
                     throws ShortBufferException{
	// Output has the same length as the input, so inputLen bytes of room are needed.
	if(output.length - outputOffset < inputLen){
	  throw new ShortBufferException();
	}
	return internalUpdate(input,inputOffset,inputLen,output,outputOffset);
  }

  @Override
  protected final byte[] engineUpdate(byte[] input,int inputOffset,int inputLen){
	byte tmp[] = new byte[inputLen];
	int outputOffset = 0;
    // If inputLen is not a multiple of 16, internalUpdate writes nothing, and the zero-filled
    // array is returned.
    internalUpdate(input,inputOffset,inputLen,tmp,outputOffset);
	return tmp;
  }
  //加密时按PKCS5补齐到分组长度的整数倍，解密时去除填充
  @Override
  protected final int engineDoFinal(byte[] input,int inputOffset,int inputLen,
                               byte[] output,int outputOffset)
                    throws ShortBufferException,
                           IllegalBlockSizeException,
                           BadPaddingException{
    byte indata[];
    int outputLen = 0;
    if(opmode != STATE_DECRYPT){
       indata = new byte[engineGetOutputSize(inputLen)];
       if(inputLen > 0){
         System.arraycopy(input,inputOffset,indata,0,inputLen);
       }
       // The pad byte value equals the pad count: 20 input bytes give padlen 12, and each of the
       // last 12 bytes is 12.
       int padlen = engineGetOutputSize(inputLen) - inputLen;
       for(int i=0;i<padlen;i++){
         indata[inputLen+i] = (byte)padlen;
       }
       internalUpdate(indata,0,indata.length,output,outputOffset);
       outputLen = indata.length;
	   }else{
       internalUpdate(input,inputOffset,inputLen,output,outputOffset);
       // The data is decrypted in place into output first, and then the padding count is read from
       // the plaintext tail.
       int padlen = unpadLength(output,outputOffset,inputLen);
       outputLen = inputLen - padlen;
     }
	return outputLen;
  }
  //加密时按PKCS5补齐到分组长度的整数倍，解密时去除填充
  @Override
  protected final byte[] engineDoFinal(byte[] input,int inputOffset,int inputLen)
                    throws IllegalBlockSizeException,
                           BadPaddingException{
    byte indata[];
    byte outdata[];
    int outputLen = 0;
    if(opmode == STATE_DECRYPT){
      outdata = new byte[inputLen];
      internalUpdate(input,inputOffset,inputLen,outdata,0);
      int padlen = unpadLength(outdata,0,inputLen);
      // Copying into a shorter array drops the padding, so 32 decrypted bytes ending in 12 twelves
      // yield 20.
      byte output[] = new byte[inputLen - padlen];
      System.arraycopy(outdata,0,output,0,output.length);
      return output;
    }else{
       indata = new byte[engineGetOutputSize(inputLen)];
       if(inputLen > 0){
         System.arraycopy(input,inputOffset,indata,0,inputLen);
       }
       int padlen = engineGetOutputSize(inputLen) - inputLen;
       for(int i=0;i<padlen;i++){
         indata[inputLen+i] = (byte)padlen;
       }
       byte output[] = new byte[engineGetOutputSize(inputLen)];
       internalUpdate(indata,0,indata.length,output,0);
       return output;
    }
  }

  //校验PKCS5填充并返回填充长度
  private static int unpadLength(byte[] data,int offset,int len)
                    throws BadPaddingException{
    // Padded data is at least one full block, so anything shorter cannot be valid.
    if(len < BLOCK_SIZE){
      throw new BadPaddingException("Invalid padding");
    }
    int padlen = data[offset+len-1] & 0xff;
    // Legal counts run from 1 to 16, so a trailing byte of 0 or above 16 is refused.
    if(padlen < 1 || padlen > BLOCK_SIZE){
      throw new BadPaddingException("Invalid padding");
    }
    int diff = 0;
    // The loop ORs the differences of all padlen bytes so that it runs fully whatever the
    // contents; for example, four trailing 0x04 bytes give diff 0, and the method returns 4.
    for(int i=0;i<padlen;i++){
      diff |= (data[offset+len-1-i] & 0xff) ^ padlen;
    }
    if(diff != 0){
      throw new BadPaddingException("Invalid padding");
    }
    return padlen;
  }

  private final int internalUpdate(byte[] input,int inputOffset,int inputLen,
                              byte[] output,int outputOffset){
    //确保数据长度为分组长度的整数倍
    if(inputLen % BLOCK_SIZE != 0){
      return 0;
    }
    int totallen = 0;
    byte[] indata,outdata;
    int loop = 0;
    // Chaining advances only this local copy, so this.iv is unchanged and each call starts from
    // the IV set at init.
    byte[] iv = this.iv;
    // Full 1392-byte chunks are counted only when the input is strictly longer: 2800 bytes give
    // two chunks and a 16-byte tail, while exactly 1392 bytes give no loop and one tail.
    if(inputLen > 87*BLOCK_SIZE){
      loop = inputLen / (87*BLOCK_SIZE);
    }
    for(int i=0;i<loop;i++){
      indata = new byte[87*BLOCK_SIZE];
      System.arraycopy(input,inputOffset+i*(87*BLOCK_SIZE),indata,0,87*BLOCK_SIZE);
      outdata = null;
      try{
        if(opmode == STATE_DECRYPT){
          if(modeName.equals("ECB")){
            outdata = CipherService.SSF33Dec(SSF33Key,indata);
          } else if(modeName.equals("CBC")){
            outdata = CipherService.SSF33CBCDec(SSF33Key,indata,0,iv.length,iv);
          }
				  // A null result makes decryption return 0 silently, while encryption throws
				  // instead.
				  if(outdata == null) {
				    return 0;
				  }
        }else{
          if(modeName.equals("ECB")){
            outdata = CipherService.SSF33Enc(SSF33Key,indata);
          } else if(modeName.equals("CBC")){
            outdata = CipherService.SSF33CBCEnc(SSF33Key,indata,0,iv.length,iv);
          }
				  if(outdata == null) {
				    throw new RuntimeException("Encrypt Error!");
				  }
        }
      }catch(Exception e){
        // Only the message is kept, so any failure leaves as an unchecked RuntimeException.
        throw new RuntimeException(e.getMessage());
      }
      int outdatalen = outdata.length;
      System.arraycopy(outdata,0,output,outputOffset+i*(87*BLOCK_SIZE),outdatalen);
      totallen += outdatalen;
      if(modeName.equals("CBC")){
        iv = new byte[BLOCK_SIZE];
        // The next chunk chains from the last ciphertext block, which is the input when decrypting
        // and the output when encrypting.
        System.arraycopy(opmode == STATE_DECRYPT ? indata : outdata,indata.length-BLOCK_SIZE,iv,0,BLOCK_SIZE);
      }
    }
    // Aligned input that fills whole chunks has no tail left to process.
    if(inputLen-loop*(87*BLOCK_SIZE) == 0){
      return totallen;
    }else{
      indata = new byte[inputLen-loop*(87*BLOCK_SIZE)];
      System.arraycopy(input,inputOffset+loop*(87*BLOCK_SIZE),indata,0,inputLen-loop*(87*BLOCK_SIZE));
      outdata = null;
      try{
        if(opmode == STATE_DECRYPT){
          if(modeName.equals("ECB")){
            outdata = CipherService.SSF33Dec(SSF33Key,indata);
          } else if(modeName.equals("CBC")){
            outdata = CipherService.SSF33CBCDec(SSF33Key,indata,0,iv.length,iv);
          }
				  if(outdata == null) {
				      return 0;
				  }
        }else{
          if(modeName.equals("ECB")){
            outdata = CipherService.SSF33Enc(SSF33Key,indata);
          } else if(modeName.equals("CBC")){
            outdata = CipherService.SSF33CBCEnc(SSF33Key,indata,0,iv.length,iv);
          }
			  	if(outdata == null) {
			   	  throw new RuntimeException("Encrypt Error!");
			  	}
        }
      }catch(Exception e){
        throw new RuntimeException(e.getMessage());
      }
      int outdatalen = outdata.length;
      System.arraycopy(outdata,0,output,outputOffset+loop*(87*BLOCK_SIZE),outdatalen);
      totallen += outdatalen;
    }
    return totallen;
  }

  protected int engineGetKeySize(Key key) throws InvalidKeyException {
    // The same size is reported whatever key is given.
    return 128;
  }
}
