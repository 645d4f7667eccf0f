package responses;

/**
 * A message thread and how many messages it holds. Two summaries are equal when they name the
 * same thread; lastUpdate (the message count) tells whether a thread changed.
 */
public final class ThreadSummary {
    public final MobileMessageThreadQuery query;
    public final int lastUpdate;

    public ThreadSummary(MobileMessageThreadQuery query, int messageCount) {
        this.query = query;
        this.lastUpdate = messageCount;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ThreadSummary && query.equals(((ThreadSummary) o).query);
    }

    @Override
    public int hashCode() {
        return query.hashCode();
    }
}
