package queue;

/**
 * An entry of the singly linked queue that app.recovery.DiagnosticsManager keeps in its head and
 * tail fields.
 */
public final class QueueEntry {
    /** The entry queued after this one; null at the tail. */
    public QueueEntry next;
}
