/*
 * Builds and reads a signed certificate revocation list. The SIGNED base holds the outer
 * signature, and an inner to-be-signed sequence carries the signature algorithm, issuer name, two
 * update times and an optional list of revoked entries. The outer accessors cast the stored
 * to-be-signed part back to the inner type and return its component objects, so callers edit the
 * list in place. Setting the algorithm writes it both to the outer wrapper and to the inner
 * signature field.
 */
package kl.security.pki.pem2;

import kl.security.asn1.AsnObject;
import kl.security.asn1.ObjectIdentifier;
import kl.security.asn1.Sequence;
import kl.security.asn1.SequenceOf;
import kl.security.asn1.UTCTime;
import kl.security.pki.x509.AlgorithmIdentifier;
import kl.security.pki.x509.Name;
import kl.security.pki.x509.SIGNED;
import kl.security.pki.x509.SignatureAlgorithmIdentifier;

public class CertificateRevocationList extends SIGNED {

	
	class ToBeSigned extends Sequence{
		
		private SignatureAlgorithmIdentifier mSignature;
		private Name mIssuer;
		private UTCTime mLastUpdate;
		private UTCTime mNextUpdate;
		private SequenceOf mRevokedCertificates;
		
		public ToBeSigned(){
			
			mSignature = new SignatureAlgorithmIdentifier("signature");
			addComponent(mSignature);
			
			mIssuer = new Name("issuer");
			addComponent(mIssuer);
			
			mLastUpdate = new UTCTime("lastUpdate");
			addComponent(mLastUpdate);
			
			mNextUpdate = new UTCTime("nextUpdate");
			addComponent(mNextUpdate);
			
			mRevokedCertificates = new SequenceOf("revokedCertificates");
			// Each element is decoded as a CRLEntry. Marking the list optional lets the field be
			// absent, as in a list with no revocations.
			mRevokedCertificates.setComponentClass(CRLEntry.class);
			mRevokedCertificates.setOptional(true);
			addComponent(mRevokedCertificates);
			
		}
		
		public ToBeSigned(String ident){
			this();
			setIdentifier(ident);
		}
		
		public AlgorithmIdentifier getSignature(){
			return mSignature;
		}
		
		public Name getIssuer(){
			return mIssuer;
		}
		
		public UTCTime getLastUpdate(){
			return mLastUpdate;
		}
		
		public UTCTime getNextUpdate(){
			return mNextUpdate;
		}
		
		public SequenceOf getRevokedCertificates(){
			return mRevokedCertificates;
		}
		
	}
	
	public CertificateRevocationList(){
		// Installs the inner sequence under the identifier "tbs". Every getter below casts
		// getToBeSigned() to ToBeSigned, so those casts hold only while this object stays the
		// to-be-signed part.
		setToBeSigned(new ToBeSigned("tbs"));
	}
	
	public CertificateRevocationList(String ident){
		this();
		setIdentifier(ident);
	}
	
	/**
	 * Keeps the two algorithm identifiers in step. The base call sets the outer one, then the same
	 * OID is copied into the inner signature field and the same params object becomes its actual
	 * parameters value.
	 */
	public void setAlgorithmIdentifierValues(ObjectIdentifier algid, AsnObject params){
		super.setAlgorithmIdentifierValues(algid,params);
		getToBeSignedSignature().getAlgorithm().copy(algid);
		getToBeSignedSignature().getParameters().setActual(params);
	}
	
	public AlgorithmIdentifier getToBeSignedSignature(){
		return ((ToBeSigned)getToBeSigned()).getSignature(); 
	}
	
	public Name getIssuer(){
		return ((ToBeSigned)getToBeSigned()).getIssuer();
	}
	
	public UTCTime getLastUpdate(){
		return ((ToBeSigned)getToBeSigned()).getLastUpdate();
	}
	
	public UTCTime getNextUpdate(){
		return ((ToBeSigned)getToBeSigned()).getNextUpdate();
	}
	
	public SequenceOf getRevokedCertificates(){
		return ((ToBeSigned)getToBeSigned()).getRevokedCertificates();
	}
	
	/**
	 * Appends to the inner revokedCertificates list, so the entry becomes part of the to-be-signed
	 * data.
	 */
	public void addCRLEntry(CRLEntry entry){
		getRevokedCertificates().addComponent(entry);
	}
	
	
}
