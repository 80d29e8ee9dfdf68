/*
 * Models an ASN.1 sequence holding an integer error number followed by a free-text error
 * description. The constructor registers the two components in that order, which fixes their order
 * in the sequence.
 */
package kl.security.pki.gb.kmV2.response;

import kl.security.asn1.AsnInteger;
import kl.security.asn1.Sequence;
import kl.security.pki.cmp.PKIFreeText;

public class ErrorPkgRespondV2 extends Sequence {
    private AsnInteger errNo=new AsnInteger("errNo");
    private PKIFreeText errDesc;
    public ErrorPkgRespondV2(){
        addComponent(errNo);
        errDesc=new PKIFreeText("errDesc");
        // Tagged [0] in the context-specific class, which sets it apart from the untagged errNo
        // before it.
        errDesc.setTag(CONTEXT, 0, EXPLICIT, true);
        addComponent(errDesc);
    } 
    /**
     * Calls this() first, so both components are built and added before the identifier is set.
     */
    public ErrorPkgRespondV2(String identifier){
        this();
        setIdentifier(identifier);
    }
    public AsnInteger getErrNo() {
        return errNo;
    } 
    public PKIFreeText getErrDesc() {
        return errDesc;
    }
    
}
