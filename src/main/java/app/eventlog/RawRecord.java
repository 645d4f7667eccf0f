/*
 * Holds one raw record: time, flag byte, speed, distance and code.
 */
package app.eventlog;

public final class RawRecord {

    public long timestamp;
    public byte flags;
    public float speed;
    public float distance;
    public short code;

}
