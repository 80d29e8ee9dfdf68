/*
 * An ASN.1 CHOICE of three INTEGER alternatives whose value, 11, 21 or 31, marks a request as
 * apply, restore or revoke. setTypeAndValue picks the alternative and stores the number for
 * encoding. On decoding, determineContentType reads the value byte to choose the alternative and
 * passes the type to a listener, which CARequest sets to its RequestList.
 */
package kl.security.pki.gb.km.request;

import java.math.BigInteger;

import kl.security.asn1.AsnInteger;
import kl.security.asn1.AsnObject;
import kl.security.asn1.Choice;
import kl.security.asn1.DecodeStream;
import kl.security.asn1.DecodeTag;
import kl.security.pki.gb.km.IDecoderListener;

public class ReqType extends Choice {
	public static final int REQ_TYPE_UNKNOWN=-1;
	public static final int REQ_TYPE_APPLY=11;
	public static final int REQ_TYPE_RESTORE=21;
	public static final int REQ_TYPE_REVOKE=31;
	private AsnInteger apply;
	private AsnInteger restore ;
	private AsnInteger revoke ;

	public ReqType() {
		apply = new AsnInteger("apply") ;
		addComponent(apply);
		restore = new AsnInteger("restore") ;
		addComponent(restore);
		revoke = new AsnInteger("revoke") ;
		addComponent(revoke);
	}
	
	public ReqType(String identifier) {
		this();
	    setIdentifier(identifier);
	}
	
//	reqType 	INTEGER  	请求类型，固定值，在该结构中仅使用如下三种类型：
//		REQ_TYPE_APPLY（申请密钥索引与密钥数据）KM-REQUEST
//		REQ_TYPE_RESTORE（恢复密钥索引与密钥数据）KM-REQUEST		
//		REQ_TYPE_REVOKE	（注销密钥索引）KM-REQUEST
	public void setTypeAndValue( int value) throws Exception {
		// Any value other than the three constants throws, and the current alternative is left as
		// it was.
		switch (value) {
		case REQ_TYPE_APPLY:
			this.setActual(getApply());
			getApply().setValue(BigInteger.valueOf(value));
			break;
		case REQ_TYPE_RESTORE:
			this.setActual(getRestorekey());
			getRestorekey().setValue(BigInteger.valueOf(value));
			break;
		case REQ_TYPE_REVOKE:
			this.setActual(getRevokekey());
			getRevokekey().setValue(BigInteger.valueOf(value));
			break;
		default:
			throw new Exception("不支持的ReqType类型") ;
		}
	}
	public AsnInteger getApply() {
		return apply;
	}
	public AsnInteger getRestorekey() {
		return restore;
	}
	public AsnInteger getRevokekey() {
		return revoke;
	}

	public int getIntValue() {
		return ((AsnInteger)getActual()).getIntValue();
	}

	@Override
	protected AsnObject determineContentType(DecodeTag tag, DecodeStream stream) {
		AsnObject actual = null;
		byte[] buffer = stream.getBytes();
		int pos = stream.getPosition();
		int value = REQ_TYPE_UNKNOWN;
		// All three alternatives are untagged INTEGERs, so the tag can't choose one; the byte two
		// past the position, the first content byte after a tag and one-byte length, is read
		// instead. For bytes 02 01 15 that is 21, so restore is chosen.
		if (buffer != null && pos >= 0 && pos + 2 < buffer.length) {
			value = buffer[pos + 2];
		}
		int type=REQ_TYPE_UNKNOWN;
		switch (value) {
		case REQ_TYPE_RESTORE:
			actual = getRestorekey();
			type=REQ_TYPE_RESTORE;
			break;
		case REQ_TYPE_REVOKE:
			actual = getRevokekey();
			type=REQ_TYPE_REVOKE;
			break;
		case REQ_TYPE_APPLY:
		// Unknown values, and buffers too short to read, fall back to apply.
		default:
			type=REQ_TYPE_APPLY;
			actual = getApply();
			break;
		}
		if(listener !=null)
		{
			listener.setGbKMMsgType(type);
		}
		return actual;
	}
	
	IDecoderListener listener;
	public void setListener(IDecoderListener m_listener)
	{
		this.listener=m_listener;
	}
	
}
