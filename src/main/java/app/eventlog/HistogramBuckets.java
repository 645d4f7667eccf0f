package app.eventlog;

public final class HistogramBuckets {

    // Histogram bucket counters.
    public int[] buckets;

    // Current bucket index.
    public int index;

    public HistogramBuckets() {
        this.index = 0;
        // Sixteen counters starting at zero. Valid indexes are 0 to 15.
        this.buckets = new int[16];
    }
}
