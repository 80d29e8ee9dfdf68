package com.dalverio.jce.provider.hsmcsp;

import com.dalverio.jce.provider.util.Util;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * TCP transport to the cipher device. Each package built by DAPackage (or ECSM3Pakg) is sent
 * framed by a 4-byte big-endian length, and the reply comes back framed the same way.
 * DASS_Transport uses one connection per request; SM3_Select keeps one connection for the steps
 * of an SM3 digest until DASS_Release_Select. The device address comes from the system
 * properties {@value #HOST_PROPERTY} and {@value #PORT_PROPERTY}.
 */
public class DASocketService
{
	public static final String HOST_PROPERTY = "com.dalverio.jce.provider.host";
	public static final String PORT_PROPERTY = "com.dalverio.jce.provider.port";

	/** Connect and read timeout, in milliseconds. */
	static final int TIMEOUT = 30000;

	/** Connection held for an SM3 digest, or null. */
	private Socket selected;

	/**
	 * Sends one package on a new connection and returns the reply package.
	 */
	public static byte[] DASS_Transport(byte[] senddata) throws GeneralException
	{
		Socket socket = connect();
		try
		{
			return exchange(socket, senddata);
		} finally
		{
			close(socket);
		}
	}

	/**
	 * Opens the connection the following DASS_SM3_Transport calls use.
	 */
	public void SM3_Select() throws GeneralException
	{
		DASS_Release_Select();
		selected = connect();
	}

	public byte[] DASS_SM3_Transport(byte[] senddata) throws GeneralException
	{
		if (selected == null)
		{
			throw new GeneralException("No connection selected for SM3.");
		}
		return exchange(selected, senddata);
	}

	/**
	 * Closes the SM3 connection, if any; never fails.
	 */
	public void DASS_Release_Select()
	{
		close(selected);
		selected = null;
	}

	private static Socket connect() throws GeneralException
	{
		String host = System.getProperty(HOST_PROPERTY);
		String port = System.getProperty(PORT_PROPERTY);
		if (host == null || host.length() == 0 || port == null || port.length() == 0)
		{
			throw new GeneralException("The cipher device address is not set (system properties "
			        + HOST_PROPERTY + " and " + PORT_PROPERTY + ").");
		}
		Socket socket = new Socket();
		try
		{
			socket.connect(new InetSocketAddress(host, Integer.parseInt(port.trim())), TIMEOUT);
			socket.setSoTimeout(TIMEOUT);
			return socket;
		} catch (IOException | IllegalArgumentException e)
		{
			close(socket);
			Util.Debug_Message("DASocketService.connect() => Error: " + e + "\r\n");
			throw new GeneralException("Cannot connect to the cipher device " + host + ":" + port + ": "
			        + e.getMessage(), e);
		}
	}

	private static byte[] exchange(Socket socket, byte[] senddata) throws GeneralException
	{
		try
		{
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			out.writeInt(senddata.length);
			out.write(senddata);
			out.flush();
			DataInputStream in = new DataInputStream(socket.getInputStream());
			int len = in.readInt();
			if (len < 0)
			{
				throw new IOException("invalid reply length " + len);
			}
			byte[] reply = new byte[len];
			in.readFully(reply);
			return reply;
		} catch (IOException e)
		{
			throw new GeneralException("Communication with the cipher device failed: " + e.getMessage(), e);
		}
	}

	private static void close(Socket socket)
	{
		if (socket != null)
		{
			try
			{
				socket.close();
			} catch (IOException e)
			{
			}
		}
	}
}
