// Part of the stand-in devices in stubs/device (hardware security modules), used by the tests; not part of the product.
package stubs.device;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The TCP side of the device stand-ins: listens on the loopback address and hands each accepted
 * connection to a {@link Protocol} on a thread of its own, which reads the device's requests and
 * writes its replies until the client closes the connection. Closing the server drops the open
 * connections too, as a device that goes away.
 */
public class DeviceServer implements Closeable {

	/**
	 * Serves one connection: reads requests from the socket and answers them until the end of the stream.
	 */
	public interface Protocol {
		void serve(Socket socket) throws Exception;
	}

	private final ServerSocket server;
	private final Protocol protocol;
	private final Set<Socket> connections = ConcurrentHashMap.newKeySet();

	/**
	 * Listens on 127.0.0.1:port (0 picks a free port) and accepts on a thread of its own.
	 */
	public DeviceServer(int port, Protocol protocol) throws IOException {
		this.server = new ServerSocket(port, 100, InetAddress.getLoopbackAddress());
		this.protocol = protocol;
		Thread t = new Thread(this::acceptLoop, "stub-device-" + getPort());
		t.setDaemon(true);
		t.start();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	@Override
	public void close() throws IOException {
		server.close();
		for (Socket s : connections) {
			s.close();
		}
	}

	/**
	 * For a stand-in's main: keeps the process alive while the server accepts.
	 */
	public void join() throws InterruptedException {
		while (!server.isClosed()) {
			Thread.sleep(1000);
		}
	}

	private void acceptLoop() {
		while (!server.isClosed()) {
			try {
				Socket s = server.accept();
				Thread t = new Thread(() -> serve(s), "stub-device-conn");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				// closed
			}
		}
	}

	private void serve(Socket s) {
		connections.add(s);
		try (Socket socket = s) {
			protocol.serve(socket);
		} catch (Exception e) {
			// the client went away, or sent what this stand-in can't read
		} finally {
			connections.remove(s);
		}
	}
}
