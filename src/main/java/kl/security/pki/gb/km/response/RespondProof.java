/*
 * SEQUENCE holding the response proof: a signature algorithm identifier followed by the proof
 * value as an octet string. KMRespond places it under explicit context tag 0.
 */
package kl.security.pki.gb.km.response;

import kl.security.asn1.OctetString;
import kl.security.asn1.Sequence;
import kl.security.pki.x509.AlgorithmIdentifier;
import kl.security.pki.x509.SignatureAlgorithmIdentifier;

/** 
 * 应答证明 
 * 
 */
public class RespondProof extends Sequence{

    /**
     * 签名算法标识符
     */
    private SignatureAlgorithmIdentifier algorithIndentifer=
    		new SignatureAlgorithmIdentifier("algorithIndentifer");
    
    /**
     * 应答证明值 
     */
    private OctetString respondProofValue;
    public RespondProof(){
        // The algorithm identifier is added first, so it comes before the proof value in the
        // encoding.
        addComponent(this.algorithIndentifer);
        this.respondProofValue=new OctetString("RespondProofValue");
        addComponent(respondProofValue);
    }
    public RespondProof(String identifier){
        this();
        this.setIdentifier(identifier);
    }
    /**
     * Returns the SignatureAlgorithmIdentifier field, typed as its AlgorithmIdentifier supertype.
     */
    public AlgorithmIdentifier getAlgorithIndentifer(){
        return this.algorithIndentifer;
    }
    public OctetString getProofValue(){
        return this.respondProofValue;
    }
}
