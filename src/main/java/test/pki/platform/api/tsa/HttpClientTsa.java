/*
 * Sends a time-stamp request over HTTP to the URL given as the only argument and interprets
 * whatever object the query returns. An OCSP response is decoded and the status, serial number and
 * certificate status of its first single response are printed. A time-stamp response with granted
 * status has its SignedData token unpacked and its TSTInfo decoded. It is then verified by two
 * checks: the token's hashed message must equal the request's, and the first signer's signature
 * over the signed attributes must check against the first embedded certificate's public key. Any
 * other result is printed as an ApiException and the process exits with status 1; the HttpMessage
 * resources are released on both paths.
 */
package test.pki.platform.api.tsa;

import kl.security.asn1.OctetString;
import kl.security.pki.pkcs7.Attributes;
import kl.security.pki.pkcs7.DigestAlgorithmIdentifier;
import kl.security.pki.pkcs7.ExtendedCertificateOrCertificate;
import kl.security.pki.pkcs7.SignedData;
import kl.security.pki.pkcs7.SignerInfo;
import kl.security.pki.x509.Certificate;

import java.math.BigInteger;
import java.net.URI;
import java.util.Arrays;
import java.util.Date;

import kl.pki.platform.ocsp.asn.BasicOCSPResponse;
import kl.pki.platform.ocsp.asn.CertStatus;
import kl.pki.platform.ocsp.asn.OCSPResponse;
import kl.pki.platform.ocsp.asn.SingleResponse;
import kl.pki.platform.tsa.asn.PKIStatus;
import kl.pki.platform.tsa.asn.TSTInfo;
import kl.pki.platform.tsa.asn.TimeStampReq;
import kl.pki.platform.tsa.asn.TimeStampResp;

import koal.common.emengine.Engine;
import koal.common.emengine.impl.FileEngine;
import koal.pki.platform.api.ex.ApiException;
import koal.pki.platform.api.share.RequestContentType;
import koal.pki.platform.api.share.http.HttpMessage;
import koal.pki.platform.api.util.TsaUtil;

public class HttpClientTsa{
	public static final byte[] tobeStamped = 
		   "John borrow $12345678 from li ".getBytes();

	
	
	public static void main(String[] args) throws Exception{
		if (args.length!=1) {
			System.err.println("Usage: "+HttpClientTsa.class.getSimpleName()+" <URL>");
			return;
		}
		URI uri=new URI(args[0]);
		// Missing URI parts fall back to defaults; a URI without a port makes getPort() return -1,
		// so port 80 is used.
		String scheme=uri.getScheme()==null ? "http" : uri.getScheme();
		String host=uri.getHost()==null ? "localhost" : uri.getHost();
		int port=uri.getPort()==-1 ? 80 : uri.getPort();
		// Only plain http is accepted; https or any other scheme stops here.
		if (!scheme.equals("http")) {
			System.err.println("Only HTTP is supported.");
			return;
		}
		String algorithm="SHA1";
		String message="sampleuser";
		// The request carries a SHA1 digest of the fixed message; tsareq is kept so its hashed
		// message can be compared with the token later.
		TimeStampReq tsareq=TsaUtil.createSimpleTimeStampReq(algorithm,message);
		
		HttpMessage hm=new HttpMessage(uri,host,port,false, RequestContentType.TSA);
		// The runtime type of the returned object selects the branch below.
		Object object= hm.query(tsareq.encode());
		if(object instanceof OCSPResponse){
			OCSPResponse response=(OCSPResponse)object;
			// The response bytes hold a DER-encoded BasicOCSPResponse, which needs its own decode
			// step.
			byte[] bytesBasicOCSPResponse=(byte[])response.getResponseBytes().getResponse().getValue();
			BasicOCSPResponse bor=new BasicOCSPResponse();
			bor.decode(bytesBasicOCSPResponse);
			SingleResponse sr=
				(SingleResponse)bor.getTbsResponseData().getResponses().getComponent(0);
			System.out.println("OCSP Status : "+response.getResponseStatus());
			System.out.println("Cert SerialNumber : "+sr.getCertID().getSerialNumber());
			CertStatus.Status status=CertStatus.Status.UNKOWN;
			// The status is found by matching the identifier of the CHOICE's actual alternative
			// against the revoked and good alternatives; anything else keeps the UNKOWN default.
			if(sr.getCertStatus().getActual().getIdentifier().
					equals(sr.getCertStatus().getRevoked().getIdentifier()))
				status=CertStatus.Status.REVOKED;
			else if(sr.getCertStatus().getActual().getIdentifier().
					equals(sr.getCertStatus().getGood().getIdentifier()))
				status=CertStatus.Status.GOOD;
			System.out.println("Cert Status : "+status);
		}else if(object instanceof TimeStampResp){
			TimeStampResp response=(TimeStampResp)object;
			int status=((BigInteger)response.getStatus().getStatus().getValue()).intValue();
			// Statuses other than granted fall through and print nothing.
			if(PKIStatus.status.granted.getId()==status){//如果申请时间戳成功
				if(response.getTimeStampToken().getContent().getActual() instanceof  SignedData ){
					SignedData signedData=(SignedData)response.getTimeStampToken().getContent().getActual();
					// Only the first signer info and the first certificate are used, so the
					// certificate is taken to be the signer's.
					SignerInfo signerInfo=(SignerInfo)signedData.getSignerInfos().getComponent(0);
					Attributes signedAttrs = signerInfo.getAuthenticatedAttributes();
					byte[] signbytes = (byte[]) signerInfo.getEncryptedDigest().getValue();
					
					Certificate isuerCert = (Certificate)((ExtendedCertificateOrCertificate)signedData.
							getCertificates().getComponent(0)).getActual();
					
					((DigestAlgorithmIdentifier)signedData.getDigestAlgorithms().getComponent(0)).getAlgorithm();
					
					// The encapsulated content is an OctetString whose value is the DER encoding
					// of TSTInfo.
					OctetString os = (OctetString) signedData.getContentInfo().getContent().getActual();
					TSTInfo tstInfo=new TSTInfo();
					tstInfo.decode((byte[])os.getValue());
					
					Date date =(Date)tstInfo.getGenTime().getValue();
					
					BigInteger serialNum=(BigInteger)tstInfo.getSerialNumber().getValue();
					
					Engine engine = FileEngine.getInstance();
					// The signed attributes are copied into a fresh Attributes so they can be
					// encoded on their own as the bytes the signature is checked against.
					Attributes attributes = new Attributes();
					for(int i=0;i<signedAttrs.getComponentCount();i++)
						attributes.addComponent(signedAttrs.getComponent(i));					
					// 时间戳须针对本次请求的摘要
					boolean verify = Arrays.equals(
							(byte[]) tsareq.getMessageImprint().getHashedMessage().getValue(),
							(byte[]) tstInfo.getMessageImprint().getHashedMessage().getValue())
							&& engine.verify(isuerCert.getPublicKey(), attributes.encode(), signbytes);
					if (verify)
						System.out.println("验证通过");
					else
						System.out.println("验证失败");
				}
			}
		}else{
			// Resources are released here because System.exit skips the release at the end of
			// main.
			ApiException e=(ApiException)object;//申请时间戳出现异常，需要处理
			System.err.println("Time stamp request failed: "+e);
			hm.releaseExternalResources();
			System.exit(1);
		}
		hm.releaseExternalResources();
	}
	
}
