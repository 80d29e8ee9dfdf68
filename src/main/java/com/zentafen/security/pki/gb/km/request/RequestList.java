/*
 * Decodes a SEQUENCE OF Request elements with a minimum size of one, and hands a message-type code
 * to each element before that element decodes. The code defaults to 11. setGbKMMsgType must be
 * called before decoding for a different code to reach the elements.
 */
package com.zentafen.security.pki.gb.km.request;

import com.zentafen.security.asn1.DecodeException;
import com.zentafen.security.asn1.DecodeStream;
import com.zentafen.security.asn1.DecodeTag;
import com.zentafen.security.asn1.SequenceOf;
import com.zentafen.security.pki.gb.km.IDecoderListener;

public class RequestList extends SequenceOf implements IDecoderListener{
	/**
	 * No-arg constructor 
	 */
	public RequestList() {
		setComponentClass(Request.class);
		setMinimumSize(1);
	}
	
	/**
	 * Init constructor 
	 * @param identifier Text identifier of this object
	 */
	public RequestList(String identifier) {
		this();
		setIdentifier(identifier);
	}

	int mKmRequestType = 11;
	public void setGbKMMsgType(int type)
	{
		mKmRequestType = type;
	}	

	protected void decodeContentsConstructed(DecodeStream is, int len, Class ci) throws DecodeException {
		
		try{
			Request aao;
			DecodeTag tag2;
			tag2 = new DecodeTag();
	
			while (!is.atEnd(len)) {
				// Peeks at the next element's tag; mark and reset rewind the stream, so the
				// element's own decode reads the tag again.
				is.mark(0);
				tag2.decode(is);
				is.reset();
	
				aao = (Request) ci.newInstance();
				
				aao.setGbMsgType(mKmRequestType);
	
				// On a tag mismatch, decoding stops with an error that names the expected and the
				// received tag numbers.
				if (!aao.matchTag(tag2)) {
					throw new DecodeException(
							"wrong type for SEQUENCE/SET OF.  expected "
							+ getTagNumberText(aao.getTagNumber())
							+ ", got "
							+ getTagNumberText(tag2.getTagNumber()));
				}
	
				addComponent(aao);
				aao.decode(is);
			}
			// Checks that reading stopped exactly at the end of the len bytes of content.
			is.assertEnd(len);
		}
		catch (InstantiationException e) {
			throw new DecodeException(
					"problem with class passed to AbstractStructuredObject.decodeContentsConstructed()",
					e);
		}
		catch (IllegalAccessException e) {
			throw new DecodeException(
					"problem with class passed to AbstractStructuredObject.decodeContentsConstructed()",
					e);
		}
		return;
	}
}
