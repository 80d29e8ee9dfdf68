/*
 * Pairs an ECCrefPublicKey with an ECCrefPrivateKey, storing both references as given and
 * returning them unchanged.
 */
package koal.common.emengine.impl.sjy42socket;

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
