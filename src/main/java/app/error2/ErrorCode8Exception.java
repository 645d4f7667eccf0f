/*
 * Final ErrorCodeException subtype with no members; only its type sets it apart.
 */
package app.error2;

public final class ErrorCode8Exception extends ErrorCodeException {
}
