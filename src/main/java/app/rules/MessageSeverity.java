/*
 * Three severity levels, ordered INFO, WARNING, ERROR by ordinal.
 */
package app.rules;

public enum MessageSeverity {
    INFO, WARNING, ERROR
}
