/*
 * Signals error code 50; ErrorCodeException.fromCode builds it with errorCode set to 50.
 */
package app.error2;

public final class ErrorCode50Exception extends ErrorCodeException {
}
