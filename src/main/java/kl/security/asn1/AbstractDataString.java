/*
 * Holds a bit or octet string value as a byte array cached in mValue, built lazily after a decode.
 * A constructed encoding joins its component byte arrays in order, and a primitive one is left to
 * the subclass's decodePrimitive.
 */
package kl.security.asn1;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Parent for bit/octet string stuff.
 * 
 */
public abstract class AbstractDataString extends AbstractStringObject {

	/**
	 * Return the value of a primitive encoding.
	 */
	protected abstract byte[] decodePrimitive();
	
	// cache:
	private byte[] mValue;
	private byte[] mDefaultValue;

	public Class getCopyableClass() {
		return AbstractDataString.class;
	}

	public Object getValue() {
		evaluate();
		return mValue;
	}

	public void setValue(Object value) {
		mValue = (byte[]) value;
	}

	public Object getDefaultValue() {
		return mDefaultValue;
	}

	public void setDefaultValue(Object value) {
		mDefaultValue = (byte[]) value;
	}

	public boolean isDefaultValue() {
		evaluate();
		if (mValue == null) return true;
		// Compares array contents, not references; a null default never equals a non-null value.
		return Arrays.equals(mValue, mDefaultValue);
	}
	
	/**
	 * Return byte[] after constructing from componentry and/or octets.
	 */
	protected void evaluate() {
		if (mDecodeTag != null && mValue == null) {
			if (hasComponents()) {
				try {
					ByteArrayOutputStream os = new ByteArrayOutputStream();
					for (int i = 0; i < getComponentCount(); ++i) {
						AsnObject component = getComponent(i);
						byte[] element = (byte[]) component.getValue();
						// Components are appended in order; for example, {1,2} then {3} give
						// {1,2,3}.
						os.write(element);
					}
					mValue = os.toByteArray();
				} catch (IOException e) {
					// Required by the IOException that OutputStream.write(byte[]) declares; if it
					// is thrown, the value stays null.
					mValue = null;
				}
			} else {
				mValue = decodePrimitive();
			}
		}
	}
}
