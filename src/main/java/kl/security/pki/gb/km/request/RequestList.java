/*
 * A SEQUENCE OF Request with at least one element, decoded by its own loop so that every element
 * learns the request type first. ReqType calls setGbKMMsgType while decoding. The loop peeks at
 * each element's tag, builds a fresh Request by reflection, passes the stored type, checks the tag
 * and then decodes the element.
 */
package kl.security.pki.gb.km.request;

import kl.security.asn1.DecodeException;
import kl.security.asn1.DecodeStream;
import kl.security.asn1.DecodeTag;
import kl.security.asn1.SequenceOf;
import kl.security.pki.gb.km.IDecoderListener;

public class RequestList extends SequenceOf implements IDecoderListener {
	public RequestList() {
		super();
		setComponentClass(Request.class);
		setMinimumSize(1);
	}

	public RequestList(String identifier) {
		this();
		setIdentifier(identifier);
	}

	/**
	 * Defaults to apply if no ReqType reports a type before the elements are decoded.
	 */
	int mKmRequestType = ReqType.REQ_TYPE_APPLY;

	@Override
	public void setGbKMMsgType(int type) {
		this.mKmRequestType = type;
	}

	@Override
	protected void decodeContentsConstructed(DecodeStream stream, int end, Class componentClass) throws DecodeException {
		try {
			DecodeTag tag = new DecodeTag();
			while (!stream.atEnd(end)) {
				// Mark and reset let the tag be read without consuming it, so the element's own
				// decode starts at its tag.
				stream.mark(0);
				tag.decode(stream);
				stream.reset();

				Request component = (Request) componentClass.newInstance();
				component.setGbMsgType(mKmRequestType);
				if (component.matchTag(tag)) {
					addComponent(component);
				} else {
					throw new DecodeException("wrong type for SEQUENCE/SET OF.  expected "
							+ getTagNumberText(component.getTagNumber()) + ", got "
							+ getTagNumberText(tag.getTagNumber()));
				}
				component.decode(stream);
			}
			stream.assertEnd(end);
		} catch (InstantiationException e) {
			throw new DecodeException("problem with class passed to "
					+ "AbstractStructuredObject.decodeContentsConstructed()", e);
		} catch (IllegalAccessException e) {
			throw new DecodeException("problem with class passed to "
					+ "AbstractStructuredObject.decodeContentsConstructed()", e);
		}
	}
}
