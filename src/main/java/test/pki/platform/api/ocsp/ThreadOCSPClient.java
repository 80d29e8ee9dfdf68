/*
 * Runs as a worker that sends one batch of encoded OCSP requests through a single HttpMessage and
 * turns each returned element into a success or failure count in the shared MultiThreadStatics
 * counters. Each element of the query result is handled as either an OCSPResponse or an
 * ApiException. A response counts as a success only when its status is successful and its
 * BasicOCSPResponse decodes. Every other element counts as a failure. The HttpMessage is released
 * in finally, whether the query completed or threw.
 */
package test.pki.platform.api.ocsp;

import java.math.BigInteger;
import java.net.URI;
import java.util.List;

import kl.pki.platform.ocsp.asn.BasicOCSPResponse;
import kl.pki.platform.ocsp.asn.OCSPResponse;
import kl.pki.platform.ocsp.asn.OCSPResponseStatus;
import kl.pki.platform.ocsp.asn.SingleResponse;
import kl.security.asn1.DecodeException;

import koal.pki.platform.api.ex.ApiException;
import koal.pki.platform.api.share.RequestContentType;
import koal.pki.platform.api.share.http.HttpMessage;

/**
 * 模拟client端
 */
public class ThreadOCSPClient implements Runnable {

    /**
     * Connection target passed unchanged to the HttpMessage constructor. The worker keeps no other
     * per-run state besides the request list.
     */
    private URI uri;
    private String host;
    private int port;

    private List<byte[]> reqs;

    public ThreadOCSPClient(URI uri, String host, int port, List<byte[]> reqs) {
        this.uri = uri;
        this.host = host;
        this.port = port;
        this.reqs = reqs;
    }

    @Override
    public void run() {
        // Declared outside the try so that finally can release it. It stays null if the
        // constructor throws.
        HttpMessage hm = null;
        try {
            hm = new HttpMessage(uri, host, port, false, RequestContentType.OCSP);
            int good = 0;
            int revoke = 0;
            int unknown = 0;
            // Elements are handled one by one, so a failed element does not stop the counting of
            // the rest of the batch.
            Object[] objects = hm.query(this.reqs);

            for (Object object : objects) {
                if (object instanceof OCSPResponse) {
                    OCSPResponse response = (OCSPResponse) object;
                    // The ASN.1 enumerated status is read as a BigInteger, and its int value
                    // selects the enum constant used by the switch.
                    BigInteger iStatus = (BigInteger) response.getResponseStatus().getValue();
                    OCSPResponseStatus.Status responseStatus = OCSPResponseStatus.Status.valueOf(iStatus.intValue());
                    switch (responseStatus) {
                        case successful:
                            //状态为successful时解析BasicOCSPResponse，取第一个单项响应的证书状态
                            byte[] bytesBasicOCSPResponse = (byte[]) response.getResponseBytes().getResponse().getValue();
                            BasicOCSPResponse bor = new BasicOCSPResponse();
                            try {
                                bor.decode(bytesBasicOCSPResponse);
                            } catch (DecodeException e) {
                                // A decode error counts this response as a failure and the loop goes on.
                                e.printStackTrace();
                                MultiThreadStatics.addFail();
                                break;
                            }
                            SingleResponse sr = (SingleResponse) bor.getTbsResponseData().getResponses().getComponent(0);
                            //判断详细的返回结果
                            if (sr.getCertStatus().getActual().equals(sr.getCertStatus().getRevoked())) {
                                revoke++;
                            } else if (sr.getCertStatus().getActual().equals(sr.getCertStatus().getGood())) {
                                good++;
                            } else {
                                unknown++;
                            }
                            // A success is recorded for every decoded response, whatever
                            // certificate status it reported.
                            MultiThreadStatics.addSuccess();
                            break;
                        // Each non-successful status prints its name and adds exactly one failure.
                        case internalError:
                            System.out.println("Return internalError");
                            MultiThreadStatics.addFail();
                            break;
                        case malformedRequest:
                            System.out.println("Return malformedRequest");
                            MultiThreadStatics.addFail();
                            break;
                        case sigRequired:
                            System.out.println("Return sigRequired");
                            MultiThreadStatics.addFail();
                            break;
                        case tryLater:
                            System.out.println("Return tryLater");
                            MultiThreadStatics.addFail();
                            break;
                        // Any status not listed above lands here and prints the unauthorized
                        // message.
                        default:
                            System.out.println("Return unauthorized");
                            MultiThreadStatics.addFail();
                            break;
                    }
                } else {
                    // Elements that are not an OCSPResponse are treated as the exception raised
                    // for that request.
                    ApiException ex = (ApiException) object;
                    if (ex != null) {
                        MultiThreadStatics.addFail();
                    }
                }
            }
        } catch (ApiException e) {
            e.printStackTrace();
        } finally {
            if (hm != null) {
                hm.releaseExternalResources();
            }
        }
    }

}
