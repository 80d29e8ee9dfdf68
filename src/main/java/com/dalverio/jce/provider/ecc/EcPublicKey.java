/*
 * Wraps an EC public point and DER-encodes it as a SubjectPublicKeyInfo whose algorithm identifier
 * holds the ecEncryption OID with the curve number as an integer parameter. The curve number, read
 * from this package's Field, also fixes the coordinate length, and the point is written
 * uncompressed. getW builds a new ECPoint on each call.
 */
package com.dalverio.jce.provider.ecc;

import com.dalverio.jce.provider.asn1.DERInteger;
import com.dalverio.jce.provider.asn1.DEROutputStream;
import com.dalverio.jce.provider.asn1.pkcs.PKCSObjectIdentifiers;
import com.dalverio.jce.provider.asn1.x509.AlgorithmIdentifier;
import com.dalverio.jce.provider.asn1.x509.SubjectPublicKeyInfo;
import com.dalverio.jce.provider.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.EllipticCurve;

/**
 * Both constructors set curve, which getEncoded and getCurve use; only the ecSpec constructor sets
 * the parameters that getParams returns.
 */
public final class EcPublicKey implements ECPublicKey {
    private ECParameterSpec ecSpec;
    private String algorithm = "ECC";
    private final BigInteger x;
    private final BigInteger y;
    private EllipticCurve curve;

    public EcPublicKey(EllipticCurve curve, BigInteger x, BigInteger y) {
        this.x = x;
        this.y = y;
        this.curve = curve;
    }

    public EcPublicKey(ECParameterSpec ecSpec, BigInteger x, BigInteger y) {
        this.x = x;
        this.y = y;
        this.ecSpec = ecSpec;
        this.curve = ecSpec.getCurve();
    }

    public ECPoint getW() {
        return new ECPoint(this.x, this.y);
    }

    public EllipticCurve getCurve() {
        return this.curve;
    }

    public ECParameterSpec getParams() {
        return this.ecSpec;
    }

    public String getAlgorithm() {
        return this.algorithm;
    }

    public String getFormat() {
        return "X.509";
    }

    public byte[] getEncoded() {
        byte[] pubKey = null;

        int fieldLen = 0;
        Field field = (Field) this.curve.getField();

        int curveNum = field.getCurveNum();
        // Only curve numbers 5 and 7 are supported, giving 24- and 32-byte coordinates; any other
        // number throws before any encoding starts.
        if (curveNum == 5)
            fieldLen = 24;
        else if (curveNum == 7)
            fieldLen = 32;
        else {
            throw new RuntimeException("Error Curve !");
        }

        // uncompressed point: 0x04 || X || Y
        byte[] oneQX = Util.toFixedLenByteArrayEcc(this.x, 32);
        byte[] oneQY = Util.toFixedLenByteArrayEcc(this.y, 32);
        pubKey = new byte[2 * fieldLen + 1];
        pubKey[0] = 4;
        // Each coordinate is first made 32 bytes long and then its last fieldLen bytes are copied.
        // For curve 5 that takes bytes 8 to 31, and the point is 1 + 2*24 = 49 bytes; for curve 7
        // it is 65 bytes.
        System.arraycopy(oneQX, 32 - fieldLen, pubKey, 1, fieldLen);
        System.arraycopy(oneQY, 32 - fieldLen, pubKey, 1 + fieldLen, fieldLen);

        BigInteger pubKeyBI = new BigInteger(1, pubKey);

        ByteArrayOutputStream bOut = new ByteArrayOutputStream();
        DEROutputStream dOut = new DEROutputStream(bOut);

        AlgorithmIdentifier algID = new AlgorithmIdentifier(
                PKCSObjectIdentifiers.ecEncryption, new DERInteger(curveNum));
        SubjectPublicKeyInfo publicKeyInfo = new SubjectPublicKeyInfo(algID,
                pubKey);
        try {
            // An IOException from the DER writer becomes an unchecked RuntimeException, so callers
            // of getEncoded see no checked exception.
            dOut.writeObject(publicKeyInfo);
            dOut.close();
        } catch (IOException e) {
            throw new RuntimeException("Error encoding E public key");
        }
        return bOut.toByteArray();
    }
}
