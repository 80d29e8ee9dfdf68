package kl.security.pki.x509;

import kl.security.asn1.AsnObject;
import kl.security.asn1.DecodeListener;
import kl.security.asn1.Null;
import kl.security.ec.asn1.x962.Parameters;

/**
 * This class provides an abstraction on an algorithm identifier for
 * an asymmetric key.  This algorithm identifier contains an
 * algorithm OID and parameters. These parameters vary based on the
 * algorithm: rsaEncryption uses the NULL parameter, any other
 * algorithm uses the EC Parameters type.
 */
public class AsymmetricKeyAlgorithmIdentifier extends AlgorithmIdentifier {

    public AsymmetricKeyAlgorithmIdentifier() {
        // Parameters can only be chosen once the OID has decoded, since their type depends on it.
        super.getAlgorithm().addDecodeListener(new DecodeListener() {
            @Override
            public void objectDecoded( AsnObject object ) {
		chooseParameters();
            }
        });
    }

    public AsymmetricKeyAlgorithmIdentifier( String id )
    {
		this();	
		this.setIdentifier( id );
    }

    /**
     * Any OID other than rsaEncryption, including an unknown one, gets EC Parameters. Call this
     * after setting the algorithm when building a value.
     */
    public void chooseParameters() {
	if( getAlgorithm().equals(kl.security.pki.pkcs1.Identifiers.rsaEncryption) )
	    super.getParameters().setActual( new Null( "null" ) );
	else
	    super.getParameters().setActual( new Parameters( "ec_param" ) );
    }
    
}
