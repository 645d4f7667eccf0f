/*
 * Signals error code 9; ErrorCodeException.fromCode builds it with errorCode set to 9.
 */
package app.error2;

public final class ErrorCode9Exception extends ErrorCodeException {
}
