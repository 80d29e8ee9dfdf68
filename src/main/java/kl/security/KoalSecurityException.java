package kl.security;

//a class extends from Exception
public class KoalSecurityException extends Exception{

  /**
   * 记录最原始的错误类
   */
  protected Throwable cause;

  /**
   * 常量值，普通级别错误号输出
   */
  static final int NORMAL = 0;

  /**
   * 常量值，详细级别错误号输出
   */
  static final int DETAIL = 1;

  /**
   * 错误号 ,例如 KL_OK(0)表示是正常,
   * 其他都是错误.
   */
  protected int errorCode = -1;

  /**
   *此方法创建一个KoalSecurityException实例,但不进行错误码赋值，这样，
   *在后面使用getErrorCode()方法获得的值是-1
   */
  public KoalSecurityException() {
    super("Error occurred in application." );
  }


  /**
   * 以错误码对应的错误描述作为错误信息
   */
  public KoalSecurityException(int errcode) {
    // The message is the table text, so new KoalSecurityException(-70011) carries a message
    // starting with "-70011," and the code -70011.
    this(ErrorCode.getErrorDesc(errcode),errcode);
  }


  /**
   * 此方法创建一个KoalSecurityException实例,但不进行错误码赋值，这样，
   * 在后面使用getErrorCode()方法获得的值是-1
   * @param message 错误描述内容
   */
  public KoalSecurityException( String message ) {
    super(message);
  }


  public KoalSecurityException(String message, int errcode) {
    super(message);
    this.errorCode = errcode;
  }


  /**
   * @param message String 错误描述
   * @param cause Throwable 最初被抛出的异常
   */
  public KoalSecurityException( String message, Throwable cause) {
    super(message);
    this.cause = cause;
  }

  public KoalSecurityException( String message, Throwable cause,int initErrCode) {
    super(message);
    this.cause = cause;
    this.errorCode = initErrCode;
  }

  /**
   * Overwrites the stored cause on every call, with no once-only check. Returns this
   * exception.
   */
  public Throwable initCause(Throwable cause) {
    this.cause = cause;
    return this;
  }

  /**
   * detailLevel is ignored. The cause's own getMessage is appended, so a KoalSecurityException
   * cause adds its whole chain.
   */
  public String getDetailMessage(int detailLevel) {
    String msg = super.getMessage();
    if (null != cause) {
      msg += ":" + cause.getMessage();
    }
    return msg;
  }

  /**
   * 返回错误号信息。根据寻址的原理
   * 返回，直到追查到KoalSecurityException所包含的最底层errorMsg为止
   * @return String 错误号描述
   */
  public String getMessage() {
    // Messages of nested KoalSecurityExceptions are skipped. In main, "ddmmff" over "dongmf" over
    // "dmf" over Exception("exception") gives "ddmmff:exception". If the innermost
    // KoalSecurityException has no cause, its own message is the suffix.
    String msg = super.getMessage();
    if (null != cause) {
      if (cause instanceof KoalSecurityException)
        msg += ":" + ( (KoalSecurityException) cause).getDeepMessage();
      else {
        msg += ":" + cause.getMessage();
      }
    }
    return msg;
  }

  /**
   * 返回错误描述内容，根据寻址原理，直到追查到最底层的KoalSecurityException为止。
   * @return String
   */
  private String getDeepMessage() {
    // Returns this exception's own message when there is no cause.
    String msg = super.getMessage();
    if (null != cause) {
      if (cause instanceof KoalSecurityException)
        msg = ( (KoalSecurityException) cause).getDeepMessage();
      else {
        msg = cause.getMessage();
      }
    }
    return msg;
  }


  public Throwable getCause() {
      return cause;
  }

  /**
   * 主类,测试用
   * @param args String[]
   */
  public static void main(String[] args) {
    try {
      try {
        try {
          throw new KoalSecurityException("dmf",new Exception("exception"),-345);
        }
        catch (KoalSecurityException ex) {
          if( ex instanceof Exception)
            System.out.println("ok!");
          throw new KoalSecurityException("dongmf",ex,ex.getErrorCode());
        }
      }
      catch (KoalSecurityException ex) {
        throw new KoalSecurityException("ddmmff",ex, ex.getErrorCode());
      }
    }
    catch (KoalSecurityException ex) {
      System.out.println(ex.getMessage()+"Error Code is :"+ex.getErrorCode());
    }
  }
/**
 * 获取当前的错误号值.
 * @return int
 */
public int getErrorCode() {
  return errorCode;
}

}
