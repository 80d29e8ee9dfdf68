/*
 * Adapts a parsed kl.security Certificate to the JCA X509Certificate API so SM2 and secp256r1 EC
 * certificates can be passed where standard certificates are expected. decode must run before any
 * instance getter, since it alone fills the wrapped certificate and a new instance holds null.
 * Most getters read straight from that certificate. Fixed values are returned for extensions,
 * unique IDs, key usage, version and basic constraints, and both verify overloads always throw.
 * isSm2Certificate repeats decode's key checks as a static yes-or-no test.
 */
package koal.common.emengine.util;

import kl.security.asn1.EncodeException;
import kl.security.asn1.ObjectIdentifier;
import kl.security.pki.x509.Certificate;
import kl.security.pki.x509.SubjectPublicKeyInfo;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

import kl.security.ec.asn1.x962.Parameters;
import kl.security.ec.asn1.x962.X9ObjectIdentifier;
import kl.security.gb.Identifiers;

public class Sm2X509Certificate extends X509Certificate {
    /**
     * Set only by a decode that passes every check; until then it is null and the getters that
     * read it throw NullPointerException.
     */
    private Certificate x509Cert = null;

    public void decode(byte[] valueBytes) throws CertificateEncodingException {
        Certificate cert = new Certificate();
        try {
            cert.decode(valueBytes);
        }
        catch (Exception e) {
            // Any parse failure, of whatever type, becomes CertificateEncodingException carrying
            // the original message.
            throw new CertificateEncodingException("将证书内容编码成com.koal.security.pki.x509.Certificate对象失败: "
                    + e.getMessage());
        }

        SubjectPublicKeyInfo pubKeyInfo = cert.getSubjectPublicKeyInfo();
        // Only keys tagged with the generic ecPublicKey algorithm OID are accepted; the specific
        // curve is checked next from the algorithm parameters.
        if (!pubKeyInfo.getAlgorithm().getAlgorithm().equals(X9ObjectIdentifier.id_ecPublicKey)) {
            throw new CertificateEncodingException("证书内容的密钥不是Sm2密钥: "
                    + pubKeyInfo.getAlgorithm().getAlgorithm().toString());
        }
        // id defaults to SM2 and is replaced only when the parameters hold the named-curve
        // alternative, so any other form of parameters passes the check below as SM2.
        ObjectIdentifier id = Identifiers.id_cn_gmj_algo_sm2;
        Parameters parameters = (Parameters) pubKeyInfo.getAlgorithm().getParameters().getActual();
        // Reference comparison: true when the selected alternative of the parameters is the
        // namedCurve object itself.
        if (parameters.getActual() == parameters.getNamedCurve()) {
            id = (ObjectIdentifier) parameters.getActual();
        }
        // Exactly three curve identifiers pass: SM2, id_cn_gmj_pm_ecc and secp256r1; a certificate
        // naming any other curve, for example secp384r1, is rejected here.
        if (!id.equals(Identifiers.id_cn_gmj_algo_sm2)
                && !id.equals(Identifiers.id_cn_gmj_pm_ecc)
                && !id.equals(X9ObjectIdentifier.id_secp256r1)) {
            throw new CertificateEncodingException("证书内容的密钥不是Sm2密钥: " + id.toString());
        }

        // Assigned last, so a rejected certificate leaves any previously decoded one in place.
        x509Cert = cert;
    }

    @Override
    public byte[] getEncoded() throws CertificateEncodingException {
        try {
            return x509Cert.encode();
        }
        catch (EncodeException e) {
            // Only the message of the EncodeException is kept in the thrown exception.
            throw new CertificateEncodingException("Sm2证书解码失败: " + e.getMessage());
        }
    }

    @Override
    public PublicKey getPublicKey() {
        return x509Cert.getPublicKey();
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        // Each line ends with CR LF, and both validity dates are printed with their toString.
        sb.append("[SM2证书]: \r\n");
        sb.append("   Common Name:  " + x509Cert.getSubjectCommonName() + "\r\n");
        sb.append("   SerialNumber: " + x509Cert.getSerialNumber().toString() + "\r\n");
        sb.append("   NotBefore:    " + x509Cert.getValidFromValue().toString() + "\r\n");
        sb.append("   NotAfter:     " + x509Cert.getValidToValue().toString() + "\r\n");
        return sb.toString();
    }
    @Override
    public void verify(PublicKey key) throws CertificateException, NoSuchAlgorithmException,
            InvalidKeyException, NoSuchProviderException, SignatureException {
        // Neither overload checks a signature: each throws SignatureException whatever key or
        // provider is given, so callers must verify these certificates by other means.
        throw new SignatureException("Sm2证书不支持验证签名");
    }

    @Override
    public void verify(PublicKey key, String sigProvider) throws CertificateException,
            NoSuchAlgorithmException, InvalidKeyException, NoSuchProviderException,
            SignatureException {
        throw new SignatureException("Sm2证书不支持验证签名");
    }

    public static boolean isSm2Certificate(String szB64CertValue) {
        // The text is decoded by the Base64 class of this package, then checked as raw certificate
        // bytes.
        return isSm2Certificate(Base64.decode(szB64CertValue));
    }

    public static boolean isSm2Certificate(byte[] valueBytes) {
        // Runs the same decoding and key checks as decode but stores nothing; any exception,
        // including the ones thrown on purpose below, leaves result false.
        boolean result = false;
        try {
            Certificate cert = new Certificate();
            cert.decode(valueBytes);

            SubjectPublicKeyInfo pubKeyInfo = cert.getSubjectPublicKeyInfo();
            if (!pubKeyInfo.getAlgorithm().getAlgorithm().equals(X9ObjectIdentifier.id_ecPublicKey)) {
                throw new CertificateEncodingException("证书内容的密钥不是ECC/SM2密钥: "
                        + pubKeyInfo.getAlgorithm().getAlgorithm().toString());
            }
            ObjectIdentifier id = Identifiers.id_cn_gmj_algo_sm2;
            Parameters parameters = (Parameters) pubKeyInfo.getAlgorithm().getParameters()
                    .getActual();
            if (parameters.getActual() == parameters.getNamedCurve()) {
                id = (ObjectIdentifier) parameters.getActual();
            }
            if (!id.equals(Identifiers.id_cn_gmj_algo_sm2)
                    && !id.equals(Identifiers.id_cn_gmj_pm_ecc)
                    && !id.equals(X9ObjectIdentifier.id_secp256r1)) {
                throw new CertificateEncodingException("证书内容的密钥不是ECC/SM2密钥: " + id.toString());
            }

            result = true;
        } catch (Exception e) {
        }
        return result;
    }

    @Override
    public void checkValidity() throws CertificateExpiredException, CertificateNotYetValidException {
        // Checks against the current time, passed as a Timestamp, which is a Date subclass.
        this.checkValidity(new Timestamp(System.currentTimeMillis()));
    }

    @Override
    public void checkValidity(Date date) throws CertificateExpiredException,
            CertificateNotYetValidException {
        // Both bounds are exclusive: a date equal to notBefore counts as not yet valid, and a date
        // equal to notAfter counts as expired, e.g. notAfter at time t with date t throws
        // CertificateExpiredException.
        if (x509Cert.getValidFromValue().getTime() >= date.getTime())
            throw new CertificateNotYetValidException("证书尚未失效");
        if (x509Cert.getValidToValue().getTime() <= date.getTime())
            throw new CertificateExpiredException("证书已经失败");
    }

    @Override
    public int getBasicConstraints() {
        // -1 tells JCA callers the certificate is not a CA, whatever its own basicConstraints
        // extension says.
        return -1;
    }

    @Override
    public Principal getIssuerDN() {
        // The issuer name is rendered by toJavaRDNString and parsed by X500Principal, which throws
        // IllegalArgumentException if the string is not a valid distinguished name.
        return new X500Principal(x509Cert.getIssuer().toJavaRDNString());
    }

    @Override
    public boolean[] getIssuerUniqueID() {
        return null;
    }

    @Override
    public boolean[] getKeyUsage() {
        return null;
    }

    @Override
    public Date getNotAfter() {
        return x509Cert.getValidToValue();
    }

    @Override
    public Date getNotBefore() {
        return x509Cert.getValidFromValue();
    }

    @Override
    public BigInteger getSerialNumber() {
        // The cast requires the serial number's value object to be a BigInteger.
        return (BigInteger) x509Cert.getSerialNumber().getValue();
    }

    @Override
    public String getSigAlgName() {
        // getSigAlgName and getSigAlgOID return the same text, the toString of the to-be-signed
        // signature algorithm field.
        return x509Cert.getToBeSignedSignature().getAlgorithm().toString();
    }

    @Override
    public String getSigAlgOID() {
        return x509Cert.getToBeSignedSignature().getAlgorithm().toString();
    }

    @Override
    public byte[] getSigAlgParams() {
        return null;
    }

    @Override
    public byte[] getSignature() {
        return (byte[]) x509Cert.getSignature().getValue();
    }

    @Override
    public Principal getSubjectDN() {
        return new X500Principal(x509Cert.getSubject().toJavaRDNString());
    }

    @Override
    public boolean[] getSubjectUniqueID() {
        return null;
    }

    @Override
    public int getVersion() {
        // The version is reported as 3 without reading the certificate.
        return 3;
    }

    @Override
    public Set<String> getCriticalExtensionOIDs() {
        // Returns null rather than an empty set, so callers that iterate the result must check for
        // null first.
        return null;
    }

    @Override
    public byte[] getExtensionValue(String oid) {
        return null;
    }

    @Override
    public Set<String> getNonCriticalExtensionOIDs() {
        return null;
    }

    @Override
    public boolean hasUnsupportedCriticalExtension() {
        return false;
    }

    @Override
    public byte[] getTBSCertificate() throws CertificateEncodingException {
        return (byte[]) x509Cert.getToBeSigned().getValue();
    }
}
