package app.logs;

/** The detail of a log event that the duty screen's event listeners receive. */
public final class EventDetail {
}
