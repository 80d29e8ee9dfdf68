package kl.security.pki.pkcs8;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.spec.EncodedKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;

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
import kl.security.asn1.Sequence;
import kl.security.pki.pkcs12.Identifiers;
import kl.security.pki.pkcs12.PKCS12PBEParams;
import kl.security.pki.pkcs12.PKIException;
import kl.security.pki.pkcs5.PBEAlgorithmIdentifier;
import kl.security.pki.x509.AlgorithmIdentifier;

/**
 * PKCS #8 EncryptedPrivateKeyInfo, a SEQUENCE of encryptionAlgorithm then encryptedData. Both
 * directions use the PBE algorithm KEY_ALGORITHM, with salt and iteration count carried in
 * PKCS12PBEParams.
 */
public class EncryptedPrivateKeyInfo extends Sequence
{
    // Constructors
    public EncryptedPrivateKeyInfo()
    {
        // The order of addComponent calls is the encoding order. mEncryptionAlgorithm already
        // exists from its field initializer, but mEncryptedData must be created first.
        addComponent(mEncryptionAlgorithm);
        mEncryptedData = new EncryptedData("encryptedData");
        addComponent(mEncryptedData);
    }

    public EncryptedPrivateKeyInfo(String name)
    {
        this();
        setIdentifier(name);
    }

    // Algorithm object identifier
    private static final ObjectIdentifier KEY_ALGORITHM =
    										Identifiers.pbeWithSHAAnd3_KeyTripleDES_CBC;

    /**
     * Create a EncryptedPrivateKeyInfo.
     * @param uncryptedPrivateKey  The unencrypted private key.
     * @param password  The password to encrypt the private key.
     * @param salt  The salt to use for the encryption.
     * @param iterationCount  The number of iterations to use for the encryption.
     * @throws  PKIException  An error ocurred generating the key.
     */
    public EncryptedPrivateKeyInfo(java.security.PrivateKey  uncryptedPrivateKey,
                                   char[]      password,
                                   byte[]      salt,
                                   int         iterationCount) throws PKIException
    {
        // Builds the two empty fields that the rest of this constructor fills.
        this("mEncryptedPrivateKeyInfo");

        // Every failure, checked or unchecked, leaves as a PKIException that keeps the cause.
        try {
            // Create the SecretKey used for the encrypting and decrypting the keys
            // using the password and PBE algorithm
            SecretKeyFactory secretKeyFactory =
            							SecretKeyFactory.getInstance(KEY_ALGORITHM.toString());
            // The key comes from the password alone; salt and iterations are applied through
            // paramSpec at cipher init.
            SecretKey secretKey = secretKeyFactory.generateSecret(new PBEKeySpec(password));

            // Creat PBES1 parameters for generating the cipher
            PBEParameterSpec paramSpec = new PBEParameterSpec(salt, iterationCount);

            // Create the cipher with the algorithm
            Cipher cipher = Cipher.getInstance(KEY_ALGORITHM.toString());

            // Initialize the cipher for encryption
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, paramSpec);

            // Encode the private key
            PrivateKeyInfo pki = new PrivateKeyInfo("privateKeyInfo");
            // The key's encoding is parsed into PrivateKeyInfo and re-encoded, so the ciphertext
            // covers this class's own encoding. Bytes that do not parse raise DecodeException.
            pki.decode(uncryptedPrivateKey.getEncoded());
            byte[] plaintext = pki.encode();

            // Encrypt the private key
            byte[] ciphertext = cipher.doFinal(plaintext);

            // Create PKCS12PBEParams.  PKCS12PBEParams should be used for the parameters
            // for the PBES1 digest alorithms, e.g. pbeWithSHAAnd3-KeyTripleDES-CBC and
            // pbeWithMD5AndDES-CBC.
            PKCS12PBEParams params = new PKCS12PBEParams("pkcs12PBEParams");
            // Salt and iteration count must be the same values given to cipher.init, because
            // getPrivateKey rebuilds its PBEParameterSpec from them.
            params.getSalt().setValue(salt);
            params.getIterations().setValue(AsnInteger.makeValue(iterationCount));

            // Add the encryption algorithm and parameters to the message
            getEncryptionAlgorithm().getParameters().setActual(params);
            // Add the PBE digest/cipher OID to the message.
            getEncryptionAlgorithm().getAlgorithm().copy(KEY_ALGORITHM);

            // Add the encrypted PrivateKey to the message, i.e. the ciphertext
            getEncryptedData().setValue(ciphertext);

        }
        catch (NoSuchAlgorithmException e) {
            throw new PKIException("Can't find PBE algorithm", e);
        }
        catch (InvalidKeySpecException e) {
            throw new PKIException("SecretKeyFactory doesn't like the PBEKeySpec", e);
        }
        catch (InvalidKeyException e) {
            throw new PKIException("Cipher doesn't like the key from the SecretKeyFactory", e);
        }
        catch (IllegalBlockSizeException e) {
            throw new PKIException("Wrong block size", e);
        }
        catch (NoSuchPaddingException e) {
            throw new PKIException("Can't find PKCS5Padding", e);
        }
        catch (InvalidAlgorithmParameterException e) {
            throw new PKIException("Cipher doesn't like PBEParameterSpec", e);
        }
        catch (BadPaddingException e) {
            throw new PKIException(
            				"Problem with padding, this shouldn't be happening on encrypt", e);
        }
        catch (DecodeException e) {
            throw new PKIException("Can't decode encoded bytes of PrivateKey", e);
        }
        catch (EncodeException e) {
            throw new PKIException("Can't encode PrivateKeyInfo", e);
        }
        catch (Exception e) {
            System.out.println(e.getMessage());
            throw new PKIException(e);
        }
    }


    // Public Methods
    public AlgorithmIdentifier getEncryptionAlgorithm()
    {
        return mEncryptionAlgorithm;
    }


    public EncryptedData getEncryptedData()
    {
        return mEncryptedData;
    }


    /**
     * Get the private key.
     * @param password The password for the private key.
     * @return The unencrypted private key.
     * @throws PKIException An error ocurred.
     */
    public java.security.PrivateKey  getPrivateKey(char[] password) throws PKIException
    {
        // Reverses the constructor: derive the key, read salt and iterations from the parameters,
        // decrypt, then check that the plaintext parses.
        try {
            // Get the OID of the PBE algorithm.
            String algorithm = getEncryptionAlgorithm().toString();
            algorithm = KEY_ALGORITHM.toString();

            // Create the SecretKey used to encrypt the keys using PKCS12 key generation algorithm
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(algorithm);
            // The password must match the one used to encrypt, or decryption fails at padding or
            // decoding below.
            SecretKey secretKey = secretKeyFactory.generateSecret(new PBEKeySpec(password));

            // Get PKCS12PBEParams.  Note that PKCS12PBEParams should be used for the
            // for the PBES1 digest alorithms, e.g. pbeWithSHAAnd3-KeyTripleDES-CBC and
            // pbeWithMD5AndDES-CBC.
            PKCS12PBEParams pbeParams = (PKCS12PBEParams)
                                        getEncryptionAlgorithm().getParameters().getActual();

            // Create PBES1 parameters for generating the cipher
            PBEParameterSpec paramSpec = new PBEParameterSpec(
							                (byte[])pbeParams.getSalt().getValue(),
							                pbeParams.getIterations().getIntValue());

            // Create the cipher with the algorithm
            Cipher cipher = Cipher.getInstance(algorithm);

            // Initialize the cipher for decryption
            cipher.init(Cipher.DECRYPT_MODE, secretKey, paramSpec);

            // Decrypt the private key.  Note that plainttext is a byte[] of ASN.1 DER encoded data.
            byte[] plaintext = cipher.doFinal((byte[])getEncryptedData().getValue());

            // Decode the ASN.1 encoding
            PrivateKeyInfo privateKeyInfo = new PrivateKeyInfo("privateKeyInfo");
            // Parsing here turns garbage from a wrong password into DecodeException before
            // KeyFactory sees it.
            privateKeyInfo.decode(plaintext);

            // Generate an RSA private key from the encoded bytes.
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            // The raw plaintext goes to an RSA KeyFactory, so only RSA keys come back; other key
            // types raise InvalidKeySpecException.
            EncodedKeySpec encodedKeySpec = new PKCS8EncodedKeySpec(plaintext);
            return keyFactory.generatePrivate(encodedKeySpec);
        }
        catch (NoSuchAlgorithmException e) {
            throw new PKIException("Unable to find algorithm", e);
        }
        catch (InvalidKeySpecException e) {
            throw new PKIException("KeySpec invalid", e);
        }
        catch (NoSuchPaddingException e) {
            throw new PKIException("Can't find PKCS5Padding", e);
        }
        catch (InvalidKeyException e) {
            throw new PKIException("Cipher not happy with PBE key", e);
        }
        catch (IllegalBlockSizeException e) {
            throw new PKIException("Encrypted data not of multiple of block length", e);
        }
        catch (InvalidAlgorithmParameterException e) {
            throw new PKIException("Cipher not happy with PBEParameterSpec", e);
        }
        catch (BadPaddingException e) {
            // A wrong key rarely yields valid padding, so this is the usual result of a bad
            // password.
            throw new PKIException("Encrypted data not padded correctly, " + //$NON-NLS-1$
            						"the password is most likely incorrect", e);
        }
        catch (DecodeException e) {
            throw new PKIException("Unable to ASN.1 decode plaintext, " + //$NON-NLS-1$
            						"the password is most likely incorrect", e);
        }
    }


    // Private Attributes
    private PBEAlgorithmIdentifier mEncryptionAlgorithm =
        new PBEAlgorithmIdentifier("encryptionAlgorithm");

    /**
     * Created in the constructor, after mEncryptionAlgorithm, to keep component order.
     */
    private EncryptedData mEncryptedData;
}
