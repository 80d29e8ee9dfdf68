/*
 * Models a CMP certificate response in the older, non-GB layout: it replaces the parent type's
 * component list with its own four fields and reuses the parent's encode and decode routines. The
 * constructor builds the components once, and the getters hand back those same component objects.
 * The certified key pair must be read through getCertifiedKeyPairOld, because the inherited getter
 * throws. Encoding joins the component encodings, and decoding goes through the parent's
 * standDecode.
 */
package kl.security.old;

import kl.security.asn1.AsnInteger;
import kl.security.asn1.DecodeException;
import kl.security.asn1.DecodeStream;
import kl.security.asn1.EncodeException;
import kl.security.asn1.OctetString;
import kl.security.pki.cmp.PKIStatusInfo;

/**
 * 非国标CMP规范的CertResponse类型，CMP规范中的旧实现
 */
public class CertResponse extends kl.security.pki.cmp.CertResponse
{
    private AsnInteger m_certReqId;

    private PKIStatusInfo m_status;

    private CertifiedKeyPair m_certifiedKeyPair;

    private OctetString m_rspInfo;

    /**
     * 构造函数，创建一个空的CertResponse对象
     */
    public CertResponse()
    {
        // Drops any components the parent constructor registered, so only the fields added below
        // are encoded and decoded; the order of the addComponent calls sets their order in the
        // structure.
        clearComponents();

        m_certReqId = new AsnInteger("certReqId");
        addComponent(m_certReqId);

        m_status = new PKIStatusInfo("status");
        addComponent(m_status);

        // Uses the old CertifiedKeyPair from this package, whose privateKey is an EncryptedValue
        // rather than the parent's type.
        m_certifiedKeyPair = new CertifiedKeyPair("certifiedKeyPair");
        m_certifiedKeyPair.setOptional(true);
        addComponent(m_certifiedKeyPair);

        m_rspInfo = new OctetString("rspInfo");
        m_rspInfo.setOptional(true);
        addComponent(m_rspInfo);
    }

    /**
     * 构造函数，创建一个空的CertResponse对象
     *
     * @param identifier 标识名称
     */
    public CertResponse(String identifier)
    {
        this();
        setIdentifier(identifier);
    }

    /**
     * 获取certifiedKeyPair成员变量，调用该方法会抛出异常
     *
     * @return 不存在
     */
    @Override
    public kl.security.pki.cmp.CertifiedKeyPair getCertifiedKeyPair()
    {
        throw new RuntimeException("在CertResponse兼容类中，应该使用" +
                "getCertifiedKeyPairOld方法");
    }

    /**
     * 获取certifiedKeyPair成员变量
     *
     * @return certifiedKeyPair成员变量
     */
    public CertifiedKeyPair getCertifiedKeyPairOld()
    {
        return m_certifiedKeyPair;
    }

    /**
     * 获取certReqId成员变量
     *
     * @return certReqId成员变量
     */
    @Override
    public AsnInteger getCertReqId()
    {
        return m_certReqId;
    }

    /**
     * 获取rspInfo成员变量
     *
     * @return rspInfo成员变量
     */
    @Override
    public OctetString getRspInfo()
    {
        return m_rspInfo;
    }

    /**
     * 获取status成员变量
     *
     * @return status成员变量
     */
    @Override
    public PKIStatusInfo getStatus()
    {
        return m_status;
    }

    /**
     * 生成内容字节码
     *
     * @return 内容字节码
     * @throws kl.security.asn1.EncodeException 如果生成内容字节码失败
     */
    @Override
    public byte[] makeContentsOctets() throws EncodeException
    {
        // Encodes each registered component and joins the results, so the content bytes follow
        // exactly the components set up in the constructor.
        return catentateComponentEncodings(encodeComponents());
    }

    /**
     * 解码
     *
     * @param stream 需要解码的数据
     * @throws kl.security.asn1.DecodeException 如果解码失败
     */
    @Override
    public void decode(DecodeStream stream) throws DecodeException
    {
        super.standDecode(stream);
    }
}
