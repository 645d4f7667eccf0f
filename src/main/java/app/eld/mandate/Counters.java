/*
 * Plain holder of five public, mutable int fields with no behaviour.
 */
package app.eld.mandate;

public final class Counters {
    public int first;
    public int second;
    public int third;
    public int fourth;
    public int fifth;
}
