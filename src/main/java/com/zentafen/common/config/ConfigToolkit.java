package com.zentafen.common.config;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;

/**
 * Tells encrypted config files from plain XML ones. No config cipher is available here, so plain
 * files pass through and every decrypt or encrypt request is refused with a ConfigException.
 */
public class ConfigToolkit {

	/** How many leading bytes are looked at to find the first markup character. */
	private static final int PEEK_SIZE = 512;

	private static final ConfigToolkit INSTANCE = new ConfigToolkit();

	/**
	 * The name would select a key set; with no cipher every name gives the same toolkit.
	 */
	public static ConfigToolkit getInstance(String name) {
		return INSTANCE;
	}

	/**
	 * Looks at the first bytes without consuming them: a markable stream is reset, a file stream is
	 * moved back to where it was. Any other stream is rejected.
	 */
	public boolean isEncrypted(InputStream in) throws IOException {
		byte[] head = new byte[PEEK_SIZE];
		int len;
		if (in.markSupported()) {
			in.mark(PEEK_SIZE);
			len = readFully(in, head);
			in.reset();
		} else if (in instanceof FileInputStream) {
			FileChannel channel = ((FileInputStream) in).getChannel();
			long pos = channel.position();
			len = readFully(in, head);
			channel.position(pos);
		} else {
			throw new IOException("error.config.stream.cannot.peek: " + in.getClass().getName());
		}
		return isEncrypted(head, len);
	}

	public boolean isEncrypted(byte[] data) {
		return isEncrypted(data, data.length);
	}

	public InputStream dencryptInputStream(InputStream in) throws ConfigException {
		throw new ConfigException("error.config.encrypted: no config cipher is available");
	}

	public byte[] decryptByteArray(byte[] data) throws ConfigException {
		throw new ConfigException("error.config.encrypted: no config cipher is available");
	}

	public byte[] encryptByteArray(byte[] data) throws ConfigException {
		throw new ConfigException("error.config.encrypted: no config cipher is available");
	}

	/**
	 * Plain XML starts, after an optional byte order mark and white space, with '<'; UTF-16 text
	 * also has zero bytes in between. Empty data counts as plain.
	 */
	private static boolean isEncrypted(byte[] data, int len) {
		int i = 0;
		if (len >= 3 && (data[0] & 0xFF) == 0xEF && (data[1] & 0xFF) == 0xBB && (data[2] & 0xFF) == 0xBF) {
			i = 3;
		} else if (len >= 2 && (((data[0] & 0xFF) == 0xFE && (data[1] & 0xFF) == 0xFF)
				|| ((data[0] & 0xFF) == 0xFF && (data[1] & 0xFF) == 0xFE))) {
			i = 2;
		}
		for (; i < len; i++) {
			byte b = data[i];
			if (b == 0 || b == ' ' || b == '\t' || b == '\r' || b == '\n') {
				continue;
			}
			return b != '<';
		}
		return false;
	}

	private static int readFully(InputStream in, byte[] buf) throws IOException {
		int len = 0;
		while (len < buf.length) {
			int n = in.read(buf, len, buf.length - len);
			if (n < 0) {
				break;
			}
			len += n;
		}
		return len;
	}
}
