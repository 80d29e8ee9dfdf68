/*
 * ASN.1 SEQUENCE for an error response: the request type, an integer error number and a free-text
 * description. Components are added in the constructor, and that order is the order for both
 * encoding and decoding.
 */
package kl.security.pki.gb.km.response;

import kl.security.asn1.AsnInteger;
import kl.security.asn1.Sequence;
import kl.security.pki.cmp.PKIFreeText;
import kl.security.pki.gb.km.request.ReqType;

/** 
 * 错误应答
 *
 */
public class ErrorPkgRespond extends Sequence{

    /* 请求类型 */
	private ReqType reqType = new ReqType("reqType");
	
	/* 错误号 */
	private AsnInteger errNo;
	
	/* 错误描述  */
	private PKIFreeText errDesc;
	
	public ErrorPkgRespond(){
		
		addComponent(this.reqType);
		
		this.errNo = new AsnInteger("errNo");
		addComponent(this.errNo);
		
		this.errDesc = new PKIFreeText("errDesc");
		errDesc.setTag(CONTEXT, 0, EXPLICIT, true);
		addComponent(this.errDesc);
	}
	
	/**
	 * Runs the no-argument constructor first, so all three components exist before the identifier
	 * is set.
	 */
	public ErrorPkgRespond(String identifier){
		this();
		setIdentifier(identifier);
	}

	public ReqType getReqType() {
		return reqType;
	}

	public AsnInteger getErrNo() {
		return errNo;
	}

	public PKIFreeText getErrDesc() {
		return errDesc;
	}
}
