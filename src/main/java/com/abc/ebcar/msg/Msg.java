/*
 * Builds and parses the binary messages for two request/reply exchanges: a signing request and a
 * public-key request. Each encode method fills a MsgHead through initMsgHead from configuration
 * and sets its own message id. It then wraps any payload as a tagged item, and encodeMsg writes a
 * 56-byte header followed by that body. Each decode method reads the delivery type at offset 16
 * and throws with the return code at offset 52 for type 2. Otherwise it walks the 2-byte tag,
 * 2-byte length items that follow the header.
 */
package com.abc.ebcar.msg;

import com.abc.ebcar.pool.utils.ConfItemInfo;
import com.abc.ebcar.pool.utils.PublicFunc;
import com.abc.ebcar.pool.utils.RSAPublicKey;

/**
 * 报文编解码
 * 
 *
 */
public class Msg {

	/**
	 * 报文组包
	 * @param msgHead
	 * @param bodyData
	 * @return
	 */
	private static byte[] encodeMsg(MsgHead msgHead, byte[] bodyData) {
		// The total length is the fixed header plus the body, so a null body yields a header-only
		// 56-byte message, as the public-key request sends.
		int msgLen = 0;
		if (bodyData != null) {
			msgLen = MsgHead.headLen + bodyData.length;
		} else {
			msgLen = MsgHead.headLen;
		}
		byte[] commbyte = new byte[msgLen];
		// offer is the write cursor, and each field advances it by its width, so the order below
		// fixes the layout: five ints at bytes 0–19, seqNo at 20–39, then four ints at 40–55.
		int offer = 0;
		//1.主扫类型
		System.arraycopy(PublicFunc.convertIntToBytes(msgHead.getProcessType()),
				0, commbyte, offer, 4);
		offer += 4;
		//2.业务组编号
		System.arraycopy(PublicFunc.convertIntToBytes(msgHead.getGrpID()), 0, commbyte,
				offer, 4);
		offer += 4;
		//3.消息版本号
		System.arraycopy(PublicFunc.convertIntToBytes(msgHead.getMsgVer()), 0, commbyte,
				offer, 4);
		offer += 4;
		//4.消息号
		System.arraycopy(PublicFunc.convertIntToBytes(msgHead.getMsgID()), 0, commbyte,
				offer, 4);
		offer += 4;
		//5.消息递送类型
		System.arraycopy(PublicFunc.convertIntToBytes(msgHead.getMsgType()), 0, commbyte,
				offer, 4);
		offer += 4;
		//6.交易流水号
		byte[] tmp = new byte[20];
		// seqNo gets a fixed 20-byte slot, so a shorter value leaves trailing zero bytes and a
		// longer one makes the copy throw.
		System.arraycopy(msgHead.getSeqNo().getBytes(), 0, tmp, 0, msgHead
				.getSeqNo().length());
		System.arraycopy(tmp, 0, commbyte, offer, 20);
		offer += 20;
		//7.分段信息
		System.arraycopy(PublicFunc.convertIntToBytes(msgHead.getMsgSn()), 0, commbyte,
				offer, 4);
		offer += 4;		
		//8.应用号
		System.arraycopy(PublicFunc.convertIntToBytes(msgHead.getAppNo()), 0, commbyte,
				offer, 4);
		offer += 4;		
		//9.保留字段
		System.arraycopy(PublicFunc.convertIntToBytes(msgHead.getReserve()), 0, commbyte,
				offer, 4);
		offer += 4;	
		//10.返回码
		System.arraycopy(PublicFunc.convertIntToBytes(msgHead.getRetCode()), 0, commbyte,
				offer, 4);
		offer += 4;
		// The body always starts at offset 56, directly after retCode.
		if (bodyData != null) {
			// 消息体COPY
			System.arraycopy(bodyData, 0, commbyte, offer, bodyData.length);
		}
		return commbyte;
	}

	/**
	 * 消息头
	 * @param msgHead
	 * @param conf
	 * @param seqNo
	 */
	private static void initMsgHead(MsgHead msgHead, ConfItemInfo conf, String seqNo)
	{
		//应用号
		msgHead.setAppNo(conf.getNComm_Msg_AppNode());
		//业务组编号
		msgHead.setGrpID(conf.getNComm_Msg_GroupId());
		//消息版本号
		msgHead.setMsgVer(conf.getNComm_Msg_ver());
		//主扫类型
		msgHead.setProcessType(conf.getNComm_Msg_ProcType());
		//预留字段
		msgHead.setReserve(conf.getNComm_Msg_reserve());
		//消息递送类型
		msgHead.setMsgType(0);
		//交易流水号
		msgHead.setSeqNo(seqNo);		
		//分段号
		msgHead.setMsgSn(0);
	}
	
	/**
	 * 签名
	 * @param conf
	 * @param seqNo
	 * @param data
	 * @return
	 */
	public static byte[] encodeRSACASign(ConfItemInfo conf, String seqNo,
			byte[] data) {
		MsgHead msgHead = new MsgHead();
		initMsgHead(msgHead, conf, seqNo);
		//消息号
		msgHead.setMsgID(conf.getnRSACASign_MsgId());

		// data must be non-null, because its length is read to build the item tagged "6001" that
		// forms the whole body.
		byte[] bodyData = PublicFunc.setTLV("6001", data.length, data);
		return encodeMsg(msgHead, bodyData);
	}

	/**
	 * 获取RSA公钥
	 * @param conf
	 * @param seqNo
	 * @return
	 */
	public static byte[] encodeGetRSACAPubKey(ConfItemInfo conf, String seqNo) {
		MsgHead msgHead = new MsgHead();
		initMsgHead(msgHead, conf,seqNo);		
		//消息号
		msgHead.setMsgID(conf.getnRSACAGetPubKey_MsgId());
		byte[] bodyData = null;
		return encodeMsg(msgHead, bodyData);
	}

	/**
	 * 签名应答报文解析
	 * @param data
	 * @return
	 * @throws Exception
	 */
	public static byte[] decodeRSACASign(byte[] data) throws Exception {
		// Offset 16 is msgType, which follows four 4-byte ints.
		int offset = 16;
		//消息递送类型
		//1：应答消息
		//2：告警消息
		int msgType = PublicFunc.convert4BytesToInt(data, offset);
		if(msgType == 2)
		{
			// 52 is retCode's offset (40 + 3×4), the last int in the header.
			offset = 52;
			int retCode = PublicFunc.convert4BytesToInt(data, offset);
			throw new Exception("业务处理失败,返回码为 "+ retCode);
		}
		
		// A reply of exactly 56 bytes is a header with no body, so there is nothing to parse.
		if (MsgHead.headLen == data.length) {
			throw new Exception("消息体为空");
		}
		offset = MsgHead.headLen;
		int tag = PublicFunc.convert2BytesToInt(data, offset);
		// 24578 is 0x6002, the only tag accepted for the signature item.
		if (tag != 24578) {
			throw new Exception("返回数据的TAG不是6002");
		}
		offset += 2;

		int length = PublicFunc.convert2BytesToInt(data, offset);
		// Lengths are capped at 4096 before the value buffer is allocated.
		if (length > 4096) {
			throw new Exception("字段消息超过最大限制4k");
		}
		offset += 2;

		byte[] signature = new byte[length];
		// The value starts after the 4-byte tag/length prefix; for example, a 256-byte signature
		// occupies bytes 60–315 of a 316-byte reply.
		System.arraycopy(data, offset, signature, 0, length);
		return signature;
	}

	/**
	 * 获取RSA公钥应答报文解析
	 * @param data
	 * @return
	 * @throws Exception
	 */
	public static RSAPublicKey decodeGetRSACAPubKey(byte[] data)
			throws Exception {
		// These header checks are the same as in decodeRSACASign.
		int offset = 16;
		//消息递送类型
		//1：应答消息
		//2：告警消息
		int msgType = PublicFunc.convert4BytesToInt(data, offset);
		if(msgType == 2)
		{
			offset = 52;
			int retCode = PublicFunc.convert4BytesToInt(data, offset);
			throw new Exception("业务处理失败,返回码为 "+ retCode);
		}
		
		if (MsgHead.headLen == data.length) {
			throw new Exception("消息体为空");
		}

		offset = MsgHead.headLen;

		// The reply must carry three items in fixed order, tags 0x6004, 0x6005 and 0x6006, and any
		// other tag at a position throws.
		RSAPublicKey pk = new RSAPublicKey();

		int tag = PublicFunc.convert2BytesToInt(data, offset);
		if (tag != 24580) {
			throw new Exception("返回数据的TAG不是0x6004");
		}
		offset += 2;

		int length = PublicFunc.convert2BytesToInt(data, offset);
		if (length > 4096) {
			throw new Exception("字段消息超过最大限制4k");
		}
		offset += 2;

		byte[] pkExpTmp = new byte[length];
		System.arraycopy(data, offset, pkExpTmp, 0, length);
		// Only the first four value bytes are read as an int for setBit, and any further bytes of
		// this item are skipped by the offset step below.
		pk.setBit(PublicFunc.convert4BytesToInt(pkExpTmp, 0));
		// Advancing past the value puts offset on the next item's tag.
		offset += length;

		tag = PublicFunc.convert2BytesToInt(data, offset);
		if (tag != 24581) {
			throw new Exception("返回数据的TAG不是0x6005");
		}
		offset += 2;

		length = PublicFunc.convert2BytesToInt(data, offset);
		if (length > 4096) {
			throw new Exception("字段消息超过最大限制4k");
		}
		offset += 2;
		byte[] pkMTmp = new byte[length];
		System.arraycopy(data, offset, pkMTmp, 0, length);
		// The whole 0x6005 value is kept as a byte array, unlike the first item.
		pk.setPkM(pkMTmp);
		offset += length;

		tag = PublicFunc.convert2BytesToInt(data, offset);
		if (tag != 24582) {
			throw new Exception("返回数据的TAG不是0x6006");
		}
		offset += 2;

		length = PublicFunc.convert2BytesToInt(data, offset);
		if (length > 4096) {
			throw new Exception("字段消息超过最大限制4k");
		}
		offset += 2;

		byte[] pkETmp = new byte[length];
		System.arraycopy(data, offset, pkETmp, 0, length);
		// The 0x6006 value is the last item read, and any bytes after it are ignored.
		pk.setPkE(pkETmp);

		return pk;
	}
}
