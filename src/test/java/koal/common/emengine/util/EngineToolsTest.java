package koal.common.emengine.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Date;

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

	private ConsoleProgram program;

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
		program = new ConsoleProgram("-Dkoal.keystore.path=" + store.getAbsolutePath(), EngineTools.class.getName());
		program.answer("加密机类型: ", type);
		program.answer("忽略): ", "");
		program.answer("忽略): ", "");
	}

	private String sign(String text, String index) throws Exception {
		program.answer("Please choose: ", "1");
		program.answer("原文: ", text);
		program.answer("密钥对索引: ", index);
		program.expect("签名数据: ");
		return program.restOfLine();
	}

	private void verify(String text, String index, String signature, boolean result) throws Exception {
		program.answer("Please choose: ", "2");
		program.answer("原文: ", text);
		program.answer("密钥对索引: ", index);
		program.answer("签名数据: ", signature);
		program.expect("验签结果: " + result);
	}

	private void exit() throws Exception {
		program.answer("Please choose: ", "0");
		assertEquals(0, program.exitValue());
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
			program.answer("Please choose: ", "3");
			program.answer("用户证书: ", userCert);
			program.answer("CA证书: ", caCert);
			program.expect("验签结果: true");
			program.answer("Please choose: ", "x");
			program.expect("输入选择错误");
			exit();
		} finally {
			program.destroy();
		}
	}

	/** Answers piped in at once, then the end of input: each answer is read, and the menu ends. */
	@Test
	public void pipedAnswers() throws Exception {
		try {
			program = new ConsoleProgram("-Dkoal.keystore.path=" + tmp.newFolder("store").getAbsolutePath(),
					EngineTools.class.getName());
			program.inputAll("0\n\n\n1\nhello world\n0\n");
			assertEquals(0, program.exitValue());
			program.expect("签名数据: ");
			program.expect("END.");
		} finally {
			program.destroy();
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
			program.destroy();
		}
	}
}
