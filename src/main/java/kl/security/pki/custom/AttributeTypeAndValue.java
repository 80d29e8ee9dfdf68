/*
 * Models an ASN.1 SEQUENCE of an object identifier followed by an open value whose concrete type
 * is chosen during decoding. The type component is added first, so it is decoded first. Its decode
 * listener then installs the matching concrete type into the Any before the value is read.
 */
package kl.security.pki.custom;

import kl.security.asn1.Any;
import kl.security.asn1.AsnObject;
import kl.security.asn1.DecodeException;
import kl.security.asn1.DecodeListener;
import kl.security.asn1.ObjectIdentifier;
import kl.security.asn1.Sequence;
import kl.security.asn1.UTCTime;

public class AttributeTypeAndValue extends Sequence
{
	private ObjectIdentifier m_type;
	private Any m_value;
	public AttributeTypeAndValue()
	{
		m_type = new ObjectIdentifier("type");
		addComponent(m_type);

		m_value = new Any("value"); 
		addComponent(m_value);	
		
		// Ties the choice of value type to the moment the type OID has finished decoding.
		m_type.addDecodeListener(new DecodeListener(){
			public void objectDecoded(kl.security.asn1.AsnObject object) throws kl.security.asn1.DecodeException {
				determineContentType(object);
			}
        });	
	}

	public AttributeTypeAndValue(String identifier)
	{
		this();
		setIdentifier(identifier);
	}

	public ObjectIdentifier getAttributeType()
	{
		return m_type;
	}

	public Any getAttributeValue()
	{
		return m_value;
	}
	
	/**
	 * Maps the decoded type OID to a fresh value object; both key-validity OIDs yield a UTCTime.
	 * Any other OID, including the other constants in Identifiers, aborts decoding with a
	 * DecodeException.
	 */
	private void determineContentType(AsnObject object) throws DecodeException
	{
		// Makes sure the Identifiers static block has assigned the OID values before they are
		// compared.
		Identifiers.touch();
		
		if (object.equals(Identifiers.id_koal_pki_cacertreq)){
			m_value.setActual(new CACertReq("caCertReq"));
		}else if(object.equals(Identifiers.id_regCtrl_entityType)){
			m_value.setActual(new EntityType("entityType"));
		}else if(object.equals(Identifiers.id_koal_pki_keynotbefore)){
			m_value.setActual(new UTCTime());
		}else if(object.equals(Identifiers.id_koal_pki_keynotafter)){
			m_value.setActual(new UTCTime());
		}else{
			throw new DecodeException("unimplemented ContentType " + object.toString());
		}
	}
}
