/*
 * Models an ASN.1 choice among three key-management requests: apply, restore and revoke. The
 * no-argument constructor builds, tags and registers each alternative, and the identifier
 * constructor runs it first. The getters return those same registered objects, so callers fill or
 * read an alternative through them.
 */
package kl.security.pki.gb.kmV2.request;

import kl.security.asn1.Choice;
import kl.security.pki.gb.km.request.ApplyKeyReq;
import kl.security.pki.gb.km.request.RestoreKeyReq;
import kl.security.pki.gb.km.request.RevokeKeyReq;

public class RequestV2 extends Choice {
    /**
     * Built at field initialization, so it already exists when the constructor body tags it and
     * adds it as the first alternative.
     */
    private ApplyKeyReq applykeyreq=new ApplyKeyReq("applykeyreq");
    private RestoreKeyReq restorekeyreq;
    private RevokeKeyReq revokekeyreq;
    
    
    public RequestV2(){
        // Context-specific tags 0, 1 and 2 are what tell the alternatives apart. Each number must
        // stay unique within this choice.
        applykeyreq.setTag(CONTEXT, 0, IMPLICIT, true);
        addComponent(applykeyreq);
        restorekeyreq=new RestoreKeyReq("restorekeyreq");
        restorekeyreq.setTag(CONTEXT, 1, IMPLICIT, true);
        addComponent(restorekeyreq);
        revokekeyreq=new RevokeKeyReq("cancelkeyreq");
        revokekeyreq.setTag(CONTEXT, 2, IMPLICIT, true);
        addComponent(revokekeyreq);
    } 
    public RequestV2(String identifier){
        // Runs the default construction first so all alternatives exist before the identifier is
        // set.
        this();
        setIdentifier(identifier);
    }
    public ApplyKeyReq getApplykeyreq() {
        return applykeyreq;
    }
    public RestoreKeyReq getRestorekeyreq() {
        return restorekeyreq;
    }
    public RevokeKeyReq getRevokekeyreq() {
        return revokekeyreq;
    }
}
