/*
 * Interactive console tool that drives the card through the shared SJK1219Manager singleton. main
 * configures logging, stores the manager in the static field, logs in, then loops forever reading
 * a menu number and dispatching to one test routine. Each routine prompts for a container name
 * where needed, calls the manager, and prints or hex-dumps the outcome. Every routine needs main
 * to have set the manager and logged in first. Most routines catch their own exceptions and print
 * the stack trace, so a failed test returns to the menu instead of ending the loop.
 */
package koal.common.emengine.jni.sjk1219;

import kl.security.provider.PKCS5Padding;
import kl.security.util.EasyBytes;

import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.util.Arrays;

import koal.common.jni.utils.KeyPairCheckUtil;
import kl.security.ec.KoalEcPublicKey;
import kl.security.ec.asn1.ECDSASignature;
import kl.crypto.gb.SM2Engine;
import kl.crypto.gb.Sm2DSASigner;

import org.apache.log4j.PropertyConfigurator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

//桌面密码机管理工具
public class SJK1219ManagerTools
{
    private static final Logger logger = LoggerFactory.getLogger(SJK1219ManagerTools.class);
    
    /**
     * Set once in main before the menu loop; every test routine reads it, so calling a routine
     * before main has run would hit a null manager.
     */
    private static SJK1219Manager mgr = null;

    public static void main(String[] args)
    {
        String log4jPropertiesFileLocation = "conf/log4j.properties";
        // Any single argument starting with -D or -d, such as -debug, selects the debug logging
        // properties; no argument, or more than one, keeps the normal file.
        if (args.length == 1 && args[0].toUpperCase().indexOf("-D") == 0)
        {
            log4jPropertiesFileLocation = "conf/log4jDebug.properties";
        }
        PropertyConfigurator.configure(SJK1219ManagerTools.class.getClassLoader().getResource(
                log4jPropertiesFileLocation));
        
        logger.info("=============================================================");
        logger.info("SJK1219 Manager Tools");
        logger.info("The Tools is used to test the card functions and  manager keypair");
        logger.debug("This is debug mode");
        logger.info("=============================================================");
        try
        {
            mgr = SJK1219Manager.getInstance();
            // A version failure is only logged, and start-up continues to the login.
            try {
                logger.info(new StringBuilder().append(
                        "Driver Version").append(mgr.getVersion()).toString());
            } catch (SJK1219Exception e) {
                logger.error("Get Version Fail: Please check card's driver and hardware");
            }
            // Login must succeed before any card operation; if it throws, the outer catch prints
            // the trace and main returns without showing the menu.
            mgr.login("12345678");
            logger.info("Card login ok");
            
            showMenu();
            while (true)
            {

                // 0 is the default choice, and it falls into the default branch, so an empty or
                // default answer redisplays the menu.
                int item = chooseItem(0);
                switch (item)
                {
                    //////////////////////////////////////////////////////////////////////        
                    //1)硬件随机数
                    case 1: //生成随机数
                        genRandom();
                        break;    
                    //////////////////////////////////////////////////////////////////////
                    case 3://指定位置生成内部签名密钥对
                        genInnerKeyPair(KeyIdType.KEY_ID_SIGNATURE);
                        break;
                    //////////////////////////////////////////////////////////////////////
                    case 4://指定位置生成内部交换密钥对
                        genInnerKeyPair(KeyIdType.KEY_ID_KEYEXCHANGE);
                        break;
                    //////////////////////////////////////////////////////////////////////
                    //3)对称加解密
                    case 5:
                        symmEncDec();
                        break;
                        
                    //////////////////////////////////////////////////////////////////////
                    case 6:
                        break;
                    //////////////////////////////////////////////////////////////////////
                    //4)RSA1024密钥对列举
                    case 11://罗列RSA1024容器中的签名密钥对
                        listKeyPairInContainer(KeyContainerType.RSA1024, KeyIdType.KEY_ID_SIGNATURE);
                        break;
                    //////////////////////////////////////////////////////////////////////
                    case 12://罗列RSA1024容器中的交换密钥对
                        listKeyPairInContainer(KeyContainerType.RSA1024, KeyIdType.KEY_ID_KEYEXCHANGE);
                        break;
                    //////////////////////////////////////////////////////////////////////
                    //5)SM2密钥对列举
                    case 13://罗列SM2容器中的签名密钥对
                        listKeyPairInContainer(KeyContainerType.SM2, KeyIdType.KEY_ID_SIGNATURE);
                        break;
                    //////////////////////////////////////////////////////////////////////
                    case 14://罗列SM2容器中的交换密钥对
                        listKeyPairInContainer(KeyContainerType.SM2, KeyIdType.KEY_ID_KEYEXCHANGE);
                        break;
                    //////////////////////////////////////////////////////////////////////
                    case 31://产生非存储密钥对并导出
                        genKeyPair();
                        break;
                    //////////////////////////////////////////////////////////////////////
                    case 40: //指定内部密钥签名验签
                        innerKPSignVerify();
                        break;
                    //////////////////////////////////////////////////////////////////////
                    case 41: //指定密钥加密解密
                        innerPKEncDec();
                        break;
                    ///////////////////////////////////////////////////////////////////////
                    case 100://退出
                        System.exit(0);
                        break;
                    //////////////////////////////////////////////////////////////////////
                    default: //显示菜单
                        // Any number without its own case, including 0, only reprints the menu.
                        showMenu();
                        break;

                }
            }
        }
        catch (Throwable e)
        {
            // Reached only for errors thrown outside the routines' own handlers, such as during
            // start-up; the menu loop ends here.
            e.printStackTrace();
        }
    }

    /**
     * The argument is handed to ConsoleUtil.readInt as the default value.
     */
    public static int chooseItem(int defInt)
    {
        return ConsoleUtil.readInt(defInt);
    }

    public static void showMenu()
    {
        
        System.out.println("请选择指定功能测试：");
        System.out.println("0、显示菜单(Display Menu)！");
        System.out.println("1、生成随机数(Generate Random)！");
        System.out.println("3、指定容器位置生成内部签名密钥对(Generate signature KeyPair store in card)！");
        System.out.println("4、指定容器位置生成内部交换密钥对(Generate exchange KeyPair store in card)！");
        System.out.println("5、对称加解密！");
        System.out.println("6、设置密钥对到加密机!");
        
        System.out.println("11、罗列RSA1024容器中的签名密钥对(导出公钥)！");
        System.out.println("12、罗列RSA1024容器中的交换密钥对(导出公钥)！");
        System.out.println("13、罗列SM2容器中的签名密钥对(导出公钥)！");
        System.out.println("14、罗列SM2容器中的交换密钥对(导出公钥)！");
        System.out.println("31、产生非存储密钥对并导出！");
        System.out.println("40、指定内部密钥签名验签！");
        System.out.println("41、指定密钥公钥加密私钥解密！");
        System.out.println("100、退出程序！");
        
    }
    
    
    /**
     * 展示密码机容器中的密钥对情况
     * */
    public static void listKeyPairInContainer(KeyContainerType keyContainerType, KeyIdType keyIdType)
    {
        // Builds one status line for the container type, marking each container with √ if its
        // public key for this key type could be read and × if not.
        logger.info(new StringBuilder().append(
                "List ").append(keyContainerType.toString()).append(" ").append(
                keyIdType.toString()).append(" keypair in card: ").toString());
        
        String[] containerNames = keyContainerType.getContainerNames();
        
        PublicKey kp;
        StringBuffer keyStatus = new StringBuffer();
        keyStatus.append(new StringBuilder().append(keyContainerType.toString()).append(" KeyPair Container:").toString());
        for(String containerName : containerNames){
            // Reset on each pass so a failed lookup is not shown with the previous container's
            // key.
            kp = null;
            
            try {
                kp = mgr.getPublicKey(containerName, keyIdType);
            } catch (SJK1219Exception ex) {
                // A failure here is logged and leaves kp null, so that container is marked × and
                // the loop continues with the next name.
                logger.warn(new StringBuilder().append("getPublicKey From Container Fail:").append(containerName).toString());
            } 
            
            //显示密钥对状态
            keyStatus.append(" ");
            keyStatus.append("[");
            keyStatus.append(containerName);
            keyStatus.append("]");
            keyStatus.append("(");
            // For containers 00 and 01 where only 00 holds a key, the line reads " [00](√)
            // [01](×)" after the header.
            if (kp == null){
                
                keyStatus.append("×");    
            }else{
                
                keyStatus.append("√");
            }
            keyStatus.append(")");
        }
        
        logger.info(keyStatus.toString());
    }
    
    /**
     * 生成内部密钥对
     * */
    public static void genInnerKeyPair(KeyIdType keyIdType)
    {
        // Offered to readString as the default container name.
        String containerName = "00";
        try {
            System.out.println(new StringBuilder().append(
                    "指定位置生成类型为").append(keyIdType.toString()).append("的内部密钥对，请输入容器名：(默认容器名00)").toString()); 
            containerName = ConsoleUtil.readString(containerName);
            
            // The card creates the key pair inside the named container under the chosen key type;
            // only a success message is printed, and no key material is returned.
            mgr.genInnerKeyPair(containerName, keyIdType);

            System.out.println(new StringBuilder().append(
                    "指定容器[").append(containerName).append(
                    "]生成类型为").append(keyIdType.toString()).append("的内部密钥成功！").toString());
            
        } catch (Exception e) {
            
            e.printStackTrace();
        }
    }
    
    /**
     * 生成随机数
     * */
    public static void genRandom()
    {
        try {
            byte[] data = null;
            
            // Asks the card for 32 random bytes and hex-dumps them; only SJK1219Exception is
            // caught here.
            data = mgr.genRandom(32);
            EasyBytes.hexDump("随机数", data);
            
        } catch (SJK1219Exception e) {
            
            e.printStackTrace();
        }
    }
    
    /**
     * 产生非存储密钥对并校验签名验签
     * */
    public static void genKeyPair()
    {
        String containerName = "00";
        try {
            System.out.println("生成密钥对，请输入容器名：(默认容器名00)");
            containerName = ConsoleUtil.readString(containerName);
            
            // The returned pair is labelled SM2 when its public key is a KoalEcPublicKey and RSA
            // otherwise, then checked by a sign-and-verify round trip in KeyPairCheckUtil.
            KeyPair keyPair = mgr.genKeyPair(containerName);
            
            String type;
            if (keyPair.getPublic() instanceof KoalEcPublicKey){
                
                type = "SM2";
            }
            else
            {
                type = "RSA";
            }
            if(KeyPairCheckUtil.checkKeyPair(keyPair)){
                
                System.out.println(new StringBuilder().append(
                        "产生").append(type).append("密钥对签名验签成功！").toString());
            }else{
                
                System.out.println(new StringBuilder().append(
                        "产生").append(type).append("密钥对签名验签失败！").toString());
            }
            
        } catch (Exception e) {
            
            e.printStackTrace();
        }
    }
    
    /**
     * 指定密钥签名验签
     * */
    public static void innerKPSignVerify()
    {
        String containerName = "00";
        // Fixed 32-byte message; the same bytes are hashed for the card and passed raw to the
        // software verifier.
        byte[] data = "12345678901234567890123456789012".getBytes();
        try {
            System.out.println("指定内部密钥签名验签，请输入容器名：(默认容器名00)");
            containerName = ConsoleUtil.readString(containerName);
            /***使用内部私钥签名，然后分别用外部公钥和内部密钥验签***/
            byte[] signData = null;
            PublicKey pubKey;
            Integer dwAlgId;
            // The exported public key decides the hash: SM2 keys use an SM3 digest that mixes in
            // the public key and the default user ID, while other keys use SHA-1.
            pubKey = mgr.getPublicKey(containerName, KeyIdType.KEY_ID_SIGNATURE);
            
            byte[] hashData;
            dwAlgId = 0x81000001;
            if (pubKey instanceof KoalEcPublicKey)
            {
                dwAlgId = 0x87000001;
                Sm2DSASigner signer = new Sm2DSASigner();
                hashData = signer.sm3WithID(pubKey, data, SM2Engine.SM3_DEF_UID);
                dwAlgId = null;
            }
            else{
                
                MessageDigest md = MessageDigest.getInstance("SHA-1");
                md.update(data);
                byte[] digest = md.digest();
                hashData = digest;
                dwAlgId = null;
            }
            
            // The card signs the precomputed digest with the container's signature private key.
            signData = mgr.sign(containerName, KeyIdType.KEY_ID_SIGNATURE, dwAlgId, hashData);
            // First check: the card's signature is verified in software with the exported public
            // key over the original data, not the digest.
            boolean verify = KeyPairCheckUtil.pubVerify(pubKey, data, signData);
            if (verify)
            {
                System.out.println("内部私钥签名，外部公钥验签成功！");
            }
            else{
                
                System.out.println("内部私钥签名，外部公钥验签失败！");
            }
            // For SM2, the card's ASN.1 signature is decoded and repacked as the 64-byte r||s form
            // before it goes back to the card for verification.
            if (pubKey instanceof KoalEcPublicKey)
            {
                ECDSASignature ecdsaSign= new ECDSASignature();
                ecdsaSign.decode(signData);
                signData = SignatureConvert.sm2ConvertToJmj(ecdsaSign);
            }
            EasyBytes.hexDump("返回签名数据：", signData);
            // Second check: the card verifies the same digest with its own key in the container.
            verify = mgr.verify(containerName, KeyIdType.KEY_ID_SIGNATURE, dwAlgId, hashData, signData);
            if (verify)
            {
                System.out.println("内部公私钥对签名验签成功！");
            }
            else{
                
                System.out.println("内部公私钥对签名验签失败！");
            }
        } catch (Exception e) {
            
            e.printStackTrace();
        }
    }
    
    /**
     * 指定密钥加密解密
     * */
    public static void innerPKEncDec()
    {
        String containerName = "00";
        // 16-byte plaintext, compared byte for byte after each decryption.
        byte[] data = "1234567812345678".getBytes();
        EasyBytes.hexDump("数据原文", data);
        try {
            System.out.println("指定内部密钥加解密，请输入容器名：(默认容器名00)");
            containerName = ConsoleUtil.readString(containerName);
            /***使用公钥加密，然后使用私钥解密***/
            PublicKey pubKey;
            // Fetched first so the second round trip can encrypt in software with the same key.
            pubKey = mgr.getPublicKey(containerName, KeyIdType.KEY_ID_SIGNATURE);
            
            // First round trip uses the card for both encryption and decryption with the
            // container's signature key slot.
            byte[] encData = mgr.pubEncrypt(containerName, KeyIdType.KEY_ID_SIGNATURE, data);
            EasyBytes.hexDump("公钥加密后数据", encData);
            byte[] decData = mgr.priDecrypt(containerName, KeyIdType.KEY_ID_SIGNATURE, encData);
            EasyBytes.hexDump("私钥解密后数据", decData);
            if(Arrays.equals(data, decData)){
                
                System.out.println("内部公私钥对加解密成功！");
            }else{
                
                System.out.println("内部公私钥对加解密失败！");
            }
            
            /***使用外部公钥加密，使用内部私钥解密***/
            encData = KeyPairCheckUtil.pubEnc(pubKey, data);
            EasyBytes.hexDump("根据指定密钥外部函数加密", encData);
            // Second round trip: data encrypted in software with the exported public key must
            // decrypt on the card to the original bytes.
            decData = mgr.priDecrypt(containerName, KeyIdType.KEY_ID_SIGNATURE, encData);
            EasyBytes.hexDump("根据指定密钥内部函数解密", decData);
            if(Arrays.equals(data, decData)){
                
                System.out.println("公钥外部加密内部私钥解密成功！");
            }else{
                
                System.out.println("公钥外部加密内部私钥解密失败！");
            }
            
        } catch (Exception e) {
            
            e.printStackTrace();
        }
    }
        
    /**
     * Round trip of a 9-byte text through SM1 with a fresh session key: pad, encrypt, decrypt,
     * unpad, then compare with the original.
     */
    public static void symmEncDec(){
            
            try{ 
                /******************************************************************************/
                //1)准备数据
                byte[] data,paddingData,encryptedtxt,symDecData,unpaddingData;
                data = "plaintext".getBytes();
                EasyBytes.hexDump("原文!", data);
                //补码
                PKCS5Padding padding = new PKCS5Padding();
                // Pads to a multiple of 16 bytes for the block cipher, so the 9 bytes of
                // "plaintext" become 16.
                paddingData =  padding.encode(data,16);                
                EasyBytes.hexDump("补码后的数据!", paddingData);    
                /******************************************************************************/
                //2)对称加密
                // 使用会话密钥执行SM1加密
                byte[] symmKey;        
                // The key bytes come back to the caller and are reused unchanged for both
                // encryption and decryption.
                symmKey = mgr.genSymmetricKey(null);
                EasyBytes.hexDump("会话密钥", symmKey);   
                String algoId = "SM1";
                encryptedtxt = mgr.symEncrypt(algoId, symmKey, paddingData);
                EasyBytes.hexDump("对称加密成功!", encryptedtxt);            
                /******************************************************************************/
                //3)对称解密
                symDecData= mgr.symDecrypt(algoId, symmKey, encryptedtxt);
                EasyBytes.hexDump("对称解密成功!", symDecData);        
                //执行(去补码)                
                unpaddingData = padding.decode(symDecData);
                EasyBytes.hexDump("去除补码后的数据!", unpaddingData);        
                //对比
                boolean flag = Arrays.equals(data, unpaddingData);
                // Equality proves the decryption and the unpadding together reproduced the exact
                // input.
                if(flag)System.out.println("对称加解密成功:加解密后与原文一致!");
                else System.out.println("对称加解密失败:加解密后与原文不一致"); 
            }catch(Exception e){
                
                e.printStackTrace();
            }
        } 
    
}
