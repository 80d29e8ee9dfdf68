/*
 * Wraps any attribute value. Copying from a SvceAuthInfo, IetfAttrSyntax or RoleSyntax builds a
 * fresh object of that class, copies into it and makes it the actual value; any other source falls
 * back to the inherited copy.
 */
package kl.security.pki.acrmf;

import kl.security.asn1.Any;
import kl.security.asn1.AsnObject;

public class AttributeValue extends Any {
	
	public AttributeValue()
	{
		super();
	}
	public AttributeValue(String  identifier)
	{
		this();
		setIdentifier(identifier);
	}
	
	public void copy(AsnObject rhs)
	{
		if(rhs instanceof SvceAuthInfo)
		{
		  SvceAuthInfo gn=new SvceAuthInfo("svceAuthInfo");	
		  gn.copy(rhs);
		  setActual(gn);	
		}
		else if(rhs instanceof IetfAttrSyntax)
		{
			IetfAttrSyntax gn=new IetfAttrSyntax("ietfAttrSyntax");	
			gn.copy(rhs);
			setActual(gn);	
		}
		else if(rhs instanceof RoleSyntax)
		{
			RoleSyntax gn=new RoleSyntax("roleSyntax");	
			gn.copy(rhs);
			setActual(gn);	
		}
		else
		{
			super.copy(rhs);
		}
	}
    
	
}
