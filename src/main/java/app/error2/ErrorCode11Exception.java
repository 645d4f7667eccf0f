/*
 * Signals error code 11; ErrorCodeException.fromCode builds it with errorCode set to 11.
 */
package app.error2;

public final class ErrorCode11Exception extends ErrorCodeException {
}
