/*
 * Drives a hardware cryptographic device over pooled TCP connections. Each operation packs a byte
 * payload into a Sjh0901bRequest of one message type, sends it, and reads a reply whose byte 2
 * must be 0x54 for success, with lengths and data at fixed offsets after it. The first borrow of a
 * connection opens the device on it and records the handles in the static handleMap, and
 * private-key access rights are cached per connection in rightMap. Discarding a connection drops
 * both records, while returning it keeps them for the next borrower. Socket failures are retried
 * on other connections, and a shutdown hook disconnects everything.
 */
package koal.common.emengine.impl.shj0901bsocket;

import java.net.SocketException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import koal.common.emengine.InitParams;
import koal.common.emengine.SymmAlgo;
import koal.common.emengine.SymmType;
import koal.common.emengine.gb.DeviceInfo;
import koal.common.emengine.gb.HandlePair;
import koal.common.emengine.gb.HsmException;
import koal.common.emengine.gb.IHsmCommand;
import koal.common.emengine.impl.shjecc.ECCCipher;
import koal.common.emengine.impl.shjecc.ECCrefPrivateKey;
import koal.common.emengine.impl.shjecc.ECCrefPublicKey;
import koal.common.emengine.impl.sjy15v2003.RSARefPublicKey;
import koal.common.emengine.impl.sjy15v2003.RSArefPrivateKey;
import koal.common.emengine.pool.TcpConfig;
import koal.common.emengine.pool.TcpConnection;
import koal.common.emengine.pool.TcpConnectionPoolFactory;
import kl.security.ec.KoalEcPrivateKey;
import kl.security.ec.KoalEcPublicKey;

/**
 * Extends Thread only so the constructor can pass the instance to Runtime.addShutdownHook; run()
 * is the body executed at JVM shutdown.
 */
public class SJH0901BSocket extends Thread implements IHsmCommand {
	
	/**
	 * Static, so a pool name given to any constructor replaces it for every instance, and all
	 * later borrow calls use the newest name.
	 */
	static String POOL_NAME =  "SJH0901B";
	
	/**
	 * One checker shared by all instances and handed to the pool factory with each TcpConfig.
	 */
	static SJH0901BIntergrityChecker checker = new SJH0901BIntergrityChecker();

	/**
	 * Set once in the constructor; every borrow, return and invalidate goes through it.
	 */
	TcpConnectionPoolFactory tpf = null;

	/**
	 * Key indexes whose private-key access right has already been granted on each connection.
	 * SDF_GetPrivateKeyAccessRight uses it to skip a repeat request, and invalidateTcpConnection
	 * drops the entry together with the connection.
	 */
	static Map<TcpConnection, Set<Integer>> rightMap = Collections.synchronizedMap(new HashMap<TcpConnection, Set<Integer>>());
	
	/**
	 * Device and session handles opened on each connection; an entry means the device is already
	 * open there. It is filled by getTcpConnection, cleared by invalidateTcpConnection and walked
	 * by run().
	 */
	static Map<TcpConnection, HandlePair> handleMap = Collections.synchronizedMap(new HashMap<TcpConnection, HandlePair>());
	
	/**
	 * Used twice: as the per-server pool size in TcpConfig and as the number of attempts in the
	 * retry loops.
	 */
	final int connectNum = 8;

	public SJH0901BSocket(InitParams params, String poolName) {

		String ips = params.getEMIp();

		String[] servers = null;
		// Only a comma after position 0 splits the list, so "a,b" gives two servers, while a value
		// that starts with a comma stays one whole server string.
		if (ips.indexOf(",") > 0) {
			servers = ips.split(",");
		} else {
			servers = new String[1];
			servers[0] = ips;
		}
		int port = params.getEMPort();
		
		// A null or blank name keeps the current POOL_NAME.
		if(poolName != null && poolName.trim().length() != 0){
			//使用指定的连接池名称
			POOL_NAME = poolName;
		}

		// The pool is sized from connectNum and the number of servers.
		TcpConfig tc = new TcpConfig(POOL_NAME, port, connectNum, servers.length, servers);
		tpf = TcpConnectionPoolFactory.getInstance(tc, checker);

		// Each constructed instance registers itself, so several instances mean several hooks
		// walking the same static handleMap.
		Runtime.getRuntime().addShutdownHook(this);

		// Borrows one connection per server so that getTcpConnection opens the device on each and
		// fills handleMap before first use. Any failure is swallowed, so construction succeeds
		// even when the device is unreachable.
		TcpConnection[] connes = new TcpConnection[servers.length];
		try {
			//先激活
			for (int index = 0; index < connes.length; index++) {
				connes[index] = getTcpConnection();
			}

		} catch(Exception e){
			
		} finally {
			//然后归还，创建链接的时候已打开密码机设备
			for (int index = 0; index < connes.length; index++) {
				// returnTcpConnection ignores null, so slots left empty by a failed borrow are
				// skipped.
				returnTcpConnection(connes[index]);
			}
		}

	}
	public SJH0901BSocket(InitParams params) {
		
		this(params, null);

	}

	/**
	 * Borrows from the pool and, on the first use of a connection, opens the device and session
	 * and stores the handle pair. Every failure leaves as HsmException, so callers never see a
	 * SocketException from here; only the send methods pass that through.
	 */
	private TcpConnection getTcpConnection() throws HsmException {

		TcpConnection conn = null;
		try {

			conn = tpf.borrowTcpConnection(POOL_NAME);

			HandlePair pair = handleMap.get(conn);

			// A missing pair means this connection has not had the device opened yet.
			if(pair == null){

				try {
					//新链接需要先打开密码机设备和会话

					int deviceHandle = SDF_OpenDevice(conn);

					int sessionHandle = SDF_OpenSession(conn, deviceHandle);

					HandlePair pairNew = new HandlePair(deviceHandle, sessionHandle);

					handleMap.put(conn, pairNew);

				} catch (Exception ex) {

					//借到的链接无法打开密码机设备，作废该链接
					invalidateTcpConnection(conn);

					// The broken connection is discarded before rethrowing, so the pool does not
					// hand it out again; the outer catch then wraps the exception once more.
					throw ex;

				}

			}

			return conn;

		}
		catch(Exception e){
			throw new HsmException(e);
		}

	}
	/**
	 * Borrows connections until one answers an OPEN_DEVICE probe, trying up to connectNum times.
	 * On success the local is nulled so the finally block returns nothing, and the caller then
	 * owns the connection and must return it.
	 */
	private TcpConnection getValidTcpConnection() throws HsmException {
		HsmException ex = null;
		TcpConnection conn = null;
		for(int i=0; i<connectNum; i++){
			try {
				conn = getTcpConnection();
				// The probe's device handle is discarded; the call only tests that the connection
				// still answers.
				this.SDF_OpenDevice(conn);
				TcpConnection valid = conn;
				conn = null;
				return valid;
			}
			catch (SocketException e) {
				//更换链接再尝试
				ex = new HsmException(e);
			}
			catch (HsmException e) {
				// A status or borrow failure ends the loop at once without retrying; the finally
				// then returns the connection, if any, to the pool.
				throw e;
			}
			finally {
				// ex is set only by a socket failure, so only a broken connection is discarded,
				// and an earlier failure never stops the successful path from handing back a null.
				if(ex instanceof HsmException){
					//归还异常的链接，并不是所有链接都可用。
					invalidateTcpConnection(conn);
				}
				else {
					returnTcpConnection(conn);
				}
			}
		}
		// Reached only when every attempt ended in a socket failure; the last one is thrown.
		throw ex;
	}
	/**
	 * The handleMap and rightMap entries are kept, so the next borrower of the same connection
	 * reuses the open device and any granted rights.
	 */
	private void returnTcpConnection(TcpConnection conn) {
		
		if(conn != null){
			//归还链接，因为链接可用，所以不需要关闭密码机设备和会话
			tpf.returnTcpConnection(conn);
		}

	}

	/**
	 * Null-safe. Discarding also forgets the device handles and access rights, so nothing stale
	 * stays attached to the connection.
	 */
	private void invalidateTcpConnection(TcpConnection conn) {

		if(conn != null){
			//归还异常的链接，并不是所有链接都可用。
			tpf.invalidateTcpConnection(conn);
			//链接异常，说明链接的密码机句柄也已经失效，移除句柄记录
			//开启密码机的权限记录也失效
			handleMap.remove(conn);
			rightMap.remove(conn);
		}

	}

	/**
	 * Nothing to do; all setup happens in the constructor.
	 */
	public void init() throws HsmException {

	}

	/**
	 * Shutdown hook: for each connection with recorded handles it closes the session once per
	 * distinct session handle, then disconnects the connection whatever the close result.
	 */
	@Override
	public void run() {
		System.out.println("Deactivating Device.");
		Set<Integer> closedDeviceHandle = new HashSet<Integer>();
		Set<Integer> closedSessionHandle = new HashSet<Integer>();
		for(TcpConnection conn: handleMap.keySet()){

			HandlePair pair = handleMap.get(conn);
			
			int deviceHandle = pair.getDeviceHandle();
			int sessionHandle = pair.getSessionHandle();
			
			// Several connections may share a session handle; the set makes each one close only
			// once.
			if (!closedSessionHandle.contains(sessionHandle)) {
				try {
                	// Handles of 0 or below are skipped. SDF_OpenSession returns 0, so every
                	// recorded session is skipped and only the disconnect happens.
                	if (sessionHandle > 0)
                		SDF_CloseSession(conn, deviceHandle, sessionHandle);
				} catch (Exception e) {
				}
				closedSessionHandle.add(sessionHandle);
            }
			
			if (!closedDeviceHandle.contains(deviceHandle)) {
				closedDeviceHandle.add(deviceHandle);
            }

			conn.disconnect();

		}
	}

	@Override
	public int SDF_OpenDevice(TcpConnection conn) throws SocketException, HsmException {

		try {

			// The open request carries no payload.
			Sjh0901bRequest oc = new Sjh0901bRequest(Sjh0901BMsgType.OPEN_DEVICE, null);

			byte[] bytesToSend = oc.encode();

			byte[] bytesReceive = conn.sendAndReceive(bytesToSend);

			// Any reply other than 0x54 counts as failure.
			if (((int)bytesReceive[2]&0xFF) != 0x54) {
				throw new HsmException("打开设备失败");
			}

			// The handle is the single byte at offset 4, widened with sign, so a byte of 0x81
			// becomes -127.
			return bytesReceive[4];

        }
        catch(SocketException ex){

        	// Passed through unwrapped so that callers such as getValidTcpConnection can tell a
        	// broken connection from a device refusal.
        	throw ex;

        }
        catch(Exception e){

			throw new HsmException(e);

		}

	}

	/**
	 * Sends a close request with payload [0, low byte of handle] and only prints warnings. It
	 * swallows every exception and returns the connection to the pool in finally, so the caller
	 * gives up ownership of conn and must not return it again.
	 */
	@Override
	public void SDF_CloseDevice(TcpConnection conn, int deviceHandle) {
		try {
			byte[] command = new byte[2];
			command[0] = 0; command[1] = (byte)deviceHandle;
			
			Sjh0901bRequest oc = new Sjh0901bRequest(Sjh0901BMsgType.CLOSE_DEVICE, command);

			byte[] bytesToSend = oc.encode();

			byte[] bytesReceive = conn.sendAndReceive(bytesToSend);

			if (((int)bytesReceive[2]&0xFF) != 0x54) {
				System.out.println("warning:close device abnormal!");
			} else {
				// Even with a success status, byte 3 must be 0xFF for the close to count as
				// normal.
				if (((int)bytesReceive[3]&0xFF) != 0xFF)
					System.out.println("warning:close device abnormal!");
			}
		} catch(Exception e){
			
		}
		finally{
			returnTcpConnection(conn);
		}
	}

	/**
	 * No request is sent; the session handle recorded in handleMap is therefore always 0.
	 */
	@Override
	public int SDF_OpenSession(TcpConnection conn, int deviceHandle) throws HsmException {
		
		return 0;
	}

	@Override
	public void SDF_CloseSession(TcpConnection conn, int deviceHandle, int sessionHandle) {
		
		
	}

	@Override
	public DeviceInfo SDF_GetDeviceInfo() throws HsmException {
		
		return null;
	}

	/**
	 * 发送指令到密码机，并确保能正确返回。操作的TcpConnection为连接池分配的链接
	 * @param desc 描述
	 * @param bytesToSend 指令
	 * @return 密码机反馈的指令数据
	 * @throws HsmException
	 */
	private byte[] sendMessage(String desc, byte[] bytesToSend) throws HsmException {
		// Sends on a pooled connection and retries on up to connectNum connections. A socket
		// failure discards that connection and tries another. A status failure from the device, or
		// a borrow failure, is thrown at once, and that connection is returned. For example, if
		// the first try hits a socket error and the second succeeds, the first connection is
		// invalidated and the second is returned with the reply.
		HsmException ex = null;
		TcpConnection conn = null;
		for(int i=0; i<connectNum; i++){
			try {
				// Reset each pass so the finally judges only this attempt; otherwise a success
				// after a socket failure would discard a good connection.
				ex = null;
				conn = null;
				conn = getTcpConnection();
				return sendMessage(conn, desc, bytesToSend);
			}
			catch (SocketException e) {
				//更换链接再尝试
				ex = new HsmException(e);
			}
			catch (HsmException e) {
				throw e;
			}
			finally {
				if(ex instanceof HsmException){
					//归还异常的链接，并不是所有链接都可用。
					invalidateTcpConnection(conn);
				}
				else {
					returnTcpConnection(conn);
				}
			}
		}
		// All attempts failed on the socket; the last failure is thrown.
		throw ex;
	}
	
	/**
	 * 发送指令到密码机，并确保能正确返回。
	 * @param conn 指定链接
	 * @param desc	描述
	 * @param bytesToSend	指令
	 * @return	密码机反馈的指令数据
	 * @throws HsmException
	 * @throws SocketException
	 */
	private byte[] sendMessage(TcpConnection conn, String desc, byte[] bytesToSend) throws HsmException, SocketException {
		
		// Does not borrow or return; the caller owns conn. A SocketException is left unwrapped so
		// the caller can retry elsewhere.
		byte[] bytesReceive = conn.sendAndReceive(bytesToSend);

		if (((int)bytesReceive[2]&0xFF) != 0x54) {
			throw new HsmException(desc + "失败");
		}
		
		return bytesReceive;
	}

	@Override
	public byte[] SDF_GenerateRandom(int length) throws HsmException {

		// The length travels in a single byte of the payload, so 255 is the most it can carry.
		if(length > 255){
			throw new HsmException("随机数长度不能超过255");
		}

		byte[] command = new byte[2];
		command[0] = 0;
		command[1] = (byte)length;

		Sjh0901bRequest oc = new Sjh0901bRequest(Sjh0901BMsgType.GEN_RANDOM, command);

		byte[] bytesToSend = oc.encode();

		byte[] bytesReceive = sendMessage("生成随机数", bytesToSend);

		byte[] result = new byte[length];

		// The data starts at offset 5 and runs to the end of the reply. A reply with more than
		// length bytes there makes arraycopy throw, which is not wrapped here, and a shorter one
		// leaves trailing zeros in the result.
		System.arraycopy(bytesReceive, 5, result, 0, bytesReceive.length-5);

		return result;
	}

	@Override
	public void SDF_GetPrivateKeyAccessRight(TcpConnection conn, int keyIndex, byte[] pwd, boolean isRsa) throws SocketException, HsmException {
		
		// Accepts 0 to 19 and 500 to 509; the RSA callers pass 500 plus their own index, so an RSA
		// key index of 3 becomes 503.
		if(keyIndex < 0 || keyIndex > 509 || (keyIndex > 19 && keyIndex < 500)){
			throw new HsmException("密钥索引不正确,本密码设备存储的密钥对索引值的的起始索引值为0，ECC密钥索引从0到19,RSA密钥索引从500到509");
		}
		
		Set<Integer> rightSet = rightMap.get(conn);
		// A right already granted on this connection is not requested again; rights on other
		// pooled connections are tracked separately.
		if(rightSet != null && rightSet.contains(keyIndex)){
			//已经获取过权限了
			return;
		}

		try {

			// Payload is 2 index bytes, 2 password-length bytes, then the password; a null pwd
			// fails here and comes out wrapped as HsmException.
			byte[] command = new byte[4+pwd.length];

			byte[] bytesIndex = SjhUtils.intToByteArray(keyIndex);
			
			//索引：2字节；密码长度：2字节，密码值
			command[0] = bytesIndex[0];
			command[1] = bytesIndex[1];
            
			byte[] bytesLen = SjhUtils.intToByteArray(pwd.length);
            command[2] = bytesLen[0];
            command[3] = bytesLen[1];

            System.arraycopy(pwd, 0, command, 4, pwd.length);

            Sjh0901bRequest oc = new Sjh0901bRequest(Sjh0901BMsgType.ACQUIRE_PRV_KEY_RIGHT, command);

			byte[] bytesToSend = oc.encode();

			byte[] bytesReceive = conn.sendAndReceive(bytesToSend);

			if (((int)bytesReceive[2]&0xFF) != 0x54) {
				throw new HsmException("获取私钥使用权限失败");
			}
			
			// The index is recorded only after the device reports success, so a refused password
			// leaves no cache entry.
			if(rightSet == null){
				rightSet = new HashSet<Integer>();
				rightMap.put(conn, rightSet);
			}
			
			rightSet.add(keyIndex);

		}
		catch(SocketException ex){

			// Left unwrapped so that callers can swap to another connection and ask again.
			throw ex;

		}
		catch(Exception e){

			throw new HsmException(e);

		}

	}

	@Override
	public void SDF_ReleasePrivateKeyAccessRight(TcpConnection conn, int keyIndex, boolean isRsa) throws HsmException {
		
		// Same index ranges as acquiring a right.
		if(keyIndex < 0 || keyIndex > 509 || (keyIndex > 19 && keyIndex < 500)){
			throw new HsmException("密钥索引不正确,本密码设备存储的密钥对索引值的的起始索引值为0，ECC密钥索引从0到19,RSA密钥索引从500到509");
		}
		try {

			byte[] command = new byte[2];
			byte[] bytesIndex = SjhUtils.intToByteArray(keyIndex);
			//索引：2字节
			command[0] = bytesIndex[0];
			command[1] = bytesIndex[1];

            Sjh0901bRequest oc = new Sjh0901bRequest(Sjh0901BMsgType.RELEASE_PRV_KEY_RIGHT, command);

			byte[] bytesToSend = oc.encode();

			byte[] bytesReceive = conn.sendAndReceive(bytesToSend);

			// A failing status only prints a warning; the cached right is still removed below.
			if (((int)bytesReceive[2]&0xFF) != 0x54) {
				System.out.println("warning:release private key right abnormal!");
			}
			
			Set<Integer> rightSet = rightMap.get(conn);
			if(rightSet == null){
				return;
			}
			rightSet.remove(keyIndex);

        }  catch(Exception e){

			// Unlike acquiring a right, a socket error here is wrapped too.
			throw new HsmException(e);

		}
	}

	@Override
	public PublicKey SDF_ExportSignPublicKey_RSA(int keyIndex) throws HsmException {
		
		// Accepts indexes 0 to 10.
		if(keyIndex < 0 || keyIndex > 10){
			throw new HsmException("密钥索引不正确,本密码设备存储的RSA密钥索引从1到10");
		}
		
		try {
			byte[] command = new byte[2];
			byte[] bytesIndex = SjhUtils.intToByteArray(keyIndex);
			//索引：2字节
			command[0] = bytesIndex[0];
			command[1] = bytesIndex[1];
			Sjh0901bRequest oc = new Sjh0901bRequest(Sjh0901BMsgType.EXPORT_RSA_PUB, command);

			byte[] bytesToSend = oc.encode();

			byte[] bytesReceive = sendMessage("导出公钥", bytesToSend);
			
			// Reply layout: data length read at offset 3, key bytes from offset 5.
			int iDataLen = SjhUtils.byteArrayToInt(bytesReceive, 3);

			byte[] bytePubKey = new byte[iDataLen];

			System.arraycopy(bytesReceive, 5, bytePubKey, 0, iDataLen);
			
			RSARefPublicKey refPubKey = new RSARefPublicKey();
			// The device's key structure is decoded into modulus and exponent, and the JDK RSA
			// KeyFactory then builds a standard PublicKey.
			refPubKey.decode(bytePubKey);
			
			RSAPublicKeySpec pubKeySpec = new RSAPublicKeySpec(refPubKey.getM(), refPubKey.getE());
			
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			return keyFactory.generatePublic(pubKeySpec);
			

        }  catch(Exception e){

			throw new HsmException(e);

		}

	}

	@Override
	public PublicKey SDF_ExportSignPublicKey_ECC(int keyIndex) throws HsmException {
		
		// Accepts indexes 0 to 19.
		if(keyIndex < 0 || keyIndex > 19){
			throw new HsmException("密钥索引不正确,本密码设备存储的ECC密钥索引从1到19");
		}
		
		try {
			byte[] command = new byte[2];
			byte[] bytesIndex = SjhUtils.intToByteArray(keyIndex);
			//索引：2字节
			command[0] = bytesIndex[0];
			command[1] = bytesIndex[1];
			Sjh0901bRequest oc = new Sjh0901bRequest(Sjh0901BMsgType.EXPORT_RSA_ECC, command);

			byte[] bytesToSend = oc.encode();

			byte[] bytesReceive = sendMessage("导出ECC公钥", bytesToSend);
			
			int iDataLen = SjhUtils.byteArrayToInt(bytesReceive, 3);

			byte[] bytePubKey = new byte[iDataLen];

			System.arraycopy(bytesReceive, 5, bytePubKey, 0, iDataLen);
			
			ECCrefPublicKey pubKey = null;
			try{
				pubKey = ECCrefPublicKey.createObject(bytePubKey);
			}
			catch(Exception e){
				// This HsmException is caught by the outer catch and wrapped once more.
				throw new HsmException("使用加密机返回的数据构建ECC公钥时出错: " + e.getMessage());
			}
			
			// Turns the device key structure into the library's EC public key type.
			return pubKey.native2koal(); 

        }  catch(Exception e){

			throw new HsmException(e);

		}

	}

	@Override
	public KeyPair SDF_GenerateKeyPair_RSA(int bitLength) throws HsmException {
		
		// Only 1024 and 2048 are sent; any other bit length is refused before contacting the
		// device.
		if(bitLength != 1024 && bitLength != 2048){
			throw new HsmException("密钥长度正确,本密码设备只支持1024位和2048位的RSA密钥");
		}

		try {
			byte[] command = new byte[2];
			byte[] bytesIndex = SjhUtils.intToByteArray(bitLength);
			//密钥长度：2字节
			command[0] = bytesIndex[0];
			command[1] = bytesIndex[1];
			Sjh0901bRequest oc = new Sjh0901bRequest(Sjh0901BMsgType.GEN_RSA_KEYPAIR, command);

			byte[] bytesToSend = oc.encode();

			byte[] bytesReceive = sendMessage("生成RSA密钥对", bytesToSend);
			
			// The private-key length sits at offset 5, and the public key fills the bytes between
			// offset 7 and the trailing private key. For example, a 1000-byte reply with iPrvLen
			// 700 gives a 293-byte public key at 7..299 and the private key at 300..999.
			int iPrvLen = SjhUtils.byteArrayToInt(bytesReceive, 5);

			byte[] bytePubKey = new byte[bytesReceive.length - 7 - iPrvLen];
			byte[] bytePrvKey = new byte[iPrvLen];

			System.arraycopy(bytesReceive, 7, bytePubKey, 0, bytePubKey.length);
			System.arraycopy(bytesReceive, 7+bytePubKey.length, bytePrvKey, 0, bytePrvKey.length);
			
			RSARefPublicKey refPubKey = new RSARefPublicKey();
			refPubKey.decode(bytePubKey);
			
			RSAPublicKeySpec pubKeySpec = new RSAPublicKeySpec(refPubKey.getM(), refPubKey.getE());
			
			RSArefPrivateKey refPrvKey = new RSArefPrivateKey();
			refPrvKey.decode(bytePrvKey);
			
			// The device structure supplies every CRT component, so a full RSAPrivateCrtKeySpec is
			// built rather than a plain modulus and exponent spec.
			RSAPrivateCrtKeySpec prvKeySpec = new RSAPrivateCrtKeySpec(refPrvKey.getM(), refPrvKey.getE(), refPrvKey.getD(),
					refPrvKey.getPrimeP(), refPrvKey.getPrimeQ(), refPrvKey.getPexpDMP1(),
						refPrvKey.getPexpDMQ1(), refPrvKey.getCoefIQMP());
			
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			PublicKey pubKey = keyFactory.generatePublic(pubKeySpec);
			PrivateKey prvKey = keyFactory.generatePrivate(prvKeySpec);
			
			return new KeyPair(pubKey, prvKey);
			
        }  catch(Exception e){

			throw new HsmException(e);

		}
	}

	@Override
	public KeyPair SDF_GenerateKeyPair_ECC(int bitLength) throws HsmException{
		
		// Only 256 is accepted.
		if(bitLength != 256){
			throw new HsmException("密钥长度正确,本密码设备只支持256位的ECC密钥");
		}

		try {
			byte[] command = new byte[4];
			byte[] bytesIndex = SjhUtils.intToByteArray(bitLength);
			//算法标识：2字节；密钥长度：2字节
			command[0] = 0;
			command[1] = 6;
			command[2] = bytesIndex[0];
			command[3] = bytesIndex[1];
			Sjh0901bRequest oc = new Sjh0901bRequest(Sjh0901BMsgType.GEN_ECC_KEYPAIR, command);

			byte[] bytesToSend = oc.encode();

			byte[] bytesReceive = sendMessage("生成ECC密钥对", bytesToSend);
			
			// The public-key length sits at offset 3 with the key from offset 5, and the
			// private-key length follows right after the key. With iPubLen 68, the private length
			// is read at 73 and the key starts at 75.
			int iPubLen = SjhUtils.byteArrayToInt(bytesReceive, 3);
			int iPrvLen = SjhUtils.byteArrayToInt(bytesReceive, 5+iPubLen);

			byte[] bytePubKey = new byte[iPubLen];
			byte[] bytePrvKey = new byte[iPrvLen];

			System.arraycopy(bytesReceive, 5, bytePubKey, 0, bytePubKey.length);
			System.arraycopy(bytesReceive, 7+iPubLen, bytePrvKey, 0, bytePrvKey.length);
			
			ECCrefPublicKey pubKey = null;
			ECCrefPrivateKey prvKey = null;
			try{
				pubKey = ECCrefPublicKey.createObject(bytePubKey);
				prvKey = ECCrefPrivateKey.createObject(bytePrvKey);
			}
			catch(Exception e){
				throw new HsmException("使用加密机返回的数据构建ECC公钥时出错: " + e.getMessage());
			}
			
			return new KeyPair(pubKey.native2koal(),prvKey.native2koal());
			
        }  catch(Exception e){

			throw new HsmException(e);

		}
	}

	public byte[] SDF_GenerateKeyWithIPK_RSA(int keyIndex, int symKeyBytesLen) throws HsmException {
		
		// Accepts indexes 0 to 10 and only 16-byte symmetric keys.
		if(keyIndex < 0 || keyIndex > 10){
			throw new HsmException("密钥索引不正确,本密码设备存储的RSA密钥索引从1到10");
		}
		
		if(symKeyBytesLen != 16){
			throw new HsmException("对称密钥长度不正确,本密码设备只支持16位的SM1密钥");
		}
		
		try {
			// Payload is the 2 index bytes, then 0x00 0x10, then two zero bytes.
			byte[] command = new byte[6];
			byte[] bytesIndex = SjhUtils.intToByteArray(keyIndex);
			//索引：2字节
			command[0] = bytesIndex[0];
			command[1] = bytesIndex[1];
			command[2] = 0;
			command[3] = 0x10;
			command[4] = 0;
			command[5] = 0;
			
			Sjh0901bRequest oc = new Sjh0901bRequest(Sjh0901BMsgType.GEN_KEY_WITH_IPK_RSA, command);

			byte[] bytesToSend = oc.encode();

			byte[] bytesReceive = sendMessage("生成会话密钥并用内部RSA公钥加密输出", bytesToSend);
			
			// The encrypted key's length sits at offset 5 and its bytes start at offset 7.
			int iDataLen = SjhUtils.byteArrayToInt(bytesReceive, 5);
			
			byte[] byteEncryptedData = new byte[iDataLen];
			
			System.arraycopy(bytesReceive, 7, byteEncryptedData, 0, byteEncryptedData.length);
			
			return byteEncryptedData;
			
        }  catch(Exception e){

			throw new HsmException(e);

		}
	}

	public int SDF_ImportKeyWithISK_RSA(int keyIndex, byte[] pwd, byte[] bytesEncryptedSymKey) throws HsmException {
		
		// Index 0 to 9 here becomes access-right index 500 to 509.
		if(keyIndex < 0 || keyIndex > 9){
			throw new HsmException("密钥索引不正确,本密码设备存储的RSA密钥索引从0到9");
		}
		
		//加密数据长度对应1024/2048/3072/4096位RSA密钥
		if(bytesEncryptedSymKey.length != 128 && bytesEncryptedSymKey.length != 256 
				&& bytesEncryptedSymKey.length != 384 && bytesEncryptedSymKey.length != 512){
			 
			throw new HsmException("加密的对称密钥数据长度不正确，应该为128或256或384或512字节");
		}

		// Borrowed outside the try, so a borrow failure is thrown without reaching the finally.
		TcpConnection conn = getTcpConnection();
		try {
			// The right is cached per connection, so it must be granted on the same connection
			// that then carries the request; that is why conn is used directly instead of
			// sendMessage.
			try {
				//如果连接断开了，那么要重新获取
				SDF_GetPrivateKeyAccessRight(conn, 500+keyIndex, pwd, true);

			} catch (SocketException ex) {
				// A broken connection gets exactly one replacement; a second socket failure is
				// wrapped and thrown.
				invalidateTcpConnection(conn);
				conn = getValidTcpConnection();
				SDF_GetPrivateKeyAccessRight(conn, 500+keyIndex, pwd, true);
			}
			
			byte[] command = new byte[6];
			byte[] bytesIndex = SjhUtils.intToByteArray(keyIndex);
			//索引：2字节
			command[0] = bytesIndex[0];
			command[1] = bytesIndex[1];
			command[2] = 0;
			command[3] = 0x10;
			command[4] = 0;
			command[5] = 0;
			
			Sjh0901bRequest oc = new Sjh0901bRequest(Sjh0901BMsgType.IMPORT_KEY_WITH_IPK_RSA, command);

			byte[] bytesToSend = oc.encode();

			byte[] bytesReceive = conn.sendAndReceive(bytesToSend);

			if (((int)bytesReceive[2]&0xFF) != 0x54) {
				throw new HsmException("生成会话密钥并用内部RSA公钥加密输出失败");
			}
			
			int iDataLen = SjhUtils.byteArrayToInt(bytesReceive, 5);
			
			byte[] byteEncryptedData = new byte[iDataLen];
			
			System.arraycopy(bytesReceive, 7, byteEncryptedData, 0, byteEncryptedData.length);
			
			return 0;
			
        }  catch(Exception e){

			throw new HsmException(e);

		} finally {
			// Always returns whichever connection is current, including a replacement from
			// getValidTcpConnection.
			returnTcpConnection(conn);
		}
	}

	@Override
	public byte[] SDF_ExternalEncrypt_ECC(PublicKey pubkey, byte[] dataToBeEncrypted) throws HsmException {
		
		// Null or more than 31 bytes is refused; the 32nd byte of the block is reserved for the
		// length, so 31 is the most data that fits.
		if(dataToBeEncrypted == null || dataToBeEncrypted.length > 31){
			throw new HsmException("待加密的数据不能为空或长度大于31");
		}
		
		if(!(pubkey instanceof KoalEcPublicKey)){
			throw new HsmException("传入的公钥不是ECC公钥");
		}

		try {
			//4算法标识+2密钥长度+2数据长度+68公钥值+32数据值
			byte[] command = new byte[108];
			//算法标识：2字节；内部公钥索引：2字节
			command[0] = 0;
			command[1] = 0;
			command[2] = 0;
			command[3] = 6;
			//密钥长度：2字节
			command[4] = 0;
			command[5] = 0x44;
			//数据长度：2字节
			command[6] = 0;
			command[7] = 32;
			byte[] bytesRefPubKey = null;
			try{
				ECCrefPublicKey ecRefPubKey = ECCrefPublicKey.koal2native((KoalEcPublicKey)pubkey);
				bytesRefPubKey = ecRefPubKey.nativeEncode();
				System.arraycopy(bytesRefPubKey, 0, command, 8, bytesRefPubKey.length);
			}
			catch(Exception e){
				throw new HsmException("GbEcPublicKey转换成ECCrefPublicKey时失败: " + e.getMessage());
			}
			//待加密数据；如果小于32个字节，那么需要补齐32字节
			byte[] beCipherBytes = new byte[32];
			System.arraycopy(dataToBeEncrypted, 0, beCipherBytes, 0, dataToBeEncrypted.length);
			//数据的trailer的真实长度
			beCipherBytes[31] = (byte)dataToBeEncrypted.length;
			System.arraycopy(beCipherBytes, 0, command, 8+bytesRefPubKey.length, 32);
			
			Sjh0901bRequest oc = new Sjh0901bRequest(Sjh0901BMsgType.EXTERNAL_ECC_PUB_ENCRYPT, command);

			byte[] bytesToSend = oc.encode();

			byte[] bytesReceive = sendMessage("使用外部ECC公钥加密", bytesToSend);
			
			int iDataLen = SjhUtils.byteArrayToInt(bytesReceive, 3);
			
			byte[] byteData = new byte[iDataLen];
			
			System.arraycopy(bytesReceive, 5, byteData, 0, iDataLen);
			
			// The device's cipher structure, read with a 32-byte data part, is converted into the
			// SM2 engine's byte layout for the caller.
			return ECCCipher.createObject(byteData, 32).toSM2EngineArray();
        }  catch(Exception e){

			throw new HsmException(e);

		}
	}

	@Override
	public byte[] SDF_ExternalDecrypt_ECC(PrivateKey prvkey, byte[] dataEncrypted) throws HsmException {
		
		if(dataEncrypted == null ){
			throw new HsmException("待加密的数据不能为空或长度大于32");
		}
		
		if(!(prvkey instanceof KoalEcPrivateKey)){
			throw new HsmException("传入的公钥不是ECC私钥");
		}

		try {
			
			ECCCipher cipherData = null;
			try{
				// The caller's ciphertext is first converted into the device's cipher structure.
				cipherData = ECCCipher.koal2native(dataEncrypted);
			}
			catch(Exception e){
				throw new HsmException("加密数据无法转换成加密机内部格式ECCCipher: " + e.getMessage());
			}
			byte[] dataEncryptedNative = cipherData.nativeEncode();

			//4算法标识+2密钥长度+2数据长度+68私钥值+96加密数据值
			byte[] command = new byte[172];
			//算法标识：2字节；内部公钥索引：2字节
			command[0] = 0;
			command[1] = 0;
			command[2] = 0;
			command[3] = 6;
			//密钥长度：2字节
			command[4] = 0;
			command[5] = 0x44;
			//数据长度：2字节
			command[6] = 0;
			command[7] = (byte)0x80;
			byte[] bytesRefPrvKey = null;
			try{
				ECCrefPrivateKey ecRefPrvKey = ECCrefPrivateKey.koal2native((KoalEcPrivateKey)prvkey);
				bytesRefPrvKey = ecRefPrvKey.nativeEncode();
				System.arraycopy(bytesRefPrvKey, 0, command, 8, bytesRefPrvKey.length);
			}
			catch(Exception e){
				throw new HsmException("GbEcPublicKey转换成ECCrefPublicKey时失败: " + e.getMessage());
			}
			System.arraycopy(dataEncryptedNative, 0, command, 8+bytesRefPrvKey.length, dataEncryptedNative.length);
			
			Sjh0901bRequest oc = new Sjh0901bRequest(Sjh0901BMsgType.EXTERNAL_ECC_PRV_DECRYPT, command);

			byte[] bytesToSend = oc.encode();

			byte[] bytesReceive = sendMessage("使用外部ECC私钥解密", bytesToSend);
			
			int iDataLen = SjhUtils.byteArrayToInt(bytesReceive, 3);
			
			byte[] decryptedBytes = new byte[iDataLen];
			
			System.arraycopy(bytesReceive, 5, decryptedBytes, 0, iDataLen);
			
			//第32字节为数据的真实长度
			byte[] actualBytes = new byte[decryptedBytes[31]];
			
			System.arraycopy(decryptedBytes, 0, actualBytes, 0, actualBytes.length);
			
			return actualBytes;
        }  catch(Exception e){

			throw new HsmException(e);

		}
	}

	@Override
	public byte[] SDF_InternalPublicKeyOperation_RSA(int keyIndex, byte[] bytesData) throws HsmException {
		
		// Accepts indexes 0 to 10, and the data length must match one RSA modulus size.
		if(keyIndex < 0 || keyIndex > 10){
			throw new HsmException("密钥索引不正确,本密码设备存储的RSA密钥索引从1到10");
		}
		
		if(bytesData.length!= 128 && bytesData.length != 256 && bytesData.length != 384 && bytesData.length != 512){
			throw new HsmException("待操作数据长度不正确，应该为PKCS1SignaturePadding后的128或256或384或512字节");
		}

		try {
			// Payload is the 2 index bytes, 2 zero bytes, the 2-byte data length and then the
			// data, so 256 bytes of data make a 262-byte payload.
			byte[] command = new byte[6+bytesData.length];
			byte[] bytesIndex = SjhUtils.intToByteArray(keyIndex);
			//索引：2字节
			command[0] = bytesIndex[0];
			command[1] = bytesIndex[1];
			//分组标志
			command[2] = 0;
			command[3] = 0;
			
			byte[] bytesDataLen = SjhUtils.intToByteArray(bytesData.length);
			//待加密数据的长度：2字节
			command[4] = bytesDataLen[0]; 
			command[5] = bytesDataLen[1];
			
			System.arraycopy(bytesData, 0, command, 6, bytesData.length);
			
			Sjh0901bRequest oc = new Sjh0901bRequest(Sjh0901BMsgType.PUB_KEY_OPERATION_RSA, command);

			byte[] bytesToSend = oc.encode();

			byte[] bytesReceive = sendMessage("内部RSA公钥加密", bytesToSend);
			
			// The result's length sits at offset 3 and its bytes start at offset 5.
			int iDataLen = SjhUtils.byteArrayToInt(bytesReceive, 3);
			
			byte[] byteData = new byte[iDataLen];
			
			System.arraycopy(bytesReceive, 5, byteData, 0, iDataLen);
			
			return byteData;
			
        }  catch(Exception e){

			throw new HsmException(e);

		}
	}

	@Override
	public byte[] SDF_InternalPrivateKeyOperation_RSA(int keyIndex, byte[] pwd, byte[] bytesData) throws HsmException {
		
		// Index 0 to 9 is used both as the device key index and, plus 500, as the access-right
		// index.
		if(keyIndex < 0 || keyIndex > 9){
			throw new HsmException("密钥索引不正确,本密码设备存储的RSA密钥索引从0到9");
		}
		
		if(bytesData.length!= 128 && bytesData.length != 256 && bytesData.length != 384 && bytesData.length != 512){
			throw new HsmException("待操作数据长度不正确，应该为PKCS1SignaturePadding后的128或256或384或512字节");
		}
		
		// As in SDF_ImportKeyWithISK_RSA, the right and the operation must travel on one
		// connection, so conn is held for the whole call and returned in finally.
		TcpConnection conn = getTcpConnection();
		try {
			try {
				//如果连接断开了，那么要重新获取
				SDF_GetPrivateKeyAccessRight(conn, 500+keyIndex, pwd, true);

			} catch (SocketException ex) {
				invalidateTcpConnection(conn);
				conn = getValidTcpConnection();
				SDF_GetPrivateKeyAccessRight(conn, 500+keyIndex, pwd, true);
			}

			byte[] command = new byte[6+bytesData.length];
			byte[] bytesIndex = SjhUtils.intToByteArray(keyIndex);
			//索引：2字节
			command[0] = bytesIndex[0];
			command[1] = bytesIndex[1];
			//分组标志
			command[2] = 0;
			command[3] = 0;
			
			byte[] bytesDataLen = SjhUtils.intToByteArray(bytesData.length);
			//待加密数据的长度：2字节
			command[4] = bytesDataLen[0]; 
			command[5] = bytesDataLen[1];
			
			System.arraycopy(bytesData, 0, command, 6, bytesData.length);
			
			Sjh0901bRequest oc = new Sjh0901bRequest(Sjh0901BMsgType.PRV_KEY_OPERATION_RSA, command);

			byte[] bytesToSend = oc.encode();

			// Sent directly on conn: going through sendMessage could pick a different pooled
			// connection that lacks the right.
			byte[] bytesReceive = conn.sendAndReceive(bytesToSend);

			if (((int)bytesReceive[2]&0xFF) != 0x54) {
				throw new HsmException("内部RSA私钥运算失败");
			}
			
			int iDataLen = SjhUtils.byteArrayToInt(bytesReceive, 3);
			
			byte[] byteData = new byte[iDataLen];
			
			System.arraycopy(bytesReceive, 5, byteData, 0, iDataLen);
			
			return byteData;
			
        }  catch(Exception e){

			throw new HsmException(e);

		} finally {
			returnTcpConnection(conn);
		}
	}

	@Override
	public byte[] SDF_InternalSign_ECC(int keyIndex, byte[] pwd, byte[] bytesHashWithId) throws HsmException {
		
		// Accepts indexes 0 to 10; the same index is used unchanged as the access-right index.
		if(keyIndex < 0 || keyIndex > 10){
			throw new HsmException("密钥索引不正确,本密码设备存储的ECC密钥索引从1到10");
		}
		
		// length < 0 can never hold, so only null is caught here.
		if(bytesHashWithId == null || bytesHashWithId.length < 0){
			throw new HsmException("bytesHashWithId数据长度不正确");
		}

		TcpConnection conn = getTcpConnection();
		try {
			try {
				//如果连接断开了，那么要重新获取
				SDF_GetPrivateKeyAccessRight(conn, keyIndex, pwd, false);

			} catch (SocketException ex) {
				invalidateTcpConnection(conn);
				conn = getValidTcpConnection();
				SDF_GetPrivateKeyAccessRight(conn, keyIndex, pwd, false);
			}

			// Payload is the 2 index bytes, a zeroed algorithm field, a zeroed key length and the
			// 2-byte data length, then the hash, for 8 + n bytes.
			byte[] command = new byte[8+bytesHashWithId.length];
			byte[] bytesIndex = SjhUtils.intToByteArray(keyIndex);
			//索引：2字节
			command[0] = bytesIndex[0];
			command[1] = bytesIndex[1];
			//算法标识
			command[2] = 0;
			command[3] = 0;
			//密钥长度
			command[4] = 0; 
			command[5] = 0;
			//签名数据长度
			byte[] bytesDataLen = SjhUtils.intToByteArray(bytesHashWithId.length);
			command[6] = bytesDataLen[0]; 
			command[7] = bytesDataLen[1];
			
			System.arraycopy(bytesHashWithId, 0, command, 8, bytesHashWithId.length);
			
			Sjh0901bRequest oc = new Sjh0901bRequest(Sjh0901BMsgType.ECC_PRV_SIGN, command);

			byte[] bytesToSend = oc.encode();

			// Sent on the connection where the right was granted, for the same reason as the RSA
			// private-key operation.
			byte[] bytesReceive = conn.sendAndReceive(bytesToSend);

			if (((int)bytesReceive[2]&0xFF) != 0x54) {
				throw new HsmException("内部ECC私钥签名运算失败");
			}
			
			int iDataLen = SjhUtils.byteArrayToInt(bytesReceive, 3);
			
			byte[] byteData = new byte[iDataLen];
			
			System.arraycopy(bytesReceive, 5, byteData, 0, iDataLen);
			
			return byteData;
			
        }  catch(Exception e){

			throw new HsmException(e);

		} finally {
			returnTcpConnection(conn);
		}
	}

	/**
	 * Verifies with an internal key in two requests: it first exports the public key at keyIndex,
	 * then sends key, hash and signature as an external verify. Each request may use a different
	 * pooled connection, which works because neither needs an access right.
	 */
	public boolean SDF_InternalVerify_ECC(int keyIndex, byte[] bytesHashWithId, byte[] bytesSig) throws HsmException {
		
		if(keyIndex < 0 || keyIndex > 10){
			throw new HsmException("密钥索引不正确,本密码设备存储的ECC密钥索引从1到10");
		}
		
		// The device takes a 64-byte signature.
		if(bytesSig == null || bytesSig.length != 64){
			throw new HsmException("送到密码机的签名数据长度必须为64字节");
		}
		
		if(bytesHashWithId == null || bytesHashWithId.length < 0){
			throw new HsmException("bytesHashWithId数据长度不正确");
		}
		
		try {
			
			byte[] command = new byte[2];
			byte[] bytesIndex = SjhUtils.intToByteArray(keyIndex);
			//索引：2字节
			command[0] = bytesIndex[0];
			command[1] = bytesIndex[1];
			
			Sjh0901bRequest oc = new Sjh0901bRequest(Sjh0901BMsgType.EXPORT_RSA_ECC, command);

			byte[] bytesToSend = oc.encode();

			// Reuses the export message of SDF_ExportSignPublicKey_ECC; the key length sits at
			// offset 3 and its bytes start at offset 5.
			byte[] bytesReceive = sendMessage("内部公钥验证", bytesToSend);
			
			int iDataLen = SjhUtils.byteArrayToInt(bytesReceive, 3);
			
			byte[] bytePubKey = new byte[iDataLen];
			
			System.arraycopy(bytesReceive, 5, bytePubKey, 0, iDataLen);
			
			// The header is 10 bytes: algorithm 0,0,0,6 and then three 2-byte lengths. With a
			// 68-byte key, a 32-byte hash and a 64-byte signature, the hash starts at 78, the
			// signature at 110, and the total is 174 bytes.
			command = new byte[10+bytePubKey.length+bytesHashWithId.length+bytesSig.length];
			
			//算法标识2
			command[0] = 0;
			command[1] = 0;
			//密钥类型1
			command[2] = 0;
			//算法标识1
			command[3] = 6;
			//公钥长度
			byte[] bytesPubLen = SjhUtils.intToByteArray(bytePubKey.length);
			command[4] = bytesPubLen[0];
			command[5] = bytesPubLen[1];
			//签名数据长度
			byte[] bytesDataLen = SjhUtils.intToByteArray(bytesHashWithId.length);
			command[6] = bytesDataLen[0];
			command[7] = bytesDataLen[1];
			//签名值长度
			byte[] bytesSigLen = SjhUtils.intToByteArray(bytesSig.length);
			command[8] = bytesSigLen[0];
			command[9] = bytesSigLen[1];
			
			System.arraycopy(bytePubKey, 0, command, 10, bytePubKey.length);
			System.arraycopy(bytesHashWithId, 0, command, 10+bytePubKey.length, bytesHashWithId.length);
			System.arraycopy(bytesSig, 0, command, 10+bytePubKey.length+bytesHashWithId.length, bytesSig.length);
			
			oc = new Sjh0901bRequest(Sjh0901BMsgType.ECC_PUB_VERIFY, command);

			bytesToSend = oc.encode();

			// A failed check comes back as a failing status, which sendMessage turns into an
			// exception, so the method never returns false.
			bytesReceive = sendMessage("外部公钥验证", bytesToSend);
			//返回错误标志时sendMessage会抛出异常，到这里即验证通过
			return true;
			
        }  catch(Exception e){

			throw new HsmException(e);

		}
	}

	@Override
	public byte[] SDF_ExternalSign_ECC(PrivateKey prvkey, byte[] bytesHashWithId) throws HsmException {
		
		// No access right is needed because the caller supplies the key, so plain sendMessage on
		// any pooled connection is used.
		if(!(prvkey instanceof KoalEcPrivateKey)){
			throw new HsmException("传入的公钥不是ECC私钥");
		}
		
		if(bytesHashWithId == null || bytesHashWithId.length < 0){
			throw new HsmException("bytesHashWithId数据长度不正确");
		}
		
		byte[] bytesRefPrvKey = null;
		// Converted outside the main try, so a conversion failure is thrown once, not
		// double-wrapped.
		try{
			ECCrefPrivateKey ecRefPrvKey = ECCrefPrivateKey.koal2native((KoalEcPrivateKey)prvkey);
			bytesRefPrvKey = ecRefPrvKey.nativeEncode();
		}
		catch(Exception e){
			throw new HsmException("GbEcPublicKey转换成ECCrefPublicKey时失败: " + e.getMessage());
		}
		
		try {
			
			// An 8-byte header, then the native private key, then the hash; with a 68-byte key and
			// a 32-byte hash, the hash starts at 76 in a 108-byte payload.
			byte[] command = new byte[2+2+2+2+bytesRefPrvKey.length+bytesHashWithId.length];
			
			//算法标识2
			command[0] = 0;
			command[1] = 0;
			//密钥类型1
			command[2] = 0;
			//算法标识1SGD_EC
			command[3] = 6;
			//密钥长度
			byte[] bytesPrvLen = SjhUtils.intToByteArray(bytesRefPrvKey.length);
			command[4] = bytesPrvLen[0];
			command[5] = bytesPrvLen[1];
			//签名数据长度
			byte[] bytesDataLen = SjhUtils.intToByteArray(bytesHashWithId.length);
			command[6] = bytesDataLen[0];
			command[7] = bytesDataLen[1];
			
			System.arraycopy(bytesRefPrvKey, 0, command, 8, bytesRefPrvKey.length);
			System.arraycopy(bytesHashWithId, 0, command, 8+bytesRefPrvKey.length, bytesHashWithId.length);
			
			Sjh0901bRequest oc = new Sjh0901bRequest(Sjh0901BMsgType.ECC_PRV_SIGN, command);

			byte[] bytesToSend = oc.encode();

			byte[] bytesReceive = sendMessage("外部ECC私钥签名", bytesToSend);
			
			// The signature's length sits at offset 3 and its bytes start at offset 5.
			int iDataLen = SjhUtils.byteArrayToInt(bytesReceive, 3);
			
			byte[] byteData = new byte[iDataLen];
			
			System.arraycopy(bytesReceive, 5, byteData, 0, iDataLen);
			
			return byteData;
			
        }  catch(Exception e){

			throw new HsmException(e);

		}
	}

	@Override
	public boolean SDF_ExternalVerify_ECC(PublicKey pubkey, byte[] bytesHashWithId, byte[] bytesSig) throws HsmException {
		
		if(!(pubkey instanceof KoalEcPublicKey)){
			throw new HsmException("传入的公钥不是ECC公钥");
		}
		
		if(bytesSig == null || bytesSig.length != 64){
			throw new HsmException("送到密码机的签名数据长度必须为64字节");
		}
		
		if(bytesHashWithId == null || bytesHashWithId.length < 0){
			throw new HsmException("bytesHashWithId数据长度不正确");
		}
		
		try {
			
			byte[] bytePubKey = null;
			
			try{
				ECCrefPublicKey ecRefPubKey = ECCrefPublicKey.koal2native((KoalEcPublicKey)pubkey);
				bytePubKey = ecRefPubKey.nativeEncode();
			}
			catch(Exception e){
				throw new HsmException("GbEcPublicKey转换成ECCrefPublicKey时失败: " + e.getMessage());
			}
			
			// Same 10-byte header and order as the second request of SDF_InternalVerify_ECC.
			byte[] command = new byte[10+bytePubKey.length+bytesHashWithId.length+bytesSig.length];
			
			//算法标识2
			command[0] = 0;
			command[1] = 0;
			//密钥类型1
			command[2] = 0;
			//算法标识1
			command[3] = 6;
			//公钥长度
			byte[] bytesPubLen = SjhUtils.intToByteArray(bytePubKey.length);
			command[4] = bytesPubLen[0];
			command[5] = bytesPubLen[1];
			//签名数据长度
			byte[] bytesDataLen = SjhUtils.intToByteArray(bytesHashWithId.length);
			command[6] = bytesDataLen[0];
			command[7] = bytesDataLen[1];
			//签名值长度
			byte[] bytesSigLen = SjhUtils.intToByteArray(bytesSig.length);
			command[8] = bytesSigLen[0];
			command[9] = bytesSigLen[1];
			
			System.arraycopy(bytePubKey, 0, command, 10, bytePubKey.length);
			System.arraycopy(bytesHashWithId, 0, command, 10+bytePubKey.length, bytesHashWithId.length);
			System.arraycopy(bytesSig, 0, command, 10+bytePubKey.length+bytesHashWithId.length, bytesSig.length);
			
			Sjh0901bRequest oc = new Sjh0901bRequest(Sjh0901BMsgType.ECC_PUB_VERIFY, command);

			byte[] bytesToSend = oc.encode();

			// A failing status already throws inside sendMessage, and it reaches the caller as a
			// wrapped HsmException.
			byte[] bytesReceive = sendMessage("外部公钥验签", bytesToSend);
			
			if (((int)bytesReceive[2]&0xFF) == 0x54) {
				return true;
			}
			
			return false;
        }  catch(Exception e){

			throw new HsmException(e);

		}
		
	}

	@Override
	public byte[] SDF_ImportKey(TcpConnection conn, byte[] byteKey) throws SocketException, HsmException {
		
		// Accepts exactly 16 bytes, whatever algorithm the caller later names.
		if(byteKey == null || byteKey.length != 16){
			throw new HsmException("SM1对称密钥的长度应该为16，否则无法导入");
		}
		try {

			//6字节算法标识，2字节密钥长度，2字节固定0，密钥值
			byte[] command = new byte[10+byteKey.length];
			command[0] = 0;
			command[1] = 0;
			command[2] = 0;
			command[3] = 0;
			command[4] = 0;
			command[5] = 1;
			//密钥长度
			byte[] bytesLen = SjhUtils.intToByteArray(byteKey.length);
			command[6] = bytesLen[0];
			command[7] = bytesLen[1];
			//固定2个字节的0
			command[8] = 0;
			command[9] = 0;
			//密钥
			System.arraycopy(byteKey, 0, command, 10, byteKey.length);
	
			Sjh0901bRequest oc = new Sjh0901bRequest(Sjh0901BMsgType.IMPORT_KEY, command);

			byte[] bytesToSend = oc.encode();

			byte[] bytesReceive = conn.sendAndReceive(bytesToSend);

			if (((int)bytesReceive[2]&0xFF) != 0x54) {
				throw new HsmException("导入对称密钥失败");
			}
			
			//返回2字节的密钥句柄
			byte[] handle = new byte[2];
			// The two bytes at offsets 3 and 4 form the key handle, which SDF_Encrypt, SDF_Decrypt
			// and SDF_DestoryKey later send back unchanged.
			handle[0] = bytesReceive[3]; handle[1] = bytesReceive[4];
			return handle;

        }
        catch(SocketException ex){

        	throw ex;

        }
        catch(Exception e){

			throw new HsmException(e);

		}
	}

	/**
	 * Sends the handle bytes as the whole payload on the caller's connection and does not return
	 * it. Every failure, socket errors included, is wrapped as HsmException.
	 */
	@Override
	public void SDF_DestoryKey(TcpConnection conn,byte[] handle) throws HsmException {
		
		try {
			                     
			Sjh0901bRequest oc = new Sjh0901bRequest(Sjh0901BMsgType.DESTORY_KEY, handle);

			byte[] bytesToSend = oc.encode();

			byte[] bytesReceive = conn.sendAndReceive(bytesToSend);

			if (((int)bytesReceive[2]&0xFF) != 0x54) {
				throw new HsmException("销毁对称密钥句柄失败");
			}

        }
        catch(Exception e){

			throw new HsmException(e);

		}
	}
	@Override
	public void SDF_DestoryKey(byte[] handle) throws HsmException {
		// Borrowed outside the try, so a borrow failure never reaches the finally.
		TcpConnection conn = getTcpConnection();
		try {
			this.SDF_DestoryKey(conn, handle);
		} finally {
			returnTcpConnection(conn);
		}
	}

	@Override
	public byte[] SDF_Encrypt(String Algo, byte[] symKey, byte[] tobeEncryted, byte[] IV, SymmType symmType) throws HsmException {

		if(tobeEncryted == null){
			throw new HsmException("待加密数据不能为空");
		}
		
		// The IV is optional; when given it must be 16 bytes for every algorithm.
		if(IV != null && IV.length != 16){
			throw new HsmException("SM1/SSF33算法的IV值是定长16");
		}

		// An unknown name makes Enum.valueOf throw IllegalArgumentException, not HsmException.
		SymmAlgo algo = SymmAlgo.valueOf(Algo);

		switch (algo) {
			case SM1:
			case AES:
			case SSF33:
			case DESEDE:
			case TRIPLEDES:

				// Key import, encryption and handle destruction all use one connection, because
				// the handle comes from the import on that connection.
				TcpConnection conn = getTcpConnection();
				byte[] handle = null;
				try {
					try {
						//如果连接断开了，那么要重新获取
						handle = SDF_ImportKey(conn, symKey);

					} catch (SocketException ex) {
						invalidateTcpConnection(conn);
						// A broken connection is swapped once for a probed one before the import
						// is repeated.
						conn = getValidTcpConnection();
						handle = SDF_ImportKey(conn, symKey);
					}

					int iIVLen = 0;
					if(IV != null){
						iIVLen = IV.length;
					}
					//2字节密钥句柄，2字节模式，2字节保留，2字节数据长度
					byte[] command =  new byte[2+2+2+2+iIVLen+tobeEncryted.length];
					command[0] = handle[0];
					command[1] = handle[1];
					command[2] = 0;
					//模式和IV
					if(iIVLen == 0){
						switch(algo){
						case SM1:
							command[3] = 0x10;
							break;
						case AES:
							command[3] = 0x20;
							break;
						case SSF33:
							command[3] = 0x30;
							break;
						default:
							//DESEDE/TRIPLEDES
							command[3] = 0x23;
							break;
						}
					}
					else{
						switch(algo){
						case SM1:
							command[3] = 0x11;
							break;
						case AES:
							command[3] = 0x21;
							break;
						case SSF33:
							command[3] = 0x31;
							break;
						default:
							//DESEDE/TRIPLEDES
							command[3] = 0x25;
							break;
						}
					}
					command[4] = 0;
					command[5] = 0;
					
					byte[] bytesLen = SjhUtils.intToByteArray(tobeEncryted.length);
					command[6] = bytesLen[0];
					command[7] = bytesLen[1];
					//IV
					if(iIVLen == 0){
						System.arraycopy(tobeEncryted, 0, command, 8, tobeEncryted.length);
					}
					else{
						System.arraycopy(IV, 0, command, 8, iIVLen);
						System.arraycopy(tobeEncryted, 0, command, 8+iIVLen, tobeEncryted.length);
					}
					
					Sjh0901bRequest oc = new Sjh0901bRequest(Sjh0901BMsgType.SYM_ENCRYPT, command);

					byte[] bytesToSend = oc.encode();

					byte[] bytesReceive = conn.sendAndReceive(bytesToSend);

					if (((int)bytesReceive[2]&0xFF) != 0x54) {
						throw new HsmException("导入对称密钥失败");
					}
					
					// The ciphertext's length sits at offset 3 and its bytes start at offset 5.
					int iDataLen = SjhUtils.byteArrayToInt(bytesReceive, 3);
					
					byte[] byteData = new byte[iDataLen];
					
					System.arraycopy(bytesReceive, 5, byteData, 0, iDataLen);
					
					return byteData;

		        }
		        catch(Exception e){

					throw new HsmException(e);

				} finally {
					
					// The imported key is destroyed on the same connection even when encryption
					// failed. If destroying fails, the connection is discarded and nulled so that
					// the return below skips it.
					if(handle != null) {
						try {
							SDF_DestoryKey(conn, handle);
						} catch (HsmException de) {
							invalidateTcpConnection(conn);
							conn = null;
						}
					}
					
					returnTcpConnection(conn);
				}
			// The try always returns or throws, so only algorithms outside the five listed cases
			// reach this branch.
			default:
				throw new HsmException("设备不支持的对称运算：" +algo.toString());

		}
	}

	@Override
	public byte[] SDF_Decrypt(String Algo, byte[] symKey, byte[] dataEncryted, byte[] IV, SymmType symmType) throws HsmException {

		if(dataEncryted == null){
			throw new HsmException("加密数据不能为空");
		}
		
		// The IV is optional; when given it must be 16 bytes.
		if(IV != null && IV.length != 16){
			throw new HsmException("SM1/SSF33算法的IV值是定长16");
		}

		// An unknown name throws IllegalArgumentException from Enum.valueOf.
		SymmAlgo algo = SymmAlgo.valueOf(Algo);

		switch (algo) {
			case SM1:
			case AES:
			case SSF33:
			case DESEDE:
			case TRIPLEDES:

				// One connection carries the key import, the decryption and the handle
				// destruction, because the handle belongs to that connection.
				TcpConnection conn = getTcpConnection();
				byte[] handle = null;
				try {
					try {
						//如果连接断开了，那么要重新获取
						handle = SDF_ImportKey(conn, symKey);

					} catch (SocketException ex) {
						invalidateTcpConnection(conn);
						conn = getValidTcpConnection();
						handle = SDF_ImportKey(conn, symKey);
					}

					int iIVLen = 0;
					if(IV != null){
						iIVLen = IV.length;
					}
					//2字节密钥句柄，2字节模式，2字节保留，2字节数据长度
					byte[] command =  new byte[2+2+2+2+iIVLen+dataEncryted.length];
					command[0] = handle[0];
					command[1] = handle[1];
					command[2] = 0;
					//模式和IV
					if(iIVLen == 0){
						switch(algo){
						case SM1:
							command[3] = 0x10;
							break;
						case AES:
							command[3] = 0x20;
							break;
						case SSF33:
							command[3] = 0x30;
							break;
						default:
							//DESEDE/TRIPLEDES
							command[3] = 0x23;
							break;
						}
					}
					else{
						switch(algo){
						case SM1:
							command[3] = 0x11;
							break;
						case AES:
							command[3] = 0x21;
							break;
						case SSF33:
							command[3] = 0x31;
							break;
						default:
							//DESEDE/TRIPLEDES
							command[3] = 0x25;
							break;
						}
					}
					command[4] = 0;
					command[5] = 0;
					
					byte[] bytesLen = SjhUtils.intToByteArray(dataEncryted.length);
					command[6] = bytesLen[0];
					command[7] = bytesLen[1];
					//IV
					if(iIVLen == 0){
						System.arraycopy(dataEncryted, 0, command, 8, dataEncryted.length);
					}
					else{
						System.arraycopy(IV, 0, command, 8, iIVLen);
						System.arraycopy(dataEncryted, 0, command, 8+iIVLen, dataEncryted.length);
					}
					
					Sjh0901bRequest oc = new Sjh0901bRequest(Sjh0901BMsgType.SYM_DECRYPT, command);

					byte[] bytesToSend = oc.encode();

					byte[] bytesReceive = conn.sendAndReceive(bytesToSend);

					if (((int)bytesReceive[2]&0xFF) != 0x54) {
						throw new HsmException("导入对称密钥失败");
					}
					
					// The plaintext's length sits at offset 3 and its bytes start at offset 5.
					int iDataLen = SjhUtils.byteArrayToInt(bytesReceive, 3);
					
					byte[] byteData = new byte[iDataLen];
					
					System.arraycopy(bytesReceive, 5, byteData, 0, iDataLen);
					
					return byteData;

		        }
		        catch(Exception e){

					throw new HsmException(e);

				} finally {
					
					// The handle is destroyed on its own connection, and a failed destroy discards
					// the connection instead of returning it.
					if(handle != null) {
						try {
							SDF_DestoryKey(conn, handle);
						} catch (HsmException de) {
							invalidateTcpConnection(conn);
							conn = null;
						}
					}
					
					returnTcpConnection(conn);
				}
			// Reached only for algorithms outside the five handled cases.
			default:
				throw new HsmException("设备不支持的对称运算：" +algo.toString());

		}
	}

}
