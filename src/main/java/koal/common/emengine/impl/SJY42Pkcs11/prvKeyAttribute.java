/*
 * Mutable holder for eight raw byte arrays, passed as the private template to
 * SJY42Pkcs11.GenerateKeyPair.
 */
package koal.common.emengine.impl.SJY42Pkcs11;

public class prvKeyAttribute {

	/**
	 * Each field starts null until set, and getters return the stored array itself without
	 * copying, so a caller's later changes to it show up here.
	 */
	private byte [] n ;
	private byte [] e ;
	private byte [] d ;
	private byte [] p ;
	private byte [] q ;
	private byte [] dp ;
	private byte [] dq ;
	private byte [] qInv ;
	
	public byte[] getN() {
		return n;
	}

	public byte[] getE() {
		return e;
	}

	public byte[] getD() {
		return d;
	}
	
	public byte[] getP() {
		return p;
	}
	
	public byte[] getQ() {
		return q;
	}
	
	public byte[] getDP() {
		return dp;
	}
	
	public byte[] getDQ() {
		return dq;
	}
	
	public byte[] getQInv() {
		return qInv;
	}
	
	public void setN(byte[] n) {
		this.n = n;
	}
	
	public void setE(byte[] e) {
		this.e = e;
	}
	
	public void setD(byte[] d) {
		this.d = d;
	}

	public void setP(byte[] p) {
		this.p = p;
	}
	
	public void setQ(byte[] q) {
		this.q = q;
	}
	public void setDP(byte[] dp) {
		this.dp = dp;
	}
	public void setDQ(byte[] dq) {
		this.dq = dq;
	}
	
	public void setQInv(byte[] qInv) {
		this.qInv = qInv;
	}
	
	
}
