/*
 * Defines a CA request: an OccaSIGNED whose body is the inner KSRequest sequence of version, CA
 * name, request list, request time and task number. The no-argument constructor installs a
 * KSRequest named "tbs" as the body. Each getter casts getToBeSigned() back to KSRequest and
 * returns one of its fields. The getters therefore rely on the body never being swapped for
 * another type, which only a subclass could do through the protected setToBeSigned.
 */
package kl.security.pki.gb.kmV2.request;

import kl.security.asn1.AsnInteger;
import kl.security.asn1.Sequence;
import kl.security.pki.gb.km.EntName;
import kl.security.pki.gb.km.TaskTag;
import kl.security.pki.gb.km.request.RequestTime;
import kl.security.pki.gb.kmV2.OccaSIGNED;
import kl.security.pki.x509.Version;

/*
 * tbsCARequest ::= SEQUENCE {
 * 		version			Version,
 * 		CAName			EntName,
 * 		requestList 	RequestList,
 * 		requestTime     RequestTime,  
 * 		taskNO   Integer
 * 		  }
 * 	KSSignedCARequest ::= SEQUENCE {
 * 		tbsCARequest KSRequest,
 * 		signatureAlg AlgorithmIdentifier,
 * 		signature    OCTET STRING
 * 	}
 * 		
 * 
 */
public class CARequestV2 extends OccaSIGNED {

    /**
     * A non-static inner class, so each instance belongs to an enclosing CARequestV2. The order of
     * the addComponent calls fixes the field order of the sequence.
     */
    public class KSRequest extends Sequence {
        private Version mVersion = new Version("version");

        private EntName caName;

        private RequestListV2 requestList;

        private RequestTime requestTime;

        private AsnInteger taskNo;

        public KSRequest() {
            addComponent(mVersion);
            caName = new EntName("caName");
            addComponent(caName);
            requestList = new RequestListV2("requestList");
            addComponent(requestList);
            requestTime = new RequestTime("requestTime");
            addComponent(requestTime);
            // The field is declared as AsnInteger but holds a TaskTag, so getTaskNo exposes only
            // the AsnInteger view.
            taskNo = new TaskTag("taskNO");
            addComponent(taskNo);

        }

        public KSRequest(String identifier) {
            this();
            setIdentifier(identifier);
        }
    }

    public CARequestV2() {
        super();

        // Replaces the empty slot reserved by the OccaSIGNED constructor. Every getter below needs
        // this body to be a KSRequest.
        setToBeSigned(new KSRequest("tbs"));

    }

    public CARequestV2(String identifier) {
        this();
        setIdentifier(identifier);
    }

    public Version getVersion() {
        return ((KSRequest) getToBeSigned()).mVersion;
    }

    public EntName getCaName() {
        return ((KSRequest) getToBeSigned()).caName;
    }

    public RequestListV2 getRequestList() {
        return ((KSRequest) getToBeSigned()).requestList;
    }

    public RequestTime getRequestTime() {
        return ((KSRequest) getToBeSigned()).requestTime;
    }

    public AsnInteger getTaskNo() {
        return ((KSRequest) getToBeSigned()).taskNo;
    }
}
