/*
 * Assembles one request frame: a 4-byte total length, the command type's bytes, then each supplied
 * part in order.
 */
package koal.common.emengine.socket.helper.sjy42cv2;

import java.nio.ByteBuffer;

import koal.common.emengine.util.IntByteArrayTrans;

/**
 * 请求命令报文封装
 *
 */
public class RequestCmd {
	RequestCmdType cmdType;
	byte[][] cmds = null;
	public RequestCmd(RequestCmdType cmdType) {
		this.cmdType = cmdType;
	}

	public RequestCmd(RequestCmdType cmdType, byte[]... cmds) {
		this.cmdType = cmdType;
		this.cmds = cmds;
	}

	/**
	 * The total length includes the 8 header bytes themselves. For example, parts of 16 and 32
	 * bytes give 56. A null part throws before anything is allocated.
	 */
	public byte[] encode() {
		int length = 8;// 4个字节的request整体长度 + 4个字节的CMD 命令字
		if (cmds != null) {
			for (byte[] cmd : cmds) {
				if (cmd == null){
					throw new RuntimeException("cmd must not null");
				}
				length += cmd.length;
			}
		}
		ByteBuffer buffer = ByteBuffer.allocate(length);
		byte[] sumLenBytes = IntByteArrayTrans.intToByteArray(length);
		buffer.put(sumLenBytes);
		buffer.put(this.cmdType.encode());
		if (cmds != null) {
			for (byte[] cmd : cmds) {
				buffer.put(cmd);
			}
		}
		return buffer.array();
	}
}
