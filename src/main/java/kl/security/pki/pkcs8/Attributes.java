/*
 * SEQUENCE OF Attribute in which each added attribute gets one type mapper shared by every
 * instance. That mapper maps the key usage identifier to KeyUsage, so such attribute values are
 * read as KeyUsage.
 */
package kl.security.pki.pkcs8;

import kl.security.asn1.AsnObject;
import kl.security.asn1.ConfigurableTypeMapper;
import kl.security.asn1.SequenceOf;
import kl.security.pki.x501.Attribute;
import kl.security.pki.x509.Identifiers;
import kl.security.pki.x509.KeyUsage;

public class Attributes extends SequenceOf
{
    // Constructors
    public Attributes()
    {
    	setComponentClass(Attribute.class);
    }

    public Attributes(String name)
    {
        this();
        setIdentifier(name);
    }


    // Public Methods
    @Override
    public void addComponent(AsnObject component)
    {
        // The component is added before the cast, so a non-Attribute is already in the list when
        // the cast throws.
        super.addComponent(component);
        Attribute attribute = (Attribute)component;
        attribute.setTypeMapper(TYPE_MAPPER);
    }


    // Private Attributes
    private static final ConfigurableTypeMapper TYPE_MAPPER = new ConfigurableTypeMapper();

    static {
        TYPE_MAPPER.addMapping(Identifiers.id_ce_keyUsage, KeyUsage.class);
    }
}
