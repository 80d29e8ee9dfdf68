package kl.security.pki.acrmf;

import kl.security.asn1.Sequence;
import kl.security.pki.x509.GeneralNames;

/**
 * IetfAttrSyntax: an optional policy authority and a sequence of values.
 */
public class IetfAttrSyntax extends Sequence {

	GeneralNames policyAuthority = new GeneralNames("policyAuthority");
	IetfAttrSyntaxValues  values;

	public IetfAttrSyntax(){
		// policyAuthority is encoded as the context-specific [0]. It is added first
		// because components are encoded in the order added.
		policyAuthority.setTag(CONTEXT, 0, EXPLICIT, true);
		addComponent(policyAuthority);

		values = new IetfAttrSyntaxValues("values");
		addComponent(values);
	}

	public IetfAttrSyntax(String id_){
		this();
		setIdentifier(id_);
	}

	public GeneralNames getPolicyAuthority() {
		return this.policyAuthority;
	}

	public IetfAttrSyntaxValues getValues() {
		return this.values;
	}
}
