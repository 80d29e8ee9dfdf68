/*
 * SEQUENCE OF Respond that requires at least one entry. It also acts as a decoding listener:
 * RespondType reports the decoded response type through setGbKMMsgType, and the overridden
 * constructed decoder passes that type to every Respond it creates, so each entry decodes into the
 * right alternative.
 */
package kl.security.pki.gb.km.response;

import kl.security.asn1.DecodeException;
import kl.security.asn1.DecodeStream;
import kl.security.asn1.DecodeTag;
import kl.security.asn1.SequenceOf;
import kl.security.pki.gb.km.IDecoderListener;

/** 
 * 应答集合
 * 
 */
public class RespondList extends SequenceOf implements IDecoderListener {
	public RespondList() {
		setComponentClass(Respond.class);
		setMinimumSize(1);
	}

	public RespondList(String identifier) {
		this();
		setIdentifier(identifier);
	}

	
	
	/**
	 * Defaults to the error type until RespondType reports the decoded type through
	 * setGbKMMsgType.
	 */
	int mKmRespondType = RespondType.RESPOND_TYPE_ERROR;
	/**
	 * Called from RespondType.determineContentType, which must run before this list decodes;
	 * otherwise the entries decode as error responses.
	 */
	public void setGbKMMsgType(int type) {
		mKmRespondType = type;
	}

	@SuppressWarnings("unchecked")
	protected void 
			decodeContentsConstructed(DecodeStream stream, int end,
					Class componentClass) throws DecodeException {
		try{
			DecodeTag tag = new DecodeTag();
			while (!stream.atEnd(end)) {
				// Peeks at the next tag with mark and reset, so the new component can be checked
				// against it and then decode from the tag's first byte.
				stream.mark(0);
				tag.decode(stream);
				stream.reset();
				Respond component = (Respond)componentClass.newInstance();
				// Set before decode because Respond chooses its alternative from this value rather
				// than from the tag.
				component.setGbMsgType(mKmRespondType);
				if(!component.matchTag(tag)){
					throw new DecodeException
					("wrong type for SEQUENCE/SET OF.  expected " +
					getTagNumberText(component.getTagNumber()) +
					", got " + getTagNumberText(tag.getTagNumber()));
				}
				else{
					addComponent(component);
					component.decode(stream);
				}
			}
			stream.assertEnd(end);
		}catch(InstantiationException ie){
			throw new DecodeException
					("problem with class passed to " +
							"AbstractStructuredObject.decodeContentsConstructed()",ie);
		}
		catch(IllegalAccessException iae){
			throw new DecodeException
            ("problem with class passed to " +
            "AbstractStructuredObject.decodeContentsConstructed()",iae);
		}
	}
}
