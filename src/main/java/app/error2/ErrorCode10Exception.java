/*
 * Signals error code 10; ErrorCodeException.fromCode builds it with errorCode set to 10.
 */
package app.error2;

public final class ErrorCode10Exception extends ErrorCodeException {
}
