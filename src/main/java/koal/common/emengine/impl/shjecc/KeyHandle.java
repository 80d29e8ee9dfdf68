/*
 * Out-parameter the symmetric-key import fills; importSymmKey returns its value as long.
 */
package koal.common.emengine.impl.shjecc;

public class KeyHandle
{
    private int handle = 0;     // 句柄值，由本地代码填入。

    KeyHandle() {}

    public long handleValue()
    {
        return handle;
    }
}
