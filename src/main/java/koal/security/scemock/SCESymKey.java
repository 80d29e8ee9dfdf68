package koal.security.scemock;

import kl.security.asn1.ObjectIdentifier;
import kl.security.asn1.OctetString;
import kl.security.asn1.Sequence;

/**
 * A symmetric key sent by value with its algorithm.
 * <p/>
 * <pre>
 *      SCESymKey ::= SEQUENCE {
 *          typeId      OBJECT IDENTIFIER,
 *          keyValue    OCTET STRING }
 * </pre>
 */
public class SCESymKey extends Sequence {

    /**
     * typeId      OBJECT IDENTIFIER
     */
    private ObjectIdentifier m_typeId;

    /**
     * keyValue    OCTET STRING
     */
    private OctetString m_keyValue;

    /**
     * Standard Constructor
     */
    public SCESymKey() {
        super();

        m_typeId = new ObjectIdentifier("typeId");
        addComponent(m_typeId);

        m_keyValue = new OctetString("keyValue");
        addComponent(m_keyValue);
    }

    /**
     * Alternative constructor, also setIdentifier
     *
     * @param s_ Identifier
     */
    public SCESymKey(String s_) {
        this();
        setIdentifier(s_);
    }

    /**
     * Get the TypeId component
     *
     * @return ObjectIdentifier
     */
    public ObjectIdentifier getTypeId() {
        return m_typeId;
    }

    /**
     * Get the KeyValue component
     *
     * @return OctetString
     */
    public OctetString getKeyValue() {
        return m_keyValue;
    }
}
