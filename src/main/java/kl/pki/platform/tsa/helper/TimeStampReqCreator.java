/*
 * Builds time-stamp request structures. createMessageImprint pairs a digest with its algorithm.
 * createSimpleTimeStampReq puts that imprint into a version 1 request that does not ask for the
 * TSA certificate.
 */
package kl.pki.platform.tsa.helper;

import kl.pki.platform.tsa.asn.MessageImprint;
import kl.pki.platform.tsa.asn.TimeStampReq;
import kl.pki.platform.tsa.asn.Version;
import kl.security.asn1.Null;
import kl.security.asn1.ObjectIdentifier;

/**
 * TimeStampRequest creator. create request from parameters.
 * 
 */
public class TimeStampReqCreator
{
	public static TimeStampReq createSimpleTimeStampReq(
			MessageImprint messageImprint)
	{
		TimeStampReq tsr = new TimeStampReq("timeStampReq");
		tsr.getVersion().setValue(Version.v1);
		tsr.getMessageImprint().copy(messageImprint);
		tsr.getCertReq().setValue(false);
		return tsr;
	}

	/**
	 * The digest is stored as given, with NULL algorithm parameters; its length is not checked
	 * against hashAlgorithm here.
	 */
	public static MessageImprint createMessageImprint(
			ObjectIdentifier hashAlgorithm, byte[] hashedMessage)
	{
		MessageImprint mi = new MessageImprint("messageImprint");
		mi.getHashAlgorithm().getAlgorithm().setValue(hashAlgorithm);
		mi.getHashAlgorithm().getParameters().setActual(new Null());

		mi.getHashedMessage().setValue(hashedMessage);
		return mi;
	}

}
