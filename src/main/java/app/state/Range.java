/*
 * Holds an optional integer minimum and maximum; either may be null.
 */
package app.state;

public final class Range {
    public Integer minimum;
    public Integer maximum;
}
