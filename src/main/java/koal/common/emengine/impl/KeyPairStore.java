/*
 * Indexes key pairs three ways: by insertion position, by an alias derived from the public key,
 * and by private key. Engine.NULL_KEY_PAIR is kept only in the position list, so positions may
 * hold placeholders while the alias map, the private-key map and notNullCount see only real pairs.
 */
package koal.common.emengine.impl;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import koal.common.emengine.EMUtils;
import koal.common.emengine.Engine;

class KeyPairStore {
	private List<KeyPair> allKeyPairsByIndex = new ArrayList<KeyPair>();
	private Map<String, KeyPair> allKeyPairsByAlias = new LinkedHashMap<String, KeyPair>();
	private Map<PrivateKey, KeyPair> allKeyPairsByPrvKey = new LinkedHashMap<PrivateKey, KeyPair>();

	void add(KeyPair keyPair) {
		allKeyPairsByIndex.add(keyPair);
		
		if (keyPair != Engine.NULL_KEY_PAIR) {
			String alias = EMUtils.makeKeyId(keyPair.getPublic());
			// A later pair with the same alias replaces the earlier one in both maps, but both
			// stay in the position list.
			allKeyPairsByAlias.put(alias, keyPair);		
			allKeyPairsByPrvKey.put(keyPair.getPrivate(), keyPair);
		}
	}

	KeyPair getKeyPair(int nIndex) {
		// An index outside the list throws IndexOutOfBoundsException rather than returning null.
		return allKeyPairsByIndex.get(nIndex);
	}

	KeyPair getKeyPair(PublicKey pubKey) {
		return getKeyPair(EMUtils.makeKeyId(pubKey));
	}

	KeyPair getKeyPair(String alias) {
		return allKeyPairsByAlias.get(alias);
	}
	
	KeyPair getKeyPair(PrivateKey prvKey) {
		return allKeyPairsByPrvKey.get(prvKey);
	}
	
	KeyPair[] enumAllKeyPairs() {
		return allKeyPairsByIndex.toArray(new KeyPair[0]);
	}
	
	KeyPair[] enumAllNotNullKeyPairs() {
		// The LinkedHashMap keeps the order in which each alias was first added.
		return allKeyPairsByAlias.values().toArray(new KeyPair[0]);
	}

	int notNullCount() {
		return allKeyPairsByAlias.size();
	}

	void clear() {
		allKeyPairsByIndex.clear();
		allKeyPairsByAlias.clear();
		allKeyPairsByPrvKey.clear();
	}
}
