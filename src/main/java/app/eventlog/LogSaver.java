package app.eventlog;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives the range records a device read hands back (EobrReader.requestEvent); keeps them in
 * the order read.
 */
public class LogSaver {
    public final List<IntRange> ranges = new ArrayList<>();

    public void onRange(IntRange range) {
        IntRange copy = new IntRange();
        copy.id = range.id;
        copy.start = range.start;
        copy.end = range.end;
        ranges.add(copy);
    }
}
