/*
 * Sends every device engine type through EngineFactory with InitParams aimed at a loopback port
 * that has just been freed. Each test asserts the EMException that family raises when no device
 * answers, by error code or by a message fragment. Engines that connect while being fetched fail
 * inside getEngine, and initFails captures that. Engines that connect later fail on their first
 * key operation, and genKeyPairFails captures that. Both helpers raise AssertionError when nothing
 * fails, and the last test checks that enumEngineParam lists every device type.
 */
package koal.common.emengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.ServerSocket;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

import koal.common.emengine.util.IntByteArrayTrans;

/**
 * Each device engine family, reached through EngineFactory and pointed at a loopback port where
 * nothing listens (or without its card driver or configuration), ends in its own error at its socket
 * or driver call. The JNI engines with a stand-in library are in NativeEnginesTest.
 */
public class DeviceEnginesTest {

	private static final byte[] DATA = "device".getBytes();

	/**
	 * Binds an ephemeral port and closes it at once, so connections to that number are refused
	 * unless another process takes it meanwhile.
	 */
	private static int closedPort() throws Exception {
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		return port;
	}

	/**
	 * Every call gets a fresh closed port, the same password, and the default IV and SM3 UID from
	 * Engine.
	 */
	private static InitParams params(EngineType type) throws Exception {
		InitParams p = new InitParams();
		p.setEMType(type);
		p.setEMIp("127.0.0.1");
		p.setEMPort(closedPort());
		p.setEMPasswd("12345678");
		p.setCbcIV(Engine.iv);
		p.setSm3_UID(Engine.SM3_DEF_UID);
		return p;
	}

	/**
	 * Only EMException is caught and returned for inspection. Any other exception propagates and
	 * fails the test.
	 */
	private static EMException initFails(EngineType type) throws Exception {
		try {
			EngineFactory.getEngine(params(type));
		} catch (EMException e) {
			return e;
		}
		throw new AssertionError(type + " initialised without a device");
	}

	/**
	 * Uses the first key type the engine lists, so the helper works for RSA and ECC engines alike.
	 */
	private static EMException genKeyPairFails(Engine engine) throws Exception {
		try {
			engine.genKeyPair(engine.enumKeyType()[0]);
		} catch (EMException e) {
			return e;
		}
		throw new AssertionError(engine.getType() + " generated a key pair without a device");
	}

	/** SJY15 and PM233 borrow an HsmSession from their pool; a session that cannot connect is refused. */
	@Test(timeout = 60000)
	public void sjy15AndPm233FailAtTheirSessionPool() throws Exception {
		// SJY15 already throws the pool message inside getEngine. PM233 gets through getEngine and
		// throws the same text at genKeyPair.
		String msg = initFails(EngineType.SJY15).getMessage();
		assertTrue(msg, msg.contains("取加密机SOCKET连接池时失败"));
		// PM233 only builds its pool on the first initEngine
		Engine pm233 = EngineFactory.getEngine(params(EngineType.PM233));
		msg = genKeyPairFails(pm233).getMessage();
		assertTrue(msg, msg.contains("取加密机SOCKET连接池时失败"));
	}

	@Test(timeout = 60000)
	public void sjl22SignFailsAtItsSocket() throws Exception {
		Engine engine = EngineFactory.getEngine(params(EngineType.SJL22));
		try {
			// The content of the key matters little: with no device the socket call fails, and the
			// failure is reported with the EM_SIGN_FAIL code.
			engine.sign(new EMRSAPrivateKey(IntByteArrayTrans.intToByteArray(1)), DATA, "SHA1withRSA");
			fail("signed without a device");
		} catch (EMException e) {
			assertEquals(ErrorCode.EM_SIGN_FAIL.getCode(), e.getErrorCode());
		}
	}

	@Test(timeout = 60000)
	public void sjy42EnginesFailToConnect() throws Exception {
		// All three SJY42 variants fail at initialisation with the same connection message.
		for (EngineType type : new EngineType[] { EngineType.SJY42SOCKET, EngineType.SJY42ARSA,
				EngineType.SJY42AECC }) {
			String msg = initFails(type).getMessage();
			assertTrue(msg, msg.contains("获取加密机连接失败"));
		}
	}

	@Test(timeout = 60000)
	public void sceSocketEngineFailsToOpenItsConnection() throws Exception {
		InitParams p = params(EngineType.SCESOCKET);
		// updateEngine receives the same params first, so the factory's SCESOCKET engine uses this
		// port before it is fetched. It then fails with EM_OPEN_ERROR at genKeyPair.
		EngineFactory.updateEngine(p);
		EMException e = genKeyPairFails(EngineFactory.getEngine(p));
		assertEquals(ErrorCode.EM_OPEN_ERROR.getCode(), e.getErrorCode());
	}

	@Test(timeout = 60000)
	public void shj0901bEnginesFailAtSocketAndConfig() throws Exception {
		// SHJ0901BRSA initialises and fails later with the JDK's refused-connection text.
		// SHJ0901BECC fails in getEngine because params set no EMConfigFile.
		String msg = genKeyPairFails(EngineFactory.getEngine(params(EngineType.SHJ0901BRSA))).getMessage();
		assertTrue(msg, msg.contains("Connection refused"));
		msg = initFails(EngineType.SHJ0901BECC).getMessage();
		assertTrue(msg, msg.contains("没有设置加密机配置文件"));
	}

	/** Engines found by the class-path scan; a type no scanned class answers is unknown. */
	@Test(timeout = 60000)
	public void socketScanEnginesFailAtTheirSocket() throws Exception {
		// These four types initialise and fail only on genKeyPair. The next two have no matching
		// scanned implementation, so getEngine reports EM_UNKNOW_DEVICE.
		for (EngineType type : new EngineType[] { EngineType.SHJ0901BV2RSA, EngineType.SHJ0901BV2ECC,
				EngineType.SJY42CGBRSA, EngineType.SJY42CGBECC }) {
			String msg = genKeyPairFails(EngineFactory.getEngine(params(type))).getMessage();
			assertTrue(msg, msg.contains("Connection refused"));
		}
		for (EngineType type : new EngineType[] { EngineType.SJJ0929RSA, EngineType.CUSTOM101RSA }) {
			assertEquals(ErrorCode.EM_UNKNOW_DEVICE.getCode(), initFails(type).getErrorCode());
		}
	}

	@Test
	public void enumEngineParamListsTheDeviceEngines() {
		Set<String> names = new HashSet<String>();
		// Names are collected into a set so that order does not matter. A missing type prints the
		// whole set in the failure message.
		for (EngineParams p : EngineFactory.enumEngineParam()) {
			names.add(p.getTypeName());
		}
		for (EngineType t : new EngineType[] { EngineType.SJY15, EngineType.PM233, EngineType.SJL22,
				EngineType.SJY15_V_1_0, EngineType.SJY42SOCKET, EngineType.SJY42ARSA, EngineType.SJY42AECC,
				EngineType.SJJ1115RSA, EngineType.SJJ1115ECC, EngineType.SHJ0901BRSA, EngineType.SHJ0901BECC,
				EngineType.SJK1014RSA, EngineType.SJK1014ECC, EngineType.SJK1219RSA, EngineType.SJK1219ECC,
				EngineType.ABCEMPRSA }) {
			assertTrue(t + " not in " + names, names.contains(t.toString()));
		}
	}
}
