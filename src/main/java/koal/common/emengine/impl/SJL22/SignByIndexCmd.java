/*
 * Builds the request body for command EW, which signs data with the private key stored at a device
 * index. encodeData writes the hash algorithm, signature algorithm and padding mode as two-wide
 * text fields. Then come the data length as four decimal characters, the data itself, a ';'
 * separator and the index as at least two digits.
 */
package koal.common.emengine.impl.SJL22;

import java.nio.ByteBuffer;

import koal.common.emengine.util.ByteVector;
import koal.common.emengine.util.MemUtil;

/**
 * sign with the private-key specified by index
 */

public class SignByIndexCmd extends BaseCmd{
    private static final short MIN_INDEX = 0;
    private static final short MAX_INDEX = 10;
    
    private static final int RSA = 0x01;
    
    private static final int PAD_PKCS1 = 0x01;//填充标准名称
    	
    private int index;
    
    private int signAlgo;//签名算法：1 RSA
    private int hashAlgo;//Hash算法
    private int padMode;//填充方式 
    private byte[] data;
    public SignByIndexCmd(int index,int mAlgoIdentifier,int Hash,int padMode,byte[] data) {
    	this.index = index;
    	this.signAlgo = mAlgoIdentifier;
    	this.hashAlgo = Hash;
    	this.padMode = padMode;
    	this.data = data;
   
    }
    

    @Override
    protected byte[] encodeData(){
        ByteVector cmdData = new ByteVector(ByteBuffer.allocate(MAX_CMD_DATA_SIZE));
        cmdData.put(MemUtil.int2strWithZeroPrefix(hashAlgo, 2).getBytes());
        cmdData.put(MemUtil.int2strWithZeroPrefix(signAlgo, 2).getBytes());
        cmdData.put(MemUtil.int2strWithZeroPrefix(padMode, 2).getBytes());
        
        // i is the number of decimal digits in the data length; a length above 9999 needs five and
        // is rejected before anything else is sent.
        final int i = Integer.toString(data.length).getBytes().length;
        if(i > 0x04){
        	throw new IllegalArgumentException("签名数据过长");
        }
        
        // One pad character per missing digit: 256 bytes of data give "256", so one '0' goes first
        // and the field reads 0256.
        for(int k = i;k < 0x04;k++){
        	cmdData.put(MemUtil.int2strWithZeroPrefix(0, 1).getBytes());//数据长度左补零至4位
        }
        
        cmdData.put(Integer.toString(data.length).getBytes());//待签名数据长度
        cmdData.put(this.data);
        
        cmdData.put((byte)';');
        // Single-digit indexes get a leading '0', so index 5 is sent as 05 and index 12 as 12; a
        // negative index such as -1 already has two characters and is sent unpadded.
        if(Integer.toString(index).getBytes().length == 1){
        	cmdData.put((byte)'0');
        }
        cmdData.put(Integer.toString(index).getBytes());
        
        return cmdData.array();
    }

	@Override
	public String getCmdCode() {
		return "EW";
	}

	@Override
	public String getFunction() {
		return "使用制定索引的密钥对签名";
	}

}
