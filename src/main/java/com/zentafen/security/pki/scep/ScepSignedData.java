/*
 * Defines a signed-data SEQUENCE whose components are encoded and decoded in the order the
 * constructor adds them: version, digest algorithms, optional content info, certificates, CRLs and
 * signer infos. The accessors hand out the live component objects, so callers fill or read them in
 * place. The CRL and signer helpers delegate to those components, and the authenticated-attribute
 * type mapper is passed straight to the signer infos.
 */
package com.zentafen.security.pki.scep;

import com.zentafen.security.asn1.EncodeException;
import com.zentafen.security.asn1.Sequence;
import com.zentafen.security.asn1.TypeMapper;
import com.zentafen.security.pki.pem2.CertificateRevocationList;
import com.zentafen.security.pki.pkcs7.CertificateRevocationLists;
import com.zentafen.security.pki.pkcs7.ContentInfo;
import com.zentafen.security.pki.pkcs7.DigestAlgorithmIdentifiers;
import com.zentafen.security.pki.pkcs7.ExtendedCertificatesAndCertificates;
import com.zentafen.security.pki.pkcs7.SignerInfo;
import com.zentafen.security.pki.pkcs7.SignerInfos;
import com.zentafen.security.pki.pkcs7.Version;

import java.util.Vector;

public class ScepSignedData extends Sequence 
{
   private Version mVersion;
   private DigestAlgorithmIdentifiers mDigestAlgorithms;
   private ContentInfo mContentInfo;
   private ExtendedCertificatesAndCertificates mCertificates;
   private CertificateRevocationLists mCrls;
   private SignerInfos mSignerInfos;
    
   /**
    * The order of these addComponent calls fixes the field order of the encoding, so reordering
    * them changes the wire format.
    */
   public ScepSignedData()
   {
      // version
      mVersion = new Version("version");
      addComponent(mVersion);
      // digestAlgorithms
      mDigestAlgorithms = new DigestAlgorithmIdentifiers("scepDigestAlgorithms");
      addComponent(mDigestAlgorithms);
	// contentInfo
      mContentInfo = new ContentInfo("contentInfo");
      mContentInfo.setOptional(true);
      addComponent(mContentInfo);
	// optional certificates [tag 0]
      mCertificates = new ExtendedCertificatesAndCertificates("certificates"){
         // Overrides the contents so they are the plain concatenation of each component's
         // encoding, as produced by encodeComponents.
         protected byte[] makeContentsOctets() throws EncodeException {
      	     // concatenates the component encodings directly
      	     Vector v = encodeComponents();
            return catentateComponentEncodings(v);
         } 
      };
      // Tag 0 here and tag 1 on the CRLs let a decoder tell the two fields apart, since both sit
      // between the content info and the signer infos.
      mCertificates.setTag(128, 0, 1, true);
      addComponent(mCertificates);
	// optional crls [tag 1]
      mCrls = new CertificateRevocationLists("crls");
      mCrls.setTag(128, 1, 1, true);
      addComponent(mCrls);
	// signerInfos			
      mSignerInfos = new SignerInfos("signerInfos");
      addComponent(mSignerInfos);
   }
    
   public ScepSignedData(String id) 
   {
      this();
      setIdentifier(id);
   }
        
   /**
    * Only forwards the mapper to the signer infos, which use it for their authenticated
    * attributes.
    */
   public void setAuthenticatedTypeMapper(TypeMapper mapper)
   {
      mSignerInfos.setAuthenticatedTypeMapper(mapper);
   }

   public Version getVersion() { return mVersion; }            
   public DigestAlgorithmIdentifiers getDigestAlgorithms() { return mDigestAlgorithms; }            
   public ContentInfo getContentInfo() { return mContentInfo; }            
   public ExtendedCertificatesAndCertificates getCertificates() { return mCertificates; }            
   public CertificateRevocationLists getCrls() { return mCrls; }
   /**
    * Counts the components currently in the CRL set, so the result is zero until CRLs are added or
    * decoded.
    */
   public int getCrlCount() { return mCrls.getComponentCount(); }
   public CertificateRevocationList getCrl(int index)
   { 
      return mCrls.getCrl(index); 
   }
   public void addCrl(CertificateRevocationList crl) 
   {
      mCrls.addComponent(crl);
   }    
   public SignerInfos getSignerInfos() { return mSignerInfos; }
   public int getSignerCount() { return mSignerInfos.getComponentCount(); }
   public SignerInfo getSignerInfo(int index) { return mSignerInfos.getSignerInfo(index); }
}
