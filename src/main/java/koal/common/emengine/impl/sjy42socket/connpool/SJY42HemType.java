/*
 * Keys that choose which separately configured connection pool is used.
 */
package koal.common.emengine.impl.sjy42socket.connpool;

public enum SJY42HemType {
    SJY42Socket,

    SJY42ARSA,

    SJY42AECC;

}
