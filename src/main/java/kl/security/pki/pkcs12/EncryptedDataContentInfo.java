package kl.security.pki.pkcs12;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

import kl.security.asn1.AsnInteger;
import kl.security.asn1.DecodeException;
import kl.security.asn1.EncodeException;
import kl.security.asn1.ObjectIdentifier;
import kl.security.asn1.OctetString;
import kl.security.asn1.TypeMapper;
import kl.security.pki.pkcs7.ContentEncryptionAlgorithmIdentifier;
import kl.security.pki.pkcs7.ContentInfo;
import kl.security.pki.pkcs7.ContentType;
import kl.security.pki.pkcs7.EncryptedContentInfo;
import kl.security.pki.pkcs7.EncryptedData;
import kl.security.pki.pkcs9.FriendlyName;
import kl.security.pki.pkcs9.LocalKeyId;
import kl.security.pki.x509.Certificate;

/**
 * Provides the ability to easily bundle together an EncryptedData content type.
 */

@SuppressWarnings("unchecked")
public class EncryptedDataContentInfo {

	/**
	 * After either constructor, mContentInfo's content is mEncryptedData, so edits to
	 * mEncryptedData appear in encode().
	 */
	private ContentInfo mContentInfo;
	private EncryptedData mEncryptedData;

	private final static int DEFAULT_ITERATION_COUNT = 2000;

	/**
	 * Used by the two-argument setData and always by setCert, whatever algorithm a caller might
	 * want.
	 */
	private final static ObjectIdentifier KEY_ALGORITHM = 
		Identifiers.pbeWithSHAAnd3_KeyTripleDES_CBC;
	
	/**
	 * The client mapper is asked first. Only if it returns null does the contentType attribute OID
	 * map to ContentType. Other OIDs with no client answer map to null.
	 */
	public class AuthAttrTypeMapper implements TypeMapper {
		
		private TypeMapper mClientTypeMapper;
		
		public AuthAttrTypeMapper(){
			this(null);
		}
		
		public AuthAttrTypeMapper(TypeMapper mapper){
			mClientTypeMapper = mapper;
		}
		
		public Class getActualClass(ObjectIdentifier oid) {
			Class ret = null;
			
			if (mClientTypeMapper != null)
				ret = mClientTypeMapper.getActualClass(oid);
			
			if (ret==null && oid.equals(kl.security.pki.pkcs9.Identifiers.contentType))
				ret = ContentType.class;
			
			return ret;
		}		
	}
	

	/**
	 * Constructor.
	 */
	public EncryptedDataContentInfo() {

		mEncryptedData = new EncryptedData("encryptedData");
		// The EncryptedData version is always 0.
		mEncryptedData.getVersion().setValue(AsnInteger.makeValue(0));
		mEncryptedData.getEncryptedContentInfo().getContentType().setValue(
				kl.security.pki.pkcs7.Identifiers.data.getValue());

		mContentInfo = new ContentInfo("contentInfo");
		mContentInfo.getContentType().copy(kl.security.pki.pkcs7.Identifiers.encryptedData);
		mContentInfo.getContent().setActual(mEncryptedData);

	}

	/**
	 * Breaks <tt>EncryptedDataContentInfo</tt> out into several objects for access.
	 * 
	 * @param info the <tt>ContentInfo</tt> PKCS#12 object
	 */
	public EncryptedDataContentInfo(ContentInfo info) {
		// Wraps the given object without copying or checking its content type. If the content is
		// not EncryptedData, the cast throws ClassCastException.
		mContentInfo = info;
		mEncryptedData = (EncryptedData)info.getContent().getActual(); 
	}


	/**
	 * Puts data into an EncryptedData content type, with a generated 20 byte salt.
	 * Uses the default PBE type and default iteration count (2000).
	 * 
	 * @param 	data		the data to put into the EncryptedData content type
	 * @throws	EncodeException
	 */
	public void setData(byte[] data, char [] password) throws EncodeException {
		setData(data, password, DEFAULT_ITERATION_COUNT, KEY_ALGORITHM);
	}
	
	/**
	 * Puts data into an EncryptedData content type, with a generated 20 byte salt.
	 * 
	 * @param 	data			the data to put into the EncryptedData content type
	 * @param	password		the password to use when generating the key to encrypt and later
	 * 							decrypt with
	 * @param	iterationCount	how many iterations to use when generating the key
	 * @param	keyAlgo			what algorithm to use when generating the key and encrypting
	 * @throws	EncodeException
	 */
	public void setData(byte[] data, char [] password, int iterationCount, ObjectIdentifier keyAlgo) throws EncodeException {
		
		// Create a salt
		SecureRandom random = new SecureRandom();
		// A fresh random salt on every call means encrypting the same data twice gives different
		// ciphertext.
		byte[] salt = new byte[20];
		random.nextBytes( salt );

		setData( data, password, iterationCount, salt, keyAlgo );
	}
	
	/**
	 * Puts data into an EncryptedData content type, with a salt provided.
	 * 
	 * @param	data			the data to put into the EncryptedData content type
	 * @param	password		the password to use when generating the key to encrypt and later
	 * 							decrypt with
	 * @param	iterationCount	how many iterations to use when generating the key
	 * @param	salt			password salt bytes
	 * @param	keyAlgo			what algorithm to use when generating the key and encrypting
	 * @throws	EncodeException
	 */
	public void setData(byte[] data, char [] password, int iterationCount, byte[] salt, ObjectIdentifier keyAlgo) throws EncodeException {
		
		// Populate the parameter object for PBE
		EncryptedContentInfo eci = mEncryptedData.getEncryptedContentInfo();
		// Set again here so an instance built from an existing ContentInfo is also labelled data.
		eci.getContentType().copy(kl.security.pki.pkcs7.Identifiers.data);
		
		PKCS12PBEParams pp = new PKCS12PBEParams("PKCS12PBEParams");
		pp.getSalt().setValue(salt);
		pp.getIterations().setValue(AsnInteger.makeValue(iterationCount));
			
		// Now put the parameter object in the AlgorithmIdentifier
		ContentEncryptionAlgorithmIdentifier cei = 
			eci.getContentEncryptionAlgorithm();
		// The salt and count are stored before encryption is tried, as is the algorithm below. On
		// failure the identifier already holds the new values while the encrypted content is
		// unchanged.
		cei.getParameters().setActual(pp);
		
		try{

			// Generate the actual key and encrypt
			String methodName = keyAlgo.toString();
			cei.getAlgorithm().copy(keyAlgo);
			
			SecretKeyFactory kfactory = SecretKeyFactory.getInstance( methodName );
			// The key spec holds only the password. The salt and iteration count are supplied
			// through the parameter spec when the cipher is initialized.
			SecretKey skey = kfactory.generateSecret(new PBEKeySpec( password ));
			PBEParameterSpec ppspec = new PBEParameterSpec( salt, iterationCount );
			Cipher cipher = Cipher.getInstance( methodName );
			cipher.init( Cipher.ENCRYPT_MODE, skey, ppspec );

			// The whole input is encrypted in a single call.
			byte[] encrypted = cipher.doFinal( data );
			eci.getEncryptedContent().setValue( encrypted );

			return;
		} catch(NoSuchAlgorithmException e){
			throw new EncodeException("Could not find necessary algorithm - " + KEY_ALGORITHM, e);
		} catch(InvalidKeySpecException e){
			throw new EncodeException("Problem with SecretKeyFactory", e);
		} catch(InvalidKeyException e){
			throw new EncodeException("Key generated by SecretKeyFactory is not compatible with Cipher", e);
		} catch(IllegalBlockSizeException e){
			throw new EncodeException("Problem with padding in cipher", e);
		} catch(NoSuchPaddingException e){
			throw new EncodeException("Unable to find PKCS5Padding", e);
		} catch(InvalidAlgorithmParameterException e){
			throw new EncodeException("Cipher doesn't want to play with PBEParameterSpec", e);
		} catch(BadPaddingException e){
			throw new EncodeException("Problem with padding in cipher", e);
		} catch(Exception e){
			throw new EncodeException(e);
		}		
	}

	/**
	 * Used to save off x.509 certificates into an EncryptedData type disguised with
	 * a PBE method.
	 * 
	 * @param	x509Cert	the certificate to save off
	 * @param	password	the password to use when generating the key to encrypt and later
	 * 						decrypt with
	 * @param	iterationCount	how many iterations to use when generating the key
	 * @param	salt			password salt bytes
	 * @param	friendlyName	the friendlyName attribute value of the certificate bag
	 * @throws	PKIException	when we can't encode the certificate
	 * @throws	EncodeException
	 */
	public void setCert(Certificate x509Cert, char[] password, int iterationCount, byte[] salt, String friendlyName) throws PKIException, EncodeException {
		ObjectIdentifier oid;
		oid = KEY_ALGORITHM;
		
		try{
			OctetString certOctet = new OctetString( "certOctetString" );
			// Nesting is: the certificate encoding in an OctetString, in a CertBag, in a SafeBag,
			// in SafeContents. That whole structure is then encrypted.
			certOctet.setValue( x509Cert.encode() );

			CertBag certBag = new CertBag( "certBag" );
			certBag.getCertId().copy( Identifiers.x509Certificate );
			certBag.getCertValue().setActual( certOctet );

			SafeBag safeBag = new SafeBag( "safeBag" );
			safeBag.getBagId().copy( Identifiers.certBag );
			safeBag.getBagValue().setActual( certBag );
			
			// Add the friendlyName attribute
			FriendlyName fn = new FriendlyName( "friendlyName" );
			fn.setValue( friendlyName );
			safeBag.addAttribute( kl.security.pki.pkcs9.Identifiers.friendlyName, fn );
			
			// Add the localKeyId attribute
			LocalKeyId lid = new LocalKeyId( x509Cert );
			safeBag.addAttribute( kl.security.pki.pkcs9.Identifiers.localKeyId, lid );
			
			SafeContents cont = new SafeContents( "safeContents" );
			cont.addComponent( safeBag );

			setData(cont.encode(), password, iterationCount, salt, oid );
		} catch(Exception e){
			throw new PKIException("Unable to encode the certificate: " + e.getMessage(), e);
		}
	}
	
	/**
	 * Obtains the data stored away into an EncryptedData content type.
	 * 
	 * 
	 * @param	password	the password to use to decyrpt
	 * @return	byte[]		the data stored in the EncryptedData content type
	 * @throws	DecodeException
	 */
	public byte[] getData(char[] password) throws DecodeException {
		EncryptedContentInfo eci = mEncryptedData.getEncryptedContentInfo();
		ContentEncryptionAlgorithmIdentifier cei = 
			eci.getContentEncryptionAlgorithm();
		// The cast and parameter reads sit outside the try, so a missing or differently typed
		// parameter object propagates unwrapped.
		PKCS12PBEParams pp = 
			(PKCS12PBEParams)cei.getParameters().getActual();
		
		// Create the parameter spec from the data in the parameter object
		PBEParameterSpec ppspec = new PBEParameterSpec(
				(byte[])pp.getSalt().getValue(),pp.getIterations().getIntValue());

		byte[] encryptedBytes = (byte[])eci.getEncryptedContent().getValue();

		try{

			String methodName = cei.getAlgorithm().toString();
			
			// Derive the key from the password
			SecretKeyFactory kfactory = SecretKeyFactory.getInstance( methodName );
			SecretKey skey = kfactory.generateSecret( new PBEKeySpec( password ) );
			
			// Decrypt
			Cipher cipher = Cipher.getInstance( methodName );
			cipher.init(Cipher.DECRYPT_MODE, skey, ppspec);
			// A wrong password typically shows up as BadPaddingException, though a padding check
			// can pass by chance and return garbage.
			return cipher.doFinal( encryptedBytes );
		} catch(NoSuchAlgorithmException e){
			throw new DecodeException("Unable to find algorithm specified in ASN object", e);
		} catch(InvalidKeySpecException e){
			throw new DecodeException("Problem with SecretKeyFactory", e);
		} catch(InvalidKeyException e){
			throw new DecodeException("Key generated by SecretKeyFactory is not compatible with Cipher", e);
		} catch(IllegalBlockSizeException e){
			throw new DecodeException("Problem with padding in cipher", e);
		} catch(NoSuchPaddingException e){
			throw new DecodeException("Unable to find PKCS5Padding", e);
		} catch(InvalidAlgorithmParameterException e){
			throw new DecodeException("Cipher doesn't want to play with PBEParameterSpec", e);
		} catch(BadPaddingException e){
			throw new DecodeException("Problem with padding in cipher", e);
		} catch(Exception e){
			throw new DecodeException(e);
		}
	}
			
    public void decode( byte[] encoding ) throws DecodeException {
		decode( encoding, false );
    }

    public void decode( byte[] encoding, boolean traceEnable ) throws DecodeException {
		decode( encoding, (TypeMapper)null, traceEnable );
    }

    public void decode( byte[] encoding, TypeMapper clientTypeMapper, boolean traceEnable ) 
			throws DecodeException {
	
		// Install our own type maper to get at the authenticated attributes
		TypeMapper authenticatedTypeMapper = new AuthAttrTypeMapper( clientTypeMapper );
		
		// Start decoding	
		mContentInfo = new ContentInfo("contentInfo");
		mContentInfo.setAuthenticatedTypeMapper( authenticatedTypeMapper );
		// If this throws, mContentInfo already points to the new, partly decoded object while
		// mEncryptedData keeps its old value.
		mContentInfo.decode( encoding );
	
		if (kl.security.pki.pkcs7.Identifiers.encryptedData.equals(mContentInfo.getContentType()))
			mEncryptedData = (EncryptedData)mContentInfo.getContent().getActual();
		else {
			// Cleared before throwing, so a later getData or setData call fails with
			// NullPointerException until a successful decode.
			mEncryptedData = null;
			throw new DecodeException(
				"contentType of decoded PKCS#7 message must be encryptedData");
		}
	}


	public byte[] encode() throws EncodeException {
		return encode( false );
	}

	public byte[] encode( boolean traceEnable ) throws EncodeException {
		return mContentInfo.encode();
	}
	
	public ContentInfo getContentInfo(){
		return mContentInfo;
	}
	
}
