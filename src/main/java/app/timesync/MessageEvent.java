package app.timesync;

/**
 * Posted on the event bus after the delivery dates of received messages went to the server, so
 * screens showing messages can refresh.
 */
public final class MessageEvent {
}
