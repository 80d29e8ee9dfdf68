/*
 * An ASN.1 CHOICE between the apply, restore and revoke key request structures.
 * determineContentType normally picks one from the type that RequestList passes in through
 * setGbMsgType. When that type is unknown, it walks the tag and length octets instead, to see
 * whether the first or second field is an INTEGER.
 */
package kl.security.pki.gb.km.request;

import kl.security.asn1.AsnObject;
import kl.security.asn1.Choice;
import kl.security.asn1.DecodeStream;
import kl.security.asn1.DecodeTag;

public class Request extends Choice {
	private ApplyKeyReq applykeyreq ;
	private RestoreKeyReq restorekeyreq;
	private RevokeKeyReq revokekeyreq;

	public Request() {
		applykeyreq = new ApplyKeyReq("applykeyreq");
		addComponent(applykeyreq);
		restorekeyreq = new RestoreKeyReq("restorekeyreq");
		addComponent(restorekeyreq);
		revokekeyreq = new RevokeKeyReq("cancelkeyreq");
		addComponent(revokekeyreq);
	}
	public Request(String identifier) {
		this() ;
	    setIdentifier(identifier);
	}
	public ApplyKeyReq getApplykeyreq() {
		return applykeyreq;
	}

	public RestoreKeyReq getRestorekeyreq() {
		return restorekeyreq;
	}

	public RevokeKeyReq getRevokekeyreq() {
		return revokekeyreq;
	}
	
	/**
	 * Starts unknown, so a Request decoded without a call to setGbMsgType uses the byte-walking
	 * fallback.
	 */
	int m_type =ReqType.REQ_TYPE_UNKNOWN;
	public void setGbMsgType(int type)
	{
		m_type=type;
	}
	@Override
	protected AsnObject determineContentType(DecodeTag tag, DecodeStream stream) {
		AsnObject actual = null;
		switch (m_type) {
		case ReqType.REQ_TYPE_APPLY:
			actual = getApplykeyreq();
			break;
		case ReqType.REQ_TYPE_RESTORE:
			actual = getRestorekeyreq();
			break;
		case ReqType.REQ_TYPE_REVOKE:
			actual = getRevokekeyreq();
			break;
		default:
		{
			// 类型未知时根据编码内容猜测请求结构
			byte[] buffer = stream.getBytes();
			int pos = stream.getPosition();
			// Steps from the SEQUENCE tag to its length byte; every failed bounds check below
			// leaves the apply structure chosen.
			pos++;
			actual = getApplykeyreq();
			if (!inBounds(buffer, pos)) {
				break;
			}
			// A positive signed byte is a short-form length of 1 to 127 and is taken as revoke;
			// otherwise its low five bits give the count of length octets to skip, so 81 skips
			// one.
			if (buffer[pos] > 0) {
				// 0x30 + 短格式长度 => 注销
				actual = getRevokekeyreq();
			} else {
				int sizeLen =buffer[pos] & 0x1f ;
				pos+=sizeLen;
				pos++;
				if (!inBounds(buffer, pos)) {
					break;
				}
				if(buffer[pos]== 2)
				{
					// 如果第一个字段是 INTEGER => 注销
					actual = getRevokekeyreq();
				}else
				{
					// 跳过第一个字段：读取其长度
					pos++;
					if (!inBounds(buffer, pos)) {
						break;
					}
					// Skips the first field's contents. A short form skips by the length value; a
					// long form reads one or two length octets, so 82 01 00 gives 256 bytes.
					if(buffer[pos] >0)
					{
						sizeLen =buffer[pos];
						pos++;
						pos+=sizeLen;
					}else
					{
						sizeLen =buffer[pos] & 0x1f ;
						if(sizeLen==1)
						{
							pos++;
							if (!inBounds(buffer, pos)) {
								break;
							}
							sizeLen = buffer[pos] & 0xff ;
							pos++;
							pos+=sizeLen;
						}else
						{
							if (!inBounds(buffer, pos + 2)) {
								break;
							}
							pos++;
							sizeLen = (buffer[pos] & 0xff)*256 ;
							pos++;
							sizeLen+= buffer[pos] & 0xff ;
							pos++;
							pos+=sizeLen;
						}
					}
					if (!inBounds(buffer, pos)) {
						break;
					}
					// ApplyKeyReq's second field is the INTEGER appKeyLen, while RestoreKeyReq's
					// is an algorithm identifier, so an INTEGER tag here means apply.
					if (buffer[pos] == 2) {
						// 第二个字段是 INTEGER（appKeyLen）=> 申请
						actual = getApplykeyreq();
					} else {
						actual = getRestorekeyreq();
					}
				}
			}
			break;
		}
		}
		return actual;
	}

	private static boolean inBounds(byte[] buffer, int pos) {
		return buffer != null && pos >= 0 && pos < buffer.length;
	}
}
