/*
 * Callback type with one method that receives a message type code as an int.
 */
package kl.security.pki.gb.km;

public interface IDecoderListener
{
    void setGbKMMsgType(int gbkmType);
}
