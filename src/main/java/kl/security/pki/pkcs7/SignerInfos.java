/*
 * Models a SET OF SignerInfo whose decoded elements are created as SignerInfo. Each element added
 * through addComponent is given the authenticated type mapper held by this set at that moment.
 */
package kl.security.pki.pkcs7;

import kl.security.asn1.AsnObject;
import kl.security.asn1.SetOf;
import kl.security.asn1.TypeMapper;

/**
 * RFC 2315: SignerInfos  ::= SET OF SignerInfo
 */
public class SignerInfos extends SetOf
{
	static {
		System.out.println("20140826fixed: Adjust SignerInfos class compatibility with WIN7."); 
	}
	
    // Constructors
    public SignerInfos ()
    {
    	setComponentClass(SignerInfo.class);
    }

    public SignerInfos (String name)
    {
        this();
        setIdentifier(name);
    }


    // Public Methods
    public void setAuthenticatedTypeMapper(TypeMapper mapper)
    {
        // Call this before elements are added: addComponent copies the mapper into each SignerInfo
        // when it is added, so elements added earlier keep the mapper they were given.
        mAuthenticatedTypeMapper = mapper;
    }

    @Override
    public void addComponent(AsnObject component)
    {
        super.addComponent(component);
        SignerInfo signerInfo = (SignerInfo)component;
        signerInfo.setAuthenticatedTypeMapper(mAuthenticatedTypeMapper);
    }


    /**
     *  Get indexed SignerInfo.
     */
    public SignerInfo getSignerInfo(int element)
    {
        return (SignerInfo)getComponent(element);
    }


    // Private Attributes
    private TypeMapper mAuthenticatedTypeMapper;
}
