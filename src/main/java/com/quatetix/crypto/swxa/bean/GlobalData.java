/*
 * Gathers shared constants for the device layer: logging and connection defaults, size limits,
 * error codes, key usage flags, one shared Logger and six BigInteger parameters. The static block,
 * which runs once when the class is first loaded, sets the Logger to Level.ALL. Every other value
 * comes from its initializer, but the fields without final can be reassigned at run time by any
 * caller.
 */
package com.quatetix.crypto.swxa.bean;

import java.math.BigInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

public class GlobalData
{
  /**
   * Read from the user.home system property when the class loads.
   */
  public static final String LOG_DEFAULT_DIR = System.getProperty("user.home");
  public static final String LOG_DEFAULT_NAME = "swsds.log";
  public static final int LOG_DEFAULT_LEVEL = 1;
  public static final int LOG_DEFAULT_MAXSIZE = 10;
  public static final int LOG_DEFAULT_FILECOUNT = 10;
  public static final String DEVICE_CARD = "card";
  public static final String DEVICE_HSM = "hsm";
  public static final String DEVICE_DEFAULT = "hsm";
  public static final int MAX_HSM_COUNT = 10;
  public static final int DEFAULT_CONN_PORT = 6666;
  public static final String DEFALUT_CONN_PASSWORD = "11111111";
  public static final String DEFAULT_SKAC_PASSWORD = "11111111";
  public static final int DEFAULT_CONNECT_TIMEOUT = 30;
  public static final int DEFAULT_SERVICE_TIMEOUT = 30;
  public static final int DEFAULT_CONNECT_POOLSIZE = 10;
  public static final String DEFAULT_SDS_CFG_FILE = "swsds.ini";
  public static final int MAX_FILE_NAME_LENGTH = 32;
  public static final int MAX_NAME_LENGTH = 128;
  public static final int MAX_KEY_LENGTH = 32;
  public static final int MAX_KEY_COUNT = 1024;
  public static final int MAX_ISK_ACCESS_PWD_LEN = 32;
  public static final int MAX_BUFFER_SIZE = 8192;

  /**
   * The ExRSAref sizes match the buffers in ExRSArefPrivateKey and ExRSArefPublicKey: 4096 bits /
   * 8 = 512 bytes, and 2048 bits for the 256-byte parts.
   */
  public static final int ExRSAref_MAX_BITS = 4096;

  public static final int ExRSAref_MAX_LEN = 512;

  public static final int ExRSAref_MAX_PBITS = 2048;

  public static final int ExRSAref_MAX_PLEN = 256;

  public static final int ECCref_MAX_CIPHER_LEN = 136;

  public static final int LiteRSAref_MAX_BITS = 2048;

  public static final int LiteRSAref_MAX_LEN = 256;

  public static final int LiteRSAref_MAX_PBITS = 1024;

  public static final int LiteRSAref_MAX_PLEN = 128;

  public static final int RSAref_MAX_BITS = 2048;

  public static final int RSAref_MAX_LEN = 256;

  public static final int RSAref_MAX_PBITS = 1024;

  public static final int RSAref_MAX_PLEN = 128;

  public static final int ECCref_MAX_BITS = 256;

  public static final int ECCref_MAX_LEN = 32;

  public static final int SDR_BASE = 16777216;

  /**
   * Error codes are built by offset: SWR_BASE = 16777216 + 65536 = 16842752, and each code adds a
   * small number to it. These ints are static but not final, so they are computed at class
   * initialization in declaration order, and SWR_BASE must stay declared before them.
   */
  public static int SWR_BASE = SDR_BASE + 65536;

  public static int SWR_INVALID_USER = SWR_BASE + 1;

  public static int SWR_INVALID_AUTHENCODE = SWR_BASE + 2;

  public static int SWR_PROTOCOL_VER_ERR = SWR_BASE + 3;

  public static int SWR_INVALID_COMMAND = SWR_BASE + 4;

  public static int SWR_INVALID_PACKAGE = SWR_BASE + 5;

  public static int SWR_INVALID_PARAMETERS = SWR_BASE + 5;

  public static int SWR_FILE_ALREADY_EXIST = SWR_BASE + 6;
  public static final int KEY_TYPE_ENC = 1;
  public static final int KEY_TYPE_SIGN = 2;
  public static final int DEF_RSA_BITS = 1024;
  /**
   * One logger named "SWSDS", shared by every class that uses GlobalData.log.
   */
  public static final Logger log = Logger.getLogger("SWSDS");

  public static final boolean isDebug = false;

  public static int RSA_USAGE_ENC = 1;
  public static int RSA_USAGE_SIGN = 2;

  /**
   * These values are parsed from base-16 strings at class load. As public non-final statics they
   * are shared references that any caller can replace.
   */
  public static BigInteger p = new BigInteger(
    "FFFFFFFEFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF00000000FFFFFFFFFFFFFFFF", 16);
  public static BigInteger a = new BigInteger(
    "FFFFFFFEFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF00000000FFFFFFFFFFFFFFFC", 16);
  public static BigInteger b = new BigInteger(
    "28E9FA9E9D9F5E344D5A9E4BCF6509A7F39789F515AB8F92DDBCBD414D940E93", 16);

  public static BigInteger n = new BigInteger(
    "FFFFFFFEFFFFFFFFFFFFFFFFFFFFFFFF7203DF6B21C6052B53BBF40939D54123", 16);
  public static BigInteger Gx = new BigInteger(
    "32C4AE2C1F1981195F9904466A39C9948FE30BBFF2660BE1715A4589334C74C7", 16);
  public static BigInteger Gy = new BigInteger(
    "BC3736A2F4F6779C59BDCEE36B692153D0A9877CC62A474002DF32E52139F0A0", 16);

  /**
   * Runs after all the static initializers above it.
   */
  static
  {
    log.setLevel(Level.ALL);
  }
}
