/*
 * Models the PBKDF2 parameter sequence (salt, iteration count, optional key length, PRF) and
 * derives key bytes from a password with it. derive reads the explicit salt, the iteration count
 * and the PRF OID from the components, so these must be decoded or set first. The PRF OID defaults
 * to the hmacWithSHA1 value.
 */
package kl.security.pki.pkcs5;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import kl.security.asn1.AsnInteger;
import kl.security.asn1.Sequence;
import kl.security.pki.x509.AlgorithmIdentifier;

public class PBKDF2Params extends Sequence {
	private SaltChoice salt;
	private AsnInteger iterationCount;
	private AsnInteger keyLength;
	private AlgorithmIdentifier prf;
	public PBKDF2Params() {
		salt=new SaltChoice("salt");
		addComponent(salt);
		iterationCount=new AsnInteger("iterationCount");
		addComponent(iterationCount);
		keyLength=new AsnInteger("keyLength");
		keyLength.setOptional(true);
		addComponent(keyLength);
		prf=new AlgorithmIdentifier("prf");
		prf.getAlgorithm().setDefaultValue(Identifiers.hmacWithSHA1.getValue());
		addComponent(prf);
	}
	public PBKDF2Params(String name) {
		this();
		setIdentifier(name);
	}
	public SaltChoice getSalt() {
		return salt;
	}
	public AsnInteger getIterationCount() {
		return iterationCount;
	}
	public AsnInteger getKeyLength() {
		return keyLength;
	}
	
	public AlgorithmIdentifier getPrf() {
		return prf;
	}
	
	/**
	 * Each output block is T = U1 xor U2 xor ... xor Uc, with c equal to iterationCount. U1 is the
	 * HMAC of salt followed by the block number, and each later U is the HMAC of the one before.
	 * With c = 0 the inner loop never runs and the key is all zeros.
	 */
	public byte[] derive(byte[] pass) throws Exception {
		//derived key length is fixed at 64 bytes; the keyLength field is not used
		int dKeyLength=64;
		byte[] s=(byte[])salt.getSpecified().getValue();
		byte[] key=new byte[dKeyLength];
		int hLen=0;
		String macName=null;
		if(prf.getAlgorithm().equals(Identifiers.hmacWithSHA1)) {
			macName="HMacSHA1";
		}
		else if(prf.getAlgorithm().equals(Identifiers.hmacWithSHA256)) {
			macName="HMacSHA256";
		}
		Mac mac=Mac.getInstance(macName);
		hLen=mac.getMacLength();
		SecretKey secretKey=new SecretKeySpec(pass, macName);
		//number of hLen-sized blocks needed to cover the derived key
		int l=(dKeyLength/hLen)+((dKeyLength%hLen)==0?0:1);
		for(int i=0;i<l;i++) {
			byte[] T=new byte[hLen];
			//U1 is computed over salt || INT(i+1), big-endian
			byte[] U=null;
			for(int j=0;j<this.iterationCount.getIntValue();j++) {
				if(j==0) {
					U=new byte[s.length+4];
					System.arraycopy(s, 0,U , 0, s.length);
					U[s.length+0]=(byte)((i+1)>>24);
					U[s.length+1]=(byte)((i+1)>>16);
					U[s.length+2]=(byte)((i+1)>>8);
					U[s.length+3]=(byte)((i+1)>>0);
				}
				mac.init(secretKey);
				U=mac.doFinal(U);
				for(int k=0;k<hLen;k++) {
					T[k]=(byte)(T[k]^U[k]);
				}
			}
			int length=hLen;
			// The last block copies only the remainder: with hLen 20 that is 64 - 3*20 = 4 bytes,
			// and with hLen 32 it is a full 32.
			if(i==l-1) {
				length=dKeyLength-i*hLen;
			}
			System.arraycopy(T, 0, key, i*hLen, length);
		}
		return key;
	}
}
