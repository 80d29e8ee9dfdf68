/*
 * A RevokedCertificates list that keeps entries whose serial number is not the default as their
 * encoded bytes rather than as objects, both when they are added and when they are decoded.
 * getComponent turns a stored byte array back into a new RevokedCertificate on every call, so
 * changes to that returned object never reach the stored bytes. Entries kept as objects are
 * returned as they are. Most of the other overrides only delegate to the superclass.
 */
package kl.security.pki.x509;

import java.util.Vector;

import kl.security.asn1.AsnObject;
import kl.security.asn1.DecodeException;
import kl.security.asn1.DecodeStream;
import kl.security.asn1.DecodeTag;
import kl.security.asn1.EncodeException;

public class RevokedCertificatesEx
	extends RevokedCertificates {
	
	public RevokedCertificatesEx() {}

	public RevokedCertificatesEx(String identifier) {
		this();
		setIdentifier(identifier);
	}

	public void addComponent(AsnObject component) {
		super.addComponent(component);
	}

	public void addComponent(AsnObject component,
		Class componentClass) {
		if (componentClass == null) {
			throw new IllegalStateException(
				"SEQUENCE/SET OF must have a component class specified.");
		}
		if (!componentClass.isInstance(component)) {
			throw new IllegalArgumentException(
				"tried to add " + component.getClass().getName()
				+ " to " + getIdentifier() + " SEQUENCE/SET OF " + componentClass.getName());
		}

		// Names the entry after this list and its position: with identifier "crl" and 3 entries
		// already present, the new one becomes "crl-3".
		component.setIdentifier(getIdentifier() + '-' + getComponentCount());
		
		// entries with a serial number are kept in encoded form
		RevokedCertificate revokedCert = (RevokedCertificate)component;
		// Entries whose serial number still has its default value are kept as objects. All others
		// are encoded now. If encoding throws, an IllegalArgumentException is thrown and the entry
		// is not added.
		if(revokedCert.getUserCertificate().isDefaultValue())
		{
			// The Vector is created on first use because it may not exist before the first entry
			// is added.
			if (mComponents == null) {
				mComponents = new Vector();
			}
			mComponents.addElement(component);
		}
		else
		{
			try{
				super.addComponent(component.encode());
			} catch(EncodeException e){
				throw new IllegalArgumentException(
					"could not encode " + component.getIdentifier(), e);
			}
		}
		
	}

	protected byte[] catentateComponentEncodings(Vector componentEncodings) {
		return super.catentateComponentEncodings(componentEncodings);
	}

	protected Vector encodeComponents() throws EncodeException {
		return super.encodeComponents();
	}
	
	/**
	 * Entries stored as objects come back directly. A byte entry is decoded into a new
	 * RevokedCertificate; if decoding fails, the error is printed rather than thrown and that new
	 * object is still returned.
	 */
	public AsnObject getComponent(int index) {
		Object obj = mComponents.elementAt(index);
		if(obj instanceof RevokedCertificate){
			return (AsnObject) obj;
		}
		RevokedCertificate rcObj =new RevokedCertificate("revokedCertificate");
		try{ rcObj.decode((byte[])obj);} catch (DecodeException e){e.printStackTrace();}
		return rcObj;
	}

	public int indexOf(AsnObject component) {
		return super.indexOf(component);
	}

	public void setComponent(AsnObject component, int index) {
		super.setComponent(component, index);
	}

	public byte[] encode() throws EncodeException {
		return super.encode();
	}

	protected byte[] makeContentsOctets() throws EncodeException {
		return super.makeContentsOctets();
	}

	/**
	 * Reads components until end. Each entry is decoded, then added either as an object or as its
	 * re-encoding, depending on whether its serial number is still the default. Problems creating
	 * the component class are turned into DecodeException.
	 */
	protected void decodeContentsConstructed(DecodeStream stream,
		int end, Class componentClass)
		throws DecodeException {
		AsnObject component;
		try {
			DecodeTag tag = new DecodeTag();
			while (!stream.atEnd(end)) {
				// peek at the next tag
				stream.mark(0);
				// The tag is peeked between mark and reset, so the stream is rewound and
				// component.decode reads the full element, tag included.
				tag.decode(stream);
				stream.reset();
				component = (AsnObject) componentClass.newInstance();
				if (!component.matchTag(tag)) {
					throw new DecodeException(
						"wrong type for SEQUENCE/SET OF.  expected " +
						getTagNumberText(component.getTagNumber()) + ", " +
						"got " + getTagNumberText(tag.getTagNumber()));
				}
				component.decode(stream);
				// The cast requires componentClass to produce RevokedCertificate instances; any
				// other class fails here with ClassCastException.
				RevokedCertificate revokedCert = (RevokedCertificate)component;
				if(revokedCert.getUserCertificate().isDefaultValue())
					this.addComponent(component);
				else
				{
					try{
						this.addComponent(component.encode());
					} catch(EncodeException e){e.printStackTrace();}
				}
			}
			// Checks that the loop consumed exactly up to end.
			stream.assertEnd(end);
		} catch (InstantiationException e) {
			throw new DecodeException(
				"problem with class passed to AbstractStructuredObject.decodeContentsConstructed()",
				e);
		} catch (IllegalAccessException e) {
			throw new DecodeException(
				"problem with class passed to AbstractStructuredObject.decodeContentsConstructed()",
				e);
		}
	}
}
