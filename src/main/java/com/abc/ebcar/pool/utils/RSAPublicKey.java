/*
 * Holds an RSA public key's bit length, modulus and exponent; both arrays start as zero-filled
 * 2048-byte buffers, and the setters store the given array itself.
 */
package com.abc.ebcar.pool.utils;

public class RSAPublicKey {
	 /** RSA密钥长度 **/
	 private int bit;
	 /** 模数 **/
	 private byte[] pkM = new byte[2048];
	 /** 公钥指数 **/
	 private byte[] pkE = new byte[2048];
	 
	public int getBit() {
		return bit;
	}
	public void setBit(int bit) {
		this.bit = bit;
	}
	public byte[] getPkM() {
		return pkM;
	}
	public void setPkM(byte[] pkM) {
		this.pkM = pkM;
	}
	public byte[] getPkE() {
		return pkE;
	}
	public void setPkE(byte[] pkE) {
		this.pkE = pkE;
	}
}
