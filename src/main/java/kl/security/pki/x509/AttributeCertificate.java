/*
 * Models an attribute certificate as a signed ASN.1 structure whose to-be-signed part is the
 * nested AttributeCertificateInfo sequence. The constructor installs that sequence through the
 * inherited setToBeSigned. Every getter reaches a field of it by casting getToBeSigned back to
 * AttributeCertificateInfo, so the certificate and its accessors share one component tree.
 * setAlgorithmIdentifierValues keeps the outer signature algorithm and the inner signature field
 * in step. main builds a sample certificate field by field, then decodes a Base64 certificate into
 * a second instance and adds a role to it.
 */
package kl.security.pki.x509;

import java.math.BigInteger;
import java.util.Calendar;
import java.util.Date;

import kl.security.asn1.AsnInteger;
import kl.security.asn1.AsnObject;
import kl.security.asn1.IA5String;
import kl.security.asn1.Null;
import kl.security.asn1.ObjectIdentifier;
import kl.security.asn1.OctetString;
import kl.security.asn1.Sequence;
import kl.security.pki.acrmf.Attributes;
import kl.security.util.Base64;

public class AttributeCertificate extends SIGNED {

	/**
	 * Declared as an inner class so the outer getters can read its private fields directly; each
	 * instance belongs to the AttributeCertificate that created it.
	 */
	public class AttributeCertificateInfo extends Sequence {

		private AttCertVersion m_version = new AttCertVersion("version");

		private Holder m_holder;

		private AttCertIssuer m_issuer;

		private SignatureAlgorithmIdentifier m_signature;

		private CertificateSerialNumber m_serialNumber;

		private AttCertValidityPeriod m_attrCertValidityPeriod;

		private Attributes m_attribute;

		private UniqueIdentifier m_issuerUniqueID;

		private Extensions m_extensions;

		/**
		 * Components are added in the order used for encoding and decoding: version, holder,
		 * issuer, signature, serial number, validity, attributes, then the two optional fields.
		 * Reordering these calls changes the encoded layout.
		 */
		public AttributeCertificateInfo() {
			this.addComponent(this.m_version);

			this.m_holder = new Holder("Holder");
			this.addComponent(this.m_holder);

			this.m_issuer = new AttCertIssuer("AttCertIssuer");
			this.addComponent(this.m_issuer);

			this.m_signature = new SignatureAlgorithmIdentifier(
					"AlgorithmIdentifier");
			this.addComponent(this.m_signature);

			this.m_serialNumber = new CertificateSerialNumber(
					"CertificateSerialNumber");
			this.addComponent(this.m_serialNumber);

			this.m_attrCertValidityPeriod = new AttCertValidityPeriod(
					"AttCertValidityPeriod");
			this.addComponent(this.m_attrCertValidityPeriod);

			this.m_attribute = new Attributes("attributes");
			this.addComponent(this.m_attribute);

			this.m_issuerUniqueID = new UniqueIdentifier("UniqueIdentifier");
			// Marked optional so a sequence without an issuer unique ID still matches; the
			// extensions below follow the same rule.
			this.m_issuerUniqueID.setOptional(true);
			this.addComponent(this.m_issuerUniqueID);

			this.m_extensions = new Extensions("extensions");
			this.m_extensions.setOptional(true);
			this.addComponent(this.m_extensions);
		}

		public AttributeCertificateInfo(String identifier) {
			this();
			setIdentifier(identifier);
		}
	}

	/**
	 * Every getter in this class casts getToBeSigned to AttributeCertificateInfo, so the
	 * to-be-signed part set here must not be replaced by another type.
	 */
	public AttributeCertificate() {
		setToBeSigned(new AttributeCertificateInfo("AttributeCertificateInfo"));
	}

	public AttributeCertificate(String identifier) {
		this();
		setIdentifier(identifier);
	}

	/**
	 * Writes the algorithm twice: the superclass call sets the outer signature algorithm, and the
	 * lines below copy the same OID into the inner signature field so the two match. A null params
	 * becomes an ASN.1 NULL rather than an absent value.
	 */
	@Override
	public void setAlgorithmIdentifierValues(ObjectIdentifier algid,
			AsnObject params) {
		super.setAlgorithmIdentifierValues(algid, params);
		this.getToBeSignedSignature().getAlgorithm().copy(algid);
		if (params == null) {
			this.getToBeSignedSignature().getParameters()
					.setActual(new Null("null"));
		} else {
			this.getToBeSignedSignature().getParameters().setActual(params);
		}
	}

	public AlgorithmIdentifier getToBeSignedSignature() {
		return ((AttributeCertificateInfo) (this.getToBeSigned())).m_signature;
	}

	public AttCertVersion getAttCertVersion() {
		return ((AttributeCertificateInfo) (this.getToBeSigned())).m_version;
	}

	public Holder getHolder() {
		return ((AttributeCertificateInfo) (this.getToBeSigned())).m_holder;
	}

	public AttCertIssuer getAttCertIssuer() {
		return ((AttributeCertificateInfo) (this.getToBeSigned())).m_issuer;
	}

	public CertificateSerialNumber getSerialNumber() {
		return ((AttributeCertificateInfo) (this.getToBeSigned())).m_serialNumber;
	}

	public AttCertValidityPeriod getAttCertValidityPeriod() {
		return ((AttributeCertificateInfo) (this.getToBeSigned())).m_attrCertValidityPeriod;
	}

	public Attributes getAttribute() {
		return ((AttributeCertificateInfo) (this.getToBeSigned())).m_attribute;
	}

	public UniqueIdentifier getIssuerUniqueID() {
		return ((AttributeCertificateInfo) (this.getToBeSigned())).m_issuerUniqueID;
	}

	public Extensions getExtensions() {
		return ((AttributeCertificateInfo) (this.getToBeSigned())).m_extensions;
	}

	/**
	 * The cast assumes notBefore holds a Date, as main sets it; getValidToValue makes the same
	 * assumption for notAfter.
	 */
	public Date getValidFromValue() {
		return (Date) this.getAttCertValidityPeriod().getNotBefore().getValue();
	}

	public Date getValidToValue() {
		return (Date) this.getAttCertValidityPeriod().getNotAfter().getValue();
	}

	/**
	 * Scans the extensions in order and returns the value of the first one whose ID equals oid, or
	 * null when none matches, including when there are no extensions.
	 */
	public OctetString getExtension(ObjectIdentifier oid) {
		Extensions exts = this.getExtensions();
		for (int i = 0; i < exts.getComponentCount(); i++) {
			Extension ext = exts.getExtension(i);
			if (ext.getExtnID().equals(oid)) {
				return ext.getExtnValue();
			}
		}
		return null;
	}

	/**
	 * Fills temporary objects and copies them into the certificate's own components, then decodes
	 * a Base64 certificate into a second instance.
	 */
	public static void main(String args[]) {
		AttributeCertificate cert = new AttributeCertificate("attrcert");
		cert.getAttCertVersion().setValue(AsnInteger.makeValue("1"));
		cert.getSerialNumber().setValue(BigInteger.valueOf(123));
		AlgorithmIdentifier m_signature = new AlgorithmIdentifier();
		ObjectIdentifier oid = new ObjectIdentifier("sha1WithRSAEncryption");
		oid.setValue("1.2.840.113549.1.1.5");
		m_signature.getAlgorithm().copy(oid);

		m_signature.getParameters().setActual(new Null("null"));

		cert.getToBeSignedSignature().copy(m_signature);

		Date notbefore = null;
		Date notafter = null;
		Calendar cal = Calendar.getInstance();
		notbefore = new Date(System.currentTimeMillis());
		cal.setTime(notbefore);
		// With certvalidity 0 the first add leaves notBefore at the current time; notAfter is then
		// 120 days later, so a start on day 1 gives an end on day 121.
		int certvalidity = 0;
		cal.add(cal.DATE, certvalidity);
		notbefore = cal.getTime();
		cal.add(cal.DATE, 120);
		notafter = cal.getTime();

		AttCertValidityPeriod acvp = new AttCertValidityPeriod("test");
		acvp.getNotBefore().setValue(notbefore);
		acvp.getNotAfter().setValue(notafter);
		// Copies into the certificate's existing components rather than replacing them, so the
		// tree keeps the same objects the getters return.
		cert.getAttCertValidityPeriod().getNotAfter().copy(acvp.getNotAfter());
		cert.getAttCertValidityPeriod().getNotBefore()
				.copy(acvp.getNotBefore());

		GeneralName gn = new GeneralName("gn");
		gn.setActual(gn.getDirectoryName());
		gn.getDirectoryName()
				.addRDNs("CN=test,O=sampleorg,OU=sampleorg", "PrintableString");
		// The holder is identified by issuer name plus serial number: a directory name inside the
		// issuer names, and serial 123.
		IssuerSerial is = new IssuerSerial("IssuerSerial");
		is.getIssuer().addComponent(gn);
		is.getSerial().setValue(BigInteger.valueOf(123));

		Holder hd = new Holder("Holder");
		hd.getBaseCertificateID().copy(is);
		cert.getHolder().copy(hd);

		GeneralName issuerdn = new GeneralName("issuercn");
		issuerdn.setActual(issuerdn.getDirectoryName());
		issuerdn.getDirectoryName().addRDNs("CN=test",
				"PrintableString");
		AttCertIssuer aci = new AttCertIssuer("AttCertIssuer");
		// setActual selects the v2Form alternative of the issuer choice before its issuer name is
		// filled.
		aci.setActual(aci.getV2Form());
		aci.getV2Form().getIssuerName().addComponent(issuerdn);
		cert.getAttCertIssuer().copy(aci);

		Attributes attrs = new Attributes("Attributes");
		IA5String roleName = new IA5String();
		roleName.setValue("DAU123456789");
		attrs.addRole(roleName);
		cert.getAttribute().copy(attrs);

		CRLDistributionPoints crl = new CRLDistributionPoints("crl");
		DistributionPoint dp = new DistributionPoint("dp");
		GeneralName gn1 = new GeneralName("gn");

		String crlstring = "";
		crlstring = "CN=test,O=sampleorg";
		gn1.getDirectoryName().addRDNs(crlstring, "PrintableString");
		gn1.setActual(gn1.getDirectoryName());
		dp.getDistributionPoint().setActual(
				dp.getDistributionPoint().getFullName());
		dp.getDistributionPoint().getFullName().addComponent(gn1);
		crl.addComponent(dp);
		// The distribution point list is encoded to bytes and stored as the extension value; if
		// encode throws, the catch leaves the extension value unset and the extension is still
		// added.
		Extensions m_extensions = new Extensions("sdfsdf");
		Extension ext1 = new Extension(
				Identifiers.id_ce_cRLDistributionPoints.toString());
		ext1.getExtnID().setValue(
				Identifiers.id_ce_cRLDistributionPoints.toString());
		ext1.getCritical().setValue((new Boolean(false)));
		byte[] crlvalue = null;
		try {
			crlvalue = crl.encode();
			ext1.setExtValue(crlvalue);
		} catch (Exception e) {
		}
		m_extensions.addComponent(ext1);

		new CRLDistributionPoints("test");

		cert.getExtensions().copy(m_extensions);

		ObjectIdentifier oid2 = new ObjectIdentifier("sha1WithRSAEncryption");
		oid2.setValue("1.2.840.113549.1.1.5");

		cert.setAlgorithmIdentifierValues(oid, new Null("null"));
		String value = "MIIDeTCCAuICAQIwggF+oHMwY6RhMF8xFTATBgNVBAMeDGg8XBQAQwBBi8FOZjEVMBMGA1UECh4MZXBbV4vBTmZOLV/DMQ8wDQYDVQQHHgZOCm13XgIxDzANBgNVBAgeBk4KbXdeAjENMAsGA1UEBh4EAEMATgIMPKo/XmPLAVAiqq8/oYHbpIHYMIHVMSkwJwYJKoZIhvcNAQkBHhoAdQBzAGUAcgBAAG0AYQBpAGwALgBuAGUAdDEnMCUGA1UEAx4eADEAOQAyAC4AMQA2ADgALgAxADAAMQAuADEAMQAxMQ0wCwYDVQQLHgQASQBUMSswKQYDVQQKHiIAWQBvAHUAcgAgAE8AcgBnAGEAbgBpAHoAYQB0AGkAbwBuMRkwFwYDVQQHHhAAUwBoAGEAbgBnAEgAYQBpMRkwFwYDVQQIHhAAUwBoAGEAbgBnAGgAYQBpMQ0wCwYDVQQGHgQAQwBOoikKAQAwDQYJKoZIhvcNAQEFBQADFQCBPMyCV1J3Gp8tCRqlXtavbmzxiKBhMF+kXTBbMQ0wCwYDVQQGHgQAQwBOMQ8wDQYDVQQIHgZOCm13XgIxDzANBgNVBAceBk4KbXdeAjEPMA0GA1UECh4GAFAASwBJMRcwFQYDVQQDHg4ATgBlAHcAUwBPAEEANTANBgkqhkiG9w0BAQUFAAIMJK7HihXqFSj6bHrXMCIYDzIwMDQwNDE0MDYzNTIzWhgPMjAwNDA4MDMwNjM1MjNaMEAwCwYDVQQDMQQeAgAxMAsGA1UEKjEEHgIAMTALBgNVBAwxBB4CADEwFwYJKoZIhvcNAQkBMQoeCAAxAEAAMQAxMHUwcwYDVR0fAQEABGkwZzBloGOgYaRfMF0xDzANBgNVBAoTBmtvYWxjYTEcMBoGA1UECxMTQ1JMRGlzdHJpYnV0ZVBvaW50czEQMA4GA1UECxMHTmV3U09BNTEaMBgGA1UEAxMRZW50aXR5aWQ4Z3JvdXBpZDAwDQYJKoZIhvcNAQEFBQADgYEAhjULEu0O+GlCRUA+KPGiViAyQaxpa+iKEjPcy2nt7esTHk45ZtQOOe5/as4mvPeVNUXrpNPGFZBaf+kh3FLvvl591Da4q4/wjge28/NpQgCrtAwGCyRCeOfZiVHyJNjqHQERP/Z6vLAA96ch2ztPbTqrJUiAMutSCgZdeNH1zDk=";
		setTraceEnable(true);

		AttributeCertificate cert2 = new AttributeCertificate("cert2");
		new AttCertIssuer("AttCertIssuer2");

		try {
			// Decoding fills cert2's component tree from the Base64-decoded bytes; the role read
			// below expects the decoded attributes to hold at least one role.
			cert2.decode(Base64.decode(value.getBytes()));

			System.out.println("the bc is :"+cert2.getAttribute().getRole()[0].toString());

			IA5String roleName2=new IA5String();
			roleName2.setValue("TDAU123456789");

			cert2.getAttribute().addRole(roleName2);

			System.out.println("the bc is :"+cert2.getAttribute().getRole()[1].toString());

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		System.out.println("Everything is ok");

	}

}
