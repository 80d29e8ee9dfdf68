// Part of the stand-in servers in stubs/ (OCSP, TSA, SCSQ), used by the tests; not part of the product.
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * The HTTP side of the stand-ins: a small HTTP/1.1 server on the loopback address that takes POST
 * requests with a Content-Length body, keeps each connection open until the client closes it or
 * a request asks for "Connection: close", and lets a {@link Handler} answer each body by its
 * request Content-Type. The request target (absolute form, often without a path) is ignored. One
 * thread per connection.
 */
public class StubHttpServer implements Closeable {

	/**
	 * Answers one request body; null means the Content-Type is not one this stand-in serves.
	 */
	public interface Handler {
		Reply answer(String contentType, byte[] body) throws Exception;
	}

	/**
	 * A reply body and its Content-Type.
	 */
	public static class Reply {
		final String contentType;
		final byte[] body;

		public Reply(String contentType, byte[] body) {
			this.contentType = contentType;
			this.body = body;
		}
	}

	private final ServerSocket server;
	private final Handler handler;

	/**
	 * Listens on 127.0.0.1:port (0 picks a free port) and serves on a thread of its own.
	 */
	public StubHttpServer(int port, Handler handler) throws IOException {
		this.server = new ServerSocket(port, 100, InetAddress.getLoopbackAddress());
		this.handler = handler;
		new Thread(this::acceptLoop, "stub-http-" + getPort()).start();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	@Override
	public void close() throws IOException {
		server.close();
	}

	private void acceptLoop() {
		while (!server.isClosed()) {
			try {
				Socket s = server.accept();
				Thread t = new Thread(() -> serve(s), "stub-http-conn");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				// closed
			}
		}
	}

	private void serve(Socket s) {
		try (Socket socket = s) {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			OutputStream out = socket.getOutputStream();
			String line;
			while ((line = readLine(in)) != null) {
				if (line.isEmpty()) {
					continue;
				}
				String contentType = null;
				int length = 0;
				boolean close = false;
				while ((line = readLine(in)) != null && !line.isEmpty()) {
					int colon = Math.max(line.indexOf(':'), 0);
					String name = line.substring(0, colon).trim();
					String value = line.substring(colon + 1).trim();
					if (name.equalsIgnoreCase("Content-Type")) {
						contentType = value;
					} else if (name.equalsIgnoreCase("Content-Length")) {
						length = Integer.parseInt(value);
					} else if (name.equalsIgnoreCase("Connection")) {
						close = value.equalsIgnoreCase("close");
					}
				}
				byte[] body = new byte[length];
				in.readFully(body);
				Reply reply;
				String status = "200 OK";
				try {
					reply = handler.answer(contentType, body);
					if (reply == null) {
						status = "415 Unsupported Media Type";
						reply = new Reply("text/plain", ("unsupported Content-Type " + contentType).getBytes(StandardCharsets.UTF_8));
					}
				} catch (Exception e) {
					status = "500 Internal Server Error";
					reply = new Reply("text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
				}
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				buf.write(("HTTP/1.1 " + status + "\r\nContent-Type: " + reply.contentType + "\r\nContent-Length: "
						+ reply.body.length + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
				buf.write(reply.body);
				out.write(buf.toByteArray());
				out.flush();
				if (close) {
					break;
				}
			}
		} catch (IOException e) {
			// the client went away
		}
	}

	/**
	 * Reads one CRLF-ended header line; null at the end of the stream.
	 */
	private static String readLine(DataInputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		int c;
		while ((c = in.read()) != '\n') {
			if (c < 0) {
				return sb.length() == 0 ? null : sb.toString();
			}
			if (c != '\r') {
				sb.append((char) c);
			}
		}
		return sb.toString();
	}
}
