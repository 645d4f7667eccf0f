package app.eventlog;

/**
 * No order between start and end is enforced.
 */
public final class IntRange
{
    public int start;
    public int end;
}
