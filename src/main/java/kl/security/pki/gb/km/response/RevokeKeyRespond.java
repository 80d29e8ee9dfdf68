/*
 * SEQUENCE for a revoke response that holds only the user's certificate serial number. The number
 * is created when the field is initialised and added as the sole component.
 */
package kl.security.pki.gb.km.response;

import kl.security.asn1.Sequence;
import kl.security.pki.x509.CertificateSerialNumber;

/** 
 * 注销密钥应答
 *
 */
public class RevokeKeyRespond extends Sequence{
    /**
     * 用户证书编号
     */
    private CertificateSerialNumber userCertNo= new CertificateSerialNumber("userCertNo");
    public RevokeKeyRespond(){
        addComponent(this.userCertNo);
    }
    public RevokeKeyRespond(String identifier){
        this();
        setIdentifier(identifier);
    }
    public CertificateSerialNumber getUserCertNo(){
        return this.userCertNo;
    }
}
