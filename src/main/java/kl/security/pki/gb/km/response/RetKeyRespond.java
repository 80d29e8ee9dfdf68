/*
 * SEQUENCE that Respond uses for both apply and restore responses. It holds the user's certificate
 * serial number, the user's public key info and the key material as SignedAndEnvelopedData,
 * encoded in that order.
 */
package kl.security.pki.gb.km.response;

import kl.security.asn1.Sequence;
import kl.security.pki.pkcs7.SignedAndEnvelopedData;
import kl.security.pki.x509.CertificateSerialNumber;
import kl.security.pki.x509.SubjectPublicKeyInfo;

/** 
 * 返回密钥应答（申请与恢复）
 *
 */
public class RetKeyRespond extends Sequence{

    /**
     * 用户证书编号 
     */
    private CertificateSerialNumber userCertNo= new CertificateSerialNumber("userCertNo");
    
    /**
     * 用户公钥原文 
     */
    private SubjectPublicKeyInfo userPubKey;
    
    /** 
     * 被恢复的敏感密钥原文（签名和数字信封组的形式），必有。
     * 
     */
    private SignedAndEnvelopedData retPriKey;
    public RetKeyRespond(){
        addComponent(this.userCertNo);
        this.userPubKey = new SubjectPublicKeyInfo("userPubKey");
        addComponent(this.userPubKey);
        // Unlike the other two components, this one is created without an identifier; getRetPriKey
        // returns this same instance.
        this.retPriKey = new SignedAndEnvelopedData();
        addComponent(this.retPriKey);
    }
    public RetKeyRespond(String identifier){
        this();
        setIdentifier(identifier);
    }
    public CertificateSerialNumber getUserCertNo(){
        return this.userCertNo;
    }
    public SubjectPublicKeyInfo getUserPubKey(){
        return this.userPubKey;
    }
    public SignedAndEnvelopedData getRetPriKey(){
        return this.retPriKey;
    }
}
