package koal.common.emengine;

import static org.junit.Assert.assertTrue;

import java.io.File;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;

/**
 * Shared by the engine tests: the InitParams EngineFactory.initEngine builds for a store
 * directory, and an independent (BouncyCastle) check of a PKCS#10 request.
 */
public class EngineTestSupport {

	/**
	 * The parameters EngineFactory.initEngine(type, ip, 0, null, null, storePath) passes to the
	 * engine, with the key index range 0..endKeyIndex.
	 */
	public static InitParams params(EngineType type, File storeDir, String ip, int endKeyIndex) {
		InitParams params = new InitParams();
		params.setEMType(type);
		params.setEMIp(ip);
		params.setCbcIV(Engine.iv);
		params.setSm3_UID(Engine.SM3_DEF_UID);
		params.setStorePath(storeDir.getAbsolutePath());
		params.setEndKeyIndex(endKeyIndex);
		return params;
	}

	/**
	 * Parses the DER request and checks its self-signature; returns the subject as BouncyCastle
	 * prints it.
	 */
	public static String checkPkcs10(byte[] der) throws Exception {
		PKCS10CertificationRequest req = new PKCS10CertificationRequest(der);
		assertTrue("PKCS#10 signature", req.isSignatureValid(new JcaContentVerifierProviderBuilder()
				.setProvider(new BouncyCastleProvider()).build(req.getSubjectPublicKeyInfo())));
		return req.getSubject().toString();
	}
}
