/*
 * An ASN.1 CHOICE among four response kinds. Each alternative gets an implicit context tag, 0 to
 * 3, in the order they are added. The apply and restore alternatives share the type RetKeyRespond,
 * so only their tags, 0 versus 1, tell them apart.
 */
package kl.security.pki.gb.kmV2.response;

import kl.security.asn1.Choice;
import kl.security.pki.gb.km.response.RetKeyRespond;
import kl.security.pki.gb.km.response.RevokeKeyRespond;

public class RespondV2 extends Choice {
    /**
     * Built at its declaration, so it already exists when the constructor sets its tag.
     */
    private RetKeyRespond applyKeyRespond=new RetKeyRespond("applyKeyRespond");
    private RetKeyRespond restoreKeyRespond;
    private RevokeKeyRespond revokeKeyRespond;
    private ErrorPkgRespondV2 errorPkgRepond;
    
    public RespondV2(){
        applyKeyRespond.setTag(CONTEXT, 0, IMPLICIT, true);
        addComponent(applyKeyRespond);
        restoreKeyRespond=new RetKeyRespond("restoreKeyRespond");
        // Without this distinct tag, restoreKeyRespond would carry the same tag as
        // applyKeyRespond, since both are RetKeyRespond.
        restoreKeyRespond.setTag(CONTEXT, 1, IMPLICIT, true);
        addComponent(restoreKeyRespond);
        revokeKeyRespond=new RevokeKeyRespond("revokeKeyRespond");
        revokeKeyRespond.setTag(CONTEXT, 2, IMPLICIT, true);
        addComponent(revokeKeyRespond);
        errorPkgRepond=new ErrorPkgRespondV2("errorPkgRepond");
        errorPkgRepond.setTag(CONTEXT, 3, IMPLICIT, true);
        addComponent(errorPkgRepond);
        
    } 
    public RespondV2(String identifier){
        this();
        setIdentifier(identifier);
    }
    public RetKeyRespond getApplyKeyRespond() {
        return applyKeyRespond;
    }
    public RetKeyRespond getRestoreKeyRespond() {
        return restoreKeyRespond;
    }
    public RevokeKeyRespond getRevokeKeyRespond() {
        return revokeKeyRespond;
    }
    public ErrorPkgRespondV2 getErrorPkgRepond() {
        return errorPkgRepond;
    }
}
