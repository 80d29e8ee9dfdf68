/*
 * Models a sequence of ContentInfo items and offers lookups over it. getFirst returns the first
 * item whose content type matches, and it backs both the encrypted-data and enveloped-data
 * lookups. getSafeBagInData decodes each plain data item's bytes as safe contents and scans them
 * for a bag of the given type.
 */
package kl.security.pki.pkcs12;

import kl.security.asn1.DecodeException;
import kl.security.asn1.ObjectIdentifier;
import kl.security.asn1.SequenceOf;
import kl.security.pki.pkcs7.ContentInfo;
import kl.security.pki.pkcs7.Data;

public class AuthenticatedSafe extends SequenceOf {

	
	public AuthenticatedSafe(){
		setComponentClass(ContentInfo.class);		
	}
	
	public AuthenticatedSafe(String ident){
		this();
		setIdentifier(ident);
	}

	public ContentInfo getContentInfoAt(int index){
		return (ContentInfo)getComponent(index);
	}
	

	/**
	 * Scans the items in list order and returns null when no item matches or the list is empty.
	 */
	private ContentInfo getFirst(ObjectIdentifier which){
		ContentInfo ci;
		for (int i=0; i<getComponentCount(); i++){
			ci = (ContentInfo)getComponent(i);
			if (ci.getContentType().equals(which)){
				return ci;
			}
		}
		return null;
	}
	
	public SafeBag getSafeBagInData(ObjectIdentifier type) throws DecodeException{
		
		for (int i=0; i<getComponentCount(); i++){
			
			ContentInfo ci = (ContentInfo)getComponent(i);
			if (ci.getContentType().equals(kl.security.pki.pkcs7.Identifiers.data)){
				
				SafeContents sc = new SafeContents("safeContents");
				// Each data item's payload is decoded into a new SafeContents. A malformed payload
				// throws DecodeException and stops the whole search.
				sc.decode((byte[])((Data)ci.getContent().getActual()).getValue());
				
				// The first matching bag wins, searching data items in order and the bags within
				// each item in order. The method returns null if none match.
				for (int j=0; j<sc.getComponentCount(); j++){
					if (sc.getSafeBagAt(j).getBagId().equals(type)){
						return sc.getSafeBagAt(j);
					}
				}

			}
		}
		
		return null;
		
	}
	
	public ContentInfo getFirstEncryptedData(){
		return getFirst(kl.security.pki.pkcs7.Identifiers.encryptedData);
	}
	
	public ContentInfo getFirstEnvelopedData(){
		return getFirst(kl.security.pki.pkcs7.Identifiers.envelopedData);
	}
	
	
}
