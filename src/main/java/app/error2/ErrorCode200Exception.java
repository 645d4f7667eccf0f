/*
 * Signals error code 200; ErrorCodeException.fromCode builds it with errorCode set to 200.
 */
package app.error2;

public final class ErrorCode200Exception extends ErrorCodeException {
}
