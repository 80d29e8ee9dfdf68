/*
 * Decodes an encoded EC public or private key and picks a concrete key class from the curve named
 * in its algorithm parameters. The encoding is decoded into SubjectPublicKeyInfo or
 * PrivateKeyInfo, and the parameters' selected alternative is compared by reference with the
 * named-curve and explicit-parameter alternatives. EcCurve turns a curve OID, including legacy
 * OIDs from OldIdentifiers and the SM2 sign, key-exchange and encryption OIDs, into one enum
 * constant that each factory switches on. When the parameters are not a named curve, the two
 * non-byte-array paths fall back to the SM2 OID.
 */
package kl.security.ec.util;

import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;

import kl.security.asn1.ObjectIdentifier;
import kl.security.ec.GbEcPrivateKey;
import kl.security.ec.GbEcPublicKey;
import kl.security.ec.KoalEcPrivateKey;
import kl.security.ec.KoalEcPublicKey;
import kl.security.ec.UknParamECPublicKey;
import kl.security.ec.asn1.x962.Parameters;
import kl.security.ec.asn1.x962.X9ObjectIdentifier;
import kl.security.gb.Identifiers;
import kl.security.gb.OldIdentifiers;
import kl.security.pki.pkcs8.PrivateKeyInfo;
import kl.security.pki.x509.SubjectPublicKeyInfo;

public class ECKeyCreator
{
	public enum EcCurve
	{
		secp192r1(X9ObjectIdentifier.id_secp192r1),
        secp256r1(X9ObjectIdentifier.id_secp256r1),
        secp384r1(X9ObjectIdentifier.id_secp384r1),
        secp521r1(X9ObjectIdentifier.id_secp521r1),
        
        cn_gmj_algo_sm2(Identifiers.id_cn_gmj_algo_sm2),
        cn_gmj_algo_sm2_test(Identifiers.id_cn_gmj_algo_sm2_test),
        cn_gmj_pm_ecc(Identifiers.id_cn_gmj_pm_ecc),
        wapi(Identifiers.id_bwips_crypto_ecc_curve_curve),
        /**
         * Catch-all result of valueOf; it carries no OID, so getValue returns null for it.
         */
        unknown(null);
		
		private final ObjectIdentifier oid;
		
		EcCurve(ObjectIdentifier oid)
		{
			this.oid = oid;
		}
		
		public ObjectIdentifier getValue()
		{
			return this.oid;
		}
		
		/**
		 * Overloads the compiler-generated valueOf(String), and several inputs can map to one
		 * constant. For example, the SM2 signing OID 1.2.156.10197.1.301.1 returns
		 * cn_gmj_algo_sm2, so getValue on the result need not equal the argument. A null oid fails
		 * on the first equals call.
		 */
		public static EcCurve valueOf(ObjectIdentifier oid)
		{
			if (oid.equals(X9ObjectIdentifier.id_secp192r1)) return secp192r1;
            if (oid.equals(X9ObjectIdentifier.id_secp256r1)) return secp256r1;
            if (oid.equals(X9ObjectIdentifier.id_secp384r1)) return secp384r1;
            if (oid.equals(X9ObjectIdentifier.id_secp521r1)) return secp521r1;
			
			if (oid.equals(Identifiers.id_cn_gmj_algo_sm2)) return cn_gmj_algo_sm2;
			if (oid.equals(OldIdentifiers.id_cn_gmj_algo_sm2)) return cn_gmj_algo_sm2;
			
			if (oid.equals(Identifiers.id_cn_gmj_algo_sm2_test)) return cn_gmj_algo_sm2_test;
			if (oid.equals(OldIdentifiers.id_cn_gmj_algo_sm2_test)) return cn_gmj_algo_sm2_test;

            if (oid.equals(Identifiers.id_cn_gmj_algo_sm2_sign)) return cn_gmj_algo_sm2;
            if (oid.equals(OldIdentifiers.id_cn_gmj_algo_sm2_sign)) return cn_gmj_algo_sm2;

            if (oid.equals(Identifiers.id_cn_gmj_algo_sm2_enc)) return cn_gmj_algo_sm2;
            if (oid.equals(OldIdentifiers.id_cn_gmj_algo_sm2_enc)) return cn_gmj_algo_sm2;

            // Only the current identifier set is checked for the key-exchange OID, unlike the sign
            // and encryption OIDs above.
            if (oid.equals(Identifiers.id_cn_gmj_algo_sm2_dh)) return cn_gmj_algo_sm2;
			
			if (oid.equals(Identifiers.id_cn_gmj_pm_ecc)) return cn_gmj_pm_ecc;
			if (oid.equals(Identifiers.id_bwips_crypto_ecc_curve_curve)) return wapi;
			
			return unknown;
		}
	}
	
	public static ECPublicKey createECPublicKey(byte[] ecPublicKeyBytes) throws Exception
	{
		SubjectPublicKeyInfo objSubjectPublicKeyInfo = new SubjectPublicKeyInfo();
        objSubjectPublicKeyInfo.decode(ecPublicKeyBytes);

        final Parameters parameters = (Parameters) objSubjectPublicKeyInfo.getAlgorithm().getParameters().getActual();

        // Reference equality tests which alternative the decoded parameters hold, not whether two
        // values are equal.
        if (parameters.getActual() == parameters.getNamedCurve())
        {
            final ObjectIdentifier curveOid = ((ObjectIdentifier) parameters.getActual());
            EcCurve curve = EcCurve.valueOf(curveOid);
            switch (curve)
            {
                case secp192r1:
                case secp256r1:
                case secp384r1:
                case secp521r1:
                case cn_gmj_algo_sm2:
                case cn_gmj_algo_sm2_test:
                // wapi is routed to KoalEcPublicKey here, while the SubjectPublicKeyInfo overload
                // sends it to its default branch.
                case wapi:
                    return KoalEcPublicKey.createInstance(objSubjectPublicKeyInfo);
                case cn_gmj_pm_ecc:
                    return GbEcPublicKey.createInstance(objSubjectPublicKeyInfo);
                default:
                    return UknParamECPublicKey.createInstance(objSubjectPublicKeyInfo);
            }
        }
        else if (parameters.getActual() == parameters.getEcParameters())
        {
            // Explicit curve parameters skip the OID lookup entirely.
            return KoalEcPublicKey.createInstance(objSubjectPublicKeyInfo);
        }
        
        // Reached for any parameter form that is neither a named curve nor explicit parameters.
        return GbEcPublicKey.createInstance(objSubjectPublicKeyInfo);
	}

    /**
     * Takes an already decoded structure, so unlike the byte-array overload it never reaches the
     * explicit-parameters branch.
     */
    public static ECPublicKey createECPublicKey(SubjectPublicKeyInfo objSubjectPublicKeyInfo) throws Exception
    {
        ObjectIdentifier curveOid = Identifiers.id_cn_gmj_algo_sm2;

        final Parameters parameters = (Parameters) objSubjectPublicKeyInfo.getAlgorithm().getParameters().getActual();
        // 无命名曲线时按SM2处理
        if (parameters.getActual() == parameters.getNamedCurve())
        {
            curveOid = ((ObjectIdentifier) parameters.getActual());
        }

        // The SM2 default means non-named parameters end in KoalEcPublicKey, while unrecognized
        // named curves and wapi fall to UknParamECPublicKey.
        EcCurve curve = EcCurve.valueOf(curveOid);
        switch (curve)
        {
            case secp192r1:
            case secp256r1:
            case secp384r1:
            case secp521r1:
            case cn_gmj_algo_sm2:
            case cn_gmj_algo_sm2_test:
                return KoalEcPublicKey.createInstance(objSubjectPublicKeyInfo);
            case cn_gmj_pm_ecc:
                return GbEcPublicKey.createInstance(objSubjectPublicKeyInfo);
            default:
                return UknParamECPublicKey.createInstance(objSubjectPublicKeyInfo);
        }
    }

    public static ECPrivateKey createECPrivateKey(byte[] ecPrivateKeyBytes) throws Exception
    {
        PrivateKeyInfo objPrivateKeyInfo = new PrivateKeyInfo();
        objPrivateKeyInfo.decode(ecPrivateKeyBytes);
        
        ObjectIdentifier curveOid = Identifiers.id_cn_gmj_algo_sm2;
        final Parameters parameters = (Parameters)objPrivateKeyInfo.getPrivateKeyAlgorithm().getParameters().getActual();
        if(parameters.getActual() == parameters.getNamedCurve())
        {
        	curveOid =  ((ObjectIdentifier)parameters.getActual());
        }
        
        EcCurve curve = EcCurve.valueOf(curveOid);
        switch (curve)
        {
            case secp192r1:
            case secp256r1:
            case secp384r1:
            case secp521r1:
            case cn_gmj_algo_sm2:
            case cn_gmj_algo_sm2_test:
                return KoalEcPrivateKey.createInstance(objPrivateKeyInfo);
            case cn_gmj_pm_ecc:
            // Every curve outside the six listed above, including wapi and unknown, builds a
            // GbEcPrivateKey.
            default:
                return GbEcPrivateKey.createInstance(objPrivateKeyInfo);
        }
    }
}
