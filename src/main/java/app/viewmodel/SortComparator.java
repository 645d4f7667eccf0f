package app.viewmodel;

import model.EDVIRInspection;

import java.util.Comparator;

/**
 * Orders log entry rows by timestamp and sequence (mode 0), otherwise EDVIR inspections by sequence.
 */
public final class SortComparator implements Comparator {
    public final int sortKind;

    public SortComparator(int sortKind) {
        this.sortKind = sortKind;
    }

    @Override
    public final int compare(Object left, Object right) {
        // Mode 0 casts both arguments to LogEntryRow and any other mode to EDVIRInspection; a
        // mismatched element throws ClassCastException.
        switch (sortKind) {
            case 0: {
                LogEntryRow first = (LogEntryRow) left;
                LogEntryRow second = (LogEntryRow) right;
                // Ascending by time; a null timestamp throws NullPointerException.
                int firstVsSecond = first.timestamp.compareTo(second.timestamp);

                if (firstVsSecond == 0) {
                    // Equal timestamps fall back to the sequence ID text.
                    return first.sortKey.compareTo(second.sortKey);
                }

                return firstVsSecond;
            }
            default: {
                EDVIRInspection first = (EDVIRInspection) left;
                EDVIRInspection second = (EDVIRInspection) right;
                return Integer.compare(first.sequence, second.sequence);
            }
        }
    }

}
