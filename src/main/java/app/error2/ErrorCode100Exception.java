/*
 * Signals error code 100; ErrorCodeException.fromCode builds it with errorCode set to 100.
 */
package app.error2;

public final class ErrorCode100Exception extends ErrorCodeException {
}
