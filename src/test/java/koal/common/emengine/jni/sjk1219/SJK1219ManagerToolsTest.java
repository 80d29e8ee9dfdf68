package koal.common.emengine.jni.sjk1219;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import koal.common.emengine.util.ConsoleProgram;

/**
 * The card manager tool as a program over the card's stand-in library and driver listing (stubs/native,
 * the listing's folder first on PATH): it logs in, then its menu makes random numbers, a key pair in a
 * container, encrypts and decrypts with a session key, lists the SM2 containers, makes and checks a
 * pair it exports, signs and verifies with an RSA container, encrypts and decrypts with an SM2 one,
 * and exits.
 */
public class SJK1219ManagerToolsTest {

	private static final String CONTAINER = "请输入容器名：(默认容器名00)";

	@Test(timeout = 120000)
	public void menuRunsAgainstTheCard() throws Exception {
		ConsoleProgram tool = new ConsoleProgram(SJK1219ManagerTools.class.getName());
		try {
			tool.expect("Card login ok");
			tool.answer("100、退出程序！", "1");
			tool.answer("随机数 (32 bytes)", "3");
			tool.answer(CONTAINER, "05");
			tool.answer("指定容器[05]生成类型为KEY_ID_SIGNATURE的内部密钥成功！", "5");
			tool.answer("对称加解密成功:加解密后与原文一致!", "13");
			tool.answer("SM2 KeyPair Container: [10](√) [11](√) [12](√) [13](√) [14](√) [15](√) [16](√) [17](√)"
					+ " [18](√) [19](√)", "31");
			tool.answer(CONTAINER, "10");
			tool.answer("产生SM2密钥对签名验签成功！", "40");
			tool.answer(CONTAINER, "05");
			tool.expect("内部私钥签名，外部公钥验签成功！");
			tool.answer("内部公私钥对签名验签成功！", "41");
			tool.answer(CONTAINER, "15");
			tool.expect("内部公私钥对加解密成功！");
			tool.answer("公钥外部加密内部私钥解密成功！", "100");
			assertEquals(0, tool.exitValue());
		} finally {
			tool.destroy();
		}
	}
}
