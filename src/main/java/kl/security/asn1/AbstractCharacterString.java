/*
 * Holds an ASN.1 character string as a Java String cached in mValue. After a decode the value is
 * built lazily on the first getValue or isDefaultValue call: component strings are joined for a
 * constructed encoding, otherwise the content octets are decoded with the subclass's character
 * encoding. Encoding turns the cached String back into bytes with that same encoding.
 */
package kl.security.asn1;

import java.io.UnsupportedEncodingException;

/**
 * Parent for character Strings.
 * 
 */
public abstract class AbstractCharacterString extends AbstractStringObject {

	// cache:
	private String		mValue;
	private String		mDefaultValue;

	public Class getCopyableClass() {
		return AbstractCharacterString.class;
	}

	public Object getValue() {
		evaluate();
		return mValue;
	}

	public void setValue(Object value) {
		mValue = (String) value;
	}

	public Object getDefaultValue() {
		return mDefaultValue;
	}

	public void setDefaultValue(Object value) {
		mDefaultValue = (String) value;
	}

	public boolean isDefaultValue() {
		evaluate();
		// A value that was never set and never decoded counts as the default.
		if (mValue == null) return true;
		return mValue.equals(mDefaultValue);
	}
	
	
	/**
	 * Return name of java character encoding to use.
	 */
	protected abstract String getCharacterEncoding();
	
	/**
	 * Validate character string with allowed charset.
	 * 验证字符集
	 */
	protected abstract boolean validateString(String value);

	/**
	 * Return String after constructing from componentry and/or octets.
	 */
	protected void evaluate() {
		// Builds a value only for a decoded object whose value is still unset, so a value given
		// through setValue or built by an earlier call is left as it is.
		if (mDecodeTag != null && mValue == null) {
			// In a constructed encoding the text is split across component strings, which are
			// joined in order; for example, parts "ab" and "c" give "abc".
			if (hasComponents()) {
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < getComponentCount(); ++i) {
					AsnObject component = getComponent(i);
					String element = (String) component.getValue();
					sb.append(element);
				}
				mValue = sb.toString();
			} else {
				try {
					// In the primitive case the characters are read straight from the tag's octet
					// buffer, from the content offset for the content length.
					mValue = new String(mDecodeTag.getOctets(), mDecodeTag.getContentOffset(), mDecodeTag.getContentLength(), getCharacterEncoding());
				} catch (UnsupportedEncodingException e) {
					// Rethrown unchecked because evaluate declares no checked exceptions and is
					// called from plain getters.
					throw new UnsupportedOperationException("unsupported character encoding " + getCharacterEncoding());
				}
			}
		}
	}

	/**
	 * Provide String as CharacterString subclass requires.
	 */
	protected byte[] makeContentsOctets() throws EncodeException {
		try {
			return mValue.getBytes(getCharacterEncoding());
		} catch (UnsupportedEncodingException e) {
			throw new EncodeException("unsupported character encoding " + getCharacterEncoding(), e);
		}
	}
}
