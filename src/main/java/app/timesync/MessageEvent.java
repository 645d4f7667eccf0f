package app.timesync;

/** Posted on the event bus when a message sync brought new mobile messages. */
public final class MessageEvent {
}
