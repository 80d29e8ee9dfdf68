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
 * EngineTools started as a program, answering its prompts one line at a time. With engine type 0
 * (File): sign, verify the signature and a changed text, verify a certificate against its CA, and a
 * wrong menu entry; with type 5: sign and verify with two key indexes.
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

	/** Starts EngineTools and answers its questions for the engine type, host and port. */
	private void start(String type, File store) throws Exception {
		ProcessBuilder pb = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Dkoal.keystore.path=" + store.getAbsolutePath(),
				"-Djava.library.path=" + System.getProperty("java.library.path"), "-cp",
				System.getProperty("java.class.path"), EngineTools.class.getName());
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
		answer("加密机类型: ", type);
		answer("忽略): ", "");
		answer("忽略): ", "");
	}

	private String sign(String text, String index) throws Exception {
		answer("Please choose: ", "1");
		answer("原文: ", text);
		answer("密钥对索引: ", index);
		expect("签名数据: ");
		int start = pos;
		expect("\n");
		return output.substring(start, pos).trim();
	}

	private void verify(String text, String index, String signature, boolean result) throws Exception {
		answer("Please choose: ", "2");
		answer("原文: ", text);
		answer("密钥对索引: ", index);
		answer("签名数据: ", signature);
		expect("验签结果: " + result);
	}

	private void exit() throws Exception {
		answer("Please choose: ", "0");
		assertTrue(process.waitFor(30, TimeUnit.SECONDS));
		assertEquals(0, process.exitValue());
	}

	@Test
	public void fileEngineMenu() throws Exception {
		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		gen.initialize(2048);
		KeyPair caKeys = gen.generateKeyPair();
		KeyPair userKeys = gen.generateKeyPair();
		String caCert = b64Cert("CN=Test CA", caKeys, "CN=Test CA", caKeys);
		String userCert = b64Cert("CN=User", userKeys, "CN=Test CA", caKeys);

		try {
			start("0", tmp.newFolder("store"));
			String signature = sign("hello world", "0");
			verify("hello world", "0", signature, true);
			verify("hello world!", "0", signature, false);
			answer("Please choose: ", "3");
			answer("用户证书: ", userCert);
			answer("CA证书: ", caCert);
			expect("验签结果: true");
			answer("Please choose: ", "x");
			expect("输入选择错误");
			exit();
		} finally {
			process.destroy();
		}
	}

	/** Type 5, SJY15 V1.0, over its stand-in native library (stubs/native): two texts with two key indexes. */
	@Test
	public void sjy15v10Menu() throws Exception {
		try {
			start("5", tmp.getRoot());
			String first = sign("first text", "0");
			String second = sign("second text", "7");
			verify("first text", "0", first, true);
			verify("second text", "7", second, true);
			verify("first text", "7", first, false);
			exit();
		} finally {
			process.destroy();
		}
	}
}
