/*
 * Holds a device-format SM2 public key and private key together, as two references set once in the
 * constructor and returned by the getters.
 */
package koal.common.emengine.impl.shjecc;

public class ECCrefKeyPair {
    private ECCrefPublicKey pubKey;
    private ECCrefPrivateKey prvKey;
    
    public ECCrefKeyPair(ECCrefPublicKey pubKey, ECCrefPrivateKey prvKey) {
        this.pubKey = pubKey;
        this.prvKey = prvKey;
    }

    public ECCrefPublicKey getPubKey() {
        return pubKey;
    }

    public ECCrefPrivateKey getPrvKey() {
        return prvKey;
    }
}
