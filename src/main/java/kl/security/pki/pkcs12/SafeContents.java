/*
 * Models a PKCS #12 SafeContents as a sequence whose elements decode as SafeBag, each read back by
 * index.
 */
package kl.security.pki.pkcs12;

import kl.security.asn1.SequenceOf;

/**
 * PKCS #12 SafeContents ::= SEQUENCE OF SafeBag
 */
public class SafeContents extends SequenceOf {

	public SafeContents(){
		setComponentClass(SafeBag.class);
	}

	public SafeContents(String ident){
		this();
		setIdentifier(ident);
	}

	public SafeBag getSafeBagAt(int index){
		return (SafeBag)getComponent(index);
	}
}
