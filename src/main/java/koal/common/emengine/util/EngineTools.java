/*
 * Runs an interactive console demo of an encryption-machine Engine: main reads machine type, host
 * and port through initEngine, builds the engine with EngineFactory, then loops over a numbered
 * menu that dispatches to signing, signature verification and certificate-signature verification.
 * Every prompt reads from one shared stdin reader through readString and readInt, so input lines
 * must arrive in the order the prompts appear. End of input surfaces as EOFException and ends the
 * menu loop; other input errors become -1, null or a printed failure message.
 */
package koal.common.emengine.util;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.KeyPair;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import koal.common.emengine.EMException;
import koal.common.emengine.Engine;
import koal.common.emengine.EngineFactory;
import koal.common.emengine.InitParams;

public class EngineTools {
	
	/**
	 * 数据签名演示 
	 */
	public static void sign(Engine engine) {
		try {
			System.out.print("原文: ");
			String originData = EngineTools.readString();
			System.out.print("密钥对索引: ");
			int index = EngineTools.readInt();
			KeyPair keyPair = engine.getKeyPair(index); // 得到公私钥对
			// The key pair is fetched from the engine by index, and the text is encoded with the
			// platform default charset, so verify must run under the same charset for the bytes to
			// match.
			byte[] signedData = engine.sign(keyPair.getPrivate(), originData.getBytes()); // 签名
			System.out.println("签名数据: " + new String(Base64.encode(signedData)));
		} catch (Exception ex) {
			// Any failure, including end of input or a bad index, is reported here instead of
			// propagating, so main keeps looping.
			System.out.println("数据签名操作失败. 原因: " + ex.getMessage());
		}
	}
	
	// 签名验证演示
	public static void verify(Engine engine) {
		try {
			System.out.print("原文: ");
			String originData = EngineTools.readString();
			System.out.print("密钥对索引: ");
			int index = EngineTools.readInt();
			System.out.print("BASE64编码的签名数据: ");
			String signedData = EngineTools.readString();
			// The public half of the same indexed pair is used, so the index must be the one used
			// when signing; the Base64 signature text is decoded before the check.
			KeyPair keyPair = engine.getKeyPair(index); // 得到公私钥对
			// 验证
			boolean ret = engine.verify(keyPair.getPublic(), originData.getBytes(), Base64.decode(signedData.getBytes()));
			System.out.println("验签结果: " + ret);
		} catch (Exception ex) {
			System.out.println("签名验证操作失败. 原因: " + ex.getMessage());
		}
	}
	
	/**
	 * 证书验证签名演示
	 */
	public static void verifyCertSignature(Engine engine) {
		try {
			System.out.print("BASE64编码的用户证书: ");
			String userCert = EngineTools.readString();
			System.out.print("BASE64编码的CA证书: ");
			String caCert = EngineTools.readString();
			// Both inputs are Base64 DER certificates parsed by one X.509 factory; the CA public
			// key then checks the user certificate's to-be-signed bytes against its signature,
			// testing only that signature and not dates, names or chain.
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			// 解析用户证书
			InputStream is1 = new ByteArrayInputStream(Base64.decode(userCert.getBytes()));
			X509Certificate x509UserCert = (X509Certificate) cf.generateCertificate(is1);
			// 解析CA证书
			InputStream is2 = new ByteArrayInputStream(Base64.decode(caCert.getBytes()));
			X509Certificate x509CaCert = (X509Certificate) cf.generateCertificate(is2);
			// 验证
			boolean ret = engine.verify(x509CaCert.getPublicKey(), x509UserCert.getTBSCertificate(), x509UserCert.getSignature());
			System.out.println("验签结果: " + ret);
		} catch (Exception ex) {
			System.out.println("签名验证操作失败. 原因: " + ex.getMessage());
		}
	}
	// 显示功能列表
	public static  void showFuncList(){
	    // The numbers printed here must match the cases in main's switch.
	    System.out.println("");
        System.out.println("Function list:");
        System.out.println("----------------------------------------");
        System.out.println("[1]  sign                     数据签名");
        System.out.println("[2]  verify                   签名验证");
        System.out.println("[3]  verifyCert               证书签名验证");
        System.out.println("[0]  Exit                     退出");
        System.out.println("");	    
	}
	
    /**
     * readInt returns -1 for bad input, so bad type or port input arrives as -1, not the initial 0;
     * end of input leaves 0. An empty host line leaves host null.
     */
    public static InitParams initEngine ()throws EMException
    {
        InitParams params = new InitParams();
        System.out.println(" -------- 加密机类型列表 -------- ");
        System.out.println("     0       File");
        System.out.println("     1       SJY15v3.7");
        System.out.println("     2       SJY42");
        System.out.println("     4       SJL22");
        System.out.println("     5       SJY15v1.0");
        System.out.println("     6       SJY42Socket");
        System.out.println("     7       PM233");
        System.out.println(" --------      END      --------- ");
        System.out.println("");
        
        // Zero stays as the type when end of input arrives, which is the File entry in the list
        // above.
        int type = 0;
        try{
            System.out.print("请选择要测试的加密机类型: ");
            type = EngineTools.readInt();
        }catch(Exception e){
            
        }
        
        String host = null;
        try{
            System.out.print("加密机IP地址(文件加密机忽略): ");
            host = EngineTools.readString();
        }catch(Exception e){
            
        }
        
        int port = 0;
        try{
            System.out.print("加密机端口(文件加密机忽略): ");
            port = EngineTools.readInt();
        }catch(Exception e){
            
        }
        
        // The values go to InitParams as read, so a type outside the list or a port of -1 reaches
        // EngineFactory unchanged.
        params.setEMType(type);
        params.setEMIp(host);
        params.setEMPort(port);
        
        return params;
    }
	
    public static void main(String[] args) throws Exception{
    	// 初始化加密机配置参数
        InitParams params = initEngine();
        // 创建接口对象
    	Engine engine = EngineFactory.getEngine(params);
    	// 请求的功能
    	int nChoose = -1 ;
    	do{
    	    // Resetting before each read keeps a stale 0 from a previous pass out of the loop
    	    // condition.
    	    nChoose = -1;
            EngineTools.showFuncList();
            System.out.print("Please choose: ");
            try{
                nChoose = EngineTools.readInt();
                // Numbers other than -1 to 3 match no case, print nothing, and the menu is shown
                // again.
                switch(nChoose){
                    case -1:
                        System.out.println("输入选择错误");
                        break;
                        
                    case 0:
                        // Exit ends the JVM at once, so the END message after the loop prints only
                        // when input runs out.
                        System.exit(0);
                        break;
                    case 1:
                        EngineTools.sign(engine);
                        break;
                    case 2:
                        EngineTools.verify(engine);
                        break;
                    case 3:
                        EngineTools.verifyCertSignature(engine);
                        break;
                }
            }catch (EOFException e) {
                break;
            }catch (Exception e) {
                e.printStackTrace();
                System.out.println("输入错误!");
            }
    	}while(nChoose != 0);
    	System.out.println("\r\nEND.");
    }
	
	/**
	 * One buffered reader serves the whole run, since several readers over System.in could each
	 * buffer ahead and take lines meant for another.
	 */
	private static final BufferedReader STDIN_READER = new BufferedReader(new InputStreamReader(System.in));

	/**
	 * All calls share one reader over System.in. An empty line or end of input throws, so callers
	 * never get null or an empty string.
	 */
	public static String readString()throws Exception{
	    String sz = "";
	    BufferedReader reader = STDIN_READER;
	    sz = reader.readLine();
	    if(sz == null){
	        throw new EOFException();
	    }
	    if(sz.length() == 0){
	        throw new Exception();
	    }
	    return sz;
	}
	
	/**
	 * Every failure except end of input (empty line or non-numeric text) is swallowed and returns -1,
	 * so callers get -1 rather than an exception; main's case -1 relies on this. End of input throws
	 * EOFException.
	 */
	public static int readInt() throws Exception{
	    int choose = -1;
	    try{
	        // For example "3" gives 3, while "abc" or an empty line give -1, and end of input is
	        // rethrown.
	        choose = Integer.parseInt(EngineTools.readString());
	    }catch(EOFException e){
	        throw e;
	    }catch(Exception e){
	        
	    }
	    
	    return choose;
	}
	
	public static boolean readBoolean(){
	    boolean b = false;
	    try{
	        String sz = EngineTools.readString();
	        // Only Y or YES in any letter case give true; an empty line, end of input or any other
	        // text leave false.
	        if(sz.equalsIgnoreCase("Y") || sz.equalsIgnoreCase("YES")){
	            b = true;
	        }
	    }catch(Exception e){
	        
	    }
	    return b;
	}

    public static void writeString(String name, String value) {
        System.out.print(name+": ");
        // Prints "name: value? " or just "name: " when value is null or empty, with no newline, so
        // the answer is typed on the same line.
        if(value != null && value.length() >0){
            System.out.print(value);
            System.out.print("? ");
        }
    }
    
    public static void writeInt(String name, int value){
        // Unlike writeString, the value is always shown, including 0 and -1.
        System.out.print(name+": ");
        System.out.print(value);
        System.out.print("? ");
    }
}
