/*
 * An ASN.1 SEQUENCE holding a signature algorithm identifier followed by an octet string value,
 * used as the context-tagged requestProof field of CARequest's inner request.
 */
package kl.security.pki.gb.km.request;

import kl.security.asn1.DecodeException;
import kl.security.asn1.DecodeStream;
import kl.security.asn1.OctetString;
import kl.security.asn1.Sequence;
import kl.security.pki.x509.AlgorithmIdentifier;
import kl.security.pki.x509.SignatureAlgorithmIdentifier;

public class RequestProof  extends Sequence{
	private SignatureAlgorithmIdentifier algorithIndentifer ;
	private OctetString reqProofValue;
	public RequestProof() {
		algorithIndentifer = new SignatureAlgorithmIdentifier("algorithIndentifer");
		addComponent(algorithIndentifer);

		reqProofValue=new OctetString("RequestProofValue") ;
		addComponent(reqProofValue);
	}
	
	public RequestProof(String identifier) {
		this();
	    setIdentifier(identifier);
	}

	public AlgorithmIdentifier getAlgorithIndentifer() {
		return algorithIndentifer;
	}
	public OctetString getProofValue() {
		return reqProofValue;
	}
	@Override
	public void decode(DecodeStream stream) throws DecodeException {
		super.decode(stream);
	}
}
