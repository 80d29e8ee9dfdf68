/*
 * Drives a hardware crypto device over pooled socket connections by building binary requests by
 * hand and parsing the binary replies. Each device call borrows a HemConnection from the
 * SJY42Socket pool, writes a request (a big-endian total length, a 4-byte command code, then
 * fields), reads a reply (a length, a return value, then a payload only when that value is 0), and
 * returns the connection to the pool or discards it. Init must run cardOpen, initialize and login
 * in that order, because cardOpen stores the cardHandle that later requests carry. Key pair
 * generation, attribute reads, object lookup, signing and SSF33 key handling all build their
 * attribute lists as Template objects made of CkAttribute entries.
 */
package koal.common.emengine.impl.sjy42socket;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import koal.common.emengine.EMException;
import koal.common.emengine.impl.sjy42socket.connpool.HemConfigEntity;
import koal.common.emengine.impl.sjy42socket.connpool.HemConnection;
import koal.common.emengine.impl.sjy42socket.connpool.HemConnectionPoolFactory;
import koal.common.emengine.impl.sjy42socket.connpool.SJY42HemType;
import koal.common.emengine.util.IntByteArrayTrans;

import org.apache.commons.pool.ObjectPool;

/**
 * One instance holds the card handle that cardOpen obtains, and every request method reads it. The
 * connection pool itself is reached through HemConnectionPoolFactory, not through an instance
 * field, so instances share it.
 */
public class SJY42Socket implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Attribute type codes passed as the first argument of CkAttribute when a Template is built.
     * They are kept as ints and serialized by Template, not by this class.
     */
    private static int CKA_CLASS = 0x00000000;

    private static int CKA_KEY_TYPE = 0x00000100;

    private static int CKA_TOKEN = 0x00000001;

    private static int CKA_LABEL = 0x00000003;

    private static int CKA_ID = 0x00000102;
    
    private static int CKA_ENCRYPT = 0x00000104;

    private static int CKA_VERIFY = 0x0000010A;
    
    private static int CKA_WRAP = 0x00000106;
    
    private static int CKA_MODULUS_BITS = 0x00000121;
    
    private static int CKA_PUBLIC_EXPONENT = 0x00000122;
    
    private static int CKA_PRIVATE = 0x00000002;
    
    private static int CKA_SUBJECT = 0x00000101;
    
    private static int CKA_SENSITIVE = 0x00000103;
    
    private static int CKA_DECRYPT = 0x00000105;
    
    private static int CKA_SIGN = 0x00000108;
    
    private static int CKA_UNWRAP = 0x00000107;
    
    private static int CKA_MODULUS = 0x00000120;
    
    private static int CKA_PRIVATE_EXPONENT = 0x00000123;
    
    private static int CKA_PRIME_1 = 0x00000124;
    
    private static int CKA_PRIME_2 = 0x00000125;
    
    private static int CKA_EXPONENT_2 = 0x00000127;
    
    private static int CKA_EXPONENT_1 = 0x00000126;
    
    private static int CKA_COEFFICIENT = 0x00000128;
    
    private static int CKA_VALUE = 0x00000011;

    /**
     * Mechanism codes. Each becomes the type of a CkAttribute whose length is 0 and whose value is
     * null, and that attribute is sent in the mechanism slot of a request.
     */
    private static int CKM_SSF33 = 0x80001061;

    private static int CKM_RSA_PKCS = 0x00000001;
    
    /**
     * Single-byte flag values. Methods wrap them in one-element arrays so they can serve as 1-byte
     * CkAttribute values.
     */
    private static byte TRUE = 0x01;
    
    private static byte FALSE = 0x00;
    
    /**
     * Four-byte attribute values. Request builders copy them into buffers with put(byte[]), so the
     * byte order written here is the order sent, with no ByteBuffer conversion.
     */
    private final static byte[] CKK_RSA = 
    { 0x00, 0x00, 0x00, 0x00 };

    private final static byte[] CKO_PUBLIC_KEY = 
    { 0x02, 0x00, 0x00, 0x00 };

    private final static byte[] CKO_PRIVATE_KEY = 
    { 0x03, 0x00, 0x00, 0x00 };

    private final static byte[] CKO_SECRET_KEY = 
    { 0x00, 0x00, 0x00, 0x04 };

    private final static byte[] CKK_SSF33 = 
    { (byte) 0x80, 0x00, 0x00, 0x03 };

    /**
     * Sent only by SSF33Cipher, in the slot that follows cardHandle.
     */
    private final static byte[] DEVICE =
    {(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF };

    /**
     * Placed right after cardHandle in most requests. login also sends it, after its all-zero
     * device field.
     */
    private final static byte[] USER_ID = 
    { 0x00, 0x00, 0x00, 0x01 };

    // 8-byte user PIN sent with the login command
    private final static byte[] USER_PIN = "CHANGEME".getBytes();

    /**
     * Command codes. Each one fills bytes 4 to 7 of a request, right after the big-endian
     * total-length int.
     */
    private final static byte[] CMD_CARD_OPEN = 
    {0x00, 0x00, 0x70, 0x03 };

    private final static byte[] CMD_INITIALIZE = 
    { 0x00, 0x00, 0x70, 0x01 };

    private final static byte[] CMD_LOGIN = 
    { 0x00, 0x00, 0x70, 0x09 };

    private final static byte[] CMD_GENERATE_RANDOM = 
    { 0x00, 0x00, 0x70, 0x2f };

    private final static byte[] CMD_GENERATE_KEYPAIR = 
    { 0x00, 0x00, 0x70, 0x2a };

    private final static byte[] CMD_GET_ATTRIBUTE_VALUE = 
    { 0x00, 0x00, 0x70, 0x13 };

    private final static byte[] CMD_CREATE_OBJECT = 
    { 0x00, 0x00, 0x70, 0x10 };

    private final static byte[] CMD_FIND_OBJECT = 
    { 0x00, 0x00, 0x70, 0x15 };

    private final static byte[] CMD_DESTROY_OBJECT = 
    { 0x00, 0x00, 0x70, 0x12 };
    
    /**
     * Holds four zero bytes until cardOpen succeeds, and after that the handle the device
     * returned. It is sent unchanged in each later request, so calls made before Init send zeros.
     */
    private byte[] cardHandle = new byte[4];

    private int hSession;

    /**
     * Static, so it is shared by all instances. hexDump prints nothing while it is false.
     */
    private static boolean isDebug = false;

    public SJY42Socket()
    {
    }

    /**
     * Registers the pool configuration for this device type with the factory. getHemConnection
     * later reaches the pool through getInitedInstance, so this constructor (or another
     * getInstance call) must run before any device command. The no-argument constructor does none
     * of this.
     */
    public SJY42Socket(String ip, int port, int maxConn)
    {
        HemConfigEntity hce = new HemConfigEntity(ip, port, maxConn);
        HemConnectionPoolFactory.getInstance(hce, SJY42HemType.SJY42Socket);
    }

    /**
     * The four parameters are not used. Order matters: cardOpen sets cardHandle, and initialize
     * and login are sent after it. Any failure is thrown as an EMException and the remaining steps
     * are skipped.
     */
    public void Init(String configFile, String user, String pin, int slot)
            throws EMException
    {
        cardOpen();
        initialize();
        login();
    }
    
    // 取一连接
	private HemConnection getHemConnection() throws EMException {
		HemConnection hemConnection = null;
		try {
			// Any pool failure, including an exhausted pool or an uninitialized factory, is
			// rethrown as an EMException with code -1 and the cause's message appended.
			ObjectPool hemConnPool = HemConnectionPoolFactory
					.getInitedInstance(SJY42HemType.SJY42Socket).getPool();
			hemConnection = (HemConnection) hemConnPool.borrowObject();
		} catch (Exception e) {
			throw new EMException("获取加密机连接失败: " + e.getMessage(), -1);
		}
		return hemConnection;
	}

	/**
	 * 通知对象池不要再使用这个时效性的连接
	 * 
	 * @param hemConnection
	 */
	private void invalidConnection(HemConnection hemConnection) {

		// Disconnects the socket, then tells the pool to drop the object so it is never handed out
		// again. Every exception here is swallowed, so the caller's own error, if any, is the one
		// reported.
		try {
			hemConnection.disconnect();
			ObjectPool hemConnPool = HemConnectionPoolFactory
					.getInitedInstance(SJY42HemType.SJY42Socket).getPool();
			hemConnPool.invalidateObject(hemConnection);
			hemConnection = null;
		} catch (Exception e) {

		}
	}
	/**
	 * 归还连接
	 * @param hemConnection
	 */
	private void releaseConnection(HemConnection hemConnection)
	{
		// Puts a still-working connection back for reuse. Exceptions from returnObject are
		// swallowed, so a failed return goes unreported.
		try {
			ObjectPool hemConnPool = HemConnectionPoolFactory
					.getInitedInstance(SJY42HemType.SJY42Socket).getPool();
			hemConnPool.returnObject(hemConnection);
		} catch (Exception e) {

		}
	}

	/**
	 * Sends an 8-byte request and, on return value 0, reads 4 more bytes into cardHandle. The
	 * connection is discarded afterward whether or not the call succeeds.
	 */
	private void cardOpen() throws EMException {

		byte[] recvLenBuffer = new byte[4];
		byte[] rtnValueBuffer = new byte[4];
		HemConnection hc;
		
		try {
			hc = getHemConnection();
		} catch (Exception e) {
			throw new EMException("加密机初始化失败:获取加密机连接失败", -1);
		}

		try {
			// CardOpenCommand
			ByteBuffer cardOpenCommand = ByteBuffer.allocate(8);
			// The length field counts itself. Here it is 4 (length) + 4 (command) = 8, and the
			// same holds in every other request builder.
			cardOpenCommand.putInt(8);
			cardOpenCommand.put(CMD_CARD_OPEN);
			hc.send(cardOpenCommand.array());

			// rcv result
			hc.receive(recvLenBuffer, 0, 4);
			// The reply's length field was read above only to move the stream past it, so this
			// read lands on the return value.
			hc.receive(rtnValueBuffer, 0, 4);
			int rtnValue = ByteBuffer.wrap(rtnValueBuffer).getInt();

			if (rtnValue == 0)
			{
				// Overwrites the instance's cardHandle in place. Later requests copy this array,
				// so the new value reaches them.
				hc.receive(cardHandle, 0, 4);
			} 
			else
			{
				throw new EMException("CardOpen返回值错误", rtnValue);
			}

			// 不再使用就通知
			hc.disconnect();
			// The setup connection is not returned to the pool even on success. It is disconnected
			// here, and invalidConnection disconnects it again before invalidating it.
			invalidConnection(hc);
		} catch (Exception e) {
			e.printStackTrace();

			// The catch also catches the EMException thrown above for a non-zero return value.
			// That exception is rewrapped with code -1, so the device's code survives only in the
			// message text.
			try{
				// 不再使用就通知
				hc.disconnect();
				invalidConnection(hc);  
			}
			catch(Exception ex)
			{
				throw new EMException(ex.toString(), -1);
			}

			throw new EMException("CardOpen:"+e.toString(), -1);
		}

	}

	/**
	 * Sends a 12-byte request with no payload beyond a single int, and checks only the return
	 * value. Like cardOpen, it discards the connection afterward.
	 */
	private void initialize() throws EMException {

		byte[] recvLenBuffer = new byte[4];
		byte[] rtnValueBuffer = new byte[4];
		HemConnection hc;


		try {
			hc = getHemConnection();
		} catch (Exception e) {
			throw new EMException("加密机初始化失败:获取加密机连接失败", -1);
		}

		try {
			ByteBuffer InitializeCommand = ByteBuffer.allocate(12);
			// 4 (length) + 4 (command) + 4 (the int argument) = 12.
			InitializeCommand.putInt(12);
			InitializeCommand.put(CMD_INITIALIZE);
			// A fixed argument of 1, written big-endian as 00 00 00 01.
			InitializeCommand.putInt(1);
			hc.send(InitializeCommand.array());

			// rcv result
			hc.receive(recvLenBuffer, 0, 4);
			hc.receive(rtnValueBuffer, 0, 4);
			int rtnValue = ByteBuffer.wrap(rtnValueBuffer).getInt();

			if (rtnValue != 0)
			{
				throw new EMException("Initialize失败", rtnValue);
			}

			// 不再使用就通知
			hc.disconnect();
			invalidConnection(hc);
		} catch (Exception e) {
			try
			{
			// 不再使用就通知
			hc.disconnect();
			invalidConnection(hc);
			}
			catch(Exception ex)
			{
				throw new EMException(ex.toString(), -1);
			}
			throw new EMException("Initialize"+e.toString(), -1);
		}
	}

    /**
     * Deletes a device object. objectHandle must be exactly 4 bytes: the buffer has room for 20,
     * so a longer array overflows and a shorter one leaves zero bytes at the end.
     */
    private void destroyObject(byte[] objectHandle) throws EMException
    {
        byte[] recvLenBuffer = new byte[4];
        byte[] rtnValueBuffer = new byte[4];
        HemConnection hc;
        
        
        try {
            hc = getHemConnection();
        } catch (Exception e)
        {
            throw new EMException("加密机初始化失败:获取加密机连接失败", -1);
        }          
        
        try{
            // 20 bytes = length + command + cardHandle + USER_ID + objectHandle, at 4 bytes each.
            ByteBuffer command = ByteBuffer.allocate(4 + 4 + 4 + 4 + 4);
            
            command.putInt(20);
            command.put(CMD_DESTROY_OBJECT);
            command.put(cardHandle);
            command.put(USER_ID);
            command.put(objectHandle);
            
            hc.send(command.array());

            hc.receive(recvLenBuffer,0,4);
            hc.receive(rtnValueBuffer,0,4);
            
            int rtnValue = ByteBuffer.wrap(rtnValueBuffer).getInt();
                      
           if (rtnValue != 0)
            {
               throw new EMException("Destroy_Object返回值错误: "+rtnValue, rtnValue);
            }
           
           // Unlike the setup commands, a successful call hands the connection back to the pool
           // for reuse.
           releaseConnection(hc);
        } catch (Exception e)
        {
            e.printStackTrace();
            try
            {
                // 不再使用就通知
                hc.disconnect();
                invalidConnection(hc);
            }
            catch(Exception ex)
            {
                throw new EMException(ex.toString(), -1);
            }
            
            throw new EMException("Destroy_Object:"+e.toString(), -1);
        }       
        
    }

	/**
	 * Sends the login request and, on success, reads a length-prefixed reply field and throws it
	 * away. The connection is discarded afterward, as in the other setup steps.
	 */
	private void login() throws EMException {

		byte[] recvLenBuffer = new byte[4];
		byte[] rtnValueBuffer = new byte[4];
		HemConnection hc;
		
		try {
			hc = getHemConnection();
		} catch (Exception e) {
			throw new EMException("加密机初始化失败:获取加密机连接失败", -1);
		}


		try {
			byte[] device =
			{ 0x00, 0x00, 0x00, 0x00 };
			byte[] pinLen =
			{ 0x00, 0x00, 0x00, 0x08 };
			byte[] routPinLen =
			{ 0x00, 0x00, 0x00, 0x04 };

			// 6 fixed 4-byte fields + 8 bytes of PIN + 4 = 36, the same value written as the
			// length field.
			ByteBuffer command = ByteBuffer.allocate(4 + 4 + 4 + 4 + 4 + 4 + 8 + 4);

			command.putInt(36);
			command.put(CMD_LOGIN);
			command.put(cardHandle);
			command.put(device);
			command.put(USER_ID);
			command.put(pinLen);

			// The buffer reserves exactly 8 bytes for the PIN, to match pinLen. A PIN of another
			// length would overflow the buffer or leave trailing zeros, and pinLen would no longer
			// match it.
			command.put(SJY42Socket.USER_PIN);
			command.put(routPinLen);

			hc.send(command.array());

			hc.receive(recvLenBuffer, 0, 4);
			hc.receive(rtnValueBuffer, 0, 4);

			int rtnValue = ByteBuffer.wrap(rtnValueBuffer).getInt();

			// On success, the reply carries a 4-byte big-endian length and then that many bytes.
			// Both must be read so the stream is fully consumed before the connection is dropped.
			if (rtnValue == 0)
			{
				byte[] rtnRoutPinLenBuf = new byte[4];

				hc.receive(rtnRoutPinLenBuf, 0, 4);
				int rtnRoutPinLen = ByteBuffer.wrap(rtnRoutPinLenBuf).getInt();

				byte[] rtnRoutPinBuf = new byte[rtnRoutPinLen];
				hc.receive(rtnRoutPinBuf, 0, rtnRoutPinLen);

			} else
			{
				throw new EMException("Login返回值错误", rtnValue);
			}

			// 不再使用就通知
			hc.disconnect();
			invalidConnection(hc);
		} catch (Exception e)
		{
			e.printStackTrace();
			try
			{
				// 不再使用就通知
			hc.disconnect();
			invalidConnection(hc);
			}
			catch(Exception ex)
			{
				throw new EMException(ex.toString(), -1);
			}
			throw new EMException("CardOpen:"+e.toString(), -1);
		}

	}

    /**
     * Asks the device for length random bytes. The reply must hold at least that many bytes after
     * the return value, because exactly length bytes are read. On a non-zero return the exception
     * message says Login, though this is the random-number request.
     */
    public byte[] genRandom(int length) throws Exception
    {
        byte[] recvLenBuffer = new byte[4];
        byte[] rtnValueBuffer = new byte[4];
        HemConnection hc;
        
        
        try {
            hc = getHemConnection();
        } catch (Exception e)
        {
            throw new EMException("加密机初始化失败:获取加密机连接失败", -1);
        }

        try
        {
            byte[] device =
            { 0x00, 0x00, 0x00, 0x00 };
            
            // 20 bytes = length + command + cardHandle + a zero device field + the requested
            // count.
            ByteBuffer command = ByteBuffer.allocate(4 + 4 + 4 + 4 + 4 );

            command.putInt(20);
            command.put(CMD_GENERATE_RANDOM);
            command.put(cardHandle);
            command.put(device);
            command.putInt(length);
            
            hc.send(command.array());

            hc.receive(recvLenBuffer,0,4);
            hc.receive(rtnValueBuffer,0,4);
            
            int rtnValue = ByteBuffer.wrap(rtnValueBuffer).getInt();
           
           if (rtnValue == 0)
            {
               // The output array is sized from the caller's length, not from the reply's length
               // field. For example, length 16 reads exactly 16 bytes after the return value.
               byte[] randomData = new byte[length];

               hc.receive(randomData, 0, length);
               
               releaseConnection(hc);
               
               return randomData;               
            }
            else
            {
                throw new EMException("Login返回值错误", rtnValue);
            }
            
        } catch (Exception e)
        {
            e.printStackTrace();
            try
            {
                // 不再使用就通知
                hc.disconnect();
                invalidConnection(hc);  
            }
            catch(Exception ex)
            {
                throw new EMException(ex.toString(), -1);
            }

            throw new EMException("genRandom:"+e.toString(), -1);
        }           
        
    }

    /**
     * Prints len bytes from data[offset] as two uppercase hex digits each, 16 bytes per line,
     * under a header showing desc and len. offset + len must stay within data.
     */
    public static void hexDump(String desc, byte[] data, int offset, int len)
    {
        if (isDebug)
        {
            int n = 0;
            System.out.println();
            System.out.println(desc + "[" + len + "]");
            for (int i = 0; i < len; i++)
            {
                if (i > 0 && i % 16 == 0)
                    System.out.println();
                // The high nibble comes first. For byte 0xAB, n = 10 gives (char)(10 + 0x41 - 10)
                // = 'A', and the low nibble 11 then gives 'B'. Values below 10 are offset from
                // 0x30, so 7 becomes '7'.
                n = (data[i + offset] & 0xf0) >> 4;
                if (n >= 10)
                    System.out.print((char) (n + 0x41 - 10));
                else
                    System.out.print((char) (n + 0x30));
                n = data[i + offset] & 0x0f;
                if (n >= 10)
                    System.out.print((char) (n + 0x41 - 10));
                else
                    System.out.print((char) (n + 0x30));
                System.out.print(' ');
            }
            System.out.println();
        }
    }

    /**
     * Builds public and private key templates, sends them in one request, and copies the two
     * 4-byte handles from the reply into the caller's arrays. Both output arrays must already be
     * at least 4 bytes long, and they are left unchanged on failure.
     */
    public void generateKeyPairHandle(int keyLen, byte[] pubKeyHandle,
            byte[] priKeyHandle) throws Exception
    {
        byte[] TRUEBytes = {TRUE};
        byte[] FALSEBytes = {FALSE};
        byte[] lable =
        { 0x54, 0x65, 0x73, 0x74, 0x20, 0x4b, 0x65, 0x79 };
        byte[] id =
        { 0x01, 0x00, 0x00, 0x00 };

        byte[] subject =
        { 0x01 };

        byte[] recvLenBuffer = new byte[4];
        byte[] rtnValueBuffer = new byte[4];
        
        // The modulus size is written little-endian, unlike the big-endian request fields. For
        // example, keyLen 1024 (0x400) becomes 00 04 00 00.
        ByteBuffer keyLenthBuffer = ByteBuffer.allocate(4);
        keyLenthBuffer.order(ByteOrder.LITTLE_ENDIAN);
        keyLenthBuffer.putInt(keyLen);
        
                
        
        // Type 0, length 0 and a null value. Its getLength() result is written into the
        // mechanism-length field below, and its bytes come right after that.
        CkAttribute mechanism = new CkAttribute(0x00000000, 0x00000000, null);

        // Nine attributes whose lengths (4, 4, 1, 4, 8, 1, 1, 1, 4) must match the size of each
        // value array, because the length is passed separately from the array.
        Template pubkeyAttributes = new Template();
        pubkeyAttributes.addAttribute(new CkAttribute(SJY42Socket.CKA_CLASS,
                4, SJY42Socket.CKO_PUBLIC_KEY));
        pubkeyAttributes.addAttribute(new CkAttribute(
                SJY42Socket.CKA_KEY_TYPE, 4,
                SJY42Socket.CKK_RSA));
        pubkeyAttributes.addAttribute(new CkAttribute(SJY42Socket.CKA_TOKEN,
                1, FALSEBytes));
        pubkeyAttributes.addAttribute(new CkAttribute(SJY42Socket.CKA_ID,
                4, id));
        pubkeyAttributes.addAttribute(new CkAttribute(SJY42Socket.CKA_LABEL,
                8, lable));
        pubkeyAttributes.addAttribute(new CkAttribute(SJY42Socket.CKA_ENCRYPT,
                1, TRUEBytes));
        pubkeyAttributes.addAttribute(new CkAttribute(SJY42Socket.CKA_VERIFY,
                1, TRUEBytes));
        pubkeyAttributes.addAttribute(new CkAttribute(SJY42Socket.CKA_DECRYPT,
                1, TRUEBytes));
        pubkeyAttributes.addAttribute(new CkAttribute(
                SJY42Socket.CKA_MODULUS_BITS, 4, keyLenthBuffer.array()));

        // The private key template carries no CKA_ID, so findKey, which searches by ID, matches
        // only the public half of this pair.
        Template prikeyAttributes = new Template();
        prikeyAttributes.addAttribute(new CkAttribute(SJY42Socket.CKA_CLASS,
                4, SJY42Socket.CKO_PRIVATE_KEY));
        prikeyAttributes.addAttribute(new CkAttribute(
                SJY42Socket.CKA_KEY_TYPE, 4,
                SJY42Socket.CKK_RSA));
        prikeyAttributes.addAttribute(new CkAttribute(SJY42Socket.CKA_TOKEN,
                1, FALSEBytes));
        prikeyAttributes.addAttribute(new CkAttribute(SJY42Socket.CKA_PRIVATE,
                1, TRUEBytes));
        prikeyAttributes.addAttribute(new CkAttribute(SJY42Socket.CKA_SUBJECT,
                1, subject));
        prikeyAttributes.addAttribute(new CkAttribute(SJY42Socket.CKA_LABEL,
                8, lable));
        prikeyAttributes.addAttribute(new CkAttribute(SJY42Socket.CKA_SENSITIVE,
                1, FALSEBytes));

        prikeyAttributes.addAttribute(new CkAttribute(SJY42Socket.CKA_DECRYPT,
                1, TRUEBytes));
        prikeyAttributes.addAttribute(new CkAttribute(SJY42Socket.CKA_SIGN,
                1, TRUEBytes));
        prikeyAttributes.addAttribute(new CkAttribute(SJY42Socket.CKA_UNWRAP,
                1, TRUEBytes));

        HemConnection hc;
        
        try {
            hc = getHemConnection();
        } catch (Exception e) {
            throw new EMException("加密机初始化失败:获取加密机连接失败", -1);
        }

        try{
            // Nine 4-byte fields (36 bytes) plus the serialized mechanism and both templates. The
            // length field below repeats the same sum, so the two expressions must be changed
            // together.
            ByteBuffer command = ByteBuffer.allocate(4
                    + 4
                    + 4
                    + 4
                    + 4
                    + 4
                    + 4
                    + 4
                    + 4
                    + mechanism.getLength()
                    + pubkeyAttributes.getLength()
                    + prikeyAttributes.getLength()
                    );
            command.putInt(36 + mechanism.getLength()
                    + pubkeyAttributes.getLength()
                    + prikeyAttributes.getLength());
            command.put(SJY42Socket.CMD_GENERATE_KEYPAIR);
            command.put(cardHandle);
            command.put(SJY42Socket.USER_ID);
            
    //      CkAttribute mechanism
            command.putInt(mechanism.getLength());
            command.put(mechanism.ToBytes());
    //      CkAttribute pubkeyAttributes
            command.putInt(pubkeyAttributes.getAttributeCount());
            command.putInt(pubkeyAttributes.getLength());
            command.put(pubkeyAttributes.ToBytes());
    //      CkAttribute prikeyAttributes
            command.putInt(prikeyAttributes.getAttributeCount());
            command.putInt(prikeyAttributes.getLength());
            command.put(prikeyAttributes.ToBytes());
            
            hc.send(command.array());

            hc.receive(recvLenBuffer,0,4);
            hc.receive(rtnValueBuffer,0,4);
            int rtnValue = ByteBuffer.wrap(rtnValueBuffer).getInt();
            
            if (rtnValue == 0)
            {
                byte[] rtnPubKeyHandle = new byte[4];
                hc.receive(rtnPubKeyHandle, 0, 4);
                byte[] rtnPriKeyHandle = new byte[4];
                hc.receive(rtnPriKeyHandle, 0, 4);
                
                // Only the first 4 bytes of each caller array are written. Anything past them is
                // left as it was.
                System.arraycopy(rtnPubKeyHandle, 0, pubKeyHandle, 0, 4);
                System.arraycopy(rtnPriKeyHandle, 0, priKeyHandle, 0, 4);
            }else{
                throw new EMException("generateKeyPair返回值错误"+rtnValue, rtnValue);
            }

            releaseConnection(hc);
        }catch (Exception e){
            e.printStackTrace();
            try{
                // 不再使用就通知
                hc.disconnect();
                invalidConnection(hc);
            }
            catch(Exception ex){
                throw new EMException(ex.toString(), -1);
            }    
            throw new EMException("generateKeyPair:"+e.toString(), -1);
        }    
    }

    /**
     * @param keyHandle
     * @param isDestory
     *            true:删除句柄;false保留句柄
     * @return
     * @throws Exception
     */
    public PubKeyAttribute getPubKeyAttrs(byte[] keyHandle, boolean isDestory)
            throws Exception
    {

        // Requests the modulus and public exponent through getAttributeValue, with 256-byte
        // buffers for each. It can delete the key object afterward when isDestory is true, and the
        // values are read before that deletion.
        Template pubkeyTemplate = new Template();

        byte[] modulus = new byte[256];
        byte[] pubExp = new byte[256];

        pubkeyTemplate.addAttribute(new CkAttribute(CKA_MODULUS,
                256, modulus));
        pubkeyTemplate.addAttribute(new CkAttribute(CKA_PUBLIC_EXPONENT,
                256, pubExp));

        // The values come from the Template parsed from the device reply, not from the modulus and
        // pubExp buffers passed in. Those buffers only size the request.
        Template template = getAttributeValue(keyHandle, pubkeyTemplate);

        // The deletion uses a second pooled connection. If it fails, the exception propagates and
        // the attributes already read are not returned.
        if (isDestory)
        {
            destroyObject(keyHandle);
        }

        return new PubKeyAttribute(template
                .getAttributeValue(SJY42Socket.CKA_MODULUS),
                template.getAttributeValue(SJY42Socket.CKA_PUBLIC_EXPONENT));
    }

    /**
     * Reads eight RSA components from the key object. The 256-byte buffers are used for values as
     * wide as the modulus and the 128-byte buffers for the half-width components. The key object
     * is not deleted here.
     */
    public PrvKeyAttribute getPrvKeyAttrs(byte[] keyHandle, boolean isDestory)
            throws Exception
    {
        Template prikeyTemplate = new Template();

        byte[] prvKey_n = new byte[256];
        byte[] prvKey_e = new byte[256];
        byte[] prvKey_d = new byte[256];
        byte[] prvKey_p = new byte[128];
        byte[] prvKey_q = new byte[128];
        byte[] prvKey_dp = new byte[128];
        byte[] prvKey_dq = new byte[128];
        byte[] prvKey_qInv = new byte[128];

        prikeyTemplate.addAttribute(new CkAttribute(CKA_MODULUS,
                256, prvKey_n));
        prikeyTemplate.addAttribute(new CkAttribute(CKA_PUBLIC_EXPONENT,
                256, prvKey_e));
        prikeyTemplate.addAttribute(new CkAttribute(CKA_PRIVATE_EXPONENT,
                256, prvKey_d));
        prikeyTemplate.addAttribute(new CkAttribute(CKA_PRIME_1,
                128, prvKey_p));
        prikeyTemplate.addAttribute(new CkAttribute(CKA_PRIME_2,
                128, prvKey_q));
        prikeyTemplate.addAttribute(new CkAttribute(CKA_EXPONENT_1,
                128, prvKey_dp));
        prikeyTemplate.addAttribute(new CkAttribute(CKA_EXPONENT_2,
                128, prvKey_dq));
        prikeyTemplate.addAttribute(new CkAttribute(CKA_COEFFICIENT,
                128, prvKey_qInv));

        // Each value passed to PrvKeyAttribute is whatever getAttributeValue on the returned
        // Template gives for that type.
        Template template = getAttributeValue(keyHandle, prikeyTemplate);

        return new PrvKeyAttribute(template
                .getAttributeValue(SJY42Socket.CKA_MODULUS), template
                .getAttributeValue(SJY42Socket.CKA_PUBLIC_EXPONENT), template
                .getAttributeValue(SJY42Socket.CKA_PRIVATE_EXPONENT), template
                .getAttributeValue(SJY42Socket.CKA_PRIME_1), template
                .getAttributeValue(SJY42Socket.CKA_PRIME_2), template
                .getAttributeValue(SJY42Socket.CKA_EXPONENT_1), template
                .getAttributeValue(SJY42Socket.CKA_EXPONENT_2), template
                .getAttributeValue(SJY42Socket.CKA_COEFFICIENT));
    }

    /**
     * 
     * @param keyHandle
     * @param template
     * @return
     * @throws Exception
     */
    private Template getAttributeValue(byte[] keyHandle, Template template)
            throws Exception
    {
        // Sends the template's attribute types and lengths for one object handle, reads a reply
        // whose size comes from its own length field, and parses the remainder back into a
        // Template. keyHandle must be 4 bytes.
        byte[] recvLenBuffer = new byte[4];
        byte[] rtnValueBuffer = new byte[4];
        
        HemConnection hc;
        
        try {
            hc = getHemConnection();
        } catch (Exception e) {
            throw new EMException("加密机初始化失败:获取加密机连接失败", -1);
        }

        try{
            ByteBuffer command = ByteBuffer.allocate(4 + 4 + 4 + 4 + 4 + 4 + 4
                    + template.getLength());
            // 7 fixed fields (28 bytes) + the template bytes, and the allocation above makes the
            // same sum.
            command.putInt(28 + template.getLength());
            command.put(CMD_GET_ATTRIBUTE_VALUE);
            command.put(cardHandle);
            command.put(USER_ID);
            command.put(keyHandle);
            
            command.putInt(template.getAttributeCount());
            command.putInt(template.getLength());
            command.put(template.ToBytes());
            
            hc.send(command.array());
            // recv response from encrypt machine
            hc.receive(recvLenBuffer,0,4);
            // Unlike most methods, this one uses the reply length, because the template's size is
            // known only from the reply.
            int recvLen = ByteBuffer.wrap(recvLenBuffer).getInt();  
            
            hc.receive(rtnValueBuffer,0,4);
            int rtnValue = ByteBuffer.wrap(rtnValueBuffer).getInt();
            
            if (rtnValue != 0)
            {
                throw new EMException("getAttributeValue返回值错误" + rtnValue, rtnValue);
            }
            
            // The reply length counts its own 4 bytes and the 4-byte return value. For example,
            // recvLen 520 leaves 512 bytes of template.
            int templateLen = recvLen - 8;
            byte[] rtnTemplateBytes = new byte[templateLen];
            hc.receive(rtnTemplateBytes, 0, templateLen);
            
            hexDump("template:", rtnTemplateBytes, 0, rtnTemplateBytes.length);
            
            // Parsing happens before the connection is released, so a parse failure sends it down
            // the discard path in the catch.
            Template rtnTemplate = Template.CreateFromBytes(rtnTemplateBytes);
            
            releaseConnection(hc);
            return rtnTemplate;
        }catch (Exception e){
            e.printStackTrace();
            try{
                hc.disconnect();
                invalidConnection(hc);    
            }
            catch(Exception ex){
                throw new EMException(ex.toString(), -1);
            }
            
            throw new EMException("getAttributeValue:"+e.toString(), -1);
        }   
    }
    
    /**
     * Looks up the private and then the public key by the same ID and stores the raw handle bytes
     * from each lookup. Any failure in either lookup discards the partial result and throws a
     * plain Exception carrying the original message.
     */
    public KeyPairInfo getKeyPairInfoByID(int id) 
    throws Exception
    {
    	KeyPairInfo keyPairInfo = new KeyPairInfo();
    	byte[] private_key_handle = null;
    	byte[] public_key_handle  = null;
    	
    	try
    	{
    		// findKey returns every matching handle as 4-byte groups, so this array can be empty
    		// or longer than 4 bytes when zero or several objects share the ID.
    		private_key_handle = findKey(id,true);
    		public_key_handle  = findKey(id,false);

    		keyPairInfo.setPrvKeyHandle(private_key_handle);
      		keyPairInfo.setPubKeyHandle(public_key_handle);
      		keyPairInfo.setId(id);    		
    	}
    	catch(Exception e)
    	{
    		keyPairInfo = null;
    		throw new Exception("导入密钥对失败: " + e.getMessage()); 		
    	}
    	
    	return keyPairInfo;
    }
    
    /**
     * Searches for RSA objects of the chosen class carrying the given ID, and returns the raw
     * reply handles without converting them. The request ends with a search limit, a fixed 4-byte
     * field and a trailing int.
     */
    private byte[] findKey(int nID, boolean isPrivate)
    throws Exception
    {
    	byte[] recvLenBuffer = new byte[4];
    	byte[] rtnValueBuffer = new byte[4];
    	HemConnection hc;
    	
    	// Must equal the number of attributes added below (class, key type and ID), because the
    	// device receives this count separately from the template bytes.
    	int num = 3;
        Template template = new Template();
        if (isPrivate)
        {
            template.addAttribute(new CkAttribute(CKA_CLASS,
                    4, CKO_PRIVATE_KEY));
        } else
        {
            template.addAttribute(new CkAttribute(CKA_CLASS,
                    4, CKO_PUBLIC_KEY));
        }
        template.addAttribute(new CkAttribute(CKA_KEY_TYPE,
                4, CKK_RSA));
        // 加密机需要小字节序的ID
        ByteBuffer idAlias = ByteBuffer.allocate(4);
        idAlias.order(ByteOrder.LITTLE_ENDIAN);
        // An nID of 1 becomes 01 00 00 00, the same bytes generateKeyPairHandle stores as the
        // public key's ID; the private key it makes has no ID and is not found here.
        idAlias.putInt(nID);
        template.addAttribute(new CkAttribute(CKA_ID, 4,
                idAlias.array()));
        
        // A fixed 4-byte value written into the request after the search limit. The reply handles
        // are read into separate arrays and never into this one.
        byte[] keyHandle = {0x00,0x12, (byte)0xde, (byte) 0xc0};
		int maxCount = 1;

		try {
			hc = getHemConnection();
		} catch (Exception e) {
			throw new Exception("获取连接出错");
		}

		try {
			ByteBuffer command = ByteBuffer.allocate(4 + 4 + 4 + 4 + 4 + 4
					+ template.getLength() + 4 + 4 + 4);
			// 6 leading fields + template + 3 trailing fields: 24 + 12 = 36 bytes plus the
			// template, and the allocation above makes the same sum.
			command.putInt(36 + template.getLength());
			command.put(CMD_FIND_OBJECT);
			command.put(cardHandle);
			command.put(USER_ID);
			command.putInt(num);
			command.putInt(template.getLength());
			command.put(template.ToBytes());
			command.putInt(maxCount);
			command.put(keyHandle);
			command.putInt(1);
			hexDump(" findKey send:", command.array(), 0, command.capacity());
			
			hc.send(command.array());


			// recv response from encrypt machine
			hc.receive(recvLenBuffer, 0, 4);
			hc.receive(rtnValueBuffer, 0, 4);
			int rtnValue = ByteBuffer.wrap(rtnValueBuffer).getInt();
			

			if (rtnValue == 0) 
			{
				byte[] rtnCountByte = new byte[4];
				hc.receive(rtnCountByte, 0, 4);
				// The reply gives a handle count, and each handle is 4 bytes. For example, a count
				// of 2 reads 8 bytes, and a count of 0 returns an empty array.
				int keyHandleLen = 4*ByteBuffer.wrap(rtnCountByte).getInt();
				byte[] objHandle = new byte[keyHandleLen];
				hc.receive(objHandle, 0, keyHandleLen);
				
				releaseConnection(hc);
				return objHandle;
				
			} 
			else 
			{
				throw new EMException("findKey返回值错误" + rtnValue, rtnValue);
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				// 不再使用就通知
				hc.disconnect();
				invalidConnection(hc);
			} catch (Exception ex) {
				throw new EMException(ex.toString(), -1);
			}
			
			throw new EMException("find key:"+e.toString(), -1);
		}
	
    }

    /**
     * Native methods are bound through JNI at run time. Calling one without a loaded library that
     * provides it throws UnsatisfiedLinkError.
     */
    public native int getPublicKeyAttrByHandle(int keyHandle,
            PubKeyAttribute pubKeyAttribute);

    public native byte[] PrvKeyDec(int keyHandle, byte[] data);

    public native byte[] PrvKeyEnc(int keyHandle, byte[] data);

    public native byte[] PubKeyDec(int keyHandle, byte[] data);

    public native byte[] PubKeyEnc(int keyHandle, byte[] data);

    /**
     *<p>
     * 返回签名
     *</p>
     * @param handle
     * @param data
     * @return
     * @throws Exception
     */
    public byte[] Sign(byte[] handle, byte[] data)
            throws Exception
    {
        // 命令号;NewSigns命令标识，类型为UNSIGNED LONG。;0x00007020
        byte[] signCmd={0x00,0x00,0x70,0x20};
        // 输入的放在加密机内部的字符串密码长度，如“11111111”长度为8。类型为UNSIGNED LONG.
        // 如果该字符串为空，则长度为0。
        byte[] pinLen = { 0x00, 0x00, 0x00, 0x00 };
        // 签名结果长度，UNSIGNED LONG型。
        byte[] signature = {0x00,0x30,0x00,0x20};
        
        byte[] recvLenBuffer = new byte[4];
        byte[] rtnValueBuffer = new byte[4];

        // Both Sign overloads send the same request with a mechanism-only attribute. In this one,
        // handle must be exactly 4 bytes, because the buffer size assumes a 4-byte handle field.
        CkAttribute mechanismSign = new CkAttribute(SJY42Socket.CKM_RSA_PKCS,
                0x00000000, null);
        
        
        HemConnection hc;
        
        try {
            hc = getHemConnection();
        } catch (Exception e) {
            throw new EMException("加密机初始化失败:获取加密机连接失败", -1);
        }
        
        try{
            
            // Request size is 40 + mechanism length + data length. For example, 20 bytes of data
            // with an m-byte mechanism gives 60 + m bytes. The length field below, 36 + m + data +
            // signature.length, equals this because signature.length is 4.
            ByteBuffer command = ByteBuffer.allocate(4 + 4 + 4 + 4 + 4 + 4
                    + mechanismSign.getLength() + 4 + data.length +4 + signature.length + 4 );
            command.putInt(36 + mechanismSign.getLength() + data.length + signature.length);
            command.put(signCmd);
            command.put(cardHandle);
            command.put(USER_ID);
            
            command.putInt(mechanismSign.getLength());
            command.put(mechanismSign.ToBytes());
            // Sent as given, with no byte-order conversion. It is followed by an all-zero PIN
            // length, so no PIN bytes are sent.
            command.put(handle);
            command.put(pinLen);
            command.putInt(data.length);
            command.put(data);
            command.put(signature);
            // 256 is sent as a capacity value after the fixed 4-byte signature field. The reply's
            // own length field decides how many signature bytes are read.
            command.putInt(256);
                      
            hexDump(" sign:", command.array(), 0, command.capacity());
            
            hc.send(command.array());
            
            // get response
            hc.receive(recvLenBuffer,0,4);
            hc.receive(rtnValueBuffer,0,4);
            int rtnValue = ByteBuffer.wrap(rtnValueBuffer).getInt();
            
            if (rtnValue == 0)
            {
                byte[] rtnSignLenByte = new byte[4]; // 4 = len(Sign_Len)
                hc.receive(rtnSignLenByte, 0, 4);
                int signLen = ByteBuffer.wrap(rtnSignLenByte).getInt();
                
                // The signature array is sized from the reply, so its length can differ from the
                // 256 sent in the request.
                byte[] sign = new byte[signLen];
                hc.receive(sign, 0, signLen);
                releaseConnection(hc);
                return sign;
            }else{
                throw new EMException("Sign返回值错误" + rtnValue,rtnValue);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            
            try{
                // 不再使用就通知
                hc.disconnect();
                invalidConnection(hc);
            }
            catch(Exception ex){
                throw new EMException(ex.toString(), -1);
            }
            throw new EMException("sign:"+e.toString(), -1);
        }
        
    }
    
    /**
     * Same request layout as the byte[] overload. The int handle is turned into bytes by
     * IntByteArrayTrans.intToByteArray, and the buffer reserves four bytes for them.
     */
    public byte[] Sign(int handle, byte[] data) throws Exception
    {   
        // 命令号;NewSigns命令标识，类型为UNSIGNED LONG。;0x00007020
        byte[] signCmd={0x00,0x00,0x70,0x20};
        // 输入的放在加密机内部的字符串密码长度，如“11111111”长度为8。类型为UNSIGNED LONG.
        // 如果该字符串为空，则长度为0。
        byte[] pinLen = { 0x00, 0x00, 0x00, 0x00 };
        // 签名结果长度，UNSIGNED LONG型。
        byte[] signature = {0x00,0x30,0x00,0x20};
        
        byte[] recvLenBuffer = new byte[4];
        byte[] rtnValueBuffer = new byte[4];
        
        CkAttribute mechanismSign = new CkAttribute(SJY42Socket.CKM_RSA_PKCS,
                0x00000000, null);
        
        HemConnection hc;
        
        try {
            hc = getHemConnection();
        } catch (Exception e) {
            throw new EMException("加密机初始化失败:获取加密机连接失败", -1);
        }
        
        try{  
            ByteBuffer command = ByteBuffer.allocate(4 + 4 + 4 + 4 + 4 + 4
                    + mechanismSign.getLength() + 4 + data.length +4 + signature.length + 4 );
            command.putInt(36 + mechanismSign.getLength() + data.length + signature.length);
            command.put(signCmd);
            command.put(cardHandle);
            command.put(USER_ID);
            
            command.putInt(mechanismSign.getLength());
            command.put(mechanismSign.ToBytes());
            command.put(IntByteArrayTrans.intToByteArray(handle));
            command.put(pinLen);
            command.putInt(data.length);
            command.put(data);
            command.put(signature);
            command.putInt(256);
                      
            hexDump(" sign:", command.array(), 0, command.capacity());
            
            hc.send(command.array());
            
            // get response
            hc.receive(recvLenBuffer,0,4);
            hc.receive(rtnValueBuffer,0,4);
            int rtnValue = ByteBuffer.wrap(rtnValueBuffer).getInt();
            
            if (rtnValue == 0)
            {
                byte[] rtnSignLenByte = new byte[4];
                hc.receive(rtnSignLenByte, 0, 4);
                // The signature length is read as a binary int, as in the byte[] overload of Sign.
                int signLen = ByteBuffer.wrap(rtnSignLenByte).getInt();
                
                byte[] sign = new byte[signLen];
                hc.receive(sign, 0, signLen);
                releaseConnection(hc);
                return sign;
            }else{
                throw new EMException("Sign返回值错误" + rtnValue,rtnValue);
            }
        } catch (Exception e) {
            e.printStackTrace();            
            try{
                // 不再使用就通知
                hc.disconnect();
                invalidConnection(hc);
            }
            catch(Exception ex){
                throw new EMException(ex.toString(), -1);
            }
            throw new EMException("sign:"+e.toString(), -1);
        }    
    }

    /**
     * Stores the given bytes on the device as an SSF33 secret key and returns the new object
     * handle as a big-endian int. The value length is taken from value.length, so any size is
     * sent.
     */
    public int genSSF33Key(byte[] value) throws EMException {
		byte[] recvLenBuffer = new byte[4];
		byte[] rtnValueBuffer = new byte[4];
		
		//参数长度可变，所以modulus_bits,id，label，不设置
		int num = 5;//与下面的模版属性个数对应
		Template template = new Template();
        template.addAttribute(new CkAttribute(SJY42Socket.CKA_CLASS,
                4, CKO_SECRET_KEY));
        template.addAttribute(new CkAttribute(CKA_KEY_TYPE, 4, CKK_SSF33));
        // The attribute length is value.length, so this template entry always matches the array it
        // describes.
        template.addAttribute(new CkAttribute(CKA_VALUE, value.length, value));
        template.addAttribute(new CkAttribute(CKA_ENCRYPT, 1, new byte[] { TRUE }));
        template.addAttribute(new CkAttribute(CKA_DECRYPT, 1, new byte[] { TRUE }));

        HemConnection hc;

		try {
			hc = getHemConnection();
		} catch (Exception e) {
			throw new EMException("获取连接出错" + e.toString(), -1);
		}

		try {
			ByteBuffer command = ByteBuffer.allocate(4 + 4 + 4 + 4 + 4 + 4
					+ template.getLength());
			// 6 fixed fields (24 bytes) + the template. num, written later, must remain 5 to match
			// the five attributes added above.
			command.putInt(24 + template.getLength());
			command.put(CMD_CREATE_OBJECT);
			command.put(cardHandle);
			command.put(USER_ID);
			command.putInt(num);
			command.putInt(template.getLength());
			command.put(template.ToBytes());
			hexDump(" create ssf33 key send:", command.array(), 0, command
					.capacity());
			hc.send(command.array());

			// recv response from encrypt machine
			hc.receive(recvLenBuffer, 0, 4);
			hc.receive(rtnValueBuffer, 0, 4);
			int rtnValue = ByteBuffer.wrap(rtnValueBuffer).getInt();

			if (rtnValue == 0) {

				byte[] keyHandle = new byte[4]; // key句柄的长度是4

				hc.receive(keyHandle, 0, 4);
				// The 4 reply bytes are turned into an int in big-endian order, as ByteBuffer.wrap
				// uses by default.
				int intKeyHandle = ByteBuffer.wrap(keyHandle).getInt();
				releaseConnection(hc);
				return intKeyHandle;

			} else {
				throw new EMException("create ssf33 key返回值错误" + rtnValue, rtnValue);
			}
		}catch (Exception e) {
			e.printStackTrace();

			try {
				// 不再使用就通知
				hc.disconnect();
				invalidConnection(hc);
			} catch (Exception ex) {
				throw new EMException(ex.toString(), -1);
			}
			throw new EMException("create ssf33 key:"+e.toString(), -1);
		}
    }
    
    /**
     * Sends the same create-object request shape as the other overload, but every attribute value
     * is null and only the declared lengths (4, 4, 4, 1, 1) are given. How the request bytes come
     * out depends on Template's serialization of null values.
     */
    public int genSSF33Key() throws Exception 
    {
		byte[] recvLenBuffer = new byte[4];
		byte[] rtnValueBuffer = new byte[4];
		
		//参数长度可变，所以modulus_bits,id，label，不设置
		int num = 5;//与下面的模版属性个数对应
		Template template = new Template();
        template.addAttribute(new CkAttribute(SJY42Socket.CKA_CLASS,
                4, null));
        template.addAttribute(new CkAttribute(CKA_KEY_TYPE, 4, null));
        template.addAttribute(new CkAttribute(CKA_VALUE, 4, null));
        template.addAttribute(new CkAttribute(CKA_ENCRYPT, 1, null));
        template.addAttribute(new CkAttribute(CKA_DECRYPT, 1, null));

        HemConnection hc;

		try {
			hc = getHemConnection();
		} catch (Exception e) {
			throw new EMException("获取连接出错" + e.toString(), -1);
		}

		try {
			ByteBuffer command = ByteBuffer.allocate(4 + 4 + 4 + 4 + 4 + 4
					+ template.getLength());
			command.putInt(24 + template.getLength());
			command.put(CMD_CREATE_OBJECT);
			command.put(cardHandle);
			command.put(USER_ID);
			command.putInt(num);
			command.putInt(template.getLength());
			command.put(template.ToBytes());
			hexDump(" create ssf33 key send:", command.array(), 0, command
					.capacity());
			hc.send(command.array());

			// recv response from encrypt machine
			hc.receive(recvLenBuffer, 0, 4);
			hc.receive(rtnValueBuffer, 0, 4);
			int rtnValue = ByteBuffer.wrap(rtnValueBuffer).getInt();

			if (rtnValue == 0) {

				byte[] keyHandle = new byte[4]; // key句柄的长度是4

				hc.receive(keyHandle, 0, 4);
				int intKeyHandle = ByteBuffer.wrap(keyHandle).getInt();
				releaseConnection(hc);
				return intKeyHandle;

			} else {
				throw new EMException("create ssf33 key返回值错误" + rtnValue, rtnValue);
			}
		}

		catch (Exception e) {
			e.printStackTrace();

			try {
				// 不再使用就通知
				hc.disconnect();
				invalidConnection(hc);
			} catch (Exception ex) {
				throw new EMException(ex.toString(), -1);
			}
			throw new EMException("create ssf33 key:"+e.toString(),-1);
		}
    }

    /**
     * Finds every SSF33 secret key object and returns their handles as ints, with the search limit
     * set to 2048. The handle count comes from the reply, so an empty result yields an empty
     * array.
     */
    public int[] listSSF33Keys() throws EMException {
		byte[] recvLenBuffer = new byte[4];
		byte[] rtnValueBuffer = new byte[4];
		int count = 2;
		Template template = new Template();
		template.addAttribute(new CkAttribute(CKA_CLASS,
				4, CKO_SECRET_KEY));
		template.addAttribute(new CkAttribute(CKA_KEY_TYPE,
				4, CKK_SSF33));

		// A fixed 4-byte value written after the search limit, in the same slot as in findKey. The
		// trailing int written after it here is 0, while findKey writes 1.
		byte[] keyHandle = { 0x00, 0x12, 0x01, 0x22 };
		int maxCount = 2048;

		HemConnection hc;

		try {
			hc = getHemConnection();
		} catch (Exception e) {
			throw new EMException("获取连接出错" + e.toString(), -1);
		}

		try {
			ByteBuffer command = ByteBuffer.allocate(4 + 4 + 4 + 4 + 4 + 4
					+ template.getLength() + 4 + 4 + 4);
			command.putInt(36 + template.getLength());
			command.put(CMD_FIND_OBJECT);
			command.put(cardHandle);
			command.put(USER_ID);
			command.putInt(count);
			command.putInt(template.getLength());
			command.put(template.ToBytes());
			command.putInt(maxCount);
			command.put(keyHandle);
			command.putInt(0);
			hexDump(" listSSF33Keys send:", command.array(), 0, command
					.capacity());

			hc.send(command.array());

			// recv response from encrypt machine
			hc.receive(recvLenBuffer, 0, 4);
			hc.receive(rtnValueBuffer, 0, 4);
			int rtnValue = ByteBuffer.wrap(rtnValueBuffer).getInt();

			if (rtnValue == 0) {
				byte[] rtnCountByte = new byte[4];
				hc.receive(rtnCountByte, 0, 4);

				// The handle count is a binary int, as in findKey. A count of 3 means 12 bytes
				// are read next.
				int handleNum = ByteBuffer.wrap(rtnCountByte).getInt();
				int keyHandleLen = 4 * handleNum;

				int[] handles = new int[handleNum];

				byte[] objHandle = new byte[keyHandleLen];
				hc.receive(objHandle, 0, keyHandleLen);

				byte[] handle = new byte[4];
				int i = 0;
				int j = 0;
				// Walks the handle bytes four at a time and converts each group with
				// IntByteArrayTrans.byteArrayToInt, so i advances by 4 and j by 1. For 12 bytes, i
				// takes the values 0, 4 and 8, filling handles[0..2].
				while (i < keyHandleLen) 
                {
					System.arraycopy(objHandle, 0 + i, handle, 0, 4);
					handles[j] = IntByteArrayTrans.byteArrayToInt(handle);
					i += 4;
					j++;
				}

				releaseConnection(hc);
				return handles;

			} else {
				throw new EMException("listSSF33Keys返回值错误" + rtnValue, rtnValue);
			}
		}

		catch (Exception e) {
			e.printStackTrace();

			try {
				// 不再使用就通知
				hc.disconnect();
				invalidConnection(hc);
			} 
	    	catch (Exception ex) {
				throw new EMException(ex.toString(),-1);
			}

			throw new EMException("listSSF33Keys:"+e.toString(),-1);
		}
    }

    /**
     * Encrypts when mode is 1 and decrypts for any other value, passing the key by value in a
     * one-attribute template rather than by handle. The output array has the same length as data.
     */
    public byte[] SSF33Cipher(int mode, byte[] key, byte[] data)
            throws Exception
    {
        byte[] cipherMode = new byte[4];
        byte[] CMD_ENCRYPT_MODE =
        { 0x00, 0x00, 0x70, 0x52 };
        byte[] CMD_DECRYPT_MODE =
        { 0x00, 0x00, 0x70, 0x53 };

        if (1 == mode)
        {
            cipherMode = CMD_ENCRYPT_MODE;
        } else
        {
            cipherMode = CMD_DECRYPT_MODE;
        }
        byte[] dataHandle =
        { 0x00, 0x12, (byte) 0xd2, 0x12 };
        byte[] recvLenBuffer = new byte[4];
        byte[] rtnValueBuffer = new byte[4];
        // Sized to the input length. The reply's length field then says how many bytes are read
        // into it, and any bytes the reply does not cover stay zero.
        byte[] encryptedData = new byte[data.length];// 获取一个数据长度一样的缓冲区。

        int count = 1;
        Template template = new Template();
        // The declared attribute length is fixed at 16, independent of key.length, so a key of
        // another size produces a length that does not match the key bytes sent.
        template.addAttribute(new CkAttribute(CKA_VALUE, 16, key));
        CkAttribute mechanism = new CkAttribute(SJY42Socket.CKM_SSF33,
                0x00000000, null);
        HemConnection hc;
        
		try {
            hc = getHemConnection();
        } catch (Exception e) {
            throw new EMException("获取连接出错" + e.toString(), -1);
        }
		
		try {
            // 13 fixed 4-byte fields make 52 bytes, followed by template, mechanism and data. For
            // example, 32 bytes of data with a t-byte template and an m-byte mechanism gives 84 +
            // t + m bytes.
            ByteBuffer command = ByteBuffer.allocate(52 + template.getLength()
                    + mechanism.getLength() + data.length);
            command.putInt(52 + template.getLength()
                    + mechanism.getLength() + data.length);
            command.put(cipherMode);
            command.put(cardHandle);
            command.put(DEVICE);
            command.put(USER_ID);
            command.putInt(mechanism.getLength());
            command.put(mechanism.ToBytes());
            command.putInt(0);
            //modeParam未解析
            command.putInt(count);
            command.putInt(template.getLength());
            command.put(template.ToBytes());
            command.putInt(data.length);
            command.put(data);
            // A fixed 4-byte value, followed by the data length and a trailing 0. These three
            // fields are part of the 13 counted in the 52.
            command.put(dataHandle);
            command.putInt(data.length);
            command.putInt(0);
            
            hexDump(" SSF33Cipher send:", command.array(), 0, command
                    .capacity());
            hc.send(command.array());
            
         // recv response from encrypt machine
            hc.receive(recvLenBuffer, 0, 4);
            hc.receive(rtnValueBuffer, 0, 4);
            int rtnValue = ByteBuffer.wrap(rtnValueBuffer).getInt();
            if (rtnValue == 0)
            {
                byte[] keyHandle = new byte[4];
                hc.receive(keyHandle, 0, 4);
                // Despite the variable's name, these 4 bytes hold the output length, which is
                // decoded big-endian.
                int encryptedDataLen = ByteBuffer.wrap(keyHandle).getInt();
                
                hc.receive(encryptedData, 0, encryptedDataLen);
                releaseConnection(hc);
                
                return encryptedData;
            } 
            else
            {
                throw new EMException("SSF33Cipher返回值错误" + rtnValue, rtnValue);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
            try
            {
                // 不再使用就通知
                hc.disconnect();
                invalidConnection(hc);
            } catch (Exception ex)
            {
                throw new EMException(ex.toString(), -1);
            }
            throw new EMException("SSF33Cipher:"+e.toString(), -1);
        }
    }

    public native int delSSF33Key(int keyHandle);

    /**
     * Static and not reset, so after one NoSuchAlgorithmException every later call on any instance
     * skips SHA1PRNG and goes straight to IBMSecureRandom.
     */
    static boolean IBMSecureRandom = false;

    /**
     * Fills the caller's array in software with java.security.SecureRandom, without contacting the
     * device. Returns 0 on success and -1 on any exception.
     */
    public int genRandom(byte[] random)
    {
        try
        {
            SecureRandom m_random;

            if (!IBMSecureRandom)
            {
                try
                {
                    // A new SecureRandom is created on each call and is not kept, so nothing is
                    // shared between calls except the static flag.
                    m_random = SecureRandom.getInstance("SHA1PRNG");
                }
                catch (NoSuchAlgorithmException nsae)
                {
                    // 没有SHA1PRNG时改用IBMSecureRandom
                    IBMSecureRandom = true;
                    m_random = SecureRandom.getInstance("IBMSecureRandom");
                }
            }
            else
            {
                m_random = SecureRandom.getInstance("IBMSecureRandom");
            }

            m_random.nextBytes(random);
            return 0;
        }
        catch (Exception ex)
        {
            // If neither algorithm is available, or nextBytes fails, the array may be left
            // unfilled, and the only sign of it is this -1.
            return -1;
        }
    }

    public int getSessionHandle()
    {
        return hSession;
    }
}
