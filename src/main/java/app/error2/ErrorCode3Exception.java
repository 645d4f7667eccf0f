/*
 * Signals error code 3; ErrorCodeException.fromCode builds it with errorCode set to 3.
 */
package app.error2;

public final class ErrorCode3Exception extends ErrorCodeException {
}
