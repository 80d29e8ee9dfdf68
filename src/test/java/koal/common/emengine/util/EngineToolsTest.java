package koal.common.emengine.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * EngineTools started as a program with engine type 0 (File), answering its prompts one line at a
 * time: sign, verify the signature and a changed text, verify a certificate against its CA, and a
 * wrong menu entry.
 */
public class EngineToolsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Process process;
	private final StringBuffer output = new StringBuffer();
	private int pos = 0;

	private void expect(String prompt) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (System.currentTimeMillis() < end) {
			int i = output.indexOf(prompt, pos);
			if (i >= 0) {
				pos = i + prompt.length();
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("no prompt '" + prompt + "' in:\n" + output);
	}

	private void answer(String prompt, String line) throws Exception {
		expect(prompt);
		OutputStream in = process.getOutputStream();
		in.write((line + "\n").getBytes());
		in.flush();
	}

	private static String b64Cert(String subject, KeyPair subjectKeys, String issuer, KeyPair issuerKeys)
			throws Exception {
		Date now = new Date();
		JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(new X500Name(issuer), BigInteger.ONE,
				now, new Date(now.getTime() + 86400000L), new X500Name(subject), subjectKeys.getPublic());
		byte[] der = builder.build(new JcaContentSignerBuilder("SHA1withRSA").build(issuerKeys.getPrivate()))
				.getEncoded();
		return new String(Base64.encode(der));
	}

	@Test
	public void fileEngineMenu() throws Exception {
		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		gen.initialize(2048);
		KeyPair caKeys = gen.generateKeyPair();
		KeyPair userKeys = gen.generateKeyPair();
		String caCert = b64Cert("CN=Test CA", caKeys, "CN=Test CA", caKeys);
		String userCert = b64Cert("CN=User", userKeys, "CN=Test CA", caKeys);

		File store = tmp.newFolder("store");
		ProcessBuilder pb = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Dkoal.keystore.path=" + store.getAbsolutePath(), "-cp", System.getProperty("java.class.path"),
				EngineTools.class.getName());
		pb.redirectErrorStream(true);
		process = pb.start();
		final InputStream out = process.getInputStream();
		Thread reader = new Thread() {
			public void run() {
				byte[] buf = new byte[4096];
				try {
					for (int n; (n = out.read(buf)) > 0;) {
						output.append(new String(buf, 0, n));
					}
				} catch (Exception e) {
				}
			}
		};
		reader.start();
		try {
			answer("加密机类型: ", "0");
			answer("忽略): ", "");
			answer("忽略): ", "");
			answer("Please choose: ", "1");
			answer("原文: ", "hello world");
			answer("密钥对索引: ", "0");
			expect("签名数据: ");
			int start = pos;
			expect("\n");
			String signature = output.substring(start, pos).trim();

			answer("Please choose: ", "2");
			answer("原文: ", "hello world");
			answer("密钥对索引: ", "0");
			answer("签名数据: ", signature);
			expect("验签结果: true");
			answer("Please choose: ", "2");
			answer("原文: ", "hello world!");
			answer("密钥对索引: ", "0");
			answer("签名数据: ", signature);
			expect("验签结果: false");
			answer("Please choose: ", "3");
			answer("用户证书: ", userCert);
			answer("CA证书: ", caCert);
			expect("验签结果: true");
			answer("Please choose: ", "x");
			expect("输入选择错误");
			answer("Please choose: ", "0");
			assertTrue(process.waitFor(30, TimeUnit.SECONDS));
			assertEquals(0, process.exitValue());
		} finally {
			process.destroy();
		}
	}
}
