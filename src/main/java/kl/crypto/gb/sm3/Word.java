/*
 * Holds one 32-bit unsigned word both as four big-endian bytes and as a long, and provides modular
 * addition, bitwise and rotate operations on it. Each operation combines the long values and
 * builds a new Word from the result, so the outcome is always cut back to 32 bits.
 */
package kl.crypto.gb.sm3;

import java.math.BigInteger;

/**
 * 字
 *
 */
public class Word {
	// 字值
	byte[] bytesValue=new byte[4];
	// 字的长整值
	Long longValue=null;

	// 构造函数
	public Word(long l){
		// 字节值
		for(int i=0; i<4; i++){
			// Byte i takes bits (3-i)*8 upward, so 0x12345678 becomes 12 34 56 78, and any bits
			// above the low 32 are dropped.
			bytesValue[i] = new Long(l>>>(3-i)*8).byteValue();
		}
		// 长整值
		longValue =  l&0x00ffffffffL;
	}

	// 构造函数
	public Word(byte[] bytes){
		this(bytes, 0);
	}

	// 构造函数
	private Word(byte[] bytes, int index){
		bytesValue[0]=bytes[index+0];
		bytesValue[1]=bytes[index+1];
		bytesValue[2]=bytes[index+2];
		bytesValue[3]=bytes[index+3];
		// At this point longValue is still null, so getLong assembles the value from the four
		// bytes just copied.
		longValue = getLong();
	}

	// 取得长整值
	public long getLong(){
		if(longValue==null){
			int int0=0, int1=0, int2=0, int3=0;
			int0=0x000000ff & (int)bytesValue[0];
			int1=0x000000ff & (int)bytesValue[1];
			int2=0x000000ff & (int)bytesValue[2];
			int3=0x000000ff & (int)bytesValue[3];
			long realValue = (int0<<24) | (int1<<16) | (int2<<8) | int3; 
			return realValue&0x00ffffffffl;
		}
		return longValue;
	}

	// 获取字节值
	public byte[] getBytes(){
		return this.bytesValue;
	}

	public Word xor(Word b){
		long t = getLong() ^ b.getLong();
		return new Word(t);
	}

	public Word and(Word b){
		long t = getLong() & b.getLong();
		return new Word(t);
	}

	public Word plus(Word b){
		// The sum can reach 33 bits, and the long constructor keeps only the low 32, giving
		// addition mod 2^32; for example 0xFFFFFFFF plus 1 yields 0.
		long t = getLong() + b.getLong();
		return new Word(t);
	}

	public Word or(Word b){
		long t = getLong() | b.getLong();
		return new Word(t);
	}

	public Word not(){
		long t = ~getLong();
		return new Word(t);
	}

	/**
	 * 循环左移K位
	 */
	public Word cycleLeftShift(int k){
		if(k==32)
			return this;
		// Counts 33 to 64 are reduced by 32, and 32 returns the same word; for example, rotating
		// 0x80000001 left by 1 gives t1 0x00000002 and t2 1, so the result is 0x00000003.
		int realShift = k>32?(k-32):k;
		long t1 = (getLong() << realShift ) & 0x00ffffffffl;
		long t2 = getLong() >> (32-realShift);
		long t = t1 | t2;
		return new Word(t);
	}
	
	// 将字节数组分解为字数组
	public static Word[] split(byte[] bytes){
		// Any 1 to 3 trailing bytes past a multiple of four are ignored.
		Word[] words = new Word[bytes.length/4];
		for(int i=0; i<words.length; i++){
			words[i]=new Word(bytes,i*4);
		}
		return words;
	}

	public String toString(){
		return BigInteger.valueOf(getLong()).toString(16);
	}
	
	public Word clone() {
		return new Word(this.getLong());
	}
}
