/*
 * Block padding contract: encode pads data to a multiple of nBlockSize; decode reverses it or
 * throws BadPaddingException.
 */
package kl.security.provider;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

public interface Padding {
    public byte[] encode( byte[ ] pwData, int nBlockSize ) throws IllegalBlockSizeException;
    public byte[] decode( byte[ ] pwData ) throws BadPaddingException;
}
