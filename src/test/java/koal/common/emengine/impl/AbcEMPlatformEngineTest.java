package koal.common.emengine.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyPair;
import java.security.Signature;
import java.util.Properties;

import org.junit.Test;

import koal.common.emengine.EMException;
import koal.common.emengine.EMRSAPrivateKey;
import koal.common.emengine.Engine;
import koal.common.emengine.EngineFactory;
import koal.common.emengine.EngineType;
import koal.common.emengine.InitParams;
import stubs.device.DeviceServer;
import stubs.device.abcemp.AbcEmpStub;

/**
 * AbcEMPlatformEngine through EngineFactory against the platform stand-in, with the sample config
 * pointed at it: the platform's keys sign (SHA-1 and MD5 DigestInfo) and the engine and the JDK
 * verify; a sequence number the platform doesn't hold leaves its slot empty and its signature ends
 * in the engine's error. Initialising again re-reads the sequence numbers.
 */
public class AbcEMPlatformEngineTest {

	private static final byte[] ONE = "first item".getBytes();
	private static final byte[] TWO = "second item".getBytes();

	@Test(timeout = 60000)
	public void platformKeysSignAndTheEngineVerifies() throws Exception {
		DeviceServer emp = new DeviceServer(0, new AbcEmpStub(2, 3, "SEQ1", "SEQ2"));
		try {
			Properties conf = new Properties();
			InputStream in = new FileInputStream(
					"src/main/resources/koal/common/emengine/impl/abcemp/abcemp.properties");
			conf.load(in);
			in.close();
			conf.setProperty("port", String.valueOf(emp.getPort()));
			conf.setProperty("emp_keypairs_seqno", "SEQ1,SEQ2,SEQ3");
			File file = File.createTempFile("abcemp", ".properties");
			file.deleteOnExit();
			OutputStream out = new FileOutputStream(file);
			conf.store(out, null);
			out.close();
			InitParams p = new InitParams();
			p.setEMType(EngineType.ABCEMPRSA);
			p.setEMConfigFile(file.getAbsolutePath());
			Engine engine = EngineFactory.getEngine(p);
			EngineFactory.updateEngine(p);

			// slot 2 is SEQ3; slot 3 is past the configured numbers, whichever initialisation came last
			assertNull(engine.getKeyPair(2));
			assertNull(engine.getKeyPair(3));
			KeyPair first = engine.getKeyPair(0);
			KeyPair second = engine.getKeyPair(1);
			byte[] sig = engine.sign(first.getPrivate(), ONE);
			assertTrue(engine.verify(first.getPublic(), ONE, sig));
			Signature jdk = Signature.getInstance("SHA1withRSA");
			jdk.initVerify(first.getPublic());
			jdk.update(ONE);
			assertTrue(jdk.verify(sig));
			sig[5] ^= 1;
			assertFalse(engine.verify(first.getPublic(), ONE, sig));
			assertTrue(engine.verify(second.getPublic(), TWO, engine.sign(second.getPrivate(), TWO, "MD5withRSA"),
					"MD5withRSA"));

			try {
				engine.sign(new EMRSAPrivateKey(1024, "SEQ3".getBytes()), ONE);
				fail("signed with a sequence number the platform doesn't hold");
			} catch (EMException e) {
				assertEquals("加密机平台错误", e.getMessage());
			}
		} finally {
			emp.close();
		}
	}
}
