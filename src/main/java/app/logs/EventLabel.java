/*
 * Holds a single mutable text label, with no behavior of its own.
 */
package app.logs;

public final class EventLabel {

    public String label;
}
