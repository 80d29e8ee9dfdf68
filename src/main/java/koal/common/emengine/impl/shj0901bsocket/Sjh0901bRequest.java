/*
 * Frames a device command as a two-byte big-endian length, a message-type byte and the command
 * bytes.
 */
package koal.common.emengine.impl.shj0901bsocket;

public class Sjh0901bRequest {

	Sjh0901BMsgType msgType;
	byte[] command;
	
	public Sjh0901bRequest(Sjh0901BMsgType msgType, byte[] command) {

		this.msgType = msgType;
		if(command==null){
			this.command = new byte[0];
		}else{
			this.command = command;
		}
	}
	
	public byte[] encode() {

		// For example, a 3-byte command gives length 4 and a 6-byte buffer 00 04 type c0 c1 c2. A
		// null command sends the type byte alone.
		int length = 1+command.length;//msgType加命令的长度;
		byte[] buffer = new byte[length+2];//2字节长度;
		buffer[0] = (byte) ((length >>> 8) & 0xFF);
		buffer[1] = (byte) ((length >>> 0) & 0xFF);
		
		buffer[2] = msgType.code();
		
		System.arraycopy(command, 0, buffer, 3, command.length);
		return buffer;
	}
}
