package app.eventlog;

/**
 * No order between start and end is enforced.
 */
public final class IntRange
{
    /**
     * Device record id; -1 asks the device for the newest record.
     */
    public int id;

    public int start;
    public int end;
}
