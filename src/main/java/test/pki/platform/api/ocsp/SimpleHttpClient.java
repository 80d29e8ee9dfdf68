/*
 * Sends one OCSP request for the configured test certificate to an HTTP endpoint three times
 * through a single HttpMessage and prints each reply. Each query returns an array of result
 * objects. An OCSPResponse is handled by its status; for a successful one, the embedded
 * BasicOCSPResponse is decoded to print the first certificate's serial number and its good,
 * revoked or unknown state. TimeStampResp results are ignored, and any other object is printed as
 * an ApiException. The HttpMessage is released after the loop.
 */
package test.pki.platform.api.ocsp;

import java.math.BigInteger;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import kl.pki.platform.ocsp.asn.BasicOCSPResponse;
import kl.pki.platform.ocsp.asn.CertStatus;
import kl.pki.platform.ocsp.asn.OCSPRequest;
import kl.pki.platform.ocsp.asn.OCSPResponse;
import kl.pki.platform.ocsp.asn.OCSPResponseStatus;
import kl.pki.platform.ocsp.asn.SingleResponse;
import kl.pki.platform.ocsp.helper.OCSPRequestCreator;
import kl.pki.platform.tsa.asn.TimeStampResp;

import koal.pki.platform.api.ex.ApiException;
import koal.pki.platform.api.share.RequestContentType;
import koal.pki.platform.api.share.http.HttpMessage;

public class SimpleHttpClient {
	
	public static void main(String[] args) throws Exception{
		if (args.length != 1){
			System.err.println("Usage: " + SimpleHttpClient.class.getSimpleName() + " <URL>");
			return;
		}
		URI uri = new URI(args[0]);
		String scheme = uri.getScheme() == null ? "http" : uri.getScheme();
		String host = uri.getHost() == null ? "localhost" : uri.getHost();
		int port = uri.getPort() == -1 ? 80 : uri.getPort();
		
		if (!scheme.equals("http")) {
			System.err.println("Only HTTP is supported.");
			return;
		}
		OCSPRequest ocspreq = OCSPRequestCreator.constructOCSPRequest(OcspTestConfig.getInstance().B64OCSPTESTCERT);
		// One HttpMessage is built from the parsed URI parts and reused for all three queries.
		HttpMessage hm = new HttpMessage(uri, host, port, true, RequestContentType.OCSP);
		byte[] singleReq = ocspreq.encode();
				
		// query takes a list of encoded requests; here the list holds a single entry.
		List<byte[]> tsr = new ArrayList<byte[]>();
		tsr.add(singleReq);
		
		for (int i = 0; i < 3; ++i){
			Object[] vals = hm.query(tsr);
			
			for(Object object : vals){
				if (object instanceof OCSPResponse){
					OCSPResponse response = (OCSPResponse)object;
					// The status is an ASN.1 ENUMERATED held as a BigInteger; valueOf maps its int
					// to the enum, for example 0 to successful and 3 to tryLater.
					BigInteger iStatus = (BigInteger) response.getResponseStatus().getValue();
					OCSPResponseStatus.Status status = OCSPResponseStatus.Status.valueOf(iStatus.intValue());
					switch (status) {
					case successful:
						// For a successful response, responseBytes carries the DER of a
						// BasicOCSPResponse as an octet string, so it is decoded in a separate
						// step.
						byte[] bytesBasicOCSPResponse = (byte[]) response.getResponseBytes().getResponse().getValue();
						BasicOCSPResponse bor = new BasicOCSPResponse();
						bor.decode(bytesBasicOCSPResponse);
						// Only the first SingleResponse is read, matching the single certificate
						// in the request.
						SingleResponse sr = (SingleResponse) bor.getTbsResponseData().getResponses().getComponent(0);
						System.out.println("OCSP Status : " + response.getResponseStatus());
						System.out.println("Cert SerialNumber : " + sr.getCertID().getSerialNumber());
						
						// The state starts as UNKOWN and changes only when the chosen CHOICE
						// alternative is the very object held as revoked or good; the comparison
						// is by reference.
						CertStatus.Status certStatus = CertStatus.Status.UNKOWN;
						if(sr.getCertStatus().getActual() == sr.getCertStatus().getRevoked()){
							certStatus = CertStatus.Status.REVOKED;
						}else if(sr.getCertStatus().getActual() == sr.getCertStatus().getGood()){
							certStatus = CertStatus.Status.GOOD;
						}
						System.out.println("Cert Status : " + certStatus);
						break;
					case internalError:
						System.out.println("Return internalError");
						break;
					case malformedRequest:
						System.out.println("Return malformedRequest");
						break;
					case sigRequired:
						System.out.println("Return sigRequired");
						break;
					case tryLater:
						System.out.println("Return tryLater");
						break;
					// Every status not matched above, unauthorized included, ends up here.
					default:
						System.out.println("Return unauthorized");
						break;
					}
				}
				else if (object instanceof TimeStampResp){
					TimeStampResp resp = (TimeStampResp)object;
				}
				else{
					// Any result that is neither response type is cast to ApiException; an object
					// of some other type would throw ClassCastException here.
					ApiException ex = (ApiException)object;
					System.err.println("Return error : " + ex);
				}
			}
		}
		// Releases the HttpMessage's resources, and is reached only if no exception escapes the
		// query loop.
		hm.releaseExternalResources();
	}
}
