/*
 * Checks the socket-implementation class scan and three device paths through EngineFactory.
 * SJJ1012 engines fail on their first key generation, and SJJ1115 engines fail while getEngine
 * opens the device. The ABC platform engine reads its endpoint from a properties file and fails
 * when it signs. The ports used are closed ones, and the tests share no state.
 */
package koal.common.emengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

import koal.common.emengine.socket.FindSocketImplClasses;
import koal.common.emengine.socket.impl.SWEngineSocket;

/**
 * The socket, SJJ1115 and ABC platform engines are reached through EngineFactory; with no device
 * behind the loopback address each ends in its own error.
 */
public class EngineFactoryDeviceTest {

	/**
	 * Binds and releases an ephemeral port, so connections to it are refused unless something else
	 * claims it first.
	 */
	private static int closedPort() throws Exception {
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		return port;
	}

	private static InitParams params(EngineType type, int port) {
		InitParams p = new InitParams();
		p.setEMType(type);
		p.setEMIp("127.0.0.1");
		p.setEMPort(port);
		p.setEMPasswd("12345678");
		p.setCbcIV(Engine.iv);
		p.setSm3_UID(Engine.SM3_DEF_UID);
		return p;
	}

	@Test
	public void socketEngineTypesOfTheScannedImplementationsAreListed() {
		// SWEngineSocket must be among the scanned classes, and each socket-based type must appear
		// among enumEngineParam's type names.
		List<Class<?>> classes = FindSocketImplClasses.getInstance().getClassList();
		assertTrue(classes.toString(), classes.contains(SWEngineSocket.class));
		Set<String> names = new HashSet<String>();
		for (EngineParams p : EngineFactory.enumEngineParam()) {
			names.add(p.getTypeName());
		}
		for (EngineType t : new EngineType[] { EngineType.SJJ1012RSA, EngineType.SJJ1012ECC, EngineType.SHJ0901BV2RSA,
				EngineType.SHJ0901BV2ECC, EngineType.SJY42CGBRSA, EngineType.SJY42CGBECC }) {
			assertTrue(t + " not in " + names, names.contains(t.toString()));
		}
	}

	@Test(timeout = 120000)
	public void sjj1012EnginesFailAtTheirSocket() throws Exception {
		// One closed port serves both engines. The empty catches show that only the fact of an
		// EMException is checked, not its code.
		int port = closedPort();
		Engine rsa = EngineFactory.getEngine(params(EngineType.SJJ1012RSA, port));
		try {
			rsa.genKeyPair(KeyType.RSA_1024);
			fail("generated a key pair without a device");
		} catch (EMException e) {
		}
		Engine ecc = EngineFactory.getEngine(params(EngineType.SJJ1012ECC, port));
		try {
			ecc.genKeyPair(KeyType.SM2);
			fail("generated a key pair without a device");
		} catch (EMException e) {
		}
	}

	/** The SJJ1115 client always uses port 8012, where nothing listens here. */
	@Test(timeout = 60000)
	public void sjj1115EnginesFailToOpenTheDevice() throws Exception {
		// getEngine itself throws for both types, and only the end of the message is compared.
		for (EngineType type : new EngineType[] { EngineType.SJJ1115RSA, EngineType.SJJ1115ECC }) {
			try {
				EngineFactory.getEngine(params(type, closedPort()));
				fail(type + " opened without a device");
			} catch (EMException e) {
				assertTrue(e.getMessage(), e.getMessage().endsWith("连接加密机出错"));
			}
		}
	}

	@Test(timeout = 60000)
	public void abcPlatformEngineFailsAtItsSocket() throws Exception {
		// The endpoint comes from this file: the closed port is written here, while the InitParams
		// port is left at 0.
		File conf = File.createTempFile("abcemp", ".properties");
		conf.deleteOnExit();
		FileWriter w = new FileWriter(conf);
		// emp_keypairs_seqno is SEQ1, the same bytes the EMRSAPrivateKey below is built from.
		w.write("ip=127.0.0.1\nport=" + closedPort() + "\ntimeOut=2000\nmsg_ver=1000\nmsg_reserve=0\n"
				+ "msg_ProcType=8192\nmsg_GroupId=54\nmsg_AppNode=8193\nRSACASign_MsgId=2\nRSACAGetPubKey_MsgId=3\n"
				+ "emp_keypairs_seqno=SEQ1\n");
		w.close();
		InitParams p = params(EngineType.ABCEMPRSA, 0);
		p.setEMConfigFile(conf.getAbsolutePath());
		Engine engine = EngineFactory.getEngine(p);
		try {
			// Signing needs the platform. The refused connection surfaces as an EMException whose
			// whole message is compared.
			engine.sign(new EMRSAPrivateKey(1024, "SEQ1".getBytes()), "data".getBytes(), "SHA1withRSA");
			fail("signed without a platform");
		} catch (EMException e) {
			assertEquals("加密机平台错误", e.getMessage());
		}
	}
}
