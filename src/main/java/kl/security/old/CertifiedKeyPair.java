/*
 * Models the older, non-GB CMP certified key pair: a certificate or encrypted certificate,
 * followed by a private key held as an EncryptedValue and by publication info. The constructor
 * rebuilds the component list so these fields replace the parent's. The private key is reached
 * through getPrivateKeyOld, because the inherited getPrivateKey returns SignedAndEnvelopedData and
 * throws here.
 */
package kl.security.old;

import kl.security.pki.cmp.CertOrEncCert;
import kl.security.pki.crmf.EncryptedValue;
import kl.security.pki.crmf.PKIPublicationInfo;
import kl.security.pki.pkcs7.SignedAndEnvelopedData;

/**
 * 非国标CMP规范的CertifiedKeyPair类型，CMP规范中的旧实现
 */
public class CertifiedKeyPair extends kl.security.pki.cmp.CertifiedKeyPair
{
    private CertOrEncCert m_certOrEncCert;

    private EncryptedValue m_privateKey;

    private PKIPublicationInfo m_publicationInfo;

    /**
     * 构造函数，创建一个空的CertifiedKeyPair对象
     */
    public CertifiedKeyPair()
    {
        // Clears what the parent constructor registered, so the parent's differently typed
        // privateKey is not encoded alongside these fields.
        clearComponents();

        m_certOrEncCert = new CertOrEncCert("certOrEncCert");
        addComponent(m_certOrEncCert);

        m_privateKey = new EncryptedValue("privateKey");
        // privateKey takes tag number 0 and publicationInfo takes tag number 1.
        m_privateKey.setTag(CONTEXT, 0, EXPLICIT, true);
        addComponent(m_privateKey);

        m_publicationInfo = new PKIPublicationInfo("publicationInfo");
        m_publicationInfo.setTag(CONTEXT, 1, EXPLICIT, true);
        addComponent(m_publicationInfo);
    }

    /**
     * 构造函数，创建一个空的CertifiedKeyPair对象
     *
     * @param identifier 标识名称
     */
    public CertifiedKeyPair(String identifier)
    {
        this();
        setIdentifier(identifier);
    }

    /**
     * 获取certOrEncCert构件
     *
     * @return certOrEncCert构件
     */
    @Override
    public CertOrEncCert getCertOrEncCert()
    {
        return m_certOrEncCert;
    }

    /**
     * 获取privateKey构件，会抛出异常
     *
     * @return 不存在
     */
    @Override
    public SignedAndEnvelopedData getPrivateKey()
    {
        // Throws rather than converting, because the stored key is an EncryptedValue and cannot be
        // returned as the SignedAndEnvelopedData this signature requires.
        throw new RuntimeException("在CertifiedKeyPair兼容类中，应该使用" +
                "getPrivateKeyOld方法");
    }

    /**
     * 获取privateKey构件
     *
     * @return privateKey构件
     */
    public EncryptedValue getPrivateKeyOld()
    {
        return m_privateKey;
    }

    /**
     * 获取publicationInfo构件
     *
     * @return publicationInfo构件
     */
    @Override
    public PKIPublicationInfo getPublicationInfo()
    {
        return m_publicationInfo;
    }
}
