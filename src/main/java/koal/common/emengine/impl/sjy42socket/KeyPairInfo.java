/*
 * Carries a numeric key-pair id plus separate public and private key handles, each set after
 * construction. Handles are stored as the given arrays, and unset fields read as 0 or null.
 */
package koal.common.emengine.impl.sjy42socket;

/**
 * 密钥对信息（包括公钥句柄、私钥句柄、公私钥对ID等）
 */
public class KeyPairInfo
{
    /**
     * These fields are package-private, so classes in this package can read and write them without
     * the setters.
     */
    int id;
    byte[] pubKeyHandle;
    byte[] prvKeyHandle;

    /**
     * 设置公钥句柄
     * @param pubKeyHandle
     */
    public void setPubKeyHandle(byte[] pubKeyHandle){
        this.pubKeyHandle=pubKeyHandle;
    }

    /**
     * 设置私钥句柄
     * @param prvKeyHandle
     */
    public void setPrvKeyHandle(byte[] prvKeyHandle){
        this.prvKeyHandle=prvKeyHandle;
    }

    /**
     * 获取公钥句柄
     * @return
     */
    public byte[] getPubKeyHandle()
    {
        return this.pubKeyHandle;
    }

    /**
     * 获取私钥句柄
     * @return
     */
    public byte[] getPrvKeyHandle()
    {
        return this.prvKeyHandle;
    }

    /**
     * 获取密钥对ID
     * @return
     */
    public int getId()
    {
        return this.id;
    }

    /**
     * 设置密钥对ID
     * @param id
     */
    public void setId(int id)
    {
        this.id=id;
    }
}
