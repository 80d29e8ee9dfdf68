package koal.common.emengine.rsa;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

/**
 * Padding algorithm interface
 */
public interface Padding {

    /**
     * Encodes a byte array
     *
     * @param array                     The byte array to encode
     * @param algorithmIdentifierOID    Algorithm identifier OID
     * @return the encoded bytes
     * @throws IllegalBlockSizeException
     */
    public byte[] encode(byte[] array, int algorithmIdentifierOID) throws IllegalBlockSizeException;

    /**
     * Decodes a byte array
     *
     * @param array The byte array to decode
     * @return the decoded bytes
     * @throws BadPaddingException
     */
    public byte[] decode(byte[] array) throws BadPaddingException;

}
