/*
 * Maps a numeric error code to its own unchecked exception subclass, one final class per listed
 * code. Callers get an instance from fromCode and read the code back from the public errorCode
 * field, because no constructor sets it.
 */
package app.error2;

public abstract class ErrorCodeException extends RuntimeException {
  /**
   * Set by fromCode after construction; an instance made directly with new keeps the default 0.
   */
  public int errorCode;

  /**
   * Returns a new exception on each call without throwing it; for example, fromCode(50) gives an
   * ErrorCode50Exception whose errorCode is 50.
   */
  public static ErrorCodeException fromCode(int statusCode) {
    ErrorCodeException exception;

    switch (statusCode) {
      case 3:
        exception = new ErrorCode3Exception();
        exception.errorCode = 3;
        break;
      case 4:
        exception = new ErrorCode4Exception();
        exception.errorCode = 4;
        break;
      case 8:
        exception = new ErrorCode8Exception();
        exception.errorCode = 8;
        break;
      case 9:
        exception = new ErrorCode9Exception();
        exception.errorCode = 9;
        break;
      case 10:
        exception = new ErrorCode10Exception();
        exception.errorCode = 10;
        break;
      case 11:
        exception = new ErrorCode11Exception();
        exception.errorCode = 11;
        break;
      case 12:
        exception = new ErrorCode12Exception();
        exception.errorCode = 12;
        break;
      case 13:
        exception = new ErrorCode13Exception();
        exception.errorCode = 13;
        break;
      case 50:
        exception = new ErrorCode50Exception();
        exception.errorCode = 50;
        break;
      case 100:
        exception = new ErrorCode100Exception();
        exception.errorCode = 100;
        break;
      case 200:
        exception = new ErrorCode200Exception();
        exception.errorCode = 200;
        break;
      case 255:
        exception = new ErrorCode255Exception();
        exception.errorCode = 255;
        break;
      // Any unlisted code, such as 5, yields null, so callers must check the result before
      // throwing it.
      default:
        exception = null;
        break;
    }

    return exception;
  }
}
