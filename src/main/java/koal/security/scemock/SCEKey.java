package koal.security.scemock;

import kl.security.asn1.AsnInteger;
import kl.security.asn1.Choice;
import kl.security.asn1.OctetString;

/**
 * The key of an SCE operation: a key index of the service, an encoded asymmetric key, or a symmetric key.
 * <p/>
 * <pre>
 *      SCEKey ::= CHOICE {
 *          keyIndex    INTEGER,
 *          keyValue    OCTET STRING,
 *          symKey      SCESymKey }
 * </pre>
 */
public class SCEKey extends Choice {

    /**
     * keyIndex    INTEGER
     */
    private AsnInteger m_keyIndex;

    /**
     * keyValue    OCTET STRING
     */
    private OctetString m_keyValue;

    /**
     * symKey      SCESymKey
     */
    private SCESymKey m_symKey;

    /**
     * Standard Constructor
     */
    public SCEKey() {
        super();

        m_keyIndex = new AsnInteger("keyIndex");
        addComponent(m_keyIndex);

        m_keyValue = new OctetString("keyValue");
        addComponent(m_keyValue);

        m_symKey = new SCESymKey("symKey");
        addComponent(m_symKey);
    }

    /**
     * Alternative constructor, also setIdentifier
     *
     * @param s_ Identifier
     */
    public SCEKey(String s_) {
        this();
        setIdentifier(s_);
    }

    /**
     * Get the KeyIndex component
     *
     * @return AsnInteger
     */
    public AsnInteger getKeyIndex() {
        return m_keyIndex;
    }

    /**
     * Get the KeyValue component
     *
     * @return OctetString
     */
    public OctetString getKeyValue() {
        return m_keyValue;
    }

    /**
     * Get the SymKey component
     *
     * @return SCESymKey
     */
    public SCESymKey getSymKey() {
        return m_symKey;
    }
}
