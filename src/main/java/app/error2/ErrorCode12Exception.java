/*
 * Signals error code 12; ErrorCodeException.fromCode builds it with errorCode set to 12.
 */
package app.error2;

public final class ErrorCode12Exception extends ErrorCodeException {
}
