package kl.security;

import java.io.PrintStream;
import java.io.PrintWriter;

public class KoalSecurityRuntimeException extends RuntimeException {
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
     *此方法创建一个KoalSecurityRuntimeException实例,但不进行错误码赋值，这样，
     *在后面使用getErrorCode()方法获得的值是-1
     */
    public KoalSecurityRuntimeException() {
      super("Error occurred in application." );
    }


    /**
     * 创建一个带有指定错误码的KoalSecurityRuntimeException实例
     */

    public KoalSecurityRuntimeException(int errcode) {
      // Unlike KoalSecurityException(int), the message is the fixed generic text, not the
      // ErrorCode description. Only the code is kept.
      super("Error occurred in application." );
      errorCode = errcode;
    }


    /**
     * 此方法创建一个KoalSecurityRuntimeException实例,但不进行错误码赋值，这样，
     * 在后面使用getErrorCode()方法获得的值是-1
     * @param message 错误描述内容
     */
    public KoalSecurityRuntimeException( String message ) {
      super(message);
    }


    public KoalSecurityRuntimeException(String message, int errcode) {
      super(message);
      this.errorCode = errcode;
    }


    /**
     * @param message String 错误描述
     * @param cause Throwable 最初被抛出的异常
     */
    public KoalSecurityRuntimeException( String message, Throwable cause) {
      super(message);
      this.cause = cause;
    }

    public KoalSecurityRuntimeException( String message, Throwable cause,int initErrCode) {
      super(message);
      this.cause = cause;
      this.errorCode = initErrCode;
    }

    /**
     * Overwrites the stored cause on each call and returns this. The
     * superclass cause is never set by this class.
     */
    public Throwable initCause(Throwable cause) {
      this.cause = cause;
      return this;
    }

    public String getDetailMessage(int detailLevel) {
      String msg = super.getMessage();
      if (null != cause) {
        msg += ":" + cause.getMessage();
      }
      return msg;
    }

    /**
     * 返回错误号信息。根据寻址的原理
     * 返回，直到追查到KoalSecurityRuntimeException所包含的最底层errorMsg为止
     * @return String 错误号描述
     */
    public String getMessage() {
      // Only nested KoalSecurityRuntimeExceptions are collapsed. Any other cause, including a
      // checked KoalSecurityException, adds its own getMessage. main prints "ddmmff:exceptionError
      // Code is :-234".
      String msg = super.getMessage();
      if (null != cause) {
        if (cause instanceof KoalSecurityRuntimeException)
          msg += ":" +
              ( (KoalSecurityRuntimeException) cause).getDeepMessage();
        else {
          msg += ":" + cause.getMessage();
        }
      }
      return msg;
    }

    /**
     * 返回错误描述内容，根据寻址原理，直到追查到最底层的KoalSecurityRuntimeException为止。
     * @return String
     */
    private String getDeepMessage() {
      // Without a cause, this exception's own message is the innermost description.
      String msg = super.getMessage();
      if (null != cause) {
        if (cause instanceof KoalSecurityRuntimeException)
          msg = ( (KoalSecurityRuntimeException) cause).getDeepMessage();
        else {
          msg = cause.getMessage();
        }
      }
      return msg;
    }


  /**
   * Prints this trace through Throwable, which shows the stored cause through getCause. The
   * PrintStream and PrintWriter versions do the same on the given target.
   */
  public void printStackTrace() {
    super.printStackTrace();
  }

    public void printStackTrace(PrintStream s) {
      super.printStackTrace(s);
    }

    public void printStackTrace(PrintWriter w) {
      super.printStackTrace(w);
    }


    /**
     * Returns the field set by the constructors and initCause, so callers see that cause instead
     * of Throwable's unset one.
     */
    public Throwable getCause() {
        return cause;
    }

    /**
     * 主类,测试用
     */
    public static void main(String[] args) {

      try {
        try {
          try {
            throw new KoalSecurityRuntimeException("dmf",new Exception("exception"),-234);
          }
          catch (KoalSecurityRuntimeException ex) {
            if( ex instanceof Exception)
              System.out.println("ok!");
            throw new KoalSecurityRuntimeException("dongmf",ex,ex.getErrorCode());
          }
        }
        catch (KoalSecurityRuntimeException ex) {
          throw new KoalSecurityRuntimeException("ddmmff",ex, ex.getErrorCode());
        }
      }
      catch (KoalSecurityRuntimeException ex) {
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
