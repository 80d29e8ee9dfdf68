/*
 * Checks that Msg builds an RSA CA sign request from the configured message id, a sequence string
 * and the data in a 0x6001 TLV. It also checks that decodeRSACASign takes the signature out of a
 * 6002 TLV in a reply, or throws with a message naming what was wrong. The reply helper fills only
 * the message type and return code of an otherwise zeroed header.
 */
package com.abc.ebcar.msg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import com.abc.ebcar.pool.utils.ConfItemInfo;
import com.abc.ebcar.pool.utils.PublicFunc;

public class MsgTest {

	/**
	 * Builds a zeroed header plus the body, with the message type at byte 16 and the return code
	 * at byte 52, each as four bytes from PublicFunc; a null body gives a header-only reply.
	 */
	private static byte[] reply(int msgType, int retCode, byte[] body) {
		byte[] msg = new byte[MsgHead.headLen + (body == null ? 0 : body.length)];
		System.arraycopy(PublicFunc.convertIntToBytes(msgType), 0, msg, 16, 4);
		System.arraycopy(PublicFunc.convertIntToBytes(retCode), 0, msg, 52, 4);
		if (body != null) {
			System.arraycopy(body, 0, msg, MsgHead.headLen, body.length);
		}
		return msg;
	}

	@Test
	public void signRequestCarriesHeaderAndDataAndReplyGivesSignature() throws Exception {
		ConfItemInfo conf = new ConfItemInfo();
		conf.setnRSACASign_MsgId(7001);
		byte[] data = "to be signed".getBytes("UTF-8");

		byte[] req = Msg.encodeRSACASign(conf, "SEQ-1", data);
		// The expected length is the header, a 2-byte tag, a 2-byte length, then the data; for the
		// 12-byte text that is headLen + 16.
		assertEquals(MsgHead.headLen + 4 + data.length, req.length);
		assertEquals(7001, PublicFunc.convert4BytesToInt(req, 12));
		assertEquals("SEQ-1", new String(req, 20, 5, "UTF-8"));
		assertEquals(0x6001, PublicFunc.convert2BytesToInt(req, MsgHead.headLen));
		assertEquals(data.length, PublicFunc.convert2BytesToInt(req, MsgHead.headLen + 2));

		byte[] sig = { 1, 2, 3, 4, 5 };
		byte[] got = Msg.decodeRSACASign(reply(1, 0, PublicFunc.setTLV("6002", sig.length, sig)));
		assertArrayEquals(sig, got);
	}

	@Test
	public void replyErrorsAreReported() {
		// Each reply fails for its own reason, in this order: return code 9, an empty body, and a
		// body tagged 6003 where 6002 is required; the messages are matched by substring.
		String[] expected = { "返回码为 9", "消息体为空", "TAG不是6002" };
		byte[][] replies = { reply(2, 9, null), reply(1, 0, null),
				reply(1, 0, PublicFunc.setTLV("6003", 1, new byte[1])) };
		for (int i = 0; i < replies.length; i++) {
			try {
				Msg.decodeRSACASign(replies[i]);
				fail("accepted reply " + i);
			} catch (Exception e) {
				assertTrue(e.getMessage(), e.getMessage().contains(expected[i]));
			}
		}
	}
}
