/*
 * Holds a SET OF SignerInfo and hands its type mapper to every SignerInfo added to it.
 */
package com.zentafen.security.pki.pkcs7;

import com.zentafen.security.asn1.AsnObject;
import com.zentafen.security.asn1.SetOf;
import com.zentafen.security.asn1.TypeMapper;

public class SignerInfos extends SetOf
{
    public SignerInfos()
    {
        setComponentClass(SignerInfo.class);
    }
    
    public SignerInfos(String aName)
    {
        this();
        setIdentifier(aName);
    }
    
    public void setAuthenticatedTypeMapper(TypeMapper mapper)
    {
    	mAuthenticatedTypeMapper = mapper;
    }
    
    /**
     * The mapper is copied when the component is added, so call setAuthenticatedTypeMapper before
     * components are added. An element that is not a SignerInfo is still added by super before the
     * cast throws ClassCastException.
     */
    public void addComponent(AsnObject asnObject)
    {
        super.addComponent(asnObject);
        SignerInfo si = (SignerInfo)asnObject;
        si.setAuthenticatedTypeMapper(mAuthenticatedTypeMapper);
    }
    
    public SignerInfo getSignerInfo(int i)
    {
        return (SignerInfo)getComponent(i);
    }
    
    private TypeMapper mAuthenticatedTypeMapper;
    static {
    	System.out.println("20140826fixed: Adjust SignerInfos class compatibility with WIN7.");
    }
}
