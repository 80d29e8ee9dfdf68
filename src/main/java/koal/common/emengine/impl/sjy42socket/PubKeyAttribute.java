/*
 * Holds an RSA public key's modulus and exponent as byte arrays, set through the two-argument
 * constructor or the setters, and stored without copying.
 */
package koal.common.emengine.impl.sjy42socket;

/**
 * RSA公钥属性
 */
public class PubKeyAttribute {

    private byte[] mod;
    private byte[] exp;

    public byte[] getMod() {
        return mod;
    }

    public byte[] getExp() {
        return exp;
    }

    public void setMod(byte[] mod) {
        this.mod = mod;
    }

    public void setExp(byte[] exp) {
        this.exp = exp;
    }

    public PubKeyAttribute() {
    }

    public PubKeyAttribute(byte[] mod, byte[] exp) {
        this.mod = mod;
        this.exp = exp;
    }
}
