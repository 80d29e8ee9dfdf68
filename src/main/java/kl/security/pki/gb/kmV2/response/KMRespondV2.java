/*
 * Defines a signed response: an OccaSIGNED whose body is the inner TBSRespond sequence of version,
 * entity name, respond list, respond time and task number. The constructor installs a TBSRespond
 * named "tbs" through setToBeSigned. Each getter casts the body back to TBSRespond and returns one
 * field, so none of them works if the body is replaced by another type.
 */
package kl.security.pki.gb.kmV2.response;

import kl.security.asn1.AsnInteger;
import kl.security.asn1.Sequence;
import kl.security.pki.gb.km.EntName;
import kl.security.pki.gb.km.TaskTag;
import kl.security.pki.gb.km.response.RespondTime;
import kl.security.pki.gb.kmV2.OccaSIGNED;
import kl.security.pki.x509.Version;

public class KMRespondV2 extends OccaSIGNED {
    /**
     * Non-static inner class; the addComponent order in its constructor fixes the encoded field
     * order.
     */
    public class TBSRespond extends Sequence {
        private Version mVersion = new Version("version");

        private EntName entName;

        private RespondListV2 respondlist;

        private RespondTime respondTime;

        private AsnInteger taskNo;
        
        public TBSRespond() {
            addComponent(mVersion);
            entName = new EntName("entName");
            addComponent(entName);
            respondlist = new RespondListV2("respondlist");
            addComponent(respondlist);
            respondTime = new RespondTime("respondTime");
            addComponent(respondTime);
            // A TaskTag stored in an AsnInteger field, so getTaskNo returns it under that wider
            // type.
            taskNo = new TaskTag("taskNO");
            addComponent(taskNo);
        }

        public TBSRespond(String identifier) {
            this();
            setIdentifier(identifier);
        }
    }
    public KMRespondV2() {
        super();
        // Fills the body slot that OccaSIGNED left empty at index 0.
        setToBeSigned(new TBSRespond("tbs"));
        
    }

    public KMRespondV2(String identifier) {
        this();
        setIdentifier(identifier);
    }
    public Version getVersion() {
        return ((TBSRespond) getToBeSigned()).mVersion;
    }

    /**
     * Despite the name, this returns the entName field of the body.
     */
    public EntName getCaName() {
        return ((TBSRespond) getToBeSigned()).entName;
    }
    public AsnInteger getTaskNo(){
        return ((TBSRespond) getToBeSigned()).taskNo;
    }
    public RespondListV2 getRespondList(){
        return ((TBSRespond) getToBeSigned()).respondlist;
    }
    public RespondTime getRespondTime(){
        return ((TBSRespond) getToBeSigned()).respondTime;
    }
}
