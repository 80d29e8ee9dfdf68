/*
 * Computes an SM3 digest incrementally over one or more byte arrays. The fields iv, m_size, remain
 * and r_len carry state between calls, so the calls must run in the order init, then any number of
 * update calls, then dofinal. update counts the input bytes and keeps the unprocessed tail, up to
 * one whole 64-byte block, in remain; it passes only the earlier complete blocks to sm3_loop.
 * dofinal pads that tail with the bit length and runs the last one or two blocks. It returns the
 * eight chaining words as 32 big-endian bytes.
 */
package kl.crypto.gb.sm3;

/**
 * SM3 密码杂凑算法。
 */
public class Sm3DigestHS  {

    /**
     * Total number of bytes passed to update since init; dofinal turns it into the bit length
     * written into the padding.
     */
    long m_size;
    /**
     * Holds the unprocessed input tail. update keeps r_len between 1 and 64 once any data has
     * arrived, so only the first 64 bytes are filled here.
     */
    byte[] remain = new byte[128];
    int r_len;
    /**
     * Chaining value; it stays all zero until init copies SM3_IV in, so init must run before
     * update.
     */
    int[] iv = new int[8];
    private static final int HASH_INT_SIZE = 8;
    /**
     * IV为常量，在规范中规定。
     */
    public static int[] SM3_IV = {
            0x7380166f, 0x4914b2b9, 0x172442d7, 0xda8a0600, 0xa96f30bc, 0x163138aa, 0xe38dee4d, 0xb0fb0e4e
    };

    /**
     * 2.2 常量
     *
     * 各阶段使用的参数Tj与由下标j确定的32位字有关，取值如下：
     * Tj=(0,15) 的值为 0x79cc4519
     * Tj=(16,63)的值为 0x7a879d8a
     *
     * @param j 0~63
     * @return int 值为0x79cc4519，对0<=j<=15的整数j；
     * 值为0x7a879d8a，对16<=j<=63的整数j。
     */
    final int T(int j) {
        // Returns 0 for j outside 0..63; sm3_compress only passes 0..63.
        return (j >= 0 && j <= 15) ? 0x79cc4519 : ((j >= 16 && j <= 63) ? 0x7a879d8a : 0);
    }

    /**
     * 2.3 布尔函数（Boolean Function）
     *
     * FFj(X,Y,Z) = X⊕Y⊕Z, (0≤j≤15)
     *  (X&Y)|(X&Z)|(Y&Z), (16≤j≤63)
     * GGj(X,Y,Z) = X⊕Y⊕Z, (0≤𝑗≤15)
     * (X&Y)|(~X&Z), (16≤j≤63)
     *
     * @param X int
     * @param Y int
     * @param Z int
     * @return int
     */
    final int FG(final int X, final int Y, final int Z) {
        return X ^ Y ^ Z;
    }

    final int F1(final int X, final int Y, final int Z) {
        return (X & Y) | (X & Z) | (Y & Z);
    }

    final int G1(final int X, final int Y, final int Z) {
        return (X & Y) | (~X & Z);
    }

    final int FF(int j, final int X, final int Y, final int Z) {
        if (j >= 0 && j <= 15) {
            return FG(X, Y, Z);
        } else if (j >= 16 && j <= 63) {
            return F1(X, Y, Z);
        }else {

            // Reached only for j outside 0..63; sm3_compress never passes such a value.
            throw new RuntimeException("The FF Function param j must between 0 and 63, but now is " + j);
        }
    }
    final int GG(int j, final int X, final int Y, final int Z) {
        if (j >= 0 && j <= 15) {
            return FG(X, Y, Z);
        } else if (j >= 16 && j <= 63) {
            return G1(X, Y, Z);
        }else {
            throw new RuntimeException("The GG Function param j must between 0 and 63, but now is " + j);
        }
    }

    /**
     * 整数的二进制位循环左移运算
     *
     * @param x 被循环左移的无符号整数
     * @param k 循环左移的位数
     * @return a cycle left shift k
     */
    static int cycleLeftShift(final int x, final int k) {

        // Java uses only the low five bits of an int shift distance, so shifts of 32 or more wrap
        // here. This matters in sm3_compress, which rotates T(j) by j up to 63.
        int realShift = k % 32;
        if (realShift == 0)
            return x;

        int t1 = x << realShift;
        int t2 = x >>> (32 - realShift);
        return t1 | t2;
    }

    /**
     * 2.4  置换函数（Permutation Function）
     *
     * P0(X) = X⊕cycleLeftShift(X, 9) ⊕cycleLeftShift(X, 17)
     * P1(X) = X⊕cycleLeftShift(X, 15)⊕cycleLeftShift(X, 23)
     *
     * @param X input 32-bit unsigned integer
     * @return a integer
     */
    final int P0(int X) {
        return X ^ cycleLeftShift(X, 9) ^ cycleLeftShift(X, 17);
    }

    final int P1(int X) {
        return X ^ cycleLeftShift(X, 15) ^ cycleLeftShift(X, 23);
    }



    /**
     * Builds the final one or two blocks from remain. For example, r_len=10 and m_size=10 give
     * k=367 and fill_len=10+46+8=64. r_len=60 and m_size=60 give k=479 and fill_len=128. A kept
     * full block (r_len=64, m_size=128) gives fill_len=64+56+8=128.
     */
    byte[] sm3_padding(){

        // dofinal throws here if bytes were passed to update but none are left to pad.
        if(r_len==0 && m_size!=0)
            throw new RuntimeException("r_len must not be zero when dofinal");

        int k = 0;

        // 计算prev + data数据总共的比特数
        // 原始数据总长度的二进制格式占用64位（8个字节）
        long m_bits = m_size*8;
        // 消息分组长度512
        int mod_bits = (int) (m_bits%512);
        // k+1 is the count of pad bits including the leading 1; it is always a multiple of 8
        // because m_bits is.
        int fill_len = 0;
        if(mod_bits<=447)
            // 消息填充长度k使得(m_bits+k+1+64)是512的倍数，由此我们可以针对不同mod_bits情况来得到k
            // 当mod_bits=447时，k=0
            k = 447-mod_bits;
        else
            k = 959-mod_bits;

        // bytes为对prev + data填充后的的最终数据，后续数据补位中的 1000...000 和k都规整到Byte格式处理；m_bits 还是Bit格式
        fill_len = r_len +(k+1) /8 +8;

        // Java zero-fills new arrays, so every byte not set below is already 0x00.
        byte[] xBuf = new byte[fill_len];

        // 第一步：复制剩余数据，并在末尾填充一个“1”
        for(int i=0;i<r_len;i++)
            xBuf[i]=remain[i];
        // The appended 1 bit, followed by seven zero bits.
        xBuf[r_len] = (byte)0x80;

        // 第二步：填充“0”
        for(int i=r_len+1;i<k/8;i++)
            xBuf[i]= (byte) 0x00;

        // 第三步：填充以bit为单位的原始消息长度，指定为64位，即8个字节，高位补 0；
        // 注意前面的bits已经换算为Byte为单位了 fill_len-8
        byte[] bytesLen = intToByteArray(m_bits);
        // Writes the 64-bit length in big-endian order into the last 8 bytes.
        for(int i=0;i<8;i++)
            xBuf[fill_len-8 +i] =bytesLen[i];
        return xBuf;
    }

    /**
     * Reads 16 big-endian words from data[position..position+63] and expands them. Indices 0..67
     * hold W and 68..131 hold W'.
     */
    int[] sm3_extend(byte[] data,int position){

        int[] W = new int [4*33];

        for (int i=0 ;i<16;i++){
            W[i] = byteArrayToInt(data, position);
            position+=4;
        }

        // Wj ← P1(W(j−16) ⊕ W(j−9) ⊕ cycleLeftShift(W(j−3), 15)) ⊕ cycleLeftShift(W(j−13), 7) ⊕ W(j−6);
        // 𝑗 = 16,17, ⋯ ,67.
        for (int j=16;j<68;j++){
            W[j] =P1(W[j-16] ^ W[j-9] ^ cycleLeftShift(W[j-3],15)) ^ cycleLeftShift(W[j-13],7)^W[j-6];
        }

        // W'j ← Wj ⊕ Wj+4，存放在W[68+j]，𝑗 = 0,1, ⋯ ,63
        for (int j=68;j<132;j++){
            // W'[j-68] is built from W[j-68] and W[j-64], which are the standard's Wj and Wj+4.
            W[j] = W[j-68]^W[j-68+4];
        }

        return W;
    }

    /**
     * Runs 64 rounds on a copy of the eight words. It leaves V unchanged and returns a new array
     * holding the round result XORed with V.
     */
    int[] sm3_compress(int[] V, int[] W){
        int SS1= 0, SS2= 0, TT1= 0 ,TT2= 0;
        int wA = V[0];
        int wB = V[1];
        int wC = V[2];
        int wD = V[3];
        int wE = V[4];
        int wF = V[5];
        int wG = V[6];
        int wH = V[7];

        for(int j=0;j<= 63;j++){
            // SS1 ← ((cycleLeftShift(A, 12) + E + cycleLeftShift(T(j), j)) ≪ 7);
            SS1 = (cycleLeftShift(cycleLeftShift(wA, 12) + wE	+ cycleLeftShift(T(j), j),7));
            // SS2 ← SS1 ⊕ (cycleLeftShift(A, 12))
            // W'j ← Wj ⊕ Wj+4.
            SS2 = SS1 ^ cycleLeftShift(wA, 12);
            // W[68 + j] is W'j from sm3_extend.
            TT1 = FF(j, wA, wB, wC) + wD + SS2 + W[68 + j];
            TT2 = GG(j, wE, wF, wG) + wH + SS1 + W[j];
            // The word moves must follow TT1 and TT2, which read the old A..H values; C and G are
            // rotated as they move down.
            wD = wC;
            wC = cycleLeftShift(wB, 9);
            wB = wA;
            wA = TT1;
            wH = wG;
            wG = cycleLeftShift(wF, 19);
            wF = wE;
            wE = P0(TT2);
        }


        int[] V1 = new int[8];
        V1[0] = wA ^ V[0];
        V1[1] = wB ^ V[1];
        V1[2] = wC ^ V[2];
        V1[3] = wD ^ V[3];
        V1[4] = wE ^ V[4];
        V1[5] = wF ^ V[5];
        V1[6] = wG ^ V[6];
        V1[7] = wH ^ V[7];
        return V1;

    }

    /**
     * Iterate Compress procedure
     *
     * @param msg message need to hash
     * @param msgLength message length
     * @param iv initial chaining value
     * @return chaining value after the last block
     */
    int[] sm3_loop(byte[] msg, int msgLength, int[] iv){

        // msgLength must be a whole number of 64-byte blocks; any leftover under 64 bytes throws.
        int left_bytes =msgLength;
        int position = 0;
        // This first allocation is replaced by each sm3_extend result.
        int[] w = new int[132];

        int[] ivTemp = iv;

        while(left_bytes>0){
            if (left_bytes<64)
                throw new RuntimeException("invalid size: msg.length="+ msg.length + ", msgLength="+msgLength+"\n");

            // 消息扩展
            w = sm3_extend(msg,position);

            // Each block's output becomes the chaining input for the next block; the caller's
            // array is not written.
            ivTemp = sm3_compress(ivTemp,w);

            // calculate next position
            left_bytes-=64;
            position+=64;
        }

        return ivTemp;
    }


    /**
     * Resets all state so the object can hash a new message after dofinal.
     */
    public void init(){
        System.arraycopy(SM3_IV,0,iv,0,HASH_INT_SIZE);
        m_size = 0L;
        r_len =0;
    }
    public void update(byte[] data){
        if(data == null || data.length==0)
            return;
        m_size+=data.length;
        byte[] dataToProcess = null;
        if(r_len>0){
            // The combined length passes one block. Whole blocks are processed, and the remainder
            // stays in remain. For example, r_len=10 and 100 new bytes give 110 bytes in all: 64
            // are processed and 46 are kept.
            if((r_len+data.length)>64){
                int iDataToProcess = (r_len+data.length-(r_len+data.length)%64);
                // 如果(r_len+data.length)%64 == 0，则保留最后64字节到remain中，留待dofinal时处理
                if( (r_len+data.length)%64 == 0 )
                    iDataToProcess -= 64;
                dataToProcess = new byte[iDataToProcess];
                System.arraycopy(remain, 0, dataToProcess, 0 , r_len);
                System.arraycopy(data, 0, dataToProcess, r_len , iDataToProcess - r_len);
                r_len = r_len+data.length - iDataToProcess;
                System.arraycopy(data, data.length - r_len, remain, 0 , r_len);
            } else {
                System.arraycopy(data, 0, remain, r_len, data.length);
                r_len += data.length;
            }
        } else {    // r_len==0
            // A length of 64 processes nothing and keeps the whole block. A length of 128
            // processes 64 bytes and keeps the last 64.
            if(data.length%64==0){
                r_len = 64;
                int iDataToProcess = data.length-r_len;
                System.arraycopy(data, iDataToProcess, remain, 0, r_len);
                if(iDataToProcess>0) {
                    dataToProcess = new byte[iDataToProcess];
                    System.arraycopy(data, 0, dataToProcess, 0, iDataToProcess);
                }
            } else {
                // For example, 100 bytes give 64 processed and r_len=36.
                int iDataToProcess = data.length - data.length%64;
                if(iDataToProcess > 63){
                    dataToProcess = new byte[iDataToProcess];
                    System.arraycopy(data, 0, dataToProcess, 0, iDataToProcess);
                }
                r_len = data.length%64;
                System.arraycopy(data, iDataToProcess, remain, 0, r_len);
            }
        }
        // loop
        if(dataToProcess!=null && dataToProcess.length>0)
            iv = sm3_loop(dataToProcess, dataToProcess.length, iv);
    }
    public byte[] dofinal(){
        // Padding adds one block, or two when the tail plus padding exceeds 64 bytes.
        byte[] data = sm3_padding();
        iv = sm3_loop(data,data.length,iv);
        byte[] r = new byte[HASH_INT_SIZE * 4];
        // Serialises each word big-endian, so iv[0] fills r[0..3].
        for (int i = 0; i < iv.length; i++) {
            byte[] tmp = intToByteArray(iv[i]);
            r[i * 4 + 0] = tmp[0];
            r[i * 4 + 1] = tmp[1];
            r[i * 4 + 2] = tmp[2];
            r[i * 4 + 3] = tmp[3];
        }
        return r;
    }


    /**
     * Big-endian: b[0] holds the top byte of value.
     */
    public static byte[] intToByteArray(long value) {
        byte[] b = new byte[8];
        for (int i = 0; i < 8; i++) {
            int offset = (b.length - 1 - i) * 8;
            //(无符号)右移offset位，与0xFF相与后(即取后8位)，再(byte)直接强转
            b[i] = (byte) ((value >>>  offset) & 0xFF);
        }
        return b;
    }
    /**
     * 整型转换为byte字节数组，该方法中采用无符号整型。
     *
     * @param value 待转换的int数据
     * @return 包含4个元素的byte型数组，共32位
     */
    public static byte[] intToByteArray(int value) {
        byte[] b = new byte[4];
        for (int i = 0; i < 4; i++) {
            int offset = (b.length - 1 - i) * 8;
            //(无符号的int)右移offset位，与0xFF相与后(即取后8位)，再(byte)直接强转
            b[i] = (byte) ((value >>>  offset) & 0xFF);
        }
        return b;
    }

    /**
     * Reads four bytes from offset as a big-endian int. The shifted bytes never overlap, so the
     * sum equals a bitwise OR.
     */
    public static int byteArrayToInt(byte[] b, int offset) {
        int value = 0;
        // 由高位到低位
        for (int i = 0; i < 4; i++) {
            // 定義移位數目
            int shift = (4 - 1 - i) * 8;
            // 往高位移
            value += (b[i + offset] & 0xFF) << shift;
        }
        return value;
    }
}
