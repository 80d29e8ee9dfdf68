/*
 * An ASN.1 CHOICE of EC domain parameters: explicit ECParameters, a named-curve OID, or NULL. The
 * getters give access to each alternative.
 */
package kl.security.ec.asn1.x962;

import kl.security.asn1.Choice;
import kl.security.asn1.Null;
import kl.security.asn1.ObjectIdentifier;

public class Parameters extends Choice{
	private ECParameters ecParameters;
	private ObjectIdentifier namedCurve;
	private Null implicitlyCA;
	
	public Parameters(){
		// The alternatives are registered in this order: explicit parameters, then the named
		// curve, then NULL.
		ecParameters=new ECParameters();
		addComponent(ecParameters);
		
		namedCurve=new ObjectIdentifier();
		addComponent(namedCurve);
		
		implicitlyCA=new Null();
		addComponent(implicitlyCA);
	}
	public Parameters(String identifier){
		this();
		setIdentifier(identifier);
	}
	public ECParameters getEcParameters() {
		return ecParameters;
	}
	public ObjectIdentifier getNamedCurve() {
		return namedCurve;
	}
	public Null getImplicitlyCA() {
		return implicitlyCA;
	}
}
