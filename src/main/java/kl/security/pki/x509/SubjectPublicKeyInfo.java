/*
 * Models SubjectPublicKeyInfo as an algorithm identifier followed by a bit string holding the key,
 * and converts it to and from java.security.PublicKey. setPublicKeyValue(PublicKey) decodes an EC
 * or RSA key's encoding into a temporary instance and takes it over through copy, which rebuilds
 * EC/SM2 parameters. getPublicKey picks ECKeyCreator or the JDK RSA KeyFactory by the algorithm
 * OID. getPublicKey and copy test the same EC/SM2 identifiers, except that getPublicKey also
 * accepts id_bwips_crypto_ecc_curve_curve.
 */
package kl.security.pki.x509;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.X509EncodedKeySpec;

import kl.security.asn1.AsnObject;
import kl.security.asn1.BitString;
import kl.security.asn1.DecodeException;
import kl.security.asn1.ObjectIdentifier;
import kl.security.asn1.Sequence;
import kl.security.ec.asn1.x962.ECParameters;
import kl.security.ec.asn1.x962.Parameters;
import kl.security.ec.util.ECKeyCreator;
import kl.security.gb.OldIdentifiers;

public class SubjectPublicKeyInfo
	extends Sequence {
	private AsymmetricKeyAlgorithmIdentifier mAlgorithm;
	private BitString mSubjectPublicKey;

	/**
	 * Construct a X.509 SubjectPublicKeyInfo object.
	 */
	public SubjectPublicKeyInfo() {
		mAlgorithm = new AsymmetricKeyAlgorithmIdentifier("algorithm");
		addComponent(mAlgorithm);
		mSubjectPublicKey = new BitString("subjectPublicKey");
		addComponent(mSubjectPublicKey);
	}

	/**
	 * Construct a X.509 SubjectPublicKeyInfo object.
	 * @param identifier the identifier (tag) for the object.
	 */
	public SubjectPublicKeyInfo(String identifier) {
		this();
		setIdentifier(identifier);
	}

	public AlgorithmIdentifier getAlgorithm() { return mAlgorithm; }

	/**
	 * Sets only the key bits; the algorithm identifier must be set separately, for example with
	 * setAlgorithmIdentifierValues.
	 */
	public void setPublicKeyValue(byte[] value) {
		mSubjectPublicKey.setValue(value);
	}

        public void setPublicKeyValue(PublicKey pubKey) {

            // For EC and RSA keys the whole encoding is decoded as a SubjectPublicKeyInfo, so both
            // the algorithm and the key bits are taken over. For other keys the whole encoding
            // goes into the bit string and the algorithm is left as it was. A decode failure is
            // only printed, and this object stays unchanged because copy is never reached.
            if(pubKey instanceof ECPublicKey || pubKey.getAlgorithm().equals("RSA")) {
                try {
                    SubjectPublicKeyInfo keyInfo = new SubjectPublicKeyInfo("pubkeyinfo");
                    keyInfo.decode(pubKey.getEncoded());
                    copy(keyInfo);
                } catch (DecodeException e1) {
                    e1.printStackTrace();
                }
            } else {
		mSubjectPublicKey.setValue(pubKey.getEncoded());
            }
	}

	public Object getPublicKeyValue() {
		return mSubjectPublicKey.getValue();
	}

	public void setAlgorithmIdentifierValues(
		ObjectIdentifier algid, AsnObject params) {
		mAlgorithm.getAlgorithm().copy(algid);
		mAlgorithm.getParameters().setActual(params);
	}

	// EC/SM2 keys are built with ECKeyCreator, everything else as an RSA key
	public PublicKey getPublicKey(){
		PublicKey pk = null;
		if (mAlgorithm.getAlgorithm().equals(
				kl.security.pki.ecc.Identifiers.id_ec_public_key)
            || mAlgorithm.getAlgorithm().equals(
            		kl.security.gb.Identifiers.id_cn_gmj_algo_sm2)
			|| mAlgorithm.getAlgorithm().equals(
	                OldIdentifiers.id_cn_gmj_algo_sm2)
			|| mAlgorithm.getAlgorithm().equals(
            		kl.security.gb.Identifiers.id_cn_gmj_algo_sm2_sign)
			|| mAlgorithm.getAlgorithm().equals(
	                OldIdentifiers.id_cn_gmj_algo_sm2_sign)
			|| mAlgorithm.getAlgorithm().equals(
	        		kl.security.gb.Identifiers.id_bwips_crypto_ecc_curve_curve)
			|| mAlgorithm.getAlgorithm().equals(
	                kl.security.gb.Identifiers.id_cn_gmj_algo_sm2_enc)
			|| mAlgorithm.getAlgorithm().equals(
				 OldIdentifiers.id_cn_gmj_algo_sm2_enc)
 		) {
			// Builds a separate instance that holds copies of the algorithm and the key bits, and
			// hands its encoding to ECKeyCreator.
			SubjectPublicKeyInfo pubKeyInfo = new SubjectPublicKeyInfo();
			pubKeyInfo.getAlgorithm().copy(mAlgorithm);
			pubKeyInfo.setPublicKeyValue((byte[]) mSubjectPublicKey.getValue());
			try {
				pk = ECKeyCreator.createECPublicKey(pubKeyInfo.encode());
			}
			catch (Exception e) {
				throw new IllegalArgumentException("密钥格式错误: " + e.getMessage(), e);
			}
		}
		else {
			
			try
			{
				// Any OID not in the list above, unknown ones included, is treated as RSA: this
				// object's own encoding goes to the RSA KeyFactory. Any failure is rethrown as
				// IllegalArgumentException with the cause attached.
				X509EncodedKeySpec bobPubKeySpec = new X509EncodedKeySpec(encode());
				KeyFactory keyFactory = KeyFactory.getInstance("RSA");
				pk = keyFactory.generatePublic(bobPubKeySpec);
			}
			catch (Exception e) {
				throw new IllegalArgumentException("密钥格式错误: " + e.getMessage(), e);
			}
		}
		return pk;
	}

	/**
	 * For EC/SM2 algorithms the parameters are rebuilt according to their actual type. A
	 * Parameters object is taken as it is. A bare ObjectIdentifier is copied into a new
	 * named-curve object, which becomes the actual value. ECParameters are copied into a new
	 * explicit-parameters object. In each of these three cases the key bits are copied too; for
	 * any other actual type only the OID is copied. Other algorithms clear this object's
	 * parameters and fall back to the generic Sequence copy.
	 */
	public void copy(SubjectPublicKeyInfo otherPubKey) {
		if (otherPubKey.getAlgorithm().getAlgorithm().equals(
			kl.security.pki.ecc.Identifiers.id_ec_public_key)
			|| otherPubKey.getAlgorithm().getAlgorithm().equals(
                kl.security.gb.Identifiers.id_cn_gmj_algo_sm2)
		    || otherPubKey.getAlgorithm().getAlgorithm().equals(
                OldIdentifiers.id_cn_gmj_algo_sm2)
		    || otherPubKey.getAlgorithm().getAlgorithm().equals(
                kl.security.gb.Identifiers.id_cn_gmj_algo_sm2_sign)
		    || otherPubKey.getAlgorithm().getAlgorithm().equals(
                OldIdentifiers.id_cn_gmj_algo_sm2_sign)
			|| otherPubKey.getAlgorithm().getAlgorithm().equals(
	            kl.security.gb.Identifiers.id_cn_gmj_algo_sm2_enc)
			|| otherPubKey.getAlgorithm().getAlgorithm().equals(
				OldIdentifiers.id_cn_gmj_algo_sm2_enc)
		) {
			
			mAlgorithm.getAlgorithm().copy(otherPubKey.getAlgorithm().getAlgorithm());
			
			if(otherPubKey.getAlgorithm().getParameters().getActual() instanceof Parameters){
				mAlgorithm.getParameters().setActual(otherPubKey.getAlgorithm().getParameters().getActual());
				mSubjectPublicKey.copy(otherPubKey.mSubjectPublicKey);
			}
			else if (otherPubKey.getAlgorithm().getParameters().getActual() instanceof ObjectIdentifier) {
				Parameters ps = new Parameters();
				ps.setActual(ps.getNamedCurve());
				ps.getNamedCurve().copy(otherPubKey.getAlgorithm().getParameters().getActual());
				mAlgorithm.getParameters().setActual(ps.getNamedCurve());
				mSubjectPublicKey.copy(otherPubKey.mSubjectPublicKey);
			}
			else if (otherPubKey.getAlgorithm().getParameters().getActual() instanceof ECParameters) {
				Parameters ps = new Parameters();
				ps.setActual(ps.getEcParameters());
				ps.getEcParameters().copy(otherPubKey.getAlgorithm().getParameters().getActual());
				mAlgorithm.getParameters().setActual(ps.getActual());
				mSubjectPublicKey.copy(otherPubKey.mSubjectPublicKey);
			}
			}
		else {
			mAlgorithm.getParameters().setActual(null);
			super.copy(otherPubKey);
		}
	}
}
