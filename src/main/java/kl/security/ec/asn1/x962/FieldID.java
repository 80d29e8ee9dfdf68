/*
 * The ASN.1 SEQUENCE of a field type OID followed by parameters whose type depends on that OID.
 * When encoding, the BigInteger constructor sets the prime-field OID and puts p in the parameters
 * as an INTEGER. When decoding, a listener on the OID resolves the parameters' type once the OID
 * has been read.
 */
package kl.security.ec.asn1.x962;

import java.math.BigInteger;

import kl.security.asn1.Any;
import kl.security.asn1.AsnInteger;
import kl.security.asn1.AsnObject;
import kl.security.asn1.DecodeListener;
import kl.security.asn1.ObjectIdentifier;
import kl.security.asn1.Sequence;

/**
 * FieldID ::= SEQUENCE {
 * fieldType       OBJECT IDENTIFIER,
 * parameters      ANY DEFINED BY fieldType }
 *
 *  journal: only support prime_field(id_fieldType_prime_field) now.
 */
public class FieldID extends Sequence{
	private ObjectIdentifier mAlgorithm;
	private Any mParameters;

	public FieldID(){
		// algorithm
		mAlgorithm = new ObjectIdentifier("algorithm");
		addComponent(mAlgorithm);

		// parameters
		mParameters = new Any("parameters");
		addComponent(mParameters);

		// This relies on the OID being decoded before the parameters. Without the listener, the
		// Any field would not yet know to parse an INTEGER.
		mAlgorithm.addDecodeListener(new DecodeListener(){
			public void objectDecoded(AsnObject object) {
				chooseParameters();
			}
		});
	}

	public FieldID(BigInteger primeP){
		this();
		mAlgorithm.copy(X9ObjectIdentifier.id_fieldType_prime_field);

		AsnInteger param=new AsnInteger();
		param.setValue(primeP);
		mParameters.setActual(param);
	}

	public ObjectIdentifier getAlgorithm() {
		return mAlgorithm;
	}

	public Any getParameters() {
		return mParameters;
	}

	/**
	 * Only support prime_field now.
	 */
	public void chooseParameters(){
		if(mAlgorithm.equals(X9ObjectIdentifier.id_fieldType_prime_field)){
			mParameters.setActual(new AsnInteger());
		}else{
			// Any field type other than prime_field aborts decoding with this unchecked exception.
			throw new RuntimeException("FieldID now only support prime_field");
		}
	}

}
