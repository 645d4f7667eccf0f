package app.playcore.ipc;

/**
 * A time value (a joda DateTime) held with two optional companions; callers build it as
 * new ClockHolder(time, null, null) and read or replace value.
 */
public final class ClockHolder {
    public Object value;
    public Object second;
    public Object third;

    public ClockHolder(Object value, Object second, Object third) {
        this.value = value;
        this.second = second;
        this.third = third;
    }
}
