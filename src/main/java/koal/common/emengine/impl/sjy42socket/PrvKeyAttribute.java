package koal.common.emengine.impl.sjy42socket;

/**
 * RSA私钥属性: the CRT components of an RSA private key read from the SJY42 device.
 */
public class PrvKeyAttribute {

    /**
     * Components are stored and returned as the same arrays, with no copying or validation.
     */
    private byte[] n;
    private byte[] e;
    private byte[] d;
    private byte[] p;
    private byte[] q;
    private byte[] dp;
    private byte[] dq;
    private byte[] qInv;

    public PrvKeyAttribute(byte[] n, byte[] e, byte[] d, byte[] p, byte[] q, byte[] dp, byte[] dq,
            byte[] qInv) {
        this.n = n;
        this.e = e;
        this.d = d;
        this.p = p;
        this.q = q;
        this.dp = dp;
        this.dq = dq;
        this.qInv = qInv;
    }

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
}
