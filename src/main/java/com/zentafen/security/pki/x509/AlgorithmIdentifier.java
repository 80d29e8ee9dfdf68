/*
 * Models an AlgorithmIdentifier SEQUENCE: an object identifier followed by an optional open-typed
 * parameters field. Decoding first peeks at the raw bytes to learn whether the sequence holds only
 * the identifier, then runs the normal sequence decode. When the identifier is decoded, its
 * listener calls chooseParameters, which picks the concrete parameters type from the identifier
 * value. The peeked flag lets the fallback branch leave the parameters absent instead of expecting
 * NULL.
 */
package com.zentafen.security.pki.x509;

import com.zentafen.security.asn1.Any;
import com.zentafen.security.asn1.AsnObject;
import com.zentafen.security.asn1.DecodeException;
import com.zentafen.security.asn1.DecodeListener;
import com.zentafen.security.asn1.DecodeStream;
import com.zentafen.security.asn1.Null;
import com.zentafen.security.asn1.ObjectIdentifier;
import com.zentafen.security.asn1.Sequence;
import com.zentafen.security.pki.cms.IV;
import com.zentafen.security.pki.cms.RC2CBCParameter;
import com.zentafen.security.pki.pkcs12.PKCS12PBEParams;

import koal.security.ec.asn1.x962.Parameters;
import koal.security.gb.OldIdentifiers;

public class AlgorithmIdentifier extends Sequence 
{
    private ObjectIdentifier mAlgorithm;
    private Any mParameters;

    public AlgorithmIdentifier()
    {
	mAlgorithm = new ObjectIdentifier("algorithm");
	addComponent(mAlgorithm);

	mParameters = new Any("parameters");
	mParameters.setOptional(true);
	addComponent(mParameters);

	// Fires during super.decode once the OID is read and before the parameters are parsed, so the
	// type chosen here is the one used to decode them.
	mAlgorithm.addDecodeListener(new DecodeListener(){  
	      
		

		public void objectDecoded(AsnObject obj) 
		{
		    chooseParameters();    
		}        
	        

	});      
    }
    
    public AlgorithmIdentifier(String id) 
    {
	this();
	setIdentifier(id);
    }
    
    public ObjectIdentifier getAlgorithm() 
    {
    	return mAlgorithm;
    }

    public Any getParameters() 
    { 
	return mParameters; 
    }
    
    /**
     * Set by decode when the encoded sequence carries no parameters; only the fallback branch of
     * chooseParameters reads it.
     */
    private boolean mParametersNotEncode = false;
    public void decode(DecodeStream stream)throws DecodeException{
    	// The peek happens before super.decode because the listener calls chooseParameters
    	// mid-decode, and that method needs the flag already set.
    	int pos = stream.getPosition();
    	byte[] buffer = stream.getBytes();
    	
    	if (hasNoParameters(buffer, pos)) {
    		mParametersNotEncode = true;
    	}
    	
    	super.decode(stream);
    }
    
    private static boolean isAvailable(byte[] buffer, int index)
    {
        return buffer != null && index >= 0 && index < buffer.length;
    }
    
    /**
     * Treats pos as the SEQUENCE tag and measures two things: the whole sequence (tempLen, with
     * header size temppos) and its first component, the OID (tempLen1). It returns true when the
     * sequence's content length equals the OID's full size. Example: a sequence length byte of
     * 0x0B gives tempLen 13 and temppos 2, so the content is 11; an OID length byte of 0x09 gives
     * tempLen1 11, so the result is true. With a two-byte NULL added, the length byte is 0x0D and
     * the content is 13, so the result is false.
     */
    private static boolean hasNoParameters(byte[] buffer, int pos)
    {
    	int index = pos + 1;
    	if (!isAvailable(buffer, index)) {
    		return false;
    	}
    	// A high nibble of 8 marks the long form, and the low nibble counts the length bytes. One
    	// length byte gives size len+3 with header 3; any other count is read as two bytes, giving
    	// size len+4 with header 4. The short form gives size len+2 with header 2.
    	int type = (buffer[index]&0xf0)>>4;
        int lenofLength = buffer[index]&0xf;
        int tempLen = 0;
        int temppos = 0;
    	
        		if (type == 8) {
        			// long form: read the length bytes
        			if (lenofLength == 1) {
        				if (!isAvailable(buffer, index + 1)) {
        					return false;
        				}
        				tempLen = buffer[++index] & 0xff;
        				tempLen = tempLen + 2 + 1;
        				temppos = 3;
        			} else {
        				if (!isAvailable(buffer, index + 2)) {
        					return false;
        				}
        				tempLen = (buffer[++index] << 8) & 0xff00;
        				tempLen = tempLen | (buffer[++index] & 0xff);
        				tempLen = tempLen + 3 + 1;
        				temppos = 4;
        			}
        		} else {
        			tempLen = buffer[index] & 0xff;
        			tempLen = tempLen + 2;
        			temppos = 2;
        		}
        	
        		// tempIndex is the first content byte, which is the OID's tag, so tempIndex+1 is
        		// the OID's length byte.
        		int tempIndex = pos+ temppos;
        		if (!isAvailable(buffer, tempIndex+1)) {
        			return false;
        		}
        		int type1 = (buffer[tempIndex+1]&0xf0)>>4;
                int lenofLength1 = buffer[tempIndex+1]&0xf;
                int tempLen1 = 0;

            	
                		if (type1 == 8) {
                			// long form: read the length bytes
                			if (lenofLength1 == 1) {
                				if (!isAvailable(buffer, tempIndex+2)) {
                					return false;
                				}
                				tempLen1 = buffer[tempIndex+2] & 0xff;
                				tempLen1 = tempLen1 + 2 + 1;
                			} else {
                				if (!isAvailable(buffer, tempIndex+3)) {
                					return false;
                				}
                				tempLen1 = (buffer[tempIndex+2] << 8) & 0xff00;
                				tempLen1 = tempLen1 | (buffer[tempIndex+3] & 0xff);
                				tempLen1 = tempLen1 + 3 + 1;
                			}
                		} else {
                			tempLen1 = buffer[tempIndex+1] & 0xff;
                			tempLen1 = tempLen1 + 2;
                		}
            	
        		// the sequence holds only the algorithm OID, so no parameters were encoded
        		return tempLen-temppos == tempLen1;
    }
    
    /**
     * Compares the current algorithm OID against known identifiers in order and installs a new
     * parameters object of the matching type; the first match wins.
     */
    public void chooseParameters()
    {
       if(getAlgorithm().equals(
             com.zentafen.security.pki.cms.Identifiers.rc2_cbc))
       { 
           mParameters.setActual(new RC2CBCParameter("rc2cbcParameter"));;
       }
       else if(getAlgorithm().equals(
             com.zentafen.security.pki.cms.Identifiers.des_ede3_cbc)){
    	   mParameters.setActual(new IV("iv"));;
       }
       else if(getAlgorithm().equals(com.zentafen.security.pki.cms.Identifiers.des_cbc))
       { 
           mParameters.setActual(new IV("iv"));;
       }
       else if(getAlgorithm().equals(com.zentafen.security.pki.cms.Identifiers.dsa))
       { 
           mParameters.setActual(new DSSParms("dssParms"));;
       }
       else if(getAlgorithm().equals(com.zentafen.security.pki.cms.Identifiers.id_dsa_with_sha1))
       { 
           mParameters.setActual(null);
       }
       else if(getAlgorithm().equals(com.zentafen.security.pki.pkcs12.Identifiers.pbeWithSHAAnd128BitRC4)
                || getAlgorithm().equals(com.zentafen.security.pki.pkcs12.Identifiers.pbeWithSHAAnd40BitRC4)
                || getAlgorithm().equals(com.zentafen.security.pki.pkcs12.Identifiers.pbeWithSHAAnd3_KeyTripleDES_CBC)
                || getAlgorithm().equals(com.zentafen.security.pki.pkcs12.Identifiers.pbeWithSHAAnd2_KeyTripleDES_CBC)
                || getAlgorithm().equals(com.zentafen.security.pki.pkcs12.Identifiers.pbeWithSHAAnd128BitRC2_CBC)
                || getAlgorithm().equals(com.zentafen.security.pki.pkcs12.Identifiers.pbewithSHAAnd40BitRC2_CBC))         
       {
          mParameters.setActual(new PKCS12PBEParams("pkcs-12PbeParams"));
       }
	   else if(getAlgorithm().equals(com.zentafen.security.pki.ecc.Identifiers.id_ec_public_key) ||
		getAlgorithm().equals(koal.security.gb.Identifiers.id_cn_gmj_algo_sm2) ||
		    getAlgorithm().equals(OldIdentifiers.id_cn_gmj_algo_sm2) ||
		getAlgorithm().equals(koal.security.gb.Identifiers.id_cn_gmj_algo_sm2_sign) ||
		    getAlgorithm().equals(OldIdentifiers.id_cn_gmj_algo_sm2_sign)) {
		   // EC public keys and the SM2 identifiers, in both identifier sets, share the EC
		   // parameters type.
		   mParameters.setActual(new Parameters("ec_param"));;
	   } else if (getAlgorithm().equals(com.zentafen.security.pki.cms.Identifiers.id_aes_128_cbc)
			|| getAlgorithm().equals(koal.security.gb.Identifiers.id_cn_gmj_algo_sm4_cbc)
			|| getAlgorithm().equals(koal.security.gb.Identifiers.id_cn_gmj_algo_sm4)){
        		mParameters.setActual(new IV("iv"));
	   } else if (getAlgorithm().equals(koal.security.gb.Identifiers.id_cn_gmj_algo_sm4_ecb)) {
		   mParameters.setActual(new Null("null"));
       }else
	{
		// expect NULL parameters unless the decoded data carried none
		if(!mParametersNotEncode)
			mParameters.setActual(new Null("null"));
	}
    }
   
}
