package app.timesync;

<<<<<<< HEAD
/** Posted on the event bus when a message sync brought new mobile messages. */
=======
/**
 * Posted on the event bus after the delivery dates of received messages went to the server, so
 * screens showing messages can refresh.
 */
>>>>>>> main
public final class MessageEvent {
}
