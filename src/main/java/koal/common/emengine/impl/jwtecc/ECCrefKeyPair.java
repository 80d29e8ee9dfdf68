/*
 * Pairs an EC public key with its private key, as key generation returns them together; the two
 * references are stored and returned unchanged.
 */
package koal.common.emengine.impl.jwtecc;

/**
 * EC加密算法的用户的密钥对对象 (即(公钥, 私钥)对象).
 */
public class ECCrefKeyPair {

    private ECCrefPublicKey pubKey;
    private ECCrefPrivateKey prvKey;

    public ECCrefKeyPair(ECCrefPublicKey pubKey, ECCrefPrivateKey prvKey){
        this.pubKey = pubKey;
        this.prvKey = prvKey;
    }

    /**
     * @return EC公钥对象
     */
    public ECCrefPublicKey getPubKey() {
        return pubKey;
    }

    /**
     * @return EC私钥对象
     */
    public ECCrefPrivateKey getPrvKey() {
        return prvKey;
    }

}
