/*
 * Builds a PKCS#7 ContentInfo of type signedData by hand and prints its Base64 encoding. The
 * embedded certificate is decoded first and supplies both the certificates entry and the signer's
 * issuer and serial number. The content is the bytes of originData, and the signer's encrypted
 * digest is the decoded SignedData1 string taken as is; no digest or signature is computed here.
 * Any failure stops the build and prints a stack trace.
 */
package kl.security.util;

import java.math.BigInteger;

import kl.security.asn1.Null;
import kl.security.asn1.OctetString;
import kl.security.pki.pkcs7.ContentInfo;
import kl.security.pki.pkcs7.DigestAlgorithmIdentifier;
import kl.security.pki.pkcs7.ExtendedCertificateOrCertificate;
import kl.security.pki.pkcs7.Identifiers;
import kl.security.pki.pkcs7.IssuerAndSerialNumber;
import kl.security.pki.pkcs7.SignedData;
import kl.security.pki.pkcs7.SignerInfo;
import kl.security.pki.x509.AttributeTypeAndValue;
import kl.security.pki.x509.Certificate;

public class CreateP7S {

	public static void main(String[] args) {
		// getBytes() uses the platform default charset to turn this text into the content bytes.
		String originData = "12345678";
		String SignedData1 = "MSD95JDQV8ZMnRUhenoCMta+i5qWNhWAcxz/GLuT5WlLokD+yMgNM4s/41s1VpUzdp5J8YVdnM1g5pADJPoS6sFjmRKnSHTA8VcFNg9YbqIF4LqIW6iHH4Fopo6QQE0QFMj+eTimpPhVTA3+qS99AnQSdJSA1fWizLSPnOtL428=";
		String strB64Cert = "MIIDOzCCAqSgAwIBAgIMEqjtEZawiDj76WDrMA0GCSqGSIb3DQEBBQUAMFsxDTALBgNVBAYeBABDAE4xDzANBgNVBAgeBk4KbXdeAjEPMA0GA1UEBx4GTgptd14CMREwDwYDVQQKHggAawBvAGEAbDEVMBMGA1UEAx4MAHQAZQBzAHQAQwBhMB4XDTA0MDQwNzA1MzIyMFoXDTA3MDEwMjA1MzIyMFowgaExGTAXBgNVBAoeEABzAGgAYQBuAGcAaABhAGkxDTALBgNVBAceBABzAGgxFzAVBgNVBAMeDgB0AGUAcwB0AGkAbgBnMRUwEwYDVQQLHgwAawBvAGEAbABvAG4xIzAhBgkqhkiG9w0BCQEeFABlAGUAZQBAAGMAbwBtAC4AYwBuMREwDwYDVQQIHggAbQBvAG8AbjENMAsGA1UEBh4EAEMATjCBnzANBgkqhkiG9w0BAQEFAAOBjQAwgYkCgYEAueSOqDeuDhDp53v5y6Lsl1lHOEPIzs+nWZQYvUCUN/DiJwaS/A3u+s6HXJfzMYVUDUHCPuc1BV4cFwJo5R2tF7BFOhG1UOntoXkb7NQaE+VeHGd2CgJ01I/DHqXowbOAnT4uQSsz2skTptoJp6piGw3jLFoRNIcmFI5GxSH/cOECAwEAAaOBvDCBuTAPBgNVHRMBAQAEBTADAQEAMCAGA1UdJQEBAAQWMBQGCCsGAQUFBwMCBggrBgEFBQcDAzAOBgNVHQ8BAQAEBAMCAPAwdAYDVR0fAQEABGowaDBmoGSgYqRgMF4xDzANBgNVBAoTBmtvYWxjYTEcMBoGA1UECxMTQ1JMRGlzdHJpYnV0ZVBvaW50czEPMA0GA1UECxMGdGVzdENhMRwwGgYDVQQDExNlbnRpdHlpZDEwZ3JvdXBpZDEwMA0GCSqGSIb3DQEBBQUAA4GBAGx8c5AwOtR6X7zKhlDsB9GJ/yflleQMgakVNFUWpIIUZn2SFIoYUMcnGrLD2TF+9pVu9kfphIpTmB7VFhi2pksJdJt0Zq93x3R5Io4Gp+qebTrRX6mX3U4js1tupT/sEuF0DLZ7Q3jO6zlSoxcFdx9iOLYXBLyZegf1VrW0AJZj";
		
		Certificate cert = new Certificate();
		try {
			cert.decode( Base64.decode(strB64Cert.getBytes()) );
			
			ContentInfo ci = new ContentInfo();
			SignedData signedData = new SignedData();
			ci.getContentType().copy( Identifiers.signedData );

			ExtendedCertificateOrCertificate ecoc = new ExtendedCertificateOrCertificate();
			ecoc.getCertificate().copy( cert );
			// The certificate alternative is filled first and then chosen as the active one.
			ecoc.setActual( ecoc.getCertificate() );
			signedData.getCertificates().addComponent( ecoc );
			signedData.getVersion().setValue( BigInteger.valueOf(1) );
			DigestAlgorithmIdentifier di = new DigestAlgorithmIdentifier();
			di.getAlgorithm().copy( kl.security.pki.pkcs1.Identifiers.id_SHA1 );
			di.addComponent( new Null() );
			signedData.getDigestAlgorithms().addUnique( di );
			
			signedData.getContentInfo().getContentType().copy( Identifiers.data );
			new AttributeTypeAndValue( "TypeAndValue" );
			// The OctetString alternative is set before setValue, so the data bytes go into that
			// alternative.
			signedData.getContentInfo().getContent().setActual( new OctetString() );
			signedData.getContentInfo().getContent().setValue( originData.getBytes() );
			
			SignerInfo si = new SignerInfo();
			si.getVersion().setValue( BigInteger.valueOf(1) );
			IssuerAndSerialNumber ian = new IssuerAndSerialNumber();
			// Issuer and serial number are copied from the decoded certificate, tying this signer
			// to the certificate added above.
			ian.getIssuer().copy( cert.getIssuer() );
			ian.getSerialNumber().copy( cert.getSerialNumber() );
			si.getIssuerAndSerialNumber().copy( ian );
			si.getDigestAlgorithm().getAlgorithm().copy( kl.security.pki.pkcs1.Identifiers.id_SHA1 );
			si.getDigestAlgorithm().addComponent( new Null() );
			// The signer declares SHA-1 for digesting and rsaEncryption for the encrypted digest,
			// each with NULL parameters.
			si.getDigestEncryptionAlgorithm().getAlgorithm().copy( kl.security.pki.pkcs1.Identifiers.rsaEncryption );
			si.getDigestEncryptionAlgorithm().addComponent( new Null() );
			
			// The bytes are stored without any check against originData or the certificate's key.
			si.getEncryptedDigest().setValue( Base64.decode( SignedData1.getBytes() ) );
			signedData.getSignerInfos().addComponent( si );

			// signedData becomes the content of ci, whose content type was set to signedData
			// earlier.
			ci.getContent().setActual( signedData );

			// The output is the Base64 text of ci's encoding, written to standard output.
			String tt = new String( Base64.encode( ci.encode() ) );
			System.out.println( tt );
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

}
