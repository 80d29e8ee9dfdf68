/*
 * Supplies the SSF33 block transform to the BlockCipher base. coreInit stores the raw key bytes
 * and the direction, and coreCrypt splits the data into 1392-byte pieces, sends each one to
 * CipherService.SSF33Enc or SSF33Dec, and copies the results into output at matching offsets.
 */
package com.dalverio.jce.provider.cipher;

import com.dalverio.jce.provider.hsmcsp.CipherService;

import java.security.InvalidKeyException;
import java.security.Key;

public final class SSF33AllMode extends BlockCipher
{
  private static final int BLOCK_SIZE = 16; // SSF33分组长度
  private String algorithm = "SSF33"; // 算法名称
  private byte[] SSF33Key; // SSF33密钥
  /**
   * Set by coreInit and read on every coreCrypt call to choose SSF33Dec or SSF33Enc.
   */
  boolean ssf33decrypt;

  private static final int STATE_UNINITIALIZED = 0;
  private static final int STATE_DECRYPT = 2;
  private static final int STATE_ENCRYPT = 1;
  public SSF33AllMode(){
    super("SSF33AllMode",BLOCK_SIZE);
  }

  //初始化方法example Cipher cp为SSF33对象，Key sk由用户指定
  //cp.init(Cipher.ENCRYPT_MODE,sk)
  @Override
  protected void coreInit(Key key,boolean decrypt){
	SSF33Key = key.getEncoded();
  	ssf33decrypt = decrypt;
  }

  @Override
  protected void coreCrypt(byte[] input,int inputOffset,byte[] output,int outputOffset){
    //确保数据长度为分组长度的整数倍
    int inputLen = input.length;
    if(inputLen % BLOCK_SIZE != 0){
      throw new RuntimeException("SSF33 input length is not a multiple of block size");
    }
    int totallen = 0;
    byte[] indata,outdata;
    int loop = 0;
    // 1392 equals 87 blocks of 16: 2800 bytes give loop 2 and a 16-byte tail, and exactly 1392
    // bytes go straight to the tail.
    if(inputLen > 1392){
      loop = inputLen / 1392;
    }
    for(int i=0;i<loop;i++){
      indata = new byte[1392];
      System.arraycopy(input,inputOffset+i*1392,indata,0,1392);
      // This preallocated buffer is replaced by the array that CipherService returns.
      outdata = new byte[1396];
      try{
        if(ssf33decrypt){
          outdata = CipherService.SSF33Dec(SSF33Key,indata);
          if(outdata == null) {
            throw new RuntimeException("SSF33 decryption returned no result");
          }
        }else{
          outdata = CipherService.SSF33Enc(SSF33Key,indata);
          if(outdata == null) {
            throw new RuntimeException("SSF33 encryption returned no result");
          }
        }
      }catch(Exception e){
        throw new RuntimeException(e.getMessage());
      }
      int outdatalen = outdata.length;
      // Each piece's result is written at the same relative offset as its input.
      System.arraycopy(outdata,0,output,outputOffset+i*1392,outdatalen);
      totallen += outdatalen;
    }
    // With no tail left, coreCrypt ends without another service call.
    if(inputLen-loop*1392 == 0){
      return;
    }else{
      indata = new byte[inputLen-loop*1392];
      System.arraycopy(input,inputOffset+loop*1392,indata,0,inputLen-loop*1392);
      outdata = new byte[inputLen-loop*1392+4];
      try{
        if(ssf33decrypt){
          outdata = CipherService.SSF33Dec(SSF33Key,indata);
          if(outdata == null) {
          throw new RuntimeException("SSF33 decryption returned no result");
          }
        }else{
          outdata = CipherService.SSF33Enc(SSF33Key,indata);
          if(outdata == null) {
          throw new RuntimeException("SSF33 encryption returned no result");
          }
        }
      }catch(Exception e){
        throw new RuntimeException(e.getMessage());
      }
      int outdatalen = outdata.length;
      System.arraycopy(outdata,0,output,outputOffset+loop*1392,outdatalen);
      totallen += outdatalen;
    }
  }
  /**
   * The size is constant regardless of the key passed.
   */
  protected int engineGetKeySize(Key key) throws InvalidKeyException {
    return 128;
  }
}
