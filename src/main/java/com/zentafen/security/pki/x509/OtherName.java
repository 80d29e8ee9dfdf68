package com.zentafen.security.pki.x509;

import com.zentafen.security.asn1.Any;
import com.zentafen.security.asn1.AsnObject;
import com.zentafen.security.asn1.DecodeException;
import com.zentafen.security.asn1.DecodeListener;
import com.zentafen.security.asn1.ObjectIdentifier;
import com.zentafen.security.asn1.OctetString;
import com.zentafen.security.asn1.Sequence;
import com.zentafen.security.asn1.UTF8String;

/**
 * This class abstracts an other_name (0).
 * <p>
 * <pre>
 *
 *     Per RFC 3280:
 *
 *     OtherName ::= SEQUENCE {
 *          type-id    OBJECT IDENTIFIER,
 *          value      [0] EXPLICIT ANY DEFINED BY type-id }
 *
 * </pre>
 *
 * @see GeneralName
 * @see GeneralNames
 * @see Extension
 * @see SubjectAltName
 * @see IssuerAltName
 * @see GeneralSubtrees
 *
 **/
public class OtherName extends Sequence
{
	private ObjectIdentifier m_type;
	private Any m_value;

	/**
	 * Create an OtherName object.
	 **/
	public OtherName()
	{

		// type-id
		m_type = new ObjectIdentifier("type");

		addComponent(m_type);

		m_value = new Any("value");
		m_value.setTag(0b10000000, 0, 2, false); // [0] EXPLICIT
		addComponent(m_value);

		// type-id comes before value in the sequence. This listener therefore gives value its
		// concrete type from the decoded OID before value itself is read.
		m_type.addDecodeListener(new DecodeListener(){
			public void objectDecoded(AsnObject o) throws DecodeException
			{
				determineContentType(o);

			} });
	}

	/**
	 * Get the OtherName value's name type.
	 *
	 * @return an ObjectIdentifier.
	 **/
	public ObjectIdentifier getNameType()
	{
		return m_type;
	}

	/**
	 * Retrieve the ASN.1 ANY object holding the OtherName value.
	 **/
	public Any getNameValue()
	{
		return m_value;
	}

	/**
	 * Construct the object with an initial value.
	 *
	 * @param identifier the identifier of the attribute
	 *
	 *@see #setIdentifier
	 **/
	public OtherName(String identifier)
	{
		this();
		setIdentifier(identifier);
	}

	// Helper to set the Any value according to the decoded type-id.
	private void determineContentType(AsnObject o) throws DecodeException
	{
		ObjectIdentifier kmsRegistered;
		ObjectIdentifier MsRegistered;

		Identifiers.touch(); // makes sure the identifiers are initialized

	// id_ms_smartcard_logon
		kmsRegistered = new ObjectIdentifier("1.3.6.1.4.1.311.20.2.3");
		// The constructor string is only a name; this setValue call supplies the OID that the
		// comparison below uses.
		kmsRegistered.setValue("1.3.6.1.4.1.311.20.2.3");

	// id_ms_directory_service_ntds_rep
		MsRegistered = new ObjectIdentifier("1.3.6.1.4.1.311.25.1");
		MsRegistered.setValue("1.3.6.1.4.1.311.25.1");

		// Only these two type-ids are handled: the first reads value as a UTF8String and the
		// second as an OctetString. Any other type-id makes decoding fail with a DecodeException.
		if (o.equals(kmsRegistered)){
			m_value.setActual(new UTF8String("is")); }
		else
		if (o.equals(MsRegistered)){
			m_value.setActual(new OctetString("os")); }
		else
		{	throw new DecodeException("unimplemented ContentType " + o.toString()); }
	}

}
/* ending: OtherName.java */
