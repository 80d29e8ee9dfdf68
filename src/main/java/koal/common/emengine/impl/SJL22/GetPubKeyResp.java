/*
 * Parses the "UX" reply: a four-digit ASCII length followed by that many bytes of DER public key,
 * which is decoded into a kl RSAPublicKey.
 */
package koal.common.emengine.impl.SJL22;

import kl.security.asn1.DecodeException;
import kl.security.pki.x509.RSAPublicKey;

public class GetPubKeyResp extends BaseResp {
    private RSAPublicKey publicKey = null;

    protected void encodeData(byte[] respData, int offset, int len) {
        byte[] pubKeyLen = new byte[4];
        System.arraycopy(respData, offset, pubKeyLen, 0, 4);
        // E.g. "0140" reads 140 key bytes starting at offset + 4. Non-digit text throws
        // NumberFormatException out of decode.
        int iPubKeyLen = Integer.parseInt(new String(pubKeyLen));

        byte[] pubKey = new byte[iPubKeyLen];
        System.arraycopy(respData, offset + 4, pubKey, 0, iPubKeyLen);

        publicKey = new RSAPublicKey("public key");
        try {
            publicKey.decode(pubKey);
        } catch (DecodeException e) {
            // A key that fails to decode leaves getPublicKey returning null, so callers must check
            // for it.
            publicKey = null;
            e.printStackTrace();
        }
    }

    public String getRespCode() {
        return "UX";
    }

    public String getFunction() {
        return "\u83b7\u53d6\u516c\u94a5";
    }

    public RSAPublicKey getPublicKey() {
        return publicKey;
    }
}
