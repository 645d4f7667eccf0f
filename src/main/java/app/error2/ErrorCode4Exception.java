/*
 * Signals error code 4; ErrorCodeException.fromCode builds it with errorCode set to 4.
 */
package app.error2;

public final class ErrorCode4Exception extends ErrorCodeException {
}
