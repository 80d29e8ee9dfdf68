/*
 * Decodes a SEQUENCE of an object identifier and a value whose type depends on that identifier. A
 * listener on the type component runs once the identifier is decoded and sets the value's actual
 * type for the value that follows it in the sequence. The extension request identifier selects an
 * ExtensionRequestSet; any other identifier leaves the value as a generic Any.
 */
package kl.security.pki.pkcs9;

import kl.security.asn1.Any;
import kl.security.asn1.AsnObject;
import kl.security.asn1.DecodeException;
import kl.security.asn1.DecodeListener;
import kl.security.asn1.ObjectIdentifier;
import kl.security.asn1.Sequence;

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
        
        m_type.addDecodeListener(
                new DecodeListener() {
                    /**
                     * Determined the actual object identifier and use the appropriate
                     * "value" type.
                     */
                    public void objectDecoded(AsnObject decoded) throws DecodeException {
                        determineContentType(decoded);
                    }
                });
	
	}
	
	
	public AttributeTypeAndValue(String name)
	{
		this();
		setIdentifier(name);
	}
	
	public ObjectIdentifier getAttributeType()
	{
		return m_type;
	}
	
	public Any getAttributeValue()
	{
		return m_value;
	}
	
	private void determineContentType(AsnObject decoded) throws DecodeException {
        // Forces the pkcs9 Identifiers class to load, so its static initializer has set the
        // identifier values before the comparison below.
        Identifiers.touch();
        if (decoded.equals(Identifiers.extensionRequest)) {
            m_value.setActual(new ExtensionRequestSet("ExtensionRequestSet"));
        }
        else {
            m_value.setActual(new Any("certID"));
        }
	}
	
	
}
