package kl.security.pki.crmf;

import kl.security.asn1.BitString;
import kl.security.asn1.OctetString;
import kl.security.asn1.Sequence;
import kl.security.pki.x509.AlgorithmIdentifier;
import kl.security.pki.x509.SymmetricKeyAlgorithmIdentifier;

/**
 * CRMF EncryptedValue (RFC 4211): a value encrypted under a symmetric key, which is itself
 * carried encrypted for the recipient. The tags are implicit.
 *
 * <pre>
 *	EncryptedValue ::= SEQUENCE {
 *		intendedAlg   [0] AlgorithmIdentifier  OPTIONAL,
 *		symmAlg       [1] AlgorithmIdentifier  OPTIONAL,
 *		encSymmKey    [2] BIT STRING           OPTIONAL,
 *		keyAlg        [3] AlgorithmIdentifier  OPTIONAL,
 *		valueHint     [4] OCTET STRING         OPTIONAL,
 *		encValue          BIT STRING }
 * </pre>
 */
public class EncryptedValue extends Sequence
{
	private AlgorithmIdentifier m_intendedAlg;
	private SymmetricKeyAlgorithmIdentifier m_symmAlg;
	private BitString m_encSymmKey;
	private AlgorithmIdentifier m_keyAlg;
	private OctetString m_valueHint;
	private BitString m_encValue;

	public EncryptedValue()
	{
		m_intendedAlg = new AlgorithmIdentifier("intendedAlg");
		m_intendedAlg.setTag(CONTEXT, 0, IMPLICIT, true);
		addComponent(m_intendedAlg);

		m_symmAlg = new SymmetricKeyAlgorithmIdentifier("symmAlg");
		m_symmAlg.setTag(CONTEXT, 1, IMPLICIT, true);
		addComponent(m_symmAlg);

		m_encSymmKey = new BitString("encSymmKey");
		m_encSymmKey.setTag(CONTEXT, 2, IMPLICIT, true);
		addComponent(m_encSymmKey);

		m_keyAlg = new AlgorithmIdentifier("keyAlg");
		m_keyAlg.setTag(CONTEXT, 3, IMPLICIT, true);
		addComponent(m_keyAlg);

		m_valueHint = new OctetString("valueHint");
		m_valueHint.setTag(CONTEXT, 4, IMPLICIT, true);
		addComponent(m_valueHint);

		m_encValue = new BitString("encValue");
		addComponent(m_encValue);
	}

	public EncryptedValue(String p_identifier)
	{
		this();
		setIdentifier(p_identifier);
	}

	/**
	 * @return Returns the intendedAlg.
	 */
	public AlgorithmIdentifier getIntendedAlg()
	{
		return m_intendedAlg;
	}

	/**
	 * @return Returns the symmAlg.
	 */
	public AlgorithmIdentifier getSymmAlg()
	{
		return m_symmAlg;
	}

	/**
	 * @return Returns the encSymmKey.
	 */
	public BitString getEncSymmKey()
	{
		return m_encSymmKey;
	}

	/**
	 * @return Returns the keyAlg.
	 */
	public AlgorithmIdentifier getKeyAlg()
	{
		return m_keyAlg;
	}

	/**
	 * @return Returns the valueHint.
	 */
	public OctetString getValueHint()
	{
		return m_valueHint;
	}

	/**
	 * @return Returns the encValue.
	 */
	public BitString getEncValue()
	{
		return m_encValue;
	}
}
