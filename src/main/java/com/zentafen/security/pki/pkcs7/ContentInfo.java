package com.zentafen.security.pki.pkcs7;

import com.zentafen.security.asn1.Any;
import com.zentafen.security.asn1.AsnObject;
import com.zentafen.security.asn1.DecodeException;
import com.zentafen.security.asn1.DecodeListener;
import com.zentafen.security.asn1.EncodeException;
import com.zentafen.security.asn1.OctetString;
import com.zentafen.security.asn1.Sequence;
import com.zentafen.security.asn1.TypeMapper;
import com.zentafen.security.pki.pkcs12.PKIException;
import com.zentafen.security.pki.pkcs12.SafeBag;
import com.zentafen.security.pki.pkcs12.SafeContents;
import com.zentafen.security.pki.pkcs8.EncryptedPrivateKeyInfo;
import com.zentafen.security.pki.pkcs9.FriendlyName;
import com.zentafen.security.pki.pkcs9.LocalKeyId;
import com.zentafen.security.pki.x509.Certificate;

import java.security.PrivateKey;

/**
 * Describes the ContentInformation ASN.1 Type found in PKCS#7.
 */
public class ContentInfo extends Sequence {

    /**
     * Constructs an empty ContentInfo element.
     */
    public ContentInfo() {
        // The content type goes in first because components encode and decode in the order they
        // are added, and PKCS#7 puts contentType before content. mContentType is already set here
        // because field initializers run before this body.
        addComponent(mContentType);
        mContent = new Any("content");
        // The content is tagged context-specific [0], as PKCS#7 tags the ContentInfo content
        // field.
        mContent.setTag(128, 0, 2, true);
        addComponent(mContent);
        
        // Add a DecodeListener so that we can determine the content type of
        // the PKCS #7 and create the appropriate type in mContent.
        mContentType.addDecodeListener(new DecodeListener() {

            public void objectDecoded(AsnObject obj) throws DecodeException {
                ContentInfo.this.determineContentType(obj);
            }
        });
    }
    
    /**
     * Constructs a named ContentInfo element.
     */
    public ContentInfo(String identifier) {
        this();
        setIdentifier(identifier);
    }
    
    /**
     * This mapper only takes effect if it is set before decoding. If none is set, decoding a
     * signedData creates a SignerInfoTypeMapper and keeps it, so later signed contents reuse the
     * same instance.
     */
    public void setAuthenticatedTypeMapper(TypeMapper typeMapper)
    {
    	mAuthenticatedTypeMapper = typeMapper;
    }
    
    /**
     * Called by the DecodeListener mContentType.
     */
    private void determineContentType(AsnObject obj) throws DecodeException {
        Identifiers.touch();    // Load the class static identifiers
        if (obj.equals(Identifiers.data)) {
            mContent.setActual(new Data("data"));
        } else if (obj.equals(Identifiers.signedData)) {
            SignedData signedData = new SignedData("signedData");
            if (mAuthenticatedTypeMapper == null) {
                mAuthenticatedTypeMapper = new SignerInfoTypeMapper();
            }
            signedData.setAuthenticatedTypeMapper(mAuthenticatedTypeMapper);
            mContent.setActual(signedData);
        } else if (obj.equals(Identifiers.encryptedData)) {
    		EncryptedData encryptedData = new EncryptedData("encryptedData");
            mContent.setActual(encryptedData);
        } else if (obj.equals(Identifiers.digestedData)) {
            // Digested data and TSTInfo content are not parsed further here; they stay as raw
            // octets.
            mContent.setActual(new OctetString());
        } else if (obj.equals(Identifiers.signedAndEnvelopedData)) {
            SignedAndEnvelopedData signedAndEnvelopedData = new SignedAndEnvelopedData();
            mContent.setActual(signedAndEnvelopedData);
        } else if (obj.equals(com.zentafen.security.pki.pkcs9.Identifiers.id_ct_TSTInfo)) {
            mContent.setActual(new OctetString());
        } else if (obj.equals(Identifiers.envelopedData)) {
            EnvelopedData envelopedData = new EnvelopedData("envelopedData");
            mContent.setActual(envelopedData);
        }else if (obj.equals(koal.security.gb.Identifiers.id_cn_gmj_std_base_security_msg_envelopedData)) {
            EnvelopedData envelopedData = new EnvelopedData("cn_gmj_std_base_security_msg_envelopedData");
            mContent.setActual(envelopedData);
        }
        else if (obj.equals(koal.security.gb.Identifiers.id_cn_gmj_std_base_security_msg_data)) {
            mContent.setActual(new Data("cn_gmj_std_base_security_msg_data"));
        }
        else if (obj.equals(koal.security.gb.Identifiers.id_cn_gmj_std_base_security_msg_signedData)) {
            SignedData signedData = new SignedData("cn_gmj_std_base_security_msg_signedData");
            if (mAuthenticatedTypeMapper == null) {
                mAuthenticatedTypeMapper = new SignerInfoTypeMapper();
            }
            signedData.setAuthenticatedTypeMapper(mAuthenticatedTypeMapper);
            mContent.setActual(signedData);
        }
        else {
            throw new DecodeException("unimplemented pkcs7.ContentType " + obj.toString());
        }
    }
    
    /**
     * Return the ContentType Element of this object.
     * <p>Note: although the ContentType will implement the methods of 
     * class AsnObject, we cannot directly call AsnObject methods upon the 
     * ContentType unless the ContentType is already valid -- which might not be
     * the case for a newly constructed ContentInfo object.</p>
     * <p>To remove the ambiguity between called an Object Sequence method and an
     * AsnObject method, developers must call getContentType().copy( ... ) before
     * calling any other method on the ContentType.</p>  
     */
    public ContentType getContentType() {
        return mContentType;
    }

    public Any getContent() {
        return mContent;
    }

    /**
     * 包一个私钥到SafeBag
     * 
     * @throws Exception
     */
    public void wrapPrivateKey(byte[] kSalt, int iterations, PrivateKey privKey, 
    	Certificate x509Cert, char[] password, String friendlyName) throws Exception {
    	EncryptedPrivateKeyInfo encPrvKeyInfo = new EncryptedPrivateKeyInfo(privKey, password, kSalt, iterations);
        SafeBag safeBag = new SafeBag("safeBag");
        safeBag.getBagId().copy(com.zentafen.security.pki.pkcs12.Identifiers.pkcs8ShroudedKeyBag);
        safeBag.getBagValue().setActual(encPrvKeyInfo);
        
        FriendlyName fn = new FriendlyName("friendlyName");
        fn.setValue(friendlyName);
        safeBag.addAttribute(com.zentafen.security.pki.pkcs9.Identifiers.friendlyName, fn);
        
        LocalKeyId localKeyId = new LocalKeyId(x509Cert);
        safeBag.addAttribute(com.zentafen.security.pki.pkcs9.Identifiers.localKeyId, localKeyId);
        
        SafeContents safeContents = new SafeContents("safeContents");
        safeContents.addComponent(safeBag);
        
        getContentType().copy(Identifiers.data);
        try
        {
	        Data data = new Data("data");
	        // The SafeContents is encoded at this point, so later changes to safeBag or
	        // safeContents do not reach the stored content.
	        byte[] rawData = safeContents.encode();
	        data.setValue(rawData);
	        getContent().setActual(data);
        }catch(EncodeException e)
        {
        	// Encoding failures are rethrown as PKIException, keeping the cause.
        	throw new PKIException("Unable to ASN.1 encode the newly created " +
        			"SafeContents", e);
        }
    }
    
    ContentType mContentType = new ContentType("contentType");
    Any mContent;
    TypeMapper mAuthenticatedTypeMapper;
}
