/*
 * Checked exception that carries a message together with its causing exception.
 */
package app.error;

public final class ParcelException extends Exception {
    public ParcelException(String message, Exception cause) {
        super(message, cause);
    }
}
