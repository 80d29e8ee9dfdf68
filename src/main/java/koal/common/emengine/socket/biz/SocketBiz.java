/*
 * Carries out the hardware security module commands of IHsmCommand over pooled TCP connections,
 * while the IEngineSocket implementation builds each request's bytes and parses each reply. Most
 * public operations build a request, send it through the pooled retry loop in sendMessage, fall
 * back once to a probe-checked connection through sendMessageValid on HsmSocketException, and then
 * parse the reply. Operations that need session state (private-key rights, imported symmetric
 * keys) keep one borrowed connection for every step. Four synchronized maps hold device and
 * session handles and granted key rights per connection or per device IP, and invalidating a
 * connection drops its per-connection entries. The constructor fills the pool and registers the
 * instance as a shutdown hook whose run method closes sessions and disconnects.
 */
package koal.common.emengine.socket.biz;

import kl.security.pki.x509.RSAPublicKey;

import java.math.BigInteger;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import koal.common.emengine.EMSecretKey;
import koal.common.emengine.EMUtils;
import koal.common.emengine.EngineType;
import koal.common.emengine.InitParams;
import koal.common.emengine.SymmAlgo;
import koal.common.emengine.SymmType;
import koal.common.emengine.gb.DeviceInfo;
import koal.common.emengine.gb.HandlePair;
import koal.common.emengine.gb.HsmException;
import koal.common.emengine.gb.HsmSocketException;
import koal.common.emengine.gb.IHsmCommand;
import koal.common.emengine.pool.IIntergrityChecker;
import koal.common.emengine.pool.TcpConfig;
import koal.common.emengine.pool.TcpConnection;
import koal.common.emengine.pool.TcpConnectionPoolFactory;
import koal.common.emengine.socket.si.IEngineSocket;
import koal.common.emengine.util.BlobUtil;
import kl.security.ec.KoalEcPrivateKey;
import kl.security.ec.KoalEcPublicKey;
import kl.security.gb.Identifiers;

/**
 * Extends Thread so that the instance can be registered as a JVM shutdown hook; run is the hook's
 * body.
 */
public class SocketBiz extends Thread implements IHsmCommand {

	/**
	 * Bit size that matches ECCref_MAX_LEN: 32 bytes × 8 = 256 bits.
	 */
	public static final int ECCref_MAX_BITS = 256;
	/**
	 * Fixed byte length for ECC coordinates and private scalars sent to the device; BigInteger
	 * bytes are trimmed or padded to this size before a command is built.
	 */
	public static final int ECCref_MAX_LEN = 32;
	/**
	 * Set once in the constructor; every borrow, return and invalidation of a connection goes
	 * through this factory.
	 */
	TcpConnectionPoolFactory tpf = null;
	/**
	 * Key indexes whose private-key access right has already been granted on a given connection,
	 * so SDF_GetPrivateKeyAccessRight can skip the device round trip; invalidateTcpConnection
	 * drops the connection's set.
	 */
	Map<TcpConnection, Set<Integer>> rightMap = Collections.synchronizedMap(new HashMap<TcpConnection, Set<Integer>>());
	/**
	 * Same cache keyed by device IP, used instead of rightMap when the RSA engine type is
	 * SJY42CGBRSA; invalidating a connection does not clear it.
	 */
	Map<String, Set<Integer>> rightForIpMap = Collections.synchronizedMap(new HashMap<String, Set<Integer>>());
	/**
	 * Device and session handles opened on each pooled connection; getTcpConnection treats a
	 * connection found here as ready, and run walks it at shutdown to close sessions.
	 */
	Map<TcpConnection, HandlePair> handleMap = Collections.synchronizedMap(new HashMap<TcpConnection, HandlePair>());
	/**
	 * One device handle per device IP, reused for new connections when
	 * socketImpl.isEveryOpenDevice() is false.
	 */
	Map<String, Integer> handleForIpMap = Collections.synchronizedMap(new HashMap<String, Integer>());
	/**
	 * Builds request bytes, parses responses, checks reply status and names the pool and engine
	 * types; this class only moves bytes and manages connections.
	 */
	protected IEngineSocket socketImpl;
	/**
	 * Serves as both the pool size and the attempt limit of every retry loop; default 16, replaced
	 * by a positive value from the system property.
	 */
	int connectNum = 16;

	public SocketBiz(InitParams params, IEngineSocket socketImpl) {
		this.socketImpl = socketImpl;
		int maxConnectionFromSystemProperties = readMaxConnectionFromSystemProperties();
		if (maxConnectionFromSystemProperties > 0) {
			connectNum = maxConnectionFromSystemProperties;
		}
		String ips = params.getEMIp();
		String[] servers;
		if (ips.indexOf(",") > 0) {
			servers = ips.split(",");
		} else {
			servers = new String[1];
			servers[0] = ips;
		}
		int port = params.getEMPort();
		String keyType = getKeyType(params);
		// The pool configuration name gets "RSA" or "ECC" and the device address appended, so RSA and
		// ECC instances built on the same socket implementation, and instances for other devices, get
		// distinct configurations.
		final TcpConfig tc = new TcpConfig(socketImpl.getConnectPoolName() + keyType + ":" + ips + ":" + port, port,
				connectNum, servers.length, servers);
		// The pool uses this checker, built on socketImpl, to judge its connections.
		final IIntergrityChecker checker = new SocketIntergrityChecker(socketImpl);
		tpf = TcpConnectionPoolFactory.getInstance(tc, checker);
		// The JVM runs this object's run method at exit, so sessions on pooled connections are
		// closed there.
		Runtime.getRuntime().addShutdownHook(this);
		// Borrows one connection per server through getTcpConnection, which opens device and
		// session handles, then returns them all; a failure is printed and construction goes on,
		// and returnTcpConnection skips null slots that were never filled.
		TcpConnection[] connes = new TcpConnection[servers.length];
		try {
			for (int k = 0; k < connes.length; k++) {
				connes[k] = getTcpConnection();
			}
		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			for (int k = 0; k < connes.length; k++) {
				returnTcpConnection(connes[k]);
			}
		}
	}

	// 可通过系统属性 <类名>.connectNum 设置连接池大小
	private int readMaxConnectionFromSystemProperties() {
		// The property name uses the runtime class name, so a subclass reads its own key, e.g.
		// "<subclass name>.connectNum=32".
		int connectNum = 0;
		String stringConnectNum = System.getProperty(this.getClass().getName() + ".connectNum", "0");
		try {
			// A value that is not a number leaves 0, which the constructor reads as keeping the
			// default.
			connectNum = Integer.parseInt(stringConnectNum);
		} catch (NumberFormatException e) {
		}
		return connectNum;
	}

	private String getKeyType(InitParams params) {
		// Any engine type whose name contains "RSA" in any case maps to "RSA"; all others map to
		// "ECC". The result only distinguishes pool names.
		return params.getEMType().name().toUpperCase().contains("RSA") ? "RSA" : "ECC";
	}

	/**
	 * Returns a pooled connection with a device and session handle pair recorded in handleMap; a
	 * connection already in handleMap is returned unchanged.
	 */
	private TcpConnection getTcpConnection() throws HsmException {
		TcpConnection conn = null;
		try {
			conn = tpf.borrowTcpConnection(socketImpl.getConnectPoolName());
			HandlePair pair = handleMap.get(conn);
			if (pair == null) {
				// Up to connectNum attempts: on a socket-type failure the connection is discarded
				// and another is borrowed, returned at once if it already has handles, otherwise
				// tried again; if every attempt fails, the last borrowed connection is returned
				// without a handle pair.
				for (int i = 0; i < connectNum; i++) {
					Integer deviceHandle;
					try {
						// When the engine does not need a device opened per connection, the first
						// connection to an IP opens the device and later connections to that IP
						// reuse its handle.
						if (!socketImpl.isEveryOpenDevice()) {
							String ip = conn.getIP();
							deviceHandle = handleForIpMap.get(ip);
							if (deviceHandle == null) {
								deviceHandle = SDF_OpenDevice(conn);
								handleForIpMap.put(ip, deviceHandle);
							}
						} else {
							deviceHandle = SDF_OpenDevice(conn);
						}
						int sessionHandle = SDF_OpenSession(conn, deviceHandle);
						HandlePair pairNew = new HandlePair(deviceHandle, sessionHandle);
						handleMap.put(conn, pairNew);
						return conn;
					} catch (HsmSocketException ex) {
						invalidateTcpConnection(conn);
						conn = tpf.borrowTcpConnection(socketImpl.getConnectPoolName());
						pair = handleMap.get(conn);
						if (pair != null) {
							return conn;
						}
					} catch (HsmException ex) {
						// A device-level error is not retried; the connection is discarded and the
						// error propagates, wrapped again by the outer catch.
						invalidateTcpConnection(conn);
						throw ex;
					} catch (SocketException e) {
						invalidateTcpConnection(conn);
						conn = tpf.borrowTcpConnection(socketImpl.getConnectPoolName());
						pair = handleMap.get(conn);
						if (pair != null) {
							return conn;
						}
					}
				}
			}
		} catch (Exception e) {
			throw new HsmException(e);
		}
		return conn;
	}

	// 取得连接后先发一条探测指令，确认连接可用
	private TcpConnection getValidTcpConnection() throws HsmException {
		// Sends a cheap command on a borrowed connection to confirm the connection works before
		// handing it to the caller, retrying up to connectNum times on socket-type failures.
		TcpConnection conn = null;
		HsmException ex = null;
		for (int i = 0; i < connectNum; i++) {
			try {
				conn = getTcpConnection();
				// SJJ1012 engines are probed with a one-byte random request; others are probed by
				// sending the open-device command again.
				if (socketImpl.getRsaEngineType().code() == EngineType.SJJ1012RSA.code()
						|| socketImpl.getEccEngineType().code() == EngineType.SJJ1012ECC.code()) {
					SDF_GenerateRandom(conn, 1);
				} else {
					SDF_OpenDevice(conn);
				}
				// Clearing the exception from an earlier failed attempt makes the finally block
				// leave this connection to the caller instead of invalidating it.
				ex = null;
				// Moving the connection to valid and nulling conn turns the finally block's return
				// or invalidate into a no-op, so only the caller owns the connection.
				TcpConnection valid = conn;
				conn = null;
				return valid;
			} catch (SocketException e) {
				ex = new HsmException(e);
				ex.printStackTrace();
			} catch (HsmSocketException e) {
				ex = new HsmException(e);
				ex.printStackTrace();
			} catch (HsmException e) {
				// A device-level error ends the loop; the finally still invalidates the connection
				// if an earlier attempt had failed, otherwise returns it.
				throw e;
			} finally {
				if (ex instanceof HsmException) {
					invalidateTcpConnection(conn);
				} else {
					returnTcpConnection(conn);
				}
			}
		}
		// Reached only after connectNum socket-type failures; the last wrapped failure is thrown.
		throw ex;
	}

	private void returnTcpConnection(TcpConnection conn) {
		// Null-safe so finally blocks can call it whether or not a borrow succeeded.
		if (conn != null) {
			tpf.returnTcpConnection(conn);
		}
	}

	private void invalidateTcpConnection(TcpConnection conn) {
		if (conn != null) {
			// Besides discarding the connection in the pool, its handle pair and per-connection
			// rights are dropped so a connection is never treated as ready with stale session
			// state.
			tpf.invalidateTcpConnection(conn);
			handleMap.remove(conn);
			rightMap.remove(conn);
		}
	}

	/**
	 * 初始化. 连接已在构造时建立，此处无需操作。
	 */
	public void init() throws HsmException {
	}

	/**
	 * 这里主要是释放连接池中的资源
	 */
	public void run() {
		System.out.println("Deactivating Device.");
		// A session handle shared by several connections, as in the per-IP device case, is closed
		// only once.
		Set<Integer> closedDeviceHandle = new HashSet<Integer>();
		Set<Integer> closedSessionHandle = new HashSet<Integer>();
		// 关闭尚未关闭的会话并断开连接
		for (TcpConnection conn : handleMap.keySet()) {
			HandlePair pair = handleMap.get(conn);
			int deviceHandle = pair.getDeviceHandle();
			int sessionHandle = pair.getSessionHandle();
			if (!closedSessionHandle.contains(sessionHandle)) {
				try {
					// A session handle of 0 comes from SDF_OpenSession when the engine sends no
					// open-session command, so there is nothing to close.
					if (sessionHandle > 0) {
						SDF_CloseSession(conn, deviceHandle, sessionHandle);
					}
				} catch (final Exception e) {

				}
				closedSessionHandle.add(sessionHandle);
			}
			if (!closedDeviceHandle.contains(deviceHandle)) {
				closedDeviceHandle.add(deviceHandle);
			}
			// Connections are disconnected directly rather than returned, as the pool is not used
			// after shutdown.
			conn.disconnect();
		}
	}

	/**
	 * 需要锁
	 */
	private final ReentrantLock lock = new ReentrantLock();

	/**
	 * Pooled send with retry: each attempt borrows a connection, and on SocketException the
	 * connection is discarded and a fresh one tried, up to connectNum attempts; a device-level
	 * HsmException is thrown at once after the connection is returned.
	 */
	private byte[] sendMessage(String desc, byte[] bytesToSend) throws HsmException {
		byte[] bytesReceive = null;
		TcpConnection conn = null;
		SocketException ex = null;
		// 套接字异常时作废连接并重试
		for (int i = 0; i < connectNum; i++) {
			try {
				// Reset per attempt so the finally block judges only this attempt: a success after
				// earlier failures returns the connection instead of invalidating it.
				ex = null;
				conn = getTcpConnection();
				bytesReceive = sendMessage(conn, desc, bytesToSend);
				break;
			} catch (SocketException e) {
				ex = e;
			} catch (HsmException e) {
				throw e;
			} finally {
				if (ex instanceof SocketException) {
					invalidateTcpConnection(conn);
					handleMap.remove(conn);
					rightMap.remove(conn);
				} else {
					returnTcpConnection(conn);
				}
			}
		}
		// With connectNum 16, this is reached only when all 16 attempts hit socket errors.
		if (ex instanceof SocketException) {
			throw new HsmException(ex);
		}
		return bytesReceive;
	}

	/**
	 * Single attempt on a probe-checked connection; operations call it as a second chance after
	 * sendMessage raised HsmSocketException.
	 */
	private byte[] sendMessageValid(String desc, byte[] bytesToSend) throws HsmException {
		TcpConnection conn = null;
		SocketException ex = null;
		try {
			conn = getValidTcpConnection();
			ex = null;
			return sendMessage(conn, desc, bytesToSend);
		} catch (SocketException e) {
			ex = e;
			throw new HsmException(ex);
		} catch (HsmException e) {
			throw e;
		} finally {
			if (ex instanceof SocketException) {
				invalidateTcpConnection(conn);
			} else {
				returnTcpConnection(conn);
			}
		}
	}

	/**
	 * Sends on a connection the caller owns and neither returns nor invalidates it; a reply
	 * failing socketImpl.checkReturnData raises HsmException with desc plus a failure suffix.
	 */
	private byte[] sendMessage(TcpConnection conn, String desc, byte[] bytesToSend)
			throws HsmException, SocketException {
		byte[] bytesReceive = conn.sendAndReceive(bytesToSend);
		if (socketImpl.checkReturnData(bytesReceive)) {
			return bytesReceive;
		} else {
			throw new HsmException(desc + "失败");
		}
	}

	/**
	 * 打开密码机设备. 获取设备句柄。
	 * 
	 * @return 无错误时返回设备句柄，用于后续函数操作。
	 */
	public int SDF_OpenDevice(TcpConnection conn) throws SocketException, HsmException {
		// Raw send without the status check of sendMessage; parsing decides success.
		// getTcpConnection also uses this call to open handles, and getValidTcpConnection uses it
		// as a probe.
		byte[] bytesToSend = socketImpl.getOpenDeviceRequestCmd();
		byte[] bytesResponse = conn.sendAndReceive(bytesToSend);
		return socketImpl.parseOpenDeviceResponse(bytesResponse);
	}

	/**
	 * 关闭密码机设备. 释放设备上相关资源，关闭设备句柄。
	 * 
	 * @param deviceHandle
	 *            设备句柄。
	 */
	public void SDF_CloseDevice(TcpConnection conn, int deviceHandle) {
		try {
			// Errors are printed and swallowed, so closing never throws to the caller.
			byte[] bytesToSend = socketImpl.getCloseDeviceRequestCmd(deviceHandle);
			byte[] bytesResponse = sendMessage(conn, "关闭设备", bytesToSend);
			socketImpl.parseCloseDeviceResponse(bytesResponse);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 创建与密码机的会话. 创建与设备的会话，返回会话句柄，后续的密钥管理、密码服务等均需要在会话的基础上进行。
	 * 
	 * @param deviceHandle
	 *            设备句柄。
	 * @return 无错误时返回会话句柄。用于后续函数中作为会话参数。
	 */
	public int SDF_OpenSession(TcpConnection conn, int deviceHandle) throws HsmException {
		try {
			HandlePair pair = handleMap.get(conn);
			byte[] bytesToSend = socketImpl.getOpenSessionRequestCmd(deviceHandle);
			// An empty command means the engine has no session step; 0 is returned as the session
			// handle and no bytes are sent.
			if (bytesToSend == null || bytesToSend.length <= 0) {
				return 0;
			}
			byte[] bytesResponse = conn.sendAndReceive(bytesToSend);
			int sessionHandle = socketImpl.parseOpenSessionResponse(bytesResponse);
			// If the connection already has a pair, its session handle is updated in place so
			// handleMap stays current.
			if (pair != null) {
				pair.updateSessionHandle(sessionHandle);
			}
			return sessionHandle;
		} catch (HsmException ex) {
			throw ex;
		} catch (Exception e) {
			e.printStackTrace();
			throw new HsmException(e);
		}
	}

	/**
	 * 关闭与密码机的会话. 关闭与设备的会话。
	 * 
	 * @param deviceHandle
	 *            设备句柄。
	 * @param sessionHandle
	 *            会话句柄。
	 */
	public void SDF_CloseSession(TcpConnection conn, int deviceHandle, int sessionHandle) {
		try {
			byte[] bytesToSend = socketImpl.getCloseSessionRequestCmd(deviceHandle, sessionHandle);
			// Mirrors SDF_OpenSession: an engine without a session command sends nothing here, and
			// errors are printed and swallowed so shutdown continues.
			if (bytesToSend == null || bytesToSend.length <= 0) {
				return;
			}
			byte[] bytesResponse = conn.sendAndReceive(bytesToSend);
			socketImpl.parseCloseSessionResponse(bytesResponse);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取密码机信息. 获取密码机内部固有信息，包括发行者名称、设备名称、设备序列号、设备版本及标准版本。
	 * 
	 * @return 设备信息。
	 */
	public DeviceInfo SDF_GetDeviceInfo() throws HsmException {
		DeviceInfo info = null;
		String json = null;
		byte[] bytesToSend = socketImpl.getDeviceInfoRequestCmd();
		// An empty command means the engine supplies device info without a request, so the parser
		// is called with null.
		if (bytesToSend == null || bytesToSend.length <= 0) {
			json = socketImpl.parseDeviceInfoResponsToJson(null);
		} else {
			byte[] bytesResponse = null;
			try {
				bytesResponse = sendMessage("SDF_GetDeviceInfo", bytesToSend);
				json = socketImpl.parseDeviceInfoResponsToJson(bytesResponse);
			} catch (HsmSocketException e) {
				bytesResponse = sendMessageValid("SDF_GetDeviceInfo", bytesToSend);
				json = socketImpl.parseDeviceInfoResponsToJson(bytesResponse);
			}
		}
		// Braces and quotes are stripped to flatten the JSON into comma-separated key:value pairs,
		// e.g. {"DeviceName":"A","DeviceSerial":"B"} becomes DeviceName:A,DeviceSerial:B.
		json = json.replace("{", "");
		json = json.replace("}", "");
		json = json.replace("\"", "");
		info = new DeviceInfo();
		Matcher mt = null;
		// Group 1 is a key of word characters and dots, group 2 the value up to the next comma; a
		// value holding a comma is cut there, and unknown keys are ignored.
		Pattern pt = Pattern.compile("([\\w\\.]+)[\\s]*:([^,]+)");
		mt = pt.matcher(json);
		while (mt.find()) {
			if ("IssuerName".equals(mt.group(1))) {
				info.setIssuerName(mt.group(2));
			} else if ("DeviceName".equals(mt.group(1))) {
				info.setDeviceName(mt.group(2));
			} else if ("DeviceSerial".equals(mt.group(1))) {
				info.setDeviceSerial(mt.group(2));
			} else if ("DeviceVersion".equals(mt.group(1))) {
				info.setDeviceVersion(mt.group(2));
			} else if ("StandardVersion".equals(mt.group(1))) {
				info.setStandardVersion(mt.group(2));
			}
		}
		return info;
	}

	/**
	 * 产生随机数. 获得设备产生的随机数。
	 * 
	 * @param length
	 *            随机数长度。最大255。
	 * @return 随机数缓冲区。
	 */
	public byte[] SDF_GenerateRandom(int length) throws HsmException {
		// Lengths up to 255 pass; zero or negative values go to socketImpl unchecked.
		if (length > 255) {
			throw new HsmException("随机数长度不能超过255");
		}
		byte[] result = null;
		byte[] bytesToSend = socketImpl.getGenerateRandomRequestCmd(length);
		byte[] bytesResponse = null;
		try {
			// Two-step send used by most operations below: the pooled retry loop first, then on
			// HsmSocketException one resend of the same bytes on a probe-checked connection.
			bytesResponse = sendMessage("SDF_GenerateRandom", bytesToSend);
			result = socketImpl.parseGenerateRandomResponse(bytesResponse);
		} catch (HsmSocketException e) {
			bytesResponse = sendMessageValid("SDF_GenerateRandom", bytesToSend);
			result = socketImpl.parseGenerateRandomResponse(bytesResponse);
		}
		return result;
	}

	/**
	 * Variant on a caller-owned connection, used by getValidTcpConnection as its probe.
	 */
	public byte[] SDF_GenerateRandom(TcpConnection conn, int length) throws HsmException, SocketException {
		if (length > 255) {
			throw new HsmException("随机数长度不能超过255");
		}
		byte[] result = null;
		try {
			byte[] bytesToSend = socketImpl.getGenerateRandomRequestCmd(length);
			byte[] bytesResponse = conn.sendAndReceive(bytesToSend);
			result = socketImpl.parseGenerateRandomResponse(bytesResponse);
		} catch (HsmSocketException e) {
			// A parse failure becomes SocketException so getValidTcpConnection treats the
			// connection as dead and tries another.
			throw new SocketException("解析数据出错");
		}
		return result;
	}

	/**
	 * 获得私钥使用权. 获得密码机内部存储私钥的使用权。
	 * 
	 * @param conn
	 *            连接。
	 * @param keyIndex
	 *            密钥索引。
	 * @param pwd
	 *            使用权限标识码。
	 * @param isRsa
	 */
	public void SDF_GetPrivateKeyAccessRight(TcpConnection conn, int keyIndex, byte[] pwd, boolean isRsa)
			throws SocketException, HsmException {
		Set<Integer> rightSet = null;
		// The cache is chosen by the RSA engine type for both RSA and ECC requests: SJY42CGBRSA
		// shares rights per device IP, other engines keep them per connection.
		if (socketImpl.getRsaEngineType() == EngineType.SJY42CGBRSA) {
			rightSet = rightForIpMap.get(conn.getIP());
		} else {
			rightSet = rightMap.get(conn);
		}
		// Already granted on this connection or IP, so no request is sent.
		if (rightSet != null && rightSet.contains(keyIndex)) {
			return;
		}

		try {
			byte[] bytesToSend = socketImpl.getGetPrivateKeyAccessRightRequestCmd(keyIndex, pwd, isRsa);
			byte[] bytesResponse = conn.sendAndReceive(bytesToSend);
			socketImpl.parseGetPrivateKeyAccessRightReponse(bytesResponse);
		} catch (HsmSocketException e) {
			// Mapped to SocketException so callers discard the connection and retry on a new one,
			// where the right is requested again.
			throw new SocketException("会话可能过期，需重新获取连接：" + e.getMessage());
		}

		// The index is cached only after the device accepted the request, so a failed grant is
		// never remembered.
		if (rightSet == null) {
			rightSet = new HashSet<Integer>();
			if (socketImpl.getRsaEngineType() == EngineType.SJY42CGBRSA) {
				rightForIpMap.put(conn.getIP(), rightSet);
			} else {
				rightMap.put(conn, rightSet);
			}
		}

		rightSet.add(keyIndex);
	}

	/**
	 * 释放私钥使用权. 归还密码机内部存储私钥的使用权。
	 * 
	 * @param conn
	 *            连接。
	 * @param keyIndex
	 *            密钥索引。
	 * @param isRsa
	 */
	public void SDF_ReleasePrivateKeyAccessRight(TcpConnection conn, int keyIndex, boolean isRsa)
			throws SocketException, HsmException {
		try {
			byte[] bytesToSend = socketImpl.getReleasePrivateKeyAccessRightRequestCmd(keyIndex, isRsa);
			// An empty command means the engine needs no release request; the cached right is
			// still removed below.
			if (bytesToSend != null && bytesToSend.length > 0) {
				byte[] bytesResponse = conn.sendAndReceive(bytesToSend);
				socketImpl.parseGetPrivateKeyAccessRightReponse(bytesResponse);
			}
		} catch (HsmSocketException e) {
			throw new SocketException("会话可能过期，需重新获取连接" + e.getMessage());
		}

		// The cache chosen by the RSA engine type is updated, as when the right was granted.
		Set<Integer> rightSet = socketImpl.getRsaEngineType() == EngineType.SJY42CGBRSA
				? rightForIpMap.get(conn.getIP()) : rightMap.get(conn);
		// Nothing cached for this connection or IP, so there is nothing to remove.
		if (rightSet == null) {
			return;
		}
		rightSet.remove(keyIndex);
	}

	/**
	 * 导出RSA公钥. 从密码机内部存储的密钥对中导出签名公钥。
	 * 
	 * @param keyIndex
	 *            密钥索引。
	 * @return 公钥。
	 */
	public PublicKey SDF_ExportSignPublicKey_RSA(int keyIndex) throws HsmException {
		try {
			byte[] bytesToSend = socketImpl.getExportSignPublicKeyRSARequestCmd(keyIndex);
			byte[] bytesResponse = null;
			BigInteger[] components;

			try {
				bytesResponse = sendMessage("SDF_ExportSignPublicKey_RSA", bytesToSend);
				components = socketImpl.parseExportSignPublicKeyRSAReponse(bytesResponse);
			} catch (HsmSocketException e) {
				bytesResponse = sendMessageValid("SDF_ExportSignPublicKey_RSA", bytesToSend);
				components = socketImpl.parseExportSignPublicKeyRSAReponse(bytesResponse);
			}
			// components[0] must be the modulus and components[1] the public exponent, the order
			// RSAPublicKeySpec takes.
			RSAPublicKeySpec pubKeySpec = new RSAPublicKeySpec(components[0], components[1]);
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			return keyFactory.generatePublic(pubKeySpec);
		} catch (HsmException e) {
			throw e;
		} catch (Exception e) {
			throw new HsmException(e);
		}
	}

	/**
	 * 导出ECC公钥. 从密码机内部存储的密钥对中导出签名公钥。
	 * 
	 * @param keyIndex
	 *            密钥索引。
	 * @return 公钥。
	 */
	public PublicKey SDF_ExportSignPublicKey_ECC(int keyIndex) throws HsmException {
		try {
			byte[] bytesToSend = socketImpl.getExportSignPublicKeyECCRequestCmd(keyIndex);
			byte[] bytesResponse = null;
			List<byte[]> components = null;

			try {
				bytesResponse = sendMessage("SDF_ExportSignPublicKey_ECC", bytesToSend);
				components = socketImpl.parseExportSignPublicKeyECCReponse(bytesResponse);
			} catch (HsmSocketException e) {
				bytesResponse = sendMessageValid("SDF_ExportSignPublicKey_ECC", bytesToSend);
				components = socketImpl.parseExportSignPublicKeyECCReponse(bytesResponse);
			}

			byte[] X = components.get(0);
			byte[] Y = components.get(1);
			// Builds an uncompressed point 0x04 || X || Y; with 32-byte coordinates the buffer is
			// 1 + 32 + 32 = 65 bytes, read as an SM2 public key.
			ByteBuffer buffer = ByteBuffer.allocate(1 + X.length + Y.length);
			buffer.put((byte) 0x04);
			buffer.put(X);
			buffer.put(Y);

			return KoalEcPublicKey.createInstanceFromNakedKeyData(Identifiers.id_cn_gmj_algo_sm2, buffer.array());
		} catch (HsmException e) {
			throw e;
		} catch (Exception e) {
			throw new HsmException(e);
		}
	}

	/**
	 * 生成RSA密钥对. 由密码机产生密钥对并返回。
	 * 
	 * @param bitLength
	 *            密钥模长。
	 * @return 密钥对
	 */
	public KeyPair SDF_GenerateKeyPair_RSA(int bitLength) throws HsmException {
		try {
			byte[] bytesToSend = socketImpl.getGenerateKeyPairRSARequestCmd(bitLength);
			byte[] bytesResponse = null;
			BigInteger[] components = null;
			try {
				bytesResponse = sendMessage("SDF_GenerateKeyPair_RSA", bytesToSend);
				components = socketImpl.parseGenerateKeyPairRSAReponse(bytesResponse);
			} catch (HsmSocketException e) {
				bytesResponse = sendMessageValid("SDF_GenerateKeyPair_RSA", bytesToSend);
				components = socketImpl.parseGenerateKeyPairRSAReponse(bytesResponse);
			}

			RSAPublicKeySpec pubKeySpec = new RSAPublicKeySpec(components[0], components[1]);
			// components[2] to [9] follow RSAPrivateCrtKeySpec's order: modulus, public exponent,
			// private exponent, the two primes, their exponents and the CRT coefficient, so the
			// parser must return at least ten values with modulus and exponent appearing twice.
			RSAPrivateCrtKeySpec prvKeySpec = new RSAPrivateCrtKeySpec(components[2], components[3], components[4],
					components[5], components[6], components[7], components[8], components[9]);
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			PublicKey pubKey = keyFactory.generatePublic(pubKeySpec);
			PrivateKey prvKey = keyFactory.generatePrivate(prvKeySpec);
			return new KeyPair(pubKey, prvKey);
		} catch (HsmException e) {
			throw e;
		} catch (Exception e) {
			throw new HsmException(e);
		}
	}

	/**
	 * 生成ECC(SM2)密钥对. 由密码机产生密钥对并返回。
	 * 
	 * @param bitLength
	 *            密钥长度。
	 * @return 密钥对
	 */
	public KeyPair SDF_GenerateKeyPair_ECC(int bitLength) throws HsmException {
		try {
			byte[] bytesToSend = socketImpl.getGenerateKeyPairECCRequestCmd(bitLength);
			byte[] bytesResponse = null;
			List<byte[]> components;
			try {
				bytesResponse = sendMessage("SDF_GenerateKeyPair_ECC", bytesToSend);
				components = socketImpl.parseGenerateKeyPairECCReponse(bytesResponse);
			} catch (HsmSocketException e) {
				bytesResponse = sendMessageValid("SDF_GenerateKeyPair_ECC", bytesToSend);
				components = socketImpl.parseGenerateKeyPairECCReponse(bytesResponse);
			}

			// X and Y form the public point as in SDF_ExportSignPublicKey_ECC; D is the raw
			// private scalar.
			byte[] X = components.get(0);
			byte[] Y = components.get(1);
			byte[] D = components.get(2);
			ByteBuffer buffer = ByteBuffer.allocate(1 + X.length + Y.length);
			buffer.put((byte) 0x04);
			buffer.put(X);
			buffer.put(Y);
			KoalEcPublicKey pub = KoalEcPublicKey.createInstanceFromNakedKeyData(Identifiers.id_cn_gmj_algo_sm2,
					buffer.array());
			KoalEcPrivateKey prv = KoalEcPrivateKey.createInstanceFromNakedBytes(Identifiers.id_cn_gmj_algo_sm2, D);
			return new KeyPair(pub, prv);
		} catch (HsmException e) {
			throw e;
		} catch (Exception e) {
			throw new HsmException(e);
		}
	}

	/**
	 * 外部密钥ECC加密运算
	 * 
	 * @param pubkey
	 *            ECC公钥。
	 * @param dataToBeEncrypted
	 *            待加密数据。(必须≤32个字节)
	 * @return 密文。
	 */
	public byte[] SDF_ExternalEncrypt_ECC(PublicKey pubkey, byte[] dataToBeEncrypted) throws HsmException {
		// Null or more than 32 bytes is rejected; an empty array passes.
		if (dataToBeEncrypted == null || dataToBeEncrypted.length > 32) {
			throw new HsmException("待加密的数据不能为空或长度大于32");
		}
		if (!(pubkey instanceof KoalEcPublicKey)) {
			throw new HsmException("传入的公钥不是ECC公钥");
		}
		KoalEcPublicKey pub = (KoalEcPublicKey) pubkey;
		// BigInteger.toByteArray gives 33 bytes when the top bit is set (sign byte) or fewer than
		// 32 when leading bytes are zero, so each coordinate is normalized to ECCref_MAX_LEN
		// before being placed in the command.
		byte[] pubKeyXBytes = pub.getW().getAffineX().toByteArray();
		byte[] pubKeyYBytes = pub.getW().getAffineY().toByteArray();
		pubKeyXBytes = BlobUtil.fixedSizeTrimOrPaddingZero(pubKeyXBytes, ECCref_MAX_LEN);
		pubKeyYBytes = BlobUtil.fixedSizeTrimOrPaddingZero(pubKeyYBytes, ECCref_MAX_LEN);

		byte[] bytesToSend = socketImpl.getExternalEncryptECCRequestCmd(pubKeyXBytes, pubKeyYBytes, dataToBeEncrypted);
		byte[] bytesResponse = null;
		byte[] ret = null;
		try {
			bytesResponse = sendMessage("SDF_ExternalEncrypt_ECC", bytesToSend);
			ret = socketImpl.parseExternalEncryptECCReponse(bytesResponse);
		} catch (HsmSocketException e) {
			bytesResponse = sendMessageValid("SDF_ExternalEncrypt_ECC", bytesToSend);
			ret = socketImpl.parseExternalEncryptECCReponse(bytesResponse);
		}
		return ret;
	}

	/**
	 * 外部密钥ECC解密运算
	 * 
	 * @param prvkey
	 *            ECC私钥。
	 * @param dataEncrypted
	 *            密文数据。
	 * @return 解密后的数据。
	 */
	public byte[] SDF_ExternalDecrypt_ECC(PrivateKey prvkey, byte[] dataEncrypted) throws HsmException {
		if (dataEncrypted == null) {
			throw new HsmException("被加密的数据不能为空");
		}
		if (!(prvkey instanceof KoalEcPrivateKey)) {
			throw new HsmException("传入的公钥不是ECC私钥");
		}
		KoalEcPrivateKey prv = (KoalEcPrivateKey) prvkey;
		// The private scalar S gets the same 32-byte normalization as public coordinates.
		byte[] prvKeyBytes = prv.getS().toByteArray();
		prvKeyBytes = BlobUtil.fixedSizeTrimOrPaddingZero(prvKeyBytes, ECCref_MAX_LEN);
		byte[] bytesToSend = socketImpl.getExternalDecryptECCRequestCmd(prvKeyBytes, dataEncrypted);
		byte[] bytesResponse = null;
		byte[] ret = null;
		try {
			bytesResponse = sendMessage("SDF_ExternalDecrypt_ECC", bytesToSend);
			ret = socketImpl.parseExternalDecryptECCReponse(bytesResponse);
		} catch (HsmSocketException e) {
			bytesResponse = sendMessageValid("SDF_ExternalDecrypt_ECC", bytesToSend);
			ret = socketImpl.parseExternalDecryptECCReponse(bytesResponse);
		}
		return ret;
	}

	/**
	 * 内部公钥RSA运算.
	 * 
	 * @param keyIndex
	 *            密钥对索引。
	 * @param bytesData
	 *            输入数据。
	 * @return 输出数据。
	 */
	public byte[] SDF_InternalPublicKeyOperation_RSA(int keyIndex, byte[] bytesData) throws HsmException {
		// 128, 256 or 512 bytes match 1024-, 2048- or 4096-bit moduli; no access right is
		// requested for public-key operations.
		if (bytesData.length != 128 && bytesData.length != 256 && bytesData.length != 512) {
			throw new HsmException("待操作数据长度不正确，应该为PKCS1SignaturePadding后的128、256或512字节");
		}
		byte[] bytesToSend = socketImpl.getInternalPublicKeyOperationRSARequestCmd(keyIndex, bytesData);
		byte[] bytesResponse = null;
		byte[] ret = null;
		try {
			bytesResponse = sendMessage("SDF_InternalPublicKeyOperation_RSA", bytesToSend);
			ret = socketImpl.parseInternalPublicKeyOperationRSAReponse(bytesResponse);
		} catch (HsmSocketException e) {
			bytesResponse = sendMessageValid("SDF_InternalPublicKeyOperation_RSA", bytesToSend);
			ret = socketImpl.parseInternalPublicKeyOperationRSAReponse(bytesResponse);
		}
		return ret;
	}

	/**
	 * 内部私钥RSA运算.
	 * 
	 * @param keyIndex
	 *            密钥对索引。
	 * @param pwd
	 *            私钥使用权限标识码。
	 * @param bytesData
	 *            输入数据。
	 * @return 输出数据。
	 */
	public byte[] SDF_InternalPrivateKeyOperation_RSA(int keyIndex, byte[] pwd, byte[] bytesData)
			throws HsmException {
		// Same length rule as the public-key operation.
		if (bytesData.length != 128 && bytesData.length != 256 && bytesData.length != 512) {
			throw new HsmException("待操作数据长度不正确，应该为PKCS1SignaturePadding后的128、512或256字节");
		}
		// For SJY42CGBRSA, whose rights are cached per IP, the lock serializes private-key
		// operations across threads; it is released in the finally block under the same condition.
		if (socketImpl.getRsaEngineType() == EngineType.SJY42CGBRSA) {
			lock.lock();
		}
		TcpConnection conn = null;
		try {
			// One connection carries both the access-right request and the operation, since a
			// right granted on one session is not assumed to hold on another.
			conn = getTcpConnection();
			try {
				SDF_GetPrivateKeyAccessRight(conn, keyIndex, pwd, true);
			} catch (SocketException ex) {
				invalidateTcpConnection(conn);
				conn = getValidTcpConnection();
				SDF_GetPrivateKeyAccessRight(conn, keyIndex, pwd, true);
			}

			byte[] bytesToSend = socketImpl.getInternalPrivateKeyOperationRSARequestCmd(keyIndex, bytesData);
			byte[] bytesResponse = null;
			byte[] ret = null;
			try {
				bytesResponse = sendMessage(conn, "SDF_InternalPrivateKeyOperation_RSA", bytesToSend);
				ret = socketImpl.parseInternalPrivateKeyOperationRSAReponse(bytesResponse);
			} catch (HsmSocketException e) {
				// The replacement connection has no rights in rightMap, so the right is requested
				// again before the same request bytes are resent.
				invalidateTcpConnection(conn);
				conn = getValidTcpConnection();
				SDF_GetPrivateKeyAccessRight(conn, keyIndex, pwd, true);
				bytesResponse = sendMessage(conn, "SDF_InternalPrivateKeyOperation_RSA", bytesToSend);
				ret = socketImpl.parseInternalPrivateKeyOperationRSAReponse(bytesResponse);
			}
			return ret;
		} catch (Exception e) {
			throw new HsmException(e);
		} finally {
			if (socketImpl.getRsaEngineType() == EngineType.SJY42CGBRSA) {
				lock.unlock();
			}
			// Returns whichever connection is current after any retry.
			returnTcpConnection(conn);
		}

	}

	/**
	 * 内部密钥ECC签名运算.
	 * 
	 * @param keyIndex
	 *            密钥对索引。
	 * @param pwd
	 *            私钥使用权限标识码。
	 * @param bytesHashWithId
	 *            待签数据的hash。
	 * @return 签名数据。
	 */
	public byte[] SDF_InternalSign_ECC(int keyIndex, byte[] pwd, byte[] bytesHashWithId) throws HsmException {
		if (bytesHashWithId == null || bytesHashWithId.length < 0) {
			throw new HsmException("bytesHashWithId数据长度不正确，应该为PKCS1SignaturePadding后的128或256字节");
		}

		// Borrowed outside the try, so if borrowing fails there is nothing to return; the rest
		// follows SDF_InternalPrivateKeyOperation_RSA without the lock.
		TcpConnection conn = getTcpConnection();
		try {
			try {
				SDF_GetPrivateKeyAccessRight(conn, keyIndex, pwd, false);
			} catch (SocketException ex) {
				invalidateTcpConnection(conn);
				conn = getValidTcpConnection();
				SDF_GetPrivateKeyAccessRight(conn, keyIndex, pwd, false);
			}

			byte[] bytesToSend = socketImpl.getInternalSignECCRequestCmd(keyIndex, bytesHashWithId);
			byte[] bytesResponse = null;
			byte[] ret = null;
			try {
				bytesResponse = sendMessage(conn, "SDF_InternalSign_ECC", bytesToSend);
				ret = socketImpl.parseInternalSignECCReponse(bytesResponse);
			} catch (HsmSocketException e) {
				invalidateTcpConnection(conn);
				conn = getValidTcpConnection();
				SDF_GetPrivateKeyAccessRight(conn, keyIndex, pwd, false);
				bytesResponse = sendMessage(conn, "SDF_InternalSign_ECC", bytesToSend);
				ret = socketImpl.parseInternalSignECCReponse(bytesResponse);
			}
			return ret;
		} catch (Exception e) {
			throw new HsmException(e);
		} finally {
			returnTcpConnection(conn);
		}
	}

	/**
	 * 外部密钥ECC签名运算.
	 * 
	 * @param prvkey
	 *            ECC私钥。
	 * @param bytesHashWithId
	 *            待签数据的hash。
	 * @return 签名数据。
	 */
	public byte[] SDF_ExternalSign_ECC(PrivateKey prvkey, byte[] bytesHashWithId) throws HsmException {
		if (!(prvkey instanceof KoalEcPrivateKey)) {
			throw new HsmException("传入的公钥不是ECC私钥");
		}

		if (bytesHashWithId == null || bytesHashWithId.length < 0) {
			throw new HsmException("bytesHashWithId数据长度不正确，应该为PKCS1SignaturePadding后的128或256字节");
		}

		KoalEcPrivateKey prv = (KoalEcPrivateKey) prvkey;
		byte[] prvKeyBytes = prv.getS().toByteArray();
		// Private scalar normalized to ECCref_MAX_LEN as in SDF_ExternalDecrypt_ECC.
		prvKeyBytes = BlobUtil.fixedSizeTrimOrPaddingZero(prvKeyBytes, ECCref_MAX_LEN);
		byte[] bytesToSend = socketImpl.getExternalSignECCRequestCmd(prvKeyBytes, bytesHashWithId);
		byte[] bytesResponse = null;
		byte[] ret = null;
		try {
			bytesResponse = sendMessage("SDF_ExternalSign_ECC", bytesToSend);
			ret = socketImpl.parseExternalSignECCReponse(bytesResponse);
		} catch (HsmSocketException e) {
			bytesResponse = sendMessageValid("SDF_ExternalSign_ECC", bytesToSend);
			ret = socketImpl.parseExternalSignECCReponse(bytesResponse);
		}
		return ret;

	}

	/**
	 * 外部密钥ECC验签运算.
	 * 
	 * @param pubkey
	 *            ECC公钥。
	 * @param bytesHashWithId
	 *            待签数据的hash。
	 * @param bytesSig
	 *            签名数据（64字节）。
	 * @return 验签结果。
	 */
	public boolean SDF_ExternalVerify_ECC(PublicKey pubkey, byte[] bytesHashWithId, byte[] bytesSig)
			throws HsmException {
		if (!(pubkey instanceof KoalEcPublicKey)) {
			throw new HsmException("传入的公钥不是ECC公钥");
		}
		// The signature must be exactly 64 bytes; the public key is normalized below as in
		// SDF_ExternalEncrypt_ECC.
		if (bytesSig == null || bytesSig.length != 64) {
			throw new HsmException("送到密码机的签名数据长度必须为64字节");
		}
		if (bytesHashWithId == null || bytesHashWithId.length < 0) {
			throw new HsmException("bytesHashWithId数据长度不正确，应该为PKCS1SignaturePadding后的128或256字节");
		}
		KoalEcPublicKey pub = (KoalEcPublicKey) pubkey;
		byte[] pubKeyXBytes = pub.getW().getAffineX().toByteArray();
		byte[] pubKeyYBytes = pub.getW().getAffineY().toByteArray();
		pubKeyXBytes = BlobUtil.fixedSizeTrimOrPaddingZero(pubKeyXBytes, ECCref_MAX_LEN);
		pubKeyYBytes = BlobUtil.fixedSizeTrimOrPaddingZero(pubKeyYBytes, ECCref_MAX_LEN);
		byte[] bytesToSend = socketImpl.getExternalVerifyECCRequestCmd(pubKeyXBytes, pubKeyYBytes, bytesHashWithId,
				bytesSig);
		byte[] bytesResponse = null;
		boolean ret;
		try {
			bytesResponse = sendMessage("SDF_ExternalVerify_ECC", bytesToSend);
			ret = socketImpl.parseExternalVerifyECCReponse(bytesResponse);
		} catch (HsmSocketException e) {
			bytesResponse = sendMessageValid("SDF_ExternalVerify_ECC", bytesToSend);
			ret = socketImpl.parseExternalVerifyECCReponse(bytesResponse);
		}
		return ret;
	}

	/**
	 * 导入密钥
	 * 
	 * @param byteKey
	 *            对称密钥（16字节）。
	 * @return 密钥句柄。
	 */
	public byte[] SDF_ImportKey(TcpConnection conn, byte[] byteKey) throws SocketException, HsmException {
		// Only 16-byte keys are imported; null or any other length is rejected before any bytes
		// are sent.
		if (byteKey == null || byteKey.length != 16) {
			throw new HsmException("SM1对称密钥的长度应该为16，否则无法导入");
		}
		try {
			byte[] bytesToSend = socketImpl.getImportKeyRequestCmd(byteKey);
			byte[] bytesResponse = conn.sendAndReceive(bytesToSend);
			return socketImpl.parseImportKeyReponse(bytesResponse);
		} catch (SocketException ex) {
			// SocketException passes through and HsmSocketException becomes SocketException, so
			// SDF_Encrypt and SDF_Decrypt reconnect in both cases; other errors become
			// HsmException.
			throw ex;
		} catch (HsmSocketException e) {
			throw new SocketException("会话可能过期，需重新获取连接" + e.getMessage());
		} catch (Exception e) {
			throw new HsmException(e);
		}
	}

	/**
	 * 销毁密钥句柄
	 * 
	 * @param handle
	 *            密钥句柄。
	 * @throws HsmException
	 */
	public void SDF_DestoryKey(TcpConnection conn, byte[] handle) throws HsmException {
		try {
			byte[] bytesToSend = socketImpl.getDestoryKeyRequestCmd(handle);
			byte[] bytesResponse = conn.sendAndReceive(bytesToSend);
			socketImpl.parseDestoryKeyReponse(bytesResponse);
		} catch (HsmException ex) {
			throw ex;
		} catch (Exception e) {
			throw new HsmException(e);
		}
	}

	public void SDF_DestoryKey(byte[] handle) throws HsmException {
		// Uses a probe-checked connection and returns it to the pool even if destroying fails.
		TcpConnection conn = this.getValidTcpConnection();
		try {
			SDF_DestoryKey(conn, handle);
		} finally {
			this.returnTcpConnection(conn);
		}
	}

	/**
	 * 对称加密运算
	 * 
	 * @param Algo
	 *            对称算法字符表示。
	 * @param symKey
	 *            对称密钥或密钥句柄。
	 * @param tobeEncryted
	 *            待加密数据。
	 * @param IV
	 *            IV值，SM1/SSF33需要用到
	 * @param symmType
	 *            SYM_HANDLE:密钥句柄；SYM_KEY：对称密钥
	 * @return 加密数据。
	 */
	public byte[] SDF_Encrypt(String Algo, byte[] symKey, byte[] tobeEncryted, byte[] IV, SymmType symmType)
			throws HsmException {
		if (tobeEncryted == null) {
			throw new HsmException("待加密数据不能为空");
		}
		// The IV is optional; when given it must be 16 bytes.
		if (IV != null && IV.length != 16) {
			throw new HsmException("SM1/SSF33算法的IV值是定长16");
		}
		// An unknown name makes valueOf throw IllegalArgumentException before the try, so it is
		// not wrapped as HsmException.
		SymmAlgo algo = SymmAlgo.valueOf(Algo);
		switch (algo) {
		case SM1:
		case AES:
		case SSF33:
		case DESEDE:
		case TRIPLEDES:
			break;
		default:
			throw new HsmException("设备不支持的对称运算：" + algo.toString());
		}
		TcpConnection conn = null;
		byte[] handle = null;
		try {
			// SYM_HANDLE uses the caller's key handle; otherwise the raw key is imported on this
			// connection, and that handle is only used on this connection.
			if (SymmType.SYM_HANDLE == symmType) {
				conn = this.getTcpConnection();
				handle = symKey;
			} else {
				try {
					conn = this.getTcpConnection();
					handle = SDF_ImportKey(conn, symKey);
				} catch (SocketException ex) {
					invalidateTcpConnection(conn);
					conn = getValidTcpConnection();
					handle = SDF_ImportKey(conn, symKey);
				}
			}
			byte[] bytesToSend = socketImpl.getEncryptRequestCmd(algo, handle, tobeEncryted, IV);
			byte[] bytesResponse = null;
			byte[] ret = null;
			try {
				bytesResponse = sendMessage(conn, "SDF_Encrypt", bytesToSend);
				ret = socketImpl.parseEncryptReponse(bytesResponse);
			} catch (HsmSocketException e) {
				// On retry, an imported key is imported again on the new connection and the
				// request rebuilt, since the old handle belonged to the discarded session; a
				// caller's handle is reused as given.
				invalidateTcpConnection(conn);
				conn = getValidTcpConnection();
				if (SymmType.SYM_HANDLE != symmType) {
					handle = null;
					handle = SDF_ImportKey(conn, symKey);
					bytesToSend = socketImpl.getEncryptRequestCmd(algo, handle, tobeEncryted, IV);
				}
				bytesResponse = sendMessage(conn, "SDF_Encrypt", bytesToSend);
				ret = socketImpl.parseEncryptReponse(bytesResponse);
			}
			return ret;
		} catch (Exception e) {
			throw new HsmException(e);
		} finally {
			try {
				// Only handles imported here are destroyed, on the current connection; the nested
				// finally returns the connection even if destroying fails.
				if (handle != null && SymmType.SYM_HANDLE != symmType) {
					SDF_DestoryKey(conn, handle);
				}
			} finally {
				if (conn != null) {
					this.returnTcpConnection(conn);
				}
			}
		}

	}

	/**
	 * 对称解密运算
	 * 
	 * @param Algo
	 *            对称算法字符表示。
	 * @param symKey
	 *            对称密钥或密钥句柄。
	 * @param dataEncryted
	 *            待解密数据。
	 * @param IV
	 *            IV值，SM1/SSF33需要用到
	 * @param symmType
	 *            SYM_HANDLE:密钥句柄；SYM_KEY：对称密钥
	 * @return 解密数据。
	 */
	public byte[] SDF_Decrypt(String Algo, byte[] symKey, byte[] dataEncryted, byte[] IV, SymmType symmType)
			throws HsmException {
		if (dataEncryted == null) {
			throw new HsmException("加密数据不能为空");
		}
		if (IV != null && IV.length != 16) {
			throw new HsmException("SM1/SSF33算法的IV值是定长16");
		}
		SymmAlgo algo = SymmAlgo.valueOf(Algo);
		switch (algo) {
		case SM1:
		case AES:
		case SSF33:
		case DESEDE:
		case TRIPLEDES:
			break;
		default:
			throw new HsmException("设备不支持的对称运算：" + algo.toString());
		}
		// Borrowed before the try, unlike SDF_Encrypt; the import, retry and cleanup rules match
		// SDF_Encrypt.
		TcpConnection conn = this.getTcpConnection();
		byte[] handle = null;
		try {
			if (SymmType.SYM_HANDLE == symmType) {
				handle = symKey;
			} else {
				try {
					handle = SDF_ImportKey(conn, symKey);
				} catch (SocketException ex) {
					invalidateTcpConnection(conn);
					conn = getValidTcpConnection();
					handle = SDF_ImportKey(conn, symKey);
				}
			}
			byte[] bytesToSend = socketImpl.getDecryptRequestCmd(algo, handle, dataEncryted, IV);
			byte[] bytesResponse = null;
			byte[] ret = null;
			try {
				bytesResponse = sendMessage(conn, "SDF_Decrypt", bytesToSend);
				ret = socketImpl.parseDecryptReponse(bytesResponse);
			} catch (HsmSocketException e) {
				invalidateTcpConnection(conn);
				conn = getValidTcpConnection();
				if (SymmType.SYM_HANDLE != symmType) {
					handle = null;
					handle = SDF_ImportKey(conn, symKey);
					bytesToSend = socketImpl.getDecryptRequestCmd(algo, handle, dataEncryted, IV);
				}
				bytesResponse = sendMessage(conn, "SDF_Decrypt", bytesToSend);
				ret = socketImpl.parseDecryptReponse(bytesResponse);
			}
			return ret;
		} catch (Exception e) {
			throw new HsmException(e);
		} finally {
			try {
				if (handle != null && SymmType.SYM_HANDLE != symmType) {
					SDF_DestoryKey(conn, handle);
				}
			} finally {
				this.returnTcpConnection(conn);
			}
		}
	}

	/* 以KEK方式导出对称密钥 */
	public EMSecretKey SDF_GenerateKeyWithKEK(SymmAlgo algo, int keyIndex, int bytesLen) throws HsmException {
		// Only 16 is accepted.
		if (bytesLen != 16) {
			throw new HsmException("对称密钥的长度通常应该为16");
		}
		try {
			byte[] bytesToSend = socketImpl.getGenKeyWithKEKRequestCmd(algo, bytesLen, keyIndex);
			byte[] bytesResponse = null;
			List<byte[]> result = null;
			try {
				bytesResponse = sendMessage("GenerateKeyWithKEK", bytesToSend);
				result = socketImpl.parseGenKeyWithKEKReponse(bytesResponse);
			} catch (HsmSocketException e) {
				bytesResponse = sendMessageValid("GenerateKeyWithKEK", bytesToSend);
				result = socketImpl.parseGenKeyWithKEKReponse(bytesResponse);
			}
			// The first two parsed parts become the EMSecretKey; fewer than two parts raise an
			// exception that is wrapped below.
			return new EMSecretKey(result.get(0), result.get(1));
		} catch (Exception e) {
			throw new HsmException(e);
		}
	}

	/* 以KEK方式导入对称密钥 */
	public EMSecretKey SDF_ImportKeyWithKEK(SymmAlgo algo, int keyIndex, byte[] encryptedContent) throws HsmException {
		try {
			byte[] bytesToSend = socketImpl.getImportWithKEKRequestCmd(algo, keyIndex, encryptedContent);
			byte[] bytesResponse = null;
			byte[] handle = null;
			try {
				bytesResponse = sendMessage("ImportKeyWithKEK", bytesToSend);
				handle = socketImpl.parseImportKeyWithKEKReponse(bytesResponse);
			} catch (HsmSocketException e) {
				bytesResponse = sendMessageValid("ImportKeyWithKEK", bytesToSend);
				handle = socketImpl.parseImportKeyWithKEKReponse(bytesResponse);
			}
			// The key pairs the device's handle with the caller's encrypted bytes as passed in.
			return new EMSecretKey(handle, encryptedContent);
		} catch (Exception e) {
			throw new HsmException(e);
		}
	}

	// 以RSA内部公钥导出密钥
	public EMSecretKey SDF_GenerateKeyWithIPK_RSA(int keyIndex, int bytesLen) throws HsmException {
		// Same 16-byte rule and two-part result as SDF_GenerateKeyWithKEK, for an RSA key stored
		// in the device.
		if (bytesLen != 16) {
			throw new HsmException("对称密钥的长度通常应该为16");
		}
		try {
			byte[] bytesToSend = socketImpl.getGenKeyWithIPKRSARequestCmd(bytesLen, keyIndex);
			byte[] bytesResponse = null;
			List<byte[]> result = null;
			try {
				bytesResponse = sendMessage("GenerateKeyWithIPK_RSA", bytesToSend);
				result = socketImpl.parseGenKeyWithIPKRSAReponse(bytesResponse);
			} catch (HsmSocketException e) {
				bytesResponse = sendMessageValid("GenerateKeyWithIPK_RSA", bytesToSend);
				result = socketImpl.parseGenKeyWithIPKRSAReponse(bytesResponse);
			}
			return new EMSecretKey(result.get(0), result.get(1));
		} catch (Exception e) {
			throw new HsmException(e);
		}
	}

	// 以ECC内部公钥导出密钥
	public EMSecretKey SDF_GenerateKeyWithIPK_ECC(int keyIndex, int bytesLen) throws HsmException {
		// ECC counterpart of SDF_GenerateKeyWithIPK_RSA with the same length rule.
		if (bytesLen != 16) {
			throw new HsmException("对称密钥的长度通常应该为16");
		}
		try {
			byte[] bytesToSend = socketImpl.getGenKeyWithIPKECCRequestCmd(bytesLen, keyIndex);
			byte[] bytesResponse = null;
			List<byte[]> result = null;
			try {
				bytesResponse = sendMessage("GenerateKeyWithIPK_ECC", bytesToSend);
				result = socketImpl.parseGenKeyWithIPKECCReponse(bytesResponse);
			} catch (HsmSocketException e) {
				bytesResponse = sendMessageValid("GenerateKeyWithIPK_ECC", bytesToSend);
				result = socketImpl.parseGenKeyWithIPKECCReponse(bytesResponse);
			}
			return new EMSecretKey(result.get(0), result.get(1));
		} catch (Exception e) {
			throw new HsmException(e);
		}
	}

	// 将RSA内部密钥保护的密钥导入
	public EMSecretKey SDF_ImportKeyWithISK_RSA(int keyIndex, byte[] proctectedKey) throws HsmException {
		try {
			byte[] bytesToSend = socketImpl.getImportWithISKRSARequestCmd(keyIndex, proctectedKey);
			byte[] bytesResponse = null;
			byte[] handle = null;
			try {
				bytesResponse = sendMessage("ImportWithISKRSA", bytesToSend);
				handle = socketImpl.parseImportKeyWithISKRSAReponse(bytesResponse);
			} catch (HsmSocketException e) {
				bytesResponse = sendMessageValid("ImportWithISKRSA", bytesToSend);
				handle = socketImpl.parseImportKeyWithISKRSAReponse(bytesResponse);
			}
			// Pairs the returned handle with the caller's protected bytes, as SDF_ImportKeyWithKEK
			// does.
			return new EMSecretKey(handle, proctectedKey);
		} catch (Exception e) {
			throw new HsmException(e);
		}
	}

	// 将ECC内部密钥保护的密钥导入
	public EMSecretKey SDF_ImportKeyWithISK_ECC(int keyIndex, byte[] proctectedKey, int keyLen) throws HsmException {
		try {
			// keyLen is passed to socketImpl unchecked, unlike the 16-byte check of the generate
			// methods.
			byte[] bytesToSend = socketImpl.getImportWithISKECCRequestCmd(keyIndex, proctectedKey, keyLen);
			byte[] bytesResponse = null;
			byte[] handle = null;
			try {
				bytesResponse = sendMessage("ImportWithISKECC", bytesToSend);
				handle = socketImpl.parseImportKeyWithISKECCReponse(bytesResponse);
			} catch (HsmSocketException e) {
				bytesResponse = sendMessageValid("ImportWithISKECC", bytesToSend);
				handle = socketImpl.parseImportKeyWithISKECCReponse(bytesResponse);
			}
			return new EMSecretKey(handle, proctectedKey);
		} catch (Exception e) {
			throw new HsmException(e);
		}
	}

	// 以RSA的pubKey导出密钥
	public EMSecretKey SDF_GenerateKeyWithEPK_RSA(PublicKey pubKey, int bytesLen) throws HsmException {
		if (bytesLen != 16) {
			throw new HsmException("对称密钥的长度通常应该为16");
		}
		try {
			// The modulus and exponent values are read from the converted key and cast to
			// BigInteger for the request builder.
			RSAPublicKey rsaPub = EMUtils.getRSAPublicKey(pubKey);
			byte[] bytesToSend = socketImpl.getGenKeyWithEPKRSARequestCmd(bytesLen,
					(BigInteger) rsaPub.getModulus().getValue(), (BigInteger) rsaPub.getPublicExponent().getValue());
			byte[] bytesResponse = null;
			List<byte[]> result = null;
			try {
				bytesResponse = sendMessage("GenerateKeyWithEPK_RSA", bytesToSend);
				result = socketImpl.parseGenKeyWithEPKRSAReponse(bytesResponse);
			} catch (HsmSocketException e) {
				bytesResponse = sendMessageValid("GenerateKeyWithEPK_RSA", bytesToSend);
				result = socketImpl.parseGenKeyWithEPKRSAReponse(bytesResponse);
			}
			return new EMSecretKey(result.get(0), result.get(1));
		} catch (Exception e) {
			throw new HsmException(e);
		}
	}

	// 以ECC的pubKey导出密钥
	public EMSecretKey SDF_GenerateKeyWithEPK_ECC(PublicKey pubkey, int bytesLen) throws HsmException {
		if (bytesLen != 16) {
			throw new HsmException("对称密钥的长度通常应该为16");
		}
		try {
			// A key that is not a KoalEcPublicKey fails this cast, and the ClassCastException is
			// wrapped as HsmException below.
			KoalEcPublicKey pub = (KoalEcPublicKey) pubkey;
			byte[] pubKeyXBytes = pub.getW().getAffineX().toByteArray();
			byte[] pubKeyYBytes = pub.getW().getAffineY().toByteArray();
			// Coordinates go to socketImpl straight from toByteArray, without the ECCref_MAX_LEN
			// normalization used by the external ECC methods.
			byte[] bytesToSend = socketImpl.getGenKeyWithEPKECCRequestCmd(bytesLen, pubKeyXBytes, pubKeyYBytes);
			byte[] bytesResponse = null;
			List<byte[]> result = null;
			try {
				bytesResponse = sendMessage("GenerateKeyWithEPK_ECC", bytesToSend);
				result = socketImpl.parseGenKeyWithEPKECCReponse(bytesResponse);
			} catch (HsmSocketException e) {
				bytesResponse = sendMessageValid("GenerateKeyWithEPK_ECC", bytesToSend);
				result = socketImpl.parseGenKeyWithEPKECCReponse(bytesResponse);
			}
			return new EMSecretKey(result.get(0), result.get(1));
		} catch (Exception e) {
			throw new HsmException(e);
		}
	}
}
