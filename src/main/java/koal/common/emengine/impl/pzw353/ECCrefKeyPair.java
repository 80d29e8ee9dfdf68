/*
 * Pairs an ECC public key with its private key; both are set once in the constructor and are only
 * read afterwards.
 */
package koal.common.emengine.impl.pzw353;

public class ECCrefKeyPair {
	private ECCrefPublicKey pubKey;
	private ECCrefPrivateKey prvKey;
	 
	public ECCrefKeyPair(ECCrefPublicKey pubKey, ECCrefPrivateKey prvKey) {
		super();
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
