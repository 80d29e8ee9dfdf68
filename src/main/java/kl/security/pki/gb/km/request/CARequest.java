/*
 * Defines a signed request whose GBSIGNED base carries a to-be-signed KSRequest holding version,
 * CA name, request type, a list of requests, time, a proof and a task tag. Each getter casts the
 * to-be-signed part back to KSRequest, so replacing it with another type makes them throw
 * ClassCastException. During decoding, ReqType reports the type it finds to RequestList, which
 * then tells each Request which structure to decode.
 */
package kl.security.pki.gb.km.request;

import kl.security.asn1.Sequence;
import kl.security.pki.gb.km.EntName;
import kl.security.pki.gb.km.TaskTag;
import kl.security.pki.x509.GBSIGNED;
import kl.security.pki.x509.Version;

public class CARequest extends GBSIGNED {

	public class KSRequest extends Sequence {
		/**
		 * Created in the field initializer, so the constructor adds it first and version leads the
		 * sequence.
		 */
		private Version mVersion = new Version("version");
		private EntName caName;
		private ReqType reqType;
		private RequestList requestList;
		private RequestTime requestTime;
		private RequestProof requestProof;
		private TaskTag taskTag;

		public KSRequest() {
			addComponent(mVersion);
			caName = new EntName("caName");
			addComponent(caName);
			reqType = new ReqType("reqType");
			addComponent(reqType);
			requestList = new RequestList("requestList");
			addComponent(requestList);
			requestTime = new RequestTime("requestTime");
			addComponent(requestTime);

			requestProof = new RequestProof("requestProof");
			// Tagged 0 in the context-specific class, with taskTag below tagged 1, so these two trailing fields are
			// told apart.
			requestProof.setTag(CONTEXT, 0, EXPLICIT, true);
			addComponent(requestProof);
			
			taskTag = new TaskTag("taskNO");
			taskTag.setTag(CONTEXT, 1, EXPLICIT, true);
			addComponent(taskTag);

			// Links the type to the list; reqType is added before requestList, so it is decoded
			// first and the list knows the type before its elements are read.
			reqType.setListener(requestList);
		}
		
		public KSRequest(String identifier) {
			this();
		    setIdentifier(identifier);
		}

	}

	public CARequest() {
		setToBeSigned(new KSRequest("tbs"));
	}
	public CARequest(String identifier) {
		this();
	    setIdentifier(identifier);
	}

	public Version getVersion() {
		return ((KSRequest) getToBeSigned()).mVersion;
	}

	public EntName getCaName() {
		return ((KSRequest) getToBeSigned()).caName;
	}

	public ReqType getReqType() {
		return ((KSRequest) getToBeSigned()).reqType;
	}

	public RequestList getRequestList() {
		return ((KSRequest) getToBeSigned()).requestList;
	}

	public RequestTime getRequestTime() {
		return ((KSRequest) getToBeSigned()).requestTime;
	}

	public RequestProof getRequestProof() {
		return ((KSRequest) getToBeSigned()).requestProof;
	}
	
	public TaskTag getTaskTag() {
		return ((KSRequest) getToBeSigned()).taskTag;
	}
}
